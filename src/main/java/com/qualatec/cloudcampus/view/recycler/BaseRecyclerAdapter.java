/*
 * Abstract RecyclerAdapter with only the three-argument constructor, which forwards context, row
 * layout and data list unchanged.
 */
package com.qualatec.cloudcampus.view.recycler;

import android.content.Context;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerAdapter<T> {

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> data) {
        super(context, layoutId, data);
    }
}
