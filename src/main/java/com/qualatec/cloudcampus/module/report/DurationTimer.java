/*
 * Measures the milliseconds between start and stopAndReport, logs them, and sends them to
 * MobclickAgent as a numeric value under the LOGIN_REPORT event id.
 */
package com.qualatec.cloudcampus.module.report;

import com.qualatec.common.AppContext;
import com.umeng.analytics.MobclickAgent;
import logging.core.Logger;

public class DurationTimer {
	private static final String TAG = DurationTimer.class.getSimpleName();
	private long startTime;
	private long endTime;

	/**
	 * Must be called before stopAndReport; calling it again restarts the measurement.
	 */
	public void start() {
		startTime = System.currentTimeMillis();
	}

	public void stopAndReport() {
		endTime = System.currentTimeMillis();
		String stringTime = String.valueOf(endTime - startTime);
		Logger.d("duration time:" + stringTime);
		// The elapsed time is passed through a String and parsed to an int because onEventValue
		// takes an int value.
		MobclickAgent.onEventValue(AppContext.getContext(), StatEvent.LOGIN_REPORT.toString(), null,
				Integer.parseInt(stringTime));
	}

}
