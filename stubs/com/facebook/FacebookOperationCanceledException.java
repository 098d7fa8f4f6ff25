package com.facebook;

/**
 * Stand-in for the Facebook Android SDK 3.x FacebookOperationCanceledException: the person
 * cancelled the dialog.
 */
public class FacebookOperationCanceledException extends FacebookException {

    public FacebookOperationCanceledException() {
    }
}
