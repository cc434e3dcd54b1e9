// Stand-in for the share SDK's platform constants, usable wherever a platform (i) is expected.
package com.umeng.socialize.bean;

public class SHARE_MEDIA extends i {
    public static final SHARE_MEDIA WEIXIN = new SHARE_MEDIA();
    public static final SHARE_MEDIA WEIXIN_CIRCLE = new SHARE_MEDIA();
    public static final SHARE_MEDIA QQ = new SHARE_MEDIA();
    public static final SHARE_MEDIA QZONE = new SHARE_MEDIA();
}
