/*
 * Single-method contract for enabling strict mode, with the method marked for API level 9.
 */
package com.belrorio.login.utils;

import android.annotation.TargetApi;

public interface IStrictMode {
	@TargetApi(9)
	public void enableStrictMode();
}
