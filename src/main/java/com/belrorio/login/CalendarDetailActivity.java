/*
 * Shows one calendar's upcoming events in a list, lets the user subscribe to or unsubscribe from
 * that calendar, and rotates an ad banner. onCreate reads the calendar ID and mode from the intent
 * extras, opens the calendar, events and ads databases and fills the ad queue.
 * LoadCalendarDetailsList calls loadCalendarDetails on a worker thread, and that method builds
 * adapterForList for the list view. The action buttons start AddCalendar or RemoveCalendar, which
 * read calendarId, calDb and the private and default flags from package-visible fields. onResume
 * restores the last banner from shared preferences and posts one ad refresh, which onPause and
 * onStop cancel.
 */
package com.belrorio.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.belrorio.login.database.datasource.EventsDb;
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
import com.belrorio.login.xml.EventXmlData;
import com.belrorio.login.xml.GetAdsXmlData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint("DefaultLocale")
public class CalendarDetailActivity extends BaseActivity implements View.OnClickListener
{
  @SuppressWarnings("unused")
	private static final String TAG = "CalendarDetailActivity";
  private String apiURL;
  private boolean isOffers;
  private Button calendar_process_btn; //For subscribe or unsubscribe
  private Button calendarProcessButtonUnsubscribe;
  /**
   * Created during field initialisation on the main thread, so runnable runs on that thread; it is
   * posted in onResume and removed in onPause and onStop.
   */
  private final Handler adsHandler = new Handler();
  private final Runnable runnable = new AdRefreshRunnable (this);
  private ImageView imageView1,imageView2;
  private boolean first_run;
  /**
   * Ad queue shared through Session; updateAds dequeues from it, and onResume schedules a refresh
   * only when it is not empty.
   */
  private CircularQueue adsQueue;
  private AdsDb adsDb;
  private EventsDb eventsDb;
  /**
   * Static, so it outlives this activity; onCreate appends ads from the database to it when the
   * Session queue is empty and then hands it to Session.
   */
  private static CircularQueue adsData = new CircularQueue();
  /**
   * Calendar ID as a string from the intent extras; the async tasks parse it with
   * Integer.parseInt, so it must hold digits.
   */
  String calendarId;
  ListView lstcalendetails;
  SimpleAdapter adapterForList;
  CalendarDb calDb;
  /**
   * Set from the calendar database in unsubscribe mode, or from the server list after a subscribe;
   * when either flag is true the remove button is hidden.
   */
  boolean calPrivate = false;
  boolean calDefault = false;
  /**
   * Indexed by Calendar.MONTH, which is 0 for January.
   */
  private final String months[] = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sept","Oct","Nov","Dec"};
  /**
   * Indexed by Calendar.DAY_OF_WEEK minus 1, since Sunday is 1.
   */
  private final String days[] = {"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};
  /**
   * True when the screen was opened from any caller other than the add-calendar screen. It
   * switches the action button to unsubscribe and lets loadCalendarDetails read from the local
   * cache.
   */
  boolean doUnsubscribe = false;
  final void updateAds ()
  {
    GetAdsXmlData ad;
    RelativeLayout bannerLayout = (RelativeLayout)this.findViewById(R.id.bannerLayout);
    Object obj = null;
    try
    {
      if (first_run)
      {
        obj = adsQueue.dequeue();
        first_run = false;
      }
      else
      {
        // Keeps dequeuing while the ad has the same ID as the one last shown, which is stored
        // under "AdId". At most three extra dequeues are made, so a queue holding only that ad
        // still yields it.
        int current_ad_id = SharedPrefMgr.getInt(getApplicationContext(), "AdId");
        obj = adsQueue.dequeue();
        int onqueue_ad_id = ((GetAdsXmlData)obj).getId();
        
        String s_current_ad_id = "current_ad_id: " + current_ad_id;
        String s_onqueue_ad_id = "onqueue_ad_id: " + onqueue_ad_id;
        int i = 0;
        while (current_ad_id == onqueue_ad_id && i<3 ) 
        {
          obj = adsQueue.dequeue();
          onqueue_ad_id = ((GetAdsXmlData)obj).getId();
          s_current_ad_id = "current_ad_id: " + current_ad_id;
          s_onqueue_ad_id = "onqueue_ad_id: " + onqueue_ad_id;
          i++;
        }
      }
    }
    catch (Exception ex)
    {
      // Any failure while dequeuing is swallowed. obj then keeps the last value it reached, or
      // null if the first dequeue threw, and null skips the banner update.
      String s = this.getClass().getName();
      ex.toString();
    }

    if(obj != null)
    {
      ad = (GetAdsXmlData)obj;
      FileInputStream fis = null;
      try
      {
        fis = this.openFileInput(ad.getImage());
        Bitmap bitmap = BitmapFactory.decodeStream(fis);
        /**
         * Pass the bitmap on SharedPrefs 
         * 
         */
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The image is re-encoded as JPEG at quality 100 and stored as Base64 text, so onResume
        // can redraw the same banner without opening the file.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        // AdId is written before LogImpression starts below, because that task reads this
        // preference to know which ad to report.
        SharedPrefMgr.setInt(this.getApplicationContext(), "AdId", ad.getId());
        byte[] byte_arr = stream.toByteArray();
        String bitMapimageString = Base64.encodeBytes(byte_arr);
        SharedPrefMgr.setString(this, "BannerImage_BitMap", bitMapimageString);
        SharedPrefMgr.setString(this, "BannerImage_Tag",ad.getUrl());
        // The two image views alternate. The hidden view gets the new bitmap and tag, and a
        // FlipAnimator is started on the banner with the other view first and the new view's half
        // width and half height.
        if(imageView2.getVisibility() == View.GONE)
        {
          imageView2.setImageBitmap(bitmap);
          imageView2.setTag(ad.getUrl());
          String urlMsg = "" + ad.getUrl();
          bannerLayout.startAnimation(new FlipAnimator(imageView1, imageView2, imageView2.getWidth()/2, imageView2.getHeight()/2));
        }
        else
        {
          imageView1.setImageBitmap(bitmap);
          imageView1.setTag(ad.getUrl());
          String urlMsg = "" + ad.getUrl();
          bannerLayout.startAnimation(new FlipAnimator(imageView2, imageView1, imageView1.getWidth()/2, imageView1.getHeight()/2));
        }
        // When this ad has no video, the video preferences are cleared to empty strings, so a
        // reader never gets the previous ad's link.
        if (ad.getVideo() != null)
        {
          String videoMsg = "and the video link for this is: " + ad.getVideo();
          String s_b4_setStr2 = "and the video title for this is: " + ad.getName();
          SharedPrefMgr.setString(this.getApplicationContext(), "BannerVideoURL", ad.getVideo());
          SharedPrefMgr.setString(this.getApplicationContext(), "BannerVideoTitle", ad.getName());
        }
        else
        {
          String videoMsg = "this is null video: " + ad.getVideo();
          String s_b4_setStr2 = "and the video title for this is: " + ad.getName();
          SharedPrefMgr.setString(this.getApplicationContext(), "BannerVideoURL", "");
          SharedPrefMgr.setString(this.getApplicationContext(), "BannerVideoTitle", "");
        }
        // Impressions go to Flurry and the server only when the application label is not the test
        // account label.
        String t = getString(this.getApplication().getApplicationInfo().labelRes);
        if(!t.equals("PP-Test Account")) 
        {
          FlurryAgent.logEvent("Ad_Impressions");
          new LogImpression(this).execute();
        }
      }
      catch (Exception ex){}
      finally
      {
        // The finally block closes the stream even when decoding or saving failed; an error
        // anywhere above silently stops the rest of the update.
        if (fis != null)
        {
          try { fis.close(); } catch (Exception ex) {}
        }
      }
    }
  }

  @Override
  protected void onPause() 
  {
    super.onPause();
    /**
     * Stop handler loop.
     */
    if(runnable!=null)
    {
      // Dropping the pending refresh means no ad rotation fires while the screen is paused.
      adsHandler.removeCallbacks(runnable);
    }
    calDb.close();
    eventsDb.close();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Flurry sessions are opened here and ended in onStop, covering the period the screen is
    // visible.
    FlurryAgent.onStartSession(this, Config.getFlurryId(this));
  }
  
  @Override
  public void onStop() {
    super.onStop();
    /**
     * If runnable object is not empty, stop the callback
     */
    if(runnable!=null)
    {
      adsHandler.removeCallbacks(runnable);
    }
    FlurryAgent.onEndSession(this);
  }

  @Override 
  protected void onResume() 
  {
    super.onResume();
    AppEventsLogger.activateApp(this);
    // The event list is reloaded on every resume, so changes made on other screens appear when the
    // user returns.
    LoadCalendarDetailsList loadCalEvents = new LoadCalendarDetailsList(this);
    loadCalEvents.execute();
    // adsQueue is assigned in onCreate, which runs before onResume; an empty queue means no banner
    // refresh is scheduled.
    if(adsQueue.isEmpty() == false)
    {
      try
      {
        String imgDecodableString = SharedPrefMgr.getString(this, "BannerImage_BitMap");
        String tag = SharedPrefMgr.getString(this, "BannerImage_Tag");

        byte[] imageAsBytes = Base64.decode(imgDecodableString);
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0,imageAsBytes.length);
        // When imageView2 is gone, imageView1 is the one showing, so the saved banner is put into
        // whichever view is visible.
        if(imageView2.getVisibility() == View.GONE)
        {
          if(!imgDecodableString.equalsIgnoreCase(""))
          {
            imageView1.setImageBitmap(bitmap);
            imageView1.setTag(tag);
          }
        }
        else
        {
          if(!imgDecodableString.equalsIgnoreCase(""))
          {
            imageView2.setImageBitmap(bitmap);
            imageView2.setTag(tag);
          }
        }
      }
      catch (Exception ex)
      {
        String s= this.getClass().getName();
        ex.toString();
      }
      // A single refresh is posted 200 ms later; updateAds does not post again, so each resume
      // triggers one rotation.
      adsHandler.postDelayed(runnable, 200);
    }
  }

  @Override 
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_calendardetail_3);
    Constants.checkAndRestoreCurentLocation(TAG);
    apiURL = Config.getUrlApi(this);
    isOffers = Config.isPokitPalOffers(this);
    
    imageView1 = (ImageView)this.findViewById(R.id.imageView1);
    imageView2 = (ImageView)this.findViewById(R.id.imageView2);
    findViewById(R.id.btn_today).setOnClickListener(this);
    
    /**
     * This value will be changed depending on the state of the calendar (the value will depend on
     * whether the calendar is "private" or "default" which could not be subscribed/unsubscribed)
     */
    calendar_process_btn = (Button)findViewById(R.id.btn_calendarProcess);
    calendar_process_btn.setOnClickListener(this);
    findViewById(R.id.btn_calendarProcess2).setOnClickListener(this);
    
    RelativeLayout bannerLayout = (RelativeLayout)this.findViewById(R.id.bannerLayout);
    bannerLayout.setBackgroundResource(R.drawable.bannerlayout);
    LinearLayout layout2 = (LinearLayout)this.findViewById(R.id.linearLayout2);
    layout2.setBackgroundResource(R.drawable.bannerlayout);
    //update ux title
    if (apiURL.contains("urbanest"))
    {
      TextView btnUreward = (TextView)this.findViewById(R.id.ureward_text);
      btnUreward.setText("uReward");
    }
    
    TextView txtCalTitle = (TextView)findViewById(R.id.txtCalendarTitle);
    TextView txtCalSummary = (TextView)findViewById(R.id.txtCalendarSumm);

    // Let us get the arguments passed from calling activity if exists
    Bundle extras = this.getIntent().getExtras();
    // The databases are created before the extras are read, because the mode check below queries
    // calDb.
    calDb = new CalendarDb(this);
    eventsDb = new EventsDb(this);
    adsDb = new AdsDb(this);
    if (extras != null)
    {
      String requestingActivity=extras.getString("requestingActivity");
      calendarId = extras.getString("txtCalendarId");
      txtCalTitle.setText(extras.getString("txtCalendarTitle"));
      txtCalSummary.setText(extras.getString("txtCalendarSumm"));  
      // A null caller or the add-calendar screen means subscribe mode: the first button stays and
      // the second is hidden. Any other caller means unsubscribe mode: the first button is hidden
      // and calendar_process_btn is repointed at btn_calendarProcess2, so later visibility changes
      // act on that button.
      if (requestingActivity == null || requestingActivity.equals("AddCalendarActivity"))
      {
        calendarProcessButtonUnsubscribe = (Button) findViewById(R.id.btn_calendarProcess2);
        calendarProcessButtonUnsubscribe.setVisibility(View.GONE);
      } 
      else 
      {
        doUnsubscribe = true;
        calendar_process_btn.setVisibility(View.GONE);
        calendar_process_btn = (Button) findViewById(R.id.btn_calendarProcess2);
      }
    }
    String calendarId = this.calendarId;
    //Now if calendar exists, we should check if is private or default
    if(doUnsubscribe)
    {
      // A null result leaves the flag at its false default; an Integer of 1 sets it.
      Object o = calDb.getColumnData(Integer.parseInt(this.calendarId), "calendarPrivate", 2);
      if(o!=null)	calPrivate=(((Integer)o).intValue()==1)?true:false;
      o = calDb.getColumnData(Integer.parseInt(this.calendarId), "calendarDefault", 2);
      if(o!=null)	calDefault=(((Integer)o).intValue()==1)?true:false;
      // Because calendar_process_btn now refers to btn_calendarProcess2, this hides the remove
      // button for private or default calendars, so they cannot be unsubscribed here.
      if(calPrivate==true || calDefault==true) calendar_process_btn.setVisibility(View.GONE);
      //If the calendar is private or default, remove CREATE button. 
    } 
    LoadCalendarDetailsList loadCalEvents = new LoadCalendarDetailsList(this);
    loadCalEvents.execute();
    // Ads come from the Session queue first, and are loaded from the ads database only when that
    // queue is empty.
    adsQueue = Session.getAdsData();
    if (adsQueue.isEmpty()) //if no file on queue, retrieve from database
    {
      Return ret = adsDb.getAll();
      if(ret != null && ret.getStatus()) 
      {
        @SuppressWarnings("unchecked")
        List<GetAdsXmlData> lstAdsData = (List<GetAdsXmlData>)ret.getData();
        for(GetAdsXmlData stuff : lstAdsData) 
        {
          adsData.enqueue(stuff);
        }
        // The filled static queue is stored in Session and read back, so adsQueue refers to what
        // Session now holds.
        Session.setAdsData(adsData); 
        adsQueue = Session.getAdsData();
      }
      else
      {
        // When the database read fails the banner is hidden. If the read succeeds with no rows,
        // the banner stays visible, but onResume schedules nothing because the queue is still
        // empty.
        adsHandler.removeCallbacks(runnable);
        RelativeLayout bannerLayoutOut = (RelativeLayout)this.findViewById(R.id.bannerLayout);
        bannerLayoutOut.setVisibility(View.GONE);
      }
    }
  }
  /**
   * Runs on LoadCalendarDetailsList's worker thread and returns the server or cache result; on
   * success it also leaves a new adapterForList for that task's onPostExecute to attach.
   */
  public Return loadCalendarDetails ()
  {
    Return returnValue = null;
    // Query range: from today up to six months ahead.
    Calendar fromCal = Calendar.getInstance();
    // Adding zero months keeps today's date. The end bound is the same day six months ahead, so a
    // month index of 10 plus 6 becomes index 4 of the next year.
    fromCal.add(Calendar.MONTH, 0);
    Calendar toCal = Calendar.getInstance();
    toCal.add(Calendar.MONTH,6);
    String fromDate = String.format("%02d-%02d-%02d %02d:%02d:%02d", 
        fromCal.get(Calendar.YEAR),fromCal.get(Calendar.MONTH)+1,fromCal.get(Calendar.DAY_OF_MONTH),0,0,0);
    String toDate = String.format("%02d-%02d-%02d %02d:%02d:%02d", 
        toCal.get(Calendar.YEAR),toCal.get(Calendar.MONTH)+1, toCal.get(Calendar.DAY_OF_MONTH),23,59,59);

    // The cache is used only in unsubscribe mode with a non-empty events table; getDataByDate gets
    // the same formatted bounds as the server query.
    if(eventsDb.isEmpty()==true || doUnsubscribe==false) //If there's no events on db OR if it's a subscription
    {
      returnValue=PokitPalApi.getEventsByDates(getApplicationContext(), SharedPrefMgr.getString(this, "sessionID"), calendarId, fromDate, toDate);	
    } 
    else 
    {
      returnValue=eventsDb.getDataByDate(fromDate, toDate, calendarId);	
    }
    // Event times are expected in this pattern, and the split steps below rely on its single space
    // and its colons.
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String eventDateString;
    String eventEndDateString;
    String string;
    Date startDate;
    String startdate = "";
    Date endDate;
    Calendar startCal;
    Calendar endCal;
    String[] tempStartFormat;
    String strTemp="";
    String startTime="";
    String hour="";
    String minute="";
    String endTime="";
    String endStrTemp="";
    String[] tempFormat;
    int hourInt;
    int endHourInt;
    String endHour;
    String endMinute;
    String end = this.getClass().getName();
    String event_status = "Event status: " + returnValue.getStatus();
    if(returnValue.getStatus())
    {
      // Use the List as a convenience as opposed to the Return instance thrown back from the server.
      @SuppressWarnings("unchecked")
      List<EventXmlData> listOfEvents = (List<EventXmlData>)returnValue.getData();
      // Sorts by start time, earliest first. Events with a null or unparseable start sort last.
      Collections.sort(listOfEvents, new Comparator<EventXmlData>()
      {
		    @Override
				public int compare (EventXmlData object1, EventXmlData object2)
				{
				  int retVal = -1;
	        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				  Date dateObject1 = null;
				  Date dateObject2 = null;
				  try
				  {
				    if (object1.getEventStartDateTime() != null)
				    {
				      dateObject1 = format.parse(object1.getEventStartDateTime());
				    }
				  }
				  catch (ParseException ex)
				  {
				    String s = this.getClass().getName();
				    ex.toString();
				  }
				  try
				  {
				    if (object2.getEventStartDateTime() != null)
				    {
				      dateObject2 = format.parse(object2.getEventStartDateTime());
				    }
				  }
				  catch (ParseException ex)
				  {
				    ex.toString();
				  }
				  if (dateObject1 == null)
				  {
				    retVal = (dateObject2 == null) ? 0 : 1;
				  }
				  else if (dateObject2 == null)
				  {
				    retVal = -1;
				  }
				  else
				  {
				    retVal = dateObject1.compareTo(dateObject2);
				  }
				  return retVal;
				}
			});  
      List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
      String sizeOfArray = "Size of Array: " + listOfEvents.size();
      for(EventXmlData event:listOfEvents)
      {
        // Each row map holds the seven keys bound to views plus extra values such as eventId,
        // which CalendarEventClickListener reads when the row is tapped.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("txtEventName", event.getEventName());
        map.put("txtAddress", event.getEventLocation());
        map.put("txtTitle", event.getEventName());
        map.put("txtDesc", event.getEventDescription());
        map.put("latitude", String.valueOf(event.getEventLatitude()));
        map.put("longitude", String.valueOf(event.getEventLongitude()));
        map.put("eventId", String.valueOf(event.getEventId()));
        try
        {
          //Get the date of the event to be presented in the row from the event instance object
          if(event.getEventStartDateTime() != null && event.getEventEndDateTime() != null)
          {
            eventDateString = event.getEventStartDateTime();
            eventEndDateString = event.getEventEndDateTime();
            startDate = format.parse(eventDateString);
            endDate = format.parse(eventEndDateString);
            // Capture date as an instance of a calendar.
            startCal = Calendar.getInstance();
            startCal.setTime(startDate);
            // Set the capture time of the event for the end date
            endCal = Calendar.getInstance();
            endCal.setTime(endDate);
            //get the time part from the event
            string = event.getEventStartDateTime();
            startdate = string;
            // Splitting on the space and then on colons turns a time such as 14:05:00 into [14,
            // 05, 00]. The loop runs once per part, but only its first pass is kept.
            tempStartFormat = string.split(" ");
            String time = tempStartFormat[1];
            tempStartFormat = time.split(":");
            for(int i=0;i<tempStartFormat.length;i++)
            {
              hourInt = Integer.parseInt(tempStartFormat[0]);
              // Hours above 12 lose 12 and get PM, 12 stays as 12 PM, and anything lower is AM. So
              // 14:05 gives " 2:05 PM" and 00:30 gives " 0:30 AM"; minutes keep their leading zero
              // and the result starts with a space.
              if(hourInt>12)//subtract 12 hours and append PM to time.
              {
                hour = String.valueOf(hourInt-12);
                strTemp = "PM";	
              }
              else if(hourInt==12)
              {
                hour = String.valueOf(hourInt); 
                strTemp = "PM";
              }
              else
              {
                hour = String.valueOf(hourInt); 
                strTemp = "AM"; 
              }
              minute = tempStartFormat[1];
              if(i==0)
              {
                startTime = " "+"" + hour+":"+minute+" "+strTemp;
              }
            }

            String endTimeString = event.getEventEndDateTime();

            tempFormat = endTimeString.split(" ");
            String endTime2 = tempFormat[1];
            tempFormat = endTime2.split(":");

            // The end time is converted the same way as the start time.
            for(int i = 0;i<tempFormat.length;i++)
            {
              endHourInt = Integer.parseInt(tempFormat[0]);
              if(endHourInt>12)//subtract 12 hours and append PM to time.
              {
                endHour = String.valueOf(endHourInt-12);
                endStrTemp = "PM";	
              }
              else if(endHourInt==12){
                endHour = String.valueOf(endHourInt);
                endStrTemp = "PM";
              }
              else
              {
                endHour = String.valueOf(endHourInt);
                endStrTemp = "AM";
              }
              endMinute = tempFormat[1];
              if(i==0){
                endTime = " "+""+endHour+":"+endMinute+" "+endStrTemp;
              }													
            }

            // Only the start values feed visible fields; the end day, date, month and year are
            // stored in the map but are not bound by the from and to arrays below.
            map.put("txtDay", days[startCal.get(Calendar.DAY_OF_WEEK) - 1]);
            map.put("txtDate", String.valueOf(startCal.get(Calendar.DAY_OF_MONTH)));
            map.put("txtMonth", months[startCal.get(Calendar.MONTH)]);
            map.put("txtYear", String.valueOf(startCal.get(Calendar.YEAR)));
            map.put("txtStartTime", startTime);
            // Setting end time
            map.put("txtEndDay", days[endCal.get(Calendar.DAY_OF_WEEK) - 1]);
            map.put("txtEndDate", String.valueOf(endCal.get(Calendar.DAY_OF_MONTH)));
            map.put("txtEndMonth", months[endCal.get(Calendar.MONTH)]);
            map.put("txtEndYear", String.valueOf(endCal.get(Calendar.YEAR)));
            map.put("txtEndTime", endTime);
          }
          else
          {
            // Events without start or end are left out of the list.
            continue;
          }
        }
        catch (ParseException ex)
        {
          // A date that fails to parse keeps the row but blanks every date and time field.
          map.put("txtDay", "" );
          map.put("txtDate","");
          map.put("txtMonth", "");
          map.put("txtYear", "");
          map.put("txtStartTime", "");
          // Setting end time
          map.put("txtEndDay","");
          map.put("txtEndDate","");
          map.put("txtEndMonth","");
          map.put("txtEndYear","");
          map.put("txtEndTime", "");
          String s = ex.toString(); 
        }
        fillMaps.add(map);
      }
      // from and to must keep the same length and order, since they pair each map key with a view
      // in the row layout.
      String[] from = { "txtDay", "txtDate", "txtMonth", "txtEventName", "txtStartTime","txtEndTime", "txtAddress" };
      int[] to = { R.id.txtDay, R.id.txtDate, R.id.txtMonth, R.id.txtEventName, R.id.txtStartTime, R.id.txtEndTime, R.id.txtAddress };
      adapterForList = new MyCalendarAdapter(this, fillMaps, R.layout.calendareventstest_3, from, to);
    }
    else
    {
      returnValue.getData();
    }
    return returnValue;

  }
  @Override
  public boolean onKeyDown (int keyCode, KeyEvent event) 
  {
    if (keyCode == KeyEvent.KEYCODE_BACK) 
    {
      String s = this.getClass().getName();
      // offers_click is set to the current value of hasOffersRun on every back press.
      if(SharedPrefMgr.getBool(this.getApplicationContext(),"hasOffersRun") == false)
      {
        SharedPrefMgr.setBool(this.getApplicationContext(),"offers_click", false);
      }
      else
      {
        SharedPrefMgr.setBool(this.getApplicationContext(),"offers_click", true);
      }
      // A reset of the counter is posted two seconds after each press, so only two presses within
      // that window reach 2 and trigger bailOut after a 28 ms vibration.
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() 
      {
        public void run(){ 
          //Reset the back press counter after 2 seconds
          SharedPrefMgr.setInt(getApplicationContext(),"backpressCount", 0);
        }
      }, 2000);
      SharedPrefMgr.setInt(this,"backpressCount",SharedPrefMgr.getInt(this,"backpressCount") + 1 );
      String this_should_be_1 = "backpresscount = " + SharedPrefMgr.getInt(this,"backpressCount");
      if(SharedPrefMgr.getInt(this,"backpressCount")== 2)
      {
        SharedPrefMgr.setInt(this,"backpressCount",0);
        Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibe.vibrate(28);
        bailOut();
      }
    }
    // The key is always passed on to the default handling as well, including the press that
    // triggers bailOut.
    return super.onKeyDown(keyCode, event);
  }
  @Override
  public void onClick(View v) 
  {
    switch (v.getId()) 
    {
    case R.id.btn_calendarProcess:
    {
      // The first button subscribes or unsubscribes depending on doUnsubscribe; the second button
      // always unsubscribes.
      if (doUnsubscribe)
      {
        RemoveCalendar removeCal = new RemoveCalendar(this);
        removeCal.execute();
      }
      else
      {
        AddCalendar addCal = new AddCalendar(this);
        addCal.execute();
      }
      break;
    }
    case R.id.btn_calendarProcess2:
    {
      RemoveCalendar removeCal = new RemoveCalendar(this);
      removeCal.execute();
      break;
    }
    default:
      break;
    }
  }

  /**
   * Bail out of the application after statuses have been set.
   * This is called on a double back press.
   */
  private void bailOut ()
  {
    Intent intentClearTop = null;
    SharedPrefMgr.setBool(this.getApplicationContext(),"FromDashBailOut", true);
    // The dashboard is the target only when offers mode is off and the API URL does not contain
    // "base"; otherwise the login screen is used.
    if(!isOffers && !apiURL.contains("base"))
    {
      intentClearTop = new Intent(this, DashboardActivity3.class);
    }
    else
    {
      intentClearTop = new Intent(this, LoginActivity2.class);
    }
    // CLEAR_TOP removes the screens above an existing target instance, and finish then closes this
    // one.
    intentClearTop.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    this.startActivity(intentClearTop);
    this.overridePendingTransition(R.anim.slide_in_right, 0);
    this.finish();
    return;
  }

  /**
   * Built once per activity and attached to the list by LoadCalendarDetailsList after a successful
   * load.
   */
  final AdapterView.OnItemClickListener calendarEventClickedHandler = new CalendarEventClickListener(this);
}
