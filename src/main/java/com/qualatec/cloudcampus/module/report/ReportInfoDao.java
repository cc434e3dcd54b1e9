/*
 * Gives data access to stored ReportInfoBean rows. It adds an unordered page query and a bulk
 * delete, which ReportManager uses to fetch an upload batch and then remove exactly that batch.
 */
package com.qualatec.cloudcampus.module.report;

import com.qualatec.cloudcampus.data.BaseDao;
import logging.core.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ReportInfoDao<T, ID> extends BaseDao {
    public ReportInfoDao() {
        super(ReportInfoBean.class, true);
    }

    /** An empty column keeps the stored order, oldest first. */
    @Override
    public List queryForPage(String orderByColumn, int startIndex, int length) {
        // orderByColumn must be non-null, since isEmpty is called on it directly.
        if (!orderByColumn.isEmpty()) {
            return super.queryForPage(orderByColumn, startIndex, length);
        }
        // With an empty column no ORDER BY is applied, and up to length rows are read starting at
        // startIndex; for example ("", 0, 40) returns at most the first 40. A missing DAO or a
        // SQLException yields an empty list.
        try {
            if (getDao() != null)
                return getDao().queryBuilder().limit((long) length).offset((long) startIndex).query();
        } catch (SQLException e) {
            Logger.e("queryForPage失败", e);
        }
        return new ArrayList();
    }

    /**
     * Returns the delete count, or -1 when the DAO is missing or the delete throws, so callers can
     * tell a failure from zero rows deleted.
     */
    public int deleteCollection(Collection<T> collection) {
        int result = -1;
        try {
            if (getDao() != null)
                result = getDao().delete(collection);
        } catch (SQLException e) {
            Logger.e("ic_delete collection 失败！", e);
        }
        return result;
    }
}
