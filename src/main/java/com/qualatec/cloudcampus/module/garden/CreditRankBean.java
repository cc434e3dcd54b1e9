/*
 * Converts the school teacher credit ranking response into ORMLite rows. Each teacher's rank comes
 * from their position in the server list, not from a server field.
 */
package com.qualatec.cloudcampus.module.garden;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.thrift.cloudcampus.GetSchoolTeacherCreditRankRsp;
import com.qualatec.thrift.cloudcampus.TeacherCredit;

import java.util.ArrayList;
import java.util.List;

/**
 * 云花园积分榜上的一位老师，按名次存储
 */
@DatabaseTable(tableName = "CreditRankBean")
public class CreditRankBean {

    @DatabaseField(generatedId = true)
    public long id;

    /** 名次，从1开始 */
    @DatabaseField(columnName = "ranking")
    public int rank;

    @DatabaseField(columnName = "userId")
    public long userId;

    @DatabaseField(columnName = "name")
    public String name;

    @DatabaseField(columnName = "avatarUrl")
    public String avatarUrl;

    @DatabaseField(columnName = "credit")
    public long credit;

    public static List<CreditRankBean> fromRsp(GetSchoolTeacherCreditRankRsp rsp) {
        List<CreditRankBean> list = new ArrayList<>();
        // A null rank list gives an empty result.
        if (rsp.getRankList() != null) {
            for (TeacherCredit teacher : rsp.getRankList()) {
                CreditRankBean bean = new CreditRankBean();
                // The list grows by one per teacher, so the first gets 1 and the third gets 3; the
                // response order is taken as the ranking, stored in the "ranking" column.
                bean.rank = list.size() + 1;
                bean.userId = teacher.getUserId();
                bean.name = teacher.getName();
                bean.avatarUrl = teacher.getAvatarUrl();
                bean.credit = teacher.getCredit();
                list.add(bean);
            }
        }
        return list;
    }
}
