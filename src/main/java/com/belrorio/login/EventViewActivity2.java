/*
 * Shows one calendar event with its notes, its reminder, a rotating ad banner, a map link and a
 * share action. onCreate binds the views, reads the event id and caller name from the intent
 * extras, and fills the ad queue from the local ad table when the session queue is empty. onResume
 * redraws the last banner, schedules a flip, and starts a chain of tasks: LoadEventsData, then
 * LoadNotesData, then LoadReminderData. Each task starts the next one from its onPostExecute, so
 * they run one after another on the UI thread's schedule. Clicks open the edit screen, open a map
 * (directly, or after FetchAddress geocodes the address), or share to Facebook through
 * statusCallback. The database helpers are created in onCreate and closed in onPause.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;
import com.belrorio.login.database.datasource.AdsDb;
import com.belrorio.login.database.datasource.CalendarDb;
import com.belrorio.login.database.datasource.EventsDb;
import com.belrorio.login.database.datasource.NewsDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Base64;
import com.belrorio.login.utils.BaseActivity;
import com.belrorio.login.utils.CircularQueue;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.FlipAnimator;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.EventXmlData;
import com.belrorio.login.xml.GetAdsXmlData;
import com.belrorio.login.xml.NewsXmlData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick handles the share, map and edit icons
 * registered in onCreate.
 */
public class EventViewActivity2 extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "EventViewActivity2";

	String txtUrl = "";
	/**
	 * 999 marks "no coordinate yet". onClick treats 999 or 0 in either field as missing and
	 * geocodes txtAddress instead.
	 */
	double longitude = 999;
	double latitude = 999;

	/**
	 * -1 means no event to load. onResume shows a toast instead of starting LoadEventsData.
	 * Bundle.getInt returns 0 for an absent key, so extras without "eventId" give 0, not -1.
	 */
	int eventId = -1;
	/**
	 * Set by LoadEventsData from the loaded event. It is used to look up the calendar's
	 * calendarPrivate column, which decides whether the edit icon shows.
	 */
	int calendarId = 0;

	String txtAddress = "";
	String txtTitle = "";
	String txtStartDateTime = "";
	String txtEndDateTime = "";
	String txtDesc = "";
	String appName = "";
	String eventContentShare = "";

	TextView tv_txtAddress = null;
	TextView tv_txtTitle = null;
	TextView tv_txtDesc = null;

	String URL = "";
	/**
	 * The three recurrence fields are copied from the loaded event by LoadEventsData.
	 */
	String eventRecurringEndDate;
	String eventRecurringType;	// date, day, month
	String eventRecurringFrequency;

	ImageView edit;

	/**
	 * Read from the "eventFromUnsubscribedCal" extra. When true, LoadEventsData always asks the
	 * server rather than the local events table.
	 */
	boolean eventFromUnsubscribedCal;

	private TextView StartDate, EndDate, StartTime, EndTime;

	CalendarDb calDb;
	EventsDb eventsDb;
	private NewsDb newsDb;
	
	/**
	 * Months here are zero-based: LoadEventsData subtracts 1 after parsing, and
	 * updateDisplayStart/updateDisplayEnd add 1 back when printing.
	 */
	int Start_Year, Start_Month, Start_Day, Start_Hour, Start_Min, End_Hour, End_Min;
	int End_Year, End_Month, End_Day;
	
	private AdsDb adsDb;
	/**
	 * Static, so its entries outlive this activity instance. onCreate fills it from AdsDb only
	 * when the session's ad queue is empty, then hands it to the session holder.
	 */
	private static CircularQueue adsData = new CircularQueue();
	private ImageView imageView1, imageView2;
	/**
	 * The queue that updateAds dequeues from. It is taken from the session holder in onCreate, so
	 * other screens using the same holder share it.
	 */
	private CircularQueue adsQueue;
	
	private String FB_appID;
	private boolean isOffers;
	
	private String apiURL;
    
	/**
	 * Paired by index with timerMin: entry i is shown as timerOptions[i] and means timerMin[i]
	 * minutes before the event. The leading spaces are part of each key in timerData.
	 */
	private final String[] timerOptions = {
    		"     At Event Time",
    		"     1 day before",
    		"     3 hours before",
    		"     2 hours before",
    		"     1 hour before",
    		"    30 mins before",
    		"    15 mins before",
    		"     5 mins before"
    };

    /**
     * Minutes before the event, e.g. index 1 is 24*60 = 1440 for "1 day before", and index 3 is
     * 2*60 = 120 for "2 hours before". Both arrays must keep the same length and order.
     */
    private final Integer[] timerMin = { 0, 24*60, 3*60, 2*60, 60, 30, 15, 5 };
    
    /**
     * Built once in onCreate from the two parallel arrays. It maps each label string to its minute
     * count.
     */
    private HashMap<String, Integer> timerData = null;
	/**
	 * Caller name from the "calledFrom" extra. onBackPressed sends the user to the month view only
	 * when this equals "AddEventActivity".
	 */
	private String parent_activity = "";

	private Session fbSession;

	/**
	 * Every session state change is forwarded to onFBSessionStateChange, which shares only once
	 * the session is open. When exception is null, exception.toString() throws a
	 * NullPointerException. The catch absorbs it, and the forward call sits after the try so that
	 * it still runs.
	 */
	private Session.StatusCallback statusCallback =
        new Session.StatusCallback() {
        	
        @Override
        public void call(Session session,
                SessionState state, Exception exception) {
        	try 
			{ 
				String zSession = "session = " + session.toString();
				String zState = "state = " + state.toString();
				String zException = "exception = " + exception.toString();
			}
        	catch (Exception e)
        	{
        		String zError = "Error: " + e.toString();
        	}
        	onFBSessionStateChange(session, state, exception);
        }
    };

	@Override 
	public void onStart()
	{
		super.onStart();
		// Opens the analytics session with the configured id. onStop closes it with onEndSession,
		// so the two calls stay paired per visible period.
		FlurryAgent.onStartSession(this, Config.getFlurryId(this));		
	}
	
	@Override 
	public void onStop()
	{
		super.onStop();
		// Cancels a pending banner flip while the screen is not visible. onResume posts a new one.
		adsHandler.removeCallbacks(runnable);		
		FlurryAgent.onEndSession(this);		
	}
	
	@Override 
	protected void onDestroy()
	{
		// Detaches statusCallback so that the shared active session stops calling into this
		// destroyed activity.
		Session session = Session.getActiveSession();
		if (session != null)
			session.removeCallback(statusCallback);
		super.onDestroy();
	}
	
	@Override 
	protected void onPause() 
	{		
		super.onPause();	
		// The three helpers are closed whenever the activity pauses. Later tasks started from
		// onResume use eventsDb and calDb again.
		calDb.close();
		eventsDb.close();
		newsDb.close();
		// Removes any banner flip still pending, so it cannot run while paused.
		if(runnable != null)
		{
			adsHandler.removeCallbacks(runnable);
		}
	}   
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    try
	    {
	    	// Hands the login result to the active session so a pending open request can finish
	    	// and call statusCallback. The session is then stored in the app-wide holder for other
	    	// screens. With no active session, the first call throws a NullPointerException, which
	    	// the catch absorbs.
	    	Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	    	com.belrorio.login.pokitapiinterface.Session.setFbSession(Session.getActiveSession());
	    	String zSessionValue = "and there is an active FB session = " + com.belrorio.login.pokitapiinterface.Session.getFbSession().toString();
	    	String zResultCode = ((resultCode==0)?true:false)+"";
	    }
	    catch(NullPointerException nx)
	    {	    	
	    	String zErrorMsg = "Error in onactivityresult here = " + nx.getMessage();
	    }	    	
	}
	
	@Override 
	protected void onResume() 
	{  				
		super.onResume();
		// Reports app activation to the Facebook SDK on every resume.
		AppEventsLogger.activateApp(this);
		// A session stored in the app-wide holder wins over the SDK's active session.
		if(com.belrorio.login.pokitapiinterface.Session.getFbSession() != null)
    	{
    		fbSession = com.belrorio.login.pokitapiinterface.Session.getFbSession();
    	}
    	else {
    		fbSession = Session.getActiveSession();
    	}
    	
    	String zSession = "now monitoring FB session value here = " + fbSession;
	    
		// Restores the banner saved by updateAds, a Base64 JPEG plus the ad's URL tag in
		// preferences, into whichever image view is currently showing. imageView1 counts as
		// showing when imageView2 is GONE. An empty saved string leaves the view as it is, and any
		// decode error is swallowed so the flip is still scheduled.
		if(adsQueue.isEmpty() == false)
		{
		 try{ //load the previously serialized bitmap drawn from sharedpreferences 
				String bitmapString = SharedPrefMgr.getString(this, "BannerImage_BitMap");
				String bitmapTag 	= SharedPrefMgr.getString(this, "BannerImage_Tag");
				byte[] byteArray 	= Base64.decode(bitmapString);
				Bitmap bitmap 		= BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);		 
				if(imageView2.getVisibility() == ImageView.GONE){
					if(!bitmapString.equalsIgnoreCase(""))
					{
						imageView1.setImageBitmap(bitmap);
						imageView1.setTag(bitmapTag);
					}
				}
				else{
					if(!bitmapString.equalsIgnoreCase(""))
					{
						imageView2.setImageBitmap(bitmap);
						imageView2.setTag(bitmapTag);					
					}
				}
			 } catch(Exception e){}
		 // updateAds runs once 200 ms after resume and flips to the next queued ad.
		 adsHandler.postDelayed(runnable,200);	// Initial delay	
		}
		
		// Reloading on every resume refreshes the event after returning from the edit screen. The
		// task chain rebuilds the notes table from scratch each time.
		if(eventId != -1)
		{
			new LoadEventsData(this).execute();
		}
		else {
			Toast.makeText(this, "No Event ID Passed", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView (R.layout.fragment_event_view);
		
		Constants.checkAndRestoreCurentLocation("EventViewActivity2");
		        
		apiURL = Config.getUrlApi(this);
		isOffers = Config.isPokitPalOffers(this);
	    
	    fbSession = com.belrorio.login.pokitapiinterface.Session.getFbSession();
	    	    
	    // Makes the stored session the SDK's active one, so the share click finds it through
	    // Session.getActiveSession().
	    if (fbSession != null)
	    Session.setActiveSession(fbSession);
	    
	    FB_appID = Config.getFBAppId(this);
	    	    
	    String zFBAppID = "monitoring FB_appID = " + FB_appID;
	    
	    // Two stacked image views take turns: updateAds draws the next ad into the hidden one and
	    // flips.
	    imageView1 = (ImageView) findViewById(R.id.bannerImage1);	
		imageView2 = (ImageView) findViewById(R.id.bannerImage2);
		
		((ImageView) findViewById(R.id.share)).setOnClickListener(this);
		((ImageView) findViewById(R.id.View_Map)).setOnClickListener(this);

        if (apiURL.contains("campusliving")) {
            ((TextView)findViewById(R.id.headerTxt)).setText("uPoints");
        }
		
		edit = (ImageView) findViewById(R.id.Edit);
        edit.setOnClickListener(this);
        
        // The app's label is used later in the share text. LoadEventsData checks its last word.
        appName = getString(getApplication().getApplicationInfo().labelRes);
                
        // LoadEventsData turns this into the share link by stripping the "PokitPalApi/" path
        // segment.
        URL = Config.getUrlApi(getApplicationContext());
        
        calDb = new CalendarDb(this);
		eventsDb = new EventsDb(this);
		newsDb = new NewsDb(this);
        adsDb = new AdsDb(this);
          
        
		// The ad strip and the share button strip use the same title background.
		RelativeLayout rlAD = (RelativeLayout) findViewById(R.id.linAds);
		 rlAD.setBackgroundResource(R.drawable.bl_title_1);
				
		LinearLayout fbBtn = (LinearLayout) findViewById(R.id.fbBtn);
		fbBtn.setBackgroundResource(R.drawable.bl_title_1);
		
		Bundle extras = getIntent().getExtras();
		
		tv_txtAddress = (TextView) findViewById (R.id.txtAddress);
		tv_txtTitle   = (TextView) findViewById (R.id.title);
		tv_txtDesc    = (TextView) findViewById (R.id.txtDesc);
				
		StartDate  = (TextView)findViewById(R.id.lblStartDate);
		EndDate    = (TextView)findViewById(R.id.lblEndDate);
		StartTime  = (TextView)findViewById(R.id.lblStartTime);
		EndTime	   = (TextView)findViewById(R.id.lblEndTime);
        		
		if(extras != null)
		{
			try {
				// A missing key leaves parent_activity null. onBackPressed then just finishes.
				parent_activity = extras.getString("calledFrom");
			} catch (Exception e) {	
				//do nothing here.
			}
			
			eventFromUnsubscribedCal = extras.getBoolean("eventFromUnsubscribedCal");
			// Extras are present here, so an absent "eventId" gives 0. That is not -1, so onResume
			// will still try to load event 0.
			eventId 				= extras.getInt("eventId");
			String zEVDId = String.valueOf(eventId);
			String zMsg = "event id: " + zEVDId;
			
			// Ids other than -1 are left to onResume, which starts LoadEventsData whenever eventId
			// is not -1. Only an id of -1 starts a load from here.
			if (eventId != -1)
				;
			else
				new LoadEventsData(this).execute();
		}	
		
		// The map is only built when it is still null, so repeated calls do not rebuild it.
		if(timerData == null){
    		 timerData = new HashMap<String,Integer>();
    		 // Loops over all 8 label/minute pairs. This count must match both arrays.
    		 for (int ii=0; ii<8; ii++)
    			 timerData.put(timerOptions[ii], timerMin[ii]);
    	}	
		
		// Uses the session's ad queue when it has ads. Otherwise it loads every row from the local
		// ad table into adsData and publishes that queue to the session.
		adsQueue = com.belrorio.login.pokitapiinterface.Session.getAdsData();
		if(adsQueue.isEmpty())
		{
			Return ret = adsDb.getAll();
			if(ret != null && ret.getStatus() == true)
			{
				List<GetAdsXmlData> list = (List<GetAdsXmlData>) ret.getData();
				for (Iterator<GetAdsXmlData> iterator = list.iterator(); iterator.hasNext();) {
					GetAdsXmlData getAdsXmlData = (GetAdsXmlData) iterator.next();
					adsData.enqueue(getAdsXmlData);	
				}
				com.belrorio.login.pokitapiinterface.Session.setAdsData(adsData);
				adsQueue = com.belrorio.login.pokitapiinterface.Session.getAdsData();
			}
			else
			{
				// No stored ads: the flip timer is cancelled and the whole ad strip is hidden.
				adsHandler.removeCallbacks(runnable);
				findViewById(R.id.linAds).setVisibility(ImageView.GONE);
				
			}
		}		
	}	
	
	@Override
    public void onBackPressed() {		
			// Coming back from the add-event screen returns to the month view instead of to that
			// screen. Every other caller simply finishes.
			if(parent_activity != null )
			{
				if(parent_activity.equals("AddEventActivity"))
				{		
					Intent intent = new Intent(this, DiaryMonthActivity4.class);		
					// CLEAR_TOP with SINGLE_TOP reuses an existing month view from the back stack
					// and removes the screens above it, rather than stacking a new copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    	startActivity(intent);
			    	overridePendingTransition (0,0);
				} else 
					finish();
			}
			else 
				finish();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The press count lives in preferences. Each back press adds 1 and schedules a reset to 0
		// after 2 seconds. Presses at 0 s and 1.5 s reach 2, vibrate for 28 ms and bail out.
		// Presses at 0 s and 2.5 s see the reset at 2 s, so the count only reaches 1.
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			String text = "value of hasOffersRun = " + SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun");
			
			// "offers_click" is set to mirror "hasOffersRun" on every back press.
			if(!SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun"))
				SharedPrefMgr.setBool(getApplicationContext(), "offers_click", false);
			else
				SharedPrefMgr.setBool(getApplicationContext(), "offers_click", true);
			
			text = "value of offers_click = " + SharedPrefMgr.getBool(getApplicationContext(), "offers_click");
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){ public void run() {
				SharedPrefMgr.setInt(getApplicationContext(), "backpressCount", 0);
			}}, 2000);
			SharedPrefMgr.setInt(this, "backpressCount", SharedPrefMgr.getInt(this, "backpressCount")+1);
			text = "backpresscount = "+ SharedPrefMgr.getInt(this, "backpressCount");
			
			if(SharedPrefMgr.getInt(this, "backpressCount") == 2)
			{				
				SharedPrefMgr.setInt(this, "backpressCount", 0);
				((Vibrator) this.getSystemService(VIBRATOR_SERVICE)).vibrate(28);
				bailOut();
			}
		}
		// The key is still passed to the superclass, so normal back handling follows whether or
		// not bailOut ran.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Prints dd/MM/yyyy. Start_Month is zero-based, so 0 prints as "01" and 11 prints as "12".
	 */
	final void updateDisplayStart() {
		StartDate.setText(
	            new StringBuilder()
	                    .append(pad(Start_Day)).append("/")
	                    .append(pad(Start_Month+1)).append("/")
	                    .append(Start_Year));
	}
	
	final void updateDisplayEnd() {
		EndDate.setText(
	            new StringBuilder()
	                    .append(pad(End_Day)).append("/")
	                    .append(pad(End_Month+1)).append("/")
	                    .append(End_Year));
	}
		
	final void updateDisplayStartTime() {
		// Converts 24-hour to 12-hour time. Hour 0 prints "12 AM", 12 prints "12 PM", and 13
		// prints "01 PM", because 13 % 12 = 1 is padded.
		String meridian = (Start_Hour < 12)?" AM":" PM";
		int hour = (Start_Hour % 12 == 0)?12:Start_Hour % 12;
		StartTime.setText(
	            new StringBuilder()
	                    .append(pad(hour)).append(":")
			            .append(pad(Start_Min))
			            .append(meridian));
	}
	
	final void updateDisplayEndTime() {
		// Uses the same 12-hour conversion as the start time, applied to End_Hour and End_Min.
		String meridian = (End_Hour < 12)?" AM":" PM";
		int hour = (End_Hour % 12 == 0)?12:End_Hour % 12;
		EndTime.setText(
	            new StringBuilder()
	                    .append(pad(hour)).append(":")
			            .append(pad(End_Min))
			            .append(meridian));
	}
	
    /**
     * Pads to two digits, e.g. 7 gives "07" and 15 gives "15".
     */
    private static String pad(int c) { return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c); }

	/**
	 * Shows a modal progress dialog, loads the event in the background, copies its fields into the
	 * activity and fills the views. It always starts LoadNotesData at the end, even when loading
	 * failed.
	 */
	static class LoadEventsData extends AsyncTask<Object, Void, Return> {
		
		final EventViewActivity2 activity;
		public ProgressDialog progressDialog;
		/**
		 * Set on the background thread when the event came from the server, then read in
		 * onPostExecute to decide whether to cache it locally.
		 */
		boolean addEvent = false;
		
		LoadEventsData(EventViewActivity2 activity) {
			
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			// Indeterminate and not cancelable, so the screen is blocked until onPostExecute
			// dismisses it.
			progressDialog = ProgressDialog.show(activity, "Processing",
					"Loading event contents", true, false);
		}

		@Override
		protected Return doInBackground (Object... params)
		{
			Return ret;
			// The server is asked when the local table is empty, when the event belongs to an
			// unsubscribed calendar, or when this id is not stored locally. Otherwise the cached
			// row is used.
			if(activity.eventsDb.isEmpty() || activity.eventFromUnsubscribedCal || !activity.eventsDb.isExisting(activity.eventId)){
				ret = PokitPalApi.getEvent (activity.getApplicationContext(), SharedPrefMgr.getString(activity, "sessionID"), activity.eventId);
				addEvent = true;
			}
			else{
				ret = activity.eventsDb.getData(activity.eventId);
			}
			return ret;
		}
		
		@Override
		protected void onPostExecute (Return result)
		{
			try{
				progressDialog.dismiss();
				progressDialog = null;
			}
			catch(Exception exception){
				String zMsg = "Error in dismissing progressDialog. Error: " + exception.getMessage();
			}

			// A failed or empty result skips all view updates but still reaches the LoadNotesData
			// call below.
			if(result != null && result.getStatus() == true && result.getData() != null) {
				EventXmlData event = (EventXmlData) result.getData();
				
				// Stores a server-fetched event in the local table. LoadReminderData later reads
				// the event from that table.
				if(addEvent)activity.eventsDb.create(event);//create entry	
				
				activity.calendarId = event.getEventCalendarId();
				activity.txtAddress = event.getEventLocation();
				activity.txtTitle = event.getEventName();
				activity.txtStartDateTime = event.getEventStartDateTime();
				activity.txtEndDateTime = event.getEventEndDateTime();
				activity.txtDesc = event.getEventDescription();
				
				activity.eventRecurringEndDate = event.getEventRecurringEndDate();
				activity.eventRecurringType = event.getEventRecurringType();
				activity.eventRecurringFrequency = event.getEventRecurringFrequency();
				
				try{
					String recurringEndDate = activity.eventRecurringEndDate;
					String recurringType = activity.eventRecurringType;
					String recurringFrequency = activity.eventRecurringFrequency;
				}
				catch(Exception ex)
				{
				}
				
				try{
					if(activity.eventRecurringType != null)
					{
						if(activity.eventRecurringType.equals("date"))
						{
						}
							
					}
				}
				catch(Exception e)
				{
				}
				
						
				activity.longitude 	     = event.getEventLongitude();
				activity.latitude 	     = event.getEventLatitude();
				String zlong = activity.longitude + "";
				String zlat  = activity.latitude + "";
				
				// Incoming times use yyyy-MM-dd HH:mm:ss. They are reformatted as dd-MM-yyyy HH:mm
				// and split on space, '-' and ':'. For a time of 14:05:00 this gives Start_Hour 14
				// and Start_Min 5. For day 09 of month 03 it gives Start_Day 9 and Start_Month 2.
				SimpleDateFormat originFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date parsedStartDateTime = null;
				try {
					parsedStartDateTime = originFormat.parse(activity.txtStartDateTime);
				} 
				catch (ParseException exception) {					
				}
				Date parsedEndDateTime = null;
				try {
					parsedEndDateTime = originFormat.parse(activity.txtEndDateTime);
				} 
				catch (ParseException exception) {
				}
				
				// If either string fails to parse, the date and time labels keep whatever they
				// showed before.
				if (parsedStartDateTime != null && parsedEndDateTime != null) {
				SimpleDateFormat shortIntlFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
				String TargetStartDateTime = shortIntlFormat.format(parsedStartDateTime);
				String TargetEndDateTime = shortIntlFormat.format(parsedEndDateTime);
				
				String[] FullTime = TargetStartDateTime.split(" ");
				String[] StartDateText = FullTime[0].split("-");
			    String[] StartTimeText = FullTime[1].split(":");
			    
			    String[] EndFullTime = TargetEndDateTime.split(" ");
			    String[] EndTimeText = EndFullTime[1].split(":");
			    String[] EndDateText = EndFullTime[0].split("-");
			    
			    // A parse failure partway through leaves the remaining fields at their earlier
			    // values, and the labels are still redrawn.
			    try
			    {
			    	activity.Start_Year = Integer.parseInt(StartDateText[2]);
			    	activity.Start_Month = Integer.parseInt(StartDateText[1])-1;
			    	activity.Start_Day = Integer.parseInt(StartDateText[0]);			    
			    	activity.Start_Hour = Integer.parseInt(StartTimeText[0]);
			    	activity.Start_Min = Integer.parseInt(StartTimeText[1]);			    
			    	activity.End_Hour = Integer.parseInt(EndTimeText[0]);
			    	activity.End_Min = Integer.parseInt(EndTimeText[1]);
			    	activity.End_Year = Integer.parseInt(EndDateText[2]);
			    	activity.End_Month = Integer.parseInt(EndDateText[1])-1;
			    	activity.End_Day = Integer.parseInt(EndDateText[0]);
			    }
			    catch(Exception e)
			    {
			    	// unable to retrieve data for some reason
			    }				
				
			    activity.updateDisplayStart();
				activity.updateDisplayEnd();		        													
				activity.updateDisplayStartTime();
				activity.updateDisplayEndTime();				
				}
				activity.tv_txtAddress.setText(activity.txtAddress);
				activity.tv_txtTitle.setText(activity.txtTitle);
				
				String zDesc = "monitoring the dsecription here = " + activity.txtDesc;
				
				String zDescSanitized = "and some sanitizing when needed here = " + activity.txtDesc;
				
				// This puts a space between a sentence-ending period and a following www or http
				// link. For example "details.www" becomes "details. www". A missing description
				// (an empty element in the reply) becomes "".
				activity.txtDesc = (activity.txtDesc == null) ? "" : activity.txtDesc.replace(".www", ". www");
				// Same spacing rule for "http" links. txtDesc is non-null from the previous line
				// on.
				activity.txtDesc = activity.txtDesc.replace(".http",". http");
				
				String zDescSanitized2 = "monitoring after sanitizing dsecription here = " + activity.txtDesc;
				 
				try{					
					// Html.fromHtml renders markup in the description. An empty description shows
					// "No description".
					if(activity.txtDesc != null && !"".equalsIgnoreCase(activity.txtDesc))
					{
						activity.tv_txtDesc.setText(Html.fromHtml(activity.txtDesc));
					}
					else
					{
						activity.tv_txtDesc.setText("No description");						
					}					
				}
				catch(Exception e)
				{
					//just do nothing. empty but necessary.
				}												
				
				
				String zContent = "I'm attending " + activity.txtTitle + " ";
				String App = "App";
				// With no space in the name, lastIndexOf returns -1, so substring(0) compares the
				// whole name.
				String Check = activity.appName.substring(activity.appName.lastIndexOf(' ')+1);
				if(App.equals(Check))
				{
					activity.eventContentShare = zContent + " (Via my " + activity.appName;					
				}
				else
				{
					activity.eventContentShare = zContent + " (Via my " + activity.appName + " app";
				}
				
				// One app name gets a fixed site link. All others share the API base URL with its
				// "PokitPalApi/" segment removed.
				if("Gatherly".equals(activity.appName)) {
					activity.eventContentShare += "   ";
					activity.txtUrl = "http://www.gatherly.example";
				}
				else
				{
					String zURL = activity.URL.replace("PokitPalApi/", "");			
					activity.eventContentShare += "   ";				
					activity.txtUrl = zURL;	
				}	
				
				// The edit icon shows only for a calendar stored locally whose calendarPrivate
				// column is 1. A calendar missing from the local table leaves the icon's
				// visibility unchanged.
				if(activity.calDb.isExisting(activity.calendarId))
				{
					String zCalID = "calid: " + activity.calendarId;
					
					Object columnObject = activity.calDb.getColumnData ( activity.calendarId, "calendarPrivate", 2);
			        // A null column value counts as not private.
			        boolean isPrivate = (((columnObject != null)?(((Integer) columnObject).intValue() == 1):false));

					if(isPrivate)
					{
						activity.edit.setVisibility(ImageView.VISIBLE);						
					}
					else
					{
						activity.edit.setVisibility(ImageView.GONE);	
					}
				}
			
			}
			// Runs even when loading failed, so the notes table is cleared and refilled on every
			// load.
			new LoadNotesData(activity).execute();
		}			
	}
	
	/**
	 * Fetches the news items linked to this event from the server, passing 100 as the last
	 * argument. Each item becomes a two-column table row, then LoadReminderData runs.
	 */
	static class LoadNotesData extends AsyncTask<Object, Void, Return> {
		
		final EventViewActivity2 activity;
		
		LoadNotesData(EventViewActivity2 activity) {
			
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Return doInBackground (Object... params)
		{
			return PokitPalApi.getNewsByEventId (activity.getApplicationContext(), SharedPrefMgr.getString(activity, "sessionID"), activity.eventId, 100);
		}
		
		@Override
		protected void onPostExecute (Return result)
		{
			((ViewGroup) activity.findViewById(R.id.tblEventNotes)).removeAllViews();
			if(result != null && result.getStatus() == true && result.getData() != null)
			{				
				List<NewsXmlData> newsXmlDataList = (List<NewsXmlData>) result.getData();
	
				final ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				
				TableRow row;
				String Desc = "";

				for (NewsXmlData newsXmlData : newsXmlDataList) {
					// A null news content counts as "" when compared against the description.
					Desc = (newsXmlData.getNewsContent() == null)? "":newsXmlData.getNewsContent();
					
					String EventDesc = (activity.txtDesc == null)? "":activity.txtDesc;
					
					// Skips an item whose content equals the event description. The description
					// here has already had the link spacing applied by LoadEventsData.
					if (!EventDesc.equals(Desc))
					{				
						row = new TableRow(activity);
						row.setPadding(10, 10, 0, 0);

						row.setLayoutParams(rowParams);
						
			    		TextView tv1 = new TextView(activity);
			            tv1.setMaxEms(10);
			            tv1.setMinEms(10);
			            tv1.setTextColor(Color.parseColor("#2c2e36")); 
			            tv1.setTextSize(15);
			            tv1.setText(newsXmlData.getNewsContent());	        		
						
			            row.addView(tv1);	
			            
			            TextView tv2 = new TextView(activity);
			            tv2.setMaxEms(5);
			            tv2.setMinEms(5);
			            tv2.setTextColor(Color.parseColor("#2c2e36")); 
			            tv2.setTextSize(12);
			            
			            // The creation time is reformatted from yyyy-MM-dd HH:mm:ss to dd-MM-yyyy
			            // HH:mm:ss. A null or unparsable value shows as blank.
			            SimpleDateFormat originIntlFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			            SimpleDateFormat targetIntlFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			            String strIntlDate = newsXmlData.getNewsCreated();
						Date parsedIntlDate = null;
						try {
							parsedIntlDate = (strIntlDate == null) ? null : originIntlFormat.parse(strIntlDate);
						} 
						catch (ParseException exception) {
						}
					    String targetIntlDate = (parsedIntlDate == null) ? "" : targetIntlFormat.format(parsedIntlDate);
			            
			            tv2.setText(targetIntlDate);
			            	        		
			            row.addView(tv2);	            		
			            ((ViewGroup) activity.findViewById(R.id.tblEventNotes)).addView(row);
			            
						}
					}
							
						}	
					
			// Runs after the table is cleared and filled, so the reminder row always lands below
			// the notes.
			new LoadReminderData(activity).execute();
			
		}			
	}
	
	/**
	 * Reads the event back from the local table, which LoadEventsData may have just filled. A
	 * reminder row is appended only when the stored flag is "1".
	 */
	static class LoadReminderData extends AsyncTask<Object, Void, Return> {
		
		final EventViewActivity2 activity;
		
		LoadReminderData(EventViewActivity2 activity) {
			
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Return doInBackground (Object... params)
		{
			return activity.eventsDb.getData(activity.eventId);
		}
		
		@Override
		protected void onPostExecute (Return result)
		{
			if(result != null && result.getStatus() == true && result.getData() != null)
			{				
				EventXmlData xmlDataList = (EventXmlData) result.getData();
	
				final ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					
				if(xmlDataList !=null)
				{	
					// The reminder flag is compared as the string "1", not as a number.
					if(xmlDataList.getEventHasReminder().equals("1"))
					{
						TableRow row = new TableRow(activity);
						row.setPadding(10, 10, 0, 0);

						row.setLayoutParams(rowParams);
						
			    		TextView tv1 = new TextView(activity);
			            tv1.setMaxEms(5);
			            tv1.setMinEms(5);
			            tv1.setTextColor(Color.parseColor("#2c2e36")); 
			            tv1.setTextSize(15);
			            tv1.setText("alarm date/time");	        		
						
			            row.addView(tv1);	
			            
			            TextView tv2 = new TextView(activity);
			            tv2.setMaxEms(10);
			            tv2.setMinEms(5);
			            tv2.setTextColor(Color.parseColor("#2c2e36")); 
			            tv2.setTextSize(12);
			            
			            SimpleDateFormat originIntlFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			            SimpleDateFormat targetIntlFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			            // Unlike the notes task, this string is passed to parse without a null
			            // check. A parse failure leaves the cell blank.
			            String strIntlDate = xmlDataList.getEventReminderDateTime();
						Date parsedIntlDate = null;
						try {
							parsedIntlDate = originIntlFormat.parse(strIntlDate);
						} 
						catch (ParseException exception) {
						}
					    String targetIntlDate = (parsedIntlDate == null) ? "" : targetIntlFormat.format(parsedIntlDate);
			            
			            tv2.setText(targetIntlDate);
			            	        		
			            row.addView(tv2);	            		
			            ((ViewGroup) activity.findViewById(R.id.tblEventNotes)).addView(row);

			            
					}
				}	
				
			}		
		}			
	}
	
	/**
	 * Created with the activity, so the banner runnable runs on the UI thread where the image
	 * views can be touched.
	 */
	private final Handler adsHandler = new Handler();
	private final Runnable runnable = new Runnable(){
		public void run()
		{
			updateAds();
		}
	};
	
	private boolean first_run;
	  
	/**
	 * Takes the next ad and decodes its image from the app's internal files. It stores the bitmap
	 * as a Base64 JPEG plus the ad URL, so onResume can redraw it. It draws the ad into the hidden
	 * image view and flips to it, records the ad's video link, and logs an impression. Any failure
	 * after dequeuing is swallowed, and no banner change happens.
	 */
	final void updateAds()
	{
		final RelativeLayout linAds = (RelativeLayout) findViewById(R.id.linAds);
		int ad_id = 0;
		Object ads = null;			
			
				try
				{
					if(first_run)
					{
						ads = adsQueue.dequeue();
						first_run = false;
					}																				
					else
					{							
						// The previously shown ad id is read from preferences before the next ad
						// is dequeued. The new id is written further down.
						ad_id = SharedPrefMgr.getInt(getApplicationContext(),"AdId");
						ads = adsQueue.dequeue();
						String dequeue_ad_id = ((GetAdsXmlData)ads).getId()+"";
						String zMsg = "current_ad_id: " + ad_id + " onqueue_ad_id: " + dequeue_ad_id;									 
					}	
				}
				catch(Exception ex)
				{
				}
			if(ads != null)
			{				
					GetAdsXmlData theAd = (GetAdsXmlData)ads;
																				 						
				    try
				    {					
					// The ad's image field names a file in the app's private storage.
					FileInputStream fis = openFileInput(theAd.getImage());
					Bitmap bmp = BitmapFactory.decodeStream(fis);
					fis.close();
					 
					ByteArrayOutputStream bs = new ByteArrayOutputStream();
			        // Re-encoded at JPEG quality 100, so the saved copy can be decoded back by
			        // onResume.
			        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bs);
			        // LogImpression reads this id, so it must be saved before that task is started
			        // below.
			        SharedPrefMgr.setInt(getApplicationContext(),"AdId",theAd.getId());

					SharedPrefMgr.setString(this, "BannerImage_BitMap", Base64.encodeBytes(bs.toByteArray()));	 
					SharedPrefMgr.setString(this, "BannerImage_Tag", theAd.getUrl());
					
					// Get current visible element 
					if(imageView2.getVisibility() == ImageView.GONE)
					{
						imageView2.setImageBitmap(bmp);
						imageView2.setTag(theAd.getUrl());
						String zMsg = ""+theAd.getUrl();
						linAds.startAnimation(new FlipAnimator(imageView1,imageView2, imageView2.getWidth() / 2, imageView2.getHeight() / 2));						
					}
					else
					{
						imageView1.setImageBitmap(bmp);
						imageView1.setTag(theAd.getUrl());
						String zMsg = ""+theAd.getUrl();
						linAds.startAnimation(new FlipAnimator(imageView2,imageView1, imageView1.getWidth() / 2, imageView1.getHeight() / 2));
					}
					
					// Without a video, both keys are reset to "", so a video from an earlier ad
					// does not stay attached to this one.
					if(theAd.getVideo() != null){
						String zMsg = "and the video link for this is: " + theAd.getVideo();
						zMsg = "and the video title for this is: " + theAd.getName();
						SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", theAd.getVideo());
						SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", theAd.getName());
					}
					else{
						String zMsg = "this is null video: " + theAd.getVideo();
						zMsg = "and the video title for this is: " + theAd.getName();
						SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", "");
						SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", "");
					}
					
					fis.close();									
					
					// The impression is logged to analytics and to the server only when the app
					// label differs from one test account name.
					if(!this.getString(this.getApplication().getApplicationInfo().labelRes).equals("QA-Test Account"))
					{
						FlurryAgent.logEvent("Ad_Impressions");
						new LogImpression(this).execute();
					}
						
				} catch(Exception e){}				
			}	
	}
	
	/**
	 * Reports one ad impression to the server for the id last saved under "AdId" by updateAds.
	 */
	static class LogImpression extends AsyncTask<Object, Void, Return> {
		
		final EventViewActivity2 activity;
		
		LogImpression(EventViewActivity2 activity) {
			
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Return doInBackground (Object... params)
		{
			int adID = SharedPrefMgr.getInt(activity.getApplicationContext(), "AdId");
			Return dirAdImp = PokitPalApi.doAdImpression(activity.getApplication(), SharedPrefMgr.getString(activity, "sessionID"), adID);
			return dirAdImp;
		}
		
		@Override
		protected void onPostExecute (Return result)
		{
			result.getStatus();
		}			
	}
	
	
	
	
	@Override
	public void onClick(View view) {
		
		// Shared by the cases below. Only the map case fills it.
		Bundle bundle = new Bundle();

		switch (view.getId()) {
		case R.id.Edit:
			
			String zEventID = String.valueOf(eventId);
			
			// Opens the editor for this event. On return, onResume reloads the event and its
			// notes.
			Intent intent = new Intent(view.getContext(), AddEventActivity2.class);
			intent.putExtra("eventId", eventId);
			startActivityForResult(intent,0);
			overridePendingTransition(R.anim.hold, 0);

			break;

		case R.id.View_Map:
			
			String zLat = "monitoring latitude = " + latitude;
			String zLong = "monitoring longitude = " + longitude;
			String zAddress = "monitoring txtAddress = " + txtAddress;			
			// Either coordinate being 999 (never set) or 0 counts as missing. The address is then
			// geocoded in the background. With no address either, only a toast is shown.
			if(longitude == 999 || latitude == 999 || longitude == 0 || latitude == 0)
			{
				if(txtAddress != null && !txtAddress.equalsIgnoreCase(""))
		    	{
			    	new FetchAddress(this).execute();	    		
		    	}
				else
				{
					Toast.makeText(this, "No coordinates present for this event", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				// EventMapActivity receives the coordinates, a fixed title and an empty
				// "campusmapurl".
				bundle.putDouble("latitude", latitude);
				bundle.putDouble("longitude", longitude);
				bundle.putString("title", "Event Map");
				bundle.putString("campusmapurl", "");
				intent = new Intent(view.getContext(), EventMapActivity.class);
				intent.putExtras(bundle);
				
				startActivityForResult(intent,0);
				overridePendingTransition(R.anim.hold, 0);				
			}
			
			
			
			break;			

		case R.id.share:
		
			Session session = Session.getActiveSession();

			// An open session shares at once. One that is neither opened nor closed, as a newly
			// built one, is opened for reading. A closed one is reopened with the login UI allowed.
			// Both open paths share from statusCallback once the session opens.
			if (session == null) {
				// A new session is built with the app id from Config and made the active session,
				// so later lookups and onActivityResult find it.
				session = new Session.Builder(getBaseContext()).setApplicationId(FB_appID).build();
			    Session.setActiveSession(session);
			}
			{			
				if (session.getState().isOpened()) {
					shareToFacebook(session);		        
				}
				else if (!session.isOpened() && !session.isClosed()) {
					session.openForRead(new Session.OpenRequest(this)
				        .setCallback(statusCallback));
				} else {
					Session.openActiveSession(this, true, statusCallback);
				}
			}
			break;			
			
		}
	}
	
	/**
	 * Only an opened session triggers sharing. Other states, such as opening or closed, do nothing
	 * here.
	 */
	final void onFBSessionStateChange(Session session, SessionState state, Exception exception) {
		
		if (session.isOpened())
	    {
			shareToFacebook(session);     	
	    }
	}
	
	/**
	 * Builds a feed dialog with a fixed name, the event title as caption, eventContentShare as
	 * description and txtUrl as link. These are the values filled by LoadEventsData. The session
	 * is kept in fbSession.
	 */
	private void shareToFacebook(Session arg)
	{
		fbSession = arg;
		
		String zTitle = "txtTitle = " + txtTitle;
		String zDesc = "description = " + eventContentShare;
		Bundle params = new Bundle();
		params.putString("name", "Event Share");
        params.putString("caption", txtTitle);
        params.putString("description", eventContentShare);
        params.putString("link", txtUrl);

        WebDialog feedDialog = (
            new WebDialog.FeedDialogBuilder(EventViewActivity2.this,
                fbSession,
                params))
            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                @Override
                public void onComplete(Bundle values,
                    FacebookException error) {
                    if (error == null) {
                        // A successful dialog result without "post_id" is treated as a cancel.
                        final String postId = values.getString("post_id");
                        if (postId == null) {
                            // User clicked the Cancel button
			       Toast.makeText(EventViewActivity2.this,
                                "Sharing cancelled",
                                Toast.LENGTH_SHORT).show();
                        }
                    } else if (error instanceof FacebookOperationCanceledException) {
                        // User clicked the "x" button
			    Toast.makeText(EventViewActivity2.this,
                            "Sharing cancelled",
                            Toast.LENGTH_SHORT).show();
                    } else {
                        // Generic, ex: network error
			  Toast.makeText(EventViewActivity2.this,
                            "An error occurred while attempting to share the news!",
                            Toast.LENGTH_SHORT).show();
                    }
                }
            })
                .build();
            feedDialog.show();
	    }
	
	/**
	 * Geocodes txtAddress behind a modal progress dialog. On success it opens the map with the
	 * coordinates; on failure it shows a toast.
	 */
	static class FetchAddress extends AsyncTask<Void, Void, LatLng> {
		private static final String TAG = "EventViewActivity.FetchAddress";
		final EventViewActivity2 activity;
		protected ProgressDialog progressDialog;
		
		FetchAddress(EventViewActivity2 activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(activity, "Processing",
					"Fetching location to map ", true, false);
		}

		@Override
		protected LatLng doInBackground(Void... params) {
			// Stays null when the lookup throws a JSONException, such as an empty body or an empty
			// "results" array, or a NullPointerException. onPostExecute then shows the "No
			// coordinates" toast.
			LatLng coordinate = null;
			try {
				coordinate = (LatLng) getLocationFromString(activity.txtAddress);
				
				String zLatitude = "just logging latitude here = " + coordinate.latitude;
				String zLongitude = "just logging longitude here = " + coordinate.longitude;
							
			} 
			catch (JSONException e) {
				String zError = "JSONException = " + e.getMessage();
			}
			catch (NullPointerException e) {
				String zError = "NullPointerException = " + e.getMessage();
			}
			return coordinate;
		}

		@Override
		protected void onPostExecute(LatLng result) {
			// process result
			try{
			progressDialog.dismiss(); 			
			progressDialog = null;
			}
			catch(Exception ex)
			{
				String zMsg = "Error in dismissing progressDialog. Error: " + ex.getMessage();
			}
			
			// Passes the same extras as the direct map path in onClick.
			if (result != null) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
		
				bundle.putDouble("latitude", result.latitude);
				bundle.putDouble("longitude", result.longitude);
				bundle.putString("title", "Event Map");
				bundle.putString("campusmapurl", "");
				intent = new Intent(activity, EventMapActivity.class);
				intent.putExtras(bundle);
		
				activity.startActivityForResult(intent, 0);
				activity.overridePendingTransition(R.anim.hold, 0);
			} else {
				Toast.makeText(activity, "No coordinates present for this event",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Sets "FromDashBailOut" and jumps to the login screen when offers mode is on or the API URL
	 * contains "base", and to the dashboard otherwise. It then finishes this activity.
	 */
	private void bailOut()
	{
		SharedPrefMgr.setBool(getApplicationContext(), "FromDashBailOut",true);
		Intent checkConfig; 
		// this checks whether to bail out to login or dashboard activity
		if (isOffers || apiURL.contains("base")) 
			checkConfig = new Intent(this, LoginActivity2.class);
		else 			
	    	checkConfig = new Intent(this, DashboardActivity3.class);			
		// CLEAR_TOP removes the screens above the target if it is already in the back stack.
		checkConfig.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(checkConfig);
		overridePendingTransition(R.anim.hold, 0);	
		finish();		
	}
	
	/*
	 * convert a String address to LatLng
	 */
	public static LatLng getLocationFromString(String address) throws JSONException {
 
		// Sends a GET to the geocode URL from preferences with the address URL-encoded as UTF-8.
		// Each byte of the reply is appended as one char.
		HttpGet httpGet = null;
		try {
			httpGet = new HttpGet(SharedPrefMgr.getString(TwitterApplication.getContext(), "geocodeURL") + "?address=" + URLEncoder.encode(address, "UTF-8"));
			String log = "logging the http request here = " + SharedPrefMgr.getString(TwitterApplication.getContext(), "geocodeURL") + "?address=" + URLEncoder.encode(address, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			String zError = "Unsupportedecodingexception = " + e.getMessage();
		}
			
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();
		
		try {
			// Network errors are swallowed and leave the body empty. new JSONObject("") then
			// throws a JSONException, which reaches the caller.
			response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();
			int b;
			while ((b = stream.read()) != -1) {
				stringBuilder.append((char) b);
			}
		} catch (ClientProtocolException e) {} 
		catch (IOException e) {}
		client.getConnectionManager().shutdown();
		
		JSONObject jsonObject = new JSONObject();
		jsonObject = new JSONObject(stringBuilder.toString());

		// Reads results[0].geometry.location. A reply without a first result throws a
		// JSONException.
		double lng = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
			.getJSONObject("geometry").getJSONObject("location")
			.getDouble("lng");
 
		double lat = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
			.getJSONObject("geometry").getJSONObject("location")
			.getDouble("lat");
 
		return new LatLng(lat, lng);
	}
	
	/*
	 * get a string address using coordinates
	 */
	public static List<Address> getStringFromLocation(double lat, double lng) throws ClientProtocolException, IOException, JSONException {
		// Locale.ENGLISH keeps '.' as the decimal mark, and %f prints six decimals, so a latitude
		// of 1.5 becomes "1.500000". The language parameter is the default locale's country code.
		// Network and JSON errors propagate to the caller.
		String address = SharedPrefMgr.getString(TwitterApplication.getContext(), "geocodeURL") + String.format(Locale.ENGLISH, "?latlng=%1$f,%2$f&sensor=true&language=" + Locale.getDefault().getCountry(), lat, lng);
		HttpGet httpGet = new HttpGet(address);
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();
 
		response = client.execute(httpGet);
		HttpEntity entity = response.getEntity();
		InputStream stream = entity.getContent();
		
		int b;
		while ((b = stream.read()) != -1) {
			stringBuilder.append((char) b);
		}
		client.getConnectionManager().shutdown();
		
		JSONObject jsonObject = new JSONObject();
		jsonObject = new JSONObject(stringBuilder.toString());

		List<Address> retList = null;
		String status = jsonObject.getString("status");

		// Any status other than "OK" returns an empty list rather than null.
		if(!("OK".equalsIgnoreCase(status) ))
		{
			retList = new ArrayList<Address>();
			return retList;
		}
		
		int jsonResultIndex;
 
		JSONArray results = jsonObject.getJSONArray("results");

		retList = new ArrayList<Address>();
		if ("OK".equalsIgnoreCase(status)) {
 
			for (jsonResultIndex = 0; jsonResultIndex < results.length(); jsonResultIndex++) {
				JSONObject result = results.getJSONObject(jsonResultIndex);
 
				String indiStr = result.getString("formatted_address");
				Address addr = new Address(Locale.getDefault());
				addr.setAddressLine(0, indiStr);
				retList.add(addr);
			}
		}
		
		return retList;
	}
}
