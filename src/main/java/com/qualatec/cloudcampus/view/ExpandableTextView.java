/*
 * Vertical layout that limits a long text to a set number of lines and shows a toggle that
 * animates between the limited and full height. It finds two children after inflation: the content
 * TextView and the toggle TextView. setText marks the view for re-measuring. The next onMeasure
 * measures the full text, and only when it has more lines than the limit does it record the full
 * and limited heights, show the toggle and post a runnable that records the space below the text.
 * A toggle click flips the state, stores it in an optional SparseBooleanArray keyed by list
 * position, and runs ExpandAnimation, which rewrites the layout height each frame while touches
 * are withheld from the children.
 */
package com.qualatec.cloudcampus.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatec.cloudcampus.R;

public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = ExpandableTextView.class.getSimpleName();
    /**
     * Line limit used when the styled attribute is absent.
     */
    private static final int DEFAULT_MAX_LINES = 8;
    /**
     * With the default of zero the height change completes at once unless a duration attribute is
     * given.
     */
    private static final int DEFAULT_ANIM_DURATION = 0;
    private static final float DEFAULT_ALPHA = 0.7f;


    protected TextView contentText;
    protected TextView expandText;

    /**
     * Set by setText and cleared by the first onMeasure that acts on it, so heights are recomputed
     * once per new text.
     */
    private boolean needsMeasure;
    /**
     * While true, onMeasure clamps the content to collapsedMaxLines and the toggle shows
     * expandLabel; a toggle click flips it.
     */
    boolean expanded = true;
    private String expandLabel;
    private String collapseLabel;
    private Drawable expandDrawable;
    private Drawable collapseDrawable;

    private int collapsedMaxLines;
    private int animDuration;
    /**
     * Height of this view minus the content height in the limited state, set by
     * CollapsedMeasureRunnable. ExpandAnimation subtracts it so the content gets the rest of each
     * frame's height.
     */
    int offsetHeight;
    /**
     * Measured height of the whole view with the clamped text and the visible toggle; it is the
     * target when a click sets expanded to true.
     */
    private int collapsedHeight;
    /**
     * Height of every line of the content plus its vertical compound padding.
     */
    private int fullTextHeight;

    /**
     * Starting alpha of the content during an animation; 1.0 turns the fade off.
     */
    float animAlpha;

    /**
     * True from a toggle click until the animation ends; onInterceptTouchEvent reads it.
     */
    boolean animating;

    private int position;
    /**
     * Shared by rows of a list and keyed by position; it stays null until the three-argument
     * setText supplies it, and then clicks write into it.
     */
    private SparseBooleanArray expandStates;
    OnExpandStateChangeListener expandListener;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    @Override
    public void setOrientation(int orientation) {
        // Rejects horizontal because the content and toggle must stack.
        if (LinearLayout.HORIZONTAL == orientation) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.expand_text:
                // The toggle is hidden when the text fits within the limit, so a click then
                // changes nothing.
                if (expandText.getVisibility() != View.VISIBLE) {
                    return;
                }

                expanded = !expanded;
                expandText.setText(expanded ? expandLabel : collapseLabel);
                if (null != expandDrawable) {
                    expandText.setCompoundDrawables(null, null, expanded ? expandDrawable : collapseDrawable, null);
                }
                if (null != expandStates) {
                    expandStates.put(position, expanded);
                }
                animating = true;

                Animation animation;
                // Moving to the limited state animates back to the stored collapsedHeight. Moving
                // to the full state adds the missing text height to the current height: a view 300
                // high with content 240 high and fullTextHeight 480 animates to 300 + 480 - 240 =
                // 540.
                if (expanded) {
                    animation = new ExpandAnimation(this, getHeight(), collapsedHeight);
                } else {
                    animation = new ExpandAnimation(this, getHeight(), getHeight() + fullTextHeight - contentText.getHeight());
                }
                // fillAfter holds the final frame until the listener clears the animation and
                // resets animating.
                animation.setFillAfter(true);
                animation.setAnimationListener(new ExpandAnimationListener(this));
                // Stops any animation still running from an earlier click before starting the new
                // one.
                clearAnimation();
                startAnimation(animation);
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true while animating keeps every touch from the children, so the toggle cannot
        // be clicked again mid-animation.
        return animating;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById needs the inflated children, so the views are looked up here and not in the
        // constructors.
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without new text, or while hidden, the normal measurement is used and the recorded
        // heights are kept.
        if (!needsMeasure || getVisibility() == View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        needsMeasure = false;
        // Hiding the toggle and lifting the line cap lets the first pass measure the full text.
        expandText.setVisibility(View.GONE);
        contentText.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Text that fits leaves the toggle hidden and keeps the full text from this pass.
        if (contentText.getLineCount() <= collapsedMaxLines) {

            return;
        }
        // Read before the line cap is set again, so it covers every line.
        fullTextHeight = getTextHeight(contentText);
        if (expanded) {
            contentText.setMaxLines(collapsedMaxLines);
        }
        expandText.setVisibility(View.VISIBLE);
        // Second pass with the toggle visible and the lines clamped; its measured height becomes
        // collapsedHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (expanded) {
            // offsetHeight needs laid-out heights, so it is posted to run after layout.
            contentText.post(new CollapsedMeasureRunnable(this));
            collapsedHeight = getMeasuredHeight();
        }
    }

    /**
     * Sets the listener which should be called when expand/collapse happens.
     *
     * @param listener
     *            listener
     */
    public void setOnExpandStateChangeListener(@Nullable OnExpandStateChangeListener listener) {
        expandListener = listener;
    }

    /**
     * Sets the text content.
     *
     * @param text
     *            text
     */
    public void setText(@Nullable CharSequence text) {
        // Null or empty text hides the whole view, and onMeasure then skips the height work.
        needsMeasure = true;
        contentText.setText(text);
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets text with expand state.
     *
     * @param expandStates
     *            sparseArray holds expand state of total items
     * @param position
     *            position of current item
     */
    public void setText(@Nullable CharSequence text, @NonNull SparseBooleanArray expandStates, int position) {
        // Restores the state stored for this position, defaulting to true, then updates the label
        // and drawable before the new text triggers measuring. clearAnimation drops a running
        // animation when the view is reused, and the height reset undoes the fixed pixel height
        // ExpandAnimation wrote.
        this.expandStates = expandStates;
        this.position = position;
        boolean expanded = expandStates.get(position, true);
        clearAnimation();
        this.expanded = expanded;
        expandText.setText(this.expanded ? expandLabel : collapseLabel);
        if (null != expandDrawable) {
            expandText.setCompoundDrawables(null, null, expanded ? expandDrawable : collapseDrawable, null);
        }
        setText(text);
        // reset the height to wrap_content so the view is measured again
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    /**
     * Same as the three-argument setText.
     */
    public void setContent(@Nullable CharSequence text, @NonNull SparseBooleanArray expandStates, int position) {
        setText(text, expandStates, position);
    }

    public void setExpandableText(@Nullable CharSequence text, @NonNull SparseBooleanArray expandStates, int position) {
        setText(text, expandStates, position);
    }

    /**
     * Returns the text content.
     *
     * @return text content.
     */
    @Nullable
    public CharSequence getText() {
        // Before initViews has run there is no content view, and an empty string is returned.
        return null == contentText ? "" : contentText.getText();
    }

    /**
     * init attributes
     *
     * @param attrs
     *            attributes
     */
    private void initAttributes(AttributeSet attrs) {
        // Reads the styled values by index into the fields as assigned below; missing labels fall
        // back to built-in defaults. Bounds are set only when both drawables are present, since
        // setCompoundDrawables draws with the bounds a drawable already has.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        collapsedMaxLines = typedArray.getInt(0, DEFAULT_MAX_LINES);
        animDuration = typedArray.getInt(1, DEFAULT_ANIM_DURATION);
        animAlpha = typedArray.getFloat(2, DEFAULT_ALPHA);
        expandLabel = typedArray.getString(6);
        expandDrawable = typedArray.getDrawable(3);
        collapseLabel = typedArray.getString(5);
        collapseDrawable = typedArray.getDrawable(4);
        if (expandLabel == null) {
            expandLabel = "查看全文";
        }
        if (collapseLabel == null) {
            collapseLabel = "收起";
        }
        if (null != expandDrawable && null != collapseDrawable) {
            expandDrawable.setBounds(0, 0, expandDrawable.getIntrinsicWidth(), expandDrawable.getIntrinsicHeight());
            collapseDrawable.setBounds(0, 0, collapseDrawable.getIntrinsicWidth(),
                    collapseDrawable.getIntrinsicHeight());
        }
        typedArray.recycle();
        setOrientation(LinearLayout.VERTICAL);
        // Starts hidden, so nothing shows until setText gives non-empty text.
        setVisibility(View.GONE);
    }

    /**
     * init views
     */
    private void initViews() {
        contentText = (TextView) findViewById(R.id.expandable_text);
        contentText.setOnClickListener(this);
        expandText = (TextView) findViewById(R.id.expand_text);
        if (null != expandDrawable) {
            expandText.setCompoundDrawables(null, null, expanded ? expandDrawable : collapseDrawable, null);
        }
        expandText.setText(expanded ? expandLabel : collapseLabel);
        expandText.setOnClickListener(this);
    }

    /*-**************** toolkit ****************-*/

    /**
     * whether the system is at least {@link android.os.Build.VERSION_CODES#HONEYCOMB}
     *
     * @return true if the system is at least {@link android.os.Build.VERSION_CODES#HONEYCOMB}, otherwise false.
     */
    private static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * whether the system is at least {@link android.os.Build.VERSION_CODES#LOLLIPOP}
     *
     * @return true if the system is at least {@link android.os.Build.VERSION_CODES#LOLLIPOP}, otherwise false.
     */
    private static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * compat view alpha
     *
     * @param view
     *            view to set alpha
     * @param alpha
     *            alpha value to set
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static void setViewAlpha(View view, float alpha) {
        // Before Honeycomb a zero-length AlphaAnimation with fillAfter holds the alpha. It
        // replaces any animation already set on that view.
        if (isHoneycombOrLater()) {
            view.setAlpha(alpha);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        }
    }

    /**
     * Compat 获取drawable
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getDrawableCompat(@NonNull Context c, @DrawableRes int id) {
        final Resources resources = c.getResources();
        // From Lollipop the theme-aware overload is used.
        return isLollipopOrLater() ? resources.getDrawable(id, c.getTheme()) : resources.getDrawable(id);
    }

    /**
     * 获取TextView显示全部文本所需的高度，包括了padding
     */
    private static int getTextHeight(@NonNull TextView textView) {
        // getLineTop(lineCount) is the bottom of the last line; 10 lines of 24px with 8px top and
        // bottom padding give 240 + 16 = 256. The text layout must exist, so this runs only after
        // a measure pass.
        int extra = textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
        return textView.getLayout().getLineTop(textView.getLineCount()) + extra;
    }

    /*-**************** toolkit end ****************-*/

    class ExpandAnimation extends Animation {
        private final int startHeight;
        private final int endHeight;
        private final View view;

        public ExpandAnimation(View v, int startHeight, int endHeight) {
            view = v;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            setDuration(animDuration);

        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // Linear interpolation: from 300 to 540 at time 0.5 gives 420, and with offsetHeight
            // 60 the content may be 360 high.
            int newHeight = (int)(startHeight + (endHeight - startHeight) * interpolatedTime);
            contentText.setMaxHeight(newHeight - offsetHeight);
            // Fades the content from animAlpha up to 1 over the animation; this is skipped when
            // animAlpha is already 1.
            if (Float.compare(animAlpha, 1.0f) != 0) {
                setViewAlpha(contentText, animAlpha + ((1 - animAlpha) * interpolatedTime));
            }
            // Writes a fixed pixel height into the layout params; the three-argument setText sets
            // it back to wrap_content.
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // True tells the framework this animation changes the view's size.
            return true;
        }
    }

    /**
     * Fades the text in while the height animates; at the end unblocks touches and reports the
     * new state.
     */
    static class ExpandAnimationListener implements Animation.AnimationListener {
        private final ExpandableTextView view;

        ExpandAnimationListener(ExpandableTextView view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Sets the starting alpha before the first frame so the fade begins from animAlpha.
            setViewAlpha(view.contentText, view.animAlpha);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Clears the held final frame and lets touches reach the children again.
            view.clearAnimation();
            view.animating = false;
            if (view.expandListener != null) {
                // expanded == true is the limited state.
                view.expandListener.onExpandStateChanged(view.contentText, !view.expanded);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Records the space below the text in the limited state, which the animation keeps.
     */
    static class CollapsedMeasureRunnable implements Runnable {
        private final ExpandableTextView view;

        CollapsedMeasureRunnable(ExpandableTextView view) {
            this.view = view;
        }

        @Override
        public void run() {
            // Runs after layout: a view 300 high whose clamped content is 240 high gives
            // offsetHeight 60.
            view.offsetHeight = view.getHeight() - view.contentText.getHeight();
        }
    }

    /**
     * Listener that notify user when the {@link ExpandableTextView} is expanded or collapsed.
     */
    public interface OnExpandStateChangeListener {
        /**
         * Called when the {@link ExpandableTextView} is expanded/ collapsed.
         *
         * @param textView
         *            The TextView.
         * @param isExpanded
         *            true the TextView is in expand state, false otherwise.
         */
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }
}
