/*
 * Maps a News to a row of the NewsCollectBean table keyed by newsId, with its publish time as a
 * column and the whole News stored serialized; unlike NewsBean, it has no category column.
 */
package com.qualatec.cloudcampus.module.news.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.thrift.cloudcampus.News;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "NewsCollectBean")
public class NewsCollectBean {
	@DatabaseField(columnName = "newsId", id = true)
	public long newsId;

	@DatabaseField(columnName = "time")
	public long time;

	@DatabaseField(columnName = "news", dataType = DataType.SERIALIZABLE)
	public News news;

	/** The collected news of a GetNewsListPageRsp page, in the server's order. */
	public static List<NewsCollectBean> a(List<News> newsList) {
		// Items keep the input order, and a null list gives an empty list rather than null.
		List<NewsCollectBean> list = new ArrayList<NewsCollectBean>();
		if (newsList != null) {
			for (News news : newsList) {
				list.add(new NewsCollectBean(news));
			}
		}
		return list;
	}

	public NewsCollectBean(News news) {
		this.newsId = news.newsId;
		this.time = news.publicTime;
		this.news = news;
	}

	/**
	 * ORMLite needs this no-argument constructor to create rows when it reads the table.
	 */
	public NewsCollectBean() {
	}
}
