/*
 * Previews a list of local image paths, lets the user delete the current page after confirming,
 * and returns the remaining list to the caller. onInitData copies the ORIGIN_FILES_KEY list for
 * the adapter, so the activity's imageFiles and the adapter's urls are two separate lists.
 * removeCurrentImage keeps them aligned by removing the same index from each. The counter text is
 * refreshed on each page change and after each delete, and finish() always sends imageFiles back
 * under ORIGIN_FILES_KEY with RESULT_OK.
 */
package com.qualatec.cloudcampus.ui.common.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualatec.cloudcampus.R;
import com.qualatec.common.util.DialogUtil;
import com.qualatec.cloudcampus.ui.base.BaseActivity;
import com.qualatec.cloudcampus.view.gallery.adapter.LocalImagePagerAdapter;
import com.qualatec.cloudcampus.view.gallery.touchview.GalleryViewPager;
import com.qualatec.cloudcampus.view.image.FileAwareUrlTouchImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览，支持删除
 */
public class PhotoPreviewWithDeleteActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @Bind(R.id.tv_counter)
    TextView                 mCounter;
    @Bind(R.id.vPager_selected_image)
    GalleryViewPager                  mViewPager;
    @Bind(R.id.imgBtn_back)
    ImageButton              mBackBtn;
    @Bind(R.id.tv_delete)
    TextView                 mDeleteBtn;

    /**
     * The caller's path list; deletes shrink it, and finish() returns it.
     */
    private ArrayList<String> imageFiles;


    private int currentIndex;
    /**
     * The launching Intent, kept so finish() can send it back as the result carrying the updated
     * list under the same key.
     */
    private Intent intent;

    private DeletablePagerAdapter adapter;

    public static  final String ORIGIN_FILES_KEY = "orign_files";
    public static  final String FILE_INDEX_KEY = "file_index";

    private static final int DEFAULT_INDEX = 0;

    @Override
    public int getContentView() {
        return R.layout.activity_preview;
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        intent = getIntent();
        imageFiles = intent.getStringArrayListExtra(ORIGIN_FILES_KEY);
        currentIndex = intent.getIntExtra(FILE_INDEX_KEY, DEFAULT_INDEX);
        // The adapter gets its own copy, so both lists must lose the same index on each delete to
        // keep pages and paths matched.
        List<String> list = new ArrayList<>();
        list.addAll(imageFiles);
        adapter = new DeletablePagerAdapter(this, list);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(currentIndex);
        updateCounter();
    }

    @Override
    public void onInitView() {
    }

    @Override
    public boolean canSwipeBack() {
        return false;
    }

    @OnClick(R.id.tv_delete)
    public void delete(View v){
        // Nothing is removed until the user confirms in the dialog.
        confirmDelete();
    }

    private void confirmDelete(){
        DialogUtil.showConfirmDialog(this, "", new DialogUtil.DialogCallback() {
            @Override
            public void onConfirm() {
                removeCurrentImage();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @OnClick(R.id.imgBtn_back)
    public void back(View v){
        finish();
    }

    @Override
    public void finish() {
        // Every exit through finish reports RESULT_OK with the current list, even when no image
        // was deleted.
        intent.putStringArrayListExtra(ORIGIN_FILES_KEY, imageFiles);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        updateCounter();
    }

    private void removeCurrentImage() {
        // The pager has not changed between the two getCurrentItem calls, so both removals use the
        // same index. For example, deleting page 2 of [a,b,c] leaves [a,c] in each list.
        imageFiles.remove(mViewPager.getCurrentItem());
        adapter.removeItem(mViewPager.getCurrentItem());
        // Deleting the last remaining image closes the screen and returns an empty list.
        if (imageFiles.size() == 0) {
            finish();
        } else {
            updateCounter();
            // notifyDataSetChanged makes the pager ask getItemPosition for each live page, which
            // drops the deleted one.
            adapter.notifyDataSetChanged();
        }
    }

    class DeletablePagerAdapter extends LocalImagePagerAdapter {

        public DeletablePagerAdapter(Context context, List<String> urls) {
            super(context, urls);
        }

        /**
         * The null and empty guard skips removal only in those cases; an index outside the list
         * still throws.
         */
        public void removeItem(int position) {
            if (urls != null && urls.size() > 0) {
                urls.remove(position);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final FileAwareUrlTouchImageView imageView = new FileAwareUrlTouchImageView(context);

            imageView.setUrl(urls.get(position));
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The path is stored as the view's tag so getItemPosition can find this page's new
            // index after deletes.
            imageView.setTag(urls.get(position));
            container.addView(imageView, 0);
            return imageView;

        }

        @Override
        public int getItemPosition(Object object) {
            // Example: after "b" is removed from [a,b,c], the page tagged "c" returns 1, and the
            // page tagged "b" returns POSITION_NONE, so the pager removes it. Duplicate paths
            // match the first occurrence.
            Object tag = ((View) object).getTag();
            for (int i = 0; i < urls.size(); i++) {
                if (tag.equals(urls.get(i))) {
                    return i;
                }
            }
            return PagerAdapter.POSITION_NONE;
        }
    }

    private void updateCounter() {
        // When the list is null or empty, the text is not changed.
        if (imageFiles != null && imageFiles.size() > 0 ) {
            // The current item is zero-based, so it is shifted by one to give a page number
            // alongside the total count.
            mCounter.setText(String.format("",mViewPager.getCurrentItem() + 1, imageFiles.size()
            ));
        }
    }
}
