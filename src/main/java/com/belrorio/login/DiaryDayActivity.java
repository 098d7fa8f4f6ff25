/*
 * Shows one diary day: the day's events listed by time, with buttons to step a day back or forward
 * or add an event, and a rotating ad banner above. onCreate reads the day, month and year from the
 * intent extras, binds the list adapter to hashMapListForListView, and fills the ad queue from
 * Session or from the ads table. Each onResume and each day step starts a LoadEventsTask. That
 * task calls loadEventsData off the UI thread to sort the day's events into time slots in
 * timeSlotsManager, then populateTable on the UI thread to turn those slots into list rows.
 * updateAds runs from a handler post after resume, flips in the next queued ad and saves it in
 * shared preferences, so the next resume can redraw it straight away.
 */
package com.belrorio.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.belrorio.login.database.datasource.AdsDb;
import com.belrorio.login.database.datasource.CalendarDb;
import com.belrorio.login.database.datasource.EventsDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.Base64;
import com.belrorio.login.utils.BaseActivity;
import com.belrorio.login.utils.CircularQueue;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.DailyTimeSlot;
import com.belrorio.login.utils.DailyTimeSlotsManager;
import com.belrorio.login.utils.FlipAnimator;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.utils.SpecialAdapter2;
import com.belrorio.login.xml.EventXmlData;
import com.belrorio.login.xml.GetAdsXmlData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DiaryDayActivity extends BaseActivity implements View.OnClickListener{
	
	private AdsDb adsDb;
	private String apiURL;
	private boolean isOffers;
	/**
	 * Static, so it outlives this activity and is shared by every instance; onCreate appends the
	 * ads table to it only when the Session queue is empty, then registers it with Session.
	 */
	private static CircularQueue adsData = new CircularQueue();
	/**
	 * The queue ads are actually drawn from; it is whatever Session.getAdsData returns, dequeued
	 * by updateAds.
	 */
	private CircularQueue adsQueue;
	private ImageView imageView1;
	private ImageView imageView2;
	/**
	 * Only read and cleared in updateAds; while true, the next ad is shown without comparing it to
	 * the stored AdId.
	 */
	private boolean first_run;
	
	/**
	 * These three are set from thiscalendar in populateTable and copied into every row map it
	 * builds.
	 */
	private String day_str;
	private String month_str;
	private String date_str;
	private static final String TAG = "DiaryDayActivity";

	/**
	 * Picks the next ad, shows it on whichever of the two stacked image views is GONE, and records
	 * it in shared preferences. Unless first_run is set, ads whose id equals the stored AdId (the
	 * last one shown) are skipped with up to 3 more dequeues: stored 7 and a queue yielding 7, 7,
	 * 9 gives 9. Any exception while dequeuing is swallowed, leaving adsdata as the last ad
	 * fetched, or null, which skips the rest.
	 */
	final void updateAds() {
		
		final RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.layoutads);
		GetAdsXmlData adsdata = null;
		
		try {
			if (first_run) {
				adsdata = (GetAdsXmlData) adsQueue.dequeue();
				first_run = false;
			} else {						
				int current_ad_id = SharedPrefMgr.getInt(this.getApplicationContext(), "AdId");
				adsdata = (GetAdsXmlData) adsQueue.dequeue();
				int onqueue_ad_id = adsdata.getId();		
				
				String log = "current_ad_id: " + current_ad_id + " onqueue_ad_id: " + onqueue_ad_id;

				int myRetry = 0;
				// If all 3 retries still return the stored id, that same ad is shown again.
				while (current_ad_id == onqueue_ad_id  && myRetry < 3) {
					adsdata = (GetAdsXmlData) adsQueue.dequeue();
					onqueue_ad_id = adsdata.getId();
					
					log = "current_ad_id: " + current_ad_id + " onqueue_ad_id: " + onqueue_ad_id;

					myRetry++;
				}
			}
		} catch (Exception e) {
		}
		
		if (adsdata != null) {
			
        	try {	        		
        		
        		// The image is read from the app's private files under the name the ad record
        		// gives; a missing file throws, and the outer catch skips the whole display step.
        		FileInputStream is = this.openFileInput(adsdata.getImage());
        		Bitmap bitmap = BitmapFactory.decodeStream(is);
        		is.close();
        		
        		ByteArrayOutputStream bos = new ByteArrayOutputStream();
        		// Re-encoded as full-quality JPEG and stored as Base64 so onResume can draw the
        		// last banner without opening the file again.
        		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        		// AdId is written here, before LogImpressionTask starts, because that task reads
        		// AdId to choose which ad to report.
        		SharedPrefMgr.setInt(this.getApplicationContext(), "AdId", adsdata.getId());
        		byte[] bitmapdata = bos.toByteArray();

        		SharedPrefMgr.setString(this, "BannerImage_BitMap", Base64.encodeBytes(bitmapdata));
				SharedPrefMgr.setString(this, "BannerImage_Tag", adsdata.getUrl());
	        	
        		
				
				// The two views take turns. The new ad goes into the GONE one, and FlipAnimator
				// gets the other view first, the new one second, plus half the new view's width
				// and height.
				if (imageView2.getVisibility() == View.GONE) {
					imageView2.setImageBitmap(bitmap);
					imageView2.setTag(adsdata.getUrl());
					final String t = imageView2.getTag() + "";			
					
					
					rl.startAnimation(new FlipAnimator(imageView1, imageView2, imageView2.getWidth() / 2, imageView2
							.getHeight() / 2));
					
				} else {
					imageView1.setImageBitmap(bitmap);
					imageView1.setTag(adsdata.getUrl());		
					final String t = imageView1.getTag() + "";	
					

					
					rl.startAnimation(new FlipAnimator(imageView2, imageView1, imageView1.getWidth() / 2, imageView1
							.getHeight() / 2));
				}
				
				// With a video, its URL and the ad name are stored for the banner; without one,
				// both keys are set to empty strings so an earlier ad's video does not stay
				// attached.
				if ((adsdata.getVideo() != null))
				{
					final String v = adsdata.getVideo() + "";
					final String n = adsdata.getName() + "";
					final String l = "and the video link for this is: " + v;
					final String n1 = "and the video title for this is: " + n;

					
					SharedPrefMgr.setString(this.getApplicationContext(), "BannerVideoURL",  adsdata.getVideo());
					SharedPrefMgr.setString(this.getApplicationContext(), "BannerVideoTitle", adsdata.getName());
					
				} else {
					final String v = adsdata.getVideo() + "";
					final String n = adsdata.getName() + "";
					final String l = "this is null video: " + v;
					final String n1 = "and the video title for this is: " + n;

					
					SharedPrefMgr.setString(this.getApplicationContext(), "BannerVideoURL", "");
					SharedPrefMgr.setString(this.getApplicationContext(), "BannerVideoTitle", "");
				}

				
				
				// Impressions go to Flurry and to the server only when the app label differs from
				// the test-account label.
				if(!getString(getApplication().getApplicationInfo().labelRes).equals("PP-Test Account")) {
					FlurryAgent.logEvent("Ad_Impressions");
					new LogImpressionTask(this).execute();
				}
				
            } catch (Exception e) {
            }
		}
	}
	
	/**
	 * Indexed by Calendar.MONTH, which runs 0 to 11 with 0 for January.
	 */
	private final String months[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};	
	/**
	 * The day on screen; set in onCreate and moved one day at a time by onClick, with day, month
	 * and year copied from it after each move.
	 */
	private Calendar thiscalendar;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, since Sunday is 1 and Saturday 7.
	 */
	private final String days[]   = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
	
	/**
	 * Filled by loadEventsData and read by populateTable, which LoadEventsTask runs in that order.
	 */
	private DailyTimeSlotsManager timeSlotsManager = null;
	private SpecialAdapter2 viewListAdapter2;
	/**
	 * Backing rows for the adapter; populateTable clears and refills this same list in place, so
	 * the adapter keeps seeing it and only needs notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> hashMapListForListView =
			new ArrayList<HashMap<String, String>>();
	private ListView lstdiaryday;
	private ListView lstdiaryday2;
	
	/**
	 * month is 0-based as in Calendar; loadEventsData adds 1 when building the query string.
	 */
	int month;
	int day;
	int year;
	
	private CalendarDb calDb;
	
	private TextView dayslabel;
	private TextView datelabel;
	private TextView monthlabel;
	private ImageView addeventbutton;
	private Button prevbutton;
	private Button nextbutton;
	
    /**
     * Set by loadEventsData when the event query reports failure; populateTable reads it and
     * resets it to false.
     */
    private Boolean hasNoEvents = false;
    private final Handler adsHandler = new Handler();
	/**
	 * Posted by onResume and removed in onPause, onStop, onDestroy and when the ads table cannot
	 * be read.
	 */
	private final Runnable runnable = new Runnable() {
	    public void run() {					    	
	    	updateAds();
	    }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.diaryday);	
		
		
		Constants.checkAndRestoreCurentLocation("DiaryDayActivity");
		
		apiURL = Config.getUrlApi(this);
		isOffers = Config.isPokitPalOffers(this);
		
		addeventbutton = (ImageView)findViewById(R.id.AddEventBtn);
		addeventbutton.setOnClickListener(this);
		prevbutton = (Button)findViewById(R.id.prevbutton);
		prevbutton.setOnClickListener(this);
		nextbutton = (Button)findViewById(R.id.nextbutton);
		nextbutton.setOnClickListener(this);
		
		final RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.layoutads);
		rl.setBackgroundResource(R.drawable.green_orange);
		
		final LinearLayout lw = (LinearLayout) this.findViewById(R.id.window);
		lw.setBackgroundResource(R.drawable.green_orange);
		
		if (apiURL.contains("northstay")) {
			final TextView t = (TextView) this.findViewById(R.id.txtLogout);
			t.setText("uReward");
		}
	
		imageView1 = (ImageView) this.findViewById(R.id.background);
		imageView2 = (ImageView) this.findViewById(R.id.background2);

		/*******************************************
		 * ListView Binding Setup                  *
		 *******************************************/	
		lstdiaryday	= (ListView) this.findViewById(R.id.diarydayList);
		lstdiaryday.setEmptyView(this.findViewById(R.id.empty));
		lstdiaryday2= (ListView) this.findViewById(R.id.diarydayList);
		lstdiaryday2.setEmptyView(this.findViewById(R.id.empty));


		// Initialize Events Management Class
		timeSlotsManager = new DailyTimeSlotsManager();	

		// Extract calendar data from intent
		day   = 0;
		month = 0;
		year  = 0;
		
		/*****************************
		 * connect to calendar table *
		 *****************************/
		if(calDb == null)
			calDb = new CalendarDb(this);
		
		adsDb = new AdsDb(this);
		
		// The caller passes intDay, intMonth (0-based) and intYear; without extras the zeros set
		// above remain.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			day = bundle.getInt("intDay");
			month = bundle.getInt("intMonth");
			year = bundle.getInt("intYear");
		}
		
		dayslabel = (TextView)findViewById(R.id.diaryDayDay);
		datelabel = (TextView)findViewById(R.id.diaryDayDate);
		monthlabel = (TextView)findViewById(R.id.diaryDayMonth);
			
		// get current time
		thiscalendar = Calendar.getInstance();
		// Only the date fields are replaced; the time of day stays at the current time.
		thiscalendar.set(Calendar.MONTH, month);
		thiscalendar.set(Calendar.DATE, day);
		thiscalendar.set(Calendar.YEAR, year);
		dayslabel.setText(days[thiscalendar.get(Calendar.DAY_OF_WEEK) - 1]);
		datelabel.setText(Integer.toString(day));			
		monthlabel.setText(DateUtils.getMonthString(month, DateUtils.LENGTH_SHORT));
				

		// new listview adapter
		viewListAdapter2 = new SpecialAdapter2
				(DiaryDayActivity.this, 			// this activity
				hashMapListForListView,				// hashmap 
				R.layout.diarydaycontent,			// XML file for displaying rich content
				new String[] {"txtDay", "txtMonth", "txtDate", "txtStartTime", "txtEndTime", "txtEventName", "txtConflict", "txtRecurringEndDate"},
				new int[]{R.id.diaryDayDay, R.id.diaryDayMonth, R.id.diaryDayDate, R.id.txtStartTime, R.id.txtEndTime, R.id.txtEventName} );
			
		// Set it as the listAdapter
		lstdiaryday2.setAdapter(viewListAdapter2);		
		
		/**********************************************
		 * this is called if the list item is clicked *
		 **********************************************/
		lstdiaryday.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/* respond to click */
			@SuppressWarnings("unchecked")
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
            	// Hour and minute stay -1 when the row carries no txtStartTimeMilitary.
            	int intHour = -1;
            	int intMinute = -1;
            	HashMap<String, String> item = (HashMap<String, String>)parent.getItemAtPosition(position);
            	String startTimeMilitary;
            	
            	String strEventID = "";
            	// Rows are told apart by txtEventName. An empty name opens AddEventActivity2 at
            	// the row's start time. The placeholder text shows a hint toast. Any other name
            	// opens EventViewActivity2 for the row's txtEventId. A row with no name key does
            	// nothing.
            	String txtEvent = item.get("txtEventName");
            	if(txtEvent != null){
            		if("".equals(txtEvent)){
	            		Intent intent = new Intent(view.getContext(), AddEventActivity2.class);
	            		// parse time from item clicked
	            		if((startTimeMilitary = item.get("txtStartTimeMilitary")) != null){
		            		// The start time is split on ':' and its first two parts parsed, so
		            		// "14:30" gives hour 14 and minute 30.
		            		intHour = Integer.parseInt(startTimeMilitary.split(":")[0]);
		            		intMinute = Integer.parseInt(startTimeMilitary.split(":")[1]);
	            		}
	            		intent.putExtra("intDay", day);
	            		intent.putExtra("intMonth", month);
	            		intent.putExtra("intYear", year);
	            		intent.putExtra("intHour", intHour);
	            		intent.putExtra("intMinute", intMinute);
	            		startActivityForResult(intent, 0);
	        			overridePendingTransition(R.drawable.abc_fade_in, 0);
            		} else if("No Events for this Day".equals(txtEvent)){
                    	Toast toast = Toast.makeText(DiaryDayActivity.this, "You may add event/s for this day by clicking 'Add Event' button below", Toast.LENGTH_LONG);
                    	toast.show();
            		} else {
            			Intent intent = new Intent(view.getContext(), EventViewActivity2.class);
                		// Send listid as parameter
                		strEventID = item.get("txtEventId");
                		// txtEventId holds the integer event id as text, written by populateTable.
                		intent.putExtra("eventId", Integer.parseInt(strEventID));
                		startActivityForResult(intent, 0);
            			overridePendingTransition(R.drawable.abc_fade_in, 0);
            		}
            	}
            }
		});
		
		// Session keeps the ad queue across activities. When it is empty, every stored ad is
		// loaded from the ads table; if that read fails, pending updates are removed and the
		// banner is hidden.
		adsQueue = Session.getAdsData();
		
		if (adsQueue.isEmpty()) {
			Return r = adsDb.getAll(); 
			if (r == null || !r.getStatus()) {
				adsHandler.removeCallbacks(runnable);
				this.findViewById(R.id.layoutads).setVisibility(View.GONE);
			} else {
				List<GetAdsXmlData> records = (List<GetAdsXmlData>) r.getData();
				for (GetAdsXmlData record : records) {
					adsData.enqueue(record);
				}
				
				Session.setAdsData(adsData);
				adsQueue = Session.getAdsData();	
			}
		}
	}
	
	 /**
	  * Stops a pending ad update while the activity is not in front; onResume posts a fresh one.
	  */
	 @Override 
	 public void onPause() {
	 	super.onPause();
	 	
	 	if(runnable != null)
	 		adsHandler.removeCallbacks(runnable);
	}
	 
	@Override
	public void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, Config.getFlurryId(this));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		adsHandler.removeCallbacks(runnable);
		
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		AppEventsLogger.activateApp(this); 
		
		// Events are reloaded on every resume, so changes made in the add or view screens appear
		// on return.
		new LoadEventsTask(DiaryDayActivity.this, false).execute();
		
		// When ads exist, the banner last saved by updateAds is redrawn from preferences, into
		// imageView1 if imageView2 is GONE and otherwise into imageView2. The next ad then flips
		// in 200 ms later.
		if (!adsQueue.isEmpty()) {
			
			try {
        		String imageInSByte = SharedPrefMgr.getString(this, "BannerImage_BitMap");				
				String tag = SharedPrefMgr.getString(this, "BannerImage_Tag");
				byte[] imageByte = Base64.decode(imageInSByte);	
				Bitmap imageBitmap= BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
        		
        		if (imageView2.getVisibility() == View.GONE)
        		{
        			// Nothing is drawn until updateAds has stored a banner.
        			if (!imageInSByte.equalsIgnoreCase("")) {
	        			imageView1.setImageBitmap(imageBitmap);
	        			imageView1.setTag(tag);
        			}
				} else {
					if (!imageInSByte.equalsIgnoreCase("")) {
						imageView2.setImageBitmap(imageBitmap);
						imageView2.setTag(tag);	
					}
				}
				
        	} catch (Exception e) {}
			
			adsHandler.postDelayed(runnable, 200);
		}
		
	}
	
	@Override
	public void onDestroy() {
		// Closes the calendar table, stops ad updates and empties the slot and row data. It then
		// detaches listeners and drawables from the view tree so the views stop holding references
		// back to this activity.
		super.onDestroy();
		
		try {
			if (calDb != null)
				calDb.close();
		} catch(Exception ex){
		}
		
		adsHandler.removeCallbacks(runnable);
        
		timeSlotsManager.clear();
		for(final HashMap<String,String> map: hashMapListForListView){
			map.clear();
		}
		hashMapListForListView.clear();
    	hashMapListForListView = null;
    	
    	unbindReferences(this.findViewById(R.id.mainLayout));
        
    	System.gc();
	}

	/**
	 * Runs on LoadEventsTask's background thread. The day's range is built from zero-padded
	 * fields; day 5 with month index 2 gives "-03-05". The local events table is used when it has
	 * rows and isRefresh is false; otherwise the server is asked, with the range ending at
	 * 23:45:00. Each returned event goes into the slot matching its start hour and minute, and
	 * cross-slot conflicts are then marked.
	 */
	final void loadEventsData(Boolean isRefresh) {
		
		// Cleared first so events from the previously shown day do not remain in the slots.
		timeSlotsManager.clear();

		Return records = null;

		// Construct query timestamp
		String m = Integer.toString(day);
		String n = Integer.toString(month + 1);
		String y = Integer.toString(year);			
		if((month + 1) < 10) n = ("0" + n);
		if        (day < 10) m = ("0" + m);		
		
		// Add query for single day
		final String startDateTime = y + "-" + n + "-" + m + " 00:00:00";			
		final String endDateTime   = y + "-" + n + "-" + m + " 23:59:99"; 
		
		EventsDb eventsData;
		// First check on SQlite DB
		eventsData = new EventsDb(this);
		
		if (!eventsData.isEmpty() && !isRefresh) {			
        	records = eventsData.getDataByDate(startDateTime, endDateTime, calDb.getAllCalendarIds());
		} else {
			String endDateTime2 = y + "-" + n + "-" + m + " 23:45:00";
			
			records = PokitPalApi.getEventsByDates(getApplicationContext(), SharedPrefMgr.getString(this, "sessionID"), calDb.getAllCalendarIds(), startDateTime, endDateTime2);
		}	
		
		eventsData.close();
			
		// Return result is ok
		if (records.getStatus()) {		
				
			// Each start time is split on the space and then on ':', so "... 09:45:00" puts the
			// event in the slot for hour 9, minute 45.
			for(EventXmlData event: (List<EventXmlData>)records.getData()) {
				String startDate = event.getEventStartDateTime();
				String[] dateTime = startDate.split(" ");
				String[] time = dateTime[1].split(":");
				int hour = Integer.parseInt(time[0]);
				int min = Integer.parseInt(time[1]);				
				timeSlotsManager.getMatchingTimeSlot(hour, min).addEvent(event);
			}
		} else {
            // Toggle for empty listing
            this.hasNoEvents = true;
        }
				
		// Check for any time conflict not taking into account zoom factor
		timeSlotsManager.markInterSlotConflict();
	}
	
	/**
	 * Runs on the UI thread after loadEventsData. After a failed load it empties the list, shows a
	 * toast and resets hasNoEvents for the next load. Otherwise it rebuilds one row per event,
	 * slot by slot in the manager's order, then refreshes the adapter.
	 */
	final void populateTable() {
		int event_dur = 0;
		String txtConflict;
		
		if (hasNoEvents) {
	    	hashMapListForListView.clear();
        	viewListAdapter2.notifyDataSetChanged();

        	Toast toast = Toast.makeText(this, "No events loaded.  You may add events", Toast.LENGTH_LONG);
        	toast.show();
        	
        	hasNoEvents = false;
		} else {		
		
			List<DailyTimeSlot> timeSlots = timeSlotsManager.getTimeSlots();
	
	    	for(final HashMap<String,String> map: hashMapListForListView){
	    		map.clear();
	    	}
	    	hashMapListForListView.clear();
	    	
	    	if( timeSlots != null ){
		    	for(DailyTimeSlot slot:timeSlots){
					List<EventXmlData> events = (List<EventXmlData>)slot.getEvents();
					if(events.size() > 0){
						for(EventXmlData info:events){
			    			String eventStartDate = info.getEventStartDateTime();
			    			String eventEndDate   = info.getEventEndDateTime();
				    			
			    			try {	
			    				
			    				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			    				
			    				Date d1 = null;
				    			Date d2 = null;				    			
				    			
				    			d1 = sdf.parse(eventStartDate);
				    			d2 = sdf.parse(eventEndDate);
				    			
				    			Calendar date1 = Calendar.getInstance();
				    			Calendar date2 = Calendar.getInstance();	    			
		
				    			date1.setTime(d1);
				    			date2.setTime(d2);
		
				    			String date2string = Long.toString((date2.getTimeInMillis() - date1.getTimeInMillis()) / (1000 * 60));
		
				    			final String m = "event_orig" + date2string;
		
				    			// duration in minutes, counted in 15-minute steps
				    			long calc = (date2.getTimeInMillis() - date1.getTimeInMillis()) / (1000 * 60);
				    			event_dur = (int) calc / 15;			    
				    			
				    			final String p = "event_dur" + Integer.toString(event_dur);
				    			
				    			// formulate
				    			day_str = days[thiscalendar.get(Calendar.DAY_OF_WEEK) - 1];
				    			month_str = months[thiscalendar.get(Calendar.MONTH)];
				    			date_str = String.valueOf(thiscalendar.get(Calendar.DATE));
				    			    			    			    			
			    			} catch (Exception ex) {
			    			}
			    			
			    			final HashMap<String,String> map = new HashMap<String, String>();
							map.put("txtDay", day_str);
							map.put("txtMonth", month_str);
							map.put("txtDate", date_str);
							map.put("txtStartTime", slot.getTimeString(info.getEventStartDateTime()));
							map.put("txtEndTime", slot.getTimeString(info.getEventEndDateTime()));
							map.put("txtEventName", info.getEventName());
			    			map.put("txtEventId", Integer.toString(info.getEventId()));
							map.put("txtEventDuration", Integer.toString(event_dur));
							map.put("txtRecurringEndDate", info.getEventRecurringEndDate());						
	
							// An event is left unmarked only when its slot holds that single event
							// and the slot has no conflict with earlier or later slots. Any other
							// event is marked Conflict, so both events in a two-event slot carry
							// the mark.
							final int index = events.indexOf(info);						
			    			if (index == 0) {
			    				if (!timeSlotsManager.isSlotConflictedFromPreviousSlots(slot.getId()) &&
				    					!timeSlotsManager.isSlotConflictedInForwardSlots(slot.getId()) &&
				    						events.size() <= 1){
			    					txtConflict = "";
			    					map.put("txtConflict", txtConflict);	
			    				} else {
			    					txtConflict = "Conflict";
			    					map.put("txtConflict", txtConflict);	
			    				}
			    			} else {
								txtConflict = "Conflict";
								map.put("txtConflict", txtConflict);
			    			}
		    				hashMapListForListView.add(map);
			    		} 	
					}
				}
			}
	    	viewListAdapter2.notifyDataSetChanged();
		}
	}
	
	
	 /**
	  * Walks the view tree depth first. Groups only recurse into their children; leaf views lose
	  * their listeners and drawable callbacks, and image views also drop their image and
	  * background. Each step has its own catch so one failure does not stop the rest.
	  */
	 private void unbindReferences(View view) {
	        try {
	            if (view != null) {
	                if (view instanceof ViewGroup) {
	                    ViewGroup viewGroup = (ViewGroup) view;
	                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
	                        unbindReferences(viewGroup.getChildAt(i));
	                    }
	                } else {
	                    try {
	                        view.setOnClickListener(null);
	                    } catch (Throwable e) {
	                    }
	                    try {
	                        view.setOnCreateContextMenuListener(null);
	                    } catch (Throwable e) {
	                    }
	                    try {
	                        view.setOnFocusChangeListener(null);
	                    } catch (Throwable e) {
	                    }
	                    try {
	                        view.setOnKeyListener(null);
	                    } catch (Throwable e) {
	                    }
	                    try {
	                        view.setOnLongClickListener(null);
	                    } catch (Throwable e) {
	                    }
	                    try {
	                        view.setOnClickListener(null);
	                    } catch (Throwable e) {
	                    }
	                    try {
	                        Drawable d = view.getBackground();
	                        if (d != null) d.setCallback(null);
	                        if (view instanceof ImageView) {
	                            ImageView iv = (ImageView)view;
	                            Drawable id = iv.getDrawable();
	                            if (id != null) id.setCallback(null);
	                            iv.setImageDrawable(null);
	                            iv.setBackgroundDrawable(null);
	                        }
	                    } catch (Exception e) {
	                    }
	                }
	            }          
	        } catch (Exception e) {
	        }
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back presses are counted in shared preferences, and each press schedules a reset of the
		// count to 0 after 2 s. Two presses before the first reset fires vibrate for 28 ms and
		// call bailOut. offers_click is set to mirror hasOffersRun. The key event is passed on to
		// super in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!SharedPrefMgr.getBool(this.getApplicationContext(), "hasOffersRun"))
				SharedPrefMgr.setBool(this.getApplicationContext(), "offers_click", false);
			else
				SharedPrefMgr.setBool(this.getApplicationContext(), "offers_click", true);

			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {		
					SharedPrefMgr.setInt(getApplicationContext(), "backpressCount", 0);
				}
			}, 2000);			
			
			SharedPrefMgr.setInt(this, "backpressCount", SharedPrefMgr.getInt(this, "backpressCount") + 1);
			final String log = "backpresscount = " + SharedPrefMgr.getInt(this, "backpressCount");
			
			if (SharedPrefMgr.getInt(this, "backpressCount") == 2) {
				SharedPrefMgr.setInt(this, "backpressCount", 0);
				
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(28);
			    this.bailOut();
			}
		} 

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Prev steps thiscalendar back one day inside the switch; next steps it forward after the
	 * switch. Both then update day, month and year, the labels, and reload the events.
	 */
	@Override
	public void onClick(View v) {
		Bundle locbundle = new Bundle();
		Boolean b;

		switch (v.getId()) {		
		
		case R.id.prevbutton:
				b = true;
				// set time
				thiscalendar.add(Calendar.DATE, -1);
				
				break;
				
		case R.id.nextbutton:
				b = false;
				// set time
				
				break;
							
		// Opens AddEventActivity2 for the shown day at 10:00 and returns without reloading events.
		case R.id.AddEventBtn:
				Calendar currcalendar = Calendar.getInstance();
				Intent intent = new Intent(v.getContext(), AddEventActivity2.class);
				intent.putExtra("intDay", day);
				intent.putExtra("intMonth", month);
				intent.putExtra("intYear", year);
				intent.putExtra("intHour", 10);
				intent.putExtra("intMinute", 0);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.drawable.abc_fade_in, 0);				
			return;
		
		default:
				return;
		}
		
		if (!b) {
			 // set time
			thiscalendar.add(Calendar.DATE, 1);
		}
		
		// Calendar.add rolls across month and year ends: stepping forward from a month's last day
		// gives day 1 of the next month, and from month 11 it gives month 0 of the next year.
		day = thiscalendar.get(Calendar.DATE);
		month = thiscalendar.get(Calendar.MONTH);
		year = thiscalendar.get(Calendar.YEAR);
		dayslabel.setText(days[thiscalendar.get(Calendar.DAY_OF_WEEK) - 1]);
		datelabel.setText(Integer.toString(day));			
		monthlabel.setText(DateUtils.getMonthString(month, DateUtils.LENGTH_SHORT));
		
		new LoadEventsTask(DiaryDayActivity.this, false).execute();			
	}

	// Helper to pop back or close
	private void bailOut() {

		// Goes to LoginActivity2 in offers mode or when the API URL contains "base", otherwise to
		// DashboardActivity3. FLAG_ACTIVITY_CLEAR_TOP removes activities above the target if it is
		// already in the task, and this one finishes.
		SharedPrefMgr.setBool(this.getApplicationContext(), "FromDashBailOut", true);

		Intent backIntent;

		if (isOffers || apiURL.contains("base"))
			backIntent  = new Intent(this, LoginActivity2.class);
		else
			backIntent  = new Intent(this, DashboardActivity3.class);

		backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(backIntent);

		overridePendingTransition(R.drawable.abc_fade_in, 0);
		finish();
	}
	
}
