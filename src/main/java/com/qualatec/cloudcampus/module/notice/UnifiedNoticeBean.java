/*
 * Stores a class notice or a school notice as one ORMLite row, so both kinds can be cached and
 * listed together. merge wraps each feed with its id, creation time and type code, then sorts them
 * all newest first. fromResponse applies merge to the regular notice response, and PreNoticeBean
 * reuses it for scheduled notices. Equality ignores the generated row id and compares noticeId and
 * type, so a cached copy and a freshly loaded copy of the same notice are equal.
 */
package com.qualatec.cloudcampus.module.notice;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.thrift.cloudcampus.GetNoticeListByAPPRsp;
import com.qualatec.thrift.cloudcampus.NoticeFeed;
import com.qualatec.thrift.cloudcampus.SchoolNoticeFeed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 统一通知：type 1 为班级通知（classNoticeFeed），type 2 为学校通知（schoolNoticeFeed）
 */
@DatabaseTable(tableName = "UnifiedNoticeBean")
public class UnifiedNoticeBean {
    /**
     * The table key is generated for each row, so noticeId is an ordinary column, and a class
     * notice and a school notice may share the same noticeId.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    public long id;

    @DatabaseField(columnName = "noticeId")
    public long noticeId;

    @DatabaseField(columnName = "time")
    public long createTime;

    @DatabaseField(columnName = "type")
    public int type;

    @DatabaseField(columnName = "classNoticeFeed", dataType = DataType.SERIALIZABLE)
    public NoticeFeed classNoticeFeed;

    @DatabaseField(columnName = "schoolNoticeFeed", dataType = DataType.SERIALIZABLE)
    public SchoolNoticeFeed schoolNoticeFeed;

    public UnifiedNoticeBean() {
    }

    public UnifiedNoticeBean(long noticeId, long createTime, int type, NoticeFeed classNoticeFeed, SchoolNoticeFeed schoolNoticeFeed) {
        this.noticeId = noticeId;
        this.createTime = createTime;
        this.type = type;
        this.classNoticeFeed = classNoticeFeed;
        this.schoolNoticeFeed = schoolNoticeFeed;
    }

    /** The same notice, whichever copy (cached or loaded) holds it. */
    @Override
    public boolean equals(Object o) {
        // type is compared too, so that a class notice and a school notice with the same noticeId
        // stay distinct: noticeId 7 of type 1 does not equal noticeId 7 of type 2.
        return o instanceof UnifiedNoticeBean && ((UnifiedNoticeBean) o).noticeId == noticeId && ((UnifiedNoticeBean) o).type == type;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal beans hash alike; the cast keeps only
        // the low 32 bits of noticeId. For noticeId 5 and type 2, the hash is 157.
        return (int) noticeId * 31 + type;
    }

    public static List<UnifiedNoticeBean> fromResponse(GetNoticeListByAPPRsp rsp) {
        return merge(rsp.getClassNoticeList(), rsp.getSchoolNoticeList());
    }

    /**
     * 两类通知合成一个列表，新的在前
     */
    static List<UnifiedNoticeBean> merge(List<NoticeFeed> classNotices, List<SchoolNoticeFeed> schoolNotices) {
        List<UnifiedNoticeBean> beans = new ArrayList<>();
        if (classNotices != null) {
            for (NoticeFeed feed : classNotices) {
                // Class feeds get type 1 and a null school feed, and school feeds below get type 2
                // and a null class feed, so exactly one feed field is set; a null input list is
                // skipped.
                beans.add(new UnifiedNoticeBean(feed.getNoticeId(), feed.getCreateTime(), 1, feed, null));
            }
        }
        if (schoolNotices != null) {
            for (SchoolNoticeFeed feed : schoolNotices) {
                beans.add(new UnifiedNoticeBean(feed.getNoticeId(), feed.getCreateTime(), 2, null, feed));
            }
        }
        // Long.compare with b before a sorts by createTime in descending order, so times 100 and
        // 300 come out as 300, 100. The sort is stable, so when times are equal, class notices
        // stay ahead of school notices.
        Collections.sort(beans, new Comparator<UnifiedNoticeBean>() {
            @Override
            public int compare(UnifiedNoticeBean a, UnifiedNoticeBean b) {
                return Long.compare(b.createTime, a.createTime);
            }
        });
        return beans;
    }
}
