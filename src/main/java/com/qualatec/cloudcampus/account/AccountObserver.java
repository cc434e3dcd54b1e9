package com.qualatec.cloudcampus.account;

/**
 * Told once how a login, switch or registration through AccountManager ended, then dropped.
 * Failures reach onFailure, which passes them on to onError unless overridden.
 */
public interface AccountObserver {

    void onSuccess(boolean isFirstLogin);

    default void onFailure(String errorMessage, int errorCode) {
        onError(errorMessage, errorCode);
    }

    default void onError(String errorMessage, int errorCode) {
    }
}
