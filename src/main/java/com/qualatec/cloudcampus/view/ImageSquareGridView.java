/*
 * Variant of the image row in which a single image fills the row width as a square and a two- or
 * four-image grid spans the full row instead of two thirds. onMeasure also handles a single image
 * by setting its layout params to width by width each pass. setGridAdapter hides the spacer for
 * two columns and installs a SquareThumbImageAdapter with the column count.
 */
package com.qualatec.cloudcampus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualatec.cloudcampus.R;

import java.util.ArrayList;

public class ImageSquareGridView extends ImageGridViewLinearLayout {


    public ImageSquareGridView(Context context) {
        super(context);
    }

    public ImageSquareGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int imageCount = imageUrls == null ? 0 : imageUrls.size();
        if (width > 0 && imageCount > 0) {
            measuredWidth = width;
            computeGridHeight(imageCount, measuredWidth);
            // Replaces the single image's params on every measure pass so its height follows the
            // current width.
            singleImageView.setLayoutParams(new LinearLayout.LayoutParams(measuredWidth, measuredWidth));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Two or four images fill two full-width columns, so their rows are half the width high: the
     * three-column rule is given one and a half widths.
     */
    @Override
    protected void computeGridHeight(int count, int width) {
        // Width 600 with 4 images passes 900: 2 rows give 900 * 2 / 3 = 600 plus one gap, matching
        // two 300-high rows across the full width.
        super.computeGridHeight(count, count == 2 || count == 4 ? width * 3 / 2 : width);
    }

    @Override
    public void setupSingleImage() {
        // Width fills the row; onMeasure later sets the height to match the width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        singleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        singleImageView.setLayoutParams(layoutParams);

    }

    @Override
    public void setGridAdapter(ArrayList<String> imageUrls) {
        // Same column rule as setImageUrls. The spacer is hidden here because this runs after
        // setImageUrls has made it visible for two or four images, which lets the grid take the
        // full row.
        int cols = imageUrls.size() == 2 || imageUrls.size() == 4 ? 2 : 3;
        if (cols == 2) {
            stub.setVisibility(View.GONE);
        }
        gridView.setAdapter(new SquareThumbImageAdapter(this, context, R.layout.item_base_thumb_image,
                imageUrls, cols));
    }

}
