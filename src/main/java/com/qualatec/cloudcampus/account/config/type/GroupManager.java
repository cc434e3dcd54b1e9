/*
 * Stores receiver groups in a local table through BaseDao and serves their names and group lists.
 * saveGroups replaces every row and drops the cached name list, so the next getGroupNames queries
 * the table again. getGroupsByName reads the groups for one name. updateReceiverList decides from
 * the name list whether cached receiver data may be reused.
 */
package com.qualatec.cloudcampus.account.config.type;

import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.config.ConfigUpdateManager;
import com.qualatec.cloudcampus.data.BaseDao;
import com.qualatec.cloudcampus.data.DataManager;
import com.qualatec.common.AppContext;
import com.qualatec.common.util.StringUtils;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.thrift.cloudcampus.GroupV2;
import com.qualatec.thrift.cloudcampus.UpdateType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupManager {

	private static volatile GroupManager instance;
	private static final String TAG = DataManager.class.getSimpleName();
	public static GroupManager getInstance() {
		if (instance == null) {
			synchronized (ClassInfoManager.class) {
				if (instance == null) {
					instance = new GroupManager();
				}
			}
		}
		return instance;
	}
	private BaseDao<GroupBean, Long> groupDao = new BaseDao<>(GroupBean.class);
	/**
	 * Null until first loaded and reset to null by saveGroups. An empty list also counts as not
	 * loaded, so it is queried again on the next call.
	 */
	List<String> groupNames = null;

	public List<String> getGroupNames() {
		if (StringUtils.isEmpty(groupNames)) {
			try {
				// Selecting only groupName and grouping by it yields one row per distinct name,
				// ordered by id.
				List<GroupBean> beans = groupDao.getDao().queryBuilder().selectColumns("groupName").groupBy("groupName").orderBy("id", true).query();
				groupNames = new ArrayList<>();
				if (StringUtils.isNotEmpty(beans)){
					for (GroupBean groupBean:beans){
						groupNames.add(groupBean.groupName);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				// Returning from finally also covers a SQLException. In that case the earlier
				// value of groupNames, null or empty, is returned and the exception is only
				// printed.
				return groupNames;
			}
		}else {
			return groupNames;
		}
	}
	private Map<String, ArrayList<GroupV2>> groupsByName;

	public ArrayList<GroupV2> getGroupsByName(String key){
		if (groupsByName==null){
			groupsByName = new HashMap<>();
		}
		if (groupsByName.containsKey(key)){
			return groupsByName.get(key);
		}else {
			// Only the first row with a matching groupName is used. Null when no row matches.
			List<GroupBean> groupBeans = groupDao.queryForEq("groupName",key);
			if (StringUtils.isNotEmpty(groupBeans)){
				return groupBeans.get(0).groupV2s;
			}else {
				return null;
			}
		}

	}
	public void saveGroups(List<GroupBean> groups) {
		// Deleting before creating removes groups the server no longer sends. Clearing groupNames
		// forces the next read to see the new rows.
		groupDao.deleteAll();
		groupDao.createAll(groups);
		groupNames = null;
	}


	public static boolean updateReceiverList(){
		// An empty name list resets the cached value for UpdateReceiverList plus the user id to 0
		// and returns false. Otherwise the saved-timestamp check decides.
		if (StringUtils.isEmpty(GroupManager.getInstance().getGroupNames())) {
			long userId = AccountManager.getInstance().getUserId();
			CacheHelper.put(AppContext.getContext(),UpdateType.UpdateReceiverList.toString()+userId,0l);
			return false;
		}else {
			return ConfigUpdateManager.hasSavedTimestamp(UpdateType.UpdateReceiverList);
		}
	}
}
