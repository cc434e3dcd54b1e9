/*
 * Decides from a plugin Count whether a badge shows and what it reads. One BadgeView per target is
 * reused through the target's tag. A Dot count shows an empty badge, and other types show the
 * value text unless it is missing, empty or "0". The callback runs after the text is set and
 * before the badge shows.
 */
package com.qualatec.cloudcampus.view.badge;

import android.content.Context;
import android.view.View;

import com.qualatec.thrift.plugin.Count;
import com.qualatec.thrift.plugin.PluginCountType;

/**
 * 按插件计数给目标View显示角标: 小红点、数字或文字; 没有计数时隐藏
 */
public class BadgeHelper {

    /**
     * Lets the caller style the badge before it shows.
     */
    public interface BadgeCallback {
        default void onBadge(BadgeView badge) {
        }
    }

    /**
     * The badge is created once and kept in target's tag.
     */
    public static void show(Count count, Context context, View target, BadgeCallback callback) {
        BadgeView badge;
        // Any other tag object on the target is replaced by the new badge.
        if (target.getTag() instanceof BadgeView) {
            badge = (BadgeView) target.getTag();
        } else {
            badge = new BadgeView(context, target);
            target.setTag(badge);
        }
        boolean dot = count != null && count.getType() == PluginCountType.CountType_Dot;
        String value = count == null ? null : count.getValue();
        // Cases: null or Null type hides; Dot always shows; a value of null, "" or "0" hides; "5"
        // shows "5".
        if (count == null || count.getType() == PluginCountType.CountType_Null
                || !dot && (value == null || value.isEmpty() || "0".equals(value))) {
            badge.hide();
            return;
        }
        badge.setText(dot ? "" : value);
        callback.onBadge(badge);
        badge.show();
    }

    public static void showBadge(Count count, Context context, View target, BadgeCallback callback) {
        show(count, context, target, callback);
    }
}
