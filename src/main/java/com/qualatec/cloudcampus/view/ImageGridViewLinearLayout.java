/*
 * Horizontal row that shows one to many image URLs either as a single fixed-size image or as a
 * grid, chosen by how many URLs there are. Its three children are a grid with weight 2, a spacer
 * with weight 1 and a single ImageView. setImageUrls picks the visible children and column count,
 * loads the image or installs a ThumbImageAdapter, binds click and scroll listeners and asks for
 * layout. onMeasure then gives the grid an explicit height from the row width, because the grid
 * needs a fixed height.
 */
package com.qualatec.cloudcampus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.manger.ImageOptionsManager;
import com.qualatec.cloudcampus.util.DensityUtil;

import java.util.ArrayList;

public class ImageGridViewLinearLayout extends LinearLayout {
    private static String TAG = ImageGridViewLinearLayout.class.getSimpleName();

    protected Context context;
    protected ArrayList<String> imageUrls;
    ArrayList<String> originalImageUrls;
    /**
     * Last positive row width seen by onMeasure while more than one image is set.
     */
    protected int measuredWidth = 0;
    protected ImageGridView gridView;
    protected View stub;
    protected ImageView singleImageView;

    public GridView getImageGridView() {
        return gridView;
    }

    public View getStub() {
        return stub;
    }

    public ImageGridViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ImageGridViewLinearLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * With the spacer visible, the grid gets two thirds of the row through the 2:1 weights; with
     * the spacer gone, the grid takes the full width.
     */
    private void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f);
        gridView = new ImageGridView(context);
        gridView.setLayoutParams(gridLayoutParams);
        addView(gridView);
        gridView.setVisibility(View.GONE);

        // spacer shown in the two-column layout
        LinearLayout.LayoutParams stubParams = new LinearLayout.LayoutParams(0, 1, 1.0f);
        stub = new View(context);
        stub.setLayoutParams(stubParams);
        addView(stub);
        stub.setVisibility(View.GONE);

        singleImageView = new ImageView(context);
        setupSingleImage();
        addView(singleImageView);
    }

    public void setupSingleImage() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, -2.0f);
        // The single image is a fixed 180dp square.
        layoutParams.width = DensityUtil.dip2px(180f);
        layoutParams.height = DensityUtil.dip2px(180f);

        singleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        singleImageView.setLayoutParams(layoutParams);
    }

    public void setOriginalImageUrls(ArrayList<String> originalImageUrls) {
        this.originalImageUrls = originalImageUrls;
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        // An empty or null list hides all children and clears the earlier imageUrls.
        if (imageUrls == null || imageUrls.size() == 0) {
            this.imageUrls = imageUrls;
            gridView.setVisibility(View.GONE);
            stub.setVisibility(View.GONE);
            singleImageView.setVisibility(View.GONE);
            return;
        }
        this.imageUrls = imageUrls;
        gridView.setVisibility(View.VISIBLE);
        // Grid styling is applied again on every non-empty call.
        gridView.setPadding(DensityUtil.dip2px(-1f), DensityUtil.dip2px(-1f), 0, 0);
        gridView.setGravity(Gravity.CENTER);
        gridView.setHorizontalSpacing(DensityUtil.dip2px(4f));
        gridView.setVerticalSpacing(DensityUtil.dip2px(4f));
        gridView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
        gridView.setSelector(android.R.color.transparent);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setVerticalScrollBarEnabled(false);

        // 1 URL shows only the single image; 2 or 4 use two columns plus the spacer, so the grid
        // fills two thirds of the row; 3, 5 or more use three columns across the full row.
        if (imageUrls.size() == 1) {
            singleImageView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            stub.setVisibility(View.GONE);
        } else if (imageUrls.size() == 2 || imageUrls.size() == 4) {
            gridView.setNumColumns(2);
            singleImageView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            stub.setVisibility(View.VISIBLE);
        } else {
            gridView.setNumColumns(3);
            singleImageView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            stub.setVisibility(View.GONE);
        }
        if (imageUrls.size() == 1) {
            ImageLoader.getInstance().displayImage(imageUrls.get(0), singleImageView,
                    ImageOptionsManager.getDefaultOptions());
        } else {
            setGridAdapter(imageUrls);
        }

        // Listeners are bound again on each call. requestLayout makes onMeasure size the grid for
        // the new count.
        bindListeners();
        requestLayout();
    }

    public void setGridAdapter(ArrayList<String> imageUrls) {
        gridView.setAdapter(new ThumbImageAdapter(this, context, R.layout.item_base_thumb_image,
                imageUrls));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int imageCount = imageUrls == null ? 0 : imageUrls.size();
        // Only runs once the row width is known and there is more than one image; the single image
        // keeps its fixed size.
        if (width > 0 && imageCount > 1) {
            measuredWidth = width;
            computeGridHeight(imageCount, measuredWidth);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 计算网格的高度，GridView的显示需要明确的高度
     */
    protected void computeGridHeight(int count, int width) {

        LayoutParams gridLayoutParams = (LayoutParams) gridView.getLayoutParams();
        if (gridLayoutParams == null) {
            gridLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 2.0f);
        }

        int gridViewHeight;
        int verticalSpace = DensityUtil.dip2px(4f);
        // Ceiling of count / 3: 5 images give 1 + 1 = 2 rows.
        int rowCount = count / 3 + (count % 3 == 0 ? 0 : 1);
        // Width 900 and 2 rows give 900 * 2 / 3 = 600 plus one 4dp gap.
        gridViewHeight = width * rowCount / 3 + verticalSpace * (rowCount - 1);

        gridLayoutParams.height = gridViewHeight;

        gridView.setLayoutParams(gridLayoutParams);
    }

    private void bindListeners() {
        gridView.setOnItemClickListener(new GridItemClickListener(this));
        singleImageView.setOnClickListener(new SingleImageClickListener(this));

        // The two true flags pause image loading while the grid scrolls and while it flings.
        gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

}
