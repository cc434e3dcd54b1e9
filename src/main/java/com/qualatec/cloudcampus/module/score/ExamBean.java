/*
 * Converts exam records received as ExamInfo objects into rows of an ORMLite table keyed by exam
 * id, with the whole ExamInfo stored in one serialized column.
 */
package com.qualatec.cloudcampus.module.score;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.thrift.cloudcampus.ExamInfo;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "ExamBean")
public class ExamBean {

	@DatabaseField(id = true ,columnName = "examId")
	public long examId;
	
	@DatabaseField(dataType = DataType.SERIALIZABLE, columnName = "ExamInfo")
	public ExamInfo examInfo;
	
	public ExamBean(){}
	
	public ExamBean(long examId,ExamInfo examInfo){
		this.examId = examId;
		this.examInfo = examInfo;
	}
	
	/**
	 * Builds one bean per element in input order, using each info's examId as the key. An empty
	 * list gives an empty list, and a null list throws NullPointerException.
	 */
	public static List<ExamBean> fromExamInfos(List<ExamInfo> list){
		List<ExamBean> result = new ArrayList<ExamBean>();
		for(ExamInfo info: list){
			result.add(new ExamBean(info.examId, info));
		}
		return result;
	}
}
