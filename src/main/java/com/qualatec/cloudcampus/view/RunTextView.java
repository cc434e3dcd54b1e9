/*
 * Counts a TextView up from 0 to a target number. animateTo cancels any running count, then runs a
 * CountRunnable on a background pool, which raises progress in frames steps and posts one message
 * per step. ProgressHandler, on the main looper, shows targetNumber × progress. The pool is shut
 * down on detach and rebuilt by the next animateTo.
 */
package com.qualatec.cloudcampus.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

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
	 * handler and progress belong to each instance, so every view keeps its own count.
	 */
	Handler handler;
	/**
	 * Written on the worker thread and read on the main thread, hence volatile.
	 */
	volatile double progress = 0f;
	public int targetNumber;
	private ExecutorService executor;
	private Future<?> counter;

	/**
	 * Step count for one count; about 1 s at the default, 25 × 40 ms.
	 */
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

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		executor.shutdown();
	}
	
	/**
	 * 设定分数
	 */
	public void animateTo(int number){
		if (counter != null) {
			// cancel(true) interrupts the old worker, which then stops at its next check or sleep.
			counter.cancel(true);
		}
		// Drops steps the old count already queued, so they can't overwrite the new number.
		handler.removeMessages(0, this);
		// Zero is shown at once with no animation.
		if(0 == number){
			setText(0 + "");
		}else{
			targetNumber = number;
			progress = 0f;
			if (executor.isShutdown()) {
				executor = Executors.newFixedThreadPool(2);
			}
			counter = executor.submit(new CountRunnable(this));
		}
	}

	/**
	 * Shows targetNumber * progress on the view carried by each message.
	 */
	static class ProgressHandler extends Handler {
		ProgressHandler(RunTextView view) {
			super(view.getContext().getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			RunTextView view = (RunTextView) msg.obj;
			// Example: target 50 at step 1 of 25 has progress 0.04 and shows 2; the last step
			// shows 50.
			view.setText(String.valueOf((int) Math.round(view.targetNumber * view.progress)));
		}
	}

	/**
	 * Counts progress from 0 to 1 in frames steps, about 40 ms apart.
	 */
	static class CountRunnable implements Runnable {
		private final RunTextView view;

		CountRunnable(RunTextView view) {
			this.view = view;
		}

		@Override
		public void run() {
			for (int i = 1; i <= view.frames; i++) {
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				view.progress = (double) i / view.frames;
				view.handler.obtainMessage(0, view).sendToTarget();
				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

}
