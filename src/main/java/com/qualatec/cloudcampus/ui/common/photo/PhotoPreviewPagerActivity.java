/*
 * Shows a swipeable gallery of image URLs passed in the launching Intent and keeps a page
 * indicator in step with the pager. onInitData reads the start index and the URL list from the
 * extras, sizes the indicator, installs the inner adapter and jumps to the start page; after that,
 * onPageSelected moves the indicator on each swipe. Each page the adapter builds closes the screen
 * on tap and, on long press, opens a list dialog whose first item downloads the image on a pool
 * thread, writes it to a new file and scans it. After state is saved, reflection resets the
 * fragment manager's saved flag.
 */
package com.qualatec.cloudcampus.ui.common.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.qualatec.cloudcampus.R;
import com.qualatec.common.dialog.ListDialogUtil;
import com.qualatec.base.util.FileUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.player.ThreadPools;
import com.qualatec.cloudcampus.ui.base.BaseActivity;
import com.qualatec.cloudcampus.util.ImageUtils;
import com.qualatec.cloudcampus.view.gallery.adapter.UrlTouchImagePagerAdapter;
import com.qualatec.cloudcampus.view.gallery.touchview.GalleryViewPager;
import com.qualatec.cloudcampus.view.image.UrlTouchImageView;
import com.qualatec.cloudcampus.view.viewpager.PageIndicatorView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 大图预览
 */
public class PhotoPreviewPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Bound from the layout returned by getContentView, so it is only usable once binding has run.
     */
    @Bind(R.id.vPager_image)
    protected GalleryViewPager mViewPager;
    @Bind(R.id.pageindicator)
    protected PageIndicatorView pageIndicator;

    /**
     * Index of the page to open on, from the PAGE_INDICATOR_KEY extra; 0 when the extra is absent.
     */
    protected int       currentPosition;
    /**
     * One URL per page, read from PAGE_IMAGES_KEY; the subclass fills it from its own keys.
     */
    protected ArrayList<String> imageUrls;

    public  static  final   String  PAGE_INDICATOR_KEY = "page_indicator";
    public  static  final   String  PAGE_IMAGES_KEY = "page_images";


    @Override
    public boolean canSwipeBack() {
        return false;
    }

    @Override
    public void onInitView() {
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        currentPosition = getIntent().getIntExtra(PAGE_INDICATOR_KEY, 0);
        imageUrls = getIntent().getStringArrayListExtra(PAGE_IMAGES_KEY);
        // The URL list must be present here, because size() is called on it without a null check;
        // the subclass guards this case.
        pageIndicator.setTotalPage(imageUrls.size());
        pageIndicator.setCurrentPage(currentPosition);
        // The indicator is set just above, so it already shows the start page whether or not the
        // jump below fires a page-selected callback.
        mViewPager.setAdapter(new PhotoPagerAdapter(this, imageUrls));
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(currentPosition);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_imageview_pager;
    }

    @Override
    public void onPageSelected(int arg0) {
        // arg0 is the zero-based index of the page now shown; swiping from the first image to the
        // second passes 1.
        pageIndicator.setCurrentPage(arg0);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }



    /**
     * Builds one UrlTouchImageView per page on demand from the context and urls inherited from
     * UrlTouchImagePagerAdapter.
     */
    class PhotoPagerAdapter extends UrlTouchImagePagerAdapter {

        PhotoPagerAdapter(Context context, List<String> urls) {
            super(context, urls);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final UrlTouchImageView imageView = new UrlTouchImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));

            container.addView(imageView, 0);
            // The page position indexes the URL list directly, so page n always shows urls[n].
            imageView.setUrl(urls.get(position));
            imageView.getImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A single tap anywhere on the image closes the whole preview.
                    PhotoPreviewPagerActivity.this.finish();
                }
            });

            imageView.getImageView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    saveImage(imageView);
                    // Returning true consumes the long press, so releasing the finger does not
                    // also fire the tap listener and close the screen.
                    return true;
                }
            });
            return imageView;
        }
    }


    /**
     * Offers a list dialog for the given page, and only the entry at index 0 triggers a save of
     * that page's image.
     */
    public void saveImage(final UrlTouchImageView imageView){
        ListDialogUtil.show(this, null, new String[]{}, new ListDialogUtil.OnItemClickListener() {
            @Override
            public void onItemClick(int which) {
                if (which == 0) {
                    // The work runs on a pool thread because loadImageSync blocks until the image
                    // has been fetched.
                    ThreadPools.getDefaultPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = ImageLoaderUtils.loadImageSync(imageView.getUrl());
                            File file = FileUtils.newImageFile();
                            ImageUtils.saveBitmap(bitmap, file);
                            // The order matters: the bitmap must be written to the file before the
                            // file is scanned and its path is reported.
                            FileUtils.scanFile(file);
                            ToastUtil.show("图片已经保存至"+ file.getAbsolutePath());
                        }
                    });

                }
            }
        });
    }




    // Marks the fragment manager's state as not saved again via reflection
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super runs first so the bundle is filled before the fragment manager's saved flag is
        // cleared.
        super.onSaveInstanceState(outState);
        noteFragmentStateNotSaved();
    }

    /**
     * Climbs the superclass chain to the first class whose simple name is "Activity", reads its
     * private mFragments field, and invokes noteStateNotSaved on the object it holds. This only
     * runs on API 11 and above.
     */
    private void noteFragmentStateNotSaved() {
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                Class cls = getClass();
                // The search starts at the direct superclass. If no ancestor is named Activity,
                // cls becomes null, and the exception that follows is caught below.
                do {
                    cls = cls.getSuperclass();
                } while (!("Activity".equals(cls.getSimpleName())));
                final Field fragmentMgrField = cls.getDeclaredField("mFragments");
                fragmentMgrField.setAccessible(true);

                final Object nonConfigFragmentMgr = fragmentMgrField.get(this);
                final Class fragmentMgrCls = nonConfigFragmentMgr.getClass();
                // getDeclaredMethod only searches the runtime class itself, so a method declared
                // on a superclass throws NoSuchMethodException, which is logged below.
                final Method noteStateNotSaved = fragmentMgrCls.getDeclaredMethod("noteStateNotSaved");

                noteStateNotSaved.invoke(nonConfigFragmentMgr);
                Log.d("DLOutState", "Successful call for noteStateNotSaved!!!");
            } catch (Exception ex) {
                Log.e("DLOutState",
                        "Exception on worka FM.noteStateNotSaved",
                        ex);
            }
        }
    }
}
