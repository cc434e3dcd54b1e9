/*
 * Same as BaseListAdapter2, with only the constructor taking context, layout id and items.
 */
package com.qualatec.cloudcampus.view.adapter;

import android.content.Context;

import java.util.List;

public abstract class CommonListAdapter<T> extends BaseListAdapter2<T> {

    public CommonListAdapter(Context context, int layoutId, List<T> items) {
        super(context, layoutId, items);
    }
}
