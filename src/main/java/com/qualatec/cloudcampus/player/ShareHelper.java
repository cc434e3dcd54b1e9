/*
 * Lets a user pick a share target from a bottom dialog and forwards the choice to the ShareManager
 * singleton. Builder starts with four WeChat/QQ targets and collects the title, content, link and
 * image; build() copies the target list into a new helper. show() stores the context and listener
 * and opens a ShareDialog whose grid lists the targets and sends clicks back to this helper.
 * onItemClick reads the builder's text fields at click time, picks the share channel by the item's
 * label, then notifies the listener and closes the dialog.
 */
package com.qualatec.cloudcampus.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.common.util.StringUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.o;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.List;

//一般使用 cls ShareManager,使用此类是要显示分享dialog.

public class ShareHelper implements AdapterView.OnItemClickListener {
    /**
     * Set by show() and read by onItemClick, so a click is handled with the context and listener
     * of the most recent show() call.
     */
    private OnShareItemClickListener listener;
    private ShareDialog dialog;
    private Context context;
    private List<ShareItem> shareItems = new ArrayList<>();
    /**
     * The builder is kept rather than copied, so title, content, link and image changes made on it
     * after build() still apply to the next share.
     */
    private Builder builder;

    //Initialize the parameter via ShareHelper.Builder (builder mode).
    private ShareHelper(Builder builder, List<ShareItem> items) {
        // Items are copied into this helper's own list, so addItem or clearItems on the builder
        // after build() does not change the grid of an existing helper.
        shareItems.addAll(items);
        this.builder = builder;
    }

    //Builder mode.
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each call creates a new dialog and replaces the stored listener and context; dismissing on
     * click only closes the dialog from the latest call.
     */
    public void show(Context context, OnShareItemClickListener listener) {
        this.listener = listener;
        this.context = context;
        dialog = new ShareDialog(context);
        dialog.show();
    }

    /**
     * 获取列表项名称
     *
     * @param position 分享列表项在列表中的位置
     * @return 分享列表项的名称
     */
    public String getItemName(int position) {
        // An empty list or an out-of-range position yields the position as text; for example,
        // position 7 with the four default items returns "7", while position 1 returns "微信朋友圈".
        return StringUtils.isEmpty(shareItems) || position < 0 || position >= shareItems.size() ? String.valueOf(position) : shareItems.get(position).label;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Sharing, the listener callback and dismissing all sit inside this check, so with a
        // non-Activity context a click does nothing and the dialog stays open.
        if (context instanceof Activity) {
            EmptySnsPostListener emptySnsPostListener = new EmptySnsPostListener();
            final ShareManager shareManager = ShareManager.getInstance();
            shareManager.setShareTitle(builder.title);
            // The builder keeps the link in imagePath (setUrl) and the image in url (setImagePath).
            shareManager.setShareContent(builder.content);
            shareManager.setShareTargetUrl(builder.imagePath);
            shareManager.setShareImageUrl(builder.url);

            // The position indexes shareItems directly because the grid adapter was built from the
            // same list. A target is chosen only by its exact label text, so a custom item shares
            // only if its label matches one of these cases.
            switch (shareItems.get(position).label) {

                case "微信好友":
                    shareManager.shareTo((Activity) context, SHARE_MEDIA.WEIXIN, emptySnsPostListener);
                    break;
                case "微信朋友圈":
                    shareManager.shareTo((Activity) context, SHARE_MEDIA.WEIXIN_CIRCLE, emptySnsPostListener);
                    break;
                case "QQ好友":
                    shareManager.shareTo((Activity) context, SHARE_MEDIA.QQ, emptySnsPostListener);
                    break;
                case "QQ空间":
                    shareManager.shareTo((Activity) context, SHARE_MEDIA.QZONE, emptySnsPostListener);
                    break;
                // This label, like any label not listed here, starts no share but still reaches
                // the listener and closes the dialog.
                case "班级圈":
                    break;
            }

            // The listener is optional and runs after the share call and before the dialog is
            // dismissed.
            if (listener != null) {
                listener.onItemClick(adapterView, view, position, id);
            }
            dialog.dismiss();
        }
    }


    private class ShareDialog extends AlertDialog {

        protected ShareDialog(Context context) {
            super(context);
        }

        protected ShareDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        protected ShareDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The content layout must provide share_grid_view, which is looked up below and given
            // the adapter.
            setContentView(R.layout.share_layout);
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);

            Rect outRect = new Rect();
            this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            // Combined with bottom gravity, setting the width to the screen width makes the dialog
            // span the full bottom edge.
            lp.width = DensityUtil.getScreenWidth();
            // Full screen width with a transparent background.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setAttributes(lp);
            GridView gridView = (GridView) findViewById(R.id.share_grid_view);
            BaseListAdapter2<ShareItem> listAdapter2 = new BaseListAdapter2<ShareItem>(getContext(), R.layout.item_share_layout, shareItems) {
                @Override
                protected void convert(ViewHolder viewHolder, ShareItem item) {
                    LinearLayout layout = (LinearLayout) viewHolder.getView(R.id.share_layout);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
                    // Each cell is a square a quarter of the screen wide, so four cells span the
                    // screen; on a 1080-pixel-wide screen each cell is 270 by 270.
                    layoutParams.width = layoutParams.height = DensityUtil.getScreenWidth() / 4;
                    layout.setGravity(Gravity.CENTER);
                    layout.setLayoutParams(layoutParams);
                    viewHolder.setImageDrawable(R.id.share_image, ShareDialog.this.getContext().getResources().getDrawable(item.iconRes));
                    viewHolder.setText(R.id.share_plate_form, item.label);
                }
            };
            gridView.setAdapter(listAdapter2);
            // Clicks go to the enclosing ShareHelper, whose onItemClick maps the position back to
            // shareItems.
            gridView.setOnItemClickListener(ShareHelper.this);
        }
    }

    /**
     * A new Builder holds four targets in this order: WeChat friends, WeChat moments, QQ friends,
     * QQ zone.
     */
    public static class Builder {
        List<ShareItem> items = new ArrayList<>();
        int maxCount = 10;
        String title;
        String content;

        public Builder() {
            items.add(new ShareItem(R.drawable.umeng_socialize_wechat, "微信好友"));
            items.add(new ShareItem(R.drawable.umeng_socialize_wxcircle, "微信朋友圈"));
            items.add(new ShareItem(R.drawable.umeng_socialize_qq_on, "QQ好友"));
            items.add(new ShareItem(R.drawable.umeng_socialize_qzone_on, "QQ空间"));
        }

        String imagePath;
        String url;
        int iconRes;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setImagePath(String imagePath) {
            this.url = imagePath;
            return this;
        }

        public Builder setIcon(@DrawableRes int icon) {
            this.iconRes = icon;
            return this;
        }

        public Builder setUrl(String url) {
            this.imagePath = url;
            return this;
        }

        public Builder addItem(@DrawableRes int iconRes, String label) {
            // Inserts at the front, so adding one item to the defaults gives it position 0 and
            // moves "微信好友" to position 1.
            this.items.add(0, new ShareItem(iconRes, label));
            return this;
        }

        public Builder addItemAt(@DrawableRes int iconRes, String label, int position) {
            // The position must be between 0 and the current item count inclusive, otherwise
            // List.add throws IndexOutOfBoundsException.
            this.items.add(position, new ShareItem(iconRes, label));
            return this;
        }

        public Builder clearItems() {
            // Also removes the four default targets, so only items added afterwards are shown.
            this.items.clear();
            return this;
        }

        /**
         * Can be called more than once; each helper gets its own copy of the items but all of them
         * share this builder's text fields.
         */
        public ShareHelper build() {
            return new ShareHelper(this, items);
        }
    }

    private static class ShareItem {
        int iconRes;
        int sequence;//the sequence of share item.
        String label;

        ShareItem(int iconRes, String label) {
            this.iconRes = iconRes;
            this.label = label;
            this.sequence = sequence++;
        }
    }

    public interface OnShareItemClickListener {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id);
    }

    /**
     * Both callbacks are empty, so share results and error codes passed to them are not acted on.
     */
    public class EmptySnsPostListener implements SocializeListeners.SnsPostListener {
        @Override
        public void a() {

        }

        @Override
        public void a(SHARE_MEDIA shareMedia, int eCode, o shareEntity) {

        }
    }
}
