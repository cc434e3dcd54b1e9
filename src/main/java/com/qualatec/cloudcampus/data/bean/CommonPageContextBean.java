package com.qualatec.cloudcampus.data.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.data.BaseDao;
import com.qualatec.thrift.common.CommonPageContext;

/**
 * The paging context of a list, kept per list type and user so load-more resumes after a restart.
 */
@DatabaseTable(tableName = "CommonPageContextBean")
public class CommonPageContextBean {

    /** type + "_" + userId, e.g. "homework_1024". */
    @DatabaseField(id = true, columnName = "id")
    public String id;

    @DatabaseField(columnName = "context", dataType = DataType.SERIALIZABLE)
    public CommonPageContext context;

    private static final BaseDao<CommonPageContextBean, String> dao = new BaseDao<>(CommonPageContextBean.class);

    /** Null when nothing was saved for this type and user. */
    public static CommonPageContextBean restorePageContext(String type, long userId) {
        return dao.queryForId(type + "_" + userId);
    }

    /** Saves for the signed-in user. */
    public static void savePageContext(String type, CommonPageContext context) {
        CommonPageContextBean bean = new CommonPageContextBean();
        bean.id = type + "_" + AccountManager.getInstance().getUserId();
        bean.context = context;
        dao.createOrUpdate(bean);
    }
}
