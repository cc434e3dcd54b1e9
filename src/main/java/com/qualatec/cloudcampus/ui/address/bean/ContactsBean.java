/*
 * ORMLite row holding a contact's name, phone number and call time, keyed by user id. create fills
 * all four fields in one call.
 */
package com.qualatec.cloudcampus.ui.address.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 最近通话的联系人，一个用户一条记录
 */
@DatabaseTable(tableName = "ContactsBean")
public class ContactsBean {

    /**
     * As the primary key, the user id allows one row per user. Saving the same user through
     * createOrUpdate overwrites the earlier call.
     */
    @DatabaseField(id = true, columnName = "userId")
    public long userId;

    @DatabaseField(columnName = "userName")
    public String userName;

    /** 呼叫时间，毫秒 */
    @DatabaseField(columnName = "time")
    public long time;

    @DatabaseField(columnName = "phoneNumber")
    public String phoneNumber;

    public static ContactsBean create(long userId, String userName, long time, String phoneNumber) {
        ContactsBean bean = new ContactsBean();
        bean.userId = userId;
        bean.userName = userName;
        bean.time = time;
        bean.phoneNumber = phoneNumber;
        return bean;
    }
}
