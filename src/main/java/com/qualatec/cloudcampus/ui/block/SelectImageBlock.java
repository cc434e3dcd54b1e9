/*
 * Lets the user pick local images, up to a maximum, shown in a grid that has an add cell at the
 * end while room remains. The list of paths is loaded from DataCache under a key built from the
 * user id and the host activity's class. It is then edited through the picker, the
 * preview-with-delete screen and the delete button on each cell, and it is written back when
 * saveSelection is called. Picker and preview results arrive through onActivityResult with request
 * codes 203 and 4. Each change re-adds the placeholder when needed, passes the block to the
 * builder's callback and refreshes the adapter.
 */
package com.qualatec.cloudcampus.ui.block;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.player.DataCache;
import com.qualatec.cloudcampus.ui.base.BlockBuilder;
import com.qualatec.cloudcampus.ui.base.UiBlock;
import com.qualatec.cloudcampus.ui.common.photo.PhotoPreviewWithDeleteActivity;
import com.qualatec.cloudcampus.ui.common.photo.PhotoSelectedGridActivity;
import com.qualatec.cloudcampus.view.adapter.CommonAdapter;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.image.LineGridView;

import java.util.ArrayList;
import java.util.List;

public class SelectImageBlock extends UiBlock {

    /**
     * Sentinel entry kept in selectedImages for the add cell; stripPlaceholder removes it, and
     * convert draws it as the camera icon.
     */
    public static final String ADD_PHOTO_PLACEHOLDER = "R.drawable.selector_addphoto_camera";

    private static final String BITMAPS_KEY = "bitmaps";

    protected
    @Bind(R.id.block_select_image_gallery)
    LineGridView lineGridView;

    protected
    @Bind(R.id.block_select_image_note)
    TextView note;

    /**
     * Backs the adapter, so it is edited in place; holds the paths, plus the placeholder appended
     * last while below maxCount.
     */
    private ArrayList<String> selectedImages; // 已选择的图片

    private String noteText; // 注释

    private ImageAdapter adapter;

    private String accountKey; // 用于区分下，用作map的key,避免冲突

    public SelectImageBlock(BlockBuilder builder) {
        super(builder);
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // Uses the saved list, or an empty list when nothing was saved.
        selectedImages = new ArrayList<>();
        // 查询一下，并赋值
        if (null != savedInstanceState) {
            ArrayList<String> imageUrls = savedInstanceState.getStringArrayList(BITMAPS_KEY);
            if (imageUrls != null) {
                selectedImages = imageUrls;
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved together with the placeholder if it is present; later reads strip it.
        outState.putStringArrayList(BITMAPS_KEY, selectedImages);
    }

    @Override
    public void onViewAttached(View rootView) {
        ButterKnife.bind(this, rootView);
        noteText = ((Builder) builder).getNote();
        accountKey = AccountManager.getInstance().getUserId() + getHost().getClass().getCanonicalName();
        selectedImages = new ArrayList<>();
        // stripPlaceholder copies the cached list, so edits here leave DataCache's list alone
        // until saveSelection.
        selectedImages = (ArrayList) stripPlaceholder((List) DataCache.getInstance().getImageUrls(accountKey));
        // Example: maxCount 9 with 3 cached paths gives [p1, p2, p3, placeholder]; with 9 cached
        // paths no add cell is shown.
        if (selectedImages.size() < ((Builder) builder).getMaxCount()) {
            selectedImages.add(ADD_PHOTO_PLACEHOLDER);
        }
        // The callback receives this block, so the host can read the current selection.
        if (null != builder.getCallback()) {
            builder.getCallback().accept(this);
        }
        adapter = new ImageAdapter(getHost(), R.layout.item_grid_photo, selectedImages);
        lineGridView.setAdapter(adapter);
        lineGridView.setShowLine(false);
        note.setText(noteText);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_select_image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4:// 图片预览
                if (resultCode == Activity.RESULT_OK) {
                    // The preview returns the list left after deletions, and it replaces the
                    // current one.
                    ArrayList<String> result = data
                            .getStringArrayListExtra("orign_files");
                    if (result != null) {
                        updateImages(result);
                    }
                }
                break;
            case 203:// 选择图片或拍照
                // Result code 1 carries one camera photo path; RESULT_OK carries the picked paths,
                // which are placed before the current ones.
                if (resultCode == 1) {
                    addImage(data.getStringExtra("selected_camera_pic_path"));
                } else if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra("selected_pic");
                    result.addAll(getSelectedImages());
                    updateImages(result);
                }

                break;

        }
    }

    /**
     * 给Activity用，返回最新选择的图片
     */
    public List<String> getSelectedImages() {
        return stripPlaceholder(selectedImages);
    }

    /**
     * 给Activity用，清理缓存
     */
    public void clearCache() {
        DataCache.getInstance().remove(accountKey);
    }

    /**
     * 给Activity用，保存选择图片
     */
    public void saveSelection() {
        DataCache.getInstance().putImageUrls(accountKey, getSelectedImages());
    }

    public void openPreview(View view) {
        Intent intent = new Intent(getHost(),
                PhotoPreviewWithDeleteActivity.class);
        // Index comes from the tag set in convert; it matches the stripped list because the
        // placeholder is always appended last.
        intent.putExtra("file_index",
                Integer.parseInt(view.getTag(R.id.photo_index).toString()));
        intent.putExtra("orign_files", (ArrayList) getSelectedImages());
        getHost().startActivityForResult(intent, 4);
    }

    // -----------private method-------------------------

    /**
     * 更新selectedImages
     *
     * @param resultImages
     */
    private void updateImages(List<String> resultImages) {
        // Clears and refills instead of reassigning because the adapter holds this same list
        // object.
        selectedImages.clear();
        selectedImages.addAll(resultImages);
        if (selectedImages.size() < ((Builder) builder).getMaxCount()) {
            selectedImages.add(ADD_PHOTO_PLACEHOLDER);
        }
        if (null != builder.getCallback()) {
            builder.getCallback().accept(this);
        }
        adapter.notifyDataSetChanged();
    }

    private void addImage(String extra) {
        // Appends the camera photo after the existing paths, leaving out the placeholder so
        // updateImages can add it back at the end.
        List<String> adds = new ArrayList<String>();
        adds.addAll(getSelectedImages());
        adds.add(extra);
        updateImages(adds);
    }

    // 去除占位符
    private List<String> stripPlaceholder(List<String> result) {
        // Works on a copy so the caller's list is untouched; removes only the first placeholder.
        List<String> stripData = new ArrayList<>(result.size());
        stripData.addAll(result);
        if (stripData.contains(ADD_PHOTO_PLACEHOLDER)) {
            stripData.remove(ADD_PHOTO_PLACEHOLDER);
        }
        return stripData;
    }


    // -----------implements-----------------------------

    private class ImageAdapter extends CommonAdapter<String> {

        public ImageAdapter(Context context, int layoutId, List<String> list) {
            super(context, layoutId, list);
        }

        @Override
        protected void convert(final ViewHolder holder, String picPath) {
            holder.getView(R.id.imgBtn_delete).setVisibility(View.VISIBLE);
            holder.getView(R.id.imgBtn_delete).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Example: maxCount 3 and [a, b, c] with no add cell; deleting b leaves [a,
                    // c], and the add cell is added back as [a, c, placeholder].
                    selectedImages.remove(holder.getPosition());
                    if (selectedImages.size() < ((Builder) builder).getMaxCount() && !selectedImages.contains(ADD_PHOTO_PLACEHOLDER)) {
                        selectedImages.add(ADD_PHOTO_PLACEHOLDER);
                    }
                    if (null != builder.getCallback()) {
                        builder.getCallback().accept(SelectImageBlock.this);
                    }
                    adapter.notifyDataSetChanged();
                }
            });

            ImageView imageView = (ImageView) holder
                    .getView(R.id.imgView_publish_photo);
            // Read back by openPreview to pick the image to show first.
            imageView.setTag(R.id.photo_index, holder.getPosition());

            if (picPath.equals(ADD_PHOTO_PLACEHOLDER)) {
                // The add cell has no delete button, and any pending load is cancelled so a
                // recycled view does not show a stale image.
                holder.getView(R.id.imgBtn_delete).setVisibility(View.INVISIBLE);
                imageView.setImageResource(R.drawable.selector_addphoto_camera);
                ImageLoaderUtils.cancelDisplay(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getHost(), PhotoSelectedGridActivity.class);
                        final PhotoSelectedGridActivity.GalleryOptions galleryOptions = new PhotoSelectedGridActivity.GalleryOptions();
                        // Counts current paths without the placeholder, plus the slots above
                        // maxCount out of 9. Example: maxCount 5 with 3 paths gives 4 + 9 - 5 - 1
                        // = 7, leaving 2 free.
                        galleryOptions.alreadySelectedCount = selectedImages.size() + 9 - ((Builder) builder).getMaxCount() - 1;
                        intent.putExtra("gallery_options", galleryOptions);
                        getHost().startActivityForResult(intent, 203);
                    }
                });

            } else {
                // Paths are local files, wrapped in the file scheme for the image loader.
                ImageLoaderUtils.displayDefaultImage(ImageDownloader.Scheme.FILE.wrap(picPath), imageView);

                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        openPreview(view);
                    }
                });
            }
        }
    }

    public static class Builder extends BlockBuilder<SelectImageBlock.Builder> {

        private String note;

        private int maxCount = 9;

        @Override
        public Object build() {
            return createBlock();
        }

        public String getNote() {
            return note;
        }

        public int getMaxCount() {
            return maxCount;
        }

        /**
         * 最大可选数，默认为9
         *
         * @param maxCount
         * @return
         */
        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        /**
         * 注释文字
         *
         * @param note
         * @return
         */
        public Builder setNote(String note) {
            this.note = note;
            return this;
        }

        public SelectImageBlock createBlock() {
            return new SelectImageBlock(this);
        }
    }
}
