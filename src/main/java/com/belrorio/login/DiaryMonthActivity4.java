/*
 * Shows a month calendar above a list of stored events, with a search over that list, a rotating
 * banner ad and bottom navigation. Event list loads go through LoadEventsListTask, which runs
 * loadEventsData off the main thread to sort a window of events into time slots, then
 * populateTable on it to rebuild the rows; isLoadEventsListRunning is checked before each start
 * and each starter first makes a new timeSlotsManager. setCustomResourceForDatesWithEvents passes
 * days with event time, found by getTimePct, to the calendar fragment. The banner's current ad id,
 * image and video link sit in SharedPrefMgr, shared by updateAds, onClick, onResume and the ad
 * tasks.
 */
package com.belrorio.login;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.BaseActivity;
import com.belrorio.login.utils.Base64;
import com.belrorio.login.utils.CircularQueue;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.DailyTimeSlot;
import com.belrorio.login.utils.DailyTimeSlotsManager;
import com.belrorio.login.utils.DownloadEventsService;
import com.belrorio.login.utils.FlipAnimator;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.utils.SpecialAdapter2;
import com.belrorio.login.xml.EventXmlData;
import com.belrorio.login.xml.GetAdsXmlData;
import com.roomorama.caldroid.a_2;
import com.roomorama.caldroid.h;
import com.roomorama.caldroid.l;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own click listener for the banner images and the navigation buttons, all
 * routed through onClick.
 */
public class DiaryMonthActivity4 extends FragmentActivity implements View.OnClickListener {


	private static final String TAG = "DiaryMonthActivity4";

	/**
	 * Created in onCreate and shared with FreshLoadEventsTask, which checks it for emptiness and
	 * writes fetched events into it.
	 */
	EventsDb eventsDb;
	/**
	 * Set by loadEventsData when the date-range query fails; populateTable then empties the list
	 * and resets it, so it holds for one load only.
	 */
	private Boolean hasNoEvents = false;
	/**
	 * Written by onCreate, CaldroidDayListener.onChangeMonth and FreshLoadEventsTask before a
	 * load; loadEventsData builds its date window from them.
	 */
	int currentMonth, currentYear;
	/**
	 * Scratch calendar, reset in loadEventsData and for every row in populateTable; nothing relies
	 * on its value between calls.
	 */
	private Calendar thiscalendar;
	private String day_str, month_str, date_str;
	/**
	 * Rows of the main event list, one map per event, built by populateTable and bound to
	 * viewListAdapter2; EventSearchWatcher reads them through that adapter.
	 */
	private final ArrayList<HashMap<String, String>> hashMapListForListView = new ArrayList<HashMap<String, String>>();
	/**
	 * Indexed by Calendar.MONTH, 0 to 11, and by DAY_OF_WEEK minus one, since Sunday is 1; e.g. a
	 * Wednesday, DAY_OF_WEEK 4, gives days[3].
	 */
	private final String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};
	private final String[] days = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

	/**
	 * Package-visible so CaldroidDayListener can reach its views; null until onCreate builds it.
	 */
	a_2 caldroidFragment = null;

    private a_2 dialogCaldroidFragment;

    /**
     * Raised by LoadEventsListTask.onPreExecute and lowered in its onPostExecute; every place that
     * starts a load checks it first, and onResume will not restart the activity while it is
     * raised.
     */
    boolean isLoadEventsListRunning = false;
    /**
     * loadEventsData sets day to the length of its window's end month; EventItemClickListener
     * sends it with month and year as the new event's date.
     */
    int day;
    int month;
    int year;
    private boolean first_run;
    /**
     * The queue updateAds takes ads from, obtained from Session so ads loaded once are shared with
     * later instances.
     */
    private CircularQueue adsQueue;
    /**
     * Static, so it outlives the activity; filled from AdsDb in onCreate only when Session has no
     * ads, then handed to Session.
     */
    private static CircularQueue adsData = new CircularQueue();
    /**
     * Built with the activity on the main thread, so runnable runs there and may touch views;
     * onResume posts it and onPause removes it.
     */
    private final Handler adsHandler = new Handler();
    private final Runnable runnable = new AdsRefreshRunnable(this);
    /**
     * Two stacked banner views; updateAds puts the next ad in the one that is GONE and flips to
     * it, and onResume redraws the one showing.
     */
    private ImageView imageView1, imageView2;
    // the search field
    EditText search_text;
    /**
     * Replaced with a new instance before each LoadEventsListTask; loadEventsData fills it off the
     * main thread and populateTable reads it on the main thread.
     */
    DailyTimeSlotsManager timeSlotsManager = null;
    /**
     * viewListAdapter2 binds the main list; the copy binds the search results in
     * hashMapListForListViewcopy, which EventSearchWatcher refills.
     */
    SpecialAdapter2 viewListAdapter2;
    SpecialAdapter2 viewListAdapter2copy;

    /**
     * Shows the next queued ad in the hidden banner view and flips to it, storing it in
     * preferences so onResume can redraw it and onClick, AdClickTask and LogImpressionTask know
     * which ad it is. The AdId read first belongs to the ad shown last, so a repeat of it is
     * skipped before display.
     */
    final void updateAds() {
        GetAdsXmlData ads_data = null;
        RelativeLayout adbanner_layout = (RelativeLayout) findViewById(R.id.ll_banner_container);
        // If a dequeue throws, ads_data keeps the last ad obtained, or stays null and the banner
        // is left as it was.
        try {
            if (this.first_run)
            {
                ads_data = (GetAdsXmlData) adsQueue.dequeue();
                this.first_run = false;
            }
            else
            {
                int current_ad_id = SharedPrefMgr.getInt(getApplicationContext(), "AdId");
                ads_data = (GetAdsXmlData) adsQueue.dequeue();
                int onqueue_ad_id = ads_data.getId();
                String adIdsMsg = "current_ad_id: " + current_ad_id + " onqueue_ad_id: " + onqueue_ad_id;
                // skip up to three queued ads that repeat the one shown now
                int index = 0;
                while (current_ad_id == onqueue_ad_id && index < 3) {
                    ads_data = (GetAdsXmlData) adsQueue.dequeue();
                    onqueue_ad_id = ads_data.getId();
                    adIdsMsg = "current_ad_id: " + current_ad_id + " onqueue_ad_id: " + onqueue_ad_id;
                    index++;
                }
            }
        } catch (Exception e) {
            String tag = getClass().getName();
            e.toString();
        }
        if (ads_data != null) {
            GetAdsXmlData ads_data_real = ads_data;
            try {
                // The ad image is read by name from the app's private files; a missing file throws
                // into the catch at the end and the rest of the update does not happen.
                FileInputStream fis = openFileInput(ads_data_real.getImage());
                Bitmap myBitmap = BitmapFactory.decodeStream(fis);
                fis.close();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The decoded bitmap is re-encoded as JPEG at quality 100 and kept as Base64 text,
                // so onResume can redraw it from preferences alone.
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                // AdId is written before the view changes, so a click or impression from here on
                // refers to this ad.
                SharedPrefMgr.setInt(getApplicationContext(), "AdId", ads_data_real.getId());

                byte[] byte_arr = stream.toByteArray();

                String image_str = Base64.encodeBytes(byte_arr);

                SharedPrefMgr.setString(this, "BannerImage_BitMap", image_str);
                SharedPrefMgr.setString(this, "BannerImage_Tag", ads_data_real.getUrl());

                // A GONE view is the one not on screen, so the new ad goes there and the animation
                // turns from the other view to it, pivoting on the new view's centre, e.g. a 320
                // by 50 view turns about (160, 25).
                if (this.imageView2.getVisibility() == View.GONE) {
                    this.imageView2.setImageBitmap(myBitmap);
                    this.imageView2.setTag(ads_data_real.getUrl());
                    String urlMsg = "" + ads_data_real.getUrl();
                    adbanner_layout.startAnimation(new FlipAnimator(this.imageView1, this.imageView2, this.imageView2.getWidth() / 2, this.imageView2.getHeight() / 2));
                } else {
                    this.imageView1.setImageBitmap(myBitmap);
                    this.imageView1.setTag(ads_data_real.getUrl());
                    String urlMsg = "" + ads_data_real.getUrl();
                    adbanner_layout.startAnimation(new FlipAnimator(this.imageView2, this.imageView1, this.imageView1.getWidth() / 2, this.imageView1.getHeight() / 2));
                }

                // An empty BannerVideoURL is what onClick takes as no video, sending the click to
                // the ad's plain link instead.
                if (ads_data_real.getVideo() != null)
                {
                    String videoMsg = "and the video link for this is: " + ads_data_real.getVideo();
                    String titleMsg = "and the video title for this is: " + ads_data_real.getName();
                    SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", ads_data_real.getVideo());
                    SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", ads_data_real.getName());
                }
                else
                {
                    String videoMsg = "this is null video: " + ads_data_real.getVideo();
                    String titleMsg = "and the video title for this is: " + ads_data_real.getName();
                    SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", "");
                    SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", "");
                }
                if (ads_data_real.getVideo() != null)
                {
                    String videoMsg = "and the video link for this is: " + ads_data_real.getVideo();
                    String titleMsg = "and the video title for this is: " + ads_data_real.getName();
                    SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", ads_data_real.getVideo());
                    SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", ads_data_real.getName());
                }
                else
                {
                    String videoMsg = "this is null video: " + ads_data_real.getVideo();
                    String titleMsg = "and the video title for this is: " + ads_data_real.getName();
                    SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", "");
                    SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", "");
                }


                // Impressions are logged to Flurry and to the server unless the app's label, read
                // from the application's resources, is the test account name.
                String appName = getString(getApplication().getApplicationInfo().labelRes);
                if (!appName.equals("PP-Test Account")) {
                    FlurryAgent.logEvent("Ad_Impressions");
                    new LogImpressionTask(this).execute();
                }
            } catch (Exception e3) {
            }
        }
    }

    /**
     * Builds the calendar, the two event lists and the banner, starts the first event load by one
     * of the routes below, then loads the offline ads. The adapters exist before any load is
     * started, since populateTable writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.calendardroid_fragmentonly);

        l.a = 0xFF000000;

        // Day, month and year separated by spaces is what CaldroidDayListener.onSelectDate splits
        // to get the tapped date.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MM yyyy");
        caldroidFragment = new a_2();

        // If Activity is created after rotation
        if (savedInstanceState != null) {
            // Restores the state onSaveInstanceState saved under the same key.
            caldroidFragment.b(savedInstanceState, "CALDROID_SAVED_STATE");
        }
        // If activity is created from fresh
        else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // The fragment is given a 1-based month, so Calendar's 0-based MONTH gets one added;
            // it opens on today's month and year.
            args.putInt("month", cal.get(Calendar.MONTH) + 1);
            args.putInt("year", cal.get(Calendar.YEAR));
            args.putBoolean("enableSwipe", true);
            args.putBoolean("sixWeeksInCalendar", true);

            caldroidFragment.setArguments(args);
        }

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar1, caldroidFragment);
        t.commit();

        final h listener = new CaldroidDayListener(this, formatter);

        caldroidFragment.a(listener);

        lstEvents = (ListView)findViewById(R.id.lstViewEvents);
        lstEventsSearched = (ListView)findViewById(R.id.lstViewEventsSearched);

        String txtDay = "txtDay";
		String txtMonth = "txtMonth";
		String txtDate = "txtDate";
		String txtStartTime = "txtStartTime";
		String txtEndTime = "txtEndTime";
		String txtEventName = "txtEventName";
		String txtConflict = "txtConflict";
		String txtRecurringEndDate="txtRecurringEndDate";
		String[] fields = new String[] {txtDay, txtMonth, txtDate, txtStartTime, txtEndTime, txtEventName, txtConflict,txtRecurringEndDate};

    	int[] views = new int[] { R.id.txtDay, R.id.txtMonth, R.id.txtDate, R.id.txtStartTime, R.id.txtEndTime, R.id.txtEventName };

    	// Both adapters share the row layout, keys and view ids; the second shows
    	// hashMapListForListViewcopy, which EventSearchWatcher fills.
    	viewListAdapter2 = new SpecialAdapter2(DiaryMonthActivity4.this, hashMapListForListView, R.layout.event_row, fields, views);
    	viewListAdapter2copy = new SpecialAdapter2(DiaryMonthActivity4.this, hashMapListForListViewcopy, R.layout.event_row, fields, views);
    	lstEvents.setAdapter(viewListAdapter2);
    	lstEventsSearched.setAdapter(viewListAdapter2copy);
    	EventItemClickListener listener2 = new EventItemClickListener(this);
    	// Taps on search results go to EventItemClickListener, which reads the tapped row's map.
    	lstEventsSearched.setOnItemClickListener(listener2);

        eventsDb = new EventsDb(this);

        // Must check whether download service is running
        String  serviceMsg = "isDownloadeEventServiceRunning() a method = " + this.isDownloadeEventServiceRunning() ;

        String sharedprefids = "SharedPrefMgr.getBool(context, isDownloadEventsServiceRunning); = " + SharedPrefMgr.getBool(this, "isDownloadEventsServiceRunning");

        // There are three ways to start. While DownloadEventsService runs, poll once a second
        // on a worker thread until it is gone, then load the list on the main thread. With an
        // empty local db, fetch from the server first; FreshLoadEventsTask loads the list when
        // done. Otherwise load the list straight from the db.
        if (isDownloadeEventServiceRunning() == true) {
        	// Wait off the main thread until the download service is done. Until the load starts,
        	// the flag is set as during one, so onResume does not relaunch and onChangeMonth does
        	// not load.
        	isLoadEventsListRunning = true;
        	new Thread(new Runnable() { public void run() {
        	// isDownloadeEventServiceRunning asks the ActivityManager each second, so the wait
        	// ends within about a second after the service stops.
        	while(isDownloadeEventServiceRunning() == true)
            {
 			try {
 				Thread.sleep(1000);
 			} catch (Exception e) {

 			}
        	}
        	runOnUiThread(new Runnable() { public void run() {
        	//Download done; populate data
            String tag = getClass().getName();
            String sDayText = "is the download of events still ongoing = " + SharedPrefMgr.getBool(DiaryMonthActivity4.this, "isDownloadEventsServiceRunning");

			Calendar cal = Calendar.getInstance();
			// currentMonth is 0-based, e.g. 2 for March, as loadEventsData and onChangeMonth use it.
			currentMonth = cal.get(Calendar.MONTH);
			currentYear = cal.get(Calendar.YEAR);
			isLoadEventsListRunning = false;
    		if (isLoadEventsListRunning == false) {
    			timeSlotsManager = new DailyTimeSlotsManager();
    			new LoadEventsListTask(DiaryMonthActivity4.this, true).execute();
    		}
        	}});
        	}}).start();

        	}
        else if (eventsDb.isEmpty() == true) {
        	// Load events from server to create local db
			String tag = getClass().getName();
            // FreshLoadEventsTask starts LoadEventsListTask itself when its fetch returns, so no
            // load is started on this route.
            new FreshLoadEventsTask(DiaryMonthActivity4.this).execute(DiaryMonthActivity4.this);
        } else {
            String tag = getClass().getName();
            String sDayText = "is the download of events still ongoing = " + SharedPrefMgr.getBool(this, "isDownloadEventsServiceRunning");

			Calendar cal = Calendar.getInstance();
			currentMonth = cal.get(Calendar.MONTH);
			currentYear = cal.get(Calendar.YEAR);
    		if (isLoadEventsListRunning == false) {
    			timeSlotsManager = new DailyTimeSlotsManager();
    			new LoadEventsListTask(DiaryMonthActivity4.this, true).execute();
    		}
        }

        this.search_text = (EditText) findViewById(R.id.search_text);
        // Every edit to the search field goes through EventSearchWatcher, which switches between
        // the calendar and the results list.
        this.search_text.addTextChangedListener(textWatcher);

		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView1.setOnClickListener(this);

		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView2.setOnClickListener(this);

		// bottom menu and navigation buttons
		findViewById(R.id.imgLogoDashboard).setOnClickListener(this);
		findViewById(R.id.NewsWrapper).setOnClickListener(this);
		findViewById(R.id.DiscountsWrapper).setOnClickListener(this);
		findViewById(R.id.FaveWrapper).setOnClickListener(this);
		findViewById(R.id.MoreWrapper).setOnClickListener(this);
		findViewById(R.id.DiaryWrapper).setOnClickListener(this);
		findViewById(R.id.imgMyCalendars).setOnClickListener(this);
		findViewById(R.id.imgAddCalendars).setOnClickListener(this);
		findViewById(R.id.imgAddEvents).setOnClickListener(this);

		if (Config.getUrlApi(this).contains("urbanest")) {
			((TextView) findViewById(R.id.txtDiscounts)).setText("uReward");
		}

		//Load offline ads
		adsQueue = Session.getAdsData();
		if(adsQueue.isEmpty()){
			String txt = getClass().getName();
			Return resu = (new AdsDb(this)).getAll();
			if(resu!=null&&resu.getStatus()){
				for (GetAdsXmlData c : (List<GetAdsXmlData>) resu.getData()) {
					DiaryMonthActivity4.adsData.enqueue(c);
				}
				Session.setAdsData(adsData);
				adsQueue = Session.getAdsData();
			}
					else
				{
					// With no stored ads the banner container is hidden, and onResume never posts
					// the refresh because the queue stays empty.
					adsHandler.removeCallbacks(runnable);
					findViewById(R.id.ll_banner_container).setVisibility(View.GONE);

					//add a bottom margin to push the calendar up
					int dip=(int)(getResources().getDisplayMetrics().density * 45.0F);
					LinearLayout.LayoutParams par=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					par.setMargins(0,0,0,dip);
					findViewById(R.id.calendar1).setLayoutParams(par);

                }
		}


    }

    /**
     * Saves the calendar fragment's state under the key onCreate restores from, so it can be
     * rebuilt after rotation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (caldroidFragment != null) {
            caldroidFragment.a(outState, "CALDROID_SAVED_STATE");
        }

        if (dialogCaldroidFragment != null) {
            dialogCaldroidFragment.a(outState, "DIALOG_CALDROID_SAVED_STATE");
        }

    }


	/**
	 * Should be only called by LoadEventsListTask whenever new events data is
	 * added to the timeSlotsManager
	 */
	final void loadEventsData(Boolean isRefresh) {

		// clear the timeslots
		timeSlotsManager.clear();

		// The window runs from day 01 of the month two before currentMonth to the last day of the
		// month two after, e.g. 0-based currentMonth 5 gives start month 04 and end month 8 with
		// day 31; Calendar.add carries the year, so 0-based currentMonth 0 starts in month 11 of
		// the year before.
		Calendar calendar = null;
		calendar = Calendar.getInstance();
		calendar.set(Calendar.MONTH, currentMonth);
		calendar.set(Calendar.YEAR, currentYear);
		calendar.add(Calendar.MONTH, -2);

		Calendar currentCalendar = null;
		currentCalendar = Calendar.getInstance();
		currentCalendar.set(Calendar.MONTH, currentMonth);
		currentCalendar.set(Calendar.YEAR, currentYear);
		currentCalendar.add(Calendar.MONTH, 2);
		// roll moves the day back by one without changing the month. day then takes the length of
		// the month it lands in, e.g. 31 for August.
		currentCalendar.roll(Calendar.DAY_OF_MONTH, -1);
		day = currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        thiscalendar = Calendar.getInstance();
        thiscalendar.set(Calendar.MONTH, currentMonth);
        thiscalendar.set(Calendar.YEAR, currentYear);

		String startDateTime = "year: " + calendar.get(Calendar.YEAR) + " month: "
				+ (calendar.get(Calendar.MONTH) + 1) + " day: 01";
		String endDateTime = "year: " + currentCalendar.get(Calendar.YEAR) + " month: "
				+ (currentCalendar.get(Calendar.MONTH) + 1) + " day: " + day;

		String dayText = Integer.toString(day);
		String startMonth = Integer.toString(calendar.get(Calendar.MONTH) + 1);
		String endMonth = Integer.toString(currentCalendar.get(Calendar.MONTH) + 1);
		String startYear = Integer.toString(calendar.get(Calendar.YEAR));
		String endYear = Integer.toString(currentCalendar.get(Calendar.YEAR));

		String startDateTimes = startYear + "-"+ (calendar.get(Calendar.MONTH)+1<10?"0"+startMonth:startMonth) + "-01 00:00:00";
		String endDateTimes = endYear + "-" + endMonth + "-" + dayText+" 23:59:99";

		EventsDb eventDb = new EventsDb(this);

		CalendarDb calendarDb = new CalendarDb(this);
		// The query is limited to the ids of the calendars in CalendarDb, passed as the one string
		// getAllCalendarIds returns.
		String calendarIds = calendarDb.getAllCalendarIds();

		// Get events for dates from the local db
		Return dataByDateRange = eventDb.getDataByDate(
				startDateTimes, endDateTimes, calendarIds);

		if (dataByDateRange.getStatus()) {
			List<EventXmlData> events = (List<EventXmlData>) dataByDateRange
					.getData();
			// Each event goes into the slot matching its start time, taken from the text after the
			// space, e.g. a start ending in "09:30:00" gives hour 9 and minute 30.
			for (EventXmlData evd : events) {

				String date = evd.getEventStartDateTime();
				String[] dateTimeToks = date.split(" ");

				String time = dateTimeToks[1];

				String[] timeArr = time.split(":");

				int hour = Integer.parseInt(timeArr[0]);
				int minute = Integer.parseInt(timeArr[1]);

				DailyTimeSlot timeSlot = timeSlotsManager.getMatchingTimeSlot(
						hour, minute);
				timeSlot.addEvent(evd);

			}
		} else {
			String err = getClass().getName();
			String errstr = "Error in getting events status here: " + (String) dataByDateRange.getData();
			// A failed query makes populateTable empty the list instead of rebuilding it.
			hasNoEvents = true;

		}
		// Conflicts are marked once every event is in its slot, so populateTable can ask each slot
		// whether a slot before or after it conflicts.
		timeSlotsManager.markInterSlotConflict();
	}


	/**
	 * Should be only called by LoadEventsListTask after loadEventsData
	 */
	final void populateTable() {
		int eventDuration = 0;
		// hasNoEvents is consumed here: the list is emptied once and the flag reset for the next
		// load.
		if (hasNoEvents) {
			hashMapListForListView.clear();
			viewListAdapter2.notifyDataSetChanged();
			hasNoEvents = false;
		} else {
			List<DailyTimeSlot> timeSlots = timeSlotsManager.getTimeSlots();

			// Each old map is emptied as well as the list, so any other list holding the same map
			// objects sees them empty too.
			for (HashMap<String, String> oldMap : hashMapListForListView) {
				oldMap.clear();
			}
			hashMapListForListView.clear();

			// add the events of every slot to the adapter
			if (timeSlots != null) {
				for (DailyTimeSlot slot : timeSlots) {
					List<EventXmlData> slotEvents = slot.getEvents();

					if (slotEvents.size() > 0) {
						for (EventXmlData evtData : slotEvents) {
							String strStartDateTime = evtData.getEventStartDateTime();
							String strEndDateTime = evtData.getEventEndDateTime();

							try {
								// Duration example: 09:00 to 10:30 is 90 minutes, so eventDuration
								// is 6 quarter hours; the integer division drops a remainder, e.g.
								// 20 minutes gives 1.
								DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date mStartDT = dateFormat.parse(strStartDateTime);
								Date mEndDT = dateFormat.parse(strEndDateTime);

								String datetime = "" + strStartDateTime;

								String[] dateParts = strStartDateTime.split(" ")[0].split("-");
								int selyear = Integer.parseInt(dateParts[0]);
								int selmonth = Integer.parseInt(dateParts[1]);
								int selday = Integer.parseInt(dateParts[2]);
								String sDayText = "" + selday;
								String sMonthText = "" + selmonth;
								String sYearText = "" + selyear;

								// Weekday and month names come from the event's own start date;
								// date_str has no leading zero, e.g. the 5th gives "5".
								thiscalendar = Calendar.getInstance();
								thiscalendar.set(Calendar.YEAR, selyear);
								thiscalendar.set(Calendar.MONTH, (selmonth - 1));
								thiscalendar.set(Calendar.DATE, selday);
								day_str = days[thiscalendar.get(Calendar.DAY_OF_WEEK) - 1];
								month_str = months[thiscalendar.get(Calendar.MONTH)];
								date_str = String.valueOf(thiscalendar.get(Calendar.DATE));
								String timer_str = month_str + day_str + date_str;

								Calendar startCal = Calendar.getInstance();
								Calendar endCal = Calendar.getInstance();
								startCal.setTime(mStartDT);
								endCal.setTime(mEndDT);
								// duration in minutes, then in 15 minute units
								long minutes = (endCal.getTimeInMillis() - startCal.getTimeInMillis()) / 60000L;
								String origStr = "event_orig" + Long.toString(minutes);
								eventDuration = (int) minutes / 15;
								String durStr = "event_dur" + Integer.toString(eventDuration);
							} catch (Exception e) {
								String truncatedExStr2 = e.toString();
							}

							// If parsing failed above, day_str, month_str, date_str and
							// eventDuration still hold the previous event's values, since they are
							// only assigned inside the try.
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("txtDay", day_str);
							map.put("txtMonth", month_str);
							map.put("txtDate", date_str);
							// txtStartDateTime is the key StartTimeComparator sorts the rows by.
							map.put("txtStartDateTime", strStartDateTime);
							map.put("txtStartTime", slot.getTimeString(evtData.getEventStartDateTime()));
							map.put("txtEndTime", slot.getTimeString(evtData.getEventEndDateTime()));
							map.put("txtEventName", evtData.getEventName());
							// The id is stored as text; EventItemClickListener parses it back to
							// open the event.
							map.put("txtEventId", Integer.toString(evtData.getEventId()));
							map.put("txtEventDuration", Integer.toString(eventDuration));
							map.put("txtRecurringEndDate", evtData.getEventRecurringEndDate());

							// the first item may conflict with neighbouring slots
							if (slotEvents.indexOf(evtData) == 0) {
								// The first event in a slot is clear only when no conflict is
								// marked in either direction and it is alone in the slot; every
								// later event in a slot is marked Conflict.
								if (!timeSlotsManager.isSlotConflictedFromPreviousSlots(slot.getId())
										&& !timeSlotsManager.isSlotConflictedInForwardSlots(slot.getId())
										&& slotEvents.size() <= 1)
									map.put("txtConflict", "");
								else
									map.put("txtConflict", "Conflict");
							} else
								map.put("txtConflict", "Conflict");

							hashMapListForListView.add(map);
						}
					}
				}
			}

			// Rows are sorted by start text across all slots; yyyy-MM-dd HH:mm:ss text sorts in
			// time order.
			Collections.sort(hashMapListForListView, new StartTimeComparator(this));
			viewListAdapter2.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the fraction of one day, 0 to 1, covered by the events stored for it, adding each
	 * event's overlap with the day in seconds and capping at 86400. The day bounds are 00:00:00
	 * and 23:59:59, so one all-day event gives 86399 seconds, just under 1, and a 09:00 to 12:00
	 * event gives 10800 seconds, or 0.125. Overlapping events each add their own time.
	 */
	private double getTimePct(int selectedYear, int selectedMonth, int selectedDay) {
		Math.random();
    	double diff = 00*20D;
    	// The month here is 1-based, as SimpleDateFormat's MM expects, and fields are not padded,
    	// e.g. month 3 day 5 end in "-3-5".
    	String from = String.format("%d-%d-%d %s:%s:%s", selectedYear, selectedMonth, selectedDay,
    			"00", "00", "00"); //hh:mm:ss
    	String tonow = String.format("%d-%d-%d %s:%s:%s", selectedYear, selectedMonth, selectedDay,
    			"23", "59", "59"); //hh:mm:ss

	    	Calendar cse = Calendar.getInstance();
	    	Calendar ce = Calendar.getInstance();
	    	Calendar sd = Calendar.getInstance();
	    	Calendar ed = Calendar.getInstance();

	    	List<EventXmlData> events;
			// No calendar ids are passed here, unlike the query in loadEventsData.
			Return dataByDate = new EventsDb(this).getDataByDate(from, tonow, null);
			if (dataByDate != null && dataByDate.getStatus())
			{
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				events = (List<EventXmlData>) dataByDate.getData();
				for(EventXmlData event:events)
			    {
					try
					{
						if(event.getEventStartDateTime()!= null)
						{
									cse.setTimeInMillis(df.parse(event.getEventStartDateTime()).getTime());
							if(event.getEventEndDateTime()!= null)
							{
									ce.setTimeInMillis(df.parse(event.getEventEndDateTime()).getTime());
								if(from!= null)
								{
									sd.setTimeInMillis(df.parse(from).getTime());
								if(tonow != null)
								{
									ed.setTimeInMillis(df.parse(tonow).getTime());
									// seconds of the event that fall inside this day
									long start = sd.getTimeInMillis()>cse.getTimeInMillis()
											?sd.getTimeInMillis():cse.getTimeInMillis();
									diff+=(double)(((ed.getTimeInMillis()>ce.getTimeInMillis()
											?ce.getTimeInMillis():ed.getTimeInMillis())-start)/1000L);
											// Once the day is full the loop stops, as further
											// events cannot raise the fraction past 1.
											if(diff>=86400D)
											{
												diff = 86400D;
												break;
											}
								}
								}
							}
						}
					} catch (ParseException e) {
						String error = getClass().getName();
						String errorstr = e.toString();
				}
			    }
			}

		// setCustomResourceForDatesWithEvents only tests the result against zero, so any covered
		// second marks the day.
		diff/=86400D;
    	return diff;

	}



    /**
     * Walks every day of the month and passes each day that has events, except today, to
     * caldroidFragment.a, then calls f(). The month is 1-based, as every caller passes it;
     * FreshLoadEventsTask passes MONTH + 1.
     */
    final void setCustomResourceForDatesWithEvents(int month, int year)  {

    	String tag = getClass().getName();
        String monthMsg = "just logging what month = " + month + " and what year = " + year;

    	Calendar cal = GregorianCalendar.getInstance();
        // set keeps the current time of day; only the date matters, as days are read with getDate
        // and compared with removeTime.
        cal.set(year, month - 1, 1);
        Date dateOfFirstDay = cal.getTime();

        // getActualMaximum reads the month just set, e.g. 30 for a 30-day month and 28 or 29 for
        // month 2.
        cal.set(year, month - 1, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date dateOfLastDay = cal.getTime();

		//iterate and mark the days that have events
		final Calendar startDate = Calendar.getInstance();
        startDate.setTime(dateOfFirstDay);
        final Calendar endDate = Calendar.getInstance();
        endDate.setTime(dateOfLastDay);
        Date date = startDate.getTime();
        // The loop includes the last day; each pass runs one getTimePct query, so a 31-day month
        // costs 31 queries on whichever thread called this.
        while(!startDate.after(endDate))
      	{
            // A day with no events, or whose events add no seconds, is skipped without touching
            // the fragment.
            if(getTimePct(year,month,date.getDate())==0D)
            {
            	startDate.add(Calendar.DATE, 1);
            	date = startDate.getTime();
            	continue;
            }

          	cal.set(year, month - 1, date.getDate());
          	Date current = cal.getTime();
          	Date now = new Date();
            // removeTime compares dates only, so today is skipped whatever the time of day.
            if(caldroidFragment!=null&&!removeTime(current).equals(removeTime(now)))
            {
            	caldroidFragment.a(current);
            }
			startDate.add(Calendar.DATE, 1);
			date = startDate.getTime();
		}
        caldroidFragment.f();
	}

    /**
     * Returns the same day at local midnight, so two times on one day are equal under equals.
     */
    public Date removeTime(Date date) {

    	 Calendar cal = Calendar.getInstance();
    	 cal.setTime(date);
    	 cal.set(Calendar.HOUR_OF_DAY, 0);
    	 cal.set(Calendar.MINUTE, 0);
    	 cal.set(Calendar.SECOND, 0);
    	 cal.set(Calendar.MILLISECOND, 0);

    	 return cal.getTime();
    	 }

	/**
	 * Search mode: the calendar is removed from the layout and only the results list shows.
	 */
	final void searchViews()
	{
		findViewById(R.id.calendar1).setVisibility(View.GONE);
		lstEvents.setVisibility(View.INVISIBLE);
		lstEventsSearched.setVisibility(View.VISIBLE);
	}

	/**
	 * Leaves search mode: the calendar shows again and both lists are hidden.
	 */
	final void setViews()
	{
		findViewById(R.id.calendar1).setVisibility(View.VISIBLE);
		lstEvents.setVisibility(View.INVISIBLE);
		lstEventsSearched.setVisibility(View.INVISIBLE);
	}

    /**
     * Handles the banner images and the navigation buttons. Cases that break share the
     * startActivityForResult at the end; cases that return start their own screen or do nothing.
     */
    @Override
    public void onClick(View v) {
    	Bundle bundle = new Bundle();
    	Intent i;
    	switch (v.getId())
    	{
    	// banner ad
    	case R.id.imageView1:
    	case R.id.imageView2:
    	{
    		// If AdsDb has no record for the stored AdId, adData stays the empty instance made
    		// here.
    		GetAdsXmlData adData = new GetAdsXmlData();
    		String adIdStr = "are we getting the correct appidhere = "
    				+ SharedPrefMgr.getInt(getApplicationContext(), "AdId");
    		int adId = SharedPrefMgr.getInt(getApplicationContext(), "AdId");
    		Return adResult = new AdsDb(this).getData(adId);
    		if (adResult != null && adResult.getStatus()) {
    			adData = (GetAdsXmlData) adResult.getData();
    			String nameStr = "name = " + adData.getName();
    			String urlStr = "url = " + adData.getUrl();
    			String imageStr = "image = " + adData.getImage();
    			String mediaStr = "media_file = " + adData.getVideo();
    			String plainStr = "plain_file = " + adData.getPlainUrl();
    			String gotoStr = "goto_site_url = " + adData.getGotoSiteUrl();
    		}
    		// The click is reported and logged before the checks below, so it counts even when the
    		// video is still downloading or the server cannot be reached.
    		new AdClickTask(this).execute();
    		FlurryAgent.logEvent("Ad_Clicks");
    		// Set here and cleared just before the plain link opens, so the check further down
    		// passes on this path.
    		SharedPrefMgr.setBool(this, "isShowBannerLink", true);
    		String videoName = SharedPrefMgr.getString(this, "BannerVideoURL");
    		// The video is looked for in the app's files directory under the name stored as
    		// BannerVideoURL; a missing file has length 0.
    		long downloadedSize = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + videoName)
    				.length();
    		String downloadedStr = "Video Filesize Currently Downloaded=  " + downloadedSize;
    		// The full download URL is stored under that name plus "_url"; a malformed value
    		// leaves url null and actualSize 0, so the size check below lets the video through.
    		String videoUrlStr = SharedPrefMgr.getString(this, videoName + "_url");
    		URL url;
    		try {
    			url = new URL(videoUrlStr);
    		} catch (MalformedURLException e) {
    			String errorStr = "Error: " + e.getMessage();
    			e.printStackTrace();
    			url = null;
    		}
    		long actualSize = 0L;
    		if (url != null) {
    			try {
    				// The full size comes from the server; any failure shows a toast and ends the
    				// click without opening anything.
    				actualSize = BaseActivity.readContentLength(url);
    				String sizeStr = "Video whole Filesize: " + actualSize;
    			} catch (IOException e) {
    				String errorStr = "Error: " + e.getMessage();
    				Toast.makeText(this,
    						"Currently having trouble connecting to the server now.  Please try again later.",
    						Toast.LENGTH_SHORT).show();
    				return;
    			} catch (Exception e) {
    				String errorStr = "Error: " + e.getMessage();
    				Toast.makeText(this,
    						"Currently having trouble connecting to the server now.  Please try again later.",
    						Toast.LENGTH_SHORT).show();
    				return;
    			}
    		}
    		try {
    			if (v.getTag() != null) {
    				if (!SharedPrefMgr.getString(this, "BannerVideoURL").equals("")) {
    					String logStr = "logging the url here to check if it is an image = "
    							+ SharedPrefMgr.getString(getApplicationContext(), "BannerVideoURL");
    					// The percentage is worked in long before dividing, e.g. 3,000,000 of
    					// 12,000,000 bytes gives 25%; actualSize is above zero here because it
    					// exceeds downloadedSize.
    					if (downloadedSize < actualSize) {
    						String sizesStr = "downloadedVidSize= " + downloadedSize + "  actualVidSize= " + actualSize;
    						Toast.makeText(this,
    								"Video for this still downloading\n" + (int) (downloadedSize * 100L / actualSize)
    								+ "% downloaded so far...", Toast.LENGTH_SHORT).show();
    						((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(28L);
    						return;
    					}
    					Bundle videoBundle = new Bundle();
    					videoBundle.putInt("videoToPlay", 5);
    					// The view's tag is the ad URL set by updateAds or onResume.
    					videoBundle.putString("clicked_URL", v.getTag().toString());
    					videoBundle.putString("gotoSite_URL", adData.getGotoSiteUrl());
    					Intent videoIntent = new Intent(this, Video.class);
    					videoIntent.putExtras(videoBundle);
    					startActivity(videoIntent);
    					overridePendingTransition(R.anim.slide_up, 0);
    					return;
    				}
    				if (SharedPrefMgr.getBool(this, "isShowBannerLink")) {
    					SharedPrefMgr.setBool(this, "isShowBannerLink", false);
    					String clickedStr = "clicked url is:" + v.getTag().toString();
    					String plainUrl = adData.getPlainUrl();
    					// Ads without a video open their plain URL in whatever app handles
    					// ACTION_VIEW.
    					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(plainUrl)));
    					overridePendingTransition(R.anim.slide_up, 0);
    					return;
    				}
    			}
    			// A banner view with no tag does nothing; any exception above also just ends the
    			// click.
    			return;
    		} catch (Exception e) {
    			String errorStr = "" + e.toString();
    			return;
    		}
    	}

    	// my calendars
    	case R.id.imgMyCalendars:
    		i = new Intent(v.getContext(), MyCalendarsActivity.class);
    		break;

    	// add calendar
    	case R.id.imgAddCalendars:
    		i = new Intent(v.getContext(), AddCalendarActivity.class);
    		break;

    	// add event for today at 10:00
    	case R.id.imgAddEvents:
    	{
    		Calendar now = Calendar.getInstance();
    		// AddEventActivity2 gets today's date with a 0-based month, as Calendar gives it, and
    		// a 10:00 start.
    		i = new Intent(v.getContext(), AddEventActivity2.class);
    		i.putExtra("intDay", now.get(Calendar.DAY_OF_MONTH));
    		i.putExtra("intMonth", now.get(Calendar.MONTH));
    		i.putExtra("intYear", now.get(Calendar.YEAR));
    		i.putExtra("intHour", 10);
    		i.putExtra("intMinute", 0);
    		break;
    	}

    	case R.id.AboutUsWrapper:
    		// An about-us image URL picks AboutUsActivity2; without one AboutUsActivity opens.
    		if (Session.getAboutUsImgUrl1(this) != null && Session.getAboutUsImgUrl1(this).length() > 0) {
    			i = new Intent(v.getContext(), AboutUsActivity2.class);
    			break;
    		}
    		i = new Intent(v.getContext(), AboutUsActivity.class);
    		break;

    	// back to the dashboard
    	case R.id.imgLogoDashboard:
    	{
    		// FromDashBailOut is set for the dashboard to read, and CLEAR_TOP returns to a
    		// dashboard already in the task instead of stacking a new one; this activity then
    		// finishes.
    		SharedPrefMgr.setBool(getApplicationContext(), "FromDashBailOut", true);
    		Intent intent1 = new Intent(v.getContext(), DashboardActivity3.class);
    		intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(intent1);
    		overridePendingTransition(R.anim.slide_up, 0);
    		this.finish();
    		return;
    	}

    	// what's on
    	case R.id.NewsWrapper:
    		startActivity(new Intent(v.getContext(), WhatsOnActivity.class));
    		overridePendingTransition(R.anim.slide_up, 0);
    		return;

    	// offers
    	case R.id.DiscountsWrapper:
    	{
    		String flagMsg = "value of hasOffersRun = "
    				+ SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun");
    		// offers_click ends up equal to hasOffersRun before the offers list opens.
    		if (SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun") == false)
    		{
    			SharedPrefMgr.setBool(getApplicationContext(), "offers_click", false);
    		}
    		else
    		{
    			SharedPrefMgr.setBool(getApplicationContext(), "offers_click", true);
    		}
    		flagMsg = "value of offers_click = "
    				+ SharedPrefMgr.getBool(getApplicationContext(), "offers_click");
    		Intent intent3 = new Intent(v.getContext(), OffersListActivity4.class);
    		startActivity(intent3);
    		overridePendingTransition(R.anim.slide_up, 0);
    		return;
    	}

    	// favourites
    	case R.id.FaveWrapper:
    	{
    		// Favourites open the same OffersListActivity4, told apart by fave_click.
    		SharedPrefMgr.setBool(getApplicationContext(), "fave_click", true);
    		Intent intent5 = new Intent(v.getContext(), OffersListActivity4.class);
    		startActivity(intent5);
    		overridePendingTransition(R.anim.slide_up, 0);
    		return;
    	}

    	// about us
    	case R.id.MoreWrapper:
    	{
    		// Same choice as AboutUsWrapper, but started here with its own transition.
    		Intent aboutIntent;
    		if (Session.getAboutUsImgUrl1(DiaryMonthActivity4.this) != null && Session.getAboutUsImgUrl1(DiaryMonthActivity4.this).length() > 0)
    		{
    			String tag = getClass().getName();
    			aboutIntent = new Intent(v.getContext(), AboutUsActivity2.class);
    		}
    		else
    		{
    			aboutIntent = new Intent(v.getContext(), AboutUsActivity.class);
    		}
    		startActivityForResult(aboutIntent, 0);
    		overridePendingTransition(R.anim.slide_up, 0);
    		return;
    	}

    	default:
    		return;
    	}
    	// Reached only by the cases that break, each of which assigns i.
    	startActivityForResult(i, 0);
    	overridePendingTransition(R.anim.slide_up, 0);
    }

	/**
	 * Redraws the current banner from preferences and schedules a refresh when ads exist, then
	 * restarts the activity if the event db was just updated.
	 */
	@Override
	protected void onResume() {
		super.onResume();
        AppEventsLogger.activateApp(this);
		if (!adsQueue.isEmpty()) {

		try {
			String bitmap_tag = "";
			String image_str = SharedPrefMgr.getString(this, "BannerImage_BitMap");
			 bitmap_tag = SharedPrefMgr.getString(this, "BannerImage_Tag");

			// The Base64 image stored by updateAds is decoded back; when the stored text is empty
			// the views are left unchanged, and a decode failure is swallowed by the catch.
			byte [] encodeByte= Base64.decode(image_str);
			Bitmap bitmap= BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);

				// GONE on imageView2 means imageView1 is on screen, so the stored ad goes back
				// into whichever view shows.
				if (imageView2.getVisibility() == View.GONE) {
					if (image_str.equalsIgnoreCase("") == false) {
						imageView1.setImageBitmap(bitmap);
						imageView1.setTag(bitmap_tag);
					}
				}
				else {
					if (image_str.equalsIgnoreCase("") == false) {
						imageView2.setImageBitmap(bitmap);
						imageView2.setTag(bitmap_tag);
					}
				}

			} catch (Exception e) {
				String error = getClass().getName();
				String errorstr = e.toString();
	   		}

			// The next ad is requested 200 ms after resuming; onPause removes the request if the
			// activity leaves first.
			adsHandler.postDelayed(runnable, 200);
		}

		  	// After an event db update the download service is started and the activity relaunches
		  	// itself with its own intent; the new instance's onCreate then waits for that service.
		  	// Skipped while a list load runs.
		  	if (SharedPrefMgr.getBool(this, "justUpdatedEventDb") && isLoadEventsListRunning == false) {
				final Intent msv = new Intent(this, DownloadEventsService.class);
				startService(msv);

				Intent intent1 = getIntent();
				finish();
				startActivity(intent1);
			}

	}

	/**
	 * Drops a pending banner refresh so updateAds does not run while paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	    if(runnable !=null) {
			String name = getClass().getName();
			adsHandler.removeCallbacks(runnable);
	    }
	}

	/**
	 * The Flurry session opens here and closes in onStop, one pair per visible period.
	 */
	@Override
    protected void onStart()
    {
           super.onStart();
           FlurryAgent.onStartSession(this, Config.getFlurryId(this));
    }

    @Override
    protected void onStop()
    {
           super.onStop();
           FlurryAgent.onEndSession(this);
    }

    /**
     * Scans the running services for DownloadEventsService by class name; onCreate polls this
     * while waiting for the download.
     */
    private boolean isDownloadeEventServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DownloadEventsService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts back presses in the backpressCount preference; each press schedules a reset two
     * seconds later, and a second press before that vibrates and returns to the dashboard. E.g.
     * presses 1.5 s apart reach 2, while presses 3 s apart never do.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String tag = getClass().getName();
            String offersRunMsg = "value of hasOffersRun = " + SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun");
            // Reload is turned off on every back press once offers have run.
            if (SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun")) {
                SharedPrefMgr.setBool(this, "Reload", false);
            }
            String offersClickMsg = "value of offers_click = " + SharedPrefMgr.getBool(getApplicationContext(), "offers_click");
            // the back press count is reset after two seconds
            new Handler().postDelayed(new BackPressResetRunnable(this), 2000L);
            SharedPrefMgr.setInt(this, "backpressCount", SharedPrefMgr.getInt(this, "backpressCount") + 1);
            String backPressMsg = "backpresscount = " + SharedPrefMgr.getInt(this, "backpressCount");
            if (SharedPrefMgr.getInt(this, "backpressCount") == 2) {
                SharedPrefMgr.setInt(this, "backpressCount", 0);
                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(28L);
                bailOut();
            }
        }
        // The key is still passed on to the default handling, whether or not the dashboard was
        // opened.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same return to the dashboard as the logo button, used by the double back press.
     */
    private void bailOut() {
        SharedPrefMgr.setBool(getApplicationContext(), "FromDashBailOut", true);
        Intent intent = new Intent(this, DashboardActivity3.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, 0);
        finish();
    }

	/**
	 * Search results, filled by EventSearchWatcher with rows taken from viewListAdapter2 and shown
	 * through viewListAdapter2copy.
	 */
	final ArrayList<HashMap<String, String>> hashMapListForListViewcopy = new ArrayList<HashMap<String, String>>();
	private ListView lstEvents, lstEventsSearched;
		/**
		 * TextWatcher for searching text
		 */
	private final TextWatcher textWatcher = new EventSearchWatcher(this);

}
