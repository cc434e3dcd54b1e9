/*
 * Rounded red badge with bold white text. The constructor puts a FrameLayout in the target's place
 * in its parent, using the same index and layout params, then adds the target and the badge to it,
 * so the badge draws over the target. It starts GONE. Position and margins set its FrameLayout
 * gravity, which is rebuilt on every change.
 */
package com.qualatec.cloudcampus.view.badge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标: 把目标View包进一个FrameLayout, 在它的一角显示红底白字的计数或小红点
 */
public class BadgeView extends TextView {
    /**
     * Values for setBadgePosition(int); any other value falls back to top right, like
     * POSITION_TOP_RIGHT.
     */
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private int position = POSITION_TOP_RIGHT;
    private int marginHorizontal;
    private int marginVertical;

    public BadgeView(Context context, View target) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // 8 dp corner radius; RoundRectShape takes an x and a y radius for each of the four
        // corners, so eight values.
        float r = 8 * density;
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(new float[]{r, r, r, r, r, r, r, r}, null, null));
        background.getPaint().setColor(Color.RED);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        setGravity(Gravity.CENTER);
        // 5 dp side padding, none above or below.
        setPadding((int) (5 * density), 0, (int) (5 * density), 0);
        setVisibility(GONE);
        ViewGroup parent = (ViewGroup) target.getParent();
        // Without a parent the badge is not added to any container.
        if (parent != null) {
            FrameLayout container = new FrameLayout(context);
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            // The target is removed first so the container can take its old index and params, and
            // the siblings lay out as before.
            parent.removeView(target);
            parent.addView(container, index, params);
            container.addView(target);
            // Added after the target so it draws on top.
            container.addView(this);
        }
        applyLayoutParams();
    }

    public void setBadgePosition(int position) {
        this.position = position;
        applyLayoutParams();
    }

    /**
     * Places the badge by its margins from the corner.
     */
    public void setBadgePosition(int horizontal, int vertical) {
        setBadgeMargin(horizontal, vertical);
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        marginHorizontal = horizontal;
        marginVertical = vertical;
        applyLayoutParams();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void applyLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (position) {
            case POSITION_TOP_LEFT:
                params.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                params.gravity = Gravity.CENTER;
                break;
            default:
                params.gravity = Gravity.RIGHT | Gravity.TOP;
        }
        // Each axis uses the same margin on both sides; for top right this moves the badge
        // marginHorizontal left and marginVertical down.
        params.setMargins(marginHorizontal, marginVertical, marginHorizontal, marginVertical);
        // New params each time, so a size set elsewhere goes back to WRAP_CONTENT.
        setLayoutParams(params);
    }
}
