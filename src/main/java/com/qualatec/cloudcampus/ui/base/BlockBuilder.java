/*
 * Fluent base for builders that collect UiBlocks for a BaseActivity. The setters store the
 * activity, root view id, index and callback, and return this cast to T so chained calls keep the
 * subclass type. addBlock records each child as a map keyed by the KEY_ constants. Subclasses read
 * these values back when build produces the result.
 */
package com.qualatec.cloudcampus.ui.base;

import android.support.annotation.IdRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UiBlock构造器
 * 用于放置界面中的各部分区域UiBlock控件
 */

public abstract class BlockBuilder<T extends BlockBuilder>
{
    public static final String KEY_CHILD_BLOCK = "childBlock";
    public static final String KEY_ROOT_RES_ID = "RootResId";
    public static final String KEY_INDEX = "index";


    private BaseActivity activity;
    /**
     * Created on the first addBlock, so getBlocks returns null until a block is added; entries
     * keep insertion order.
     */
    private ArrayList<Map<String,Object>> blocks;
    private int rootResId;
    private Callback callback;
    /**
     * Stays -1 until setIndex is called.
     */
    private int index = -1;

    public BaseActivity getActivity()
    {
        return activity;
    }

    public List<Map<String,Object>> getBlocks()
    {
        return blocks;
    }

    public Callback getCallback()
    {
        return callback;
    }

    public int getRootResId()
    {
        return rootResId;
    }

    public int getIndex()
    {
        return index;
    }

    public T setActivity(BaseActivity activity)
    {
        this.activity = activity;
        // The unchecked cast to T holds only when a subclass passes itself as T.
        return (T)this;
    }

    public T setRootResId(@IdRes int rootResId)
    {
        this.rootResId = rootResId;
        return (T)this;
    }

    public T setIndex(int index)
    {
        this.index = index;
        return (T)this;
    }

    /**
     * Each call adds a new map holding the block, its root view id and its index as boxed
     * Integers; duplicates are kept.
     */
    public T addBlock(UiBlock uiBlock, @IdRes int rootResId, int index)
    {
        if( blocks == null ){
            blocks = new ArrayList<>();
        }
        Map<String,Object> childBlock = new HashMap<>() ;
        childBlock.put(KEY_CHILD_BLOCK,uiBlock);
        childBlock.put(KEY_ROOT_RES_ID,rootResId);
        childBlock.put(KEY_INDEX,index);
        blocks.add(childBlock);
        return (T)this;
    }





    public T setCallback(Callback callback)
    {
        this.callback = callback;
        return (T)this;
    }


    public abstract <U> U build();

    public interface Callback<U>
    {
        void accept(U block);
    }
}
