/*
 * Screen for creating or editing a calendar event, with a rotating ad banner above the form.
 * onCreate fills the start and end fields from one of three sources: an event loaded by LoadEvent,
 * date and time extras, or the current time. It also wires dialogs for the start and end
 * date-time, the repeat frequency and the reminder offset. Those dialogs write shared fields such
 * as startDate, startTime, frequencyCode, repeatEndDate and eventTimer. Save turns these fields
 * into an EventXmlData for AddEvent, which calls back into setEvenTimer, or into updateEventsDb
 * through UpdateEventsDb. The banner redraws its cached image in onResume and then posts updateAds
 * once through adsHandler; onPause and onDestroy remove that post.
 */
package com.belrorio.login;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.belrorio.login.database.datasource.CalendarDb;
import com.belrorio.login.database.datasource.EventsDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.Base64;
import com.belrorio.login.utils.BaseActivity;
import com.belrorio.login.utils.CircularQueue;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.DateTimePicker;
import com.belrorio.login.utils.FlipAnimator;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.EventXmlData;
import com.belrorio.login.xml.GetAdsXmlData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class AddEventActivity2 extends BaseActivity implements OnClickListener{
			
	private static final String TAG = "AddEventActivity2";
		
	/**
	 * True until the first updateAds call, which takes the queue head without comparing it to the
	 * last shown ad.
	 */
	private boolean first_run;
	private boolean isOffers;
	private String apiURL;
	
	private CircularQueue adsQueue;
	private TextView EndDate;
	private TextView StartDate;
	/**
	 * The two banner views alternate: updateAds puts the next image into whichever one is GONE and
	 * flips to it.
	 */
	private ImageView imageView1;
	private ImageView imageView2;
	private LinearLayout repeatEvent;
	LinearLayout llyoffersoff;
	
	/**
	 * Created with the activity on the main thread, so updateAds runs on the UI thread and may
	 * touch views.
	 */
	private final Handler adsHandler = new Handler();
	
	private final Runnable runnable = new Runnable() {
		public void run() {
			updateAds();	
	    }
	};	
	
	/**
	 * Picks the next ad, avoiding a repeat of the id last stored under "AdId", then decodes its
	 * image, caches it, flips the banner and logs an impression. Any exception from the dequeue or
	 * the cast is swallowed; element keeps whatever was assigned last, and a null element skips
	 * the display entirely.
	 */
	final void updateAds(){	
		RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.icon_above_banner);
		Object element = null;
		
		//set next ad to be displayed	
		try {
			if(first_run){
				element  = adsQueue.dequeue();
				first_run = false;
			}
			else{
			
				// Id of the ad shown last, written further down each time an ad is displayed.
				int current_ad_id = SharedPrefMgr.getInt(this.getApplicationContext(), "AdId");	
				element  = adsQueue.dequeue();
				int onqueue_ad_id = ((GetAdsXmlData) element).getId();
				
				int count = 0;
				// At most three extra dequeues: if the last id was 7 and the queue yields 7, 7, 7,
				// 7, the fourth 7 is shown anyway.
				while(current_ad_id==onqueue_ad_id){
					//if ad dequeued is the same as last displayed ad, then dequeue again until we get a new ad
					//but give up after 3 attempts
					if(count >= 3)
						break;
					
					element  = adsQueue.dequeue();
					onqueue_ad_id = ((GetAdsXmlData) element).getId();
					
					count++;
				}
			}	
			
		} catch (Exception e)  {
		}
		
		//perform flipping animation when displaying new image
		if(element!=null)
		{
			final GetAdsXmlData data = (GetAdsXmlData) element;
			
			FileInputStream is = null;
			try {	
				is = openFileInput(data.getImage());
				// The ad's image field names a file in the app's private storage, opened with
				// openFileInput.
				Bitmap bm =  BitmapFactory.decodeStream(is);
				
				
				//SAVE IMAGE SO IT DOES NOT NEED TO BE LOADED EVERYTIME
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Re-encoded as JPEG at quality 100 and Base64, then stored with its url; onResume
				// decodes this pair to redraw the last ad before the next flip.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
				// "AdId" is both the id compared against above and the id LogImpression reads in
				// the background, so it is written before LogImpression starts.
				SharedPrefMgr.setInt(getApplicationContext(), "AdId", data.getId());
				byte[] b = baos.toByteArray(); 

				String encodedImage = Base64.encodeBytes(b);
				SharedPrefMgr.setString(this, "BannerImage_BitMap", encodedImage);
				SharedPrefMgr.setString(this, "BannerImage_Tag", data.getUrl());
				
				
				// The hidden view gets the bitmap and its url as tag; the flip is centred on that
				// view's half width and height.
				if(imageView2.getVisibility() == View.GONE){			
					imageView2.setImageBitmap(bm);
					imageView2.setTag(data.getUrl());				
					
					bannerLayout.startAnimation(new FlipAnimator(imageView1, imageView2, imageView2.getWidth() / 2, imageView2.getHeight() / 2));
				} else {
					imageView1.setImageBitmap(bm);
					imageView1.setTag(data.getUrl());
					
					bannerLayout.startAnimation(new FlipAnimator(imageView2, imageView1, imageView1.getWidth() / 2, imageView1.getHeight() / 2));					
				}
				
				
				//store the video link and title of the ad, if any
				if(data.getVideo()!=null)
				{
					SharedPrefMgr.setString(this.getApplicationContext(),"BannerVideoURL",data.getVideo());
					SharedPrefMgr.setString(this.getApplicationContext(),"BannerVideoTitle",data.getName());
				
					
				} else {
					// Both keys are cleared when the ad has no video, so an earlier ad's video
					// link is not left behind.
					SharedPrefMgr.setString(this.getApplicationContext(),"BannerVideoURL","");
					SharedPrefMgr.setString(this.getApplicationContext(),"BannerVideoTitle","");
				}
				
				
				is.close();
				
				// Impressions go to Flurry and to the server only when the app label differs from
				// the test-account label.
				if(!getString(getApplication().getApplicationInfo().labelRes).equals("PP-Test Account")){
					FlurryAgent.logEvent("Ad_Impressions");
					
					
					LogImpression logImpr = new LogImpression(this);
			    	logImpr.execute();
					}
				
		
	        } catch (Exception e) {
	        } finally {
	        	// Also reached when decoding or a preference write throws before the close above,
	        	// so the stream is closed on those paths too.
	        	try { if(is != null) is.close(); } catch (Exception e) {}
	        }
		}	
		
		
	}//<-- end of updateAds
	
	
	
	
	int Start_Year;
	/**
	 * 0-based like Calendar.MONTH; every display and conversion adds 1.
	 */
	int Start_Month;
	int Start_Day;
	
	int Start_Hour;
	int Start_Min;
	
	int End_Hour;	
	int End_Min;
	
	/**
	 * startDate and endDate hold "dd/MM/yyyy" until save rewrites them in place to "yyyy-MM-dd".
	 * startTime and endTime always hold 24-hour "HH:mm:ss".
	 */
	String startDate;
	String startTime;
	String endTime;
	String endDate;
	
	
	private final String eventRecurringMode = "all";
	EventXmlData event_data;
	EventsDb eventsDb;
	/**
	 * Read by AddEvent, LoadEvent and RemoveEvent; any value other than -1 means an existing
	 * event.
	 */
	int eventId = -1;	
	/**
	 * Set by the repeat dialog's OK button or by LoadEvent for a recurring event. It decides
	 * whether save sends recurrence fields and which branch AddEvent takes afterwards.
	 */
	boolean setEventRepeat = false;
	String eventRecurringType;	
	/**
	 * Built as "yyyy-MM-dd 23:59:59" or copied from the loaded event; the repeat dialog splits it
	 * on space and dash when it reopens.
	 */
	String repeatEndDate;
    EditText event_title_et;
    EditText event_desc_et;
    EditText event_location_et;
    
	/**
	 * Schedules a one-shot RTC_WAKEUP broadcast to EventAlarmReceiver at start minus eventTimer,
	 * then marks the local row with that reminder time. start_date_time must match "yyyy-MM-dd
	 * HH:mm:ss", or the parse throws and the catch skips everything. For example, a 10:00:00 start
	 * with eventTimer 900000 (15 mins) fires at 09:45:00.
	 */
	final void setEvenTimer(int event_id, String event_title, String start_date_time) {
		
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {			
			Date eventTime = format.parse(start_date_time);
			Intent intent = new Intent(getApplicationContext(), EventAlarmReceiver.class);
			intent.putExtra("eventName", event_title);
			intent.putExtra("eventId", event_id);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this.getBaseContext(), event_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The event id is the PendingIntent request code, so with FLAG_UPDATE_CURRENT a second
			// reminder for the same event reuses that PendingIntent and replaces the earlier
			// alarm.
			alarmManager.set(AlarmManager.RTC_WAKEUP, eventTime.getTime() - eventTimer, pendingIntent);
			
			// Reads back the row AddEvent has just created or updated; without it the alarm is
			// still set, but the row is not marked.
			Return ret = eventsDb.getData(event_id);
			if(ret != null && ret.getStatus()) {
				EventXmlData data = (EventXmlData)ret.getData();
				data.setEventHasReminder("1");
				
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(eventTime.getTime() - eventTimer);
				// Uses the same "yyyy-MM-dd HH:mm:ss" shape as the event times; Calendar.MONTH is
				// 0-based, hence the +1.
				String remind_datetime = String.format("%02d-%02d-%02d %02d:%02d:%02d", 
										cal.get(Calendar.YEAR),
										cal.get(Calendar.MONTH) + 1,
										cal.get(Calendar.DAY_OF_MONTH),
										cal.get(Calendar.HOUR_OF_DAY),
										cal.get(Calendar.MINUTE),
										cal.get(Calendar.SECOND));
				
				data.setEventReminderDateTime(remind_datetime);				
				eventsDb.update(data);
			} else {
				Toast.makeText(this, "Failed to save reminder data in event", Toast.LENGTH_SHORT).show();
			}
		} catch( Exception e ) {
		}		
	}
	
	private boolean doReload = false;
	/**
	 * Which field the open date-time dialog edits; the confirm handler reads this field rather
	 * than the method parameter.
	 */
	int _updatewhat;
	/**
	 * Selectors passed to showDateTimeDialog: 0 edits the start fields, 1 the end fields.
	 */
	static final int DATE_DIALOG_START_ID = 0;
	static final int DATE_DIALOG_END_ID = 1;
	
	static final int TIME_DIALOG_START_ID = 2;
	static final int TIME_DIALOG_END_ID = 3;
	
	static final int ALERT_BOX = 4;

	/**
	 * Parallel to timerMin by index; timerData maps each label, leading spaces included, to its
	 * minutes, because the spinner reports the label text.
	 */
	private final String[] timerOptions = new String [] {
		"     Alarm Date/Time",
		"     1 day before",
		"     3 hours before",
		"     2 hours before",
		"     1 hour before",
		"    30 mins before",
		"    15 mins before",
		"     5 mins before"
	};
	/**
	 * Minutes before the start; 0 for the first option puts the alarm at the start time itself.
	 */
	private final Integer[] timerMin = new Integer[]{
			0,
			1440,
			180,
			120,
			60,
			30,
			15,
			5
	};
	
	private static final int START = 0;
	private static final int END = 1;
	
	
	HashMap<String, Integer> timerData = null;

	/**
	 * Parallel to frequencyCodes by index; frequencyData maps the label text the spinner reports
	 * to its code.
	 */
	final String[] frequencyList = new String[] {
		"     None",
		"     Every Day",
		"     Every Week",
		"     Every Fortnight",
		"     Every Month",
		"     Every Quarter",
		"     Every Half Year",
		"     Every Year"			
	};
	
	/**
	 * Codes do not follow list order: Every Day is 7 while Every Week is 1. The same codes appear
	 * in frequencyListText.
	 */
	final Integer[] frequencyCodes = new Integer[] {
		0, // None
		7, // Every Day
		1, // Every Week
		2, // Every Fortnight
		3, // Every Month
		4, // Every Quarter
		5, // Every Half Year
		6, // Every Year
	};		
	HashMap<String, Integer> frequencyData = null;		
	
	/**
	 * Keeps the chosen label text; the OK button looks it up in frequencyData.
	 */
	final AdapterView.OnItemSelectedListener frequencyClickHandler = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
			selectedFrequency = (String)parent.getItemAtPosition(pos);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	};
	
	/**
	 * Removing the pending post keeps updateAds from running after the screen has paused.
	 */
	@Override
    protected void onPause() {
    	super.onPause();
		
		if(runnable!=null) {
	    	adsHandler.removeCallbacks(runnable);
		}
		
		doReload = true;
    }
    
	@Override   
	public void onStart()
	{
	    super.onStart();
	    FlurryAgent.onStartSession(this, Config.getFlurryId(this));
	}
	
	/**
	 * Closes the local events database each time the screen stops; any exception from close is
	 * ignored.
	 */
	@Override
	public void onStop()
	{
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	    try {
	    	eventsDb.close();
	    } catch(Exception ex) {}
	}
	
	/**
	 * Redraws the cached banner from preferences, then posts updateAds after 200 ms to flip to the
	 * next ad. This happens only while the ad queue is non-empty; decode failures are swallowed.
	 */
	@Override
    protected void onResume() {    
    	
    	super.onResume();
	    AppEventsLogger.activateApp(this);
		if(doReload) {
			doReload = false;
		}
		
    	// case need to update ads
    	if(!adsQueue.isEmpty()){

			try {
				String encodedImage = SharedPrefMgr.getString(this, "BannerImage_BitMap");
				String AdUrl = SharedPrefMgr.getString(this, "BannerImage_Tag");
				byte[] encodeByte = Base64.decode(encodedImage);
				Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
				
				// The visible view is refreshed here (imageView1 while imageView2 is GONE), unlike
				// updateAds, which fills the hidden one.
				if(imageView2.getVisibility() == View.GONE){			
					if(!encodedImage.equalsIgnoreCase("")){
						imageView1.setImageBitmap(bitmap);
						imageView1.setTag(AdUrl);
					}
				} else {
					if(!encodedImage.equalsIgnoreCase("")){
						imageView2.setImageBitmap(bitmap);
						imageView2.setTag(AdUrl);
					}
				}
			} catch (Exception e) {
			}

			adsHandler.postDelayed(runnable, 200);
    	}
    	
    }
	
	
	/**
	 * Set by the repeat dialog's OK button, or by LoadEvent from the event's frequency text; save
	 * sends it as the recurring frequency.
	 */
	int frequencyCode;
	/**
	 * Maps frequency texts such as "+1 week" on a loaded event to the codes used in
	 * frequencyCodes.
	 */
	HashMap<String, Integer> frequencyListText;
	/**
	 * Starting index for the repeat spinner; -1 means no preselection.
	 */
	private final int selectedFrequencyPosition = -1;	
	private final AdapterView.OnItemSelectedListener alarmTimeClickHandler = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
			selectedTimer = (String)parent.getItemAtPosition(pos);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	};
	/**
	 * Reminder offset in milliseconds, set only by the reminder dialog's Add button; setEventTimer
	 * tells AddEvent to schedule it after saving.
	 */
	long eventTimer = 0;
	boolean setEventTimer = false;
    /**
     * Label texts written by the spinner listeners; they stay empty until a spinner reports a
     * selection.
     */
    String selectedTimer = "";
    String selectedFrequency = "";
	
	
	
	
	/**
	 * Sets up the views and click handlers, chooses the start values, builds the lookup maps,
	 * attaches the repeat dialog and loads the ad queue.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addeventactivity2mainlayout);
		Constants.checkAndRestoreCurentLocation("AddEventActivity2");
		
		//init
		first_run = true;
		apiURL = Config.getUrlApi(this);
		isOffers = Config.isPokitPalOffers(this);
				

		imageView1 = (ImageView) findViewById(R.id.ImageView01); //ad banner image1
		imageView2 = (ImageView) findViewById(R.id.ImageView02);
		
		findViewById(R.id.btn_show_keyboard).setOnClickListener(this);
		final Button btn_save = (Button) findViewById(R.id.save_btn);
		final Button btn_reminder = (Button) findViewById(R.id.reminder_btn);
		final Button btn_remove = (Button) findViewById(R.id.remove_btn);
		repeatEvent = (LinearLayout) findViewById(R.id.repeats_lnlytMore);		
		LinearLayout ll_start = (LinearLayout) findViewById(R.id.start_lnlytMore);
		LinearLayout ll_end = (LinearLayout) findViewById(R.id.end_lnlytMore);
		LinearLayout ll_reminderbtn = (LinearLayout) findViewById(R.id.alarm_lnlytMore);
		
		btn_remove.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_reminder.setOnClickListener(this);
		findViewById(R.id.btn_hide_keyboard).setOnClickListener(this);
		findViewById(R.id.close_btn).setOnClickListener(this);
		
		ll_end.setOnClickListener(this);
		ll_start.setOnClickListener(this);
		ll_reminderbtn.setOnClickListener(this);
				
		
		RelativeLayout banerLayout = (RelativeLayout) findViewById(R.id.icon_above_banner);
		
		banerLayout.setBackgroundResource(R.drawable.blu_bdr_no_bycolour);
	    LinearLayout imagesLayout = (LinearLayout) findViewById(R.id.secondaryLayout);
	    imagesLayout.setBackgroundResource(R.drawable.blu_bdr_no_bycolour);
		
		
		// Only the title text changes when the API url contains "sampleclient".
		if(apiURL.contains("sampleclient")){
			
			TextView mtv = (TextView) findViewById(R.id.pk_title);
			mtv.setText("Client Perks");
			
		}
		
	    event_title_et = (EditText) findViewById(R.id.Event_Title);
	    event_desc_et = (EditText) findViewById(R.id.Event_Desc);
	    event_location_et = (EditText) findViewById(R.id.Event_Location);
		StartDate = (TextView) findViewById(R.id.StartDate);
		EndDate = (TextView) findViewById(R.id.EndDate);
		
		Bundle extras = getIntent().getExtras();
		
		eventsDb  = new EventsDb(this);
		
		// An eventId extra other than -1 loads that event asynchronously and shows delete. Other
		// extras seed the start date and time, and no extras at all use the current time.
		if(extras !=null) {
			eventId = extras.getInt("eventId", -1);
			if(eventId != -1) {
				TextView mtv = (TextView) findViewById(R.id.mdi_title);
				mtv.setText("Edit Event");
				findViewById(R.id.llyDeleteWrapper).setVisibility(View.VISIBLE);
				new LoadEvent(this).execute();
			}
			else {
				// The month extra is stored unchanged in Start_Month, which the display treats as
				// 0-based.
				int intDay = extras.getInt("intDay");
				int intMonth = extras.getInt("intMonth");
				int intYear = extras.getInt("intYear");
				
				int intHour = extras.getInt("intHour");
				int intMinute = extras.getInt("intMinute");
				
				String strDay = Integer.toString(intHour);
				String strMonth = Integer.toString(intMinute);
				
				Start_Year = intYear;
				Start_Month = intMonth;
				Start_Day = intDay;
				
				End_Hour = Start_Hour = intHour;
				End_Min = Start_Min = intMinute;		
				// The end defaults to one hour after the start, with hour 23 wrapping to 0; a
				// 14:20 start gives a 15:20 end.
				End_Hour = (Start_Hour + 1 == 24) ? 0 : (Start_Hour + 1);
				End_Min = Start_Min;
				
				updateDisplayStart();
				updateDisplayEnd();
				updateDisplayStartTime();
				updateDisplayEndTime();
			}			
		}
		else {
			Calendar cal = Calendar.getInstance();
			Start_Year = cal.get(Calendar.YEAR);
			Start_Month = cal.get(Calendar.MONTH);
			Start_Day = cal.get(Calendar.DAY_OF_MONTH);
			
			End_Hour = Start_Hour = cal.get(Calendar.HOUR_OF_DAY);
			End_Min = Start_Min = cal.get(Calendar.MINUTE);
			
			End_Hour = (Start_Hour + 1 == 24) ? 0 : (Start_Hour + 1);
			End_Min = Start_Min;
			
			updateDisplayStart();
			updateDisplayEnd();
			updateDisplayStartTime();
			updateDisplayEndTime();
		}
		
		// Built only once per instance; LoadEvent relies on it, so the map must exist before that
		// task's onPostExecute runs.
		if(frequencyListText == null) {
			frequencyListText = new HashMap<String, Integer>();
			frequencyListText.put("+1 day", 7);
			frequencyListText.put("+1 week", 1);
			frequencyListText.put("+2 weeks", 2);
			frequencyListText.put("+1 month", 3);
			frequencyListText.put("+3 months", 4);
			frequencyListText.put("+6 months", 5);
			frequencyListText.put("+1 year", 6);
		}
		
		
		// Keyed by the labels; a text that is not one of them returns null.
		if(frequencyData == null) {
			frequencyData = new HashMap<String, Integer>();
			for( int i = 0; i < frequencyList.length; ++i ) {
				frequencyData.put(frequencyList[i], frequencyCodes[i]);
			}
		}
		
		
			
				// Each click inflates a fresh repeat dialog, while the end-date state lives in the
				// listener's own fields and survives between clicks.
				repeatEvent.setOnClickListener(new OnClickListener() {																			
					protected Context mContext;
					protected Button mPickRepeatDateEnd;
					// Repeat end date in picker form, with a 0-based month.
					protected int repeatEndYear, repeatEndMonth, repeatEndDay;
					protected final int REPEAT_DATE_DIALOG_END_ID = 0;
					
					private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			                repeatEndYear = year;
			                repeatEndMonth = monthOfYear;
			                repeatEndDay = dayOfMonth;
			                updateDateDisplay();
			            }
			        };
			        
			        // Shows "dd/MM/yyyy", adding 1 to the 0-based month.
			        public void updateDateDisplay() {
			        	mPickRepeatDateEnd.setText(String.format("%s/%s/%s", pad(this.repeatEndDay), pad(this.repeatEndMonth + 1), pad(this.repeatEndYear)));
			        }
			        
			        // Only the end-date case exists; the picker opens at the current repeatEnd
			        // values.
			        public void showDateTimeDialog(int updatewhat) {
						switch(updatewhat) {
							case REPEAT_DATE_DIALOG_END_ID:
								new DatePickerDialog(mContext, dateSetListener, repeatEndYear, repeatEndMonth, repeatEndDay).show();
								break;
						}
					}
				    
					public void onClick(View v) {			        	
						mContext = AddEventActivity2.this;

						LayoutInflater dialogLayout = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
						View layout = dialogLayout.inflate(R.layout.addeventactivity2repeatdialog, (ViewGroup) findViewById(R.id.alertDialog));
						((TextView)layout.findViewById(R.id.AlertTitle)).setText("Repeat Event Settings");
						((ImageView)layout.findViewById(R.id.AlertLogo)).setImageResource(R.drawable.logo);
						ArrayAdapter<String> frequencyAdapter = new ArrayAdapter<String>(AddEventActivity2.this, android.R.layout.simple_spinner_item, frequencyList);
						Spinner repeatFrequency = (Spinner) layout.findViewById(R.id.RepeatFrequency);
						repeatFrequency.setAdapter(frequencyAdapter);
						repeatFrequency.setOnItemSelectedListener(frequencyClickHandler);
						mPickRepeatDateEnd = (Button) layout.findViewById(R.id.PickRepeatDateEnd);				            
				        final Calendar cal = Calendar.getInstance();
				        
				        // For a loaded repeating event, its frequency text maps to a code through
				        // frequencyListText, then to an index among the first seven codes. For
				        // example, "+1 month" gives 3, which sits at index 4 (Every Month).
				        int selframe = selectedFrequencyPosition;
						if(setEventRepeat == true) {
							String endRecurDate = repeatEndDate;
							if(event_data != null) { // Update Event
								Integer code = frequencyListText.get(event_data.getEventRecurringFrequency());
								if(code != null )
								{									
									for( int i = 0; i < 7; ++i ) {
										if(frequencyCodes[i].equals(code)) {
											selframe = i;
											break;
										}
									}				
								}								
							}							
							
							if(selframe != -1) {
								repeatFrequency.setSelection(selframe);
							}
							
							// Expects "yyyy-MM-dd HH:mm:ss"; the date fields seed the picker
							// state, with the month turned 0-based.
							String[] arrDateTime = repeatEndDate.split(" ");
							String[] arrDate = arrDateTime[0].split("-");
							arrDateTime[1].split(":");							
							
							try {
								repeatEndDay = Integer.parseInt(arrDate[2]);
								repeatEndMonth = Integer.parseInt(arrDate[1]) - 1;
								repeatEndYear = Integer.parseInt(arrDate[0]);
								
								// Selects again by frequencyCode's index in frequencyCodes,
								// overriding the earlier selection; code 1 is index 2 (Every
								// Week).
								repeatFrequency.setSelection(Arrays.asList(frequencyCodes).indexOf(frequencyCode), true);
								updateDateDisplay();
								
							} catch (NumberFormatException nfe) {
							} 
						} else {
							// Without a repeat, the end-date picker starts on the event's start
							// date.
							repeatEndYear = Start_Year;
							repeatEndMonth = Start_Month;
							repeatEndDay = Start_Day;						
						}				        
				        				        
				        mPickRepeatDateEnd.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								showDateTimeDialog(REPEAT_DATE_DIALOG_END_ID);
							}
						});				        
				        
				        final Button repeat_add = (Button) layout.findViewById(R.id.btnOk);
						repeat_add.setText("OK");
						final Button repeat_cancel = (Button) layout.findViewById(R.id.AlertButton02);		
						repeat_cancel.setText("Cancel");
											
						final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setView(layout);
												
						final AlertDialog dialog = builder.create();
						dialog.show();
						
						repeat_add.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {	
								// Code 0 (None) turns repetition off and resets the labels. Any
								// other code sets setEventRepeat and stores repeatEndDate at
								// 23:59:59 of the picked day. selectedFrequency must hold one of
								// the labels, which the spinner listener supplies.
								frequencyCode = frequencyData.get(selectedFrequency);
								
								if(frequencyCode == 0) {
									setEventRepeat = false;
									TextView tv_rpt = (TextView) findViewById(R.id.tv_repeat_event);
	            					TextView tv_start_repeat = (TextView) findViewById(R.id.tv_start_repeat);
	            					tv_rpt.setText("None");
	            					tv_start_repeat.setText("When");
								} 
								else {
									
									setEventRepeat = true;
									// For day 5, month index 2 and year Y, this stores "Y-03-05
									// 23:59:59", while the toast and label show "05-03-Y".
									repeatEndDate = String.format("%s-%s-%s 23:59:59", pad(repeatEndYear), pad(repeatEndMonth + 1), pad(repeatEndDay));
									String datetxt = String.format("%s-%s-%s", pad(repeatEndDay), pad(repeatEndMonth + 1), pad(repeatEndYear));
									Toast.makeText(AddEventActivity2.this, String.format("Event recurring %s and will end at %s", selectedFrequency.trim(), datetxt), Toast.LENGTH_LONG).show();						
									
									TextView tv_rpt = (TextView) findViewById(R.id.tv_repeat_event);
	            					TextView tv_start_repeat = (TextView) findViewById(R.id.tv_start_repeat);
	            					tv_rpt.setText(String.format("%s", selectedFrequency.trim()));
	            					tv_start_repeat.setText(String.format("%s", datetxt));
								}
								dialog.dismiss();							
							}
						});
						
						repeat_cancel.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {	
								dialog.dismiss();							
							}
						});											
					}
					
				});
		
		//init timer data
		
		if(timerData == null) {
			// Both arrays have eight entries, matching the loop bound.
			timerData = new HashMap<String, Integer>();
			for(int i = 0; i < 8; ++i) {
				timerData.put(timerOptions[i], timerMin[i]);
			}
		}
		
		// get ads data
		adsQueue = Session.getAdsData();
        
        //if initially the ads is empty
        if(adsQueue.isEmpty()){
        	// With no ads, the banner area is hidden and the top bar background swapped; onResume
        	// then skips the banner work entirely.
        	adsHandler.removeCallbacks(runnable);
	    	findViewById(R.id.icon_above_banner).setVisibility(View.GONE);
	    	findViewById(R.id.top_bars).setBackgroundResource(R.drawable.only_border_no_edge);
	      
        }
		
	}
	
	
	
	
	/**
	 * Removes the pending banner post, drops listeners and drawable callbacks from the leaf views,
	 * then requests a garbage collection.
	 */
	@Override
    public void onDestroy()
    {
        super.onDestroy();
        adsHandler.removeCallbacks(runnable);
        unbindReferences(findViewById(R.id.mainLayout));
        System.gc();
    }
	
		
	
   
	/**
	 * Writes "dd/MM/yyyy" and copies the same text into startDate, which save later parses.
	 */
	final void updateDisplayStart() {
		((TextView)findViewById(R.id.StartDate)).setText(
				new StringBuilder()
				.append(pad(Start_Day)).append("/")
				.append(pad(Start_Month + 1)).append("/")
				.append(Start_Year));
		startDate = ((TextView) findViewById(R.id.StartDate)).getText().toString();		
    }
	
	 /**
	  * Builds the end-date text from the Start_ fields, since the end has only hour and minute
	  * fields.
	  */
	 final void updateDisplayEnd() {
	    	((TextView)findViewById(R.id.EndDate)).setText(
	    			new StringBuilder()
	    			.append(pad(Start_Day)).append("/")
	    			.append(pad(Start_Month + 1)).append("/")
	    			.append(Start_Year));
	    	endDate = ((TextView) findViewById(R.id.EndDate)).getText().toString();		
	   }
	    
	/**
	 * The label uses 12-hour form, while startTime keeps 24-hour form; 15:05 shows "03:05 PM" and
	 * stores "15:05:00".
	 */
	final void updateDisplayStartTime() {
		String ampm = (Start_Hour < 12) ? " AM" : " PM";
		int hour = (Start_Hour < 12) ? Start_Hour : (Start_Hour - 12); 
		((TextView)findViewById(R.id.StartTime)).setText(
				new StringBuilder()
				.append(pad(hour)).append(":")
				.append(pad(Start_Min)).append(ampm));
		startTime = pad(Start_Hour) + ":" + pad(Start_Min) + ":00";
    }
	
	/**
	 * Same conversion as updateDisplayStartTime, applied to End_Hour and End_Min and stored in
	 * endTime.
	 */
	final void updateDisplayEndTime() {
		String ampm = (End_Hour < 12) ? " AM" : " PM";
		int hour = (End_Hour < 12) ? End_Hour : (End_Hour - 12); 
		((TextView)findViewById(R.id.EndTime)).setText(
				new StringBuilder()
				.append(pad(hour)).append(":")
				.append(pad(End_Min)).append(ampm));
		endTime = pad(End_Hour) + ":" + pad(End_Min) + ":00";
    }
	
    /**
     * Zero-pads non-negative values below 10 to two digits: 7 gives "07", 12 stays "12".
     */
    static String pad(int c) {
		return (c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c);
	}
    
    /**
     * Runs on UpdateEventsDb's background thread. Fetches the events of every local calendar id
     * for a window from two months ago to two months ahead, then writes them back to the local
     * table. The server Return is passed through unchanged; when it fails, the local table is not
     * touched.
     */
    final Return updateEventsDb() {
    	Calendar from = Calendar.getInstance();
		from.add(Calendar.MONTH, -2);
		Calendar to = Calendar.getInstance();
		to.add(Calendar.MONTH, 2);
		
		// The window opens at 00:00:00 on the day two months back and closes at 23:59:59 on the
		// day two months ahead.
		String startDate = String.format("%02d-%02d-%02d %02d:%02d:%02d", 
								from.get(Calendar.YEAR), from.get(Calendar.MONTH) + 1, from.get(Calendar.DAY_OF_MONTH),
								0, 0, 0);
		String endDate = String.format("%02d-%02d-%02d %02d:%02d:%02d", 
								to.get(Calendar.YEAR), to.get(Calendar.MONTH) + 1, to.get(Calendar.DAY_OF_MONTH),
								23, 59, 59);
    	
    	CalendarDb calDb = new CalendarDb(this);    	
    	Return ret = PokitPalApi.getEventsByDates(getApplicationContext(),
    										 SharedPrefMgr.getString(this, "sessionID"),
    										 calDb.getAllCalendarIds(),
    										 startDate,
    										 endDate);
    	calDb.close();
    	
    	if(ret != null &&  ret.getStatus()) {    		
    		// Reminder state exists only locally, so it is collected by event id before the rows
    		// are removed and reapplied to matching server events.
    		HashMap eventRemiders = new HashMap();
    		Return retData = eventsDb.getAll();
    		if(retData != null && retData.getStatus()) {
    			@SuppressWarnings("unchecked")
				List<EventXmlData> data = (List<EventXmlData>)retData.getData();
    			for(EventXmlData d : data) {
    				if(d != null && d.getEventHasReminder().equals("1") && d.getEventReminderDateTime().length() > 0) {    					
    					eventRemiders.put(d.getEventId(), d.getEventReminderDateTime());
    				}
    			}
    		}
    		
    		// Rows are removed with delete(null, null) before each server event is created again.
    		eventsDb.delete(null, null);
    		@SuppressWarnings("unchecked")
    		List<EventXmlData> data = (List<EventXmlData>)ret.getData();
    		for(EventXmlData d : data) {
    			if(eventRemiders.containsKey(d.getEventId())) {
    				d.setEventHasReminder("1");
    				d.setEventReminderDateTime((String) eventRemiders.get(d.getEventId()));
    			}
    			eventsDb.create(d);
    		}
    	}
    	
    	return ret;
    }
    
    
	/**
	 * Recurses through ViewGroups; only leaf views get their listeners cleared and drawable
	 * callbacks detached. Each call has its own catch, so one failure does not stop the rest.
	 */
	private void unbindReferences(View view){
		if ( view instanceof ViewGroup )
		{
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++)
			{
				View nextChild = vg.getChildAt(i);
				unbindReferences(nextChild);								
			}
		}
		else
		{
			try {view.setOnClickListener(null); }catch (Throwable th){}
			try {view.setOnCreateContextMenuListener(null); }catch (Throwable th){}
			try {view.setOnFocusChangeListener(null); }catch (Throwable th){}
			try {view.setOnKeyListener(null); }catch (Throwable th){}
			try {view.setOnLongClickListener(null); }catch (Throwable th){}
			try {view.setOnClickListener(null); }catch (Throwable th){}

			try {
				Drawable background = view.getBackground();
				if(background != null) {
					background.setCallback(null);
				}
				if(view instanceof ImageView ){
					ImageView ht = ((ImageView)view);
					Drawable drawable = ht.getDrawable();
					if(drawable != null) {
						drawable.setCallback(null);
					}
					ht.setImageDrawable(null);
					ht.setBackgroundDrawable(null);
				}
			} catch (Exception e)  {}
		}
	}
	
	/**
	 * Builds a dialog around a DateTimePicker seeded by parsing the current labels; confirming
	 * writes the picked values back into the labels and the date and time fields. _updatewhat is
	 * set first because the confirm handler reads it.
	 */
	private void showDateTimeDialog(final int updatewhat) {
		
		_updatewhat = updatewhat;
		final Dialog dialog = new Dialog(this);
		RelativeLayout dialogBox = (RelativeLayout) getLayoutInflater().inflate(R.layout.datepickerlayout, null);
		final DateTimePicker picker = (DateTimePicker) dialogBox.findViewById(R.id.dp);
		String dtformat = Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24);
		// The system 12/24 setting decides the picker mode; null or "12" means 12-hour.
		final boolean bUse24Hrs = (dtformat == null || dtformat.equals("12")) ? false : true;
		
		Button confirmBtn = (Button) dialogBox.findViewById(R.id.confirmbtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				picker.clearFocus();
				switch(_updatewhat) {
					case DATE_DIALOG_START_ID:
						((TextView)findViewById(R.id.StartDate)).setText(
								String.format("%02d", picker.get(Calendar.DAY_OF_MONTH)) + "/" + 
								String.format("%02d", picker.get(Calendar.MONTH) + 1) + "/" + 
								picker.get(Calendar.YEAR));						
						// Picking a start also sets the end to one hour later, on the next day after 23:xx.
						startDate = String.format("%02d", picker.get(Calendar.DAY_OF_MONTH)) + "/" + 
								String.format("%02d", picker.get(Calendar.MONTH) + 1) + "/" + 
								picker.get(Calendar.YEAR);
						
						((TextView)findViewById(R.id.EndDate)).setText(
								String.format("%02d", picker.get(Calendar.DAY_OF_MONTH)) + "/" + 
								String.format("%02d", picker.get(Calendar.MONTH) + 1) + "/" + 
								picker.get(Calendar.YEAR));
						endDate = String.format("%02d", picker.get(Calendar.DAY_OF_MONTH)) + "/" + 
								String.format("%02d", picker.get(Calendar.MONTH) + 1) + "/" + 
								picker.get(Calendar.YEAR);
						
						// Only the labels depend on the picker mode; the stored times below are
						// always 24-hour.
						if(picker.is24HourView()) {
							((TextView)findViewById(R.id.StartTime)).setText(
									String.format("%02d", picker.get(Calendar.HOUR_OF_DAY)) + ":" +
									String.format("%02d", picker.get(Calendar.MINUTE)));
							((TextView)findViewById(R.id.EndTime)).setText(
									String.format("%02d", (picker.get(Calendar.HOUR_OF_DAY) + 1) % 24) + ":" +
									String.format("%02d", picker.get(Calendar.MINUTE)));						
						} else {
							((TextView)findViewById(R.id.StartTime)).setText(
									new StringBuilder()
										.append(String.format("%02d", picker.get(Calendar.HOUR))).append(":")
										.append(String.format("%02d", picker.get(Calendar.MINUTE)))
										.append(" ")
										.append((picker.get(Calendar.AM_PM) == 0 ? "AM" : "PM")).toString());
							((TextView)findViewById(R.id.EndTime)).setText(
								new StringBuilder()
								.append(String.format("%02d", (picker.get(Calendar.HOUR) + 1) % 12)).append(":")
								.append(String.format("%02d", picker.get(Calendar.MINUTE)))
								.append(" ")
								.append(((picker.get(Calendar.HOUR_OF_DAY) + 1) % 24 < 12 ? "AM" : "PM")).toString());
						}
						// Seconds come from the picker, so the stored time keeps whatever second
						// it holds.
						startTime = String.format("%02d", picker.get(Calendar.HOUR_OF_DAY)) + ":" +
								String.format("%02d", picker.get(Calendar.MINUTE)) + ":" + 
								String.format("%02d", picker.get(Calendar.SECOND));
						endTime = String.format("%02d", (picker.get(Calendar.HOUR_OF_DAY) + 1) % 24) + ":" +
								String.format("%02d", picker.get(Calendar.MINUTE)) + ":" + 
								String.format("%02d", picker.get(Calendar.SECOND));
						if (picker.get(Calendar.HOUR_OF_DAY) == 23) {
							Calendar next = Calendar.getInstance();
							// Calendar is lenient by default, so day + 1 rolls into the next month
							// or year; the 31st of a 31-day month gives the 1st of the next month.
							next.set(picker.get(Calendar.YEAR), picker.get(Calendar.MONTH), picker.get(Calendar.DAY_OF_MONTH) + 1);
							endDate = String.format("%02d/%02d/%d", next.get(Calendar.DAY_OF_MONTH), next.get(Calendar.MONTH) + 1, next.get(Calendar.YEAR));
							((TextView)findViewById(R.id.EndDate)).setText(endDate);
						}
						
						break;
					// Picking the end changes only the end fields and leaves the start as it was.
					case DATE_DIALOG_END_ID:
						((TextView)findViewById(R.id.EndDate)).setText(
								String.format("%02d", picker.get(Calendar.DAY_OF_MONTH)) + "/" + 
								String.format("%02d", picker.get(Calendar.MONTH) + 1) + "/" + 
								picker.get(Calendar.YEAR));
						endDate = String.format("%02d", picker.get(Calendar.DAY_OF_MONTH)) + "/" + 
								String.format("%02d", picker.get(Calendar.MONTH) + 1) + "/" + 
								picker.get(Calendar.YEAR);
						if(picker.is24HourView()) {
							((TextView)findViewById(R.id.EndTime)).setText(
									String.format("%02d", picker.get(Calendar.HOUR_OF_DAY)) + ":" +
									String.format("%02d", picker.get(Calendar.MINUTE)));
						} else {
							((TextView)findViewById(R.id.EndTime)).setText(
								new StringBuilder()
								.append(String.format("%02d", picker.get(Calendar.HOUR))).append(":")
								.append(String.format("%02d", picker.get(Calendar.MINUTE)))
								.append(" ")
								.append((picker.get(Calendar.AM_PM) == 0 ? "AM" : "PM")).toString());
						}
						endTime = String.format("%02d", picker.get(Calendar.HOUR_OF_DAY)) + ":" +
								String.format("%02d", picker.get(Calendar.MINUTE)) + ":" + 
								String.format("%02d", picker.get(Calendar.SECOND));
						break;
					default: 
						break;
				}				
				
				dialog.dismiss();
			}
		});
		
		Button cancelBtn = (Button) dialogBox.findViewById(R.id.cancelbtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		Button clearBtn = (Button) dialogBox.findViewById(R.id.clearbtn);
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				picker.reset();
			}
		});
		
		picker.setIs24HourView(bUse24Hrs);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogBox);
		switch(updatewhat) {
			case DATE_DIALOG_START_ID:
				// Parses the "dd/MM/yyyy" and "hh:mm AM|PM" labels; a failed parse leaves the
				// picker at its own default.
				String startdate = (String) ((TextView)findViewById(R.id.StartDate)).getText();
				String starttime = (String) ((TextView)findViewById(R.id.StartTime)).getText();
				int sday = 1, smonth = 0, syear = 2012;
				int shour = 0, smin = 0;
				
				// A placeholder label without "/" skips date seeding.
				if(startdate.contains("/")) {
					try {
						StringTokenizer stok = new StringTokenizer(startdate, "/");
						String sd = stok.nextToken();
						String sm = stok.nextToken();
						String sy = stok.nextToken();
						
						sday = Integer.parseInt(sd);
						smonth = Integer.parseInt(sm) - 1;
						syear = Integer.parseInt(sy);
						
						picker.updateDate(syear, smonth, sday);
					} catch(Exception e) {
					}
				}
				
				if(starttime.contains(":")) {
					try {
						StringTokenizer stok = new StringTokenizer(starttime, ":");
						String sh = stok.nextToken();
						String sm = stok.nextToken();
						
						stok = new StringTokenizer(sm, " ");
						String spzm = stok.nextToken();
						String apm = stok.nextToken();
						
						// PM adds 12, so "03:05 PM" seeds 15:05. A 24-hour label has no AM/PM
						// token, so nextToken throws and the time is not seeded.
						if(apm.equals("AM")) {
							shour = Integer.parseInt(sh);
						} else {
							shour = Integer.parseInt(sh) + 12;
						}
						smin = Integer.parseInt(spzm);
						
						picker.updateTime(shour, smin);
					} catch(Exception e) {
					}
				}			
				break;
			case DATE_DIALOG_END_ID:
				String edate = (String) ((TextView)findViewById(R.id.EndDate)).getText();
				String etime = (String) ((TextView)findViewById(R.id.EndTime)).getText();
				int eday = 1, emonth = 0, eyear = 2012;
				int ehour = 0, emin = 0;
				
				if(edate.contains("/")) {
					try {
						StringTokenizer stok = new StringTokenizer(edate, "/");
						String ed = stok.nextToken();
						String em = stok.nextToken();
						String ey = stok.nextToken();
						
						eday = Integer.parseInt(ed);
						emonth = Integer.parseInt(em) - 1;
						eyear = Integer.parseInt(ey);
						
						picker.updateDate(eyear, emonth, eday);
					} catch(Exception e) {
					}
				}
				
				if(etime.contains(":")) {
					try {
						StringTokenizer stok = new StringTokenizer(etime, ":");
						String eh = stok.nextToken();
						String em = stok.nextToken();
						
						stok = new StringTokenizer(em, " ");
						String epzm = stok.nextToken();
						String epm = stok.nextToken();
						
						if(epm.equals("AM")) {
							ehour = Integer.parseInt(eh);
						} else {
							ehour = Integer.parseInt(eh) + 12;
						}
						emin = Integer.parseInt(epzm);
						
						picker.updateTime(ehour, emin);
					} catch(Exception e) {
					}
				}								
				break;
			default : 
				break;
		}	
		dialog.show();
	}

	/**
	 * Back copies "hasOffersRun" into "offers_click", then counts presses in "backpressCount". A
	 * second press within two seconds vibrates and calls bailOut; the press is passed on to super
	 * either way.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if( !SharedPrefMgr.getBool(this.getApplicationContext(), "hasOffersRun")){
				SharedPrefMgr.setBool(this.getApplicationContext(), "offers_click", false);
			} else {
				SharedPrefMgr.setBool(this.getApplicationContext(), "offers_click", true);
			}

			// Each press schedules its own reset of the counter to 0 after 2000 ms.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					SharedPrefMgr.setInt(getApplicationContext(), "backpressCount", 0);
				}
			}, 2000);

			SharedPrefMgr.setInt(this, "backpressCount", SharedPrefMgr.getInt(this,"backpressCount")+1);

			// Press one makes the count 1; press two inside the window makes it 2, which resets it
			// and leaves the screen.
			if(SharedPrefMgr.getInt(this, "backpressCount") == 2){ //back button is pressed twice
				
				SharedPrefMgr.setInt(this, "backpressCount", 0);

				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(28);

				bailOut();
			}
		}
		
		return super.onKeyDown(keyCode, event);
    }
	
	
	/**
	 * Dispatches clicks from the buttons and rows registered in onCreate.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_hide_keyboard:
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			break;
		case R.id.reminder_btn:			
			LayoutInflater dialog_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View event_dialog = dialog_inflater.inflate(R.layout.addeventactivity2reminderdialog, (ViewGroup) findViewById(R.id.alertDialog));
			((TextView) event_dialog.findViewById(R.id.AlertTitle)).setText("Add Reminder");
			((ImageView)event_dialog.findViewById(R.id.AlertLogo)).setImageResource(R.drawable.logo);
			
			ArrayAdapter<String> timeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, timerOptions);
			Spinner reminderTime = (Spinner) event_dialog.findViewById(R.id.AlarmTime);
			reminderTime.setAdapter(timeAdapter);
			reminderTime.setOnItemSelectedListener(alarmTimeClickHandler);
			
			final TextView tv_timer = (TextView) event_dialog.findViewById(R.id.AlarmTimer);
			tv_timer.setVisibility(View.GONE);
			
			final Button event_add = (Button) event_dialog.findViewById(R.id.AlertButton01);
			event_add.setText("Add");
			final Button event_cancel = (Button) event_dialog.findViewById(R.id.AlertButton02);		
			event_cancel.setText("Cancel");
								
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(event_dialog);
			
			final AlertDialog event_timer_dialog = builder.create();
			event_timer_dialog.show();
			
			event_add.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {					
					// Turns the chosen label's minutes into milliseconds: 1440 × 60 × 1000 =
					// 86,400,000, which fits in int before widening to long.
					eventTimer = timerData.get(selectedTimer) * 60 * 1000;				
					setEventTimer = true;
					
					String e_timer = String.valueOf(eventTimer);
					Toast.makeText(AddEventActivity2.this, String.format("Reminder for %s the event starts will be created when event is saved", selectedTimer.trim()), Toast.LENGTH_LONG).show();
					
					event_timer_dialog.dismiss();							
				}
			});
			
			event_cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					event_timer_dialog.dismiss();							
				}
			});
			
			break;
			
		case R.id.remove_btn :
			new RemoveEvent(this).execute();

			break;
		case R.id.close_btn :
			finish();
			break;
		case R.id.save_btn :
			// Every saved event goes to the private calendar id taken from CalendarDb.
			EventXmlData event = new EventXmlData();
			CalendarDb calDb = new CalendarDb(this);
			event.setEventCalendarId(calDb.getPrivateCalendarId());
			calDb.close();
			// Labels still containing "Start" or "End" count as unset and stop the save with a
			// toast.
			if(StartDate.getText().toString().contains("Start")) {
				Toast.makeText(this, "Please enter an Start Date for this Event", Toast.LENGTH_LONG).show();
			} else {
				if(EndDate.getText().toString().contains("End")) {
					Toast.makeText(this, "Please enter an End Date for this Event", Toast.LENGTH_LONG).show();
				} else {
					// The date and time fields are also compared with the resource placeholder
					// strings.
					if(!startDate.equals(getApplication().getString(R.string.datetime_selection)) && 
					   !endDate.equals(getApplication().getString(R.string.datetime_selection)) && 
					   !startTime.equals(getApplication().getString(R.string.time_selection)) &&
					   !endTime.equals(getApplication().getString(R.string.time_selection))) {
						
			    		try {
			    			// Rewrites "dd/MM/yyyy" to "yyyy-MM-dd" in place. A field already
			    			// rewritten by an earlier save has no "/", so the tokenizer throws and
			    			// the value is kept as is.
			    			StringTokenizer stok = new StringTokenizer(startDate, "/");
							String sd = stok.nextToken();
							String sm = stok.nextToken();
							String sy = stok.nextToken();
	    					
	    					startDate = sy + "-" + pad(Integer.parseInt(sm)) + "-" + pad(Integer.parseInt(sd));
	    				} catch (Exception ex) {
	    				}
	    				try {
	    					StringTokenizer stok = new StringTokenizer(endDate, "/");
							String ed = stok.nextToken();
							String em = stok.nextToken();
							String ey = stok.nextToken();
	    					
	    					endDate = ey + "-" + pad(Integer.parseInt(em)) + "-" + pad(Integer.parseInt(ed));
	    				} catch (Exception ex) {
	    				}
	    				
	    				event.setEventName(event_title_et.getText().toString());
	    				event.setEventContent(event_desc_et.getText().toString());
	    				// The description text is sent as both content and description.
	    				event.setEventDescription(event_desc_et.getText().toString());
	    				event.setEventLocation(event_location_et.getText().toString());
	    				event.setEventStartDateTime(startDate + " " + startTime);
	    				event.setEventEndDateTime(endDate + " " + endTime);
	    				
	    					// Recurrence fields (type "1", frequency code and end date) are set
	    					// only when repetition is on.
	    					if(setEventRepeat) {
		    					String endRecurDate = repeatEndDate;
		    					String freqCode = "" + frequencyCode;

		    					event.setEventRecurringType("1");
		    					event.setEventRecurringFrequency("" + frequencyCode);
		    					event.setEventRecurringEndDate(repeatEndDate);
		    				}							    				
	    				
	    				// save event
						String startDateTime = startDate + " " + startTime;
						String endDateTime = endDate + " " + endTime;
						
						new AddEvent(this).execute(event);
					}// selection validation
				}// end date validation
			}// start date validation			
			break;
		case R.id.start_lnlytMore :
			showDateTimeDialog(DATE_DIALOG_START_ID);
			break;
		case R.id.end_lnlytMore :
			showDateTimeDialog(DATE_DIALOG_END_ID);
			break;
		case R.id.alarm_lnlytMore :
			// Tapping the alarm row opens the repeat dialog through repeatEvent, not the reminder
			// dialog.
			repeatEvent.performClick();
			break;
		}
		
	}
	
    /**
     * Sets "FromDashBailOut", then starts the dashboard or login screen with CLEAR_TOP and
     * finishes this screen.
     */
    private void bailOut(){
		
		SharedPrefMgr.setBool(getApplicationContext(), "FromDashBailOut", true);
			
		if(!isOffers && !apiURL.contains("base")){  //go to the dashboard unless offers are enabled or the api url contains "base"
			Intent dashActivity = new Intent(this, DashboardActivity3.class);
			dashActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(dashActivity);
			overridePendingTransition(R.anim.move_up,0);
			finish();
	    	 
		}else{
			Intent loginActivity = new Intent(this, LoginActivity2.class);
			loginActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(loginActivity);
			overridePendingTransition(R.anim.move_up,0);
			finish();

	    	
	    }
		
	
	}
		

}
