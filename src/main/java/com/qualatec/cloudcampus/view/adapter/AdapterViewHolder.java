package com.qualatec.cloudcampus.view.adapter;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The holder type that BaseListAdapter2.bindItem(AdapterViewHolder, T) receives.
 */
public class AdapterViewHolder extends ViewHolder {
    public AdapterViewHolder(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);
    }
}
