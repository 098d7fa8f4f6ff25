package com.crittercism.app;

/**
 * Stand-in for the Crittercism crash reporter (obfuscated class a_2): b sets the user name, c
 * leaves a breadcrumb. Both do nothing.
 */
public final class a_2 {

    public static void b(String username) {
    }

    public static void c(String breadcrumb) {
    }
}
