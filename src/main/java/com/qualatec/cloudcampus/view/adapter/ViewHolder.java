/*
 * Inflates one row layout, stores itself in the row's tag so a recycled row finds it again, and
 * caches child views by id on first lookup. Each setter returns the holder so calls chain, as in
 * setText(a, x).setVisible(b, false). The adapter writes position before each bind.
 */
package com.qualatec.cloudcampus.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表项的View缓存, 由BaseListAdapter2创建并存在convertView的tag里
 */
public class ViewHolder {
    /**
     * Keys are view ids. An id missing from the layout caches null, so it is searched again on
     * every call.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    int position;

    public ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot false uses the parent to build layout params but leaves adding the row to
        // the ListView.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The type is inferred from the caller's assignment, so a wrong type fails with
        // ClassCastException at the call site.
        return (V) view;
    }

    public <V extends View> V findView(int viewId) {
        return getView(viewId);
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    public int getItemPosition() {
        return position;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        // Hidden views use GONE, so they also give up their layout space.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setTag(int viewId, Object tag) {
        getView(viewId).setTag(tag);
        return this;
    }

    public ViewHolder setImage(int viewId, String uri) {
        // Loads asynchronously through Universal Image Loader's global instance, which must be
        // initialized before its first use.
        ImageLoader.getInstance().displayImage(uri, (ImageView) getView(viewId));
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
        return this;
    }

    public ViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ((ImageView) getView(viewId)).setImageDrawable(drawable);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public ViewHolder setOnTouchListener(int viewId, View.OnTouchListener listener) {
        getView(viewId).setOnTouchListener(listener);
        return this;
    }
}
