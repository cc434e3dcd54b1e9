/*
 * Wraps a PerformanceReport as an ORMLite row and prepares reports for storage. fromReports takes
 * the first class id from ClassInfoManager and gets that class's subject ids through
 * getSubjectIds. It then pads each report's subject list with an empty subject for every
 * configured id it lacks, sorts the list and wraps the report in a new bean.
 */
package com.qualatec.cloudcampus.module.behavior.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.account.config.type.ClassInfoManager;
import com.qualatec.cloudcampus.account.config.type.PerformanceConfigCache;
import com.qualatec.thrift.cloudcampus.PerformanceReport;
import com.qualatec.thrift.cloudcampus.PerformanceReportConfig;
import com.qualatec.thrift.cloudcampus.PerformanceReportSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@DatabaseTable(tableName = "ChildPerformanceReportBean")
public class ChildPerformanceReportBean {
    @DatabaseField(columnName = "reportId", generatedId = true)
    public int reportId;
    /**
     * The whole report is stored in one column as a Java-serialized value, while reportId is
     * generated by the database on insert.
     */
    @DatabaseField(columnName = "report", dataType = DataType.SERIALIZABLE)
    public PerformanceReport report;

    public ChildPerformanceReportBean() {
    }

    public ChildPerformanceReportBean(PerformanceReport report) {
        this.report = report;
    }

    /**
     * Returns null, not an empty list, when the class has no cached config or its subject list is
     * empty; otherwise returns the ids in config order, duplicates included.
     */
    public static List<Byte> getSubjectIds(Long classId){
        PerformanceReportConfig reportConfig = PerformanceConfigCache.getInstance().getBehaviorConfig(classId);
        List<Byte> list = null;
        if(reportConfig != null&&StringUtils.isNotEmpty(reportConfig.subjectList)){
            list = new ArrayList<Byte>();
            for(PerformanceReportSubject subject : reportConfig.subjectList){
                list.add(subject.subjectId);
            }
        }
        return list;
    }

    public static List<ChildPerformanceReportBean> fromReports(List<PerformanceReport> reports) {
        ArrayList<Long> classIds = ClassInfoManager.getInstance().getClassIds();
        Long classId = StringUtils.isNotEmpty(classIds) ? classIds.get(0) : null;
        // Returns null for the whole batch when there is no class id or no configured subjects, so
        // a caller can get null as well as a list.
        if (!StringUtils.isNotEmpty(classIds) || getSubjectIds(classId) == null) {
            return null;
        }
        ArrayList<ChildPerformanceReportBean> list = new ArrayList<ChildPerformanceReportBean>();
        for (PerformanceReport report : reports) {
            List<PerformanceReportSubject> subjects = report.getSubjects();
            List<Byte> ids = new ArrayList<Byte>();
            for (PerformanceReportSubject subject : subjects) {
                ids.add(subject.subjectId);
            }
            // Example: a report holding subjects 1 and 3, with 1, 2 and 3 configured, gains a
            // subject built from id 2; the report passed in is changed in place.
            for (byte subjectId : getSubjectIds(classId)) {
                if (!ids.contains(subjectId)) {
                    PerformanceReportSubject subject = new PerformanceReportSubject(subjectId);
                    report.getSubjects().add(subject);
                }
            }
            Collections.sort(report.subjects);
            list.add(new ChildPerformanceReportBean(report));
        }
        return list;
    }
}
