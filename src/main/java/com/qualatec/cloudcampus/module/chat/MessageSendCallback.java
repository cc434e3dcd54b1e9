package com.qualatec.cloudcampus.module.chat;

/**
 * Callback for the outcome and progress of sending one chat message.
 */
public interface MessageSendCallback {
	public abstract void onSuccess();

	public abstract void onError(int code, String message);

	public abstract void onProgress(int progress, String status);
}
