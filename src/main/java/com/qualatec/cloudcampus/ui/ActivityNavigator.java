/*
 * Gathers static helpers that start app screens, each building an Intent for a target activity,
 * putting its arguments in as extras under the key constants declared at the top, and calling
 * startActivity. The main-screen entry points all go through startMainActivity, which adds an
 * extra only when its value is meaningful, so the receiver can tell a missing tab index, push type
 * or notification id from a supplied one. The address-book and notice pages are reached instead
 * through UrlRouter with a PageUrl. Plugins open their jump URL in WebActivity and then clear
 * their unread count.
 */
package com.qualatec.cloudcampus.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.module.push.CountUtils;
import com.qualatec.cloudcampus.jsbridge.WebActivity;
import com.qualatec.cloudcampus.module.chat.ui.ChatActivity;
import com.qualatec.cloudcampus.module.chat.ui.ChatListActivity;
import com.qualatec.cloudcampus.module.chat.ui.GroupChatActivity;
import com.qualatec.cloudcampus.module.chat.ui.GroupChatInfoActivity;
import com.qualatec.cloudcampus.module.chat.ui.PrivateChatActivity;
import com.qualatec.cloudcampus.module.feed.activities.AmusementPublishActivity;
import com.qualatec.cloudcampus.module.feed.activities.AmusementShareActivity;
import com.qualatec.cloudcampus.module.feed.activities.ClassAmusementListActivity;
import com.qualatec.cloudcampus.module.feed.classfeed.GrowRecordActivity;
import com.qualatec.cloudcampus.module.profile.UserProfileActivity;
import com.qualatec.cloudcampus.ui.base.BaseActivity;
import com.qualatec.cloudcampus.ui.me.BindingPhoneNumberActivity;
import com.qualatec.cloudcampus.ui.me.UserClassListActivity;
import com.qualatec.cloudcampus.util.UrlRouter;
import com.qualatec.thrift.cloudcampus.Share;
import com.qualatec.thrift.plugin.Plugin;

import logging.core.Logger;

/**
 * 页面跳转
 */
public class ActivityNavigator {
    //传递UserId
    public static final String USER_ID = "UserId";
    /**
     * These extra keys must match the strings the target activities read back, so renaming a value
     * here quietly drops that argument on the receiving side.
     */
    public static final String USER_AVATOR = "UserAvator";
    public static final String USER_NICK_NAME = "UserNikeName";
    public static final String FEED_ID = "feedId";
    public static final String CONVERSATION_ID = "conversationId";
    public static final String FROM_CHAT_LIST_ACTIVITY = "fromChatListActivity";
    public static final String CLASSES = "classes";
    public static final String GROUP_NAME = "groupName";
    public static final String USER_TAG = "UserTag";//标记

    /**
     * Flags and target class handed to the phone-binding screen by openBindingPhone.
     */
    public static final String HAS_BACK_BTN = "hasBackBtn";
    public static final String HAS_RIGHT_BTN = "hasRightBtn";
    public static final String TO_ACTIVITY_CLAZZ = "toActivityClazz";
    public static final String MARKER_ID = "markerId";
    public static final String HOMEWORK_ID = "homeworkId";
    public static final String REASONS = "reasons";


    /**
     * 进入成长记录详情页面
     */
    public static void openGrowRecord(Context context, long userId, String userAvator, String nikeName, String userTag) {
        Logger.debug("enterGrowRecord:" + userId);
        Intent intent = new Intent(context, GrowRecordActivity.class);
        // userId goes in as a long, so the receiver must read it as a long; the three strings are
        // put in whatever their value, null included.
        intent.putExtra(USER_ID, userId);
        intent.putExtra(USER_AVATOR, userAvator);
        intent.putExtra(USER_NICK_NAME, nikeName);
        intent.putExtra(USER_TAG, userTag);
        context.startActivity(intent);
    }


    /**
     * 跳转主页，并切换tab
     */
    public static void openMainWithIndex(Context context, int index) {
        // An empty push type means no pushType extra is added, because startMainActivity skips
        // empty strings.
        openMain(context, index, "");
    }

    /**
     * 跳转主页，并传过来pushType
     */
    public static void openMainWithPushType(Context context, String pushType) {
        // Index -1 leaves out the index extra, because startMainActivity adds it only for values
        // of 0 or more.
        openMain(context, -1, pushType);
    }

    /**
     * 跳转主页，并切换tab
     */
    public static void openMain(Context context, int index, String pushType) {
        // Notification id 0 means none, since only positive ids are attached.
        startMainActivity(context, index, pushType, 0);
    }

    //通知id
    public static void openMainWithNotifyId(Context context, String pushType, int notifyId) {
        startMainActivity(context, -1, pushType, notifyId);
    }

    //启动
    private static void startMainActivity(Context context, int index, String pushType, int notifyId) {
        Intent intent = new Intent(context, MainActivity.class);
        // Example: openMainWithPushType(ctx, p) passes index -1 and notifyId 0, so the intent
        // carries only the pushType extra.
        if (index >= 0) {
            intent.putExtra("index", index);
        }
        //设置类型
        if (StringUtils.isNotEmpty(pushType)) {
            intent.putExtra("pushType", pushType);
        }
        // openMain passes 0 here, so only openMainWithNotifyId with a positive id adds this extra.
        if (notifyId > 0) {
            intent.putExtra("notify_intent_id", notifyId);
        }
        context.startActivity(intent);
    }

    /**
     * 进入群聊页面
     */
    public static void openGroupChat(Context context, String conversationId) {
        Intent intent = new Intent(context, GroupChatActivity.class);
        intent.putExtra(CONVERSATION_ID, conversationId);
        context.startActivity(intent);
    }

    /**
     * 进入群聊信息页面
     */
    public static void openGroupChatInfo(ChatActivity context, String conversationId) {
        // The parameter is a ChatActivity rather than any Context, so this page is opened only
        // from a chat screen.
        Intent intent = new Intent(context, GroupChatInfoActivity.class);
        intent.putExtra(CONVERSATION_ID, conversationId);
        context.startActivity(intent);
    }

    /**
     * 聊天设置: 群聊进入群信息页面 (单聊没有设置按钮)
     */
    public static void openChatSetting(ChatActivity context, String conversationId) {
        openGroupChatInfo(context, conversationId);
    }

    /**
     * 进入单聊页面
     */
    public static void openPrivateChat(Context context, String conversationId, boolean fromChatListActivity) {
        Intent intent = new Intent(context, PrivateChatActivity.class);
        intent.putExtra(CONVERSATION_ID, conversationId);
        intent.putExtra(FROM_CHAT_LIST_ACTIVITY, fromChatListActivity);
        context.startActivity(intent);
    }

    /**
     * 进入消息列表页
     */
    public static void openChatList(Context context) {
        Intent intent = new Intent(context, ChatListActivity.class);
        context.startActivity(intent);
    }

    /*
    *班级列表
    */
    public static void openUserClassList(Context context, String[] classes) {
        Intent intent = new Intent(context, UserClassListActivity.class);
        // The array travels as a String[] extra under CLASSES.
        intent.putExtra(CLASSES, classes);
        context.startActivity(intent);
    }

    /*
     * 进入个人资料页面
     */
    public static void openUserProfile(Context context, String userId) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        // This key is a literal rather than USER_ID, and the id is a String here, unlike the long
        // that openGrowRecord puts in.
        intent.putExtra("personal_user_id", userId);
        context.startActivity(intent);
    }

    public static void startUserProfile(Context context, String userId) {
        // Alias of openUserProfile.
        openUserProfile(context, userId);
    }

    /**
     * 通讯录详情页
     */
    public static void openAddressBook(Activity activity, String groupName) {
        // PageUrl adds the app scheme to the bare page name, and addParam URL-encodes the group
        // name into the query, so the router gets a full scheme URL carrying groupName.
        PageUrl params = new PageUrl("addressbook");
        params.addParam(GROUP_NAME, groupName);
        UrlRouter.getInstance().open(activity, params);
    }

    /**
     * 公告页
     */
    public static void openNotice(Activity activity) {
        // Opened with no query parameters.
        PageUrl params = new PageUrl("notice");
        UrlRouter.getInstance().open(activity, params);
    }

    /**
     * 绑定手机号页
     */
    public static void openBindingPhone(Context context, boolean hasBackBtn, boolean hasRightBtn, Class<? extends BaseActivity> toActivityClazz) {
        Intent intent = new Intent(context, BindingPhoneNumberActivity.class);
        intent.putExtra(HAS_BACK_BTN, hasBackBtn);
        intent.putExtra(HAS_RIGHT_BTN, hasRightBtn);
        // toActivityClazz may be null, as InstitutionPage passes it; a Class is Serializable, so
        // it is stored as a Serializable extra.
        intent.putExtra(TO_ACTIVITY_CLAZZ, toActivityClazz);
        context.startActivity(intent);
    }

    /*
    * 功能
    */
    public static void openPlugin(Context context, Plugin plugin) {
        // When the plugin has no jump URL, an empty string goes to WebActivity in place of the raw
        // value.
        WebActivity.start(context, StringUtils.isNotEmpty(plugin.getJumpUrl()) ? plugin.getJumpUrl() : "");
        //清除计数
        if (CountUtils.hasNewMsg(CountUtils.getPluginKey(plugin))) {
            // The count is cleared only when hasNewMsg reports one for the plugin's key, and only
            // after the web page has been started.
            CountUtils.clearCount(CountUtils.getPluginKey(plugin));
        }
    }

    public static void openLogin(Activity activity) {
        Intent intent = new Intent();
        //包名匹配时使用隐式 action 启动登录页
        if ("com.example.campus".equals("com.example.partner")) {
            intent.setAction("com.example.partner.action.login");
        } else {
            intent.setClass(activity, LoginActivity.class);
        }
        activity.startActivity(intent);
    }

    /**
     * Only a ClassAmusementListActivity can open the publish screen, as the parameter type
     * requires.
     */
    public static void openAmusementPublish(ClassAmusementListActivity context) {
        Intent intent = new Intent(context, AmusementPublishActivity.class);
        context.startActivity(intent);
    }

    public static void openAmusementShare(Activity activity, Share clickedShare) {
        Intent intent = new Intent(activity, AmusementShareActivity.class);
        // putExtra accepts the Share only through its Parcelable or Serializable overloads, so
        // that type must implement one of them.
        intent.putExtra("share", clickedShare);
        activity.startActivity(intent);
    }


    public static void openClassAmusementList(Activity activity){
        Intent intent = new Intent(activity, ClassAmusementListActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if the list activity is already in the task, the
        // activities above it are finished so that the list ends up on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清空其他 activity
        activity.startActivity(intent);
    }
}
