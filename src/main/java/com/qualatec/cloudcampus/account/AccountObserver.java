package com.qualatec.cloudcampus.account;

/**
 * Told once how a login, switch or registration through AccountManager ended, then dropped.
 * Failures reach onFailure.
 */
public interface AccountObserver {

    void onSuccess(boolean isFirstLogin);

    default void onFailure(String errorMessage, int errorCode) {
    }
}
