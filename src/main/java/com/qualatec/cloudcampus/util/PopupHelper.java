/*
 * Builds and shows the app's small popups: a list drop-down under an anchor, copy/delete bubbles
 * above an anchor, a string menu and a date picker at the bottom. Every popup except the string
 * menu is stored in the one static popupWindow field. Showing a new one therefore replaces the
 * reference, and dismissPopup and every click handler close whichever popup was stored last. Views
 * are inflated with the application context held in a static field, and callers get results only
 * through the listener interfaces declared at the end.
 */
package com.qualatec.cloudcampus.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.popup.PopupMenu;
import com.qualatec.cloudcampus.view.datepicker.DatePickerView;

import java.util.List;

public class PopupHelper {

    /**
     * Most recently created popup; each show method overwrites it, and the click handlers and
     * dismissPopup read it later.
     */
    private static PopupWindow popupWindow;
    /**
     * Row count at which showListPopup stops growing the popup; any further rows scroll inside the
     * ListView.
     */
    private static final int MAX_VISIBLE_ITEMS = 5;
    /**
     * Starts at two thirds of the screen height, but showListPopup overwrites it with a five-row
     * limit on every call before reading it.
     */
    private static int maxPopupHeight = DensityUtil.getScreenHeight() / 3 * 2;

    /**
     * Application context captured when the class loads and used for all inflation and resource
     * lookups, so inflated views take the application theme rather than an activity's.
     */
    private static Context context = MainApplication.getInstance();

    private PopupHelper() {
    }

    /**
     * Shows a list half the screen wide under anchorView, one row per dataList entry. Each row is
     * built from itemLayoutRes and filled by listener.bindItem, and the height follows the row
     * count up to five rows.
     */
    public static <T> void showListPopup(View anchorView, List<T> dataList, int itemLayoutRes, OnListItemClickListener<T> listener) {

        // Read only for its padding, which is added to the popup height so the nine-patch frame
        // does not crowd the rows; the same resource is set as the background further down.
        NinePatchDrawable drawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.pop_pull_down);
        Rect rect = new Rect();
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);


        // 根据传入视图、数据和绑定数据函数初始化
        View itemView = View.inflate(context, R.layout.popupwindow_lv, null);
        ListView listView = (ListView) itemView.findViewById(R.id.lv_popup_window);
        BaseListAdapter2<T> listAdapter = new BaseListAdapter2<T>(context, itemLayoutRes, dataList) {
            @Override
            protected void convert(ViewHolder viewHolder, T item) {
                listener.bindItem(viewHolder, item);
            }
        };
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller's handler runs before the shared popup is closed.
                listener.onItemClick(parent, view, position, id);
                popupWindow.dismiss();
            }
        });

        /* 根据第一个子项计算出总高度 */
        ListAdapter listAdapter2 = listView.getAdapter();
        if (listAdapter2 != null) {
            // Row height is taken from the first row, measured unconstrained, and assumed to be
            // the same for every row; this needs dataList to hold at least one entry.
            View listItem = listAdapter2.getView(0, null, listView);
            listItem.measure(0, 0);
            int singleListHeight = listItem.getMeasuredHeight();
            drawable.getPadding(rect);

            popupWindow = new PopupWindow(itemView);
            itemView.measure(0, 0);
            popupWindow.setWidth(DensityUtil.getScreenWidth() / 2);
            // Height is rows × row height, plus frame padding top and bottom, plus 10dp, capped at
            // five rows. E.g. with 40px rows, padding 8 and 12 and 10dp = 20px: 3 rows give 160,
            // while 7 rows give 320 and are capped at 240.
            int totalHeight = singleListHeight * dataList.size() + rect.bottom + rect.top + DensityUtil.dp2px(10.0F);
            maxPopupHeight = singleListHeight * MAX_VISIBLE_ITEMS + rect.bottom + rect.top + DensityUtil.dp2px(10.0F);
            if (totalHeight > maxPopupHeight) {
                popupWindow.setHeight(maxPopupHeight);
            } else {
                popupWindow.setHeight(totalHeight);
            }
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pop_pull_down));
            // Focusable plus outside-touchable lets a touch outside the list or the back key close
            // it.
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);

            // Centers the popup horizontally on the anchor and tops it 2dp above the anchor's
            // bottom edge; e.g. anchor x 300, width 200, popup width 400 gives x = 300 + 100 - 200
            // = 200.
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] + anchorView.getWidth() / 2 - popupWindow.getWidth() / 2, location[1] + anchorView.getHeight() - DensityUtil.dp2px(2.0F));
        }
    }

    /**
     * Hands the anchor, strings and row layout to PopupMenu and forwards its item clicks, with row
     * view and index, to listener. This popup is not stored in popupWindow, so dismissPopup does
     * not close it.
     */
    public static <T> void showStringListPopup(View anchorView, List<String> moreItem, int itemLayoutRes, OnItemSelectListener listener) {

        PopupMenu popMenu = new PopupMenu(context);
        popMenu.setPopupWindow(anchorView);
        popMenu.setItems(moreItem, itemLayoutRes);

        popMenu.setOnItemClickListener(new PopupMenu.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                listener.onItemSelected(view, position);
            }
        });
        //这样即可显示popupwindow
        popMenu.show();
    }

    /**
     * Shows a copy bubble above anchorView, with a second delete entry when delete is non-null;
     * each entry calls listener and then closes the popup.
     */
    public static void showCopyMenu(View anchorView, String copy, String delete, OnCopyMenuListener listener) {
        Rect rect = new Rect();
        int[] location = new int[2];
        View itemView;
        TextView tvCopy, tvDelete = null;
        anchorView.getLocationOnScreen(location);

        // A null delete label picks the single-entry layout and leaves tvDelete null, so onDelete
        // can never fire for that bubble.
        if (delete == null) {
            itemView = View.inflate(context, R.layout.pop_horizontal_single_menu, null);
            tvCopy = (TextView) itemView.findViewById(R.id.pop_horizontal_menu_copy);
        } else {
            itemView = View.inflate(context, R.layout.pop_horizontal_menu, null);
            tvCopy = (TextView) itemView.findViewById(R.id.pop_horizontal_menu_copy);
            tvDelete = (TextView) itemView.findViewById(R.id.pop_horizontal_menu_delete);
            tvDelete.setText(delete);
        }
        tvCopy.setText(copy);

        popupWindow = new PopupWindow(itemView);
        // Measured unconstrained so the popup can be sized to its content; the nine-patch padding
        // is then added to the height.
        itemView.measure(0, 0);
        NinePatchDrawable drawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.uppull_pop);
        drawable.getPadding(rect);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.uppull_pop));
        popupWindow.setWidth(itemView.getMeasuredWidth());
        popupWindow.setHeight(itemView.getMeasuredHeight() + rect.bottom + rect.top);
        popupWindow.setAnimationStyle(R.style.PopWindow_anim_alph);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        // Puts the popup's right edge at one third of the anchor's width and its bottom on the
        // anchor's top; e.g. anchor at 300,500 with width 300 and a 200×80 popup gives x = 300 +
        // 100 - 200 = 200 and y = 420.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] + anchorView.getWidth() / 3 - popupWindow.getWidth(), location[1] - popupWindow.getHeight());

        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCopy();
                popupWindow.dismiss();
            }
        });
        if (tvDelete != null) {
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDelete();
                    popupWindow.dismiss();
                }
            });
        }
    }

    /**
     * Works like showCopyMenu, but the two-entry case uses the thin layout, the background is a
     * gradient, and the bubble is centered over the anchor.
     */
    public static void showThinCopyMenu(View anchorView, String copy, String delete, OnCopyMenuListener listener) {
        Rect rect = new Rect();
        int[] location = new int[2];
        View itemView;
        TextView tvCopy, tvDelete = null;
        LinearLayout layout;
        anchorView.getLocationOnScreen(location);

        if (delete == null) {
            itemView = View.inflate(context, R.layout.pop_horizontal_single_menu, null);
            tvCopy = (TextView) itemView.findViewById(R.id.pop_horizontal_menu_copy);
        } else {
            itemView = View.inflate(context, R.layout.pop_horizontal_menu_thin, null);
            tvCopy = (TextView) itemView.findViewById(R.id.pop_horizontal_menu_copy);
            layout = (LinearLayout) itemView.findViewById(R.id.pop_horizontal_menu_container);
            tvDelete = (TextView) itemView.findViewById(R.id.pop_horizontal_menu_delete);
            tvDelete.setText(delete);
        }
        tvCopy.setText(copy);

        popupWindow = new PopupWindow(itemView);
        itemView.measure(0, 0);
        GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.chat_pop_draw);
        // The gradient's padding is added to the height the same way the nine-patch padding is in
        // showCopyMenu.
        drawable.getPadding(rect);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.chat_pop_draw));
        popupWindow.setWidth(itemView.getMeasuredWidth());
        popupWindow.setHeight(itemView.getMeasuredHeight() + rect.bottom + rect.top);
        popupWindow.setAnimationStyle(R.style.PopWindow_anim_alph);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        // Centers the bubble horizontally on the anchor and rests its bottom on the anchor's top
        // edge.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] + anchorView.getWidth() / 2 - popupWindow.getWidth() / 2, location[1] - popupWindow.getHeight());

        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCopy();
                popupWindow.dismiss();
            }
        });
        if (tvDelete != null) {
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDelete();
                    popupWindow.dismiss();
                }
            });
        }
    }

    /**
     * Closes the popup last stored by a show method; a show method must have run first, since the
     * field starts out null.
     */
    public static void dismissPopup() {
        if (popupWindow.isShowing())
            popupWindow.dismiss();
    }

    /**
     * Opens the same picker without a clear entry by passing a null clear listener.
     */
    public static void showDatePicker(final TextView anchor,
                                      final OnInputConfirmListener listener, int flags, String dateStr, int futureOrPast) {
        showDatePickerWithClear(anchor, listener, null, flags, dateStr, futureOrPast);
    }

    /**
     * Inflates the picker, optionally presets its date, wires the done and clear entries, then
     * shows it full width at the bottom of the window with the PopWindow_trans_anim style.
     */
    public static void showDatePickerWithClear(final TextView anchor, final OnInputConfirmListener listener, final OnClearListener clearListener, int futureOrPast, String currentTime, int visibleYears) {

        View itemView = View.inflate(context, R.layout.date_picker_layout, null);
        TextView done = (TextView) itemView.findViewById(R.id.date_picker_done_tv);
        RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.date_picker_done_rl);
        final DatePickerView timePickerView = (DatePickerView) itemView.findViewById(R.id.date_picker_view);
        // The done bar gets a background color only when the wheel uses the with_shadow style.
        if (timePickerView.getWheelStyle().equals(DatePickerView.WheelStyle.with_shadow))
            layout.setBackgroundResource(R.color.wheel_bg_begin_color);
        // The picker is preset only when all three values are given; a zero or null in any of them
        // leaves the picker's own default date.
        if (futureOrPast != 0 && currentTime != null && visibleYears != 0)
            timePickerView.setDate(futureOrPast, visibleYears, currentTime);
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the popup first, then passes both the raw and the formatted date from the
                // picker to listener.
                popupWindow.dismiss();
                listener.onConfirm(timePickerView.getDate(), timePickerView.getFormatDate());
            }
        });

        // The clear entry is shown only when a clear listener is given; tapping it calls onClear
        // but leaves the picker open.
        if (clearListener != null) {
            TextView clearTv = (TextView) itemView.findViewById(R.id.date_picker_clear_tv);
            clearTv.setVisibility(View.VISIBLE);
            clearTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearListener.onClear();
                }
            });
        }

        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(itemView);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.PopWindow_trans_anim);
        // Placed at the bottom of the anchor's window, not next to the anchor; the anchor only
        // supplies the window.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public static interface OnInputConfirmListener {
        void onConfirm(String date, String formatDate);
    }

    public static interface OnClearListener {
        void onClear();
    }

    /**
     * bindItem fills each row of showListPopup's adapter; onItemClick receives the list click
     * before the popup closes.
     */
    public static interface OnListItemClickListener<T> {
        void bindItem(ViewHolder viewHolder, T item);

        void onItemClick(AdapterView<?> parent, View view, int position,
                          long id);
    }

    /**
     * onDelete is called only from bubbles shown with a non-null delete label.
     */
    public static interface OnCopyMenuListener {
        void onCopy();

        void onDelete();
    }

    public static interface OnItemSelectListener {
        void onItemSelected(View view, int position);
    }
}
