package com.belrorio.login.utils;

import android.content.Context;

/**
 * The loader used by the about-us gallery and the news dialog; it works as ImageLoader does.
 */
public class ImageLoader2 extends ImageLoader {

	public ImageLoader2(Context context) {
		super(context);
	}
}
