/*
 * Event carrying one final flag, visible, fixed at construction.
 */
package com.qualatec.cloudcampus.event;

public class CheckMarkVisibilityEvent {
    public final boolean visible;

    public CheckMarkVisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
