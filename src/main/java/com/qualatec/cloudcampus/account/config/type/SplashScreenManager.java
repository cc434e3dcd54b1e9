/*
 * Stores splash screens in a local table and picks the one to show now. saveSplashScreens replaces
 * the table with a non-empty server list and preloads images that need it. getCurrentSplash picks
 * the first stored splash whose time window contains now and whose frequency rule allows showing
 * it. updateSplashScreen uses that choice to decide whether cached splash data may be reused.
 */
package com.qualatec.cloudcampus.account.config.type;

import com.qualatec.cloudcampus.data.BaseDao;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.module.splash.SplashBean;
import com.qualatec.common.AppContext;
import com.qualatec.common.util.StringUtils;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.config.ConfigUpdateManager;
import com.qualatec.thrift.cloudcampus.UpdateType;
import com.qualatec.thrift.splashscreen.GetSplashScreenListRsp;
import com.qualatec.thrift.splashscreen.SplashFrequency;
import com.qualatec.thrift.splashscreen.SplashInfo;
import logging.core.Logger;

import java.sql.SQLException;
import java.util.List;

public class SplashScreenManager {
	private static volatile SplashScreenManager instance;
	public static SplashScreenManager getInstance() {
		if (instance == null) {
			synchronized (SplashScreenManager.class) {
				if (instance == null) {
					instance = new SplashScreenManager();
				}
			}
		}
		return instance;
	}
	private SplashScreenManager() {
	}

	private BaseDao<SplashBean, Long> splashDao =  new BaseDao<>(SplashBean.class);

	public void saveSplashScreens(GetSplashScreenListRsp screens) {
		// A null or empty list leaves the stored splashes untouched. Only a non-empty list clears
		// the table and writes new rows.
		if(StringUtils.isNotEmpty(screens.getSplashList())){
			splashDao.deleteAll();
			for(SplashInfo info : screens.getSplashList()){

				SplashBean bean = SplashBean.fromSplashInfo(info);
				// The image is preloaded only when ImageLoaderUtils reports it is needed. The row
				// is written either way.
				if (ImageLoaderUtils.needsPreload(bean.splashInfo.getImgUrl())){
					Logger.d("load image:"+bean.splashInfo.getImgUrl());
					ImageLoaderUtils.preload(bean.splashInfo.getImgUrl());
				}
				splashDao.createOrUpdate(SplashBean.fromSplashInfo(info));
				
			}
		}
	}
	public void saveSplash(SplashBean bean){
		if (bean!=null) {
			// Writes back an existing row. A null bean is ignored.
			splashDao.update(bean);
		}
	}

	public SplashBean getCurrentSplash(){
		try {
			// Time is taken in seconds. A row qualifies when startTime <= now <= endTime, so now =
			// 1000 matches a row with start 900 and end 1200.
			long currentTime = System.currentTimeMillis()/1000;
			List<SplashBean> splashBeans = splashDao.getDao().queryBuilder().where().le("startTime", currentTime).and().ge("endTime",currentTime).query();
			Logger.d("load splashBeans:"+splashBeans);
			for (SplashBean b:splashBeans){
				// ONCE is shown only while lastShowTime is 0. DAY is shown when lastShowTime is
				// not today. None is always shown. Any other value is skipped. The first
				// qualifying row in query order is returned.
				switch (SplashFrequency.findByValue(b.freque)){
					case ONCE:{
						if (b.lastShowTime == 0){
							return b;
						}
						break;
					}
					case DAY:{
						if (!DateUtils.isToday(b.lastShowTime)){
							return b;
						}
						break;
					}
					case None:
						return b;
					default:
						break;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null when no row qualifies or the query fails.
		return null;
	}

	public static boolean updateSplashScreen(){
		// When StringUtils.isEmpty treats the chosen splash as empty, the cached value for
		// UpdateSplashScreen plus the user id is set to 0 and false is returned. Otherwise the
		// saved-timestamp check decides.
		if (StringUtils.isEmpty(SplashScreenManager.getInstance().getCurrentSplash())) {
			long userId = AccountManager.getInstance().getUserId();
			CacheHelper.put(AppContext.getContext(),UpdateType.UpdateSplashScreen.toString()+userId,0l);
			return false;
		}else {
			return ConfigUpdateManager.hasSavedTimestamp(UpdateType.UpdateSplashScreen);
		}
	}
}
