/*
 * Shows the user's list of online vouchers and the app's shared navigation bar, with a rotating
 * banner ad above them. On first creation the voucher list is filled in one of two ways: the
 * offers are downloaded, stored in OnlineOffersDb and then read back, or they are read straight
 * from that table. Both paths end in LoadVouchersFromDb, which turns each row into a map for the
 * list adapter. Banner ads come from a queue in Session, or from AdsDb when that queue is empty.
 * updateAds swaps in the next ad, caches its image as Base64 in SharedPrefMgr and logs an
 * impression, and onResume repaints from that cache. SharedPrefMgr keys such as "AdId",
 * "BannerVideoURL" and "backpressCount" carry state between the click handler, the background
 * tasks and later visits.
 */
package com.belrorio.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.belrorio.login.database.datasource.AdsDb;
import com.belrorio.login.database.datasource.OnlineOffersDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.Base64;
import com.belrorio.login.utils.CircularQueue;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.FlipAnimator;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.utils.VoucherAdapter;
import com.belrorio.login.xml.CampusXmlData;
import com.belrorio.login.xml.GetAdsXmlData;
import com.belrorio.login.xml.GetOnlineOffersXmlData;
import com.belrorio.login.xml.UserDetailsXmlData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class VoucherListActivity3 extends Activity implements View.OnClickListener {
	private static final String TAG = "VoucherListActivity3";
	private AdsDb adsDb;
	private boolean isOffers;
	private String apiURL;
	boolean doubleBackToExitPressedOnce = false;
	/**
	 * Filled by LoadOnlineOffers from the download result; it stays null until a download succeeds
	 * and is only read inside that task.
	 */
	List<GetOnlineOffersXmlData> onlineOffersList = null;
	
	SimpleAdapter voucherListAdapter;
	/**
	 * Backing rows for voucherListAdapter, one map per voucher keyed by the adapter's from-names.
	 * LoadVouchersFromDb appends to it, and onDestroy empties it and then drops it.
	 */
	ArrayList<HashMap<String, String>> hashMapForMoreListView = new ArrayList<HashMap<String, String>>();
	//banner ad init//
    private ImageView imageView1;
    private ImageView imageView2;
    /**
     * Static, so it outlives this activity; onCreate enqueues database ads into it only when the
     * Session queue is empty and then hands it to Session.
     */
    private static CircularQueue adsData = new CircularQueue(); //intialize queue;
	/**
	 * The queue updateAds dequeues from, taken from Session in onCreate. onResume schedules an
	 * update only when it is non-empty.
	 */
	private CircularQueue adsQueue;
    /**
     * Makes the first update after creation take the next queued ad as is, without comparing it to
     * the "AdId" stored by an earlier screen.
     */
    private boolean first_run = true;
	
	private final Handler adsHandler = new Handler();
	/**
	 * Runs one ad swap when posted. onResume posts it once, 200 ms after resuming, and
	 * onPause/onStop remove it so a pending swap does not run while the screen is hidden.
	 */
	private final Runnable runnable = new Runnable() {
	    @Override
	    public void run() {
	    	updateAds();
	    }
	};
	//end banner ad init//
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_voucher_list3);
		
		Constants.checkAndRestoreCurentLocation(TAG);
		apiURL = Config.getUrlApi(this);
		SharedPrefMgr.setBool(this, "isDefaultSorting", false);
		adsDb = new AdsDb(this);
		
	    imageView1 = (ImageView) findViewById(R.id.imageView1);
	    imageView1.setOnClickListener(this);
	    
	    imageView2 = (ImageView) findViewById(R.id.imageView2);
	    imageView2.setOnClickListener(this);
	    
		findViewById(R.id.btnMonthCal).setOnClickListener(this);
		findViewById(R.id.btnWhatsOn).setOnClickListener(this);
		findViewById(R.id.btnMaps).setOnClickListener(this);
		findViewById(R.id.btnFindMe).setOnClickListener(this);
		findViewById(R.id.btnVouchers).setOnClickListener(this);
		findViewById(R.id.btnList).setOnClickListener(this);
		findViewById(R.id.btnAlertMe).setOnClickListener(this);
		findViewById(R.id.btnContacts).setOnClickListener(this);
		findViewById(R.id.ibtnHome).setOnClickListener(this);
		findViewById(R.id.btnAboutUs).setOnClickListener(this);

		ListView voucherlist = (ListView) findViewById(R.id.voucher_list);
		// Map the voucher fields onto the list row views
		voucherListAdapter = new VoucherAdapter(this, hashMapForMoreListView,
				R.layout.customlist, new String[] { "txtVoucherID", "txtVoucherDesc", "txtVoucherIcons", "txtVoucherName" }, 
				new int[] {R.id.txtVoucherID, R.id.txtVoucherDesc} 
				);	
		// Rows are the HashMaps built in LoadVouchersFromDb, so getItemAtPosition returns one of
		// them.
		voucherlist.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) { 
				HashMap<String, String> oData = (HashMap<String, String>)parentView.getItemAtPosition(position);
				// The id was stored as text via Integer.toString, so it parses back to the same
				// int; a non-numeric value would throw here.
				int VoucherId = Integer.parseInt(oData.get("txtVoucherID"));
				String clicked = ""+VoucherId;
				Bundle myBundle = new Bundle();
				myBundle.putInt("discountClicked", VoucherId);
				Intent intent = new Intent(VoucherListActivity3.this ,VoucherActivity5.class);
				intent.putExtras(myBundle);
				// The voucher id travels as the "discountClicked" int extra, with request code 0.
				startActivityForResult(intent, 0);
				overridePendingTransition(R.transition.slide_up_in, 0);
			}
		});
		
		//banner ad init//
        RelativeLayout relLayout_3 = (RelativeLayout) findViewById(R.id.RelativeLayout_2);
        relLayout_3.setBackgroundResource(R.drawable.bg_listrectangle);
        LinearLayout linearlayout_1 = (LinearLayout) findViewById(R.id.LinearLayout_1);
        linearlayout_1.setBackgroundResource(R.drawable.bg_listrectangle);
        //banner ad init//
        
		
		ListView listview = (ListView) findViewById(R.id.voucher_list);
		// Same view id as voucherlist above, so the adapter and the item listener end up on the
		// same ListView.
		listview.setAdapter(voucherListAdapter);
		isOffers = Config.isPokitPalOffers(this);
		// The month-calendar button is hidden for offers builds and for API URLs containing a
		// particular substring. The same isOffers flag later decides where bailOut goes.
		if (isOffers || apiURL.contains("vocation")) {
			findViewById(R.id.btnMonthCal).setVisibility(View.GONE);
		}
		if(apiURL.contains("urbanest"))
		{
			((TextView) findViewById(R.id.list_vouchertxt)).setText("uReward");
		}
		
		OnlineOffersDb offersDb = new OnlineOffersDb(this);

		// Downloads when nothing is stored yet or when another screen has set
		// "needsVoucherReload". Otherwise the stored rows are shown without a network call.
		// LoadOnlineOffers clears the flag when it finishes.
		if (offersDb.isEmpty() || 
			SharedPrefMgr.getBool(this, "needsVoucherReload") == true)
		{
			// The stored offers are deleted before the download, so the rows LoadOnlineOffers
			// writes are what LoadVouchersFromDb later reads back.
			offersDb.delete(null, null);
			new LoadOnlineOffers(this).execute();	
		}
		else{
			new LoadVouchersFromDb(this).execute();
			
		}
		

	    //init banner adds
	    adsQueue = Session.getAdsData();
	    // When the session has no ads, they are loaded from AdsDb. If AdsDb returns nothing
	    // usable, the banner layout is hidden and adsQueue stays empty, so onResume never
	    // schedules an update.
	    if (adsQueue.isEmpty()) {
	    	Return actAds = adsDb.getAll();
			if (actAds!=null && actAds.getStatus()) { 
				 for (GetAdsXmlData item : (List<GetAdsXmlData>)actAds.getData()) {
						adsData.enqueue(item);
					}
				 // Re-reads the queue from Session after storing it, so adsQueue is whatever
				 // Session now holds.
				 Session.setAdsData(adsData);
				 adsQueue = Session.getAdsData();
			} else {
				adsHandler.removeCallbacks(runnable);
				findViewById(R.id.RelativeLayout_2).setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears each row map and then the list. The list field is null afterwards, so nothing may
		// append to it once the activity is destroyed.
		for (HashMap<String, String> mapString : hashMapForMoreListView) {
			mapString.clear();
		} 
		hashMapForMoreListView.clear();
		hashMapForMoreListView=null;
	}

	/**
	 * Picks the next ad, draws it into the hidden image view, stores it in preferences for later
	 * screens and clicks, and logs an impression. Any exception while dequeuing is swallowed and
	 * leaves ads_data null, so nothing changes.
	 */
	final void updateAds() {
		GetAdsXmlData ads_data = null;
		RelativeLayout relLayout_2 = (RelativeLayout) findViewById(R.id.RelativeLayout_2);
		try {
			if (first_run) {
				ads_data = (GetAdsXmlData) adsQueue.dequeue();
				first_run = false;
			} else {
				// "AdId" holds the ad shown last, possibly by another screen. Dequeuing skips that
				// id so the same ad is not shown twice in a row.
				int current_ad_id = SharedPrefMgr.getInt(getApplicationContext(), "AdId");
				ads_data = (GetAdsXmlData) adsQueue.dequeue();
				int onqueue_ad_id = ads_data.getId();
				String adIdsMsg = "current_ad_id: "+current_ad_id+" onqueue_ad_id: "+onqueue_ad_id;
				int itemIndex = 0;
				// Allows at most three extra dequeues. If the queue keeps yielding the same id, as
				// with a single ad, the loop stops after three and that ad is shown again.
				// Example: stored id 7, queue 7,9 gives 7, then 9 is taken after one extra
				// dequeue.
				while (current_ad_id==onqueue_ad_id && itemIndex<3) { //on peek prevent loop to 3 if theres only one on queue
					ads_data = (GetAdsXmlData) adsQueue.dequeue();
					onqueue_ad_id = ads_data.getId();
					String nextAdIdsMsg = "current_ad_id: "+current_ad_id+" onqueue_ad_id: "+onqueue_ad_id;
					itemIndex++;
				};
				
			}
		} catch (Exception ee) {
			String error_trace = getClass().getName() + ": " + ee.toString();
		}
		if (ads_data != null) {
			GetAdsXmlData item = ads_data;
			
			try {
				Bitmap bitMapImage = null;
				// getImage() is a file name in the app's private files directory, as opened by
				// openFileInput.
				FileInputStream fis = openFileInput(item.getImage());
				try {
					bitMapImage = BitmapFactory.decodeStream(fis);
				} finally {
					fis.close();
				}
				//BitMap to Base64
				ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
				// Re-encodes the decoded bitmap as JPEG at quality 100 and stores it as Base64
				// text, with the click URL as its tag, so onResume can repaint the banner without
				// reopening the file.
				bitMapImage.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayBitmapStream);
				byte[] b = byteArrayBitmapStream.toByteArray();
		        String encodedImage = Base64.encodeBytes(b);
				// Saved once the image has decoded, so AdClick, LogImpression and the next update
				// read the id of the ad that is drawn.
				SharedPrefMgr.setInt(getApplicationContext(), "AdId", item.getId());
				SharedPrefMgr.setString(this, "BannerImage_BitMap", encodedImage);
				SharedPrefMgr.setString(this, "BannerImage_Tag", item.getUrl());
				// imageView2 being GONE means imageView1 is the one showing. The new ad goes into
				// the other view, and FlipAnimator receives both views and that view's centre
				// point.
				if (imageView2.getVisibility()==View.GONE) {
					imageView2.setImageBitmap(bitMapImage);
					imageView2.setTag(item.getUrl());
					String urlMsg = "" + item.getUrl();
					relLayout_2.startAnimation(new FlipAnimator(imageView1, imageView2, imageView2.getWidth() / 2, imageView2.getHeight() / 2));
				} else {
					imageView1.setImageBitmap(bitMapImage);
					imageView1.setTag(item.getUrl());
					String urlMsg = "" + item.getUrl();
					relLayout_2.startAnimation(new FlipAnimator(imageView2, imageView1, imageView1.getWidth() / 2, imageView1.getHeight() / 2));
				}
				// Empty strings are stored when the ad has no video, and onClick treats an empty
				// "BannerVideoURL" as a plain link ad.
				if (item.getVideo() != null) {
					String videoMsg = "and the video link for this is: "+item.getVideo();
					String titleMsg = "and the video title for this is: "+item.getName();
					SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", item.getVideo());
					SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", item.getName());
				} else {
					String videoMsg = "this is null video: "+item.getVideo();
					String titleMsg = "and the video title for this is: "+item.getName();
					SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", "");
					SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", "");
				}
				// Any failure from opening the file to logging is swallowed by the empty catch, so
				// a missing image file leaves the banner as it was.
				// impression logging
				String sConfiguredCampus = getString(getApplication().getApplicationInfo().labelRes);
				if (!sConfiguredCampus.equals("PP-Test Account")) {
					FlurryAgent.logEvent("Ad_Impressions");
					LogImpression runner = new LogImpression(this);
					runner.execute();
				}
			} catch (Exception e) {
			}

		}
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    if (runnable!=null) adsHandler.removeCallbacks(runnable);
	}
	@Override
	public void onStart()
	{
	    super.onStart();
	    // Paired with FlurryAgent.onEndSession in onStop.
	    FlurryAgent.onStartSession(this, Config.getFlurryId(this));
	}
	@Override
	public void onResume() 
	{
		super.onResume();
		AppEventsLogger.activateApp(this);
		// Repaints the last cached banner into the view that is currently visible, then schedules
		// one swap to the next ad.
		if (!adsQueue.isEmpty()) {
			try {
				String imageStr = SharedPrefMgr.getString(this, "BannerImage_BitMap");
				String imageTag = SharedPrefMgr.getString(this, "BannerImage_Tag");
				Bitmap Image_BitMap = null;
				// Decoding an empty or missing cached string can fail or give no bitmap; the catch
				// below absorbs that, and the swap is still scheduled.
				byte[] decodedImageByte = Base64.decode(imageStr);
				Image_BitMap = BitmapFactory.decodeByteArray(decodedImageByte, 0, decodedImageByte.length);
				// The view choice mirrors updateAds: with imageView2 GONE, imageView1 is the one
				// on screen.
				if (imageView2.getVisibility()==View.GONE) {
					if(!imageStr.equalsIgnoreCase("")){
						imageView1.setImageBitmap(Image_BitMap);
						imageView1.setTag(imageTag);
					}
				}else {
					if(!imageStr.equalsIgnoreCase("")){
						imageView2.setImageBitmap(Image_BitMap);
						imageView2.setTag(imageTag);
					}
				}
			} catch (Exception e) {
				String error_trace = getClass().getName() + ": " + e.toString();
			}
			adsHandler.postDelayed(runnable, 200);
		}
	}
	@Override
	public void onStop()
	{
	    super.onStop();
	    if (runnable!=null) adsHandler.removeCallbacks(runnable);
	    FlurryAgent.onEndSession(this);
	}
	/**
	 * Opens the map for the user's campus. It takes user details from Session, or else fetches
	 * them with the stored "sessionID", and stores them in Session. It then looks the campus up in
	 * the cached table, and starts LoadCampuses when there is no table or no entry for that
	 * campus.
	 */
	public void Load_Campus() {
		// we're here to retrieve campus map file
		
		Return userDetails = null;
		// Get userDetails (which has campus id) then retrieve campus map based on retrieved campusID 
		if (Session.getUserData() == null) {
			// This call runs on whichever thread calls Load_Campus.
			userDetails = PokitPalApi.getUserDetails(this.getApplicationContext(), SharedPrefMgr.getString(this, "sessionID"));
		} else {
			userDetails = new Return(true, Session.getUserData());
		}
		// A Return counts as usable only when its status is true and it carries data; anything
		// else only shows a toast.
		if (userDetails != null && userDetails.getStatus() && userDetails.getData() != null) {
			Hashtable<Integer, CampusXmlData> hashtable = Session.getCampusDataSession();
			
			UserDetailsXmlData userDetailData = (UserDetailsXmlData)userDetails.getData();
			
			Session.setUserData(userDetailData);
			
			if (hashtable != null) {
    			CampusXmlData campusData = hashtable.get(userDetailData.getCampusId());
    			if (campusData != null) {
    				gotoCampusMap(campusData);
    			} else {
    				new LoadCampuses(this).execute();
    			}

			} else
				new LoadCampuses(this).execute();
		} else {
			Toast.makeText(this, "Failed to get User details!", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Downloads the campus list off the UI thread, caches it in Session keyed by campus id, and
	 * then opens the map for the user's campus.
	 */
	static class LoadCampuses extends AsyncTask<Object, Void, Return> {
		private static final String TAG = "DashboardActivity.LoadCampuses";
		final VoucherListActivity3 activity;
		LoadCampuses(VoucherListActivity3 _activity) {
			this.activity = _activity;
		}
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
		protected Return doInBackground(Object... arg0) {
			Crittercism.leaveBreadcrumb("doinbackground of loadcampuses");
			return PokitPalApi.getCampuses(this.activity.getApplicationContext());
		}
		@Override
		protected void onPostExecute(Return result) {
			Crittercism.leaveBreadcrumb("onpostexecute of loadcampuses");
			super.onPostExecute(result);
			// Keyed by campus id, so a later campus with the same id replaces an earlier one.
			Hashtable<Integer, CampusXmlData> hashtable = new Hashtable<Integer, CampusXmlData>();
			
			if (result != null && result.getStatus() && result.getData() != null) {
				
				for (CampusXmlData data : (List<CampusXmlData>)result.getData()) {
					hashtable.put(data.getCampusId(), data); 
				}
				Session.setCampusDataSession(hashtable);
				
				// Relies on Load_Campus having stored the user in Session before starting this
				// task.
				CampusXmlData campusData = hashtable.get(Session.getUserData().getCampusId());
				
				if (campusData != null) {
					this.activity.gotoCampusMap(campusData);
				} else {
					Toast.makeText(this.activity, "Failed to Load Campus Data", Toast.LENGTH_SHORT).show();
				}
				
			} else {
				Toast.makeText(this.activity, "Failed to Load Campus Data", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Copies the campus fields into the extras EventMapActivity reads: id, map option, latitude,
	 * longitude, title and map-file URL.
	 */
	protected void gotoCampusMap(CampusXmlData campusData) {
		Bundle myBundle = new Bundle();
		String campuslat = String.valueOf(campusData.getCampusId());
		campuslat = String.valueOf(campusData.getCampusMapOption());
		campuslat = String.valueOf(campusData.getCampusLatitude());
		campuslat = String.valueOf(campusData.getCampusLongitude());
		campuslat = campusData.getCampusName();
		campuslat = campusData.getCampusMapFile();
		myBundle.putInt("campusID", campusData.getCampusId());
		myBundle.putInt("campusMapOption", campusData.getCampusMapOption());
		myBundle.putDouble("latitude",campusData.getCampusLatitude());
		myBundle.putDouble("longitude", campusData.getCampusLongitude());
		myBundle.putString("title", campusData.getCampusName());
		myBundle.putString("campusmapurl", campusData.getCampusMapFile());
		Intent intent = new Intent(getApplicationContext(), EventMapActivity.class);
		intent.putExtras(myBundle);
		startActivity(intent);
		overridePendingTransition(R.transition.slide_up_in, 0);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		
		// Two back presses within two seconds leave the section through bailOut. Each press adds
		// one to "backpressCount", and a reset to 0 is posted 2000 ms later. Example: presses at 0
		// s and 1 s give a count of 2 and bail out, while presses at 0 s and 3 s give 1 each time,
		// because the first reset ran at 2 s.
		if (keyCode ==KeyEvent.KEYCODE_BACK) {
			String tag = getClass().getName();
			// "offers_click" is set to mirror "hasOffersRun", the same way the list button does
			// before it opens the offers list.
			String value = "value of hasOffersRun = "+SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun");
			if (!SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun")) {
				SharedPrefMgr.setBool(getApplicationContext(), "offers_click", false);
			} else {
				SharedPrefMgr.setBool(getApplicationContext(), "offers_click", true);
			}
			value = "value of offers_click = "+SharedPrefMgr.getBool(getApplicationContext(), "offers_click");
		    Handler mHandler = new Handler();
			Runnable runnable = new Runnable() {
					@Override
					public void run()
					{
						SharedPrefMgr.setInt(getApplicationContext(), "backpressCount", 0);
					}
				};
			mHandler.postDelayed(runnable, 2000);
			SharedPrefMgr.setInt(this, "backpressCount", SharedPrefMgr.getInt(this, "backpressCount") + 1);
			tag = "backpresscount = " + SharedPrefMgr.getInt(this, "backpressCount");
		    // On the second press the counter is zeroed at once, so a reset still pending from the
		    // first press changes nothing, and a 28 ms vibration confirms the exit.
		    if (SharedPrefMgr.getInt(this, "backpressCount") == 2){
		    	SharedPrefMgr.setInt(this, "backpressCount", 0);
		    	Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			    v.vibrate(28);
			    bailOut();
		    }
		}
	    return super.onKeyDown(keyCode, event);
	}
	private void bailOut() {
		SharedPrefMgr.setBool(getApplicationContext(), "FromDashBailOut", true);
		// Offers builds and API URLs containing a particular substring return to the login screen,
		// and all others go to the dashboard. CLEAR_TOP together with finish() removes this screen
		// from the back stack.
		Intent intent = (isOffers || apiURL.contains("base")) ? new Intent(VoucherListActivity3.this, LoginActivity2.class) : new Intent(VoucherListActivity3.this, DashboardActivity3.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.transition.slide_up_in, 0);
		finish();
	}
	@Override
	public void onClick(View v) {
		// Buttons mostly start their screen with the slide-up transition. The banner views are the
		// complex case: they record the click, then either play a fully downloaded video, report
		// download progress, or open the ad's plain link in a browser.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.imageView1:
		case R.id.imageView2:
			GetAdsXmlData ads_data = new GetAdsXmlData();
			String logMsg = "are we getting the correct appidhere = "+SharedPrefMgr.getInt(getApplicationContext(), "AdId");
			// Looks up the ad last shown by updateAds through the id it saved. If the lookup
			// fails, ads_data stays an empty GetAdsXmlData.
			int currentAdId = SharedPrefMgr.getInt(getApplicationContext(), "AdId");
			AdsDb adsDb = new AdsDb(this);
			Return actAds = adsDb.getData(currentAdId);
			if (actAds!=null && actAds.getStatus()) { 
				ads_data = (GetAdsXmlData)actAds.getData();
				String nameMsg = "name = "+ads_data.getName();
				String urlMsg = "url = "+ads_data.getUrl();
				String imageMsg = "image = "+ads_data.getImage();
				String videoMsg = "media_file = "+ads_data.getVideo();
				String plainUrlMsg = "plain_file = "+ads_data.getPlainUrl();
				String siteUrlMsg = "goto_site_url = "+ads_data.getGotoSiteUrl();
			}
			// The click is recorded on the server and in Flurry before any check below, so a click
			// that ends in a toast still counts.
			AdClick adClk = new AdClick(this);
			adClk.execute();
			FlurryAgent.logEvent("Ad_Clicks");
			SharedPrefMgr.setBool(this, "isShowBannerLink", true);
			String url = SharedPrefMgr.getString(this, "BannerVideoURL");
			long downloadedVidSize = 0, actualVidSize = 0;
			// "BannerVideoURL" holds a file name inside the app files directory; File.length()
			// gives 0 when that file does not exist.
			File file = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + url);
			downloadedVidSize = file.length();
			logMsg = "Video Filesize Currently Downloaded=  " + (downloadedVidSize);
			// The remote address is stored under the file name plus "_url". For a link ad the file
			// name is empty, the lookup yields no valid URL, MalformedURLException is caught, and
			// actualVidSize stays 0.
			url = SharedPrefMgr.getString(this, url+"_url");
			URLConnection connection = null;
			URL actualVidFileToDownloadURL = null;
			try {
			    actualVidFileToDownloadURL = new URL(url);
			} catch (MalformedURLException e) {
				logMsg = "Error: " + e.getMessage();
			    e.printStackTrace();
			} 
			if (actualVidFileToDownloadURL != null) {
				try {
					connection = actualVidFileToDownloadURL.openConnection();
					final URLConnection sizeConnection = connection;
					// The connection runs on its own thread, as network calls are not allowed on
					// the main thread; this thread waits for it to finish.
					FutureTask<String> sizeTask = new FutureTask<String>(new Callable<String>() {
						public String call() throws Exception {
							sizeConnection.connect();
							return sizeConnection.getHeaderField("content-length");
						}
					});
					new Thread(sizeTask).start();
				    // this will be useful so that you can show a tipical 0-100% progress bar  
				    long fileLength = Long.parseLong(sizeTask.get());
				    actualVidSize = fileLength;
				    logMsg = "Video whole Filesize: " + actualVidSize;
				} catch (IOException e) {
					logMsg = "Error: " + e.getMessage();
					Toast.makeText(this, "Currently having trouble connecting to the server now.  Please try again later.", Toast.LENGTH_SHORT).show();
					return;
				} catch (Exception e) {
					logMsg = "Error: " + e.getMessage();
					Toast.makeText(this, "Currently having trouble connecting to the server now.  Please try again later.", Toast.LENGTH_SHORT).show();
					return;
				} finally {
					if (connection instanceof HttpURLConnection) {
						((HttpURLConnection) connection).disconnect();
					}
				}
			}
			try {
				Bundle myBundle;
				// The tag is the ad URL set in updateAds or onResume; a view that never received
				// an ad does nothing.
				if (v.getTag()!=null) {
					if (!SharedPrefMgr.getString(this, "BannerVideoURL").equals("")) {
						logMsg = "logging the url here to check if it is an image = "+SharedPrefMgr.getString(getApplicationContext(), "BannerVideoURL");
						// A partial local file means the video is still downloading. Example:
						// 3,000,000 of 12,000,000 bytes shows 25%, because the product is computed
						// in long before dividing.
						if (downloadedVidSize<actualVidSize) {
							logMsg ="downloadedVidSize= "+downloadedVidSize + "  actualVidSize= "+actualVidSize;
							Toast.makeText(this, "Video for this still downloading\n"+((int) ((downloadedVidSize * 100) / actualVidSize))+"% downloaded so far..." , Toast.LENGTH_SHORT).show();
							Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
							v2.vibrate(28);
							return;
						} else {
							// The Video screen gets a fixed "videoToPlay" of 5, the clicked ad URL
							// and the ad's go-to-site URL.
							myBundle = new Bundle();
							myBundle.putInt("videoToPlay", Constants.VIDEOADBANNER);
							myBundle.putString("clicked_URL", v.getTag().toString());
							myBundle.putString("gotoSite_URL", ads_data.getGotoSiteUrl());
							intent = new Intent(this, Video.class);
						}
					} else {
						// "isShowBannerLink" is set a few lines above and cleared here before the
						// browser opens. The browser gets the ad's plain URL, not the view tag.
						if (SharedPrefMgr.getBool(this, "isShowBannerLink")) {
							SharedPrefMgr.setBool(this, "isShowBannerLink", false);
							logMsg = "clicked url is:" + v.getTag().toString();
							String plain_url = ads_data.getPlainUrl();
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(plain_url)));
							overridePendingTransition(R.transition.slide_up_in, 0);
							return;
						} else {
							return;
						}
					}
				} else {
					return;
				}
				intent.putExtras(myBundle);
				startActivity(intent);
				overridePendingTransition(R.transition.slide_up_in, 0);
				return;
			} catch (Exception e) {
				logMsg = "" + e.toString();
			}
			break;
		case R.id.btnMonthCal:
			intent = new Intent(v.getContext(), DiaryMonthActivity4.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.transition.slide_up_in, 0);
			break;
		case R.id.btnFindMe:
			Bundle myBundle1 = new Bundle();
			myBundle1.putBoolean("click_findme", true);
			intent = new Intent(v.getContext(), OffersListActivity4.class);
			intent.putExtras(myBundle1);
			startActivity(intent);
			overridePendingTransition(R.transition.slide_up_in, 0);
			break;
		case R.id.btnList:
			String value = "value of hasOffersRun = "+SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun");
			if (!SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun")) {
				SharedPrefMgr.setBool(getApplicationContext(), "offers_click", false);
			} else {
				SharedPrefMgr.setBool(getApplicationContext(), "offers_click", true);
			}
			value = "value of offers_click = "+SharedPrefMgr.getBool(getApplicationContext(), "offers_click");
			
			intent = new Intent(v.getContext(), OffersListActivity4.class);
			startActivity(intent);
			break;
		case R.id.btnMaps:
			// The map is blocked with a toast unless another screen has recorded that offers exist
			// under "has_offers".
			if (!SharedPrefMgr.getBool(getApplicationContext(), "has_offers")) {
				Toast.makeText(getApplicationContext(), "No Offers to Map", Toast.LENGTH_LONG).show();
				return;
			}
			// These flags are left for OffersMapActivity2 to read. The extras ask it to start in
			// find-me mode and not to reset the offers.
			SharedPrefMgr.setBool(this, "Reload", false);
			SharedPrefMgr.setBool(this, "_issetMapButton", true);
			SharedPrefMgr.setBool(this, "maps_view_clicked", true);
			Bundle myBundle = new Bundle();
			myBundle.putBoolean("click_findme", true);
			myBundle.putBoolean("offers_no_reset", true);
			String erer = "" + SharedPrefMgr.getBool(getApplicationContext(), "");
			intent = new Intent(v.getContext(), OffersMapActivity2.class);
			intent.putExtras(myBundle);
			startActivity(intent);
			overridePendingTransition(R.transition.slide_up_in, 0);
			break;
		case R.id.btnWhatsOn:
			intent = new Intent(v.getContext(), WhatsOnActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.transition.slide_up_in, 0);

			break;
		case R.id.ibtnHome:
			// Same exit as bailOut but always to the dashboard, with "FromDashBailOut" set first.
			SharedPrefMgr.setBool(getApplicationContext(), "FromDashBailOut", true);
			intent = new Intent(v.getContext(), DashboardActivity3.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.transition.slide_up_in, 0);
			finish();
			break;
		case R.id.btnAboutUs:
			// The second About Us screen is used only when a first image URL is configured and
			// non-empty.
			if (Session.getAboutUsImgUrl1(this) != null && Session.getAboutUsImgUrl1(this).length() > 0) {
				intent = new Intent(this, AboutUsActivity2.class);
			} else {
				intent = new Intent(this, AboutUsActivity.class);
			}
			startActivityForResult(intent, 0);
			overridePendingTransition(R.transition.slide_up_in, 0);
			break;
		case R.id.btnContacts:
			// "fave_click" tells OffersListActivity4 that it was opened from the contacts button.
			SharedPrefMgr.setBool(getApplicationContext(), "fave_click", true);
			intent = new Intent(v.getContext(), OffersListActivity4.class);
			startActivity(intent);
			break;
		case R.id.btnAlertMe:
			startActivity(new Intent(this, OffersAlertDialog3.class));
			overridePendingTransition(R.transition.slide_up_in, 0);
			break;
		default:
			break;
		}
	}
	
	//AdClick
	static class AdClick extends AsyncTask<Object, Void, Return>{
		
		/**
		 * Kept so the background step can reach the app context and preferences.
		 */
		final VoucherListActivity3 activity;
		AdClick(VoucherListActivity3 activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Return doInBackground(Object... arg0) {
			// Reads "AdId" when the task runs, so the click goes against whichever ad updateAds
			// stored last.
			int AdId = SharedPrefMgr.getInt(this.activity.getApplicationContext(), "AdId");
			return PokitPalApi
					.doAdClick(activity, SharedPrefMgr.getString(activity, "sessionID"), AdId);
		}

		@Override
		protected void onPostExecute(Return result) {
			boolean sucess = result.getStatus();
		}

	}
	//---------impression
	static class LogImpression extends AsyncTask<Object, Void, Return>{
		
		/**
		 * Kept so the background step can reach the app context and preferences.
		 */
		final VoucherListActivity3 activity;
		LogImpression(VoucherListActivity3 activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Return doInBackground(Object... arg0) {
			// Started right after updateAds saves "AdId", so the impression is sent for the ad
			// just drawn.
			int AdId = SharedPrefMgr.getInt(this.activity.getApplicationContext(), "AdId");
			return PokitPalApi
					.doAdImpression(activity.getApplication(), SharedPrefMgr.getString(activity, "sessionID"), AdId);
		}

		@Override
		protected void onPostExecute(Return result) {
			boolean sucess = result.getStatus();
		}

	}
	
    /**
     * Downloads the user's online vouchers with the stored "sessionID", writes each one into
     * OnlineOffersDb, and then starts LoadVouchersFromDb to fill the list from that table.
     */
    static class LoadOnlineOffers extends AsyncTask<Object, Void, Return> {
    	private static final String TAG = "voucherlisactivity3.LoadOnlineOffers";
    	protected ProgressDialog progressDialog;
		final VoucherListActivity3 activity;
		
		LoadOnlineOffers(VoucherListActivity3 activity) {
			this.activity = activity;
		}
		@Override
		protected void onPreExecute() {
			
			Crittercism.leaveBreadcrumb("preexecute of LoadOnlineOffers");
			super.onPreExecute();
			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses it
			// in the finally block.
			progressDialog = ProgressDialog.show(this.activity, "Processing", "Loading online offers", true, false);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected Return doInBackground(Object... arg0) {
			
			Crittercism.leaveBreadcrumb("doinbackground of LoadOnlineOffers");
			return PokitPalApi.getOnlineVouchers(activity, SharedPrefMgr.getString(activity, "sessionID"));
		}
		@Override
		protected void onPostExecute(Return result) {
			Crittercism.leaveBreadcrumb("onpostexecute of LoadOnlineOffers");
			super.onPostExecute(result);
			try{
				// A failed or empty download leaves onlineOffersList as it was, normally null,
				// which leads to the failure toast below.
				if (result != null && result.getStatus())
				{
					activity.onlineOffersList = (List<GetOnlineOffersXmlData>) result.getData();
					
				}
				// Rows are written one by one on the UI thread, and the list is then filled by
				// reading the table back, not from this in-memory list.
				if (activity.onlineOffersList != null && activity.onlineOffersList.size() > 0)
				{
					OnlineOffersDb onlineOffersDb = new OnlineOffersDb(activity);
					for (GetOnlineOffersXmlData data : activity.onlineOffersList) {
						onlineOffersDb.create(data);
					}
					new LoadVouchersFromDb(activity).execute();
				}
				else
				{
					Toast.makeText(this.activity, "Failed to Load Online Vouchers Data", Toast.LENGTH_SHORT).show();
				}
			}
			catch (Exception ex)
			{
				String on_test =  "error in postexecute of loadinlineoffers in voucherlistviewe = " + ex.getMessage();
			} finally {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Cleared whether or not the download worked. The next creation then downloads again
			// only if the offers table is empty.
			SharedPrefMgr.setBool(this.activity, "needsVoucherReload", false);
		}
	}
    
    /**
     * Reads every stored offer off the UI thread and appends one row map per offer to the
     * activity's list. The list is added to, not replaced, so running it twice would show each
     * voucher twice.
     */
    static class LoadVouchersFromDb extends AsyncTask<Object, Void, Return> {
    	private static final String TAG = "DashboardActivity.LoadVouchersFromDb";
    	protected ProgressDialog progressDialog;
		final VoucherListActivity3 activity;
		LoadVouchersFromDb(VoucherListActivity3 activity) {
			this.activity = activity;
		}
		@Override
		protected void onPreExecute() {
			Crittercism.leaveBreadcrumb("preexecute of LoadVouchersFromDb");
			// A second blocking dialog, shown even when this task follows LoadOnlineOffers. It is
			// dismissed in onPostExecute's finally block, or in onCancelled.
			progressDialog = ProgressDialog.show(this.activity, "Processing", "Loading online offers", true, false);
			super.onPreExecute();
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			try{
				progressDialog.dismiss();
				progressDialog = null;
			}catch(Exception ex){
				String on_test =  "error in dimissing progressdialog here = " + ex.getMessage();
			}
		}
		@Override
		protected Return doInBackground(Object... arg0) {
			Crittercism.leaveBreadcrumb("doinbackground of LoadVouchersFromDb");
			OnlineOffersDb onlineOffersDb = new OnlineOffersDb(this.activity);   	
			return onlineOffersDb.getAll();
		}
		@Override
		protected void onPostExecute(Return result) {
			Crittercism.leaveBreadcrumb("onpostexecute of LoadVouchersFromDb");
			super.onPostExecute(result);
			try{
				// A null result here would throw; the catch swallows it and the finally still
				// dismisses the dialog.
				if (result.getStatus()) {
					for (GetOnlineOffersXmlData data : (List<GetOnlineOffersXmlData>)result.getData()) {
						String on_test = "id = " + data.getId();
						on_test = "title = " + data.getTitle();
						on_test = "name = " + data.getAdvertiser();
						on_test = "category = " + data.getCategory();
						
						HashMap<String, String> hmap = new HashMap<String, String>();
						hmap = new HashMap<String, String>();
						// These keys must match the from-names given to VoucherAdapter in
						// onCreate. "txtVoucherID" must stay numeric, because the item click
						// parses it as an int.
						hmap.put("txtVoucherID", Integer.toString(data.getId()));
						hmap.put("txtVoucherDesc", data.getTitle());
						hmap.put("txtVoucherName", data.getAdvertiser());
						hmap.put("txtVoucherIcons", data.getCategory());
						this.activity.hashMapForMoreListView.add(hmap);
						
					}
					//on post after for loop 
					this.activity.voucherListAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this.activity, "Failed to Load Online Vouchers Data", Toast.LENGTH_SHORT).show();
				}
			}catch (Exception ex){
				
				String on_test =  "error in postexecute of LoadVouchersFromDb in voucherlistviewe3 =  = " + ex.getMessage();
			}
			finally{
				// Runs on success, failure and exception alike, so the dialog never stays on
				// screen after the task finishes normally.
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
}
