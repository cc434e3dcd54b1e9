/*
 * Adds a reusable piece of layout to an activity screen. The constructor reads the layout's root
 * tag and inflates it. It then registers the block with the host activity from the builder,
 * attaches the view to the container the builder names and nests any child blocks the builder
 * lists. A layout whose root is a merge tag is inflated straight into its container; any other
 * layout is inflated detached and then added with layout params rebuilt from its root tag. Child
 * blocks share the parent's host and keep a link to it, so containers can be looked up across the
 * block tree.
 */
package com.qualatec.cloudcampus.ui.base;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;

import com.qualatec.cloudcampus.MainApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 描述：Activity / Fragment 的扩展，用于增加子布局模块
 */
@SuppressWarnings("unchecked")
public abstract class UiBlock<U extends BlockBuilder, T extends BaseActivity> implements UiLifecycle {

    /**
     * Container the block's view was added to; set in attachView and cleared in onDestroyView.
     */
    private ViewGroup rootView;

    protected U builder;

    private T host; // activity

    private ArrayList<UiBlock> childBlocks; // 子UiBlock

    private UiBlock<U, T> parentBlock; // 父UiBlock

    /**
     * For a normal layout, the detached view built in inflateLayout; for a merge layout, what
     * View.inflate returns when given a parent, which is the container itself.
     */
    private View inflatedView;

    private boolean isMerge; // xml根节点是 <merge/>

    /**
     * Attributes of the layout's root tag, used by attachView to generate layout params suited to
     * the container type.
     */
    private AttributeSet attributes;

    /**
     * onViewAttached runs inside this constructor, before subclass field initializers and
     * constructor bodies, so a subclass must not give declared initializers to fields it sets
     * there.
     */
    public UiBlock(U builder) {
        this.builder = builder;
        childBlocks = new ArrayList<>();
        // 加载布局文件
        inflateLayout(getLayoutRes());
        // Needs isMerge, inflatedView and attributes from inflateLayout, so these two calls must
        // stay in this order.
        bindToHost();
    }

    /**
     * 载入路进到 rootView 上
     */
    private void bindToHost() {
        // Set before attachView so getHost already works inside onViewAttached.
        host = (T) builder.getActivity();
        host.addUiBlock(this);
        View root = host.findViewById(builder.getRootResId());
        if (root instanceof ViewGroup) {
            attachView((ViewGroup) root, builder.getIndex());
        } else {
            throw new RuntimeException("传入的资源Id不是一个ViewGroup");
        }
        // Each entry is a map with keys childBlock, index and RootResId; the child is placed in
        // the container that findContainer finds for that id.
        if (null != builder.getBlocks()) {
            for (int i = 0; i < builder.getBlocks().size(); i++) {
                HashMap<String, Object> gatherUi = (HashMap) builder.getBlocks().get(i);
                UiBlock block = (UiBlock) gatherUi.get("childBlock");
                int index = (int) gatherUi.get("index");
                addChildBlock(block, (int) gatherUi.get("RootResId"), index);
            }
        }
    }

    /**
     * 灵活调整子布局文件中定义的 View
     */
    protected ViewGroup.LayoutParams adjustLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return layoutParams;
    }

    protected abstract @LayoutRes
    int getLayoutRes();

    public View getRootView() {
        return rootView;
    }

    protected T getHost() {
        return host;
    }

    public void onViewAttached(View rootView) {

    }

    public void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onDestroyView() {
        // After this, findView fails, as does the fallback through a parent in findContainer.
        rootView = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    // ----------- UI framework -------------------------

    public final <E extends View> E findView(int id) {
        try {
            return (E) rootView.findViewById(id);
        } catch (ClassCastException ex) {
            Log.e(UiBlock.class.getSimpleName(), "Could not cast View to concrete class.", ex);
            throw ex;
        }
    }

    /**
     * Matches the exact class by canonical name, so a subclass of c is not returned; gives the
     * first match or null.
     */
    public <U extends UiBlock> U getChildBlock(Class<U> c) {
        for (int i = 0; i < childBlocks.size(); i++) {
            if (childBlocks.get(i).getClass().getCanonicalName().equals(c.getCanonicalName())) {
                return (U) childBlocks.get(i);
            }
        }
        return null;
    }

    private UiBlock addChildBlock(UiBlock childBlock, @IdRes int RootResId, int index) {
        childBlock.attachView(findContainer(RootResId), index);
        childBlock.host = host;
        childBlock.parentBlock = this;
        childBlocks.add(childBlock);
        return this;
    }

    @SuppressWarnings("ResourceType")
    private ViewGroup findContainer(@IdRes int rootResId) {
        ViewGroup root = null;
        // With children, only the children are searched, newest first, and null comes back if none
        // holds the id; a leaf searches its own view and then falls back to its parent's
        // container. A match that is not a ViewGroup throws.
        if (!childBlocks.isEmpty()) {
            for (int i = childBlocks.size(); i > 0; i--) {
                root = childBlocks.get(i - 1).findContainer(rootResId);
                if (root != null) return root;
            }
            return null;
        } else {
            View temp = inflatedView.findViewById(rootResId);
            if (temp == null) {
                if (parentBlock != null) {
                    root = (ViewGroup) parentBlock.rootView.findViewById(rootResId);
                }

            } else if (temp instanceof ViewGroup) {
                root = (ViewGroup) temp;
            } else {
                throw new RuntimeException("是View");
            }
        }
        return root;
    }

    /**
     * 添加到rootView
     *
     * @param rootView
     * @param index
     */
    private void attachView(ViewGroup rootView, int index) {
        this.rootView = rootView;
        // A merge layout has no view of its own until it is inflated into the container, so it is
        // inflated here and not in inflateLayout, and the index is not used.
        if (isMerge) {
            sanitizeBlock();
            inflatedView = View.inflate(MainApplication.getInstance(), getLayoutRes(), rootView);
        } else if (index == -1) {
            // Params are generated from the root tag's attributes because a layout inflated
            // without a parent loses its layout_ values; an index of -1 appends at the end.
            this.rootView.addView(inflatedView, adjustLayoutParams(this.rootView.generateLayoutParams(attributes)));
        } else {
            this.rootView.addView(inflatedView, index, adjustLayoutParams(this.rootView.generateLayoutParams(attributes)));
        }
        onViewAttached(inflatedView);
    }

    private void inflateLayout(@LayoutRes int layoutId) {
        XmlResourceParser parser = MainApplication.getInstance().getResources().getLayout(layoutId);
        // Sentinel meaning no start tag has been seen yet.
        String root = "NULL";
        try {
            int type;
            // Stops at the first start tag, the layout's root, and records its name; the parser is
            // left at that tag so asAttributeSet reads its attributes.
            do {
                type = parser.next();
                if (type == XmlPullParser.START_TAG) {
                    if (root.equals("NULL")) {
                        root = parser.getName();
                    }
                    if (parser.getName().equals(root)) {
                        attributes = Xml.asAttributeSet(parser);
                        break;
                    }
                }
            } while (type != XmlPullParser.END_DOCUMENT);
            if (root.equals("merge")) {
                isMerge = true;
            } else {
                isMerge = false;
                inflatedView = View.inflate(MainApplication.getInstance(), layoutId, null);
            }
        } catch (XmlPullParserException e) {
            // XML and IO errors are rethrown as InflateException with the original error as cause.
            InflateException ex = new InflateException(e.getMessage());
            ex.initCause(e);
            throw ex;
        } catch (IOException e) {
            InflateException ex = new InflateException(
                    parser.getPositionDescription()
                            + ": " + e.getMessage());
            ex.initCause(e);
            throw ex;
        } finally {
            parser.close();
        }
    }

    // merge 根布局必须先挂载到容器中
    private void sanitizeBlock() {
        // Requires rootView, which is why attachView assigns it before calling here.
        if (isMerge && rootView == null) {
            throw new RuntimeException("该布局文件的根节点是merge，请把" + this.getClass().getSimpleName() + "添加到Activity或UIBlock中");
        }
    }

}
