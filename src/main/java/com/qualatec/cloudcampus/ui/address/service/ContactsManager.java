/*
 * Keeps a history of recently contacted people in a local ORMLite table and drops entries that
 * have expired. addContact turns a PersonBean into a ContactsBean stamped with the current time
 * and rewrites the whole table. queryAllContacts reads the table newest first on an IO thread and
 * delivers the result on the Android main thread. Both paths pass their lists through
 * removeExpired, so expired rows are left out of results and are removed from storage on the next
 * write.
 */
package com.qualatec.cloudcampus.ui.address.service;

import com.j256.ormlite.stmt.QueryBuilder;
import com.qualatec.common.util.StringUtils;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.cloudcampus.account.config.type.PersonBean;
import com.qualatec.cloudcampus.data.BaseDao;
import com.qualatec.cloudcampus.ui.address.bean.ContactsBean;

import logging.core.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 通讯录 历史数据操作
 */
public class ContactsManager {
    private static ContactsManager instance;
    private static final String TAG = ContactsManager.class.getSimpleName();

    private BaseDao<ContactsBean,Long> contactsDao;

    private ContactsManager() {
        contactsDao = new BaseDao<>(ContactsBean.class);
    }

    public static ContactsManager getInstance() {
        if (instance == null)
            instance = new ContactsManager();
        return instance;
    }

    /**
     * Rewrites the table as its surviving rows plus one new row: it loads all rows, filters out
     * the expired ones, appends the new entry, deletes everything and writes the list back. A null
     * person leaves the table untouched, and an SQLException from any step reaches the caller.
     */
    private void saveContact(PersonBean currentContactsBean) throws SQLException {
        if (currentContactsBean != null) {
            ContactsBean cb = ContactsBean.create(currentContactsBean.userId, currentContactsBean.name, System.currentTimeMillis(), currentContactsBean.tel);
            List<ContactsBean> contacts = new ArrayList<>();
            contacts.addAll(contactsDao.getDao().queryForAll());
            removeExpired(contacts);
            contacts.add(cb);
            contactsDao.deleteAll();
            contactsDao.createOrUpdateAll(contacts);
        }
    }

    public void addContact(final PersonBean currentContactsBean) {
        // No subscribeOn is applied, so the database work runs on the thread that calls
        // addContact. Only onCompleted or onError is emitted, so the success action never runs,
        // and a failure only shows up as a debug log.
        Observable.create(new Observable.OnSubscribe<PersonBean>() {
            @Override
            public void call(Subscriber<? super PersonBean> subscriber) {
                try {
                    saveContact(currentContactsBean);
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    e.printStackTrace();
                    subscriber.onError(new Throwable());
                }
            }
        }).subscribe(new Action1<PersonBean>() {
            @Override
            public void call(PersonBean personBean) {
                Logger.debug("add constant success");
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger.debug("add constant error");
            }
        });
    }

    public Observable<List<ContactsBean>> queryAllContacts() {
        return Observable.create(new Observable.OnSubscribe<List<ContactsBean>>() {
            @Override
            public void call(Subscriber<? super List<ContactsBean>> subscriber) {
                try {
                    QueryBuilder<ContactsBean, Long> builder = contactsDao.getDao().queryBuilder();
                    // Passing false sorts by the time column newest first; removeExpired keeps
                    // that order.
                    builder.orderBy("time", false);
                    List<ContactsBean> contacts = builder.query();
                    removeExpired(contacts);
                    // An empty result after filtering goes to onError rather than being delivered
                    // as an empty list, so subscribers get no onNext when there are no current
                    // contacts.
                    if (StringUtils.isNotEmpty(contacts)) {
                        subscriber.onNext(contacts);
                        subscriber.onCompleted();
                    } else
                        subscriber.onError(new Throwable());

                } catch (SQLException e) {
                    subscriber.onError(new Throwable());
                    e.printStackTrace();
                }
                Logger.debug("queryForAll" + Thread.currentThread().getName());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Filters the caller's list in place: it copies the entries, clears the original and re-adds
     * only those that DateUtils.isExpired does not report as expired. Both the stored time and now
     * are converted from milliseconds to seconds first, so 1,500,000 ms is checked as 1,500 s.
     */
    private void removeExpired(List<ContactsBean> consts) {
        //去掉过期的
        List<ContactsBean> nConsts = new ArrayList<>();
        nConsts.addAll(consts);
        consts.clear();
        for (int i = 0; i < nConsts.size(); i++) {
            ContactsBean cb = nConsts.get(i);
            if (!DateUtils.isExpired(cb.time / 1000, System.currentTimeMillis() / 1000))
                consts.add(cb);
        }
    }

}
