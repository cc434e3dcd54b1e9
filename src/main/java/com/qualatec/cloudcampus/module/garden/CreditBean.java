/*
 * Turns the server's credit operation list into ORMLite rows, one per change, copying time, title
 * and signed credit. Rows get database-generated ids.
 */
package com.qualatec.cloudcampus.module.garden;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.thrift.cloudcampus.CreditOperation;
import com.qualatec.thrift.cloudcampus.GetUserCreditOperationListRsp;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分卡的一条积分变更记录
 */
@DatabaseTable(tableName = "CreditBean")
public class CreditBean {

    @DatabaseField(generatedId = true)
    public long id;

    /** 变更时间，秒 */
    @DatabaseField(columnName = "time")
    public long time;

    @DatabaseField(columnName = "title")
    public String title;

    /** 正数为获得，负数为兑换 */
    @DatabaseField(columnName = "credit")
    public long credit;

    public static List<CreditBean> fromRsp(GetUserCreditOperationListRsp rsp) {
        List<CreditBean> list = new ArrayList<>();
        // rsp must not be null. A null operation list gives an empty list, and the server list's
        // order is kept.
        if (rsp.getOperationList() != null) {
            for (CreditOperation op : rsp.getOperationList()) {
                CreditBean bean = new CreditBean();
                bean.time = op.getTime();
                bean.title = op.getTitle();
                bean.credit = op.getCredit();
                list.add(bean);
            }
        }
        return list;
    }
}
