/*
 * Shows a homework page image with its check marks on a layer drawn above it, and keeps the two
 * aligned. setPaper and rotate both end in loadImage, which loads the image at the summed
 * rotateAngle. Once the bitmap arrives, loadImage sets the paper's marks and turns them by the
 * same angle. Zoom changes hide the marks away from the base scale and show them again at scale 1,
 * posting a CheckMarkVisibilityEvent on each switch. checkMarksVisible can turn that switching
 * off.
 */
package com.qualatec.cloudcampus.module.homeworkCheck.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.event.CheckMarkVisibilityEvent;
import com.qualatec.cloudcampus.player.CachedAudioPlayer;
import com.qualatec.thrift.homeworkcheck.Paper;

import org.greenrobot.eventbus.EventBus;

/**
 * 作业批复的展示和标记
 */
public class CheckDetailLayout extends FrameLayout {
    private static final String TAG = CheckDetailLayout.class.getSimpleName();

    private Paper paper = null;
    private long paperId = 0;
    /**
     * setPaper does not reset this, so a new paper loads at the angle already reached.
     */
    private int rotateAngle = 0;
    private boolean checkMarksVisible = true;

    private ZoomImageView imageView;
    private CheckMarkView checkMarkLayout;

    public CheckDetailLayout(Context context) {
        super(context);
        initViews(context);
    }

    public CheckDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Children of a FrameLayout draw in the order they are added, so adding the image first puts
     * the mark layer on top of it.
     */
    private void initViews(Context context) {
        imageView = new ZoomImageView(context, null);
        imageView.setBackgroundResource(R.color.transparent);
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(imageView, imageLayoutParams);

        checkMarkLayout = new CheckMarkView(context);
        LayoutParams markLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(checkMarkLayout, markLayoutParams);

        imageView.setMatrixChangedListener(new ZoomGestures.MatrixChangeListener() {
            @Override
            public void onMatrixChanged(float scaleFactor) {
                // Marks show only at a scale of exactly 1 or a non-positive factor. Pinching to
                // 1.5 hides them and posts false; going back to 1.0 shows them and posts true. The
                // visibility check posts once per switch, not once per matrix change.
                if (checkMarksVisible) {
                    if (Math.abs(scaleFactor) == 1 || scaleFactor <= 0) {
                        if (checkMarkLayout.getVisibility() != View.VISIBLE) {
                            checkMarkLayout.setVisibility(View.VISIBLE);
                            EventBus.getDefault().post(new CheckMarkVisibilityEvent(true));
                        }
                    } else {
                        if (checkMarkLayout.getVisibility() != View.GONE) {
                            checkMarkLayout.setVisibility(View.GONE);
                            EventBus.getDefault().post(new CheckMarkVisibilityEvent(false));
                        }
                    }
                }
            }
        });
    }

    public void setPaper(Paper paper, long paperId) {
        this.paper = paper;
        this.paperId = paperId;
        loadImage();
    }

    /**
     * With anim, marks are cleared when the animation starts and the angle is added only when it
     * ends; without it, the angle is added at once. Angles add up, so rotate(90) twice gives 180.
     * Audio is released in both cases, right away rather than after the animation.
     */
    public void rotate(final int angle, boolean anim) {
        if (anim) {
            imageView.rotate(angle, true, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    checkMarkLayout.clearMarks();
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    addRotation(angle);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        } else {
            addRotation(angle);
        }
        CachedAudioPlayer.getInstance().release();
    }

    private void addRotation(int angle) {
        rotateAngle += angle;
        loadImage();
    }

    /**
     * The work is posted to the view's queue, so loading runs later on the UI thread; with no
     * paper set, nothing loads. Marks wait for onLoadingComplete so they match the bitmap just
     * loaded.
     */
    private void loadImage() {
        post(new Runnable() {
            @Override
            public void run() {
                if (paper != null) {
                    imageView.loadImage(paper.getImageURL(), rotateAngle, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            checkMarkLayout.setMarks(paper.getMarkList(), imageView, paperId);
                            checkMarkLayout.applyRotation(rotateAngle);
                        }
                    });
                }
            }
        });
    }

    public void setPaperWrongFeedback(boolean feedBack) {
        checkMarkLayout.setWrongFeedback(feedBack);
    }

    /**
     * Turning marks off also stops the zoom listener from bringing them back; turning them on
     * resets the image to FIT_CENTER.
     */
    public void setCheckMarksVisible(boolean visible) {
        this.checkMarksVisible = visible;
        if (visible) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        checkMarkLayout.setVisibility(checkMarksVisible ? View.VISIBLE : View.GONE);
    }

    public ZoomGestures getImageView() {
        return imageView;
    }

    public CheckMarkView getCheckMarkLayout() {
        return checkMarkLayout;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }
}
