package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

/**
 * Stand-in for Caldroid's CaldroidListener (obfuscated as h).
 */
public abstract class h {

    public abstract void onSelectDate(Date date, View view);

    /** month is 1-based, as Caldroid gives it. */
    public void onChangeMonth(int month, int year) {
    }

    public void onCaldroidViewCreated() {
    }
}
