package com.qualatec.cloudcampus.event;

public class AccountEvent {
    /** true when the user signed out; false when the signed-in account changed. */
    public final boolean logout;

    public AccountEvent() {
        this(false);
    }

    public AccountEvent(boolean logout) {
        this.logout = logout;
    }
}
