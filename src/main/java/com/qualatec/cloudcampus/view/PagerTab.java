/*
 * Horizontal tab strip kept in step with a ViewPager. setViewPager builds one child per adapter
 * page (an icon button, a provided view or a text tab), takes over the pager's page listener, and
 * after the next layout jumps to the pager's current page. onMeasure either stretches the tabs
 * equally to fill the width or, when they overflow, computes maxScroll and a per-page scroll step
 * tabOffset. The pager's scroll callbacks go through scrollToPosition, which moves the indicator
 * and animates the strip's scrollX. A finger drag scrolls the strip when it overflows and
 * fake-drags the pager when it doesn't; flings run on the scroller, which computeScroll steps,
 * with edge glows at the bounds.
 */
package com.qualatec.cloudcampus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.util.ResourceUtils;

public class PagerTab extends ViewGroup {
    /**
     * Page count at the last populateTabs; loops pair it with getChildAt(i), so child i is the tab
     * for page i.
     */
    protected int tabCount;
    /**
     * Size inside the padding from the last onMeasure; contentHeight also sets where the divider
     * lines end.
     */
    protected int contentWidth;
    protected int contentHeight;


    /**
     * Top and bottom inset of each divider line in pixels; the constructor replaces this default.
     */
    private int dividerPadding = 6;
    private int dividerWidth = 1;
    private int dividerColor = 0x1A000000;
    private Paint dividerPaint;

    private int indicatorHeight = 2;   //指示器高度
    private int indicatorWidth;    //指示器宽度
    /**
     * Indicator left edge in content coordinates, like the children's getLeft, so the indicator
     * moves with the strip's scroll.
     */
    private int indicatorLeft;
    /**
     * Fraction of currentTab's width that lies left of the indicator; set only by updateIndicator.
     */
    private float indicatorOffset;

    private int indicatorColor = 0xFF39B54A;
    private Paint indicatorPaint;
    /**
     * In dp until initConfig converts it; applied as left and right padding on every tab.
     */
    private int tabPadding = 20;
    private int tabTextSize = 14;
    private int tabBackgroundRes = R.drawable.behavior_indicator_tab_bg;
    private int tabTextColorRes = R.color.selector_tab_indicator_modify_tv;    //文字颜色
    /**
     * Index of the tab under the indicator, set from the pager on first layout and corrected by
     * updateIndicator.
     */
    int currentTab = 0;
    private PageChangeListener pageListener = new PageChangeListener();
    /**
     * Page picked by onPageSelected while the pager settles, -1 once it is idle; scrollToPosition
     * scales its scroll duration by it.
     */
    private int pendingTab = 0;
    ViewPager.OnPageChangeListener pageChangeListener;
    ViewPager viewPager;
    private ScrollerCompat scroller;
    /**
     * Last unclamped scroller x, kept so computeScroll can tell when a fling crosses 0 or
     * maxScroll.
     */
    private int scrollerX;
    private EdgeEffectCompat leftEdge;
    private EdgeEffectCompat rightEdge;
    private float lastTouchX;
    private boolean dragging = false; 
    private int touchSlop;     
    private int minFlingVelocity;
    private int maxFlingVelocity;     
    private VelocityTracker velocityTracker;
    /**
     * How far the tabs overflow the width in pixels; 0 when they all fit, which switches drags
     * over to the pager.
     */
    protected int maxScroll = 0;
    /**
     * Strip scroll per page, so scrolling one page moves the strip by tabOffset.
     */
    protected int tabOffset = 0;    
    private boolean showIndicator = true;
    private boolean showDividerLine = false;
	
    public PagerTab(Context context) {
        this(context, null);
    }

    public PagerTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Indices 0 to 6 are positions within R.styleable.PagerTab. tabTextSize and dividerPadding
        // are read in pixels, with their defaults of 14 and 6 dp.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PagerTab, 0, 0);
        try {
        	tabBackgroundRes = a.getResourceId(1, R.drawable.behavior_indicator_tab_bg);
        	tabTextColorRes = a.getResourceId(4, R.color.selector_tab_indicator_modify_tv);
            tabTextSize = a.getDimensionPixelSize(5, DensityUtil.dip2px(14));
            dividerColor = a.getColor(2, 0x1A000000);
            showDividerLine = a.getBoolean(0, false);
            dividerPadding =  a.getDimensionPixelSize( 6, DensityUtil.dip2px(6) );
            indicatorColor = a.getColor(3, 0xFF39B54A);
        } finally {
            a.recycle();
        }
        
        // initConfig has to run before initPaints, since the divider stroke width is read after
        // its dp conversion; initConfig converts fields in place, so calling it twice would scale
        // them twice.
        initConfig();
        initPaints();
        // onDraw paints the indicator, dividers and glows, which a view group skips by default.
        setWillNotDraw(false);
    }

    private void initConfig() {
    	indicatorHeight = DensityUtil.dip2px(indicatorHeight);
		tabPadding = DensityUtil.dip2px(tabPadding);
		dividerWidth = DensityUtil.dip2px(dividerWidth);
		
		scroller = ScrollerCompat.create(getContext());
		
		ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();

        leftEdge = new EdgeEffectCompat(getContext());
        rightEdge = new EdgeEffectCompat(getContext());
	}
    
    private void initPaints(){
        //指示器画笔
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(indicatorColor);
        
      //分隔线画笔
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth( dividerWidth );
        dividerPaint.setColor(dividerColor);
    }
    
    /**
     * Set up the viewPager for the title strip.
     */
    public void setViewPager(ViewPager viewPager) {
        // Tabs are built from the adapter right away, so the adapter has to be set on the pager
        // before this call.
        if (viewPager == null || viewPager.getAdapter() == null) {
        	throw new IllegalStateException("ViewPager is null or ViewPager does not have adapter instance.");
        }
        this.viewPager = viewPager;
        populateTabs();
        invalidate();
    }
    
    private void populateTabs() {
        // Replaces any listener already on the pager; other code should register through
        // setOnPageChangeListener, and PageChangeListener forwards every callback to it.
        viewPager.setOnPageChangeListener(pageListener);
        // Old tabs are dropped first, so calling this again (as the style setters do) yields fresh
        // tabs built with the current resources.
        removeAllViews();
        tabCount = viewPager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            // IconPagerAdapter is checked first, so an adapter implementing both interfaces gets
            // icon tabs; the other two branches call toString on getPageTitle, so they need a
            // non-null title for each page.
            if (viewPager.getAdapter() instanceof IconPagerAdapter) {
                addIconTab(i, ((IconPagerAdapter)viewPager.getAdapter()).getIconResId(i));
            } else if (viewPager.getAdapter() instanceof TabViewProvider) {
            	addTab(i, viewPager.getAdapter().getPageTitle(i).toString(), ((TabViewProvider) viewPager.getAdapter()).getTabView(i));
            } else {
            	addTextTab(i, viewPager.getAdapter().getPageTitle(i).toString());
            }
        }
        
        //添加布局改变监听器
        final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        if (viewTreeObserver != null) {
        	// A new listener is added on every populateTabs, and each one removes itself after its
        	// first layout.
        	viewTreeObserver.addOnGlobalLayoutListener(new LayoutListener(this));
        }
    }
    
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }
    
    /**
     * The title is not used; the supplied view gets the same focus, click and padding setup as the
     * built-in tabs.
     */
    private void addTab(final int position, String title, View imageButton) {
       	addViewTab(position, imageButton);
    }
    
    //添加文字标签
    private void addTextTab(final int position, String title) {
        TextView tv = new TextView(getContext());
        tv.setText(title);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        // tabTextSize is already in pixels, read from the attribute or converted from 14 dp.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        tv.setTextColor(ResourceUtils.getColorStateList(tabTextColorRes)); 
        tv.setBackgroundDrawable(ResourceUtils.getDrawable(tabBackgroundRes)); 
        // Text tabs take the full strip height; icon tabs wrap their content and are centered
        // vertically in onLayout.
        LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
        tv.setLayoutParams(lp);
        addViewTab(position, tv);
    }

    private void addIconTab(final int position, int resId) {
        ImageButton imageButton = new ImageButton(getContext());
        imageButton.setImageResource(resId);
        LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
        imageButton.setLayoutParams(lp);
        addViewTab(position, imageButton);
    }

    private void addViewTab(final int position, View tabView) {
    	tabView.setFocusable(true);
    	tabView.setOnClickListener(new TabClickListener(this, position));

    	tabView.setPadding(tabPadding, 0, tabPadding, 0);
    	// Adding at index position keeps child index equal to page index, which onMeasure,
    	// onLayout and selectTab depend on.
    	addView(tabView, position);
        // Page 0 starts selected; LayoutListener later selects the pager's real current page.
        if (position == 0) {
        	tabView.setSelected(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int maxChildHeight = 0;
        int offset = 0;
        int goneCount = 0;
        for (int i = 0; i < tabCount; i++) {
            final View child = getChildAt(i);
            // Missing or GONE tabs are counted so the equal split below divides only among the
            // visible tabs.
            if (child == null || child.getVisibility() == GONE) {
            	goneCount++;
            	continue;
            }
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
            }
            final int childWidthMeasureSpec;
            // The first pass measures each tab at its natural size, capped by the available space,
            // to learn whether the tabs fit.
            if (lp.width == LayoutParams.MATCH_PARENT) {
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize,
                        MeasureSpec.EXACTLY);
            } else if (lp.width == LayoutParams.WRAP_CONTENT) {
            	childWidthMeasureSpec = MeasureSpec.makeMeasureSpec( widthSize,
                        MeasureSpec.AT_MOST);
            } else {
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width,
                        MeasureSpec.EXACTLY);
            }
            final int childHeightMeasureSpec;
            if (lp.height == LayoutParams.MATCH_PARENT) {
            	childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        heightSize, MeasureSpec.EXACTLY);
            } else if (lp.height == LayoutParams.WRAP_CONTENT) {
            	childHeightMeasureSpec = MeasureSpec.makeMeasureSpec( heightSize,
                        MeasureSpec.AT_MOST);
            } else {
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height,
                		MeasureSpec.EXACTLY);
            }

            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            offset += childWidth;

            if (maxChildHeight < childHeight) {
            	maxChildHeight = childHeight;
            }
        }
        
        // Example: width 300 with tabs of 80, 90 and 70 (sum 240) fits, so each tab is re-measured
        // at exactly 300 / 3 = 100 and no scrolling is set up.
        if (offset <= widthSize) {//所有标签宽度不超出容器的
        	int dflWidth = (int)(widthSize/(tabCount - goneCount + 0.0f) + 0.5f);
            for (int i = 0; i < tabCount; i++) {
                final View child = getChildAt(i);
                if (child != null && child.getVisibility() != GONE) {
                    final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(dflWidth, MeasureSpec.EXACTLY);
                    // The second pass keeps each child's first-pass height and changes only its
                    // width.
                    final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
                    
                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                }
            }
            maxScroll = 0;
            tabOffset = 0;
        } else {//标签超出容器的 执行滚动
            // Example: width 300 with three 150-wide tabs gives maxScroll 450 - 300 = 150 and
            // tabOffset 150 / 2 = 75, so reaching the last page scrolls exactly to maxScroll.
            maxScroll = offset - widthSize;
            tabOffset = (int)(maxScroll/(tabCount - goneCount - 1.0f) + 0.5f);
        }

        // Unless the width is exact, the view asks for the summed first-pass tab widths.
        if (widthMode == MeasureSpec.EXACTLY) {
            contentWidth = widthSize;
          } else {
        	  contentWidth = offset;
          }

          if (heightMode == MeasureSpec.EXACTLY) {
        	  contentHeight = heightSize;
          } else {
        	  contentHeight = maxChildHeight;
          }
        
        setMeasuredDimension(contentWidth + getPaddingLeft() + getPaddingRight(), contentHeight
                + getPaddingTop() + getPaddingBottom());
    }

    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	final int height = b - t;
        int childLeft = getPaddingLeft();
        
        for(int i=0; i<tabCount; i++) {
        	View child = getChildAt(i);
        	if (child == null || child.getVisibility() == GONE)
        		continue;
			// Centered in the full height b - t, so the top padding is not added to childTop.
			int childTop = (int)((height - child.getMeasuredHeight())/2.0f + 0.5f);
			final int childWidth = child.getMeasuredWidth();
			int childRight = childLeft + childWidth;
			child.layout(childLeft, childTop, childRight, childTop + child.getMeasuredHeight());
			// Each tab starts where the previous one ends; tabs past the view width are brought
			// into sight through scrollX.
			childLeft = childRight;
		}
	}

	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int height = getHeight();

        // The indicator is a filled bar of indicatorHeight pixels along the bottom edge, drawn in
        // content coordinates so it scrolls with the tabs.
        if(showIndicator)
        	canvas.drawRect(indicatorLeft, height-indicatorHeight, indicatorLeft+indicatorWidth, height, indicatorPaint);
        
        if (showDividerLine) {
			// The loop stops before the last tab, so a line sits only between tabs, at the right
			// edge of each visible one.
			for (int i = 0; i < tabCount - 1; i++) {
				final View child = getChildAt(i);
				if (child == null || child.getVisibility() == GONE) {
					continue;
				}
				if (child != null) {
					canvas.drawLine(child.getRight(),
							dividerPadding,
							child.getRight(), 
							contentHeight - dividerPadding, dividerPaint);
				}
			}
		}
        
        boolean needsInvalidate = false;
        
        if (!leftEdge.isFinished()) {
            final int restoreCount = canvas.save();
            final int height1 = getHeight() - getPaddingTop() - getPaddingBottom();
            final int width1 = getWidth();

            // Rotating by 270 and shifting turns the glow, which draws along a top edge, onto the
            // left edge of the view.
            canvas.rotate(270);
            canvas.translate(-height1 + getPaddingTop(), 0);
            leftEdge.setSize(height1, width1);
            needsInvalidate |= leftEdge.draw(canvas);
            canvas.restoreToCount(restoreCount);
        }
        if (!rightEdge.isFinished()) {
            final int restoreCount = canvas.save();
            final int width1 = getWidth();
            final int height1 = getHeight() - getPaddingTop() - getPaddingBottom();

            canvas.rotate(90);
            // The shift by maxScroll + width puts the right glow at the right edge of the view as
            // it looks when scrolled to maxScroll, where right-side overscroll happens.
            canvas.translate(-getPaddingTop(), -(maxScroll + width1));
            rightEdge.setSize(height1, width1);
            needsInvalidate |= rightEdge.draw(canvas);
            canvas.restoreToCount(restoreCount);
        }
        // draw returns true while a glow still animates, so frames keep coming until it finishes.
        if (needsInvalidate) {
            postInvalidate();
        }
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		final int action = event.getAction();
        // Once dragging is set, each later move is taken straight away without checking the slop
        // again.
        if (action == MotionEvent.ACTION_MOVE && dragging) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                final float x = event.getX();
                final float dx = x - lastTouchX;
                final float xDiff = Math.abs(dx);
                // Only horizontal travel beyond touchSlop starts a drag, so taps still reach the
                // tab views' click listeners.
                if ((int) xDiff > touchSlop) {
                    dragging = true;
                    lastTouchX = x;
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        // Keeps the parent from taking the rest of this gesture once the strip has
                        // claimed it.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
            	lastTouchX = event.getX();
            	// A down while the scroller still runs starts the drag at once, so touching a
            	// moving strip catches it.
            	dragging = !scroller.isFinished();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
        }
        return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// One tracker collects the whole gesture and is recycled on up or cancel.
		if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: 
            	final float x = event.getX();
                // Touching stops any running fling or page-follow scroll where it is.
                if (!scroller.isFinished()) {
                	scroller.abortAnimation();
                }
                lastTouchX = x;
                break;

            case MotionEvent.ACTION_MOVE:
                final float x2 = event.getX();
                final float dx = x2 - lastTouchX;
                final float xDiff = Math.abs(dx);
                if (!dragging && xDiff > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // A fake drag still open from the previous move is ended here; dragBy below
                    // opens a new one when the strip doesn't overflow.
                    if(viewPager.isFakeDragging()) {
                        viewPager.endFakeDrag();
                    }
                    lastTouchX = x2;
                    dragBy(dx);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    final VelocityTracker tracker = this.velocityTracker;
                    // Velocity is in pixels per second, capped at maxFlingVelocity.
                    tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    fling(tracker.getXVelocity());
                }
            // ACTION_UP falls through to here, so both endings reset dragging and recycle the
            // tracker.
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
        // Every event is consumed so this view receives the whole gesture.
        return true;
	}

	private void dragBy(float deltaX){
	      // With no overflow the strip can't scroll, so the finger moves the pager instead through
	      // a fake drag.
	      if (maxScroll <= 0) {
	    	  if (viewPager.isFakeDragging() || viewPager.beginFakeDrag()){
	    		  viewPager.fakeDragBy(deltaX);
	    	  }
	      } else {
	    	  // The strip scrolls against the finger: dx = +10 (finger moves right) gives scrollBy
	    	  // -10.
	    	  int scrollBy = -(int) (deltaX + 0.5);
		      // Example: scrollX 5 and dx 10 give -10, which would reach -5, so the step is cut to
		      // -5 and the left glow is pulled by 10 / width.
		      if (getScrollX() + scrollBy < 0) {
		    	  scrollBy = 0 - getScrollX();
		    	  leftEdge.onPull(Math.abs(deltaX) / getWidth());
		      }
		      if (getScrollX() + scrollBy > maxScroll) {
		    	  scrollBy = maxScroll - getScrollX();
		    	  rightEdge.onPull(Math.abs(deltaX) / getWidth());
		      }
		      scrollBy(scrollBy, 0);
		      ViewCompat.postInvalidateOnAnimation(this);
	      }
	  }
	
	private void fling(float velocityX){
      // With no overflow, ending the fake drag lets the pager settle on a page by itself.
      if( maxScroll <= 0){
    	  if(viewPager.isFakeDragging()) {
              viewPager.endFakeDrag();
          }
      } else{
    	  // Slow releases only stop the drag without a fling.
    	  if (Math.abs(velocityX) <= minFlingVelocity) {
              return;
          }
          int velocityx = -( int )( velocityX + 0.5 );
          // The fling runs over [0, maxScroll] and may overshoot by 270 px; computeScroll turns
          // the overshoot into an edge glow rather than a scroll.
          scroller.fling(getScrollX(), 0, velocityx, 0, 0, maxScroll, 0, 0, 270, 0);
          ViewCompat.postInvalidateOnAnimation(this);
      }
	  }

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
            final int oldX = scrollerX;
            scrollerX = scroller.getCurrX();
            // The glow absorbs the current velocity only on the step where the scroller first
            // moves past a bound, not on every step beyond it.
            if (scrollerX < 0 && oldX >= 0) {
            	leftEdge.onAbsorb((int) scroller.getCurrVelocity());
            } else if (scrollerX > maxScroll && oldX <= maxScroll ) {
            	rightEdge.onAbsorb((int) scroller.getCurrVelocity());
            }
            // The view's scroll stays in [0, maxScroll] even while the scroller overshoots.
            int scrollto = scrollerX < 0 ? 0 : scrollerX > maxScroll ? maxScroll : scrollerX;
            scrollTo( scrollto, 0);
        }
        ViewCompat.postInvalidateOnAnimation(this);
	}

	/**
       * 当标签滑出界面，校正indicatorLeft,currentTab,indicatorOffset
       */
      private void updateIndicator(){
    	  // Needs at least one laid-out tab. The indicator is first clamped to span the first to
    	  // the last tab.
    	  View child = getChildAt(0);
    	  if (indicatorLeft < child.getLeft()) {
    		  indicatorLeft = child.getLeft();
    		  indicatorWidth = child.getWidth();
    	  }
    	  
    	  child = getChildAt(tabCount - 1);
    	  if (indicatorLeft > child.getLeft()) {
    		  indicatorLeft = child.getLeft();
    		  indicatorWidth = child.getWidth();
    	  }
    	  
    	  // Example: tab lefts 0, 100, 200, each 100 wide, with indicatorLeft 150: the first tab
    	  // left of more than 150 is index 2, so currentTab becomes 1 and indicatorOffset 50 / 100
    	  // = 0.5.
    	  for (int i = 0; i < tabCount; i++) {
    		  final View child1 = getChildAt(i);
    		  
    		  if(indicatorLeft < child1.getLeft()){
    			  currentTab = i-1;
    			  View child2 = getChildAt(currentTab);
    			  indicatorOffset = (indicatorLeft - child2.getLeft())/(child2.getWidth()+0.0f);
    			  break;
    		  }
		  }
      }
      
      /**
       * 滚动到position位置
       * 
       */
	 public void scrollToPosition(int position, float positionOffset) {
		// Positions of tabCount or more are ignored.
		if (position < tabCount) {
			// update indicator position:left,width
			final View child = getChildAt(position);
			// Example: position 1 (left 100, width 100) at offset 0.25 with a 120-wide next tab
			// gives indicatorLeft 125 and width 100 × 0.75 + 120 × 0.25 = 105.
			indicatorLeft = (int) (child.getLeft() + child.getWidth()
					* positionOffset + 0.5);
			final int pos = position + 1;
			if (positionOffset > 0 && pos < tabCount) {
				View pchild = getChildAt(pos);
				indicatorWidth = (int) (child.getWidth()
						* (1.0f - positionOffset) + pchild.getWidth()
						* positionOffset + 0.5);
			} else {
				indicatorWidth = child.getWidth();
			}
			updateIndicator();
			// 根据偏移量进行滚动
			int scrollXto = tabOffset * position
					+ (int) (tabOffset * positionOffset + 0.5);
			// Example: tabOffset 75, position 1 and offset 0.25 give 75 + (int)(18.75 + 0.5) = 94,
			// then clamped to [0, maxScroll].
			scrollXto = scrollXto < 0 ? 0 : scrollXto > maxScroll ? maxScroll
					: scrollXto;
			int scrollDuration = 100; // 滚动持续时间
			// While the pager settles toward a picked page the duration is 100 ms per page between
			// them: going from page 0 to page 3 gives 300 ms.
			if (pendingTab != -1) {
				scrollDuration = 100 * Math.abs(pendingTab - position);
			}
			
			// The scroller starts from the current scrollX, so each pager callback restarts the
			// animation toward the newest target.
			scroller.startScroll(getScrollX(), 0, scrollXto - getScrollX(), 0,
					scrollDuration);
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/**
	 * 选中第index个tab
	 */
	public void selectTab(int index) {
		// Only the index tab is selected, which drives the selector colors and backgrounds the
		// tabs were built with.
		for (int i = 0; i < tabCount; i++) {
			final View child = getChildAt(i);
			if (child != null) {
				child.setSelected(index == i);
			}
		}
	}
      
	public void setShowDividerLine(boolean showDividerLine) {
		this.showDividerLine = showDividerLine;
		// A layout is requested as well as a redraw.
		invalidate();
		requestLayout();
	}
      
      public interface TabViewProvider {
  		public View getTabView(int position);
      }
      
      public interface IconPagerAdapter {
  		public int getIconResId(int index);
  		public int getCount();
      }
      
    /**
     * Routes pager callbacks into the strip first, then passes them on unchanged to the listener
     * set through setOnPageChangeListener.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
          @Override
          public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
              scrollToPosition(position, positionOffset);
              if (pageChangeListener != null) {
            	  pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
              }
          }
      
          @Override
          public void onPageScrollStateChanged(int state) {
              // State 0 is the pager's idle state; clearing pendingTab returns scrolls to the
              // plain 100 ms duration.
              if (state == 0) {
                  pendingTab = -1;
              }
              if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
          }
      
          @Override
          public void onPageSelected(int position) {
        	  // Recorded before the pager has finished settling, so scrollToPosition can size its
        	  // duration from the page distance.
        	  pendingTab = position;
        	  selectTab(position);
        	  if (pageChangeListener != null) {
              	pageChangeListener.onPageSelected(position);
              }
          }
      }
      
      public void setTabBackgroundResId(int tabBackgroundRes) {
        this.tabBackgroundRes = tabBackgroundRes;
        // Before a pager is set the value is only stored; the tabs built later pick it up.
        if(viewPager != null){
        	populateTabs();
        	invalidate();
        }
      }

      public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        // The paint is updated as well, since onDraw reads the paint and not this field.
        dividerPaint.setColor(dividerColor);
        invalidate();
      }

      public void setTabTextColorResId(int tabTextColorRes) {
        this.tabTextColorRes = tabTextColorRes;
        
        if(viewPager != null){
        	populateTabs();
        	invalidate();
        }
      }

      public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        indicatorPaint.setColor(indicatorColor);
        invalidate();
      }
      
      public void setShowIndicator(boolean showIndicator) {
		// Takes effect on the next redraw; no invalidate is requested here.
		this.showIndicator = showIndicator;
	}
  
    /** Once laid out, moves the strip to the pager's current page, then stops listening. */
    private static class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final PagerTab tab;

        LayoutListener(PagerTab tab) {
            this.tab = tab;
        }

        @Override
        public void onGlobalLayout() {
            // Removed on its first call, so it runs once per populateTabs, when the tabs already
            // have real positions.
            tab.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            tab.currentTab = tab.viewPager.getCurrentItem();
            tab.selectTab(tab.currentTab);
            tab.scrollToPosition(tab.currentTab, 0);
        }
    }

    /** Shows the tab's page in the pager. */
    private static class TabClickListener implements OnClickListener {
        private final PagerTab tab;
        private final int position;

        TabClickListener(PagerTab tab, int position) {
            this.tab = tab;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The pager's own callbacks then update the selection, the indicator and the strip
            // scroll.
            tab.viewPager.setCurrentItem(position);
        }
    }
}
