/*
 * Shows a full-screen pager over a list of local image paths passed in the launching intent, and
 * lets the user tick or untick each picture up to a cap of 9 minus an incoming count. onInitData
 * reads the extras and builds the pager. onPageSelected keeps the checkbox and the "n of total"
 * indicator in step with the visible page, and the two click handlers edit the shared selectedPics
 * list and refresh the finish button. Every exit path goes through finishWithResult, which hands
 * the edited list back to the caller under "selected_pic" with OK or CANCELED.
 */
package com.qualatec.cloudcampus.ui.common.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualatec.cloudcampus.R;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.ui.base.BaseActivity;
import com.qualatec.cloudcampus.view.gallery.adapter.LocalImagePagerAdapter;
import com.qualatec.cloudcampus.view.gallery.touchview.GalleryViewPager;

import java.util.ArrayList;

public class PhotoSelectedPagerActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * May stay null when the caller passes no "selected_pic" extra. The click handlers create it
     * on first use, and elsewhere null is treated as nothing selected.
     */
    private ArrayList<String> selectedPics;

    private ArrayList<String> allPicPaths = new ArrayList<String>();
    /**
     * Position of the page now shown; the click handlers use it to pick which path to add or
     * remove.
     */
    private int selectedIndex;
    /**
     * Subtracted from 9 to get how many pictures may still be added here; for example, 7 leaves
     * room for 2.
     */
    private int selectedPicCount;

    @Bind(R.id.vPager_album_image)
    GalleryViewPager mViewPager;

    @Bind(R.id.tv_indicator_info)
    TextView mIndicatorInfo;

    @Bind(R.id.chk_album_preview_photos_select)
    CheckBox mCheckBox;
    @Bind(R.id.imgBtn_back)
    ImageButton mBackImgBtn;
    @Bind(R.id.btn_media_preview_finish)
    Button mFinishBtn;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Membership is checked by path string, so the checkbox reflects whether this exact path
        // is already in the list.
        String picPath = allPicPaths.get(position);

        if (selectedPics != null && selectedPics.contains(picPath)) {
            mCheckBox.setChecked(true);
        } else {
            mCheckBox.setChecked(false);
        }

        this.selectedIndex = position;

        updateIndicator();
    }

    @Override
    public void onInitView() {
        updateIndicator();
    }

    private void updateIndicator() {
        // Shows the page as 1-based; on position 2 of 5 paths the format receives 3 and 5.
        mIndicatorInfo.setText(String.format(getResources().getString(R.string.album_indicator_format), selectedIndex + 1, allPicPaths.size()));
    }

    @Override
    public void onInitData(Bundle bundle) {
        selectedIndex = getIntent().getIntExtra("selected_pic_index", 0);
        allPicPaths = getIntent().getStringArrayListExtra("all_pic_path");
        selectedPics = getIntent().getStringArrayListExtra("selected_pic");
        selectedPicCount = getIntent().getIntExtra("selected_pic_count", 0);

        mViewPager.setAdapter(new LocalImagePagerAdapter(this, allPicPaths));
        mViewPager.setOnPageChangeListener(this);
        // The listener is attached before this call, so later page changes keep the checkbox and
        // indicator in sync.
        mViewPager.setCurrentItem(selectedIndex);

        // The checkbox for the starting page is set here directly, mirroring onPageSelected, so it
        // is correct before any page change.
        if (selectedPics != null && selectedPics.contains(allPicPaths.get(selectedIndex))) {
            mCheckBox.setChecked(true);
        } else {
            mCheckBox.setChecked(false);
        }
        updateFinishButton();
    }

    @Override
    public boolean canSwipeBack() {
        return false;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_album_imageview_pager;
    }

    private void updateFinishButton() {
        // Enabled only while at least one picture is picked. The label gets the pick count and the
        // slot limit; 1 picked with selectedPicCount 7 gives 1 and 2.
        if (selectedPics != null && selectedPics.size() > 0) {
            mFinishBtn.setText(String.format(getResources().getString(R.string.album_sure_format), selectedPics.size(), 9 - selectedPicCount));
            mFinishBtn.setEnabled(true);
        } else {
            mFinishBtn.setText(getResources().getString(R.string.album_sure));
            mFinishBtn.setEnabled(false);
        }
    }

    @OnClick(R.id.chk_album_preview_photos_select)
    public void checkboxClick(View view) {
        if (selectedPics == null) {
            selectedPics = new ArrayList<String>();
        }
        // The CheckBox has already toggled itself when this click arrives, so isChecked is the new
        // state the user asked for.
        if (mCheckBox.isChecked()) {
            // Adding is refused once the list holds 9 - selectedPicCount paths. The toast reports
            // that limit, and the box is unticked again so it matches the unchanged list.
            if (selectedPics.size() < 9 - selectedPicCount) {
                selectedPics.add(allPicPaths.get(selectedIndex));
            } else {
                ToastUtil.show(getResources().getString(R.string.album_select_pic_prompt), 0,
                        new Object[]{9 - selectedPicCount});
                mCheckBox.setChecked(false);
                return;
            }

        } else {
            // List.remove(Object) drops the first equal path and does nothing if the path is
            // absent.
            selectedPics.remove(allPicPaths.get(selectedIndex));
        }
        updateFinishButton();
    }

    @OnClick(R.id.chk_album_preview_photos_select_wrapper)
    public void checkboxWrapClick(View view) {
        if (selectedPics == null) {
            selectedPics = new ArrayList<String>();
        }
        // The wrapper does not toggle the box itself, so this handler flips it by hand and reads
        // the current state as the old one.
        if (mCheckBox.isChecked()) {
            mCheckBox.setChecked(false);
            selectedPics.remove(allPicPaths.get(selectedIndex));
        } else {
            if (selectedPics.size() < 9 - selectedPicCount) {
                mCheckBox.setChecked(true);
                selectedPics.add(allPicPaths.get(selectedIndex));
            } else {
                // At the limit the box stays unticked and the list is unchanged; only the toast
                // shows.
                ToastUtil.show(getResources().getString(R.string.album_select_pic_prompt), 0,
                        new Object[]{9 - selectedPicCount});
                return;
            }
        }
        updateFinishButton();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The list is handed back even on cancel, so the caller receives whatever the user
            // edited.
            finishWithResult(Activity.RESULT_CANCELED);
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.btn_media_preview_finish)
    public void selectFinish(View view) {
        finishWithResult(Activity.RESULT_OK);
    }

    @OnClick(R.id.imgBtn_back)
    public void back(View view) {
        finishWithResult(Activity.RESULT_CANCELED);
    }

    private void finishWithResult(int resultCode) {
        Bundle bundle = new Bundle();
        // Reuses the launching intent, so its original extras go back alongside the updated
        // "selected_pic" list.
        bundle.putStringArrayList("selected_pic", selectedPics);

        Intent intent = getIntent();
        intent.putExtras(bundle);
        setResult(resultCode, intent);

        finish();
    }

}
