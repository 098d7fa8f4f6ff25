package com.belrorio.login.utils;

import android.os.FileObserver;

import com.belrorio.login.TwitterApplication;

/**
 * Watches one path for every event type, but reacts only to CREATE with a non-null name.
 */
public class MyFileObserver extends FileObserver {
	public String absolutePath;

	public MyFileObserver(String path) {
		super(path, ALL_EVENTS);
		absolutePath = path;
	}

	@Override
	public void onEvent(int event, String path) {
		if (path != null)
		{
			// A file created in the watched directory counts as a screenshot
			if((event & FileObserver.CREATE) != 0) {
				SharedPrefMgr.setBool(TwitterApplication.getContext(), "didAScreenshot", true);
			}
		}
	}
}
