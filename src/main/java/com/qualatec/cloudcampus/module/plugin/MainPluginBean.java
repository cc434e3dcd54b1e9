/*
 * An ORMLite table row that stores a Thrift Plugin serialized, under a string key, together with
 * its position in the list it came from; fromPlugins turns a plugin list into these rows.
 */
package com.qualatec.cloudcampus.module.plugin;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.thrift.plugin.Plugin;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "MainPluginBean")
public class MainPluginBean {
    /**
     * Primary key, taken from the plugin's new key when one is set, otherwise from its key.
     */
    @DatabaseField(columnName = "key",id = true)
    public String key;
    @DatabaseField(columnName = "plugin", dataType = DataType.SERIALIZABLE)
    public Plugin plugin;
    @DatabaseField(columnName = "index")
    public int index;

    @Override
    public String toString() {
        return "[" + key + "," + plugin + "," + index + "]";
    }

    /**
     * A null list gives null; each bean's index comes from indexOf, so equal plugins receive the
     * index of the first one.
     */
    public static List<MainPluginBean> fromPlugins(List<Plugin> plugins) {
        List<MainPluginBean> result = null;
        if (plugins != null) {
            result = new ArrayList<>(plugins.size());
            for (Plugin plugin : plugins) {
                int i = plugins.indexOf(plugin);
                MainPluginBean bean = fromPlugin(plugin, i);
                result.add(bean);
            }
        }
        return result;
    }

    private static MainPluginBean fromPlugin(Plugin plugin, int index) {
        MainPluginBean b = new MainPluginBean();

        if (plugin.isSetNewKey()) {
            b.key = plugin.getNewKey();
        } else {
            b.key = plugin.getKey();
        }
        b.plugin = plugin;
        b.index = index;
        return b;
    }



}
