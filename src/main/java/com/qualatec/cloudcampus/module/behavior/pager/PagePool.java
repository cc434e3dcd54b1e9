/*
 * Lazily builds and caches pager pages by position. getPage returns the cached page, or creates
 * one by calling the (Context, int) constructor of the class listed at that position.
 */
package com.qualatec.cloudcampus.module.behavior.pager;

import android.content.Context;
import android.util.SparseArray;

import com.qualatec.common.util.StringUtils;

import java.lang.reflect.Constructor;
import java.util.List;

public class PagePool<T extends BasePage> {

    private List<Class> pageClasses;
    private Context context;
    private SparseArray<T> pages;

    public PagePool(Context context, List<Class> pageClasses) {
        this.context = context;
        this.pages = new SparseArray<>();
        this.pageClasses = pageClasses;
    }

    /**
     * 获取当前页面
     */
    public T getPage(int position) {
        T page = pages.get(position);
        if (StringUtils.isEmpty(page)) {
            page = createPage(position);
            pages.put(position, page);
        }
        return page;
    }

    /**
     * 创建当前页面
     */
    public T createPage(int position) {
        T page = null;
        try {
            Constructor con = pageClasses.get(position).getConstructor(Context.class, int.class);
            // Any reflection failure, such as a class without that constructor, is printed and
            // null is returned.
            page = (T) con.newInstance(context, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return page;
    }

    /**
     * Counts the pages created so far, not the number of page classes.
     */
    public int getPageCount() {
        return pages.size();
    }
}
