// Stand-in for the sign-in SDK's login result: the one-time token the backend accepts in LoginReq.
package com.qualatec.twlogin;

public class LoginInfo {
    public String onceToken;
}
