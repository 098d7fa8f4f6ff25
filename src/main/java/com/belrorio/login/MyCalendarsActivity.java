/*
 * Lists the user's calendars from the local calendar database and shows banner ads in a header
 * area that flips between two image views. onCreate fills the shared ad queue from the Session or
 * the ads database and starts a LoadCalendarList task. onResume reloads the list, restores the
 * last banner from shared preferences and posts the runnable that calls updateAds. updateAds takes
 * the next ad from the queue, stores its id, image and video link in preferences, and sends an
 * impression through LogImpression. Tapping a calendar opens its detail screen, and two quick back
 * presses leave for the login or dashboard screen.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.belrorio.login.database.datasource.AdsDb;
import com.belrorio.login.database.datasource.CalendarDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.Base64;
import com.belrorio.login.utils.BaseActivity;
import com.belrorio.login.utils.CircularQueue;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.FlipAnimator;
import com.belrorio.login.utils.MyCalendarAdapter;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.CalendarXmlData;
import com.belrorio.login.xml.GetAdsXmlData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCalendarsActivity extends BaseActivity implements View.OnClickListener {


	/**
	 * Assigned only in LoadCalendarList.onPostExecute, once the adapter has been built.
	 */
	ListView lstmycalendars;
	private CalendarDb calDb;
	private AdsDb adsDb;
    /**
     * Set true in onCreate so the first updateAds call shows the queue head without comparing it
     * to the stored ad id.
     */
    private boolean first_run;
    private final Handler adsHandler = new Handler();
    /**
     * Static, so it is shared by every instance of this screen; onCreate fills it from the ads
     * database only when the Session queue is empty, then hands it to Session.
     */
    private  static CircularQueue adsData = new CircularQueue();
    /**
     * The queue that updateAds dequeues from, taken from Session in onCreate.
     */
    private CircularQueue adsQueue;
    private ImageView imageView1;
    private ImageView imageView2;
    private String apiURL;
    private boolean isOffers;
	private final static String TAG = "MyCalendarsActivity";

	/**
	 * Built on the background thread by loadCalendars and attached to the ListView in
	 * onPostExecute.
	 */
	SimpleAdapter adapterForCalendarList;

	/**
	 * listener class for when the user clicks a listitem from the calendar list
	 */
	final AdapterView.OnItemClickListener calendarClickedHandler = new AdapterView.OnItemClickListener() {
		// The item at the position is one of the HashMaps built in loadCalendars, so the keys read
		// here must match the keys put there.
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			Intent theDetailIntent = new Intent(parent.getContext(),
					CalendarDetailActivity.class);
			
			HashMap<String,String> itemValue = (HashMap<String,String>) parent.getItemAtPosition(position);
			
			String calendarId = itemValue.get("calendarId");
			String calendarTitle = itemValue.get("title");
			
			theDetailIntent.putExtra("txtCalendarId", itemValue.get("calendarId"));
			theDetailIntent.putExtra("txtCalendarTitle", itemValue.get("title"));
			theDetailIntent.putExtra("txtCalendarSumm", itemValue.get("summary"));
			theDetailIntent.putExtra("txtCreatedBy",itemValue.get("createdby"));
			theDetailIntent.putExtra("txtCreatedDate",itemValue.get("createddate"));
			// Tells the detail screen which screen opened it.
			theDetailIntent.putExtra("requestingActivity","MyCalendarActivity");
			startActivityForResult(theDetailIntent, 0);
			overridePendingTransition( R.anim.push_left_in, 0);  // animation when launching detail activity.
			
		}
	};
	
    /**
     * Picks the next ad, draws it into whichever image view is hidden, flips to that view, and
     * records the ad in preferences for onResume and LogImpression. It runs only when the runnable
     * is posted from onResume.
     */
    final void updateAds() {  // run this posted action on a periodic basis

    	final RelativeLayout bl = (RelativeLayout)findViewById(R.id.imageLayout);
    	Object obj = null;
        
        try {
            if(first_run) { obj = (Object) adsQueue.dequeue();
            	first_run = false;
            } else {
            	// The id of the ad shown last, written at the setInt call further down.
            	int current_ad_id = SharedPrefMgr.getInt(getApplicationContext(), "AdId");
            	obj = (Object) adsQueue.dequeue();
            	int onqueue_ad_id = ((GetAdsXmlData) obj).getId();
            	
            	String msg = "current_ad_id: " + current_ad_id + " onqueue_ad_id: " + onqueue_ad_id;
            	
            	// skip the ad that is already showing, trying at most three more
            	int i=0;
            	// Example: current id 7, first dequeue gives 7, next gives 9, so the loop runs
            	// once and ad 9 is shown. After three extra tries an ad with the same id is shown
            	// anyway.
            	while(current_ad_id == onqueue_ad_id && i<3) {
            		obj = (Object) adsQueue.dequeue();
                	onqueue_ad_id = ((GetAdsXmlData) obj).getId();
                	
                	msg = "current_ad_id: " + current_ad_id + " onqueue_ad_id: " + onqueue_ad_id;
                	i++;
            	}
            } 
        } catch (Exception e) {
            // Any failure while dequeuing or casting ends the selection. obj keeps the last ad
            // dequeued, or stays null if none was, and then nothing is shown.
            String cmsg = getClass().getName();
            String errmsg = e.toString();
        }
        
        if(obj != null) {
        	GetAdsXmlData ad = (GetAdsXmlData) obj;


        	// Declared outside the try so the finally block can close it.
        	FileInputStream in = null;
        	try {
                in = openFileInput(ad.getImage());

                // configure the ad for the next time it runs
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                ByteArrayOutputStream stream3 = new ByteArrayOutputStream();
                
                // Re-encoding to JPEG at quality 100 and then to Base64 lets onResume rebuild this
                // banner from preferences without the image file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream3);
                SharedPrefMgr.setInt(getApplicationContext(), "AdId", ad.getId());
                SharedPrefMgr.setString(this, "BannerImage_BitMap", Base64.encodeBytes(stream3.toByteArray()));
               
                SharedPrefMgr.setString(this, "BannerImage_Tag", ad.getUrl());
                
                // The hidden (GONE) view gets the new bitmap and the ad URL as its tag. The flip
                // is then started on the layout, from the visible view to that one, around the new
                // view's centre.
                if(imageView2.getVisibility() == View.GONE) {
                	imageView2.setImageBitmap(bitmap);
                	imageView2.setTag(ad.getUrl());
                	String tag =  "" + ad.getUrl();
                	bl.startAnimation(new FlipAnimator(imageView1, imageView2, imageView2.getWidth() / 2, imageView2.getHeight() / 2));
                } else {
                	imageView1.setImageBitmap(bitmap);
                	imageView1.setTag(ad.getUrl());
                	String tag =  "" + ad.getUrl();
                	bl.startAnimation(new FlipAnimator(imageView2, imageView1, imageView1.getWidth() / 2, imageView1.getHeight() / 2));
                }
                
                // When the ad has no video, the stored URL and title are set to empty strings so
                // values from an earlier ad are not kept.
                if(ad.getVideo() != null){
                	String msg = "and the video link for this is: " +  ad.getVideo();
                	String msgs = "and the video title for this is: " + ad.getName();
                	
                	SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", ad.getVideo());
            		SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", ad.getName());
                } else {
                	String msg = "this is null video: " + ad.getVideo();
                	String msgs = "and the video title for this is: " + ad.getName();
                	
                	SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", "");
            		SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", "");
                }
                
                in.close();
                
    			// Impressions are logged only when the application label differs from this fixed
    			// label.
    			String bannerAd = getString(getApplication().getApplicationInfo().labelRes);
    			
            	if(!bannerAd.equals("PP-Test Account")) {
            		FlurryAgent.logEvent("Ad_Impressions");
            		LogImpression adsAsyncTask = new LogImpression();
            		adsAsyncTask.execute();
            	}
            } catch(Exception e){
            } finally {
            	if(in != null) {
            		try { in.close(); } catch(Exception ignored) {}
            	}
            }
       }
    }
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this, Config.getFlurryId(this));
	}
    
    @Override
    public void onStop() {
    	super.onStop();
    	
    	// Drops a pending ad update so it cannot run after the screen is stopped.
    	this.adsHandler.removeCallbacks(runnable);

    	FlurryAgent.onEndSession(this);
    }

	/**
	 * When the activity is resumed, reload the calendars from the database
	 */
	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);

		// The list is reloaded on every resume, so calendars changed in the detail screen are
		// picked up.
		new LoadCalendarList().execute();
		
		// With an empty queue the stored banner is not restored and no ad update is scheduled.
		if(!adsQueue.isEmpty()) {
    	   try {
   		        String encodedImage = SharedPrefMgr.getString(this, "BannerImage_BitMap");
   		        
   				String imgTag = SharedPrefMgr.getString(this, "BannerImage_Tag");
   				
   			    byte[] decodedString = Base64.decode(encodedImage);
   			    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
   			   
   			    // The restored bitmap goes into the view that is currently shown: imageView1 while
   			    // imageView2 is GONE, otherwise imageView2. It is skipped when no encoded image
   			    // was stored.
   			    if(imageView2.getVisibility() == View.GONE) {
   			    	if(!encodedImage.equalsIgnoreCase("")) {
   			    		imageView1.setImageBitmap(decodedByte);
   			    		imageView1.setTag(imgTag);
   			    	}
   			    } else {
   			    	if(!encodedImage.equalsIgnoreCase("")){
   				    	imageView2.setImageBitmap(decodedByte);
   				        imageView2.setTag(imgTag);
   			    	}
   			    }
   	   	    } catch (Exception e) {
   	        	String cmsg = getClass().getName();
   	            String errmsg = e.toString();
   	        } 
    		
           // Schedules a single updateAds call after 200 ms; updateAds does not post itself again.
           this.adsHandler.postDelayed(runnable, 200);
    	} 

	}

	/**
	 * stops the ad rotation and releases database
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(runnable != null) {
			this.adsHandler.removeCallbacks(runnable);
		}
		// Paired with the CalendarDb created in onCreate.
		calDb.close();
	}

	@Override
	public void onBackPressed() {
	    Intent i = new Intent(this, DiaryMonthActivity4.class);
	    // With these flags an existing DiaryMonthActivity4 in the task is brought to the front and
	    // the activities above it are cleared, instead of a new copy being stacked.
	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    startActivity(i);
	    overridePendingTransition( 0, 0); // no animation
	}

	
	/**
	 * Initiates the activity, setting the layout to 'mycalendars.xml'. Also
	 * starts the loading of the user's calendars and sets up the ad queue.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mycalendars);

		Constants.checkAndRestoreCurentLocation("MyCalendarsActivity");
		this.adsDb = new AdsDb(this);
	    this.first_run = true;
	    this.apiURL = Config.getUrlApi(this);
	    this.isOffers = Config.isPokitPalOffers(this);
    	
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		
		View btnADM = findViewById(R.id.imgBtnADM);
		btnADM.setOnClickListener(this);

    	RelativeLayout bl = (RelativeLayout) findViewById(R.id.imageLayout);
    	bl.setBackgroundResource(R.drawable.dash_bg);
    	
    	LinearLayout layout_top = (LinearLayout) findViewById(R.id.header);
    	layout_top.setBackgroundResource(R.drawable.dash_bg);
    	
        // The label text changes only when the API URL contains this string.
        if(this.apiURL.contains("urbanest")) {
        	TextView ureward_phrase = (TextView) findViewById(R.id.ureward);
        	ureward_phrase.setText("uReward"); //For Urbanest only
        }



		calDb = new CalendarDb(this);
		
		new LoadCalendarList().execute();
		
	    adsQueue  = Session.getAdsData();
	    // The ads database is read only when the Session queue is empty, so later instances reuse
	    // the queue built by the first.
	    if(adsQueue.isEmpty()) { //this runs only the first time it goes through it
	    	Return adsReturn = adsDb.getAll(); // fill the queue from the ads stored on the device
		    if(adsReturn != null && adsReturn.getStatus()) {
		    	@SuppressWarnings("unchecked")
		    	final List<GetAdsXmlData> results = (List<GetAdsXmlData>) adsReturn.getData();
	     		for (final GetAdsXmlData entry: results) {
	     			adsData.enqueue(entry);	
	     		}  
		    	   
				Session.setAdsData(adsData);
			    adsQueue  = Session.getAdsData();
		    } else {
		    	// With no stored ads the banner area is hidden. adsQueue stays empty, so onResume
		    	// never posts the update.
		    	this.adsHandler.removeCallbacks(this.runnable);
		    	findViewById(R.id.imageLayout).setVisibility(View.GONE);
		    }
	    } 
	}

    /**
     * Initialised with the instance, so it already exists when onCreate removes it and when
     * onResume posts it.
     */
    final Runnable runnable = new Runnable() {
        @Override
        public void run() { 
        	updateAds();
        }
    }; 
	

	/**
	 * Loads the calendars for this user from the device's calendar database
	 */
	final Return loadCalendars() {
		// Runs on the LoadCalendarList worker thread. Each calendar becomes one HashMap; for
		// example a calendar with id 12 gives "calendarId" -> "12". The adapter binds only the
		// title, summary and id keys to the row views, while the author and date keys are passed
		// on by the click handler.
		Return calendarsReturn = calDb.getAll();

		if (calendarsReturn != null && calendarsReturn.getStatus()) {
			final List<CalendarXmlData> results = (List<CalendarXmlData>) calendarsReturn
					.getData();

			List<HashMap<String, String>> calendarFillMaps = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> data = null;

			for (final CalendarXmlData entry : results) {
				data = new HashMap<String, String>();

				String msg = "cal title here: " + entry.getCalendarName();
				String msgs = "cal summary here: " + entry.getCalendarSummary();

				data.put("title", entry.getCalendarName());
				data.put("summary", entry.getCalendarSummary());
				data.put("calendarId", Integer.toString(entry.getCalendarId()));
				data.put("createdby", entry.getCalendarAuthor());
				data.put("createddate", entry.getCalendarLastUpdated());

				calendarFillMaps.add(data);
			}

			this.adapterForCalendarList = new MyCalendarAdapter(this,
					calendarFillMaps, R.layout.mycalendars_listitem,
					new String[] { "title", "summary", "calendarId" },
					new int[] { R.id.createcal_calendartitle,
							R.id.createcal_calendariteminfo,
							R.id.createcal_calendarid });

		} else {
			String msgTag = this.getLocalClassName();
			String msg = "calendarsReturn = " + calendarsReturn;
		}
		// The Return is passed back so onPostExecute can check its status and, on failure, show
		// its data.
		return calendarsReturn;

	}

	
	/**
	 * Counts back presses; two presses within two seconds leave this screen
	 * 
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// if back is pressed twice in a short time, bail out
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		
			// Each back press copies hasOffersRun into offers_click and schedules its own reset of
			// the counter after 2 seconds.
			String msgTag = getClass().getName();

			if (!SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun")) {
				SharedPrefMgr.setBool(getApplicationContext(), "offers_click", false);
			} else {
				SharedPrefMgr.setBool(getApplicationContext(), "offers_click", true);
			}
			
			new Handler().postDelayed(new Runnable() {
				public void run() {
					SharedPrefMgr.setInt(getApplicationContext(), "backpressCount", 0);
				}
			},2000);

			// The counter is kept in shared preferences. Example: presses at 0 s and 1.5 s give a
			// count of 2 and leave the screen. With presses at 0 s and 2.5 s, the reset at 2 s
			// sets it back to 0, so the second press only brings it to 1.
			SharedPrefMgr.setInt(this, "backpressCount",
					SharedPrefMgr.getInt(this, "backpressCount") + 1);
			
            String test = "backpresscount = " + SharedPrefMgr.getInt(this, "backpressCount");
			
			if (SharedPrefMgr.getInt(this, "backpressCount") == 2) {
				SharedPrefMgr.setInt(this, "backpressCount", 0);
				
	            Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); 
	            // A 28 ms vibration confirms the exit before bailOut runs.
	            vibe.vibrate(28);
	            
				bailOut();
			}

		}
		
		// The default key handling still runs for every key, the back key included.
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void onClick(View v) {
		int btnId = v.getId();
		
		switch (btnId) {

			case R.id.imgBtnADM:
				// The ADM button has a listener, but a click on it does nothing.
				return;
		}
		
	}


	/**
	 * Leaves to the login or dashboard screen
	 */
	private void bailOut() {
		Intent intentLogin;
		// The flag is saved in preferences before the next screen starts.
		SharedPrefMgr.setBool(getApplicationContext(), "FromDashBailOut", true);
		
		// The login screen is used when offers are on or the API URL contains "base"; otherwise
		// the dashboard is used. This screen is then finished.
		if(isOffers || this.apiURL.contains("base")){
			intentLogin = new Intent(this, LoginActivity2.class);
		}else{
			intentLogin = new Intent(this, DashboardActivity3.class);
		}
		
		intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentLogin);
		overridePendingTransition(R.anim.push_left_in, 0);
		this.finish();
	}

	/**
	 * queries and populates list with calendars on a background thread
	 * 
	 */
	class LoadCalendarList extends AsyncTask<Object, Void, List<Return>> {

		private final static String TAG = "MyCalendarsActivity";
		protected ProgressDialog progressDialog = null;

		// can use UI thread here
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			String msgTag = TAG;

			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			this.progressDialog = ProgressDialog.show(
					MyCalendarsActivity.this, "Processing",
					"Loading available calendars", true, false);

		}

		@Override
		protected List<Return> doInBackground(final Object... params) {
			Return calendarsReturn = null;
			List<Return> results = new ArrayList<Return>();

			// Only one Return is produced, so onPostExecute reads index 0.
			calendarsReturn = loadCalendars();
			results.add(calendarsReturn);
			return results;

		}

		@Override
		protected void onPostExecute(List<Return> results) {
			super.onPostExecute(results);
			String msg = "";
			// On success the dialog is dismissed and the adapter built by loadCalendars is
			// attached, along with the item click handler.
			if (results.get(0).getStatus()) {
				try {
					this.progressDialog.dismiss();
					this.progressDialog = null;
				} catch (Exception e) {
				}

				lstmycalendars = (ListView) findViewById(R.id.listMyCalendar);

				lstmycalendars.setAdapter(adapterForCalendarList);

				lstmycalendars.setClickable(true);
				lstmycalendars.setOnItemClickListener(calendarClickedHandler);

			} else {
				// On failure the Return's data is taken to be a message string, which is shown as
				// a toast after the dialog is dismissed.
				msg += (String) results.get(0).getData() + "\n";
			}

			if (msg.length() > 0) {
				// the dialog may already be gone, so ignore failures
				try {
					this.progressDialog.dismiss();
					this.progressDialog = null;
				} catch (Exception e) {
				}

				Toast.makeText(MyCalendarsActivity.this, msg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * Sends one ad impression to the API on a worker thread; updateAds starts it just after saving
	 * the ad id.
	 */
	class LogImpression extends AsyncTask<Object, Void, Return> {
		/**
		 * can use UI thread here
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * automatically done on worker thread (separate from UI thread)
		 */
		protected Return doInBackground(final Object... params) {

		    // Reads the id that updateAds stored immediately before starting this task.
		    int adId = SharedPrefMgr.getInt(getApplicationContext(), "AdId");
		    
			// The stored session id is sent together with the ad id.
			final Return calResults = PokitPalApi.doAdImpression(getApplication(), SharedPrefMgr.getString(MyCalendarsActivity.this, "sessionID"), adId);
			return calResults;
		}

		/**
		 * can use UI thread here
		 */
		@Override
		protected void onPostExecute(Return calResults) {
			// The result is read but does not change anything on screen.
			calResults.getStatus();
		}
	}

}
