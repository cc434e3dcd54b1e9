/*
 * Base for request types that exchange encrypted Thrift messages with the server. Subclasses
 * supply the request name, the body encoder, the response class and a validity check.
 * encodeRequest wraps the body in a header built from account and device state and encrypts it
 * with the default codec. handleResponse decrypts a reply, checks that it belongs to this request,
 * and hands the body or an error to an Rx subscriber, or to the callback when there is none. A
 * static header-extension map goes into every header and is re-saved after login replies.
 */
package com.qualatec.cloudcampus.net.protocol;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualatec.common.util.StringUtils;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.DeviceInfo;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.module.report.NetRequestInfo;
import com.qualatec.cloudcampus.net.NetConfig;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.net.crypto.CipherFactory;
import com.qualatec.cloudcampus.net.request.RequestException;
import com.qualatec.cloudcampus.util.ResourceUtils;
import com.qualatec.cloudcampus.util.SessionHelper;
import com.qualatec.thrift.cloudcampus.LoginReq;
import com.qualatec.thrift.cloudcampus.SwitchUserReq;
import com.qualatec.thrift.common.ClientInfo;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.common.Device;
import com.qualatec.thrift.common.Header;
import com.qualatec.thrift.common.Net;
import com.qualatec.thrift.common.Request;
import com.qualatec.thrift.common.ResultCode;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import logging.core.Logger;

import org.apache.thrift.TBase;

import rx.Observable;
import rx.Subscriber;

public abstract class BaseProtocol
{
    private static final boolean verbose = false;
    private static final boolean enabled = true;
    private static final String HEADER_EXT_KEY = "headerExt";

    /**
     * Shared by all instances. Because it uses incrementAndGet, the first protocol gets id 2 and
     * each later one the next integer.
     */
    private static AtomicInteger requestIdSeq = new AtomicInteger(1);

    private int requestId = 0;
    public int getRequestId()
    {
        return this.requestId;
    }
    public abstract String getRequestName();
    public abstract CommandType getCmd();
    public abstract ByteBuffer encodeBody(Object... params);
    public abstract boolean isValid(TBase body);
    public abstract Class<? extends TBase> getResponseClass();
    /**
     * A subclass returning true has its replies rejected with CheckToken_Error whenever
     * AccountManager reports no login.
     */
    public boolean needsToken()
    {
        return false;
    }
    public Observable<TBase> execute()
    {
        return sendRequest(null);
    }

    public boolean isSilent()
    {
        return false;
    }


    public TBase getPlaceholder()
    {
        return null;
    }
    /**
     * Returns a cold Observable: nothing is sent until subscription, and each subscription sends
     * the request again through NetworkManager with the given tag. If the subscriber has already
     * unsubscribed at that point, nothing is sent. NoConnectionError maps to NoNetwork, and every
     * other Volley error maps to NetworkError.
     */
    public Observable<TBase> sendRequest(String tag)
    {
        return Observable.create(new Observable.OnSubscribe<TBase>()
        {
            @Override public void call(Subscriber<? super TBase> subscriber)
            {
                if(subscriber.isUnsubscribed()) return;
                NetworkManager.sendRequestWithTag(BaseProtocol.this, new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        handleBytes(response);
                    }

                    public void handleBytes(byte[] rspBytes){
                        handleResponse(subscriber, rspBytes);
                    }
                }, new Response.ErrorListener()
                {
                    @Override public void onErrorResponse(VolleyError error)
                    {
                        if(error instanceof NoConnectionError)
                        {
                            deliverError(subscriber, ResourceUtils.getString(R.string.retcode_no_network),ResultCode.RetCode_NoNetwork);
                        }else {
                            deliverError(subscriber, ResourceUtils.getString(R.string.retcode_network_error),ResultCode.RetCode_NetworkError);
                        }
                    }
                }, tag);
            }
        });
    }



    /**
     * 统一解析后台响应信息
     */
    public void handleResponse(Subscriber<? super TBase> subscriber, byte[] data)
    {
        // When decryption or deserialization yields null, control skips straight to the
        // package-decode error at the end.
        TBase response = ThriftMessageUtil.deserialize(CipherFactory.getDefault().decrypt(data), com.qualatec.thrift.common.Response.class);

        if(response != null)
        {
            //收到响应包后根据headerExt进行花朵提示
            com.qualatec.thrift.common.Response rsp = (com.qualatec.thrift.common.Response)response;
            // Header extensions are applied before any token or id check, so their prompts appear
            // even for replies that are rejected afterwards.
            if(rsp.header!=null)
                applyHeaderExt(rsp.header);
            // This check runs before the header match, and the CheckToken_Error it produces also
            // opens the account-expired dialog in deliverError.
            if(needsToken() && !AccountManager.getInstance().isLogin())
            {
                deliverError(subscriber, ResourceUtils.getString(R.string.retcode_check_token_error), ResultCode.RetCode_CheckToken_Error);
                return;
            }
            /**
             * 如果响应的header不为空,requestName,requestID匹配且result不为空
             */
            if (rsp.getHeader()!=null
                    && getRequestName().equals(rsp.getHeader().getRequestName())
                    && rsp.getHeader().getRequestId() == getRequestId()
                    && rsp.getResult() != null)
            {
                // Reached only when the reply's name and id match this instance and a result
                // exists. A mismatch, a missing result or a null retCode all fall through to the
                // package-decode error below.
                if(rsp.getResult().getRetCode() == ResultCode.RetCode_Ok)
                {
                    TBase body = null;
                    byte[] rspBody = rsp.getBody();

                    // body stays null when the reply carries no body or the subclass declares no
                    // response class, and isValid then decides whether null is acceptable.
                    if (null != rspBody && getResponseClass() != null) {
                        body = ThriftMessageUtil.deserialize(rspBody, getResponseClass());
                    }
                    Logger.debug("rspbody:" + body);
                    //验证结果
                    if (isValid(body)) {
                        // 登录或切换用户时保存headerExt
                        if(isLoginRequest()){
                            // Only login and switch-user replies persist their header extensions,
                            // stored under the reply's user id.
                            saveHeaderExt(rsp.getHeader());
                        }
                        deliverResult(subscriber, body);
                    } else {
                        deliverError(subscriber, ResourceUtils.getString(R.string.retcode_invalid_pkg_error), ResultCode.RetCode_InvalidPage_Error);
                    }
                    return;
                } else if(rsp.getResult().getRetCode() != null)
                {
                    // The server's own message and code are passed through unchanged.
                    deliverError(subscriber, rsp.getResult().getMsg(), rsp.getResult().getRetCode());
                    return;
                }
            }
        }

        deliverError(subscriber, ResourceUtils.getString(R.string.retcode_pkg_dec_error), ResultCode.RetCode_PkgDecError);
    }

    /**
     * A subscriber takes precedence over the callback; ByteArrayRequest passes null, so its
     * results reach the callback. The tracker is finished with Ok except when its command id is
     * Report_Stat.
     */
    private void deliverResult(Subscriber<? super TBase> subscriber, TBase result)
    {
        if (subscriber != null)
        {
            subscriber.onNext(result);
            subscriber.onCompleted();
        }else if(callback!=null)
        {
            callback.onSuccess(result);
        }
        if(reportTracker.cmdId != CommandType.Report_Stat.getValue()){
            reportTracker.finish(ResultCode.RetCode_Ok.getValue());
        }
    }

    /**
     * Always toasts the message, with an extra long toast for MultiLoginOperation. It then signals
     * the subscriber with a RequestException carrying the code, or else the callback. The tracker
     * is not finished for NoNetwork or Report_Stat. CheckToken_Error and Login_Expire open the
     * account-expired dialog after delivery.
     */
    public void deliverError(Subscriber<? super TBase> subscriber, String msg, ResultCode errno)
    {
        ToastUtil.show(msg);

        Logger.error("onErrorAction " + getRequestName() + ":" + msg + "," + errno.getValue());
        if (errno == ResultCode.RetCode_MultiLoginOperation) {
            ToastUtil.showLong(msg);
        }
        if(subscriber != null)
        {
            subscriber.onError(new RequestException(errno.getValue(), msg));
        }else if(callback!=null)
        {
            callback.onError(msg,errno.getValue());
        }
        if(errno != ResultCode.RetCode_NoNetwork && reportTracker.cmdId != CommandType.Report_Stat.getValue()){
            reportTracker.finish(errno.getValue());
        }
        // 账号过期，强制退出
        if (errno == ResultCode.RetCode_CheckToken_Error || errno == ResultCode.RetCode_Login_Expire) {
            SessionHelper.showAccountExpiredDialog();
        }


    }


    /**
     * Process-wide copy of the last header extensions. headerExtLoaded records that the store has
     * already been read, so a null cache does not trigger another read.
     */
    private static Map<String, String> headerExtCache = null;
    private static boolean headerExtLoaded = false;
    /**
     * 获取headext，然后进行花朵提示
     * @param header 接收到数据包中拿到的header
     */
    private void applyHeaderExt(Header header){
        Map<String, String> tHeaderExt = header.ext;

        if(!StringUtils.isEmpty(tHeaderExt)){
            String msg = tHeaderExt.get("pointCard");
            if (!StringUtils.isEmpty(msg)) {
                // When pointCard_isFirst is absent or "false", a plain flower toast is shown. When
                // it is "true", msg is split at its first newline, so "Title\nBody" gives the
                // title "Title" and the content "Body"; a msg with no newline becomes the content
                // with an empty title. Any other value shows nothing.
                String get = tHeaderExt.get("pointCard_isFirst");
                if (StringUtils.isEmpty(get)) {
                    ToastUtil.showCustom(MainApplication.getInstance(), R.layout.toast_flower_layout, R.id.text, msg);
                } else if (get.equals("false")) {
                    ToastUtil.showCustom(MainApplication.getInstance(), R.layout.toast_flower_layout, R.id.text, msg);
                } else if (get.equals("true")) {
                     ToastUtil.showCustomWithTitle(MainApplication.getInstance(), R.layout.toast_flower_first_tip_layout, R.id.toast_content, msg.substring(msg.indexOf("\n") + 1), R.id.toast_title, msg.substring(0, Math.max(0, msg.indexOf("\n"))));
                }
            }
        }
    }
    /**
     * Receives results only when no Rx subscriber is involved, and stays null with the params-only
     * constructor.
     */
    private NetworkManager.ResponseCallback<TBase> callback;
    private Object[] params;
    public BaseProtocol(NetworkManager.ResponseCallback<TBase> callback, Object[] params)
    {
        this.callback = callback;
        this.params = params;
        // The id is fixed at construction, and handleResponse compares the reply header's id
        // against it.
        this.requestId = requestIdSeq.incrementAndGet();
    }
    public BaseProtocol(Object[] params)
    {
        this.params = params;
        this.requestId = requestIdSeq.incrementAndGet();
    }
    /**
     * Per-request report record: encodeRequest sets its name, and deliverResult and deliverError
     * finish it with the result code.
     */
    private NetRequestInfo reportTracker = new NetRequestInfo();

    /**
     * 将要发送的内容封装在request中并加密
     */
    public byte[] encodeRequest(int requestId)
    {
        // The caller supplies the id; ByteArrayRequest keeps the same id across retries. The
        // serialized Request, header plus subclass body, is encrypted as a whole with the default
        // codec.
        Logger.debug("getRequest:" + getRequestName());
        reportTracker.setRequestName(getRequestName());
        Request req = new Request();
        req.header = buildHeaderWithId(requestId);
        req.body = encodeBody(params);
        byte[] body = ThriftMessageUtil.serialize(req).array();
        return CipherFactory.getDefault().encrypt(body);
    }

    /**
     * Logs bytes as uppercase hex with two digits per byte, so {0x0A, 0xFF} logs 0AFF. Locale.US
     * makes the uppercasing independent of the device locale.
     */
    public static void printHexString( byte[] b) {
        String hs = "";
        String stmp="";
        for (int n=0;n<b.length;n++) {
            stmp=(Integer.toHexString(b[n] & 0xFF));
            hs=hs+(stmp.length()==1?"0"+stmp:stmp).toUpperCase(Locale.US);
        }
        Logger.debug("printHexString "+hs);
    }

    /**
     * Once headerExtLoaded is set, the store is not read again, and the cached map, possibly null,
     * is returned whatever userId is passed. Data is read under "headerExt" plus the user id, for
     * example "headerExt42".
     */
    private Map<String, String> loadHeaderExt(long userId) {
        if ( (headerExtCache == null)  && !headerExtLoaded) {
            synchronized (BaseProtocol.class) {
                // 在同一时间只进行一次流操作
                Header header = CacheHelper.read(MainApplication.getContext(), HEADER_EXT_KEY + userId, Header.class);
                if (header != null) {
                    headerExtCache = header.getExt();
                }
                headerExtLoaded = true;
            }
        }
        return headerExtCache;
    }

    /**
     * Login and switch-user requests are recognized by comparing the request name with the simple
     * class names of LoginReq and SwitchUserReq.
     */
    private boolean isLoginRequest() {
        return (LoginReq.class.getSimpleName().equals(getRequestName()) || SwitchUserReq.class.getSimpleName().equals(getRequestName()));
    }

    private synchronized void saveHeaderExt(Header header) {
        // Saves only when the header passes isNotNull and its ext differs from the cache; a null
        // ext against a non-null cache counts as a change. The whole header is stored under
        // "headerExt" plus its user id, and the cache update means later headers carry the new
        // map.
        if (StringUtils.isNotNull(header) && (header.getExt() == null ? headerExtCache != null : !header.getExt().equals(headerExtCache))) {
            headerExtCache = header.getExt();
            Logger.debug("setHeaderExt:" + headerExtCache);
            CacheHelper.save(MainApplication.getContext(), HEADER_EXT_KEY + header.getUserId(), header);
        }
    }

    /**
     * Fills the same fields as buildHeaderWithId but takes the id from this instance.
     */
    public Header buildHeader() {
        Header header = new Header();

        header.setRequestId(getRequestId());
        header.setRequestIdIsSet(true);
        header.setCmdId(CommandType.Cmd_End);
        header.setNet(buildNet());

        header.setClient(buildClientInfo());
        header.setDevice(buildDevice());

        header.setAreaCode(0);
        header.setAreaCodeIsSet(true);

        header.setIsForeground(0);
        header.setIsForegroundIsSet(true);

        header.setSvrTimestamp(0L);
        header.setSvrTimestampIsSet(true);

        // Integer division truncates to whole seconds, so 12,345 ms becomes 12.
        header.setClientTimestamp(System.currentTimeMillis() / 1000);
        header.setClientTimestampIsSet(true);

        header.setVersion("2.0");
        header.setToken(AccountManager.getInstance().getToken());
        header.setRefresh_token(AccountManager.getInstance().getRefreshToken());
        header.setAccountName(AccountManager.getInstance().getAccountName());

        header.setUserId(AccountManager.getInstance().getUserId());
        header.setUserIdIsSet(true);

        header.setAppId(NetConfig.APP_ID);
        header.setAppKey(NetConfig.APP_KEY);
        header.setRequestName(getRequestName());
        header.setExt(loadHeaderExt(AccountManager.getInstance().getUserId()));

        return header;
    }

    /**
     * The header used by encodeRequest. Taking the id from the caller lets a retry reuse the id of
     * the first attempt, and ext carries whatever loadHeaderExt last cached.
     */
    public Header buildHeaderWithId(int requestId) {
        Header header = new Header();

        header.setRequestId(requestId);
        header.setRequestIdIsSet(true);
        header.setCmdId(CommandType.Cmd_End);
        header.setNet(buildNet());

        header.setClient(buildClientInfo());
        header.setDevice(buildDevice());

        header.setAreaCode(0);
        header.setAreaCodeIsSet(true);

        header.setIsForeground(0);
        header.setIsForegroundIsSet(true);

        header.setSvrTimestamp(0L);
        header.setSvrTimestampIsSet(true);

        header.setClientTimestamp(System.currentTimeMillis() / 1000);
        header.setClientTimestampIsSet(true);

        header.setVersion("2.0");
        header.setToken(AccountManager.getInstance().getToken());
        header.setRefresh_token(AccountManager.getInstance().getRefreshToken());
        header.setAccountName(AccountManager.getInstance().getAccountName());

        header.setUserId(AccountManager.getInstance().getUserId());
        header.setUserIdIsSet(true);

        header.setAppId(NetConfig.APP_ID);
        header.setAppKey(NetConfig.APP_KEY);
        header.setRequestName(getRequestName());

        header.setExt(loadHeaderExt(AccountManager.getInstance().getUserId()));

        return header;
    }

    /**
     * These builders copy static DeviceInfo fields at call time, so each header reflects
     * DeviceInfo as it stands when the request is encoded.
     */
    public static Net buildNet(){
        Net net = new Net();
        net.setNetType(DeviceInfo.netType);

        net.setIpType(DeviceInfo.ipType);
        net.setRequestIp(DeviceInfo.requestIp);
        return net;
    }
    public static ClientInfo buildClientInfo(){
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.versionName = DeviceInfo.versionName;
        clientInfo.versionCode = DeviceInfo.versionCode;
        clientInfo.buildNum = DeviceInfo.buildNum;
        clientInfo.channel = DeviceInfo.channel;

        return clientInfo;
    }

    public static Device buildDevice(){
        Device device = new Device();
        device.imei = DeviceInfo.imei;
        device.mac = DeviceInfo.mac;
        device.sdkName = DeviceInfo.sdkName;
        device.sdkVersion = DeviceInfo.sdkVersion;
        device.brand = DeviceInfo.brand;
        device.model = DeviceInfo.model;
        device.deviceType = DeviceInfo.deviceType;
        return device;
    }

}
