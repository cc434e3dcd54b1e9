/*
 * Builds a paged emoji keyboard. The constructor measures the screen diagonal to choose 7 or 8
 * columns, then fills emojiList once, putting one extra key after each page's worth of emojis.
 * setupPages slices that flat list into pages of emojiPerRow * emojiPerPage items and inflates one
 * GridView per page. It then installs a pager adapter on the given pager that serves those grids
 * by index. A tap on the last cell of a page goes to the backspace listener when one is set, and
 * any other tap goes to the emoji listener.
 */
package com.qualatec.cloudcampus.module.feed.classfeed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import logging.core.Logger;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.emoji.Emojicon;
import com.qualatec.cloudcampus.view.emoji.EmojiconData;
import com.qualatec.cloudcampus.view.indicator.IndicatorAdapter;
import com.qualatec.cloudcampus.view.text.RichTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pages of emoji grids; every page ends with a backspace key.
 */
public class EmojiKeyboardView extends ViewPager {
    private static final String TAG = EmojiKeyboardView.class.getSimpleName();
    private static final int EMOJI_COLUMNS = 8;
    /**
     * Screen diagonal in inches above which a row holds 8 emojis instead of 7.
     */
    private static final float EMOJI_RATIO = 4.98f;

    /**
     * Rows per page, used as the multiplier in countPages and setupPages; it matches the
     * hard-coded 4 in buildEmojiList, and the two must agree or pages will not line up with their
     * keys.
     */
    private final int emojiPerPage = 4;
    private int pageCount = 0;
    private int currentPage = -1;
    private int emojiPerRow = 7;
    private List<Emojicon> emojiList = new ArrayList<Emojicon>();
    private Context context;
    private List<GridView> gridViews;


    /**
     * Null until set; while null, the last cell of a page is delivered to the emoji listener like
     * any other cell.
     */
    private OnEmojiconBackspaceClickedListener backspaceListener;

    public EmojiKeyboardView(Context context) {
        super(context);
        this.context = context;
        // The column count has to be settled before getAllEmoji runs, because buildEmojiList sizes
        // every page from it.
        if (getScreenSizeOfDevice() > EMOJI_RATIO)
            this.emojiPerRow = 8;
        getAllEmoji();
    }


    /**
     * Returns the diagonal in inches from the pixel size and the per-axis DPI, e.g. 1080x1920 px
     * at 480 dpi gives sqrt(2.25² + 4.0²) ≈ 4.59, which is below EMOJI_RATIO, so 7 columns are
     * kept.
     */
    private double getScreenSizeOfDevice() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();

        int width = d.getWidth();
        int height = d.getHeight();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // width is an int and xdpi a float, so the division happens in floating point rather than
        // being truncated.
        double x = Math.pow(width / dm.xdpi, 2);
        double y = Math.pow(height / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y); // 屏幕尺寸
        Logger.info("EmojIconPanel: " + screenInches);
        return screenInches;

    }


    // Splits the emoji list into pages and appends a backspace key after each page.
    private void buildEmojiList() {
        // Each page takes pageSize emojis plus one key, so a page holds exactly emojiPerRow * 4
        // items, the slice width setupPages uses. With 7 columns and 60 emojis the pages take
        // [0,27), [27,54) and the short tail [54,60), giving 28 + 28 + 7 = 63 entries. An empty
        // emoji array still yields one page holding only the key. Exceptions are printed, and the
        // list keeps whatever was added before them.
        try {
            List<Emojicon> emojis = Arrays.asList(EmojiconData.EMOJIS);
            int pageSize = emojiPerRow * 4 - 1;
            int page = 0;
            do {
                int to;
                // Only the final page can be short. pageSize is shrunk for it, and the loop
                // condition recomputes the full page width, so the change does not affect when the
                // loop stops.
                if (emojis.size() - page * pageSize < pageSize) {
                    pageSize = emojis.size() - pageSize * page;
                    to = emojis.size();
                } else {
                    to = (emojiPerRow * 4 - 1) * page + pageSize;
                }
                emojiList.addAll(emojis.subList((emojiPerRow * 4 - 1) * page, to));
                // This entry is the last item of each page, the position that the click handler in
                // setupPages treats as backspace.
                emojiList.add(Emojicon.fromCodePoint(126738));
                page++;
            } while ((emojiPerRow * 4 - 1) * page < emojis.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ceiling of item count over items per page; for the 63-entry example with 7 columns, 63 / 28
     * rounds up to 3 pages.
     */
    private int countPages(int emojiPerRow, int emojiPerPage) {
        getAllEmoji();
        currentPage = emojiList.size();
        return (currentPage % (emojiPerRow * emojiPerPage) == 0) ? currentPage / (emojiPerRow * emojiPerPage) : currentPage
                / (emojiPerRow * emojiPerPage) + 1;
    }

    /**
     * Builds the list only while it is empty, so the repeated calls from the constructor,
     * setupPages and countPages do not duplicate entries.
     */
    public void getAllEmoji() {
        if (StringUtils.isEmpty(emojiList)) {
            buildEmojiList();
        }
    }

    /**
     * pageCount and gridViews must be set before the adapter is attached, because the adapter
     * reads them directly. Each call replaces gridViews. The adapter goes on the pager argument,
     * which need not be this view.
     */
    public void setupPages(ViewPager pager, final OnEmojiconClickListener listener) {
        getAllEmoji();
        pageCount = countPages(emojiPerRow, emojiPerPage);
        gridViews = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            final List<Emojicon> pageEmojis = new ArrayList<Emojicon>();
            GridView gridView = (GridView) getPager();
            gridView.setNumColumns(emojiPerRow);
            gridViews.add(gridView);
            // Slices by emojiPerRow * emojiPerPage so each slice matches one page from
            // buildEmojiList; the last slice ends at the list size, e.g. [56,63) in the 63-entry
            // example.
            final int start = i * emojiPerRow * emojiPerPage, end = (i + 1 == pageCount) ? emojiList.size() : (i + 1)
                    * emojiPerRow * emojiPerPage;
            pageEmojis.addAll(emojiList.subList(start, end));
            ListAdapter adapter = new EmojiGridAdapter(context, R.layout.popup_emoj_grid_view_item, pageEmojis);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The last cell is the appended key. The listener argument receives every
                    // other tap, so it must not be null.
                    if (backspaceListener != null && position == pageEmojis.size() - 1)
                        backspaceListener.onEmojiconBackspaceClicked(view);
                    else
                        listener.onEmojiconClicked(pageEmojis.get(position));
                }
            });
        }
        pager.setAdapter(new EmojiPagerAdapter());
    }

    /**
     * Inflates a fresh page layout on each call and returns its grid, so every page gets its own
     * GridView.
     */
    private View getPager() {
        View pagerParent = View.inflate(context, R.layout.popup_emoj_view_pager_item, null);
        return pagerParent.findViewById(R.id.popup_emoj_view_pager_gv);
    }


    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        this.backspaceListener = listener;
    }

    public static interface OnEmojiconClickListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private class EmojiGridAdapter extends BaseListAdapter2<Emojicon> {
        public EmojiGridAdapter(Context mContext, int layoutId, List<Emojicon> datas) {
            super(mContext, layoutId, datas);
        }

        @Override
        protected void convert(ViewHolder viewHolder, Emojicon emojicon) {
            RichTextView tv = (RichTextView) viewHolder.getView(R.id.popup_emoj_view_pager_gv_tv);
            tv.setGravity(Gravity.CENTER);
            tv.setText(emojicon.getEmoji());
        }
    }

    /**
     * Serves the prebuilt grids. Each page view is also its own key object, which is why
     * isViewFromObject compares identity.
     */
    private class EmojiPagerAdapter extends PagerAdapter implements IndicatorAdapter {

        @Override
        public int getIconResId(int index) {
            // Every page indicator uses the same selector drawable.
            return R.drawable.selector_input_pop_indicator;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup arg0, int arg1) {
            arg0.addView(gridViews.get(arg1));
            return gridViews.get(arg1);
        }

        @Override
        public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
            arg0.removeView(gridViews.get(arg1));
        }


    }
}
