/*
 * Base for pager pages: the constructor stores context and position, casts the context to T and
 * builds the view through createView and then initView.
 */
package com.qualatec.cloudcampus.module.behavior.pager;

import android.content.Context;
import android.view.View;

/**
 * 基类
 */
public abstract class BasePage<T> {

    public int position;
    public View view;
    public Context context;
    public T typedContext;

    public BasePage(Context context, int position) {
        this.context = context;
        this.position = position;
        // Unchecked cast: a mismatched context fails only where typedContext is used as T.
        typedContext = (T) context;
        // 创建魔板布局
        view = createView();
        // 从写该方法以便获取所用资源
        initView();
    }

    /**
     *初始化view
     */
    public abstract void initView();

    public abstract View createView();

    public View getView() {
        return view;
    }
}
