/*
 * Event holding one avatar URL; url and avatarUrl always hold the same string.
 */
package com.qualatec.cloudcampus.event;

public class AvatarChangedEvent {
    public final String url;
    public final String avatarUrl;

    public AvatarChangedEvent(String url) {
        this.url = url;
        this.avatarUrl = url;
    }
}
