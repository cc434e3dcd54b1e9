/*
 * Stores per-request timing records in a local table and uploads them to the analysis server in
 * batches. saveRecord runs on a small shared pool: it converts a NetRequestInfo into a NetRecord,
 * stores it and bumps a static counter. When the counter reaches maxCount, it resets and schedules
 * a ReportUploadTask. That task reads a page of stored rows, serializes them into the shared
 * datalist and sends the list through NetworkManager. It deletes the sent rows once a response
 * arrives, and chains another upload if the page held more than maxCount rows.
 */
package com.qualatec.cloudcampus.module.report;

import com.qualatec.common.util.StringUtils;
import com.qualatec.appframework.util.DebugConfig;
import com.qualatec.appframework.util.PermissionUtil;
import com.qualatec.cloudcampus.DeviceInfo;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.cloudcampus.player.ThreadPools;
import com.qualatec.thrift.analysis.NetRecord;
import com.qualatec.thrift.analysis.ReportStatRsp;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import logging.core.Logger;
import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 上报数据至分析服务器
 */
public class ReportManager {
	private static final String EMPTY_STRING = "";
	private static final int MODE_ON_LOGIN = 1;
	private static final int MODE_IMMEDIATE = 2;
	private static final int DEFAULT_MODE = MODE_ON_LOGIN;
	private static final String TAG = ReportManager.class.getSimpleName();
	/**
	 * Batch threshold, and the basis of the upload page size: 500 normally, lowered to 30 by the
	 * constructor in debug builds. Because it is static, the first getInstance call decides it.
	 */
	private static int maxCount = 500;
	private static ThreadPools.ManagedPool executor = ThreadPools.getSmallPool();
	/**
	 * Counts rows saved since the last upload was scheduled; pool threads update it, hence the
	 * atomic type. loadSavedCount seeds it from the table, so rows kept from earlier runs count
	 * toward the threshold.
	 */
	private static AtomicInteger totalCount = new AtomicInteger(0);
	private static volatile ReportManager instance = null;
	private int mode = MODE_IMMEDIATE;
	/**
	 * Holds the serialized records of the current upload; each ReportUploadTask run rebuilds it
	 * before sending.
	 */
	private List<ByteBuffer> datalist = new ArrayList<>();
	private ReportInfoDao<ReportInfoBean, Long> daor;

	/**
	 * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
	 * built instance, and the second check inside the lock keeps two racing callers from creating
	 * two instances.
	 */
	public static ReportManager getInstance() {
		if (instance == null) {
			synchronized (ReportManager.class) {
				if (instance == null) {
					instance = new ReportManager();
				}
			}
		}
		return instance;
	}

	private ReportManager() {
		this.daor = new ReportInfoDao<>();
		if (DebugConfig.isDebug()) {
			maxCount = 30;
		}
	}

	/**
	 * mode is set to MODE_IMMEDIATE here, so this takes the loadSavedCount branch; the login
	 * branch would upload at once instead.
	 */
	public void dispatchByMode() {
		if (mode == MODE_ON_LOGIN) {
			reportIfLoggedIn();
		} else if (mode == MODE_IMMEDIATE) {
			loadSavedCount();
		}
	}

	public void loadSavedCount() {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				totalCount.set(daor.count());
			}
		});

	}

	/**
	 * Returns at once; the record is built and stored on the pool thread, which reads info's
	 * fields at that time.
	 */
	public void saveRecord(final NetRequestInfo info) {
		Runnable saveTask = new Runnable() {
			@Override
			public void run() {
				ReportInfoBean bean = new ReportInfoBean();
				NetRecord netState = new NetRecord();

				// retCode and cmdId are narrowed to short. consume is the elapsed milliseconds;
				// for example, start 1000 and end 1250 give 250.
				netState.retCode = (short) info.retCode;
				netState.cmdId = (short) info.cmdId;
				netState.consume = (int) (info.endTime - info.startTime);
				netState.netType = DeviceInfo.netType;
				netState.setTimestamp(info.startTime);
				netState.setUserId(AccountManager.getInstance().getUserId());
				netState.setRequestName(info.requestName);

				bean.netState = netState;

				daor.create(bean);
				Logger.d("save: " + bean + "    totalCount: " + totalCount.get());
				// The log above shows the count before this increment. With maxCount 500, the
				// 500th save resets the counter to 0 and schedules one upload.
				int count = totalCount.incrementAndGet();
				if (count >= maxCount) {
					totalCount.set(0);
					uploadPending();
				}
			}
		};
		executor.execute(saveTask);
	}

	public void uploadPending() {
		executor.execute(new ReportUploadTask());
	}

	class ReportUploadTask implements Runnable {

		@Override
		public void run() {
			// Fetches up to maxCount + 10 rows from the first row, which is 510 normally or 40 in
			// debug builds. A page larger than maxCount therefore shows that more rows remain.
			final List<ReportInfoBean> records = daor.queryForPage(EMPTY_STRING, 0, maxCount + 10);
			if (StringUtils.isEmpty(records)) {
				return;
			}
			Logger.d("report count-->" + records.size());
			// Cleared first so that records from a previous upload are not sent again.
			datalist.clear();
			for (ReportInfoBean bean : records) {
				addPendingRecord(bean.netState);
			}
			Observable<ReportStatRsp> o = NetworkManager.getInstance().getReportStat(1,
					datalist);
			o.observeOn(Schedulers.io()).subscribe(new Action1<ReportStatRsp>() {
				@Override
				public void call(ReportStatRsp resp) {
					handleResult(resp);
				}

				private void handleResult(ReportStatRsp resp) {
					if (resp != null) {
						Logger.d("report redCode: " + resp.retCode);
						// Any non-null response deletes exactly the rows fetched, whatever its
						// retCode. An error leaves the rows stored for a later upload.
						daor.deleteCollection(records);
						//in case more rows left to upload, resubmit
						if (records != null && records.size() > maxCount) {
							Logger.d("continue to report");
							uploadPending();
						}
					}
				}

			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable e) {
					handleError(e);
				}

				// Only logs; nothing is deleted or retried here, and the counter is not restored.
				private void handleError(Throwable err) {
					Logger.d("report error--> retMsg: " + err.getMessage());
				}

			});
		}
	};

	/**
	 * Each record is serialized into its own buffer by ThriftMessageUtil.
	 */
	private void addPendingRecord(NetRecord import_netState) {
		ByteBuffer buffer = ThriftMessageUtil.serialize(import_netState);
		datalist.add(buffer);
	}

	/**
	 * Schedules an upload only when both the permission check and the login check pass; otherwise
	 * it does nothing.
	 */
	private void reportIfLoggedIn() {
		if (PermissionUtil.hasPermission(MainApplication.getInstance(), "")
				&& AccountManager.getInstance().isLogin()) {
			Logger.d("user has logined, go to report!");
			uploadPending();
		}
	}

	/**
	 * Records a named event with return code 0. The clock starts in setRequestName just before
	 * finish, so the stored consume is close to zero.
	 */
	public void recordRequest(String statDesc) {
		NetRequestInfo info = new NetRequestInfo();
		info.setRequestName(statDesc);
		info.finish(0);
	}
}
