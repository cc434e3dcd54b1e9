/*
 * Holds the current user's exam configuration on the UserProfile. setExamConfig stores a
 * GetExamConfigRsp there and asks AccountManager to refresh the account info, and getExamConfigs
 * reads the list back. The static updateExamConfig uses that list to decide whether cached exam
 * data may be reused.
 */
package com.qualatec.cloudcampus.account.config.type;

import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.bean.UserProfile;
import com.qualatec.cloudcampus.account.config.ConfigUpdateManager;
import com.qualatec.common.AppContext;
import com.qualatec.common.util.StringUtils;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.thrift.cloudcampus.ExamConfig;
import com.qualatec.thrift.cloudcampus.GetExamConfigRsp;
import com.qualatec.thrift.cloudcampus.UpdateType;

import java.util.List;

public class ExamConfigManager {
	private static volatile ExamConfigManager instance;

	public static ExamConfigManager getInstance() {
		if (instance == null) {
			synchronized (ExamConfigManager.class) {
				if (instance == null) {
					instance = new ExamConfigManager();
				}
			}
		}

		return instance;
	}

	private ExamConfigManager() {

	}

	/**
	 * 设置当前用户的考试配置
	 */
	public void setExamConfig(GetExamConfigRsp info) {
		UserProfile userInfo = AccountManager.getInstance().getCurrentUserInfoBean();
		if (userInfo != null) {
			// With no current profile the response is dropped without notice. A null info is
			// stored as given and replaces earlier configs.
			userInfo.examConfigs = info;
			AccountManager.getInstance().refreshAccountInfo();
		}
	}
	/**
	 * 获取当前用户的考试列表
	 */
	public List<ExamConfig> getExamConfigs() {
		if (AccountManager.getInstance().getCurrentUserInfoBean() != null) {
			GetExamConfigRsp configRsp = AccountManager.getInstance().getCurrentUserInfoBean().examConfigs;
			if (configRsp != null) {
				return configRsp.getExamConfig();
			}
		}
		// Null when there is no current profile or no response has been stored.
		return null;
	}



	public static boolean updateExamConfig() {
		// An empty list resets the cached value for this type plus the user id to 0 and returns
		// false. Otherwise the saved-timestamp check decides.
		if (StringUtils.isEmpty(ExamConfigManager.getInstance().getExamConfigs())) {
			long userId = AccountManager.getInstance().getUserId();
			CacheHelper.put(AppContext.getContext(),UpdateType.UpdateScore.toString()+userId,0l);
			return false;
		}else {
			return ConfigUpdateManager.hasSavedTimestamp(UpdateType.UpdateScore);
		}
	}

}
