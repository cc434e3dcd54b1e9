/*
 * A full-screen overlay shown in a PopupWindow, with a list area sized to at most five rows.
 * Callers fill it with setItems, then call showAt or setPopupWindow, which builds a new window
 * with this view as content and remembers the anchor. show then drops the window below the anchor
 * and animates the list area in. Tapping the background or an item dismisses the window, and an
 * item tap also recolors that row and reports its position to ItemClickListener.
 */
package com.qualatec.cloudcampus.view.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义弹出列表
 *
 */
public class PopupMenu extends RelativeLayout {

    private static  final int BACKGROUND_COLOR = R.style.Base_Theme_AppCompat_DialogWhenLarge;
    private static  final int   LIGHT_GREY = 0xfff0f0f0;
    private LinearLayout menuLayout;
    private PopupWindow popupWindow;
    private View        anchorView;
    private TextView    titleView;
    private ListView listView;
    private List<String>   items;
    private BaseListAdapter2<String> adapter;
    private int             selectedIndex;
    private ItemClickListener itemClickListener;
    public PopupMenu(Context context) {
        super(context);
        init();
    }

    public PopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setBackgroundColor(BACKGROUND_COLOR);
        // A tap on the overlay outside the list dismisses the popup.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        inflate(getContext(), R.layout.popup_menu, this);
        menuLayout = (LinearLayout) findViewById(R.id.layout_popup_menu);
        listView = (ListView) findViewById(R.id.popup_menu_listview);

        //点击列表的某一项
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast expects each row's root view to be a TextView. Only the tapped view is
                // recolored: selectedIndex keeps the value from setItems, so rows bound later are
                // colored by that index.
                TextView textView = (TextView) view;
                textView.setTextColor(getResources().getColor(R.color.primary));
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position);
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // 初始化listView数据
        adapter = new BaseListAdapter2<String>(getContext(), R.layout.pop_menu_item, new ArrayList<String>()) {
            // convert receives no position, so getView stores it here just before calling the base
            // getView. The selected row is then found only if the base class calls convert inside
            // that same call.
            private int currentPosition;

            @Override
            protected void convert(ViewHolder holder, String item) {
                TextView textView = (TextView) holder.getView(R.id.tv_item);
                textView.setText(item);
                // The row at selectedIndex is drawn in the primary color, all other rows in grey.
                if (selectedIndex == currentPosition) {
                    textView.setTextColor(getResources().getColor(R.color.primary));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.grey));
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                currentPosition = position;
                return super.getView(position, convertView, parent);
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * 设置列表选项，及选中的下标
     * @param items 列表选项
     * @param selectedIndex 选中的下标
     */
    public void setItems(List<String> items, int selectedIndex) {
        // selectedIndex is stored before the adapter data and the measuring getView call below,
        // because binding a row reads it.
        this.selectedIndex = selectedIndex;
        adapter.setData(items);

        // 按单项高度计算列表高度，最多显示5项
        View itemView = adapter.getView(0, null, listView);
        // Measure specs of 0 mean UNSPECIFIED, so the first row reports its natural height. Every
        // row is assumed to share that height.
        itemView.measure(0, 0);
        int itemHeight = itemView.getMeasuredHeight();
        // For example, rows of 48 px give 5 × 48 = 240 px for eight items and 3 × 48 = 144 px for
        // three. The list scrolls when there are more than five items.
        int itemCount = items.size() < 5 ? items.size() : 5;
        int height = itemCount * itemHeight;
        menuLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    public void showAt(View anchor, String title) {
        // Every call creates a fresh PopupWindow and replaces any previous one held in the field.
        popupWindow = new PopupWindow();
        anchorView = anchor;
        if (titleView != null) {
            titleView.setText(title);
        }
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.MATCH_PARENT);
        // Setting a background drawable lets the focusable, outside-touchable window react to
        // touches outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopWindow_anim_alph);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(this);
        popupWindow.update();
    }
    /**
     * Builds the window like showAt, but sets no title and uses a different animation style.
     */
    public void setPopupWindow(View anchor) {
        popupWindow = new PopupWindow();
        anchorView = anchor;
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopupMenu_anim_alph);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(this);
        popupWindow.update();
    }

    public void show() {
        // Needs showAt or setPopupWindow to have run first, since popupWindow and anchorView are
        // set only there.
        popupWindow.showAsDropDown(anchorView);
        // Only the list area gets this slide animation. The window itself uses the animation style
        // set when it was built.
        menuLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.input_to_down));
    }


    public interface ItemClickListener {
        /**
         * position is the list position from the tapped row.
         */
        public void onItemClick(View view, int position);
    }

    /**
     * 点击某一列表项的回调
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
