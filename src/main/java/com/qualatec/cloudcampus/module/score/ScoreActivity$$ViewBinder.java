/*
 * Wires the score screen's list and empty-state container from the layout into the target
 * activity's fields, failing if either view id is absent, and clears both fields again on unbind.
 */
package com.qualatec.cloudcampus.module.score;

import android.view.View;

import butterknife.ButterKnife;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.view.listview.XListView;

public class ScoreActivity$$ViewBinder<T extends ScoreActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // castView checks that the found view is an XListView before it is assigned.
        target.mListView = (XListView) finder.castView((View) finder.findRequiredView(source, R.id.list_score, "field 'mListView'"), R.id.list_score, "field 'mListView'");
        target.mContainer = (View) finder.findRequiredView(source, R.id.ll_behavior_isEmpty, "field 'mContainer'");
    }

    @Override public void unbind(T target) {
        target.mListView = null;
        target.mContainer = null;
    }
}
