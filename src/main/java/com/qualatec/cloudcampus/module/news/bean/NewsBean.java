/*
 * Maps a News to a row of the NewsBean table keyed by newsId. The category it was listed under and
 * its publish time are stored as columns, and the whole News is stored serialized. fromNewsList
 * tags each item of a list with the given categoryId; a null list gives an empty list.
 */
package com.qualatec.cloudcampus.module.news.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.thrift.cloudcampus.News;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "NewsBean")
public class NewsBean {
	@DatabaseField(columnName = "newsId", id = true)
	public long newsId;

	@DatabaseField(columnName = "categoryId")
	public long categoryId;

	@DatabaseField(columnName = "time")
	public long time;

	@DatabaseField(columnName = "news", dataType = DataType.SERIALIZABLE)
	public News news;

	public static List<NewsBean> fromNewsList(List<News> newsList, long categoryId) {
		List<NewsBean> list = new ArrayList<NewsBean>();
		if (newsList != null) {
			for (News news : newsList) {
				NewsBean bean = new NewsBean(news);
				bean.categoryId = categoryId;
				list.add(bean);
			}
		}
		return list;
	}

	public NewsBean(News news) {
		this.newsId = news.newsId;
		this.time = news.publicTime;
		this.news = news;
	}

	/**
	 * ORMLite builds rows through this no-argument constructor when it reads the table.
	 */
	public NewsBean() {
	}
}
