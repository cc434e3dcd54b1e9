/*
 * Binds NewsCommentListActivity's three view fields for ButterKnife. bind looks up each field's
 * layout id as a required view and casts it to the field's type. unbind sets the same three fields
 * back to null, so the activity stops holding those views.
 */
package com.qualatec.cloudcampus.module.news;

import android.view.View;

import butterknife.ButterKnife;

import com.qualatec.cloudcampus.R;

public class NewsCommentListActivity$$ViewBinder<T extends NewsCommentListActivity> implements ButterKnife.ViewBinder<T>{
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The quoted field name is the label ButterKnife puts in its error when the id is not
        // found in the source.
        target.mXlistView = finder.castView((View) finder.findRequiredView(source, R.id.amusement_feed_list, "field 'mXlistView'"), R.id.amusement_feed_list, "field 'mXlistView'");
        target.mInputBarLayout = finder.castView((View) finder.findRequiredView(source, R.id.item_news_comment_input, "field 'mInputBarLayout'"), 
                                                       R.id.item_news_comment_input, "field 'mInputBarLayout'");
        target.emptyText = finder.castView((View)finder.findRequiredView(source,R.id.news_empty_view,"field 'emptyText'"),R.id.news_empty_view,"field 'emptyText'");
    }

    @Override
    public void unbind(T target) {
        target.mXlistView = null;
        target.mInputBarLayout = null;
        target.emptyText = null;
    }
}
