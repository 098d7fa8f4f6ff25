/*
 * Shows a pin's title, secondary name and description taken from the launching intent, under a
 * footer of navigation buttons and a banner ad. Ads come from a queue kept in Session; onCreate
 * refills that queue from the local ad database only when it is empty. onResume first restores the
 * last banner saved in shared preferences, then posts updateAds after 200 ms. updateAds takes the
 * next ad, saves its id, image and URL to preferences, flips it into the hidden banner view and
 * logs an impression in the background. onPause and onStop cancel the pending update, and two back
 * presses within two seconds leave to the login or dashboard screen.
 */
package com.belrorio.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.belrorio.login.database.datasource.AdsDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.Base64;
import com.belrorio.login.utils.BaseActivity;
import com.belrorio.login.utils.CircularQueue;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.FlipAnimator;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.GetAdsXmlData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.List;

public class PinInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = PinInfoActivity.class.getSimpleName();

	/**
	 * Static, so every instance of this activity shares it; onCreate fills it from AdsDb and hands
	 * it to Session.
	 */
	private static CircularQueue adsData = new CircularQueue();
	/**
	 * Set in onCreate before onResume reads it; onResume checks it for emptiness to decide whether
	 * ads run at all.
	 */
	private CircularQueue adsQueue;
	private String apiURL;

	private AdsDb adsDb;
	private boolean isOffers;
	private ImageView imageView1;
	private ImageView imageView2;
	/**
	 * Lets the first updateAds call on this instance take the head of the queue without comparing
	 * it to the last shown ad id.
	 */
	private boolean first_run = true;
	

	private final Handler adsHandler = new Handler();
	/**
	 * Posted once per onResume and removed in onPause and onStop; updateAds does not post it
	 * again.
	 */
	private final Runnable runnable = new Runnable() {
		public void run() {
			updateAds();
		}
	};

	/**
	 * Any exception while dequeuing or loading the image is caught, and the banner keeps its
	 * current image.
	 */
	final void updateAds() {
		RelativeLayout v1 = (RelativeLayout) findViewById(R.id.header_footer_ads);
		Object data = null;
		
		try{
			if(first_run){
				data = adsQueue.dequeue();
				first_run = false;
			}else{
				// take the next ad from the queue, skipping the one currently shown
				int ad_id = SharedPrefMgr.getInt(getApplicationContext(), "AdId");
				data = adsQueue.dequeue();
				int new_ad_id = ((GetAdsXmlData) data).getId();

				// With a stored AdId of 5 and a queue yielding 5, 5, 5, 5, the loop dequeues three
				// more times and still ends on ad 5, so at most four dequeues happen per call.
				int grab_again = 0;
				// grab_again counts the extra attempts to get a different ad
				while(ad_id == new_ad_id && grab_again < 3){
					data = adsQueue.dequeue();
					new_ad_id = ((GetAdsXmlData) data).getId();
					
					grab_again++;
				}
			}


		} catch(Exception e){
			// no ad available; keep the current banner
		}
		// data stays null only when the very first dequeue throws, and then nothing below runs.
		if (data != null) {
			final GetAdsXmlData ad = (GetAdsXmlData) data;


			Bitmap bitmap;



			try {
				// The ad's image names a file in the app's private storage.
				FileInputStream fis = openFileInput(ad.getImage());

				bitmap = BitmapFactory.decodeStream(fis);
				fis.close();

				// store the bitmap as a Base64 JPEG in the shared preferences
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				// These compressed bytes are what onResume later decodes to restore the banner.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
				// LogImpression and the next updateAds call both read this id from preferences, so
				// it must be written before either runs.
				SharedPrefMgr.setInt(getApplicationContext(), "AdId", ad.getId());

				SharedPrefMgr.setString(this, "BannerImage_BitMap"
						, Base64.encodeBytes(bao.toByteArray()));
				
				SharedPrefMgr.setString(this, "BannerImage_Tag", ad.getUrl());


				// A GONE imageView2 means imageView1 is the one showing. The new bitmap goes into
				// the hidden view, and FlipAnimator on the container swaps the two, pivoting on
				// the centre of that view.
				if (imageView2.getVisibility() == View.GONE) {
					imageView2.setImageBitmap(bitmap);
					imageView2.setTag(ad.getUrl());

					v1.startAnimation(new FlipAnimator(imageView1, imageView2,
							imageView2.getWidth() / 2,
							imageView2.getHeight() / 2));

				} else {
					imageView1.setImageBitmap(bitmap);
					imageView1.setTag(ad.getUrl());

					v1.startAnimation(new FlipAnimator(imageView2, imageView1,
							imageView1.getWidth() / 2,
							imageView1.getHeight() / 2));
				}

				// Blank strings overwrite the video details left by a previous ad that had a
				// video.
				if (ad.getVideo() != null){
					SharedPrefMgr.setString( getApplicationContext(), "BannerVideoURL", ad.getVideo() );
					SharedPrefMgr.setString( getApplicationContext(), "BannerVideoTitle", ad.getName() );
				}else {
					SharedPrefMgr.setString( getApplicationContext(), "BannerVideoURL", "" );
					SharedPrefMgr.setString( getApplicationContext(), "BannerVideoTitle", "" );
				}

				// Resolves the app's label resource to text so the account check below compares
				// plain strings.
				String app_name = getString(getApplication().getApplicationInfo().labelRes);
				// impressions are not logged for the test account
				if(!app_name.equals("PP-Test Account")){

					FlurryAgent.logEvent("Ad_Impressions");

					new LogImpression(this).execute();
				}




			} catch (Exception e) {
			}
		}
	}





	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin_info_new);

		Constants.checkAndRestoreCurentLocation(TAG);	

		adsDb = new AdsDb(this);

		apiURL = Config.getUrlApi(this);

		imageView1 = (ImageView) findViewById(R.id.banner_image_1);
		imageView2 = (ImageView) findViewById(R.id.banner_image_2);

		LinearLayout btnDiary = (LinearLayout) findViewById(R.id.footer_diary);
		btnDiary.setOnClickListener(this);
		
		LinearLayout btnWhats = (LinearLayout) findViewById(R.id.footer_whatson);
		btnWhats.setOnClickListener(this);
		
		LinearLayout btnOffers = (LinearLayout) findViewById(R.id.footer_offers);
		btnOffers.setOnClickListener(this);
		
		LinearLayout btnFav = (LinearLayout) findViewById(R.id.footer_myoffers);
		btnFav.setOnClickListener(this);
		
		((RelativeLayout)findViewById(R.id.header_footer_ads))
		.setBackgroundResource(R.drawable.header_footer_bg);
		
		((LinearLayout)findViewById(R.id.footer_offers_layout))
		.setBackgroundResource(R.drawable.header_footer_bg);

		// In offers mode, or when the API URL contains "vocation", the diary button is hidden.
		isOffers = Config.isPokitPalOffers(this);
		if(isOffers || apiURL.contains("vocation")){
			btnDiary.setVisibility(View.GONE);

			findViewById(R.id.footer_whatson).setOnClickListener(this);
		}

		if(apiURL.contains("urbanest")){
			((TextView)findViewById(R.id.footer_myoffers_txt)).setText("uReward");
		}

		TextView pinTitle = (TextView)findViewById(R.id.pin_title);
		TextView pinSecName = (TextView)findViewById(R.id.pinSec_title);
		TextView pinDesc = (TextView)findViewById(R.id.pin_description);
		pinDesc.setMovementMethod(ScrollingMovementMethod.getInstance());

		// If there are no extras, all three fields show empty text.
		Bundle extras = getIntent().getExtras();
		String pinTitleS = "", pinSecNameS="", pinDescS="";
		if (extras != null) {
			pinTitleS = extras.getString("pinName");

			pinSecNameS = extras.getString("pinSecName");
			pinDescS = extras.getString("pinDesc");
		}
		pinTitle.setText(pinTitleS);
		pinSecName.setText(pinSecNameS);
		pinDesc.setText(pinDescS);

		// The queue lives in Session across activities, so AdsDb is read only when it is empty.
		adsQueue = Session.getAdsData();

		if (adsQueue.isEmpty()) {
			Return ret = adsDb.getAll();

			// On a null or failed result the ad area is hidden. adsQueue then stays empty, so
			// onResume never posts the runnable.
			if (ret != null && ret.getStatus()) {
				@SuppressWarnings("unchecked")
				List<GetAdsXmlData> data = (List<GetAdsXmlData>) ret.getData();
				for (GetAdsXmlData o: data) {
					adsData.enqueue(o);
				}

				Session.setAdsData(adsData);
				adsQueue = Session.getAdsData();

			} else {
				adsHandler.removeCallbacks(runnable);
				findViewById(R.id.header_footer_ads).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onStart(){
		super.onStart();
		FlurryAgent.onStartSession(this, Config.getFlurryId(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);

		// Restores the saved banner into the visible view so it is not blank before the first
		// flip. The bitmap is decoded before the empty check, and any failure is caught.
		if (!adsQueue.isEmpty()) {
			try {

					// reload the banner image saved in the shared preferences
					String trackImagebitmap = SharedPrefMgr.getString(this, "BannerImage_BitMap");
					String trackImageTag = SharedPrefMgr.getString(this, "BannerImage_Tag");

					byte[] byteArray = Base64.decode(trackImagebitmap);

					Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);


					if(imageView2.getVisibility() == View.GONE){
						if(!trackImagebitmap.equalsIgnoreCase("")){
							imageView1.setImageBitmap(bitmap);
							imageView1.setTag(trackImageTag);
						}

					}else{
						if(!trackImagebitmap.equalsIgnoreCase("")) {
							imageView2.setImageBitmap(bitmap);
							imageView2.setTag(trackImageTag);
						}
					}

			}
			catch(Exception e){
			}

			// The 200 ms delay lets the layout finish before updateAds reads the views' widths and
			// heights for the flip pivot.
			adsHandler.postDelayed(runnable, 200);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops a pending update from running after the activity is no longer visible.
		adsHandler.removeCallbacks(runnable);
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (runnable != null)
			adsHandler.removeCallbacks(runnable);
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// offers_click is set to match hasOffersRun before leaving, the same way the My Offers
			// button sets it.
			if(!SharedPrefMgr.getBool(this.getApplicationContext(), "hasOffersRun")) {
				SharedPrefMgr.setBool(this.getApplicationContext(), "offers_click", false);
			}else{
				SharedPrefMgr.setBool(this.getApplicationContext(), "offers_click", true);
			}

			// reset the back press counter after two seconds
			final Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				public void run() {
					SharedPrefMgr.setInt(getApplicationContext(), "backpressCount", 0);
				}
			};

			handler.postDelayed(runnable, 2000 );

			SharedPrefMgr.setInt(this, "backpressCount", SharedPrefMgr.getInt(this, "backpressCount")+1);

			if(SharedPrefMgr.getInt(this, "backpressCount") == 2){

				SharedPrefMgr.setInt(this, "backpressCount", 0);
				Vibrator v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
				// A 28 ms vibration confirms the double press before leaving.
				v.vibrate(28);
				bailOut();



			}
		}
		// Every back press still reaches the superclass handler, including the one that triggers
		// bailOut.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		// What's On and Diary are started for a result with request code 0, while both offers
		// buttons use plain startActivity.
		Intent intent = null;
		Bundle bundle = new Bundle();


		switch (v.getId()) {
		case R.id.footer_whatson://go to whats currently on
			intent = new Intent(v.getContext(),
					WhatsOnActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.zoom_enter, 0);
			break;

		case R.id.footer_diary:
			intent = new Intent(v.getContext(),
					DiaryMonthActivity4.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.zoom_enter, 0);
			break;
		case R.id.footer_myoffers:
			
			if(!SharedPrefMgr.getBool(this.getApplicationContext(), "hasOffersRun")) {
				SharedPrefMgr.setBool(this.getApplicationContext(), "offers_click", false);
			}else{
				SharedPrefMgr.setBool(this.getApplicationContext(), "offers_click", true);
			}

			intent = new Intent(v.getContext(),
					OffersListActivity4.class);
			
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_enter, 0);
			break;
		// Opens the same list as My Offers but sets fave_click instead, and uses no transition
		// override.
		case R.id.footer_offers:
			
			SharedPrefMgr.setBool(this.getApplicationContext(), "fave_click", true);
			intent = new Intent(v.getContext(),
					OffersListActivity4.class);
			startActivity(intent);
			
			break;
		}
	}

	/**
	 * Sets FromDashBailOut before leaving. Offers mode, or an API URL containing "base", goes to
	 * the login screen; otherwise it goes to the dashboard.
	 */
	private void bailOut() {
		Intent intent;
		SharedPrefMgr.setBool(getApplicationContext(), "FromDashBailOut", true);

		if(isOffers || apiURL.contains("base")){
			intent = new Intent(this,LoginActivity2.class);

		}else{
			intent = new Intent(this,DashboardActivity3.class);

		}
		// CLEAR_TOP removes any activities above the target if it is already in the task; finish
		// then closes this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.zoom_enter, 0);
		finish();
	}



	/**
	 * Reports one ad impression to the API off the main thread, using the session id stored in
	 * preferences.
	 */
	class LogImpression extends AsyncTask <Object, Void, Return> {

		final PinInfoActivity activity;

		LogImpression(PinInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Return doInBackground(Object... params) {

			// The id is read when the background work runs, not when the task is created, so it
			// reports whatever AdId is stored at that moment.
			int ad_id = SharedPrefMgr.getInt(activity.getApplicationContext(), "AdId");
			Return ret = PokitPalApi.doAdImpression(activity.getApplication(), SharedPrefMgr.getString(activity, "sessionID"), ad_id);

			return ret;	
		}

		@Override
		protected void onPostExecute(Return result) {
			result.getStatus();
		}
	}	
}
