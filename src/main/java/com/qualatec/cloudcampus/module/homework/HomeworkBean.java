/*
 * Wraps a fetched Homework as an ORMLite row keyed by its homework id, with the creation time in
 * its own column and the whole object stored serialized in a third column; it also maps a subject
 * to a one-character label.
 */
package com.qualatec.cloudcampus.module.homework;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.thrift.cloudcampus.GetHomeworkListRsp;
import com.qualatec.thrift.cloudcampus.Homework;
import com.qualatec.thrift.cloudcampus.Subject;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "HomeworkBean")
public class HomeworkBean {
    @DatabaseField(columnName = "homeworkId", id = true)
    public long homeworkId;

    @DatabaseField(columnName = "time")
    public long time;

    /**
     * Stored with DataType.SERIALIZABLE, so the Homework is written as one serialized blob and
     * cannot be queried by its own fields.
     */
    @SuppressWarnings("NullableProblems")
    @DatabaseField(columnName = "homework", dataType = DataType.SERIALIZABLE)
    public Homework homework;

    public static HomeworkBean ofHomework(Homework homework) {
        // A null homework yields null rather than an empty bean.
        return homework != null ? new HomeworkBean(homework.homeworkId, homework.createTime, homework) : null;
    }

    public static List<HomeworkBean> ofHomeworkList(GetHomeworkListRsp response) {
        // Null is returned when the response or its list is null, while an empty list yields an
        // empty result, so callers can tell the two apart.
        if (response != null && response.getHomeworkList() != null) {
            List<HomeworkBean> homeworkBeans = new ArrayList<>();
            for (Homework homework : response.getHomeworkList()) {
                HomeworkBean homeworkBean = new HomeworkBean(homework.homeworkId, homework.createTime, homework);
                homeworkBeans.add(homeworkBean);
            }
            return homeworkBeans;
        }
        return null;
    }

    public static String subjectName(Subject subject) {
        // The subject must be non-null, since its value is read before any check.
        int subjectValue = subject.getValue();
        if (subjectValue == Subject.Chinese.getValue()) {
            return "语";
        } else if (subjectValue == Subject.Math.getValue()) {
            return "数";
        } else if (subjectValue == Subject.English.getValue()) {
            return "英";
        } else {
            // Any subject other than the three listed maps to null.
            return null;
        }
    }

    /**
     * ORMLite needs a no-argument constructor to build rows read back from the table.
     */
    public HomeworkBean() {
    }

    public HomeworkBean(long homeworkId, long time, Homework homework) {
        this.homeworkId = homeworkId;
        this.time = time;
        this.homework = homework;
    }
}
