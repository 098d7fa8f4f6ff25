/*
 * Shows a gallery of the second to fifth about-us images, loading each from the URLs kept in
 * Session. The caller's galleryImgClicked extra chooses which one of the four views is made
 * visible. An empty or missing about-us text leads to a toast and a request to close. The close
 * button finishes the activity.
 */
package com.belrorio.login;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.ImageLoader2;

public class AboutUsGalleryActivity extends Activity implements View.OnClickListener {

	private final static String TAG = "AboutUsGalleryActivity";

	// Flags and IDs
	private static final int IMG2 = 1;
	private static final int IMG3 = 2;
	private static final int IMG4 = 3;
	private static final int IMG5 = 4;

	/* UI component */
	private ImageView iv_preview_image2;
	private ImageView iv_preview_image3;
	private ImageView iv_preview_image4;
	private ImageView iv_preview_image5;
	public  ImageLoader2 imageLoader2;
	
	private String aboutUs;
	/**
	 * Stays 0 when no extras arrive, so the -1 check passes and the switch falls to default,
	 * making no image visible.
	 */
	private int galleryImgClicked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* 1. Get values from activity
		 * 2. Get values from Session
		 * 3. Initialize/Render the actvity with values retrieved from previous two steps.
		 */
		Constants.checkAndRestoreCurentLocation(TAG);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.about_us_gallery);
		
		/* Get values from session */
		aboutUs = Session.getAboutUs(AboutUsGalleryActivity.this);
		// finish() only requests the close, so the rest of onCreate still runs and sets up the
		// views.
		if (aboutUs == null || aboutUs.length() == 0) {
			Toast.makeText(getApplicationContext(), "No images in gallery to display", Toast.LENGTH_LONG).show();
			finish();
		}
		String img1 = "img1 " + Session.getAboutUsImgUrl1(AboutUsGalleryActivity.this);
		String img2 = "img2 " + Session.getAboutUsImgUrl2(AboutUsGalleryActivity.this);
		String img3 = "img3 " + Session.getAboutUsImgUrl3(AboutUsGalleryActivity.this);
		String img4 = "img4 " + Session.getAboutUsImgUrl4(AboutUsGalleryActivity.this);
		String img5 = "img5 " + Session.getAboutUsImgUrl5(AboutUsGalleryActivity.this);
		
		findViewById(R.id.iv_about_us_gallery_close).setOnClickListener(this);
		
		iv_preview_image2 = (ImageView) findViewById(R.id.iv_about_us_gallery_img2);
		// A new loader is created for each image, and the field ends up holding the last one.
		imageLoader2 = new ImageLoader2(AboutUsGalleryActivity.this);
		imageLoader2.DisplayImage(Session.getAboutUsImgUrl2(AboutUsGalleryActivity.this), iv_preview_image2);
		
		iv_preview_image3 = (ImageView) findViewById(R.id.iv_about_us_gallery_img3);
		imageLoader2 = new ImageLoader2(AboutUsGalleryActivity.this);
		imageLoader2.DisplayImage(Session.getAboutUsImgUrl3(AboutUsGalleryActivity.this), iv_preview_image3);
		
		iv_preview_image4 = (ImageView) findViewById(R.id.iv_about_us_gallery_img4);
		imageLoader2 = new ImageLoader2(AboutUsGalleryActivity.this);
		imageLoader2.DisplayImage(Session.getAboutUsImgUrl4(AboutUsGalleryActivity.this), iv_preview_image4);
		
		iv_preview_image5 = (ImageView) findViewById(R.id.iv_about_us_gallery_img5);
		imageLoader2 = new ImageLoader2(AboutUsGalleryActivity.this);
		imageLoader2.DisplayImage(Session.getAboutUsImgUrl5(AboutUsGalleryActivity.this), iv_preview_image5);

		/* Get the data passed by calling activity */
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Reads -1 when the extra is absent from a non-null bundle, which skips the switch
			// below.
			galleryImgClicked = extras.getInt("galleryImgClicked", -1);
		}

		/* Render the activity with parameters retrieved */
		if (galleryImgClicked != -1) {
			// Only the selected view is made visible here; the other three keep whatever
			// visibility the layout gives them.
			switch (galleryImgClicked) {
			case IMG2:
				iv_preview_image2.setVisibility(View.VISIBLE);
				break;
			case IMG3:
				iv_preview_image3.setVisibility(View.VISIBLE);
				break;
			case IMG4:
				iv_preview_image4.setVisibility(View.VISIBLE);
				break;
			case IMG5:
				iv_preview_image5.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_about_us_gallery_close:
			finish(); 
			break;
		default:
			break;
		}    
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
	}
}
