package com.qualatec.cloudcampus.data.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.module.plugin.items.PluginItem;
import com.qualatec.common.AppContext;

import java.util.ArrayList;

/**
 * The one home row that stands for all chats once there are too many to list on the home page.
 */
@DatabaseTable(tableName = "HiddenChatBean")
public class HiddenChatBean {

    @DatabaseField(generatedId = true)
    public long id;

    @DatabaseField(columnName = "title")
    public String title;

    @DatabaseField(columnName = "content")
    public String content;

    /** Seconds, like PluginItem.time. */
    @DatabaseField(columnName = "time")
    public long time;

    /** Sum of the unread counts of the chats. */
    @DatabaseField(columnName = "countValue")
    public int countValue;

    @DatabaseField(columnName = "isHiddenRot")
    public boolean isHiddenRot;

    @DatabaseField(columnName = "pluginBaseBeans", dataType = DataType.SERIALIZABLE)
    public ArrayList<PluginItem> pluginBaseBeans;

    /**
     * Takes the chats in: the unread counts are summed and the latest chat gives time and content.
     */
    public void updateMsgBean(ArrayList<PluginItem> items) {
        pluginBaseBeans = items;
        title = AppContext.getContext().getString(R.string.temp_chat_title);
        countValue = 0;
        for (PluginItem item : items) {
            try {
                countValue += Integer.parseInt(item.countValue);
            } catch (NumberFormatException e) {
                // null or "" means no unread message
            }
            if (item.time >= time) {
                time = item.time;
                content = item.content;
            }
        }
    }
}
