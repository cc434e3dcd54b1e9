// Stand-in for the sign-in SDK's login listener.
package com.qualatec.twlogin.listener;

import com.qualatec.twlogin.LoginInfo;

public interface LoginListener {
    void onSuccess(LoginInfo loginInfo);

    void onFailure(int code, String message);
}
