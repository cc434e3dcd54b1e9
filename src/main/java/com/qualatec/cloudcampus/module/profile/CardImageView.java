/*
 * Shows up to three photo URLs as a horizontal strip of fixed-size square thumbnails. initViews
 * builds the child views once at construction, and setImageUrls later hides the unused slots and
 * loads images into the rest through ImageLoaderUtils. The child indices that setImageUrls uses
 * depend on the exact order in which initViews adds views.
 */
package com.qualatec.cloudcampus.module.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CardImageView extends LinearLayout {

    private ArrayList<String> imageUrls;
    /**
     * Both sizes are 60dp converted to pixels; they size each image slot and are also passed as
     * the requested thumbnail size in setImageUrls.
     */
    private int imageWidth = DensityUtil.dip2px(60.0F);
    private int imageHeight = DensityUtil.dip2px(60.0F);

    public CardImageView(Context context) {
        super(context);
        initViews();
    }

    public CardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Adds five children in a fixed order: image, 5dp spacer, image, spacer, image. Images
     * therefore sit at indices 0, 2 and 4 and spacers at 1 and 3.
     */
    private void initViews() {
        this.setOrientation(HORIZONTAL);
        for (int i = 0; i < 3; i++) {
            ImageView imageView = new ImageView(getContext());
            LayoutParams params = new LayoutParams(imageWidth, imageHeight);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);

            // Skips the spacer after the third image so the strip has no trailing gap.
            if (i != 2) {
                View view = new View(getContext());
                LayoutParams params1 = new LayoutParams(DensityUtil.dip2px(5.0F), imageHeight);
                view.setLayoutParams(params1);
                addView(view);
            }
        }
    }

    public void setImageUrls(List<String> imageUrls2) {
        // A null or empty list hides the whole strip instead of showing empty slots.
        if (imageUrls2 == null || imageUrls2.size() == 0) {
            this.setVisibility(View.GONE);
            return;
        }
        this.setVisibility(View.VISIBLE);

        // With one URL, indices 1 to 4 (spacer, second image, spacer, third image) are hidden, and
        // the single image is loaded with displayDefaultImage rather than as a sized thumbnail.
        if (imageUrls2.size() == 1) {
            for (int i = 1; i <= 4; i++) {
                getChildAt(i).setVisibility(GONE);
            }

            ImageLoaderUtils.displayDefaultImage(imageUrls2.get(0), ((ImageView) (getChildAt(0))));
        } else if (imageUrls2.size() == 2) {
            getChildAt(3).setVisibility(GONE);
            getChildAt(4).setVisibility(GONE);

            ImageLoaderUtils.displayThumbnail(imageUrls2.get(0), imageWidth, imageHeight, ((ImageView) (getChildAt(0))));
            ImageLoaderUtils.displayThumbnail(imageUrls2.get(1), imageWidth, imageHeight, ((ImageView) (getChildAt(2))));
        } else {
            ImageLoaderUtils.displayThumbnail(imageUrls2.get(0), imageWidth, imageHeight, ((ImageView) (getChildAt(0))));
            ImageLoaderUtils.displayThumbnail(imageUrls2.get(1), imageWidth, imageHeight, ((ImageView) (getChildAt(2))));
            ImageLoaderUtils.displayThumbnail(imageUrls2.get(2), imageWidth, imageHeight, ((ImageView) (getChildAt(4))));
        }
    }
}
