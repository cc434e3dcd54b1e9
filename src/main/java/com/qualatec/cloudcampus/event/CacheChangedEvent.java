package com.qualatec.cloudcampus.event;

public class CacheChangedEvent {
    /** Index of the main tab whose badge changed. */
    public final int tabIndex;
    public final boolean hasNew;

    public CacheChangedEvent(int tabIndex, boolean hasNew) {
        this.tabIndex = tabIndex;
        this.hasNew = hasNew;
    }
}
