/*
 * Callbacks for taps and long presses on chat rows, images and avatars.
 */
package com.qualatec.cloudcampus.module.chat.ui;

import com.easemob.chat.EMMessage;

public interface ChatActionListener {
	void onItemClick(int position);

	void onImageClick(EMMessage emMessage);

	void onItemLongClick(int position);

	void onAvatarClick(String id);
}
