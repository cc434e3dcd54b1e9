/*
 * ViewPager that shares touch events between paging and the zoomable image of the current page,
 * which adapters store in currentImageView. Both touch entry points first check for a tap. A tap
 * is an up event within MOVE_THRESHOLD pixels of the last down on both axes, and it is reported to
 * the OnItemClickListener. The event then goes to the ViewPager only while the image allows
 * paging, or while it sits at an edge and the drag heads toward the neighbouring page.
 */
package com.qualatec.cloudcampus.view.gallery.touchview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qualatec.cloudcampus.view.image.ScalableImageView;

public class GalleryViewPager extends ViewPager{  
	
	/**
	 * 判断是否有移动的阀值
	 */
	private final static int MOVE_THRESHOLD = 5;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set on each down event and used as the origin of the delta for later move and up events.
     */
    PointF downPoint;// 按下位置


    @TargetApi(5)
	private float[] calculateDelta(MotionEvent ev){
        float[] delta = null;
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downPoint = new PointF(ev.getX(0), ev.getY(0));
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                PointF curPoint = new PointF(ev.getX(0), ev.getY(0));
                delta = new float[] {curPoint.x - downPoint.x, curPoint.y - downPoint.y};
                break;
        }
        return delta;
    }

	public ScalableImageView currentImageView;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean interceptSuper = false;
		// 判断是否点击、单击事件
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			float nowX = ev.getX();
			float nowY = ev.getY();
			// A tap is reported to the listener. An up event after a drag is passed to the
			// ViewPager here and may be passed again by the checks below.
			if (!hasMoved(downX, nowX, downY, nowY)) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(currentImageView, getCurrentItem());
				}
			}
			else{
				super.onTouchEvent(ev);
			}
		}
		
		// 记录按下时的位置
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		
        float[] delta = calculateDelta(ev);
        // Paging is allowed when the image says so, when it sits at its right edge and the finger
        // moves left (negative dx) toward the next page, or when it sits at its left edge and the
        // finger moves right toward the previous page. For down and other events without a delta,
        // either edge is enough. Otherwise, or if anything inside throws, the event is not given
        // to the ViewPager and false is returned.
        try{
        	if(currentImageView.isPagerScrollable()){
        		interceptSuper = super.onTouchEvent(ev);
        	}
        	else if(delta != null && currentImageView.atRightEdge && delta[0] < 0){
                interceptSuper = super.onTouchEvent(ev);
            }
            else if(delta != null && currentImageView.atLeftEdge && delta[0] > 0){
                interceptSuper = super.onTouchEvent(ev);
            }
            else if(delta == null && (currentImageView.atLeftEdge || currentImageView.atRightEdge)){
            	interceptSuper = super.onTouchEvent(ev);
            }
        }
        catch(Exception e){
        	e.printStackTrace();
        }
        
        return interceptSuper;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean interceptSuper = false;
		// 判断是否点击、单击事件
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			float nowX = ev.getX();
			float nowY = ev.getY();
			if (!hasMoved(downX, nowX, downY, nowY)) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(currentImageView, getCurrentItem());
				}
			} else {
				try{
					super.onInterceptTouchEvent(ev);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		// 记录按下时的位置
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		
        float[] delta = calculateDelta(ev);
        // These are the same rules as in onTouchEvent; here the result decides whether the pager
        // takes the gesture away from the page view.
        try{
        	if(currentImageView.isPagerScrollable()){
        		interceptSuper = super.onInterceptTouchEvent(ev);
        	}
        	else if(delta != null && currentImageView.atRightEdge && delta[0] < 0){
                interceptSuper = super.onInterceptTouchEvent(ev);
            }
            else if(delta != null && currentImageView.atLeftEdge && delta[0] > 0){
                interceptSuper = super.onInterceptTouchEvent(ev);
            }
            else if(delta == null && (currentImageView.atLeftEdge || currentImageView.atRightEdge)){
            	interceptSuper = super.onInterceptTouchEvent(ev);
            }
        }
        catch(IllegalArgumentException iae){
        	iae.printStackTrace();
        }
        catch(Exception e){
        	e.printStackTrace();
        }
        
        return interceptSuper;
	}
	
	private float downX;
	private float downY;
	
	/**
	 * 是否有位置移动,滑动屏幕移动距离差超过阀值返回true
	 */
	private boolean hasMoved(float oldX, float newX,float oldY,float newY) {
		float xDistance = Math.abs(oldX - newX);
		float yDistance = Math.abs(oldY-newY);
		// Example: down at (10, 10) and up at (14, 16): dx 4 is within 5 but dy 6 exceeds it, so
		// this counts as a move and no tap is reported.
		if (xDistance > MOVE_THRESHOLD || yDistance > MOVE_THRESHOLD) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 接口
	 * @param itemClickListener 回调
	 */
	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	protected OnItemClickListener itemClickListener;
	
	public interface OnItemClickListener{
		/**
		 * 图片被点击事件
		 * @param currentImageView 图片对象
		 * @param position 图片位置
		 */
		public void onItemClick(View currentImageView, int position);
	}
}
