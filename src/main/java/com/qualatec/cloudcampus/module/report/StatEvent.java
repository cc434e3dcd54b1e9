/*
 * Names analytics events and sends them through MobclickAgent. Each constant keeps the string
 * given to its constructor as its event id, which toString returns and every send method uses. The
 * Java name can therefore change freely, but changing the string moves the event to another id.
 * reportEvent sends the bare id and reportEventWithType adds a one-entry map. report sends
 * whatever putParam and setDuration have gathered on the constant, then clears it. A constant is a
 * single shared instance, so that gathered state is shared by every caller using it.
 */
package com.qualatec.cloudcampus.module.report;

import com.qualatec.common.AppContext;
import com.umeng.analytics.MobclickAgent;
import logging.core.Logger;

import java.util.HashMap;

public enum StatEvent {
	/**
	 * The constants from here down to MAIN_PLUGIN_ITEM, apart from LOGIN_REPORT, pass an empty
	 * string. They all send that same id and cannot be told apart once reported.
	 */
	FORGET_PASSWD(""),

	MODIFY_PASSWD_OK(""),

	MODIFY_PASSWD_INGORE(""),

	SET_PICTURE(""),

	SET_PICTURE_INGORE(""),

	MESSAGE_PAGE_ADD(""),

	MESSAGE_PAGE_HOMEWORK(""),

	MESSAGE_PAGE_NOTICE(""),

	MESSAGE_PAGE_DAILY(""),

	MESSAGE_PAGE_SCORE(""),

	MESSAGE_PAGE_GROUP_CHAT(""),

	MESSAGE_PAGE_PUBLIC_HOMEWORK(""),

	MESSAGE_PAGE_PUBLIC_NOTICE(""),

	MESSAGE_PAGE_RECORD_DAILY(""),

	PREVIEW_WORK_FOR_PARENT_DOWN(""),

	PREVIEW_WORK_FOR_TEACHER_PUBLISH_HOMEWORK(""),

	PREVIEW_WORK_FOR_TEACHER_GET_FEEDBACK(""),

	PREVIEW_DAYLIY_INFO_FOR_TEACHER(""),

	PREVIEW_DAYLIY_INFO_SUBMIT(""),

	PREVIEW_SCORE_DETAIL(""),

	PREVIEW_NOTICE_TEACHER(""),

	INTO_PUBLISH_FEED(""),

	MINE_PAGE_ITEM_INFO(""),

	MINE_PAGE_ITEM_RECORD_ALBUN(""),

	MINE_PAGE_ITEM_COMMONSET(""),

	MINE_PAGE_ITEM_FEEDBACK(""),

	MINE_PAGE_ITEM_ABOUT_US(""),

	MINE_PAGE_ITEM_ADDRESS(""),

	RECORD_GROW_ALBUM_LIST(""),

	COMMON_SETTING_CHANGE_PASSWD(""),

	COMMON_SETTING_CLEAR_CACHE(""),

	COMMON_SETTING_CHECK_NEW_VERSION(""),

	PREVIEW_WORK_FOR_BACK(""),

	PREVIEW_DAILY_PAGE(""),

	PREVIEW_SCORE_REPORT(""),

	PREVIEW_NOTICE_PARENT(""),

	AMUSEMENT_LIST(""),

	ABOUT_YXY(""),

	DETAIL_PAGE_SEND_MESSAGE(""),

	DETAIL_PAGE_CALL_PHONE(""),

	DETAIL_PAGE_ALBUM(""),

	ADDRESS_PAGE_RECENTLY_CALL(""),

	GROUP_PAGE_START_GROUP_INFO(""),

	/**
	 * The only constant in the empty-named run with its own id; DurationTimer sends login
	 * durations under it through toString.
	 */
	LOGIN_REPORT("login_time"),

	LESSON_TEACHER_SOLVE_PERPLEX(""),

	MINE_PAGE_AMUSEMENT_WALL(""),

	MINE_PAGE_FLOWER_GARDEN(""),

	MINE_PAGE_SWITCH_USER(""),

	MINE_PAGE_INVITE(""),

	GROW_RECORD_PAGE_CAMERA(""),

	HOMEWORK_UNREADER_NOTICE(""),

	NOTICE_UNREADER_NOTICE(""),

	CLASS_AMUSEMENT_BANNER(""),
	/**
	 * 更改头像
	 */
	USER_DETAIL_CHANGE_AVATAR(""),
	/**
	 * 新增电话号号码
	 */
	USER_DETAIL_PHONU_NUMBER(""),
	/**
	 * 班级info信息
	 */
	USER_DETAIL_CLASS_INFO(""),

	/**
	 * Still empty-named like its neighbours; giving one of these a distinct string is what makes
	 * it report separately.
	 */
	USER_DETAIL_QUITE(""),

	CLASS_AMUSEMENT_LIST_ITEM(""),
	/**
	 * These three constants share the empty id too, so reports through any of them land under one
	 * event.
	 */
	CHAT_PAGE_AVATAR(""),
	CLASS_FEED_AVATAR(""),
	ADDRESS_ITEM_AVATAR(""),
	/**
	 * 教师反馈通知
	 */
	NOTICE_FEED_BACK(""),
	/**
	 * 确认通知
	 */
	NOTICE_FEED_SURE(""),

	/**
	 * Empty-named like NOTICE_FEED_BACK and NOTICE_FEED_SURE above it.
	 */
	NOTICE_FEED_TEACHER_SURE(""),

	/**
	 * The last empty-named constant; every constant after it passes a non-empty id.
	 */
	MAIN_PLUGIN_ITEM(""),

	/**
	 * 新闻列表入口
	 */
	NEWS_HOME_ENTRANCE("feed_newsEnter"),

	/**
	 * 趣乐园 入口
	 */
	AMUSEMENT_ENTRANCE("feed_amusementEnter"),

	/**
	 * description ：趣乐园点击导航栏基本都入口
	 */
	AMUSEMENT_LIST_COUNT_CLICKED("amusement_list_count_clicked"),

	/**
	 * description ：趣乐园详情页入口
	 */
	AMUSEMENT_DETAIL_STATIC_PAGE_ITEM_CLICKED("amusement_detail_static_page_item_clicked"),

	/**
	 * description ：点击最新按钮
	 */
	AMUSEMENT_DETAIL_PAGE_NEWBTN_CLICKED("amusement_detail_page_newBtn_clicked"),

	/**
	 * description ：点击最热按钮
	 */
	AMUSEMENT_DETAIL_PAGE_HOTBTN_CLICKED("amusement_detail_page_hotBtn_clicked"),

	/**
	 * description ：点击百里挑一按钮
	 */
	AMUSEMENT_DETAIL_PAGE_RANGEBTN_CLICKED("amusement_detail_page_rangeBtn_clicked"),

	/**
	 * description ：点击分享按钮
	 */
	AMUSEMENT_DETAIL_PAGE_SHAREBTN_CLICKED("amusement_detail_page_shareBtn_clicked"),

	/**
	 * description ：点击分享弹出框中某个分享入口
	 */
	AMUSEMENT_DETAIL_PAGE_SHARE_ITEM_CLICKED("amusement_detail_page_share_item_clicked"),

	/**
	 * --------------------新闻------------------
	 */
	/**
	 * description ：新闻列表-我的收藏
	 */
	NEWS_PAGE_COLLECTION_BTN_CLICKED("news_page_collection_btn_clicked"),

	/**
	 * description ：点击一条新闻，进入新闻详情
	 */
	NEWS_PAGE_ARTICLE_CLICKED("news_page_article_clicked"),

	/**
	 * description ：新闻列表-我要提问
	 */
	NEWS_PAGE_ASKBTN_CLICKED("news_page_askBtn_clicked"),

	/**
	 * description ：进入新闻详情
	 */
	NEWS_COLLECTION_PAGE_ARTICLE_CLICKED("news_collection_page_article_clicked"),

	/**
	 * description ：我的收藏——取消收藏
	 */
	NEWS_COLLECTION_PAGE_CALCEL_CLICKED("news_collection_page_calcel_clicked"),

	/**
	 * description ：新闻详情页-收藏
	 */
	NEWS_DETAIL_PAGE_COLLECTIONBTN_CLICKED("news_detail_page_collectionBtn_clicked"),

	/**
	 * description ：新闻详情页-分享
	 */
	NEWS_DETAIL_PAGE_SHAREBTN_CLICKED("news_detail_page_shareBtn_clicked"),

	/**
	 * description ：新闻详情页-分享-某种分享渠道
	 */
	NEWS_DETAIL_PAGE_SHARE_ITEM_CLICKED("news_detail_page_share_item_clicked"),

	/**
	 * description ：新闻详情页-查看全部评论
	 */
	NEWS_DETAIL_PAGE_ALLCOMMENTBTN_CLICKED("news_detail_page_allCommentBtn_clicked"),

	/**
	 * description ：新闻所有评论页-最新
	 */
	NEWS_ALL_COMMENT_PAGE_NEWBTN_CLICKED("news_all_comment_page_newBtn_clicked"),

	/**
	 * description ：新闻所有评论页-最热
	 */
	NEWS_ALL_COMMENT_PAGE_HOTBTN_CLICKED("news_all_comment_page_hotBtn_clicked"),

	/**
	 * description ：新闻-我要提问-确定
	 */
	NEWS_ASK_PAGE_CONFIRMBTN_CLICKED("news_ask_page_confirmBtn_clicked"),
	/**
	 * pushreceiver
	 */
	NOTIFICATION_PUSH_CLICKED("notification_push_clicked"),

	/**
	 * 插件不兼容event
	 */
	PLUGIN_INCOMPATIBLE("plugin_incompatible"),

	/**
	 * description ：topics-item-clicked数量
	 */
	TOPICS_ITEM_CLICKED("topics_item_clicked"),

	/**
	 * description ： 进入趣乐园的时间
	 */
	ENTER_AMUSEMENT_DETAIL("enter_amusement_detail"),
	/**
	 * Each of these two has its own id; the constant chosen, not the send method called, decides
	 * which id a report goes under.
	 */
	ENTER_NEWS_DETAIL("enter_news_detail"),
	NEWS_DETAIL_OPEN_TIME("news_detail_open_time"),
	/**
	 * feed返回，点击查看通知记录
	 */
	ENTER_HOMEWORK_CHECK_RECORD("enter_homework_check_record"),
	/**
	 * 点击-->查看更多  活动
	 */
	AMUSEMENT_LIST_MORE_CLICKED("amusement_list_more_clicked"),
	/**
	 * 点击-->发起活动  活动
	 */
	AMUSEMENT_LIST_PUBLISH_CLICKED("amusement_list_publish_clicked"),
	/**
	 * 查看^^^~~~活动
	 */
	AMUSEMENT_LIST_DIALOG_CHECK_CLICKED("amusement_list_dialog_check_clicked"),
	/**
	 * 发起^^^~~~活动
	 */
	AMUSEMENT_LIST_DIALOG_PUBLISH_CLICKED("amusement_list_dialog_publish_clicked"),

	/**
	 * 扬帆起航
	 */
	AMUSEMENT_PUBLISH_ACTIVITY_OPENED("amusement_publish_activity_opened"),

	/**
	 * 发布活动
	 */
	AMUSEMENT_PUBLISH_ACTIVITY_PUBLISH_CLICKED("amusement_publish_activity_publish_clicked"),

	/**
	 * 活动 发布 邀请他人
	 */
	AMUSEMENT_PUBLISH_SUCCESS_AND_INVITE("amusement_publish_success_and_invite"),

	/**
	 * 活动 发布 不邀请
	 */
	AMUSEMENT_PUBLISH_SUCCESS_AND_NO_INVITE("amusement_publish_success_and_no_invite"),

	/**
	 * *******************活动 - detail*****************************
	 */
	AMUSEMENT_DETAIL_MORE_CLICKED("amusement_detail_more_clicked"),

	/**
	 * Ids in this block are the constant name in lower case. That holds only in places: several
	 * ids elsewhere use camel case, such as newsDetail_page_like_btn.
	 */
	AMUSEMENT_DETAIL_MORE_EDIT("amusement_detail_more_edit"),

	AMUSEMENT_DETAIL_MORE_DELETE("amusement_detail_more_delete"),

	/**
	 * Its id mirrors the constant name in lower case.
	 */
	AMUSEMENT_CAMERA_PUBLISH("amusement_camera_publish"),

	/**
	 * 班级列表上的更多按钮
	 */
	CLASS_BANNER_CLICKED("class_banner_clicked"),

	/**
	 * 课程列表上的更多按钮
	 */
	LESSON_BANNER_CLICKED("lesson_banner_clicked"),

	/**
	 * 修改背景图片
	 */
	SCHOOL_BACKGROUND_CHANGE("school_background_change"),

	/**
	 * 学生素质评级item，总览列表item进入
	 */
	PERFORMANCESTATISTIC_DETAILBTNEVENT("performanceStatistic_detailBtnEvent"),

	/**
	 * 作业统计item，总览列表item进入
	 */
	HOMEWORKSTATISTIC_DETAILBTNEVENT("homeworkStatistic_detailBtnEvent"),

	/**
	 * Nothing in the enum checks that ids are unique, so two constants given the same string would
	 * merge into one event.
	 */
	USERPROFILE_ACCOUNT_CHANGE("userprofile_account_change"),
	USERPROFILE_BINDPHONE("userprofile_bindphone"),
	USERPROFILE_BINDPHONE_SURE("userprofile_bindphone_sure"),
	USERPROFILE_GENDER_CHANGE("userprofile_gender_change"),

	/**
	 * Ids are sent exactly as spelled here, so any spelling change to the string starts a new
	 * event id.
	 */
	GARDEN_SHCOOLMANAGER_LIST_RULE("garden_shcoolmanager_list_rule"),
	GARDEN_EXCHANGE("garden_exchange"),
	GARDEN_HELP("garden_help"),
	GARDEN_LEARDER_MINE("garden_learder_mine"),
	/**
	 * 我的 动态面积 中第三方插件的入口
	 */
	MINE_DYNAMIC_PLUGIN_ITEM("mine_dynamic_plugin_item"),

	/**
	 * 开通三方服务之后，在邀请老师页面点击第三方入口
	 */
	INVATE_PLATFORM("invate_platform"),

	/**
	 * 点击班级相册页中消息按钮
	 */
	ALBUM_MESSAGE_BTN("album_message_btn"),
	/*
	 * 从点击消息按钮到清除消息的时间
	 */
	ALBUM_MESSAGE_CLEAR("album_message_clear"),
	/*
	 * 点击班级管理部分的班级数量进入统计页
	 */
	HOMEWORK_PAGE_MANAGER_CLASSCOUNT_BTN("homework_page_manager_classCount_btn"),
	/*
	 * 点击班级管理部分的教师数量进入统计页
	 */
	HOMEWORK_PAGE_MANAGER_TEACHERCOUNT_BTN("homework_page_manager_teacherCount_btn"),
	/*
	 * 点击今日作业部分的发布数量进入统计页
	 */
	HOMEWORK_PAGE_MANAGER_HOMEWORKCOUNT_BTN("homework_page_manager_homeworkCount_btn"),
	/*
	 * 点击行为规范板块中的班级数量跳转至页面
	 */
	BEHAVIOUR_PAGE_MANAGER_CLASSCOUNT_BTN("behaviour_page_manager_classCount_btn"),
	/*
	 * 点击行为规范板块中的教师数量跳转至页面
	 */
	BEHAVIOUR_PAGE_MANAGER_TEACHERCOUNT_BTN("behaviour_page_manager_teacherCount_btn"),
	/*
	 * 活动的浏览时长
	 */
	AMUSEMENT_DETAIL_OPEN_TIME("amusement_detail_open_time"),
	/*
	 * 消息列表进入责任阅卷聊天布局
	 */
	SESSIONLIST_ITEM_TOUCHED("sessionList_item_touched"),
	/*
	 * 投票活动中点击参与按钮
	 */
	VOTEACTIVITYDETAIL_JOIN_BTN("voteActivityDetail_join_btn"),
	/*
	 * 在发布投票活动内容中点击列表切换点击次数
	 */
	VOTEACTIVITYDDETAIL_LISTSWITCH_BTN("voteActivityDdetail_listSwitch_btn"),
	/*
	 * 在发布投票活动内容中点击语音播放键
	 */
	VOTEACTIVITYDDETAIL_AUDIOPLAY_BTN("voteActivityDdetail_audioPlay_btn"),
	/*
	 * 在班级动态中点击投票活动项
	 */
	VOTEACTIVITYDETAIL_FEED_CLICKED("voteActivityDetail_feed_clicked"),
	/*
	 * 在我的投票活动列表中点击具体投票活动项
	 */
	VOTEACTIVITYDETAIL_MYDETAIL_BTN("voteActivityDetail_myDetail_btn"),
	/*
	 * 在投票活动详情中点击邀请他人
	 */
	VOTEACTIVITYDETAIL_INVITE_BTN("voteActivityDetail_invite_btn"),
	/*
	 * 在我的投票活动列表-活动详情页点击邀请他人
	 */
	VOTEACTIVITYDETAIL_MYDETAIL_INVITE_BTN("voteActivityDetail_myDetail_invite_btn"),
	/*
	 * 在发布通知页面点击定时发布按钮
	 */
	SENDNOTICE_PAGE_TIMER_BTN("sendNotice_page_timer_btn"),
	/*
	 * 在发布通知页面点击完成按钮
	 */
	SENDNOTICE_PAGE_TIMESELECTEDDONE_BTN("sendNotice_page_timeSelectedDone_btn"),

	/*
	 * 在发布通知列表页面点击预发布列表按钮
	 */
	NOTICE_PAGE_PRE_RELEASELIST_BTN("notice_page_pre_releaseList_btn"),
	/**
	 * 在编辑通知内容页面点击删除按钮
	 */
	NOTICE_PRE_LIST_PAGE_DELETE_BTN("notice_pre_list_page_delete_btn"),

	/*
	 * 在主页个人中心点击“设置生日”按钮
	 */
	USERDETAIL_PAGE_SETBIRTHDAY_BTN("userDetail_page_setBirthday_btn"),
	/*
	 * 在设置生日的日历中点击“完成”按钮
	 */
	USERDETAIL_PAGE_SETBIRTHDAYDONE_BTN("userDetail_page_setBirthdayDone_btn"),

	/*
	 * 在新闻详情页点击底部分享按钮
	 */
	NEWSDETAIL_PAGE_BOTTOMSHARE_BTN("newsDetail_page_bottomShare_btn"),
	/*
	 * 在新闻详情页点击点赞按钮
	 */
	NEWSDETAIL_PAGE_LIKE_BTN("newsDetail_page_like_btn"),
	/*
	 * 在主界面对出现的系统推送通知进行收藏
	 */
	PUSH_RECEIVER_NOTIFICATION_COLLECTION("push_receiver_notification_collection"),
	/**
	 * 开屏广告
	 */
	SPLASH_CLICK_EVENT("splash_click_event"),
	/**
	 * 活动音频播放
	 */
	ACTIVITYDETAIL_SUMMARY_AUDIO_BTN("activityDetail_summary_audio_btn");

	;

	/**
	 * Parameters pending for the next report call, held on the constant itself. A
	 * putParam-then-report chain must therefore finish before another caller uses the same
	 * constant.
	 */
	private HashMap eventParams = new HashMap();
	private String eventName;
	/**
	 * -1 means no value is pending. report checks duration >= 0, so 0 is sent as a real value.
	 */
	private int duration = -1;

	/**
	 * Stores only the id; for every constant, the params start empty and the duration starts at
	 * -1.
	 */
	private StatEvent(String eventName) {
		this.eventName = eventName;
	}

	/**
	 * Returns the id string rather than the constant name; DurationTimer passes this to
	 * MobclickAgent as the event id.
	 */
	@Override
	public String toString() {
		return eventName;
	}

	/**
	 * Sends only the id; any params or duration gathered by putParam and setDuration stay pending
	 * for the next report call.
	 */
	public void reportEvent() {
		Logger.d("umeng onEvent " + eventName);
		MobclickAgent.onEvent(AppContext.getContext(), eventName);
	}

	/**
	 * Builds a fresh one-entry map keyed "type" for this call alone; it neither reads nor clears
	 * the pending eventParams.
	 */
	public void reportEventWithType(String type) {
		HashMap<String, String> map = new HashMap<>();
		map.put("type", type);
		MobclickAgent.onEvent(AppContext.getContext(), eventName, map);
	}

	/**
	 * Chains with setDuration and report. Putting the same key twice keeps the later value, since
	 * HashMap replaces it.
	 */
	public StatEvent putParam(String key, String value) {
		this.eventParams.put(key, value);
		return this;
	}

	/**
	 * A negative value, like the -1 default, means report sends no value.
	 */
	public StatEvent setDuration(int duration) {
		this.duration = duration;
		return this;
	}

	/**
	 * Picks one of four SDK calls. For example, putParam("tab","new").setDuration(120).report()
	 * calls onEventValue with the map and 120, while with neither set it calls plain onEvent with
	 * the id alone.
	 */
	public void report() {
		if (eventParams.isEmpty()) {
			if (duration >= 0) {
				MobclickAgent.onEventValue(AppContext.getContext(), eventName, null, duration);
			} else {
				MobclickAgent.onEvent(AppContext.getContext(), eventName);

			}
		} else {
			if (duration >= 0) {
				MobclickAgent.onEventValue(AppContext.getContext(), eventName, eventParams, duration);
			} else {
				MobclickAgent.onEvent(AppContext.getContext(), eventName, eventParams);
			}
		}
		// Each report sends only what was set for it.
		eventParams = new HashMap();
		duration = -1;
	}

}
