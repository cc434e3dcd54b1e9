/*
 * Routes the app's server calls through one Volley request queue that runs over an OkHttp
 * transport, and offers two calling styles on top of it. Callback-style methods build a protocol
 * object holding the caller's ResponseCallback and hand it to the static sendRequest family. That
 * family wraps the protocol in a ByteArrayRequest, tags it and enqueues it, or in debug mode
 * answers a silent protocol locally with a serialized success reply. Observable-style methods
 * build the same kind of protocol without a callback, call its execute() and cast each emitted
 * item to the expected Thrift response class. The queue is static but created only by the
 * singleton constructor, so getInstance() has to run before any static send method is used.
 */
package com.qualatec.cloudcampus.net;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.squareup.okhttp.OkHttpClient;
import com.qualatec.common.util.StringUtils;
import com.qualatec.appframework.util.DebugConfig;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.cloudcampus.net.protocol.business.AdoptAnswerProtocol;
import com.qualatec.cloudcampus.net.protocol.business.CheckConfigUpdateProtocol;
import com.qualatec.cloudcampus.net.protocol.business.LoginRequest;
import com.qualatec.cloudcampus.net.protocol.business.CheckVersionUpdateProtocol;
import com.qualatec.cloudcampus.net.protocol.business.ChangeUserInfoProtocol;
import com.qualatec.cloudcampus.net.protocol.business.ClassPerformanceReportProtocol;
import com.qualatec.cloudcampus.net.protocol.business.ClearCountProtocol;
import com.qualatec.cloudcampus.net.protocol.business.ConfirmSchoolNoticeProtocol;
import com.qualatec.cloudcampus.net.protocol.business.CreditOperationListProtocol;
import com.qualatec.cloudcampus.net.protocol.business.DelAmusementProtocol;
import com.qualatec.cloudcampus.net.protocol.business.DelHomeworkProtocol;
import com.qualatec.cloudcampus.net.protocol.business.DelNoticeProtocol;
import com.qualatec.cloudcampus.net.protocol.business.DelSchoolNoticeProtocol;
import com.qualatec.cloudcampus.net.protocol.business.ExchangeScaleProtocol;
import com.qualatec.cloudcampus.net.protocol.business.ExchangeUserCreditProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetAddressBookProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetAmusementProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetAmusementStatisticsProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetBannerListProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetBehaviorCountListProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetBehaviorCountProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetClassListProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetCourseInfoPluginListProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetExamConfigProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetExamSumProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetFavoriteListProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetFeedListProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetFeedProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetHomeWorkFeedBackByClassProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetHomeworkCountListProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetHomeworkCountProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetHomeworkCheckFeedbackProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetHomeworkDetailProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetHomeworkListProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetHomeworkReviewListProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetLearningAnalysisListProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetLearningAnalysisProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetLessonInfoPluginListProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetMainPluginListProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetMyAmusementListProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetMyFeedListProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetNewsCategoryListProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetNewsCommentListProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetNewsDetailProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetNewsListPageProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetNewsTop10Protocol;
import com.qualatec.cloudcampus.net.protocol.business.GetPerformanceReportConfigProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetReceiverListProtocol;
import com.qualatec.cloudcampus.net.protocol.business.GetSplashScreenListProtocol;
import com.qualatec.cloudcampus.net.protocol.business.PreNoticeListProtocol;
import com.qualatec.cloudcampus.net.protocol.business.UserProfilePluginListProtocol;
import com.qualatec.cloudcampus.net.protocol.business.HelloProtocol;
import com.qualatec.cloudcampus.net.protocol.business.LatestAlbumProtocol;
import com.qualatec.cloudcampus.net.protocol.business.LoginSxyxyRequest;
import com.qualatec.cloudcampus.net.protocol.business.ModifyAmusementRequest;
import com.qualatec.cloudcampus.net.protocol.business.ModifyUserInfoRequest;
import com.qualatec.cloudcampus.net.protocol.business.NoticeCheckFeedbackProtocol;
import com.qualatec.cloudcampus.net.protocol.business.NoticeFeedProtocol;
import com.qualatec.cloudcampus.net.protocol.business.NoticeListByAppProtocol;
import com.qualatec.cloudcampus.net.protocol.business.PaperProtocol;
import com.qualatec.cloudcampus.net.protocol.business.PerformanceReportProtocol;
import com.qualatec.cloudcampus.net.protocol.business.PostAmusementRequest;
import com.qualatec.cloudcampus.net.protocol.business.PostAnswerFeedbackRequest;
import com.qualatec.cloudcampus.net.protocol.business.PostCommentRequest;
import com.qualatec.cloudcampus.net.protocol.business.PostFeedActionRequest;
import com.qualatec.cloudcampus.net.protocol.business.PostFeedReportRequest;
import com.qualatec.cloudcampus.net.protocol.business.PostFeedRequest;
import com.qualatec.cloudcampus.net.protocol.business.PostHomeworkRequest;
import com.qualatec.cloudcampus.net.protocol.business.PostNewsActionRequest;
import com.qualatec.cloudcampus.net.protocol.business.PostNoticeFeedRequest;
import com.qualatec.cloudcampus.net.protocol.business.PostOAActionRequest;
import com.qualatec.cloudcampus.net.protocol.business.PostPaperFeedbackRequest;
import com.qualatec.cloudcampus.net.protocol.business.PostQuestionRequest;
import com.qualatec.cloudcampus.net.protocol.business.PostSchoolBackgroundImgProtocol;
import com.qualatec.cloudcampus.net.protocol.business.PostSchoolNoticeProtocol;
import com.qualatec.cloudcampus.net.protocol.business.PostWriteCommentProtocol;
import com.qualatec.cloudcampus.net.protocol.business.PublishHomeworkProtocol;
import com.qualatec.cloudcampus.net.protocol.business.RecordPerformanceReportRequest;
import com.qualatec.cloudcampus.net.protocol.business.RefuseAnswerProtocol;
import com.qualatec.cloudcampus.net.protocol.business.RegisterUserProtocol;
import com.qualatec.cloudcampus.net.protocol.business.ReportPushInfoProtocol;
import com.qualatec.cloudcampus.net.protocol.business.ReportStatProtocol;
import com.qualatec.cloudcampus.net.protocol.business.ReviewSubjectListProtocol;
import com.qualatec.cloudcampus.net.protocol.business.SchoolNoticeFeedBackProtocol;
import com.qualatec.cloudcampus.net.protocol.business.SchoolTeacherCreditRankProtocol;
import com.qualatec.cloudcampus.net.protocol.business.SendShortMsgProtocol;
import com.qualatec.cloudcampus.net.protocol.business.SendShortMsgToNewNumberProtocol;
import com.qualatec.cloudcampus.net.protocol.business.SwitchUserProtocol;
import com.qualatec.cloudcampus.net.protocol.business.SyncCountProtocol;
import com.qualatec.cloudcampus.net.protocol.business.SystemNoticeProtocol;
import com.qualatec.cloudcampus.net.protocol.business.TeacherInfoProtocol;
import com.qualatec.cloudcampus.net.protocol.business.UserPasswordProtocol;
import com.qualatec.cloudcampus.net.protocol.business.UserProfileInfoProtocol;
import com.qualatec.cloudcampus.net.protocol.business.PostSchoolBackgroundImgRsp;
import com.qualatec.cloudcampus.net.request.ByteArrayRequest;
import com.qualatec.cloudcampus.net.request.OkHttpStack;
import logging.core.Logger;
import com.qualatec.thrift.analysis.ReportStatRsp;
import com.qualatec.thrift.cloudcampus.AmusementInfo;
import com.qualatec.thrift.cloudcampus.Audio;
import com.qualatec.thrift.cloudcampus.CheckConfigUpdateRsp;
import com.qualatec.thrift.cloudcampus.ConfigStatus;
import com.qualatec.thrift.cloudcampus.ConfirmSchoolNoticeRsp;
import com.qualatec.thrift.cloudcampus.ConfirmType;
import com.qualatec.thrift.cloudcampus.DelAmusementRsp;
import com.qualatec.thrift.cloudcampus.ExchangeScaleRsp;
import com.qualatec.thrift.cloudcampus.ExchangeUserCreditRsp;
import com.qualatec.thrift.cloudcampus.FeedOperation;
import com.qualatec.thrift.cloudcampus.GetAddressBookRsp;
import com.qualatec.thrift.cloudcampus.GetAmusementRsp;
import com.qualatec.thrift.cloudcampus.GetBannerListRsp;
import com.qualatec.thrift.cloudcampus.GetBehaviorCountListRsp;
import com.qualatec.thrift.cloudcampus.GetBehaviorCountRsp;
import com.qualatec.thrift.cloudcampus.GetClassListRsp;
import com.qualatec.thrift.cloudcampus.GetExamConfigRsp;
import com.qualatec.thrift.cloudcampus.GetExamSumRsp;
import com.qualatec.thrift.cloudcampus.GetFeedListRsp;
import com.qualatec.thrift.cloudcampus.GetHomeWorkFeedBackByClassRsp;
import com.qualatec.thrift.cloudcampus.GetHomeworkCountListRsp;
import com.qualatec.thrift.cloudcampus.GetHomeworkCountRsp;
import com.qualatec.thrift.cloudcampus.GetHomeworkListRsp;
import com.qualatec.thrift.cloudcampus.GetMyAmusementListRsp;
import com.qualatec.thrift.cloudcampus.GetNewsCommentListRsp;
import com.qualatec.thrift.cloudcampus.GetNewsDetailRsp;
import com.qualatec.thrift.cloudcampus.GetNewsListPageRsp;
import com.qualatec.thrift.cloudcampus.GetNewsTop10Rsp;
import com.qualatec.thrift.cloudcampus.GetNoticeListByAPPRsp;
import com.qualatec.thrift.cloudcampus.GetPerformanceReportConfigRsp;
import com.qualatec.thrift.cloudcampus.GetPerformanceReportRsp;
import com.qualatec.thrift.cloudcampus.GetPreNoticeListRsp;
import com.qualatec.thrift.cloudcampus.GetReceiverListRsp;
import com.qualatec.thrift.cloudcampus.GetSchoolNoticeFeedBackRsp;
import com.qualatec.thrift.cloudcampus.GetSchoolTeacherCreditRankRsp;
import com.qualatec.thrift.cloudcampus.GetSystemNoticeRsp;
import com.qualatec.thrift.cloudcampus.GetUserCreditOperationListRsp;
import com.qualatec.thrift.cloudcampus.GetUserLatestAlbumRsp;
import com.qualatec.thrift.cloudcampus.GetUserProfileInfoRsp;
import com.qualatec.thrift.cloudcampus.LinkText;
import com.qualatec.thrift.cloudcampus.LoginRsp;
import com.qualatec.thrift.cloudcampus.ModifyAmusementRsp;
import com.qualatec.thrift.cloudcampus.ModifyUserInfoRsp;
import com.qualatec.thrift.cloudcampus.NoticePageContext;
import com.qualatec.thrift.cloudcampus.NoticeScope;
import com.qualatec.thrift.cloudcampus.PerformanceReportRecord;
import com.qualatec.thrift.cloudcampus.PostAmusementRsp;
import com.qualatec.thrift.cloudcampus.PostCommentRsp;
import com.qualatec.thrift.cloudcampus.PostFeedActionRsp;
import com.qualatec.thrift.cloudcampus.PostFeedReportRsp;
import com.qualatec.thrift.cloudcampus.PostFeedRsp;
import com.qualatec.thrift.cloudcampus.PostNewsActionRsp;
import com.qualatec.thrift.cloudcampus.PostQuestionRsp;
import com.qualatec.thrift.cloudcampus.PostSchoolNoticeRsp;
import com.qualatec.thrift.cloudcampus.PostWriteCommentRsp;
import com.qualatec.thrift.cloudcampus.ProfileItem;
import com.qualatec.thrift.cloudcampus.RecordPerformanceReportRsp;
import com.qualatec.thrift.cloudcampus.RegisterUserRsp;
import com.qualatec.thrift.cloudcampus.SendShortMsgToNewNumberRsp;
import com.qualatec.thrift.cloudcampus.Share;
import com.qualatec.thrift.cloudcampus.SwitchUserRsp;
import com.qualatec.thrift.cloudcampus.UserInfo;
import com.qualatec.thrift.common.CheckVersionUpdateRsp;
import com.qualatec.thrift.common.CommonPageContext;
import com.qualatec.thrift.common.Gender;
import com.qualatec.thrift.common.Result;
import com.qualatec.thrift.common.ResultCode;
import com.qualatec.thrift.homeworkcheck.AdoptAnswerRsp;
import com.qualatec.thrift.homeworkcheck.GetHomeworkDetailRsp;
import com.qualatec.thrift.homeworkcheck.GetHomeworkReviewListRsp;
import com.qualatec.thrift.homeworkcheck.GetLearningAnalysisListRsp;
import com.qualatec.thrift.homeworkcheck.GetLearningAnalysisRsp;
import com.qualatec.thrift.homeworkcheck.GetPaperRsp;
import com.qualatec.thrift.homeworkcheck.GetReviewSubjectListRsp;
import com.qualatec.thrift.homeworkcheck.GetTeacherInfoRsp;
import com.qualatec.thrift.homeworkcheck.PageData;
import com.qualatec.thrift.homeworkcheck.PostAnswerFeedbackRsp;
import com.qualatec.thrift.homeworkcheck.PostHomeworkRsp;
import com.qualatec.thrift.homeworkcheck.PostPaperFeedbackRsp;
import com.qualatec.thrift.homeworkcheck.RefuseAnswerRsp;
import com.qualatec.thrift.plugin.ClearCountRsp;
import com.qualatec.thrift.plugin.GetCourseInfoPluginListRsp;
import com.qualatec.thrift.plugin.GetLessonInfoPluginListRsp;
import com.qualatec.thrift.plugin.GetMainPluginListRsp;
import com.qualatec.thrift.plugin.GetNewsCategoryListRsp;
import com.qualatec.thrift.plugin.GetUserProfilePluginListRsp;
import com.qualatec.thrift.plugin.Plugin;
import com.qualatec.thrift.plugin.SyncCountRsp;
import com.qualatec.thrift.splashscreen.GetSplashScreenListRsp;

import java.nio.ByteBuffer;
import java.util.List;

import org.apache.thrift.TBase;

import rx.Observable;

/**
 * 处理网络请求的单例
 * 
 */
public class NetworkManager {
	/**
	 * Default tag given by addRequestWithTag to requests sent without a tag of their own.
	 * cancelPendingRequests() cancels by this value, so it reaches requests sent with no usable
	 * tag but not those given a caller-chosen tag.
	 */
	private static final String TAG = "tag";
	/**
	 * Shared by every static send method, but assigned only in the private constructor, so it
	 * stays null until getInstance() has created the singleton at least once.
	 */
	private static RequestQueue requestQueue;
	/**
	 * Declared volatile so the double-checked locking in getInstance() publishes a fully
	 * constructed instance, with the queue already assigned, to other threads.
	 */
	private static volatile NetworkManager instance = null;

	private NetworkManager() {
		OkHttpClient client = new OkHttpClient();
		// Volley.newRequestQueue creates and starts the queue with the application context.
		// Passing an OkHttpStack makes requests travel over the OkHttpClient built just above
		// rather than over Volley's default stack. Because the field is static, a second
		// construction would replace the queue. The private constructor and getInstance() keep it
		// to one construction.
		requestQueue = Volley.newRequestQueue(MainApplication.getInstance(),
				new OkHttpStack(client));
	}

	public static NetworkManager getInstance() {
		// The first check skips locking once the instance exists. The second check inside the lock
		// stops two threads that both saw null from each running the constructor and each
		// replacing the static queue.
		if (instance == null) {
			synchronized (NetworkManager.class) {
				if (instance == null) {
					instance = new NetworkManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Enqueues a prebuilt request as it is, without applying the default tag.
	 * cancelPendingRequests() does not reach such a request unless the caller tagged it with the
	 * same value. Like every static sender here, it needs the queue that getInstance() creates.
	 */
	public static void addRequest(Request request) {
		requestQueue.add(request);
	}

	public static void sendRequest(BaseProtocol protocol) {

		// In debug mode a protocol flagged silent never reaches the network. This overload has no
		// listener of its own, so deliverLocalResponse is handed nulls and builds no reply here.
		if (DebugConfig.isDebug() && protocol.isSilent()) {
			deliverLocalResponse(protocol, null, null);
			return;
		}

		ByteArrayRequest request = new ByteArrayRequest(protocol);
		// A null tag makes addRequestWithTag fall back to TAG, so this request is one that
		// cancelPendingRequests() and switchUser() will cancel.
		addRequestWithTag(request, null);
	}

	/**
	 * Works like sendRequest, but passes a per-request timeout in milliseconds to
	 * ByteArrayRequest. fetchAddressBook is the caller in this class and passes 30000, that is 30
	 * seconds. The request still gets the default tag, and the same debug short-cut applies before
	 * any request is built.
	 */
	public static void sendRequestWithTimeout(BaseProtocol protocol,
			int timeoutMillSeconds) {

		if (DebugConfig.isDebug() && protocol.isSilent()) {
			deliverLocalResponse(protocol, null, null);
			return;
		}

		ByteArrayRequest request = new ByteArrayRequest(protocol,
				timeoutMillSeconds);
		addRequestWithTag(request, null);
	}

	/**
	 * Variant for callers that supply their own Volley listeners and a tag. The listeners go
	 * straight into ByteArrayRequest. A non-empty tag lets the caller later cancel just these
	 * requests with cancelRequestsByTag, while cancelPendingRequests() leaves them running.
	 */
	public static void sendRequestWithTag(BaseProtocol protocol,
			Response.Listener<byte[]> listener, Response.ErrorListener errorListener,
			String tag) {

		// Here the listener is passed through. In debug mode a silent protocol therefore gets a
		// synthetic success reply delivered synchronously, on the calling thread, before this
		// method returns.
		if (DebugConfig.isDebug() && protocol.isSilent()) {
			deliverLocalResponse(protocol, listener, errorListener);
			return;
		}

		ByteArrayRequest request = new ByteArrayRequest(protocol, listener,
				errorListener);
		addRequestWithTag(request, tag);

	}

	/**
	 * Builds the bytes a real server reply would carry: a Thrift Response whose header comes from
	 * the protocol, whose body is the protocol's placeholder message serialized, and whose result
	 * is RetCode_Ok with an empty message. errorListener is accepted but never called. When
	 * listener is null the method does nothing at all.
	 */
	private static void deliverLocalResponse(BaseProtocol protocol,
			Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
		if (listener != null) {
			com.qualatec.thrift.common.Response response = new com.qualatec.thrift.common.Response();
			response.header = protocol.buildHeader();
			// The placeholder message is serialized with the same helper that serializes the whole
			// response below, so the body has the same encoding as a real one.
			response.body = ThriftMessageUtil.serialize(protocol
					.getPlaceholder());
			response.result = new Result(ResultCode.RetCode_Ok, "");
			// array() hands over the backing array of the serialized buffer, and those bytes are
			// what the listener receives as the raw response.
			byte[] byteValue = ThriftMessageUtil.serialize(response).array();
			// Called directly rather than through the queue's response delivery, so the listener
			// runs on whatever thread called the send method.
			listener.onResponse(byteValue);

		}
	}

	private static void addRequestWithTag(Request request, String tag) {

		// Any tag that fails the non-empty check falls back to TAG. Every request enqueued through
		// this method therefore carries some tag, which the cancel methods rely on.
		if (StringUtils.isNotEmpty(tag)) {
			request.setTag(tag);
		} else {
			request.setTag(TAG);
		}
		// add returns at once. The network work and the later listener calls happen through
		// Volley's own threads and delivery.
		requestQueue.add(request);
	}

	/**
	 * Cancels only requests carrying the default TAG, that is those sent through the static send
	 * methods without a tag of their own. Requests given a caller-chosen tag, and requests added
	 * untagged through addRequest, keep running.
	 */
	public void cancelPendingRequests() {
		cancelRequestsByTag(TAG);
	}

	/**
	 * Volley cancels every queued or in-flight request whose tag equals this value. A cancelled
	 * request's listener is not called with its response.
	 */
	public void cancelRequestsByTag(String tag) {
		requestQueue.cancelAll(tag);
	}

	/**
	 * Callback handed to protocol objects by the callback-style methods. onSuccess has an empty
	 * default, so an implementation may choose to handle only errors. onError has no default, so
	 * every implementation must provide it; it receives a tag string and an int type.
	 */
	public interface ResponseCallback<T extends TBase> {
		default void onSuccess(T rsp) {
		}

		void onError(String tag, int type);
	}

	/**
	 * Adds no members of its own. Any Callback can be passed wherever a ResponseCallback with the
	 * same response type is expected.
	 */
	public interface Callback<T extends TBase> extends ResponseCallback<T> {
	}

	// /////////////////////// 上面是基础部分 ////////////////////////////////////////

	/**
	 * @param callback
	 * @param text
	 */
	public void sendStringRequest(ResponseCallback callback, String text) {
		// Hands HelloProtocol the callback and the text. Like every callback-style method here, it
		// returns at once, and the result arrives only through the callback.
		sendRequest(new HelloProtocol(callback, text));
	}

	/**
	 * @param callback
	 * @param mobile
	 * @param code
	 * @param nick
	 * @param pwd
	 * @param schoolId
	 */
	public void sendStringsRequest(ResponseCallback callback, String mobile,
			String code, String nick, String pwd, String schoolId) {
		// Builds a LoginRequest from the five strings, passed positionally in the order mobile,
		// code, nick, pwd, schoolId. Swapping two arguments at a call site would go unnoticed,
		// since all five are Strings.
		sendRequest(new LoginRequest(callback, mobile, code, nick,
				pwd, schoolId));
	}

	/**
	 * @param callback
	 * @param id
	 */
	public void sendRequestByString(ResponseCallback callback, String id) {
		// Sends a ReportPushInfoProtocol that carries only the id string.
		sendRequest(new ReportPushInfoProtocol(callback, id));
	}

	public void sendPluginListRequest(ResponseCallback callback,
			List<Plugin> pluginList) {
		// The plugin list is wrapped in a one-element Object[], the generic argument form many
		// protocol constructors here accept. The Observable variant below sends no list.
		sendRequest(new GetMainPluginListProtocol(callback,
				new Object[] { pluginList }));
	}

	public Observable<GetMainPluginListRsp> getMainPluginList() {
		// cast makes the Observable signal a ClassCastException error if execute() emits anything
		// that is not a GetMainPluginListRsp. Every Observable method below relies on this same
		// pattern.
		return new GetMainPluginListProtocol().execute().cast(
				GetMainPluginListRsp.class);
	}

	/**
	 * OA获取所有的信息
	 * 
	 * @param callback
	 * @param context
	 * @param maxFeedId
	 *            first to refresh: no need to set, load more : need to set
	 */
	public void sendFeedRequest(ResponseCallback callback,
			CommonPageContext context, long maxFeedId) {
		// The log string is concatenated on every call, before Logger decides whether to print it.
		Logger.debug("get Feeds context=" + context + ", actId = " + maxFeedId);
		// Whether this is a first load or a load-more is carried by maxFeedId alone. Target id and
		// target type are fixed at 0 here, while getFeedList lets the caller set both. The array
		// holds a context, a Long, a Long and a Short, in that order.
		sendRequest(new GetFeedListProtocol(callback, new Object[] { context,
				Long.valueOf(maxFeedId), Long.valueOf(0), Short.valueOf((short) 0) }));
	}

	public Observable<GetFeedListRsp> getFeedList(CommonPageContext context,
			long maxFeedId, long targetId, int targetType) {
		Logger.debug("get Feeds context=" + context + ", actId = " + maxFeedId);
		// targetType is narrowed to short by a cast, so values outside -32768 to 32767 keep only
		// their low 16 bits. For example, 65538 becomes 2.
		return new GetFeedListProtocol(context, Long.valueOf(maxFeedId),
				Long.valueOf(targetId), Short.valueOf((short) targetType))
				.execute().cast(GetFeedListRsp.class);
	}

	/**
	 * 发送OA
	 * 
	 * @param callback
	 * @param linkText
	 * @param receiverUserList
	 * @param id
	 * @param targetId
	 */
	public void sendPostFeed(ResponseCallback callback, LinkText linkText,
			List<String> receiverUserList, long id, long targetId) {
		// Packs linkText, the receiver ids and two boxed longs into an Object[]. The Observable
		// postFeed below also sends a target type and a Share, which this form does not.
		sendRequest(new PostFeedRequest(callback, new Object[] { linkText,
				receiverUserList, Long.valueOf(id), Long.valueOf(targetId) }));
	}

	public Observable<PostFeedRsp> postFeed(LinkText linkText,
			List<String> receiverUserList, long fakeId, long activityId,
			int targetType, Share share) {
		// The last constructor argument is null, the slot that postAudioFeed fills with an Audio,
		// so this posts a feed with no audio attached.
		return new PostFeedRequest(linkText, receiverUserList,
				Long.valueOf(fakeId), Long.valueOf(activityId),
				Integer.valueOf(targetType), share, null).execute().cast(
				PostFeedRsp.class);
	}

	/**
	 * 发送语音OA
	 * 
	 * @param linkText
	 * @param targetId
	 * @param file
	 * @param duration
	 */
	public Observable<PostFeedRsp> postAudioFeed(String linkText, long targetId, String file,
			int duration) {
		// Wraps the plain string in a LinkText and sends no receiver list and no Share. The fake
		// id is 0, the target type is fixed at 2, and an Audio is built from the file and its
		// duration.
		return new PostFeedRequest(new LinkText(linkText), null,
				Integer.valueOf(0), Long.valueOf(targetId),
				Integer.valueOf(2), null, new Audio(file, duration)).execute()
				.cast(PostFeedRsp.class);
	}

	public Observable<PostFeedReportRsp> postFeedReport(long id, String reason) {
		// Sends the feed id and the reason text as they are given.
		return new PostFeedReportRequest(id, reason).execute().cast(PostFeedReportRsp.class);
	}

	public Observable<CheckVersionUpdateRsp> checkVersionUpdate() {
		return new CheckVersionUpdateProtocol().execute().cast(
				CheckVersionUpdateRsp.class);
	}

	/**
	 * @param callback
	 * @param page
	 * @param isImmediate
	 * @param serverTime
	 */
	public void sendHomeworkListRequest(ResponseCallback callback,
			CommonPageContext page, boolean isImmediate, long serverTime) {
		// isImmediate and serverTime are boxed into the Object[] after the page context, in that
		// order.
		sendRequest(new GetHomeworkListProtocol(callback, new Object[] { page,
				Boolean.valueOf(isImmediate), Long.valueOf(serverTime) }));
	}

	public Observable<GetHomeworkListRsp> getHomeworkList(CommonPageContext page,
			boolean isImmediate, long serverTime) {
		// Sends the same three values as the callback form, but as separate constructor arguments
		// rather than an Object[].
		return new GetHomeworkListProtocol(page,
				Boolean.valueOf(isImmediate), Long.valueOf(serverTime))
				.execute().cast(GetHomeworkListRsp.class);
	}

	public void sendPostRequestWithIds(ResponseCallback callback,
			String homeWorkText, List<String> homeworkImgList,
			List<Long> receiverList, boolean isImmediate) {
		// Passes the text, the image list and the receiver ids through unchanged, with isImmediate
		// boxed as a Boolean.
		sendRequest(new PublishHomeworkProtocol(callback, homeWorkText,
				homeworkImgList, receiverList, Boolean.valueOf(isImmediate)));
	}

	public void sendLongRequest(ResponseCallback callback, long idx) {
		// Sends idx, boxed, as the only argument of DelHomeworkProtocol.
		sendRequest(new DelHomeworkProtocol(callback, Long.valueOf(idx)));
	}

	public void sendTwoLongRequest(ResponseCallback callback, long idx,
			long serverTime) {
		// Passes idx and serverTime, both boxed, in that order.
		sendRequest(new GetHomeworkCheckFeedbackProtocol(callback, Long
				.valueOf(idx), Long.valueOf(serverTime)));
	}

	/**
	 * This method and the two after it take no arguments. They differ only in the protocol built
	 * and the response class they cast to.
	 */
	public Observable<GetHomeworkCountRsp> getHomeworkCount() {
		return new GetHomeworkCountProtocol().execute().cast(
				GetHomeworkCountRsp.class);
	}

	public Observable<GetBehaviorCountRsp> getBehaviorCount() {
		return new GetBehaviorCountProtocol().execute().cast(
				GetBehaviorCountRsp.class);
	}

	public Observable<GetBehaviorCountListRsp> getBehaviorCountList() {
		return new GetBehaviorCountListProtocol().execute().cast(
				GetBehaviorCountListRsp.class);
	}

	public Observable<GetPerformanceReportRsp> getPerformanceReport(
			long timesmap) {
		// The time value is boxed and is the protocol's only argument. The reply is cast to
		// GetPerformanceReportRsp.
		return new ClassPerformanceReportProtocol(Long.valueOf(timesmap))
				.execute().cast(GetPerformanceReportRsp.class);
	}

	public void sendReportRequest(ResponseCallback callback,
			ConfirmType confirmType, long targetId) {
		// Sends the confirm type together with the boxed target id.
		sendRequest(new PostOAActionRequest(callback, confirmType, Long
				.valueOf(targetId)));
	}

	public void sendPageContextRequest(ResponseCallback callback,
			CommonPageContext pageContext, boolean isImmediate) {
		// The page context and the boxed isImmediate flag are the protocol's two arguments.
		sendRequest(new NoticeFeedProtocol(callback, pageContext, Boolean
				.valueOf(isImmediate)));
	}

	public void sendLongBoolRequest(ResponseCallback callback, long noticeId,
			boolean isImmediate) {
		// Sends the boxed notice id and immediacy flag to DelNoticeProtocol.
		sendRequest(new DelNoticeProtocol(callback, Long.valueOf(noticeId),
				Boolean.valueOf(isImmediate)));
	}

	public void sendIdsRequest(ResponseCallback callback,
			String noticeContext, List<String> noticeImgList,
			List<Long> receiverList, boolean sendShortMsg,
			long documentReceivers) {
		// The text, image list and receiver ids pass through unchanged. The sendShortMsg flag and
		// documentReceivers are boxed as Boolean and Long.
		sendRequest(new PostNoticeFeedRequest(callback, noticeContext,
				noticeImgList, receiverList, Boolean.valueOf(sendShortMsg),
				Long.valueOf(documentReceivers)));
	}

	public void sendLongPairRequest(ResponseCallback callback,
			long noticeOperationId, long noticeId) {
		// Operation id first, then notice id, both boxed. Reversing them at a call site compiles
		// without error, since both are longs.
		sendRequest(new NoticeCheckFeedbackProtocol(callback, Long
				.valueOf(noticeOperationId), Long.valueOf(noticeId)));
	}

	public void sendCommentRequest(ResponseCallback callback, long feedId,
			LinkText commentContent, UserInfo atInfo) {
		// atInfo goes into the array as given, so a null user is sent as a null element.
		sendRequest(new PostCommentRequest(callback, new Object[] {
				Long.valueOf(feedId), commentContent, atInfo }));
	}

	public Observable<PostCommentRsp> postComment(long targetId,
			LinkText linkText, UserInfo userInfo) {
		// Observable counterpart of sendCommentRequest, taking the same three values as separate
		// arguments.
		return new PostCommentRequest(Long.valueOf(targetId), linkText,
				userInfo).execute().cast(PostCommentRsp.class);
	}

	public void sendFeedActionRequest(ResponseCallback callback,
			FeedOperation feedOperation, Long targetId) {
		// targetId is already a Long, so it is placed in the array without boxing and may be null.
		sendRequest(new PostFeedActionRequest(callback, new Object[] {
				feedOperation, targetId }));
	}

	public Observable<PostFeedActionRsp> postFeedAction(FeedOperation feedOp,
			Long targetId) {
		// Here too the boxed targetId is passed through without conversion.
		return new PostFeedActionRequest(feedOp, targetId).execute().cast(
				PostFeedActionRsp.class);
	}

	public void sendContextLongRequest(ResponseCallback callback,
			CommonPageContext pagContext, long maxFeedId) {
		// Sends the page context and the boxed maxFeedId to GetFavoriteListProtocol.
		sendRequest(new GetFavoriteListProtocol(callback, pagContext, Long
				.valueOf(maxFeedId)));
	}

	/**
	 * This instance method shares the name sendRequest with the static sender. Overload resolution
	 * picks this one for a ResponseCallback argument and the static one for a BaseProtocol.
	 */
	public void sendRequest(ResponseCallback callback) {
		// An empty Object[] gives the protocol no extra arguments beyond the callback.
		sendRequest(new UserProfilePluginListProtocol(callback,
				new Object[] {}));
	}

	public Observable<GetUserProfilePluginListRsp> getUserProfilePluginList() {
		return new UserProfilePluginListProtocol().execute().cast(
				GetUserProfilePluginListRsp.class);
	}

	public void sendRequestWithContext(ResponseCallback callback,
			CommonPageContext context) {
		// Only the page context is sent with the callback.
		sendRequest(new GetMyFeedListProtocol(callback, context));
	}

	public void sendClassListRequest(ResponseCallback callback) {
		// Same empty-array form as the user profile plugin request above.
		sendRequest(new GetClassListProtocol(callback, new Object[] {}));
	}

	public Observable<GetClassListRsp> getClassList() {
		return new GetClassListProtocol().execute().cast(GetClassListRsp.class);
	}

	public void sendLongByteContextRequest(ResponseCallback callback,
			Long actId, Byte isImediate, CommonPageContext pageContext) {
		// actId and isImediate are already boxed, so null values pass straight into the array.
		sendRequest(new PerformanceReportProtocol(callback, new Object[] {
				actId, isImediate, pageContext }));
	}

	public void sendNoticeTargetRequest(ResponseCallback callback,
			ProfileItem prfileItem, String noticeOperation, String teacher,
			Long targetId, String mobile, String friendName) {
		// All six values after the callback go to ChangeUserInfoProtocol unchanged, in the order
		// received.
		sendRequest(new ChangeUserInfoProtocol(callback, prfileItem,
				noticeOperation, teacher, targetId, mobile, friendName));
	}

	public void sendStringIntRequest(ResponseCallback callback,
			String mobileNumber, int hiddenType) {
		// hiddenType is boxed as an Integer, after the mobile number.
		sendRequest(new SendShortMsgProtocol(callback, mobileNumber,
				Integer.valueOf(hiddenType)));
	}

	public void sendLongStringRequest(ResponseCallback callback, long userId,
			String PassWord) {
		// userId and PassWord are handed over as they are received.
		sendRequest(new UserPasswordProtocol(callback, userId, PassWord));
	}

	/**
	 * 获取绩点设置的配置
	 * 
	 * @param callback
	 */
	public void fetchPerformanceReportConfig(
			ResponseCallback<GetPerformanceReportConfigRsp> callback) {
		// Uses the empty Object[] form. The Observable variant below builds the same protocol with
		// its no-argument constructor instead.
		sendRequest(new GetPerformanceReportConfigProtocol(callback,
				new Object[] {}));
	}

	public Observable<GetPerformanceReportConfigRsp> getPerformanceReportConfig() {
		return new GetPerformanceReportConfigProtocol().execute().cast(
				GetPerformanceReportConfigRsp.class);
	}

	/**
	 * Feed项详情
	 */
	public void sendLongCallbackRequest(ResponseCallback callback, long feedId) {
		// feedId is boxed and is the protocol's only argument.
		sendRequest(new GetFeedProtocol(callback, Long.valueOf(feedId)));
	}

	/**
	 * 获取考试配置
	 * 
	 * @param callback
	 */
	public void fetchExamConfig(ResponseCallback<GetExamConfigRsp> callback) {
		// Same empty-array form as the other configuration requests.
		sendRequest(new GetExamConfigProtocol(callback, new Object[] {}));
	}

	public Observable<GetExamConfigRsp> getExamConfig() {
		return new GetExamConfigProtocol().execute().cast(
				GetExamConfigRsp.class);
	}

	public void getExamSummary(ResponseCallback<GetExamSumRsp> callback,
			CommonPageContext pageContext) {
		// Despite its get prefix this method is callback-based and returns nothing. The result
		// reaches only the callback.
		sendRequest(new GetExamSumProtocol(callback, pageContext));
	}

	/**
	 * 添加（上传）考试成绩
	 * 
	 * @param callback
	 * @param list
	 */
	public void recordPerformanceReport(
			ResponseCallback<RecordPerformanceReportRsp> callback,
			List<PerformanceReportRecord> list) {
		// The records list is passed through as is. Nothing in this method checks for a null or
		// empty list.
		sendRequest(new RecordPerformanceReportRequest(callback, list));
	}

	/**
	 * 清除小红点
	 * 
	 * @param callback
	 * @param type
	 */
	public void clearCount(ResponseCallback<ClearCountRsp> callback, String type) {
		// The type string is sent unchanged.
		sendRequest(new ClearCountProtocol(callback, type));
	}

	/**
	 * 同步小红点
	 * 
	 * @param callback
	 */
	public void syncCount(ResponseCallback<SyncCountRsp> callback) {
		// Passes null where other constructors receive an argument array. getSyncCount below uses
		// the no-argument constructor.
		sendRequest(new SyncCountProtocol(callback, null));
	}

	public Observable<SyncCountRsp> getSyncCount() {
		return new SyncCountProtocol().execute().cast(SyncCountRsp.class);
	}

	/**
	 * 获取每周活动列表
	 * 
	 * @param callback
	 * @param context
	 * @param startShowId
	 * @param endShowId
	 * @param isImediate
	 */
	public void sendMyAmusementListRequest(
			ResponseCallback<GetMyAmusementListRsp> callback,
			CommonPageContext context, long startShowId, long endShowId,
			boolean isImediate) {
		// Sends the page context, then the two boxed show ids and the boxed flag, in that order.
		sendRequest(new GetMyAmusementListProtocol(callback, context, Long
				.valueOf(startShowId), Long.valueOf(endShowId), Boolean
				.valueOf(isImediate)));
	}

	/**
	 * 获取某个活动
	 * 
	 * @param callback
	 * @param amuId
	 */
	public void fetchAmusement(ResponseCallback<GetAmusementRsp> callback,
			long amuId) {
		// Sends only amuId, in a one-element array. The Observable getAmusement also sends an
		// opId.
		sendRequest(new GetAmusementProtocol(callback, new Object[] { Long
				.valueOf(amuId) }));
	}

	/**
	 * 获取活动统计信息
	 * 
	 * @param callback
	 * @param context
	 */
	public void sendContextRequest(ResponseCallback callback,
			CommonPageContext context) {
		// Sends the page context to GetAmusementStatisticsProtocol.
		sendRequest(new GetAmusementStatisticsProtocol(callback, context));
	}

	/**
	 * 切换用户
	 * 
	 * @param callback
	 * @param userId
	 */
	public void switchUser(ResponseCallback<SwitchUserRsp> callback, long userId) {
		// Cancels the default-tagged requests first, so replies still pending for the previous
		// user are dropped. The switch request is enqueued afterwards and so is not hit by this
		// cancellation. Requests sent with their own tag keep running.
		cancelPendingRequests();
		sendRequest(new SwitchUserProtocol(callback, Long.valueOf(userId)));
	}

	/**
	 * 上报统计
	 * 
	 * @param callback
	 * @param dataType
	 * @param dataList
	 */
	public void reportStat(ResponseCallback<ReportStatRsp> callback,
			int dataType, List<ByteBuffer> dataList) {
		// Puts dataType, boxed, first in the Object[] and the list of buffers second.
		sendRequest(new ReportStatProtocol(callback, new Object[] { Integer
				.valueOf(dataType), dataList }));
	}

	public Observable<ReportStatRsp> getReportStat(int dataType,
			List<ByteBuffer> dataList) {
		// Same two values as reportStat, passed as separate constructor arguments.
		return new ReportStatProtocol(Integer.valueOf(dataType), dataList)
				.execute().cast(ReportStatRsp.class);
	}

	/**
	 * 获取用户最近访问的照片
	 * 
	 * @param callback
	 * @param professor
	 */
	public void fetchUserLatestAlbum(
			ResponseCallback<GetUserLatestAlbumRsp> callback, long professor) {
		// professor is boxed and is the protocol's only argument.
		sendRequest(new LatestAlbumProtocol(callback, Long.valueOf(professor)));
	}

	/**
	 * 名片夹，获取通信录
	 * 
	 * @param callback
	 */
	public void fetchAddressBook(ResponseCallback<GetAddressBookRsp> callback) {
		// Uses the timeout variant with 30000 ms, that is 30 seconds. The Observable
		// getAddressBook below sets no timeout in this class.
		sendRequestWithTimeout(new GetAddressBookProtocol(callback,
				new Object[] {}), 30000);
	}

	public Observable<GetAddressBookRsp> getAddressBook() {
		return new GetAddressBookProtocol().execute().cast(
				GetAddressBookRsp.class);
	}

	/**
	 * 获取开屏广告列表
	 * 
	 * @param callback
	 */
	public void fetchSplashScreenList(
			ResponseCallback<GetSplashScreenListRsp> callback) {
		// This protocol's constructor takes only the callback.
		sendRequest(new GetSplashScreenListProtocol(callback));
	}

	/**
	 * 接收者列表过滤规则配置
	 * 
	 * @param callback
	 */
	public void fetchReceiverList(
			ResponseCallback<GetReceiverListRsp> callback) {
		// Empty-array form. getReceiverList below is the Observable counterpart.
		sendRequest(new GetReceiverListProtocol(callback, new Object[] {}));
	}

	public Observable<GetReceiverListRsp> getReceiverList() {
		return new GetReceiverListProtocol().execute().cast(
				GetReceiverListRsp.class);
	}

	/**
	 * 查询配置更新
	 * 
	 * @param callback
	 * @param configStates
	 */
	public void checkConfigUpdate(
			ResponseCallback<CheckConfigUpdateRsp> callback,
			List<ConfigStatus> configStates) {
		// The list of config states is passed through unchanged.
		sendRequest(new CheckConfigUpdateProtocol(callback, configStates));
	}

	/**
	 * 获取积分变更记录
	 * 
	 * @param callback
	 * @param pageContext
	 */
	public void fetchUserCreditOperationList(
			ResponseCallback<GetUserCreditOperationListRsp> callback,
			CommonPageContext pageContext) {
		// Only the page context is sent.
		sendRequest(new CreditOperationListProtocol(callback, pageContext));
	}

	/**
	 * 积分兑换钻石
	 * 
	 * @param callback
	 * @param credit
	 */
	public void exchangeUserCredit(
			ResponseCallback<ExchangeUserCreditRsp> callback, long credit) {
		// The credit amount is boxed and is the only argument.
		sendRequest(new ExchangeUserCreditProtocol(callback, Long
				.valueOf(credit)));
	}

	/**
	 * 兑换比例
	 * 
	 * @param callback
	 */
	public void exchangeScale(ResponseCallback<ExchangeScaleRsp> callback) {
		// Takes only the callback. No amount is sent.
		sendRequest(new ExchangeScaleProtocol(callback));
	}

	/**
	 * 修改用户信息
	 * 
	 * @param callback
	 * @param modifyType
	 * @param Id
	 * @param phone
	 * @param constellation
	 * @param sex
	 * @param birthday
	 * @param campPeerID
	 * @param Introduce
	 * @param Emphasis
	 * @param isToTalbeUser
	 * @param AppsessionId
	 */
	public void modifyUserInfo(ResponseCallback<ModifyUserInfoRsp> callback,
			long modifyType, long Id, String phone, String constellation,
			Gender sex, String birthday, String campPeerID, String Introduce,
			boolean Emphasis, String AppsessionId) {
		// modifyType becomes a one-bit mask. Because the literal 1 is an int, the shift is int
		// arithmetic: only the low five bits of modifyType count, and the result is widened to
		// long afterwards. So modifyType 3 gives 8, 31 gives -2147483648, and 32 gives 1 again.
		// The other nine values follow in parameter order, with Id and Emphasis boxed.
		sendRequest(new ModifyUserInfoRequest(callback, new Object[] {
				Long.valueOf(1 << modifyType), Long.valueOf(Id), phone,
				constellation, sex, birthday, campPeerID, Introduce,
				Boolean.valueOf(Emphasis), AppsessionId }));
	}

	/**
	 * 获取上课配置
	 * 
	 * @param callback
	 */
	public void fetchLessonInfoPluginList(
			ResponseCallback<GetLessonInfoPluginListRsp> callback) {
		// Empty-array form. The Observable variant below uses the no-argument constructor.
		sendRequest(new GetLessonInfoPluginListProtocol(callback,
				new Object[] {}));
	}

	public Observable<GetLessonInfoPluginListRsp> getLessonInfoPluginList() {
		return new GetLessonInfoPluginListProtocol().execute().cast(
				GetLessonInfoPluginListRsp.class);
	}

	public Observable<GetCourseInfoPluginListRsp> getCourseInfoPluginList() {
		// Another no-argument plugin list request. It has no callback-style counterpart in this
		// class.
		return new GetCourseInfoPluginListProtocol().execute().cast(
				GetCourseInfoPluginListRsp.class);
	}

	/**
	 * 传换手机号
	 * 
	 * @param callback
	 * @param msisdn
	 */
	public void sendShortMsgToNewNumber(
			ResponseCallback<SendShortMsgToNewNumberRsp> callback,
			String msisdn) {
		// msisdn is sent as given, with no formatting or checks here.
		sendRequest(new SendShortMsgToNewNumberProtocol(callback, msisdn));
	}

	/**
	 * 确认通知
	 * 
	 * @param callback
	 * @param noticeId
	 */
	public void confirmSchoolNotice(
			ResponseCallback<ConfirmSchoolNoticeRsp> callback, long noticeId) {
		// The notice id is boxed and is the only argument.
		sendRequest(new ConfirmSchoolNoticeProtocol(callback, Long
				.valueOf(noticeId)));
	}

	/**
	 * 获取回执列表
	 * 
	 * @param callback
	 * @param noticeId
	 */
	public void fetchSchoolNoticeFeedBack(
			ResponseCallback<GetSchoolNoticeFeedBackRsp> callback, long noticeId) {
		// Sends the boxed notice id whose feedback list is wanted.
		sendRequest(new SchoolNoticeFeedBackProtocol(callback, Long
				.valueOf(noticeId)));
	}

	/**
	 * 删除通知
	 * 
	 * @param callback
	 * @param schoolNoticeId
	 * @param isImmediate
	 */
	public void sendUserFlagRequest(ResponseCallback callback,
			long schoolNoticeId, boolean isImmediate) {
		// Sends the boxed notice id and the boxed immediacy flag to DelSchoolNoticeProtocol.
		sendRequest(new DelSchoolNoticeProtocol(callback, Long
				.valueOf(schoolNoticeId), Boolean.valueOf(isImmediate)));
	}

	/**
	 * 发送OA
	 * 
	 * @param callback
	 * @param linkText
	 * @param clientType
	 * @param scope
	 * @param receiverIds
	 * @param coursesIds
	 * @param receiverList
	 * @param documentType
	 */
	public void postSchoolNotice(
			ResponseCallback<PostSchoolNoticeRsp> callback, String linkText,
			boolean clientType, NoticeScope scope, List<String> receiverIds,
			List<Long> coursesIds, List<Long> receiverList, long documentType) {
		// clientType, a boolean, and documentType, a long, are boxed. The scope and the three
		// lists pass unchanged, in parameter order.
		sendRequest(new PostSchoolNoticeProtocol(callback, linkText, Boolean
				.valueOf(clientType), scope, receiverIds, coursesIds,
				receiverList, Long.valueOf(documentType)));
	}

	/**
	 * @param pageContext
	 * @param shouldClear
	 * @return
	 */
	public Observable<GetNoticeListByAPPRsp> getNoticeListByApp(
			NoticePageContext pageContext, boolean shouldClear) {
		// Pages with a NoticePageContext rather than the CommonPageContext used by most other list
		// requests here.
		return new NoticeListByAppProtocol(pageContext, shouldClear).execute()
				.cast(GetNoticeListByAPPRsp.class);
	}

	/**
	 * 获取预读的公告列表
	 * 
	 * @param pageContext
	 * @return
	 */
	public Observable<GetPreNoticeListRsp> getPreNoticeList(CommonPageContext pageContext) {
		// Pages with a CommonPageContext. It takes no callback and returns an Observable.
		return new PreNoticeListProtocol(pageContext).execute().cast(GetPreNoticeListRsp.class);
	}

	/**
	 * 获取用户简单信息
	 * 
	 * @param callback
	 * @param userId
	 */
	public void fetchUserProfileInfo(
			ResponseCallback<GetUserProfileInfoRsp> callback, long userId) {
		// The user id is boxed and is the only argument.
		sendRequest(new UserProfileInfoProtocol(callback, Long.valueOf(userId)));
	}

	public Observable<GetHomeworkCountListRsp> getHomeworkCountList(String clientInfo) {
		// The clientInfo string is the protocol's only argument.
		return new GetHomeworkCountListProtocol(clientInfo).execute().cast(
				GetHomeworkCountListRsp.class);
	}

	/**
	 * Declared with a raw Observable, so callers get no compile-time element type, even though
	 * each item is cast to GetSchoolTeacherCreditRankRsp at runtime.
	 */
	public Observable getSchoolTeacherCreditRank() {
		return new SchoolTeacherCreditRankProtocol().execute().cast(
				GetSchoolTeacherCreditRankRsp.class);
	}

	public Observable<GetHomeWorkFeedBackByClassRsp> getHomeWorkFeedBackByClass(long time, long classId) {
		// Sends time first, then classId, both boxed.
		return new GetHomeWorkFeedBackByClassProtocol(Long.valueOf(time), Long.valueOf(classId)).execute().cast(
				GetHomeWorkFeedBackByClassRsp.class);
	}

	/** 新闻主页 **/

	public void sendNewsListPageRequest(ResponseCallback<GetNewsListPageRsp> callback,
										CommonPageContext curContext, short parentType, int type, long lastNewsId) {
		// The array initializer autoboxes parentType, type and lastNewsId into a Short, an Integer
		// and a Long.
		sendRequest(new GetNewsListPageProtocol(callback, new Object[] { curContext, parentType, type, lastNewsId }));
	}

	public Observable<GetNewsListPageRsp> getNewsListPage(CommonPageContext curContext, short parentType, int type) {
		// Sends the same page context, parent type and type as the callback form, but no
		// lastNewsId.
		return new GetNewsListPageProtocol(curContext, parentType, type).execute().cast(GetNewsListPageRsp.class);
	}

	public Observable<PostWriteCommentRsp> postWriteComment(long newsId, String comment, boolean isReply, long replyId) {
		// replyId is sent even when isReply is false; the flag and the id always travel together.
		return new PostWriteCommentProtocol(Long.valueOf(newsId), comment, Boolean.valueOf(isReply),
				Long.valueOf(replyId)).execute().cast(PostWriteCommentRsp.class);
	}

	public Observable<PostNewsActionRsp> postNewsAction(long idx, short operation, long keyVal) {
		// operation is boxed as a Short, and idx and keyVal as Longs.
		return new PostNewsActionRequest(Long.valueOf(idx), Short.valueOf(operation), Long.valueOf(keyVal)).execute()
				.cast(PostNewsActionRsp.class);
	}

	public Observable<PostQuestionRsp> postQuestion(String content) {
		// The question text is the only argument.
		return new PostQuestionRequest(content).execute().cast(PostQuestionRsp.class);
	}

	public Observable<GetNewsCommentListRsp> getNewsCommentList(CommonPageContext curContext, long newsId, short type) {
		// Pages through the comments of one news item with curContext, filtered by the short type
		// value.
		return new GetNewsCommentListProtocol(curContext, newsId, type).execute().cast(GetNewsCommentListRsp.class);
	}

	public Observable<GetSystemNoticeRsp> getSystemNotice() {
		// Takes no arguments and casts the reply to GetSystemNoticeRsp.
		return new SystemNoticeProtocol().execute().cast(GetSystemNoticeRsp.class);
	}

	public Observable<GetAmusementRsp> getAmusement(long opId, long amuId) {
		// Both ids are boxed. fetchAmusement sends amuId alone.
		return new GetAmusementProtocol(Long.valueOf(opId), Long.valueOf(amuId)).execute().cast(GetAmusementRsp.class);
	}

	public Observable<GetNewsDetailRsp> getNewsDetail(long newsId) {
		// The news id is passed as a primitive long.
		return new GetNewsDetailProtocol(newsId).execute().cast(GetNewsDetailRsp.class);
	}

	public Observable<RegisterUserRsp> registerUser(String userId, String phone, String pwd, long school) {
		// userId, phone and pwd are strings, and school is a long.
		return new RegisterUserProtocol(userId, phone, pwd, school).execute().cast(RegisterUserRsp.class);
	}

	public Observable<GetBannerListRsp> getBannerList(long opId) {
		// opId is boxed and is the only argument.
		return new GetBannerListProtocol(Long.valueOf(opId)).execute().cast(GetBannerListRsp.class);
	}

	public Observable<GetNewsCategoryListRsp> getNewsCategoryList(boolean isImmediate) {
		// The flag is boxed and is the only argument.
		return new GetNewsCategoryListProtocol(Boolean.valueOf(isImmediate)).execute().cast(
				GetNewsCategoryListRsp.class);
	}

	public Observable<GetNewsTop10Rsp> getNewsTop10() {
		// Takes no arguments.
		return new GetNewsTop10Protocol().execute().cast(GetNewsTop10Rsp.class);
	}

	public Observable<GetTeacherInfoRsp> getTeacherInfo(long teacherId) {
		// The teacher id is passed as a primitive long.
		return new TeacherInfoProtocol(teacherId).execute().cast(GetTeacherInfoRsp.class);
	}

	public Observable<PostHomeworkRsp> postHomework(List<String> receiverList, long classId, String homeworkContent) {
		// The receiver list, class id and content go in that order.
		return new PostHomeworkRequest(receiverList, classId, homeworkContent).execute().cast(PostHomeworkRsp.class);
	}

	public Observable<GetReviewSubjectListRsp> getReviewSubjectList() {
		// Takes no arguments.
		return new ReviewSubjectListProtocol().execute().cast(GetReviewSubjectListRsp.class);
	}

	public Observable<PostPaperFeedbackRsp> postPaperFeedback(long pageId, long paperId, List<Integer> questionList, String content) {
		// Four values in order: page id, paper id, the list of question numbers and the feedback
		// text.
		return new PostPaperFeedbackRequest(pageId, paperId, questionList, content).execute().cast(PostPaperFeedbackRsp.class);
	}

	public Observable<GetHomeworkDetailRsp> getHomeworkDetail(long homeworkId) {
		// The homework id is the only argument.
		return new GetHomeworkDetailProtocol(homeworkId).execute().cast(GetHomeworkDetailRsp.class);
	}

	public Observable<AdoptAnswerRsp> adoptAnswer(long answerId, int answerScore, String feedback, boolean hasAudio) {
		// answerScore and hasAudio go along with the feedback text for the answer being adopted.
		return new AdoptAnswerProtocol(answerId, answerScore, feedback, hasAudio).execute().cast(AdoptAnswerRsp.class);
	}

	public Observable<RefuseAnswerRsp> refuseAnswer(long answerId, String commentRemark) {
		// The remark text goes with the answer id.
		return new RefuseAnswerProtocol(answerId, commentRemark).execute().cast(RefuseAnswerRsp.class);
	}

	public Observable<PostAnswerFeedbackRsp> postAnswerFeedback(long answerId, List<Long> questionIds) {
		// The answer id and the list of question ids are passed as given.
		return new PostAnswerFeedbackRequest(answerId, questionIds).execute().cast(PostAnswerFeedbackRsp.class);
	}

	public Observable<GetPaperRsp> getPaper(long paperId) {
		// The paper id is the only argument.
		return new PaperProtocol(paperId).execute().cast(GetPaperRsp.class);
	}

	public Observable<GetHomeworkReviewListRsp> getHomeworkReviewList(PageData pageData) {
		// Paged by PageData, unlike the CommonPageContext used by the older lists.
		return new GetHomeworkReviewListProtocol(pageData).execute().cast(GetHomeworkReviewListRsp.class);
	}

	public Observable<GetLearningAnalysisListRsp> getLearningAnalysisList(PageData pageData) {
		// Uses the same PageData paging as the review list above.
		return new GetLearningAnalysisListProtocol(pageData).execute().cast(GetLearningAnalysisListRsp.class);
	}

	public Observable<GetLearningAnalysisRsp> getLearningAnalysis(long paperId) {
		// The paper id is boxed and is the only argument.
		return new GetLearningAnalysisProtocol(Long.valueOf(paperId)).execute().cast(GetLearningAnalysisRsp.class);
	}

	public Observable<LoginRsp> login(long userId) {
		// Sends a LoginSxyxyRequest with only the user id, unlike the LoginRequest built by
		// sendStringsRequest from five strings.
		return new LoginSxyxyRequest(userId).execute().cast(LoginRsp.class);
	}

	public Observable<PostAmusementRsp> postAmusement(AmusementInfo amusementInfo) {
		// The AmusementInfo object is passed through unchanged.
		return new PostAmusementRequest(amusementInfo).execute().cast(PostAmusementRsp.class);
	}

	public Observable<DelAmusementRsp> delAmusement(long amuId) {
		// The activity id is the only argument.
		return new DelAmusementProtocol(amuId).execute().cast(DelAmusementRsp.class);
	}

	public Observable<ModifyAmusementRsp> modifyAmusement(long amuId, AmusementInfo amusementInfo) {
		// Sends the id of the activity together with its new AmusementInfo.
		return new ModifyAmusementRequest(amuId, amusementInfo).execute().cast(ModifyAmusementRsp.class);
	}

	public Observable<PostSchoolBackgroundImgRsp> postSchoolBackgroundImg(List<String> imgList) {
		// The image list is passed through unchanged.
		return new PostSchoolBackgroundImgProtocol(imgList).execute().cast(PostSchoolBackgroundImgRsp.class);
	}
}
