/*
 * Shows the about-us screen: it renders the about-us text kept in Session as HTML with working
 * links, or fetches it in the background when none is cached. It also shows an ad banner from a
 * queue shared through Session, which is filled from the local ads database when empty. On each
 * resume it restores the last banner and, after 200 ms, flips to the next ad while logging an
 * impression. The campus-map button makes sure user and campus data are in Session before opening
 * the map. Two back presses within two seconds leave to the login or dashboard screen.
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
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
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
import com.belrorio.login.xml.AboutUsXmlData;
import com.belrorio.login.xml.CampusXmlData;
import com.belrorio.login.xml.GetAdsXmlData;
import com.belrorio.login.xml.UserDetailsXmlData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class AboutUsActivity extends BaseActivity implements
		View.OnClickListener {

	/* Flags and IDs */
	private final static String TAG = "AboutUsActivity";

	/**
	 * Set from Config in onCreate; it hides the campus map and makes bailOut go to the login
	 * screen.
	 */
	private boolean isOffers;
	
	/**
	 * Substring checks on this URL choose which buttons are shown and where bailOut navigates.
	 */
	private String apiURL;
	
	private AdsDb adsDb;
	/**
	 * Static, so it is shared by every instance; it is filled from AdsDb only when Session's queue
	 * is empty, and is then handed to Session.
	 */
	private static CircularQueue adsData = new CircularQueue();
	/**
	 * Queue that updateAds dequeues from; taken from Session in onCreate, and onResume relies on
	 * it being set there.
	 */
	private CircularQueue adsQueue;
	/**
	 * While true, updateAds takes the head of the queue without comparing it to the stored AdId.
	 */
	private boolean first_run = true;
	
	/**
	 * The two views swap roles: the visible one holds the current banner, and the GONE one
	 * receives the next ad before the flip.
	 */
	private ImageView imageView1, imageView2;
	private TextView tv_aboutUs;
	
	private final Handler adsHandler = new Handler();
	/**
	 * Posted from onResume; removed in onPause and when no stored ads can be loaded.
	 */
	private final Runnable runnable = new Runnable() {
		public void run() {
			updateAds();
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_us);
		
		Constants.checkAndRestoreCurentLocation(TAG);
		
		adsDb = new AdsDb(this);
		apiURL = Config.getUrlApi(AboutUsActivity.this);
		
		imageView1 = (ImageView) findViewById(R.id.iv_about_us_banner_left);
		imageView2 = (ImageView) findViewById(R.id.iv_about_us_banner_right);
		
		RelativeLayout ads_layout = (RelativeLayout) findViewById(R.id.rl_about_us_top_adspace);
		ads_layout.setBackgroundResource(R.drawable.rounded_border);
		LinearLayout logo_layout = (LinearLayout) findViewById(R.id.ll_about_us_bottom);
		logo_layout.setBackgroundResource(R.drawable.rounded_border);
		
		tv_aboutUs = (TextView) findViewById(R.id.txtViewAboutUs);
		
		isOffers = Config.isPokitPalOffers(AboutUsActivity.this);
		
		/** the campus map is hidden for offers builds and vocation servers */
		if (isOffers || apiURL.contains("vocation")) {
			findViewById(R.id.tv_about_us_campus_map).setVisibility(View.GONE);
			findViewById(R.id.btn_about_us_campus_map).setVisibility(View.GONE);
		} else if (apiURL.contains("base")) {
			findViewById(R.id.tv_about_us_feedback).setVisibility(View.GONE);
			findViewById(R.id.btn_about_us_feedback).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_about_us_crittback).setVisibility(View.GONE);
			findViewById(R.id.btn_about_us_crittback).setVisibility(View.VISIBLE);
		} else {
			if (apiURL.contains("urbanest")) {
				((TextView)findViewById(R.id.txt_about_us_campus_map)).setText("uReward");
			}
			// Only this branch wires the campus-map button, so the other branches never reach
			// Load_Campus through it.
			findViewById(R.id.btn_about_us_campus_map).setOnClickListener(this);
		}
		
		String aboutusText = Session.getAboutUs(AboutUsActivity.this);
		// A null or empty cached text starts a fetch instead, which shows the text when it
		// arrives.
		if (aboutusText != null && !"".equals(aboutusText)){
			// For this URL the text is rendered as HTML directly; every other server goes through
			// the sentence split below.
			if (apiURL.contains("pp.staging.example")){
				tv_aboutUs.setText(Html.fromHtml(aboutusText));
			} else {
				/** split the text into sentences and join them again
				 * before rendering it as html */
				BreakIterator boundary = BreakIterator.getSentenceInstance(Locale.US);
				boundary.setText(aboutusText);
				int start = boundary.first();
				int end = 0;
				List<String> sentences = new ArrayList<String>();
				// Each pass takes the text between two consecutive sentence boundaries; for "Hi.
				// Bye." the boundaries 0, 4 and 8 give "Hi. " and "Bye.".
				for (end = boundary.next(); end != BreakIterator.DONE; start = end, end = boundary.next()) {
					@SuppressWarnings("unused")
					String blah = aboutusText.substring(start, end);
					sentences.add(aboutusText.substring(start, end));
				}
				// The pieces cover the text from its first to its last boundary with no gap, so
				// joining them in order rebuilds the same string.
				String joinedSentences = "";
				for (int i = 0; i < sentences.size(); i++) {
					joinedSentences = joinedSentences + sentences.get(i);
				}
				tv_aboutUs.setText(Html.fromHtml(joinedSentences));
			}
			tv_aboutUs.setVisibility(View.VISIBLE);
			addLinksKeepingSpans(tv_aboutUs); // make the links work
		} else {
			// The fetch runs off the UI thread; LoadAboutUs.onPostExecute fills and shows the text
			// view.
			LoadAboutUs aboutUsTask = new LoadAboutUs();
			aboutUsTask.execute();
		}
		
		/** Ads banner handling */
		adsQueue = Session.getAdsData();
		// With no ads in Session, the database is tried. If it returns null or a failed status,
		// the ad space is hidden. A successful but empty list leaves the queue empty, so onResume
		// never schedules a banner update.
		if (adsQueue.isEmpty()) {
			Return storedAds = adsDb.getAll();
			if (storedAds != null && storedAds.getStatus()) {
				for (Object object : (List<?>) storedAds.getData()) { 
					adsData.enqueue(object);
				}
				Session.setAdsData(adsData);
				adsQueue = Session.getAdsData();
			} else {
				adsHandler.removeCallbacks(runnable);
				findViewById(R.id.rl_about_us_top_adspace).setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Config.getFlurryId(AboutUsActivity.this));
	}

	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
		
		/** restore the last shown banner image and its tag
		 * from shared preferences */
		if (!adsQueue.isEmpty()) {
			// The saved bitmap goes into whichever view is currently showing, so the last banner
			// reappears before the next flip.
			try {
				String bitmapAsString = SharedPrefMgr.getString(this, "BannerImage_BitMap");
				String imageTag = SharedPrefMgr.getString(this, "BannerImage_Tag");
				String videoTag = SharedPrefMgr.getString(this, "BannerVideo_Tag");
				
				byte[] byteArray = Base64.decode(bitmapAsString);
				Bitmap bm = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
				
				if (imageView2.getVisibility() == View.GONE) {
					// image 1 is representative of current image and image 2 news to be pulled from queue
					if (!bitmapAsString.equalsIgnoreCase("")) {
						imageView1.setImageBitmap(bm);
						imageView1.setTag(imageTag);
					}
				} else {
					// image 2 is representative of current image and image 1 news to be pulled from queue
					if (!bitmapAsString.equalsIgnoreCase("")) {
						imageView2.setImageBitmap(bm);
						imageView2.setTag(imageTag);
					}
				}
				
			} catch(Exception err) {
				this.getClass().getName();
				err.toString();
			}
			// updateAds runs once, 200 ms after each resume; the runnable does not post itself
			// again.
			adsHandler.postDelayed(runnable, 200);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dropping the pending runnable keeps updateAds from running while the activity is paused.
		if (runnable != null)
			adsHandler.removeCallbacks(runnable);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.getClass().getName();
			if (SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun") == true) {
				// clear the Reload flag once offers have run
				SharedPrefMgr.setBool(AboutUsActivity.this, "Reload", false);
			}
			
			/* Code for incremental back press 
			 * activate backpressCount and increment each 
			 * time this event fires */
			final Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				public void run() {
					SharedPrefMgr.setInt(getApplicationContext(), "backpressCount", 0);
				}
			};
			handler.postDelayed(runnable, 2000);
			// The count lives in shared preferences, so it is read back from there rather than
			// held in a field.
			SharedPrefMgr.setInt(AboutUsActivity.this, "backpressCount", SharedPrefMgr.getInt(AboutUsActivity.this, "backpressCount") + 1);
			
			if (SharedPrefMgr.getInt(AboutUsActivity.this, "backpressCount") == 2) {
				SharedPrefMgr.setInt(AboutUsActivity.this, "backpressCount", 0);
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				// A 28 ms vibration marks the double press before leaving.
				v.vibrate(28L);
				bailOut();
			}
		}
		// The key event is still passed to the superclass, even after bailOut has started the next
		// screen.
		return super.onKeyDown(keyCode, event);
	}

	
	/** shows the next ad from the queue in the hidden banner view
	 * and flips the banner over to it */
	final void updateAds() {
		
		RelativeLayout ads_layout = (RelativeLayout) findViewById(R.id.rl_about_us_top_adspace);
		GetAdsXmlData obj = null;
		
		try {
			if (first_run) {
				obj = (GetAdsXmlData)adsQueue.dequeue();
				first_run = false;
			} else {
				// AdId was stored by the previous updateAds, so it names the banner currently on
				// screen.
				int currentAd_id = SharedPrefMgr.getInt(getApplicationContext(), "AdId");
				obj = (GetAdsXmlData)adsQueue.dequeue();
				int inQueueAd_id = obj.getId();
				
				// skip the ad that is already shown, at most three times
				int watchdog = 0;
				// While the dequeued ad matches the one on screen, the next one is taken, with at
				// most three extra dequeues. If all three still match, that same ad is used.
				while (currentAd_id == inQueueAd_id && watchdog < 3) {
					obj = (GetAdsXmlData)adsQueue.dequeue();
					inQueueAd_id = obj.getId();
					watchdog++;
				}
			}
		} catch (Exception e) {
			this.getClass().getName(); e.toString();
		}

		if (obj != null) {
			GetAdsXmlData item = (GetAdsXmlData)obj;
			
			FileInputStream is = null;
			try {
				is = openFileInput(item.getImage());
				Bitmap bitmap = BitmapFactory.decodeStream(is);
			
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The bitmap is re-encoded as JPEG at quality 100 and Base64 text so onResume can
				// restore it from shared preferences.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				// AdId is saved before the views change; LogImpression and the next updateAds read
				// it.
				SharedPrefMgr.setInt(getApplicationContext(), "AdId", item.getId());
				byte[] b = baos.toByteArray(); 
				String bitmapAsString = Base64.encodeBytes(b);
				
				
				SharedPrefMgr.setString(AboutUsActivity.this, "BannerImage_BitMap", bitmapAsString);
				SharedPrefMgr.setString(AboutUsActivity.this, "BannerImage_Tag", item.getUrl());

				// The GONE view gets the new bitmap, and FlipAnimator receives it as the second
				// view, pivoting around that view's centre.
				if (imageView2.getVisibility() == View.GONE) {
					// image 2 is hidden
					imageView2.setImageBitmap(bitmap);
					imageView2.setTag(item.getUrl()); // put imgUrl in tag in case we need it later
					// apply the flipping animation
					ads_layout.startAnimation(new FlipAnimator(imageView1, 
							imageView2, imageView2.getWidth() / 2, imageView2.getHeight() / 2));
				} else {
					// image 1 is hidden
					imageView1.setImageBitmap(bitmap);
					imageView1.setTag(item.getUrl()); // put imgUrl in tag in case we need it later
					// apply the flipping animation
					ads_layout.startAnimation(new FlipAnimator(imageView2, 
							imageView1, imageView1.getWidth() / 2, imageView1.getHeight() / 2));
				}	
				
				// Without a video, the URL and title are reset to empty strings so values from an
				// earlier ad do not linger.
				if (item.getVideo() != null) {
					SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", item.getVideo());
					SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", item.getName());
				} else {
					SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", "");
					SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", "");
				}	
				is.close();
				
				// Impressions are not logged when the app label equals the test-account label.
				// Otherwise a Flurry event is logged and LogImpression reports the AdId in the
				// background.
				if (!getString(getApplication().getApplicationInfo().labelRes).equals("PP-Test Account")) {
					FlurryAgent.logEvent("Ad_Impressions");
					LogImpression impressionlogger = new LogImpression();
					impressionlogger.execute();
				}
				
			} catch (Exception e) {
				// the banner stays unchanged if the ad image cannot be loaded
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
			}	
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_about_us_campus_map:
			Load_Campus();
			break;
		default:
			break;
		}
	}
	
	public void Load_Campus() {
		/* 1. Load user Details
		 * 2. Load Campus List
		 * 3. Navigate to the campus map
		 */

		Return res;
		// Load_Campus passes itself as the callback, so after loadUserDetails runs it, the
		// user-data check happens again.
		if (Session.getUserData() == null) {
			loadUserDetails(new Runnable() {
				public void run() {
					Load_Campus();
				}
			});
			return;
		} else {
			res = new Return(true, Session.getUserData());
		}
		if (res != null && res.getStatus() && res.getData() != null) {
			// The campus is looked up by the user's campus id. A missing table or a miss in it
			// starts LoadCampuses, which rebuilds the whole table.
			Hashtable<Integer, CampusXmlData> campusData = Session.getCampusDataSession();
			UserDetailsXmlData userData = (UserDetailsXmlData)res.getData();
			Session.setUserData(userData);

			if (campusData != null) {
				CampusXmlData data = campusData.get(userData.getCampusId());
				if (data != null) { // When data is available in session
					gotoCampusMap(data);
				} else { // When campus is not available in session
					LoadCampuses task = new LoadCampuses();
					task.execute();
				}
			} else { // When campus session is not available.
				LoadCampuses task = new LoadCampuses();
				task.execute();
			}
		} else {
			Toast.makeText(AboutUsActivity.this,	"Failed to get User details!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Copies the campus id, map option, coordinates, name and map file into extras for
	 * EventMapActivity.
	 */
	protected void gotoCampusMap(CampusXmlData data) {
		Bundle bundle = new Bundle();
		String campID = String.valueOf(data.getCampusId());
		String campusMapOption = String.valueOf(data.getCampusMapOption());
		String lat =  String.valueOf(data.getCampusLatitude());
		String lng = String.valueOf(data.getCampusLongitude());
		String campusName = data.getCampusName();
		String campusMapUrl = data.getCampusMapFile();
		bundle.putInt("campusID", data.getCampusId());
		bundle.putInt("campusMapOption", data.getCampusMapOption());
		bundle.putDouble("latitude", data.getCampusLatitude());
		bundle.putDouble("longitude", data.getCampusLongitude());
		bundle.putString("title", data.getCampusName());
		bundle.putString("campusmapurl", data.getCampusMapFile());
		Intent intent = new Intent(getApplicationContext(), EventMapActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, 0);
	}
	
	/** returns the user to the dashboard, or to the login
	 * screen for offers and base builds */
	private void bailOut() {
		Intent intent;
		SharedPrefMgr.setBool(getApplicationContext(), "FromDashBailOut", true);
		if (isOffers || apiURL.contains("base")) {
			intent = new Intent(this, LoginActivity2.class);
		} else {
			intent = new Intent(this, DashboardActivity3.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, 0);
		finish();
	}

	/** adds links to plain urls in the text while keeping its existing link spans */
	static void addLinksKeepingSpans(TextView textView) {
		SpannableString text = SpannableString.valueOf(textView.getText());
		URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
		int[] starts = new int[spans.length];
		int[] ends = new int[spans.length];
		int[] flags = new int[spans.length];
		for (int i = 0; i < spans.length; i++) {
			starts[i] = text.getSpanStart(spans[i]);
			ends[i] = text.getSpanEnd(spans[i]);
			flags[i] = text.getSpanFlags(spans[i]);
		}
		Linkify.addLinks(text, Linkify.ALL);
		for (int i = 0; i < spans.length; i++) {
			text.setSpan(spans[i], starts[i], ends[i], flags[i]);
		}
		textView.setText(text);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Caches the about-us text and the five gallery image URLs in Session, then shows the text.
	 */
	class LoadAboutUs extends AsyncTask<Object, Void, Void> {

		private static final String TAG = "Splash.LoadAboutUs";
		
		@Override
		protected Void doInBackground(Object... params) {
			try {
				Return res = PokitPalApi.getAboutUs(AboutUsActivity.this);
				AboutUsXmlData data = (AboutUsXmlData)res.getData();
				
				// Session is only updated when the call succeeds, but onPostExecute still renders
				// whatever Session holds.
				if (res != null && res.getStatus() && res.getData() != null) {
					Session.setAboutUs(AboutUsActivity.this, data.getAboutus());
					Session.setAboutUsImgUrl1(AboutUsActivity.this, data.getGallery_img1());
					Session.setAboutUsImgUrl2(AboutUsActivity.this, data.getGallery_img2());
					Session.setAboutUsImgUrl3(AboutUsActivity.this, data.getGallery_img3());
					Session.setAboutUsImgUrl4(AboutUsActivity.this, data.getGallery_img4());
					Session.setAboutUsImgUrl5(AboutUsActivity.this, data.getGallery_img5());
				}
				
			} catch (Exception e) {
				this.getClass().getName();
				e.toString();
			}

			return null;
		}
		
		protected void onPostExecute(Void res) {
			// Runs on the UI thread once the background fetch ends, successful or not.
			tv_aboutUs.setText(Html.fromHtml(Session.getAboutUs(AboutUsActivity.this)));
			tv_aboutUs.setVisibility(View.VISIBLE);
			addLinksKeepingSpans(tv_aboutUs);
		}
	}

	/**
	 * Fetches the campus list, replaces Session's campus table keyed by campus id, then opens the
	 * map for the user's campus or shows a toast.
	 */
	class LoadCampuses extends AsyncTask<Object, Void, Return> {

		private static final String TAG = "DashboardActivity.LoadCampuses";

		@Override
		protected void onPreExecute() {
			Crittercism.leaveBreadcrumb("preexecute of loadcampuses");
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Return doInBackground(Object... params) {
			Crittercism.leaveBreadcrumb("doinbackground of loadcampuses");
			Return res = PokitPalApi.getCampuses(AboutUsActivity.this.getApplicationContext());
			return res;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Return result) {
			Crittercism.leaveBreadcrumb("onpostexecute of loadcampuses");
			super.onPostExecute(result);

			Hashtable<Integer, CampusXmlData> campusDataSession = new Hashtable<Integer, CampusXmlData>();
			if (result != null && result.getStatus() && result.getData() != null) {
				// When two entries share a campus id, the later one overwrites the earlier.
				for (CampusXmlData data : (List<CampusXmlData>) result.getData()) {
					campusDataSession.put(data.getCampusId(), data);
				}
				Session.setCampusDataSession(campusDataSession);
				// Reads the user data that Load_Campus stored in Session before starting this
				// task.
				UserDetailsXmlData userData = Session.getUserData();
				CampusXmlData campData = campusDataSession.get(userData.getCampusId());
				if (campData != null) {
					AboutUsActivity.this.gotoCampusMap(campData);
				} else {
					Toast.makeText(AboutUsActivity.this, "Failed to Load Campus Data",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(AboutUsActivity.this, "Failed to Load Campus Data",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reports one impression for the ad id stored in AdId, using the stored session id.
	 */
	class LogImpression extends AsyncTask<Object, Void, Return> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Return doInBackground(Object... params) {
			/* Network Operation will be performed using PokitPalApi */
			
			int id = SharedPrefMgr.getInt(AboutUsActivity.this.getApplicationContext(), "AdId");
			return PokitPalApi.doAdImpression(AboutUsActivity.this.getApplication(), SharedPrefMgr.getString(AboutUsActivity.this, "sessionID"), id);
		}
		
		@Override
		protected void onPostExecute(Return res) {
			res.getStatus();
		}
	}
}
// End of AboutUsActivity Class
