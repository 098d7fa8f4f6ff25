package com.facebook;

/**
 * Stand-in for the Facebook Android SDK 3.x SessionState, with the states the Session stand-in
 * goes through.
 */
public enum SessionState {
    CREATED, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
