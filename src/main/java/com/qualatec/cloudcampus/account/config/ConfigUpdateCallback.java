/*
 * Receives the outcome of a ConfigUpdateRequest once its items have reported back.
 */
package com.qualatec.cloudcampus.account.config;

public interface ConfigUpdateCallback {
    void onSuccess();
    void onFailure();
}
