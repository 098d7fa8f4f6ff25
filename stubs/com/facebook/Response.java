package com.facebook;

/**
 * Stand-in for com.facebook.Response of the Facebook Android SDK 3.x: the reply handed to a
 * Request callback next to its result. Nothing reads it here.
 */
public class Response {

    Response() {
    }
}
