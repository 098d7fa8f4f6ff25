package com.belrorio.login;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
