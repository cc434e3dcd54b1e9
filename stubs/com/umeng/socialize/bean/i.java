// Stand-in for the share SDK's platform type.
package com.umeng.socialize.bean;

public class i {
    public static final i WEIXIN = new i();
    public static final i WEIXIN_CIRCLE = new i();
    public static final i QQ = new i();
    public static final i QZONE = new i();
}
