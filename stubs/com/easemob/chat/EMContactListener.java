// Stand-in for the chat SDK's contact listener.
package com.easemob.chat;

import java.util.List;

public interface EMContactListener {
    void onContactAdded(List<String> users);

    void onContactDeleted(List<String> users);

    void onContactInvited(String user, String reason);

    void onContactAgreed(String user);

    void onContactRefused(String user);
}
