/*
 * In this stub a session opens at once, synchronously, with no OPENING state, no login screen and
 * a single callback, unlike the SDK, which opens through its login flow.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Facebook Android SDK 3.x Session: no login screen and no network. A session
 * opens as soon as it is asked to and reports each new state to its StatusCallback.
 */
public class Session {

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private StatusCallback callback;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    Session() {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Makes a new active session and opens it, as if the person had signed in.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        setActiveSession(session);
        session.callback = callback;
        session.setState(SessionState.OPENED);
        return session;
    }

    public final void openForRead(OpenRequest openRequest) {
        callback = openRequest.callback;
        setState(SessionState.OPENED);
    }

    public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        // Always false here; the SDK returns true for its own login result.
        return false;
    }

    public final void closeAndClearTokenInformation() {
        setState(SessionState.CLOSED);
    }

    public final void removeCallback(StatusCallback statusCallback) {
        if (callback == statusCallback) {
            callback = null;
        }
    }

    public final SessionState getState() {
        return state;
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final boolean isClosed() {
        return state.isClosed();
    }

    private void setState(SessionState newState) {
        state = newState;
        if (callback != null) {
            callback.call(this, newState, null);
        }
    }

    @Override
    public String toString() {
        return "{Session state:" + state + "}";
    }

    public static final class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public final OpenRequest setCallback(StatusCallback statusCallback) {
            callback = statusCallback;
            return this;
        }
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Session build() {
            return new Session();
        }
    }
}
