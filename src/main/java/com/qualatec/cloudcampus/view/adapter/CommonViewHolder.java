package com.qualatec.cloudcampus.view.adapter;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The holder the list adapters create; it is also what CommonAdapter.convert(CommonViewHolder, T)
 * receives.
 */
public class CommonViewHolder extends AdapterViewHolder {
    public CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);
    }
}
