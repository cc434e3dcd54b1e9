package com.qualatec.cloudcampus.module.report;

import com.qualatec.cloudcampus.data.BaseDao;
import logging.core.Logger;

import java.sql.SQLException;
import java.util.Collection;

public class ReportInfoDao<T, ID> extends BaseDao {
    public ReportInfoDao() {
        super(ReportInfoBean.class, true);
    }

    public int deleteCollection(Collection<T> collection) {
        int result = -1;
        try {
            if (getDao2() != null)
                result = getDao2().delete(collection);
        } catch (SQLException e) {
            Logger.e("ic_delete collection 失败！", e);
        }
        return result;
    }
}
