package com.belrorio.login.utils;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saves preference edits and tells the backup service that the preferences changed.
 */
public class FroyoSharedPreferenceSaver {

	protected BackupManager backupManager;

	public FroyoSharedPreferenceSaver(Context context) {
		backupManager = new BackupManager(context);
	}

	/**
	 * Commits the edits only when commit is true; the backup service is told either way.
	 */
	public void savePreferences(SharedPreferences.Editor editor, boolean commit) {
		if (commit)
			editor.commit();
		backupManager.dataChanged();
	}
}
