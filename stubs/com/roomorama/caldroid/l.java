package com.roomorama.caldroid;

/**
 * Stand-in for Caldroid's cell text colour setting (obfuscated as l): a is the colour of the days
 * of the shown month.
 */
public class l {
    public static int a = 0xFF000000;
}
