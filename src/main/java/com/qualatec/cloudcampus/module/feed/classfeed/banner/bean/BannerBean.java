/*
 * Stores server banners as ORMLite rows, each tagged with an int type so banners of different
 * kinds share one table. bannerId is generated by the database.
 */
package com.qualatec.cloudcampus.module.feed.classfeed.banner.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.thrift.cloudcampus.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告栏实体，按类型缓存服务器下发的Banner
 */
@DatabaseTable(tableName = "BannerBean")
public class BannerBean {
    @DatabaseField(columnName = "bannerId", generatedId = true)
    public long bannerId;
    @DatabaseField(columnName = "type")
    public int type;
    @DatabaseField(columnName = "banner", dataType = DataType.SERIALIZABLE)
    public Banner banner;

    public BannerBean() {
    }

    public BannerBean(Banner banner, int type) {
        this.banner = banner;
        this.type = type;
    }

    public static List<BannerBean> fromBanners(List<Banner> banners, int type) {
        List<BannerBean> beans = new ArrayList<>();
        // A null list yields an empty result, and every banner in the list gets the same type.
        if (banners != null) {
            for (Banner banner : banners) {
                beans.add(new BannerBean(banner, type));
            }
        }
        return beans;
    }
}
