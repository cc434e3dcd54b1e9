/*
 * Wraps server CourseModule objects as ORMLite rows, with a database-generated id and the module
 * stored as a serialized column. fromCourseModules never returns null: a null input gives an empty
 * list, and null entries are skipped, so [m1, null, m2] yields two beans in the same order.
 */
package com.qualatec.cloudcampus.module.lesson.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.thrift.plugin.CourseModule;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "CourseModuleBean")
public class CourseModuleBean {

    @DatabaseField(columnName = "id", generatedId = true)
    public long id;

    @DatabaseField(columnName = "courseModule", dataType = DataType.SERIALIZABLE)
    public CourseModule courseModule;

    public static List<CourseModuleBean> fromCourseModules(List<CourseModule> listRemote){
        List<CourseModuleBean> listLocal = new ArrayList<>();
        if(listRemote != null) {
            for(CourseModule courseModule: listRemote) {
                if(courseModule != null) {
                    CourseModuleBean bean = new CourseModuleBean();
                    bean.courseModule = courseModule;
                    listLocal.add(bean);
                }
            }
        }
        return listLocal;
    }
}
