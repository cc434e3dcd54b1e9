package com.qualatec.cloudcampus.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 跑马灯效果的数字TextView
 */
public class RunTextView extends TextView {

	public RunTextView(Context context) {
		super(context);
		initExecutor();
	}

	public RunTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initExecutor();
	}

	public RunTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initExecutor();
	}

	/**
	 * handler and progress are static, so they are shared by every instance, and each new view
	 * replaces the handler.
	 */
	static Handler handler;
	static double progress = 0f;
	public int targetNumber;
	private ExecutorService executor;

	int frames = 25;

	public int getFrames() {
		return frames;
	}

	public void setFrames(int frames) {
		this.frames = frames;
	}

	private void initExecutor() {
		executor = Executors.newFixedThreadPool(2);
		handler = new ProgressHandler(this);
	}
	
	/**
	 * 设定分数
	 */
	public void animateTo(int number){
		// Zero is shown at once without animating. Any other value restarts progress at 0 and
		// counts on this view's own two-thread pool.
		if(0 == number){
			setText(0 + "");
		}else{
			targetNumber = number;
			progress = 0f;
			executor.execute(new CountRunnable(this));
		}
	}

}
