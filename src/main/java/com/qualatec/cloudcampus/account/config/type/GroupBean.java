package com.qualatec.cloudcampus.account.config.type;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.thrift.cloudcampus.GetReceiverListRsp;
import com.qualatec.thrift.cloudcampus.GroupV2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One tab of the receiver chooser (the staff, or a class) with its groups of members.
 */
@DatabaseTable(tableName = "GroupBean")
public class GroupBean {

    @DatabaseField(generatedId = true, columnName = "id")
    public long id;

    @DatabaseField(columnName = "groupName")
    public String groupName;

    @DatabaseField(columnName = "groupV2s", dataType = DataType.SERIALIZABLE)
    public ArrayList<GroupV2> groupV2s;

    /** One bean per entry of the response's receiverMap (tab name -> groups). */
    public static List<GroupBean> fromReceiverListRsp(GetReceiverListRsp rsp) {
        List<GroupBean> result = new ArrayList<>();
        if (rsp != null && rsp.receiverMap != null) {
            for (Map.Entry<String, List<GroupV2>> entry : rsp.receiverMap.entrySet()) {
                GroupBean bean = new GroupBean();
                bean.groupName = entry.getKey();
                bean.groupV2s = new ArrayList<>(entry.getValue());
                result.add(bean);
            }
        }
        return result;
    }
}
