package com.qualatec.cloudcampus.module.chat;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.R;

/**
 * Turns a chat message into one line of preview text: the text itself for text messages, a
 * resource label for images, and a fallback label for every other type.
 */
public class MessageSummary {

    public static String getMessageSummary(EMMessage message) {
        String ctrlMessage = "";
        switch (message.getType()) {
            case IMAGE:
                ctrlMessage = getStringById(R.string.picture);
                break;
            case TXT:
                // The body is cast to TextMessageBody because the message type is TXT.
                ctrlMessage = ((TextMessageBody) message.getBody()).getMessage();
                break;
            default:
                ctrlMessage = getStringById(R.string.noknow_type);
                break;
        }

        return ctrlMessage;
    }

    private static String getStringById(int id) {
        return MainApplication.getInstance().getResources().getString(id);
    }
}
