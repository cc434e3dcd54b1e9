// Stand-in for the sign-in SDK's register listener.
package com.qualatec.twlogin.listener;

public interface RegisterListener {
    void onSuccess(long userId);

    void onFailure(int code, String message);
}
