// Stand-in for the sign-in SDK's plain result listener.
package com.qualatec.twlogin.listener;

public interface CommonListener {
    void onSuccess();

    void onFailure(int code, String message);
}
