/*
 * Keeps the address book both as PersonBean rows in the database and in two in-memory maps:
 * userMap, keyed by the userId string, and groupMap, keyed by group name. saveAddressBook empties
 * the table through countPersons and turns the server response into PersonBean records. saveGroups
 * then clears and refills both maps and writes each group's list to the database. Group lookups
 * read groupMap first and fall back to database queries when it is empty or lacks the key, while
 * findPerson always queries the database. needUpdate links the stored data to the saved update
 * timestamp.
 */
package com.qualatec.cloudcampus.account.config.type;

import logging.core.Logger;

import com.qualatec.common.AppContext;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.base.helper.PinyinUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.config.ConfigUpdateManager;
import com.qualatec.cloudcampus.data.BaseDao;
import com.qualatec.cloudcampus.data.DataManager;
import com.qualatec.thrift.cloudcampus.AddressBook;
import com.qualatec.thrift.cloudcampus.GetAddressBookRsp;
import com.qualatec.thrift.cloudcampus.Group;
import com.qualatec.thrift.cloudcampus.Person;
import com.qualatec.thrift.cloudcampus.UpdateType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class AddressBookCache {
    private static final String TAG = DataManager.class.getSimpleName();
    /**
     * Volatile is required by the double-checked locking in getInstance, so that another thread
     * never sees a partly built instance.
     */
    private static volatile AddressBookCache instance = null;

    private BaseDao<PersonBean, Long> personDao = new BaseDao<>(PersonBean.class);

    /**
     * Keys are the userId as text, for example 42 is stored under "42". Only cacheGroups fills
     * this map, so it holds just the persons from the last saveAddressBook in this process.
     */
    private Map<String, PersonBean> userMap = new HashMap<>();

    /**
     * A LinkedHashMap keeps groups in the order the response listed them. cacheGroups replaces
     * this reference with the map it is given.
     */
    private Map<String, List<PersonBean>> groupMap = new LinkedHashMap<>();

    private AddressBookCache() {
    }

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from each building an instance.
     */
    public static AddressBookCache getInstance() {
        if (instance == null) {
            synchronized (AddressBookCache.class) {
                if (instance == null) {
                    instance = new AddressBookCache();
                }
            }
        }

        return instance;
    }

    /**
     * 处理后存入数据库
     */
    public void saveAddressBook(GetAddressBookRsp addressBookRsp) {

        // 首先删除数据库
        int addressInfo = getInstance().countPersons();

        // countPersons returns personDao.deleteAll(), so the table is emptied before anything new
        // is written. Its result is only logged and compared with -1.
        Logger.debug("deleteAll addressInfo:" + addressInfo);

        // 存入新的数据库
        if (addressInfo != -1) {
            // A new map is built only when that result is not -1. If the address book is null,
            // saveGroups still runs with an empty map and clears both in-memory maps. A repeated
            // group name replaces the earlier list, so groups "A" with 2 persons and then "A" with
            // 3 keep only the 3-person list.
            Map<String, List<PersonBean>> groupList = new LinkedHashMap<>();

            List<PersonBean> tempList;
            AddressBook addressBook = addressBookRsp.getAddressBook();
            if (addressBook != null) {
                List<Group> groups = addressBook.getGroupList();
                for (Group value : groups) {
                    PersonBean addressMemberInfo;
                    tempList = new ArrayList<>();

                    List<Person> personList = value.getPersonList();
                    for (Person person : personList) {
                        addressMemberInfo = new PersonBean();

                        // Each bean copies its group's name so that getGroups can later rebuild
                        // groups from the rows by groupName.
                        addressMemberInfo.groupName = value.getGroupName();
                        addressMemberInfo.avatarUrl = person.getAvatarUrl();
                        addressMemberInfo.name = person.getName();
                        addressMemberInfo.tel = person.getTel();
                        addressMemberInfo.note = person.getNote();
                        addressMemberInfo.userId = person.getUserId();
                        addressMemberInfo.gender = person.getGender();
                        addressMemberInfo.role = person.getRole();
                        // Both values are derived from the name through PinyinUtil when the
                        // response is saved, and are not recomputed later.
                        addressMemberInfo.spell = PinyinUtil.getSpell(person.getName());
                        addressMemberInfo.pinYinName = PinyinUtil.getPinyin(person.getName());

                        tempList.add(addressMemberInfo);
                    }

                    groupList.put(value.getGroupName(), tempList);
                }
            }
            saveGroups(groupList);
        }
    }

    private void saveGroups(Map<String, List<PersonBean>> groups) {
        // Clearing first drops userMap entries from any earlier address book before cacheGroups
        // adopts the new map. The database writes come after, one createOrUpdateAll per group.
        clearCache();
        cacheGroups(groups);
        for (Map.Entry<String, List<PersonBean>> groupEntry : groups.entrySet()) {
            List<PersonBean> group = groupEntry.getValue();
            personDao.createOrUpdateAll(group);
        }
        Logger.debug("save AddressInfo Success");
    }

    private void cacheGroups(Map<String, List<PersonBean>> groups) {
        // The caller's map is stored itself, not a copy. A userId that appears in two groups keeps
        // the bean seen last in userMap.
        groupMap = groups;
        for (Map.Entry<String, List<PersonBean>> groupEntry : groupMap.entrySet()) {
            List<PersonBean> group = groupEntry.getValue();
            for (PersonBean person : group) {
                userMap.put(person.userId + "", person);
            }
        }
    }

    public void clearCache() {
        // The maps are cleared in place, so the map last passed to cacheGroups is emptied too. The
        // database is not touched.
        userMap.clear();
        groupMap.clear();
    }

    /**
     * 按userId从数据库中查询个人信息
     */
    public PersonBean getPersonByUserId(long userId) {
        try {
            // Returns the first row whose userId matches, or null when there are no rows. A
            // SQLException is printed and also gives null.
            List<PersonBean> query = personDao.getDao().queryBuilder().where().eq("userId", userId).query();
            if (StringUtils.isNotEmpty(query)) {
                return query.get(0);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取userId的名称
     */
    public String getDisplayName(String userId) {
        String displayName;
        PersonBean person = findPerson(userId);
        // When no row matches, the userId text itself is returned, so an unknown "42" displays as
        // "42".
        if (!StringUtils.isEmpty(person)) {
            displayName = person.name;
        } else {
            displayName = userId;
        }
        return displayName;
    }

    /**
     * 获取userId的头像
     */
    public String getAvatarUrl(String userId) {
        String avatar;
        PersonBean person = findPerson(userId);
        // An unknown user gets an empty string rather than null.
        if (!StringUtils.isEmpty(person)) {
            avatar = person.avatarUrl;
        } else {
            avatar = "";
        }
        return avatar;
    }

    /**
     * 根据id获取id信息
     */
    public PersonBean findPerson(String id) {
        PersonBean person = null;
        try {
            // A null or empty id skips the query. A non-numeric id such as "abc" makes
            // Long.valueOf throw, the broad catch handles it, and null is returned.
            if (StringUtils.isNotEmpty(id)) {
                long userId = Long.valueOf(id);
                person = getPersonByUserId(userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return person;
    }

    /**
     * 获取群组信息
     */
    public List<PersonBean> getPersonsByIds(List<String> userList) {

        List<PersonBean> members = new ArrayList<>();

        PersonBean tempPerson;
        try {
            // A userMap hit avoids the database, and misses go through findPerson. Ids with no
            // match are skipped, so the result follows the input order but can be shorter. A null
            // list throws inside the try, and an empty list is returned.
            for (String id : userList) {
                if (userMap.containsKey(id)) {
                    tempPerson = userMap.get(id);
                } else {
                    tempPerson = findPerson(id);
                }
                if (tempPerson != null) {
                    members.add(tempPerson);
                }
            }
        } catch (Exception e) {
            Logger.error("获取群组信息失败！");
            e.printStackTrace();
        }

        return members;
    }

    public Map<String, List<PersonBean>> getGroups() {
        // When groupMap is filled, the live map is returned. Otherwise the groups are rebuilt from
        // the database on every call, because the result is never stored back into groupMap.
        if (groupMap != null && !groupMap.isEmpty()) {
            return groupMap;
        }
        Map<String, List<PersonBean>> groups = new LinkedHashMap<>();
        List<PersonBean> persons;
        List<PersonBean> results;
        try {
            // This query yields one row per distinct groupName, ordered by id. A second query per
            // name then loads the members. After a SQLException, the groups gathered so far are
            // returned.
            results = personDao.getDao().queryBuilder().orderBy("id", true).groupBy("groupName").selectColumns("groupName").query();
            for (PersonBean personBean : results) {
                persons = personDao.queryForEq("groupName", personBean.groupName);
                groups.put(personBean.groupName, persons);

            }

        } catch (SQLException e) {
            Logger.error("查询PersonBean数据库失败！");
            e.printStackTrace();
        }

        return groups;
    }


    /**
     * 获取群组的名字信息
     */
    public List<String> getGroupNames() {

        List<PersonBean> results;
        List<String> groups = new ArrayList<>();
        // The cached path lists names in insertion order. Otherwise the same distinct-groupName
        // query as getGroups runs.
        if (groupMap != null && !groupMap.isEmpty()) {
            for (String groupName : groupMap.keySet()) {
                groups.add(groupName);
            }
        } else {
            try {
                results = personDao.getDao().queryBuilder().orderBy("id", true).groupBy("groupName").selectColumns("groupName").query();
                for (PersonBean personBean : results) {
                    groups.add(personBean.groupName);
                }

            } catch (SQLException e) {
                Logger.error("查询PersonBean数据库失败！");
                e.printStackTrace();
            }
        }

        return groups;
    }

    public Observable<List<String>> observeGroupNames() {
        // The lookup runs on the subscribing thread when someone subscribes. An empty list is
        // reported through onError with a bare Throwable instead of emitting it.
        return Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(Subscriber<? super List<String>> subscriber) {
                List<String> groupNames = getGroupNames();
                if (StringUtils.isNotEmpty(groupNames)) {
                    subscriber.onNext(groupNames);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new Throwable());
                }
            }
        });
    }

    /**
     * 获取指定群组的成员
     */
    public List<PersonBean> getGroupPersons(String groupName) {
        List<PersonBean> persons;
        // A cache hit returns the cached list itself, so changing it changes groupMap. A miss
        // queries the database, and a SQLException gives a new empty list.
        if (groupMap.containsKey(groupName)) {
            persons = groupMap.get(groupName);
        } else {
            try {
                persons = personDao.getDao().queryBuilder().where().eq("groupName", groupName).query();
            } catch (SQLException e) {
                e.printStackTrace();
                persons = new ArrayList<>();
            }

        }
        return persons;
    }

    /**
     * 清空DB
     */
    public int countPersons() {
        return personDao.deleteAll();
    }

    public int countGroups() {
        return personDao.count();
    }

    public int updatePerson(PersonBean personBean) {
        // Only imageList is copied onto the cached bean. Other changed fields reach only the
        // database, so the cached bean can differ from its row until the next save.
        if (userMap.containsKey(String.valueOf(personBean.userId))) {
            PersonBean person = userMap.get(String.valueOf(personBean.userId));
            person.imageList = personBean.imageList;
        }

        return personDao.update(personBean);
    }

    /**
     * 更新头像
     */
    public int updateAvatar(long userId, String avatarUrl) {
        int result = -1;
        // Only persons already in userMap are updated, and the cached bean itself is written. For
        // anyone else the result is -1 and the database is untouched.
        if (userMap.containsKey(String.valueOf(userId))) {
            PersonBean person = userMap.get(String.valueOf(userId));
            person.avatarUrl = avatarUrl;
            result = personDao.update(person);

        }

        return result;
    }

    public static boolean needUpdate() {
        boolean need = false;
        // When there are no groups in memory or in the database, 0L is stored under
        // UpdateType.UpdateAddressBook.toString() plus the userId and false is returned. That is
        // the same key ConfigSync(boolean) reads, so a later non-forced AddressBookConfig starts
        // from timestamp 0. Otherwise the answer comes from ConfigUpdateManager.hasSavedTimestamp.
        Map<String, List<PersonBean>> groups = getInstance().getGroups();
        if (StringUtils.isEmpty(groups)) {
            long userId = AccountManager.getInstance().getUserId();
            CacheHelper.put(AppContext.getContext(), UpdateType.UpdateAddressBook.toString()+userId, Long.valueOf(0L));
        } else {
            need = ConfigUpdateManager.hasSavedTimestamp(UpdateType.UpdateAddressBook);
        }
        return need;
    }
}
