/*
 * Keeps the current user's class list, received from the server as a GetClassListRsp, and serves
 * lookups of classes and students by id. setClassList stores the response on the current
 * UserProfile, empties the two id-keyed maps, rebuilds them and then asks AccountManager to
 * refresh the account info. The map getters rebuild lazily from the current profile whenever a map
 * is empty. getClassList falls back to the stored account row in the database when the in-memory
 * profile has no class info. The static updateClassInfo decides from that list whether cached
 * class data may be kept.
 */
package com.qualatec.cloudcampus.account.config.type;

import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.bean.AccountInfoBean;
import com.qualatec.cloudcampus.account.bean.UserProfile;
import com.qualatec.cloudcampus.account.config.ConfigUpdateManager;
import com.qualatec.cloudcampus.data.GlobalDatabaseHelper;
import com.qualatec.common.AppContext;
import com.qualatec.common.util.StringUtils;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.thrift.cloudcampus.ClassInfo;
import com.qualatec.thrift.cloudcampus.GetClassListRsp;
import com.qualatec.thrift.cloudcampus.Student;
import com.qualatec.thrift.cloudcampus.UpdateType;
import logging.core.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassInfoManager {
	private static volatile ClassInfoManager instance;
	
	public static ClassInfoManager getInstance() {
		if (instance == null) {
			synchronized (ClassInfoManager.class) {
				if (instance == null) {
					instance = new ClassInfoManager();
					
				}
			}
		}
		return instance;
	}

	private ClassInfoManager() {
		
	}
	
	private static final String TAG = ClassInfoManager.class.getSimpleName();
	/**
	 * Keyed by student id and class id. Both maps are filled only by indexClasses and emptied only
	 * by clearCache. They are plain HashMaps with no locking.
	 */
	private Map<Long, Student> students = new HashMap<>();
	private Map<Long, ClassInfo> classes = new HashMap<>();

	/**
	 * 当从服务器获取到班级信息后，在这里将信息存入到userInfo中.
	 */
	public void setClassList(GetClassListRsp info) {
		Logger.d("setClassInfo:"+info);
		if (info == null || info.classList == null){
			return;
		}
		UserProfile userInfo = AccountManager.getInstance().getCurrentUserInfoBean();
		if (userInfo == null) {
			return;
		}
		userInfo.classInfos = info;
		// Clearing must come before indexing because indexClasses only adds entries. Without it,
		// classes or students the server no longer sends would stay in the maps.
		clearCache();
		indexClasses(userInfo);
		AccountManager.getInstance().refreshAccountInfo();
	}

	/**
	 * 获取班级信息的map
	 */
	public Map<Long, ClassInfo> getClassMap() {
		// An empty map counts as not yet built, so for a user with no classes the index is rebuilt
		// on every call. The live field is returned, not a copy.
		if (classes.isEmpty()){
			indexClasses(AccountManager.getInstance().getCurrentUserInfoBean());
		}
		return classes;
	}

	/**
	 * 获取学生信息的map, 用于通过学生id 查询其他信息
	 */
	public Map<Long, Student> getStudentMap() {
		if (students.isEmpty()){
			indexClasses(AccountManager.getInstance().getCurrentUserInfoBean());
		}
		return students;
	}

	/**
	 * 清除缓存
	 */
	public void clearCache() {
		students.clear();
		classes.clear();
	}

	/**
	 * Does nothing when userInfo, classInfos or classList is null. Entries are only added here,
	 * never removed.
	 */
	private void indexClasses(UserProfile userInfo) {
		if (userInfo == null || userInfo.classInfos == null || userInfo.classInfos.classList == null) {
			return;
		}
		// A class whose students are null is still indexed by class id. If a student id appears in
		// two classes, the entry from the later class in list order wins.
		for (ClassInfo classInfo : userInfo.classInfos.classList) {
			if (classInfo.getStudents() != null) {
				for (Student student : classInfo.getStudents()) {
					students.put(student.getStudentId(), student);
				}
			} else {
				Logger.e("class has no students!!");
			}

			classes.put(classInfo.classId, classInfo);
		}
	}

	/**
	 * 获取班级列表
	 */
	public List<ClassInfo> getClassList() {
		List<ClassInfo> classList = null;
		UserProfile userInfo = AccountManager.getInstance().getCurrentUserInfoBean();
		if (userInfo != null && userInfo.classInfos != null) {
			classList = userInfo.classInfos.classList;
		} else {
			AccountInfoBean accountInfo = null;
			// Reads the stored AccountInfoBean for the current user id. A SQLException is printed
			// and leaves accountInfo null, so the method ends by returning null.
			try {
				accountInfo = GlobalDatabaseHelper.getInstance().getAccountInfoDao().queryForId(AccountManager.getInstance().getUserId());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (accountInfo != null) {
				// currentUserIndex picks the active stored profile. Its class list is returned
				// directly and is not copied back into the in-memory profile.
				userInfo = accountInfo.userInfoList.get(accountInfo.currentUserIndex);
				if (userInfo != null) {
					if (StringUtils.isNotEmpty(userInfo.classInfos)) {
						return userInfo.classInfos.classList;
					}
				}
			}
		}
		// Null when neither the in-memory profile nor the database has class info.
		return classList;
	}
	public List<ClassInfo> getActiveClassList(){
		// Returns null, not an empty list, when getClassList gives null. Otherwise it returns a
		// new list of the classes whose isGraduate is false, in their original order.
		List<ClassInfo> list =null;
		List<ClassInfo> classList = getClassList();
        if (classList != null){
			list = new ArrayList<ClassInfo>();
			for (ClassInfo info : classList){
				if (!info.isGraduate){
					list.add(info);
				}
			}
		}
		return list;
	}
	public ArrayList<Long> getClassIds(){
		ArrayList<Long> ids = new ArrayList<>();
		// getClassList runs twice, once for the check and once for the loop, so each call may
		// reach the database fallback. The id and name methods always return a list, which is
		// empty when there are no classes.
		if (StringUtils.isNotEmpty(getClassList())) 
		for (ClassInfo info : getClassList()){
			ids.add(info.classId);
		}
		return ids;
	}
	public ArrayList<Long> getActiveClassIds() {
		ArrayList<Long> ids = new ArrayList<>();
		if (StringUtils.isNotEmpty(getClassList()))
			for (ClassInfo info : getClassList()){
				if (!info.isGraduate){
					ids.add(info.getClassId());
				}
			}
		return ids;
	}
	public ArrayList<String> getClassNames(){
		ArrayList<String> classNames = new ArrayList<>();
		if (StringUtils.isNotEmpty(getClassList()))
			for (ClassInfo info : getClassList()){
				classNames.add(info.className);
			}
		return classNames;
	}
	public ArrayList<String> getActiveClassNames() {
		ArrayList<String> classNames = new ArrayList<>();
		if (StringUtils.isNotEmpty(getClassList()))
			for (ClassInfo info : getClassList()){
				if (!info.isGraduate){
					classNames.add(info.getClassName());
				}
			}
		return classNames;
	}
	/**
	 * 通过班级id获取班级信息
	 */
	public ClassInfo getClassInfo(long classId) {
		return getClassMap().get(classId);
	}

	/**
	 * 通过班级id获取班级下所有的学生
	 */
	public List<Student> getStudentsOfClass(long classId) {
		// Null both when the class id is unknown and when the class itself holds no student list.
		return getClassInfo(classId) != null ? getClassInfo(classId).getStudents() : null;
	}

	/**
	 * 通过学生id获取学生信息
	 */
	public Student getStudent(long studentId) {
		return getStudentMap().get(studentId);
	}

	/**检测当缓存数据时候需要更新**/
	public static boolean updateClassInfo(){
		// With no class list, the cached value under the update type's string followed by the user
		// id is set to 0 and false is returned. For user 42 that key ends in "42". Otherwise the
		// answer is whatever ConfigUpdateManager.hasSavedTimestamp reports for the type.
		if (StringUtils.isEmpty(ClassInfoManager.getInstance().getClassList())) {
			long userId = AccountManager.getInstance().getUserId();
			CacheHelper.put(AppContext.getContext(),UpdateType.UpdateClasInfo.toString()+userId,0l);
			return false;
		}else {
			return ConfigUpdateManager.hasSavedTimestamp(UpdateType.UpdateClasInfo);
		}
	}
}
