/*
 * ORMLite row wrapping a serialized News object, with its id and publish time copied into their
 * own columns for keying and ordering. fromNewsList converts each News through the one-argument
 * constructor. The no-argument constructor lets ORMLite build instances when reading rows.
 */
package com.qualatec.cloudcampus.module.news.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.thrift.cloudcampus.News;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "NewsTopBean")
public class NewsTopBean {
	/**
	 * newsId is the primary key, so one row exists per news id.
	 */
	@DatabaseField(columnName = "newsId", id = true)
	public long newsId;

	/**
	 * Neither constructor assigns this, so it stays 0 unless a caller sets it.
	 */
	@DatabaseField(columnName = "categoryId")
	public long categoryId;

	/**
	 * Copied from publicTime so rows can be ordered by publish time without deserializing news.
	 */
	@DatabaseField(columnName = "time")
	public long time;

	@DatabaseField(columnName = "news",dataType = DataType.SERIALIZABLE)
	public News news;


	public static List<NewsTopBean> fromNewsList(List<News> newsList){
		List<NewsTopBean> topBeanList = new ArrayList<NewsTopBean>();
		for(News news:newsList){
			topBeanList.add(new NewsTopBean(news));
		}
		return topBeanList;
	}

	public NewsTopBean(News news) {
		this.newsId = news.newsId;
		this.time = news.publicTime;
		this.news=news;
	}

	public NewsTopBean() {
	}
}
