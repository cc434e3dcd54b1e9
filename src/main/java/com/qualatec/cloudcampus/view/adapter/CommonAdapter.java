/*
 * Adds nothing to BaseListAdapter2 beyond a constructor requiring layout and items.
 */
package com.qualatec.cloudcampus.view.adapter;

import android.content.Context;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseListAdapter2<T> {

    public CommonAdapter(Context context, int layoutId, List<T> items) {
        super(context, layoutId, items);
    }
}
