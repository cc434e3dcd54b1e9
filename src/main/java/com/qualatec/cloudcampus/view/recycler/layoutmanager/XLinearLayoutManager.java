/*
 * LinearLayoutManager whose own public find-visible-position methods already satisfy the
 * LayoutManager interface.
 */
package com.qualatec.cloudcampus.view.recycler.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class XLinearLayoutManager extends LinearLayoutManager implements LayoutManager {

    public XLinearLayoutManager(Context context) {
        super(context);
    }
}
