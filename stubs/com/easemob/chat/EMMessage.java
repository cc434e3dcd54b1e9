// Stand-in for the chat SDK's message, kept in memory by EMChatManager.
package com.easemob.chat;

import java.util.UUID;

public class EMMessage implements Cloneable {
    public enum Type { TXT, IMAGE }

    public enum ChatType { Chat, GroupChat }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    public Direct direct;
    public Status status = Status.CREATE;
    public boolean isAcked;

    private final Type type;
    private final String msgId = UUID.randomUUID().toString();
    private final long msgTime = System.currentTimeMillis();
    private ChatType chatType = ChatType.Chat;
    private MessageBody body;
    private String from;
    private String to;

    private EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type);
        message.direct = Direct.SEND;
        message.from = EMChatManager.getInstance().currentUser;
        return message;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Type getType() {
        return type;
    }

    /** The copy its receiver gets: same id, time and body. */
    EMMessage receivedCopy() {
        try {
            EMMessage copy = (EMMessage) clone();
            copy.direct = Direct.RECEIVE;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
