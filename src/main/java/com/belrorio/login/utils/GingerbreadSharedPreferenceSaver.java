/*
 * Saves preference edits with the asynchronous apply call available from API level 9.
 */
package com.belrorio.login.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

@TargetApi(9)
public class GingerbreadSharedPreferenceSaver extends 
		FroyoSharedPreferenceSaver {

	public GingerbreadSharedPreferenceSaver(Context context) {
		super(context);
	}

	@Override
	public void savePreferences(SharedPreferences.Editor editor, boolean commit) { 
		editor.apply();
		// Notifies the inherited backupManager so the changed preferences get scheduled for
		// backup.
		backupManager.dataChanged();
	}
}
