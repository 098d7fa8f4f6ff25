/*
 * Shows a searchable list of calendars, opens a detail screen for the one tapped, and shows a
 * banner ad above the list. Each onResume starts a LoadCalendars task that refills
 * hashMapListForListView and calendar_data_hash; the adapter's filter narrows the rows as search
 * text is typed, and a row tap finds its CalendarXmlData by id in calendar_data_hash. Ads come
 * from the queue held in Session, loaded from AdsDb when that queue is empty. onResume redraws the
 * last stored banner from shared preferences and posts updateAds after 200 ms, which shows the
 * next queued ad, stores it and logs an impression. Two back presses within two seconds leave for
 * a login or dashboard screen.
 */
package com.belrorio.login;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.belrorio.login.database.datasource.AdsDb;
import com.belrorio.login.database.datasource.CalendarDb;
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
import java.util.Hashtable;
import java.util.List;

public class AddCalendarActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = AddCalendarActivity.class.getSimpleName();
	
	private ImageView imageView1;
	private ImageView imageView2;
	Return calendars_result;
	Handler handler;
	/**
	 * Keyed by calendar id and filled by LoadCalendars; a row tap parses the row's "txtCalendarId"
	 * to look up the full calendar here.
	 */
	Hashtable<Integer, CalendarXmlData> calendar_data_hash = new Hashtable<Integer, CalendarXmlData>();
	/**
	 * The adapter holds this very list, so LoadCalendars clears and refills it in place rather
	 * than replacing it; each map has "txtCalendarName" and "txtCalendarId".
	 */
	ArrayList<HashMap<String, String>> hashMapListForListView = new ArrayList<HashMap<String, String>>();
	SimpleAdapter viewListAdapter;
	String search_text = "";	
	
	private CalendarDb calDb;
	
	private String apiURL;
	private boolean isOffers;	
			
	// Related to Ad Feed
	private CircularQueue adsQueue;
	/**
	 * Static, so it outlives each activity instance; it is filled from AdsDb and then handed to
	 * Session.
	 */
	private static CircularQueue adsData = new CircularQueue();
	private AdsDb adsDb;
	/**
	 * Set in onCreate so the first updateAds takes the head of the queue without comparing it to
	 * the stored "AdId".
	 */
	private boolean first_run;
	/**
	 * Created with the activity, so it posts to the main thread and updateAds can touch views.
	 */
	private final Handler adsHandler = new Handler();
	
    private final Runnable runnable = new Runnable() {
        public void run() {
        	updateAds();
        }      
    };
    
    /**
     * Picks the next ad, skipping the one whose id matches the stored "AdId" for up to three more
     * dequeues. Example: stored id 7 and queue 7, 9 gives 7 first, then 9, which is shown. If
     * every ad in the queue has id 7, the fourth one dequeued is shown anyway.
     */
    final void updateAds()
	{
		//Ads update
		RelativeLayout main =(RelativeLayout) findViewById(R.id.rl_banner);
		int current_ad_id;
		int onqueue_ad_id;
		Object result = null;
		try
		{	
			if(first_run)
			{
				result = adsQueue.dequeue();
				first_run = false;
			}
			else
			{
				// "AdId" is the id this method stored for the ad shown last time.
				current_ad_id = SharedPrefMgr.getInt(getApplicationContext(), "AdId");
				result = adsQueue.dequeue();
				onqueue_ad_id = ((GetAdsXmlData)result).getId();
				String temp = "current_ad_id: "+ current_ad_id +" onqueue_ad_id: "+ onqueue_ad_id;
				int trial = 0;
				/**
				 * Skip the ad that is currently shown, trying at most 3 times so that
				 * a queue holding a single ad is not dequeued endlessly.
				 */
				while(current_ad_id == onqueue_ad_id && trial<3)
				{
					result = adsQueue.dequeue();
					onqueue_ad_id =  ((GetAdsXmlData)result).getId();
					temp = "current_ad_id: "+ current_ad_id +" onqueue_ad_id: "+ onqueue_ad_id;
					trial++;
				} 
			}
		}
		catch (Exception ex)
		{
			String summ = this.getClass().getName();
			summ += ex.toString();
		}
		
		
	    
		
		if(result!=null)
		{
			GetAdsXmlData temp = (GetAdsXmlData) result;	
			
		

			FileInputStream in;             

		
				try {			
					in = this.openFileInput(temp.getImage());       
					Bitmap b =   BitmapFactory.decodeStream(in);
					in.close();
					
					
					// The bitmap is re-encoded as JPEG at quality 100 and kept as Base64 in
					// preferences so onResume can redraw the banner without reading the file.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					// LogImpression reads this id, so it must be stored before that task starts.
					SharedPrefMgr.setInt(getApplicationContext(), "AdId", temp.getId());
					byte[] byteArray = baos.toByteArray();
					
					SharedPrefMgr.setString(this, "BannerImage_BitMap", Base64.encodeBytes(byteArray));
					
					String msg;
					SharedPrefMgr.setString(this, "BannerImage_Tag", temp.getUrl());
								
					
					// The two image views take turns: when imageView2 is hidden it gets the new
					// image and the flip goes from imageView1 to imageView2, otherwise the roles
					// swap. The flip pivots on the target view's center, and the tag holds the
					// ad's URL.
					if(imageView2.getVisibility()== View.GONE)
					{
						imageView2.setImageBitmap(b);
						imageView2.setTag(temp.getUrl());
						msg = "" + temp.getUrl();
						main.startAnimation(new FlipAnimator(imageView1, imageView2, imageView2.getWidth()/2, imageView2.getHeight()/2));
					}
					else
					{
						imageView1.setImageBitmap(b);
						imageView1.setTag(temp.getUrl());
						msg = "" + temp.getUrl();
						main.startAnimation(new FlipAnimator(imageView2, imageView1, imageView1.getWidth()/2, imageView1.getHeight()/2));
					}
					  // Without a video, empty strings are stored so the previous ad's video link
					  // and title are not kept.
					  if (temp.getVideo() != null) {
					        msg = "and the video link for this is: " + temp.getVideo();
					        msg = "and the video title for this is: " + temp.getName();
					        SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", temp.getVideo());
					        SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", temp.getName()); 
						} else {
						    msg = "this is null video: " + temp.getVideo();
						    msg = "and the video title for this is: " + temp.getName();
						    SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", "");
						    SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", "");
						}
			        
					in.close();
					
					String app_name = this.getString(this.getApplication().getApplicationInfo().labelRes);
					
					// Impressions are logged only when the app label differs from the one string
					// checked here.
					if(! app_name.equals("PP-Test Account"))
					{
						FlurryAgent.logEvent("Ad_Impressions");
						new LogImpression(this).execute();
					}
					
				}
				catch (Exception e) {
				}
		}
	}


	@Override	
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_calendar);
		
		// Check if needed extra parameters are lost then for some reason if yes then get it. needed to be done @ start of any activity.
		Constants.checkAndRestoreCurentLocation("AddCalendarActivity");
		
		first_run = true;
	
		
		apiURL = Config.getUrlApi(this);
		isOffers = Config.isPokitPalOffers(this);
		
		adsDb = new AdsDb(this);
		calDb = new CalendarDb(this);
		
		
		// Ad Feed
		imageView1 = (ImageView) findViewById(R.id.bannerImageView1);
		imageView2 = (ImageView) findViewById(R.id.bannerImageView2);
		
		findViewById(R.id.btnSettings).setOnClickListener(this);
		
		RelativeLayout main =(RelativeLayout) findViewById(R.id.rl_banner);
		main.setBackgroundResource(R.color.header_background);
		
		LinearLayout ly_header = (LinearLayout)findViewById(R.id.header_viewActivity);
		ly_header.setBackgroundResource(R.color.header_background);
		
		// The header text changes only when the API URL contains this substring.
		if(apiURL.contains("urbanest"))
		{
			TextView textView = (TextView) findViewById(R.id.HeaderLogo);
			textView.setText("uReward");
		}	

		// MyCalendarAdapter binds each row's "txtCalendarName" to the text view; its filter is
		// what onTextChanged drives.
		viewListAdapter = new MyCalendarAdapter(	AddCalendarActivity.this,
												hashMapListForListView, 
												R.layout.calendar_row,
												new String[] {"txtCalendarName"},
												new int[] {R.id.txtCalendarName});

		ListView listViewCalendars = (ListView) findViewById(R.id.addCalendarListView);
		listViewCalendars.setAdapter(viewListAdapter);
		listViewCalendars.setClickable(true);

		listViewCalendars.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				Intent intent = new Intent(parent.getContext(), CalendarDetailActivity.class);
				
				// The position refers to the adapter's current, possibly filtered rows, so the id
				// is read from the row's map rather than from calendar_data_hash by position.
				HashMap <String,String>o = (HashMap<String, String>) parent.getItemAtPosition(position);
				String txtCalendarId = o.get("txtCalendarId");
				
				CalendarXmlData c = calendar_data_hash.get(Integer.parseInt(txtCalendarId));

				String txtCalendarName = c.getCalendarName();
				String calID = Integer.toString(c.getCalendarId());
				
				intent.putExtra("txtCalendarSumm", c.getCalendarSummary());
				intent.putExtra("txtCalendarId", Integer.toString(c.getCalendarId()));
				intent.putExtra("txtCalendarTitle", c.getCalendarName());
				intent.putExtra("txtCreatedBy", c.getCalendarAuthor());
				intent.putExtra("txtCreatedDate", c.getCalendarLastUpdated());
				intent.putExtra("private", c.getCalendarPrivateFlag());
				intent.putExtra("default", c.getCalendarDefaultFlag());
				intent.putExtra("requestingActivity", "AddCalendarActivity");
				// When the detail screen closes, onResume runs LoadCalendars again.
				startActivityForResult(intent,0);
				overridePendingTransition(R.anim.slidein, 0);
			}
		});

		EditText editTextSearch = (EditText) findViewById(R.id.EditTextSearch);
		editTextSearch.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				viewListAdapter.getFilter().filter(s);								
			}
		});
		
		// Session keeps the ad queue across activities; AdsDb is read only when that queue is
		// empty.
		adsQueue = Session.getAdsData();
		/**
		 * Activity is being started from fresh. so load ads from db.
		 */
		if(adsQueue.isEmpty()) {
			// When nothing is stored or the read fails, any pending update is removed and the
			// banner is hidden; the queue stays empty, so onResume posts no update either.
			Return result = adsDb.getAll();
			if(result != null && result.getStatus()) {
				for (GetAdsXmlData data : (List<GetAdsXmlData>) result.getData()) 
					adsData.enqueue(data);
				
				Session.setAdsData(adsData);
				adsQueue = Session.getAdsData();
			}else {
				// No ads stored, so hide the banner
				adsHandler.removeCallbacks(runnable);
				
				findViewById(R.id.rl_banner).setVisibility(View.GONE);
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
		
		FlurryAgent.onEndSession(this);
		try {			
			calDb.close();
		} catch (Exception e) {		
			String summ = "Error in onStop method e: " + e.getMessage();			
		}
	}
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Stops a pending banner update while paused; onResume posts a new one.
		if(runnable != null)
			adsHandler.removeCallbacks(runnable);
	}	

	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);	
		// Calendars reload on every resume, including the return from the detail screen.
		new LoadCalendars(this).execute();
	
		if(!adsQueue.isEmpty()) {
			try
			{
				String image = SharedPrefMgr.getString(this, "BannerImage_BitMap");
				String image_Url = SharedPrefMgr.getString(this, "BannerImage_Tag");
				byte[] imgBytes = Base64.decode(image);
				Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);


				// The stored banner goes into whichever view is showing: imageView1 when
				// imageView2 is hidden, otherwise imageView2. An empty stored string leaves the
				// views as they are.
				if(imageView2.getVisibility()== View.GONE)
				{
					if(!image.equalsIgnoreCase(""))
					{
						imageView1.setImageBitmap(bitmap);
						imageView1.setTag(image_Url);
					}
				}
				else
				{
					if(!image.equalsIgnoreCase(""))
					{
						imageView2.setImageBitmap(bitmap);
						imageView2.setTag(image_Url);
					}
				}		

			}
			catch (Exception ex)
			{
				String summ = this.getClass().getName();
				summ += ex.toString();
			}
			// Only posted when ads exist; updateAds then shows the next ad.
			adsHandler.postDelayed(runnable, 200);			
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		if(runnable != null)
			adsHandler.removeCallbacks(runnable);
		
		
		// The row maps, the list and the id map are emptied and dropped; nothing may use them
		// after this.
		calendar_data_hash.clear();
		for (HashMap<String, String> map : hashMapListForListView) {
			map.clear();
		}
		hashMapListForListView.clear();
		calendar_data_hash=null;
		hashMapListForListView=null;
		
		unbindReferences(findViewById(R.id.addCalendar_main));
		System.gc();			
	}
	
	/**
	 * Walks the view tree recursively; for leaf views it clears listeners and drawable callbacks,
	 * and for image views it also drops the image and background. Container views are only walked,
	 * not cleared. Each step has its own try so one failure does not skip the rest.
	 */
	private void unbindReferences(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++)
				unbindReferences(vg.getChildAt(i));
		} else {
			try {
				view.setOnClickListener(null);
			} catch (Throwable t) {
			}
			
			try {
				view.setOnCreateContextMenuListener(null);
			} catch (Throwable t) {
			}
			
			try {
				view.setOnFocusChangeListener(null);
			} catch (Throwable t) {
			}

			try {
				view.setOnKeyListener(null);
			} catch (Throwable t) {
			}

			try {
				view.setOnLongClickListener(null);
			} catch (Throwable t) {
			}

			try {
				view.setOnClickListener(null);
			} catch (Throwable t) {
			}
			
			try {
				Drawable d = view.getBackground();
				if (d != null)
					d.setCallback(null);
				
				if(view instanceof ImageView) {
					ImageView iv = (ImageView) view;

					d = iv.getDrawable();					
					if(d != null)
						d.setCallback(null);

					iv.setImageDrawable(null);
					iv.setBackgroundDrawable(null);
				}						
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Each back press adds one to "backpressCount" and schedules a reset to 0 after 2000 ms.
		// Example: presses at 0 s and 1.5 s give counts 1 then 2, so the phone vibrates for 28 ms
		// and bailOut runs; presses at 0 s and 2.5 s give 1, a reset at 2 s, then 1 again.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			String summ = this.getClass().getName();
			
			// "offers_click" is set to mirror "hasOffersRun".
			if (!SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun"))
			{
				SharedPrefMgr.setBool(getApplicationContext(), "offers_click", false);
			}
			else
			{
				SharedPrefMgr.setBool(getApplicationContext(), "offers_click", true);
			}
			
			Handler countHandler = new Handler();
	        Runnable countFor2Seconds = new Runnable() 
	        {
	            public void run() 
	            {
	                SharedPrefMgr.setInt(getApplicationContext(), "backpressCount", 0);
	            }      
	        };
	        countHandler.postDelayed(countFor2Seconds, 2000);
	        SharedPrefMgr.setInt(this, "backpressCount",(SharedPrefMgr.getInt(this, "backpressCount") + 1));
	        
	        summ = "backpresscount = " + SharedPrefMgr.getInt(this, "backpressCount");
	        if(SharedPrefMgr.getInt(this, "backpressCount") == 2)
	        {
	        	SharedPrefMgr.setInt(this, "backpressCount", 0);
	        	Vibrator mVibrator = (Vibrator) getSystemService( Service.VIBRATOR_SERVICE );
	        	mVibrator.vibrate( 28 );
	        	bailOut();
	        }
        }		      
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {		
		int id = v.getId();
		switch(id)
		{
		case R.id.btnSettings:			
			break;
		

		default:

			break;
		}		
	}
	
	/**
	 * Sets "FromDashBailOut", then opens LoginActivity2 when offers are on or the API URL contains
	 * "base", else DashboardActivity3. FLAG_ACTIVITY_CLEAR_TOP removes activities above that
	 * target when it is already in the task, and this activity finishes.
	 */
	private void bailOut(){
		SharedPrefMgr.setBool(getApplicationContext(), "FromDashBailOut", true);
		Intent intent;

		if (isOffers || apiURL.contains("base"))
		{
			intent = new Intent(this, LoginActivity2.class);
		}
		else
		{
			intent = new Intent(this, DashboardActivity3.class);
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.slidein, 0);
		finish();
	}
}
