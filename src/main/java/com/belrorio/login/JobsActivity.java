/*
 * Shows either job or booking links, picked by the int extra "jobsBookingKey", above an ad banner.
 * onCreate reads that category's key/value mappings from UrlMapDb; when there are none,
 * FetchJobsTask or FetchBookingTask fetches them in the background, saves them to the database and
 * reads them back. The display methods turn each mapping into a row whose "txtMoreTag" holds the
 * mapping's value, and LinkClickListener opens the tapped row's link. For the banner, onResume
 * restores the last ad from SharedPreferences and posts one updateAds call; updateAds takes the
 * next ad from the shared Session queue, flips it into view, saves it and logs an impression;
 * onPause cancels the pending call. Pressing back twice within two seconds leaves through bailOut.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.belrorio.login.database.datasource.UrlMapDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.Base64;
import com.belrorio.login.utils.BaseActivity;
import com.belrorio.login.utils.CircularQueue;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.FlipAnimator;
import com.belrorio.login.utils.MoreAdapter;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.GetAdsXmlData;
import com.belrorio.login.xml.UrlMapXmlData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JobsActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "JobsActivity";
	/**
	 * Static, so every instance shares it; each onCreate replaces it, and both fetch tasks use it
	 * to store mappings and read them back.
	 */
	static UrlMapDb urlMapDb;
	/**
	 * Set in onCreate from Session; onResume calls isEmpty on it, so onCreate must have run first.
	 */
	private CircularQueue adsQueue;
	private TextView tv_jobsbookings;
	/**
	 * Read in bailOut together with apiURL to choose the screen to return to.
	 */
	private boolean isOffers;
	/**
	 * The two banner views updateAds alternates between: the new ad goes into imageView2 when
	 * imageView2 is GONE, otherwise into imageView1.
	 */
	private ImageView imageView1, imageView2;
	private SimpleAdapter jobsBookingsListAdapter;
	private String apiURL;
	/**
	 * On the first updateAds call the head of the queue is used without checking it against the
	 * stored "AdId".
	 */
	private boolean first_run = true;
	private static ListView lstJobsBookings;
	
	/**
	 * Rows behind the list adapter; the display methods only append to it, so each call adds rows.
	 */
	private ArrayList<HashMap<String, String>> hashMapJobsBookingsListView = new ArrayList<HashMap<String, String>>();
	
	
	private final Handler adsHandler = new Handler();
	/**
	 * Posted by onResume and removed by onPause and by onCreate when the ad queue is empty; it
	 * runs once per post and does not post itself again.
	 */
	private final Runnable runnable = new Runnable()
	{
		public void run() {
			updateAds();
		}
	}; 
	
	/**
	 * Takes an ad, skipping repeats of the one last shown: stored AdId 5 and queue 5,5,7 dequeues
	 * 5, then 5, then 7, and shows 7. After three skips it takes whatever comes next, even a
	 * repeat. If the queue yields null, getId throws, the catch swallows it and obj stays null, so
	 * nothing is shown.
	 */
	final void updateAds() {
		GetAdsXmlData m;
		Object obj = null;
		
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.adsholder);
		
		try
		{
			if (first_run) {
				obj = adsQueue.dequeue();
				first_run = false;
			} else {
				int current_ad_id = SharedPrefMgr.getInt(getApplicationContext(), "AdId");
				
				obj = adsQueue.dequeue();
				m = (GetAdsXmlData) obj;
				int onqueue_ad_id = m.getId();
				
				{
					String text;
					text = "current_ad_id: " + current_ad_id + " onqueue_ad_id: " + onqueue_ad_id;
				}

			    int safetyNet = 0;
				while ((current_ad_id == onqueue_ad_id) && (safetyNet<3)) {
					/*Skip the ad that is already showing, at most three times*/
						obj = adsQueue.dequeue();
						m = (GetAdsXmlData) obj;
						onqueue_ad_id = m.getId();
						
						{
							String text;
							text = "current_ad_id: " + current_ad_id + " onqueue_ad_id: " + onqueue_ad_id;
						}
						
				    safetyNet++;
				}
			}
		} 
		catch(Exception e)
		{
			this.getClass().getName();
			e.toString();
		}

		
		// The banner views and the saved preferences change only when an ad was obtained.
		if(obj != null)
		{
			  m = (GetAdsXmlData) obj;
				
			  FileInputStream in = null;
			  // Any exception in this block, such as a missing image file or an undecodable
			  // bitmap, is swallowed and the remaining steps are skipped.
			  try
			  {
				  //Read from internal storage and convert to base64 then save in sharedpreferences
					in = this.openFileInput(m.getImage());
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					ByteArrayOutputStream baos  = new ByteArrayOutputStream();
					// The image is recompressed as JPEG at quality 100 so it can be Base64-encoded
					// into preferences; onResume later decodes it back.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					// LogImpression reads "AdId" in the background, so the ID has to be stored
					// before that task starts below.
					SharedPrefMgr.setInt(getApplicationContext(), "AdId", m.getId());
					byte [] b=baos.toByteArray();

					String encodedImage = Base64.encodeBytes(b);
					
					SharedPrefMgr.setString(this, "BannerImage_BitMap", encodedImage);
					SharedPrefMgr.setString(this, "BannerImage_Tag", m.getUrl());
					
					// The new bitmap and link go into the hidden view, and the holder animates
					// from the other view; the pivot is the view's centre, so a 320x50 view gives
					// (160, 25).
					if (imageView2.getVisibility() == View.GONE) {
						imageView2.setImageBitmap(bitmap);
						imageView2.setTag(m.getUrl());
						String log2;
						log2 = "" + m.getUrl();

						rl.startAnimation(new FlipAnimator(imageView1, imageView2, imageView2.getWidth()/2, imageView2.getHeight()/2));
					} else {
						imageView1.setImageBitmap(bitmap);
						imageView1.setTag(m.getUrl());
						String log1;
						log1 = "" + m.getUrl();
						rl.startAnimation(new FlipAnimator(imageView2, imageView1, imageView1.getWidth()/2, imageView1.getHeight()/2));
					}
					// With no video, both keys are cleared so the previous ad's video is not kept.
					if(m.getVideo() != null)
					{
						{
							String text = "and the video link for this is: " + m.getVideo();
						}
						
						{
							String text = "and the video title for this is: " + m.getName();
						}
						SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", m.getVideo());
						SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", m.getName());
					}
					else
					{
						{
							String text = "this is null video: " + m.getVideo();
						}
						
						{
							String text = "and the video title for this is: " + m.getName();
						}
						SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", "");
						SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", "");
					}
					
					in.close();		
					
					/*Put Logic for flurry analytics here*/
					if(!getString(getApplication().getApplicationInfo().labelRes).equals("PP-Test Account"))
					{
						FlurryAgent.logEvent("Ad_Impressions");
						
						LogImpression lg = new LogImpression(this);
						lg.execute();
					}
					
			    }
	            catch(Exception e)
			    {
	            	
			    }
	            finally
	            {
	            	if (in != null)
	            	{
	            		try { in.close(); } catch (Exception ignored) { }
	            	}
	            }

		  }
		
	}

	/**
	 * The list and its mappings are set up before the ad queue is read, so an empty queue only
	 * hides the banner area.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jobsbookings);

		Constants.checkAndRestoreCurentLocation("JobsActivity");
		urlMapDb = new UrlMapDb(this);
		// bailOut checks this API URL for "base".
		apiURL = Config.getUrlApi(this);
				
		imageView1 = (ImageView) findViewById(R.id.imageview1);
		imageView2 = (ImageView) findViewById(R.id.imageview2);	
		
		tv_jobsbookings = (TextView)findViewById(R.id.tvjobsbookingsInfoHeader);		

		tv_jobsbookings.setOnClickListener(this);

		View rl = findViewById(R.id.adsholder);
		rl.setBackgroundResource(R.color.header_background);

		rl = findViewById(R.id.jobsrelativelayout);
		rl.setBackgroundResource(R.color.header_background);

		Bundle extras = getIntent().getExtras(); 
		// Missing extras or a failed read leave 0; if the value matches neither constant, the
		// switch does nothing and the list stays empty.
		int whichLinksWePress = 0;
		if (extras != null) {
			  try
			  {
				  whichLinksWePress = extras.getInt("jobsBookingKey");  
			  }
			  catch(Exception e)
			  {
				  whichLinksWePress = 0;
			  }
		}
		// "txtMoreName" and "txtMoreIcons" are paired with the two view IDs; "txtMoreTag", which
		// holds the link, has no paired view ID here.
		jobsBookingsListAdapter = new MoreAdapter(this, hashMapJobsBookingsListView, R.layout.more_item_custom, 
		new String[] {"txtMoreName", "txtMoreIcons", "txtMoreTag"}, 
		new int[] {R.id.txtMoreName, R.id.txtMoreIcons});
		
		lstJobsBookings = (ListView) findViewById(R.id.lsvJobsBookings);
		lstJobsBookings.setAdapter(jobsBookingsListAdapter);
		
		switch(whichLinksWePress)
		{
		case Constants.JOBS:
			/*This is for jobs*/						
			tv_jobsbookings.setText("Search for Jobs");
			findViewById(R.id.lstJobsBookingsRel).setVisibility(View.GONE);
			findViewById(R.id.lstJobsBookingsRelJobs).setVisibility(View.VISIBLE);
			
			/*Use the stored URL mappings if there are any*/
			Return returnGetCategory = null;
			List<UrlMapXmlData> listGetCategory = new ArrayList<UrlMapXmlData>();
			// Stored mappings are used only when the result is non-null and its status is true;
			// both other outcomes start a server fetch.
			returnGetCategory = urlMapDb.getDataByCategory("jobs");
			if(returnGetCategory != null)
			{
				if(returnGetCategory.getStatus())
				{
					listGetCategory = (List<UrlMapXmlData>) returnGetCategory.getData();
					for(UrlMapXmlData urlMapItem : listGetCategory)
					{
						{
							String text = "April 3 just logging key = " + urlMapItem.getKey();
						}
							
						{
							String text = "April 3 just logging value = " + urlMapItem.getValue();
						}							
					}
					displayJobsList(listGetCategory);
				}
				else
				{
					/*Otherwise fetch them from the server*/
					FetchJobsTask ft = new FetchJobsTask();
					ft.execute();
				}
			}
			else
			{
				/*Otherwise fetch them from the server*/
				FetchJobsTask ft = new FetchJobsTask();
				ft.execute();
			}				

			break;
		case Constants.BOOKINGS:										
			tv_jobsbookings.setText("Bookings");
			findViewById(R.id.lstJobsBookingsRel).setVisibility(View.VISIBLE);
			findViewById(R.id.lstJobsBookingsRelJobs).setVisibility(View.GONE);
			
			
			/*Use the stored URL mappings if there are any*/
			Return returnGetCategoryBooking = null;
			List<UrlMapXmlData> listGetCategoryBooking = new ArrayList<UrlMapXmlData>();
			returnGetCategoryBooking = urlMapDb.getDataByCategory("bookings");
			if(returnGetCategoryBooking != null)
			{
				if(returnGetCategoryBooking.getStatus())
				{
					listGetCategoryBooking = (List<UrlMapXmlData>) returnGetCategoryBooking.getData();
					for(UrlMapXmlData urlMapItem : listGetCategoryBooking)
					{
						{
							String text = "April 3 just logging bookings key = " + urlMapItem.getKey();
						}
							
						{
							String text = "April 3 just logging bookings value = " + urlMapItem.getValue();
						}							
					}					
					displayBookingsList(listGetCategoryBooking);
				}
				else
				{
					/*Otherwise fetch them from the server*/
					FetchBookingTask bp = new FetchBookingTask();
					bp.execute();
				}
			}
			else
			{
				/*Otherwise fetch them from the server*/
				FetchBookingTask bp = new FetchBookingTask();
				bp.execute();
			}			
			
			
			break;
		}

		isOffers = Config.isPokitPalOffers(this);
		
		// An empty queue hides the banner and switches the top holder to the plain header
		// drawable; onResume then skips all ad work.
		adsQueue = Session.getAdsData();
		if (adsQueue.isEmpty()) {
			adsHandler.removeCallbacks(runnable);
			rl = findViewById(R.id.adsholder);
			rl.setVisibility(View.GONE);
			rl = findViewById(R.id.adstopholder);
			rl.setBackgroundResource(R.drawable.app_top_header);
		} 
	}

	/**
	 * Shows a dialog, requests the "jobs" mappings with the stored session ID, saves each one to
	 * urlMapDb and then displays what the database returns, so the rows always come from the
	 * database and not straight from the response.
	 */
	class FetchJobsTask extends AsyncTask<Void, Void, Return> 
	{

		protected ProgressDialog progressDialog;		

		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
			try
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			catch(Exception ex)
			{
				/*Do not do anything*/
				{
					String text = "Error in canceling progressdialog = " + ex.getMessage();
				}
			}
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			progressDialog = ProgressDialog.show(JobsActivity.this, "Processing", "Fetching jobs content", true, false);
		}

		@Override
		protected Return doInBackground(Void... params) 
		{			
			return PokitPalApi.getURLMapping(JobsActivity.this, SharedPrefMgr.getString(JobsActivity.this, "sessionID"), "jobs");
		}

		@Override
		protected void onPostExecute(Return result) 
		{									
			if(result != null)
			{
				if(result.getStatus())
				{										
					if(result.getData() != null)
					{
						List<UrlMapXmlData> urlMapList = (List<UrlMapXmlData>) result.getData();
						// A single object is reused for every saved row; its category, key and
						// value are overwritten before each create call.
						UrlMapXmlData urlMapItem1 = new UrlMapXmlData();

						for(UrlMapXmlData urlMapItem : urlMapList)
						{
							{
								String text = "April 3 just logging key = " + urlMapItem.getKey();
							}
							
							{
								String text = "April 3 just logging value = " + urlMapItem.getValue();
							}
							
							{
								urlMapItem1.setCategory("jobs");
								urlMapItem1.setKey(urlMapItem.getKey());
								urlMapItem1.setValue(urlMapItem.getValue());
								urlMapDb.create(urlMapItem1);
							}
						}
					}
				}
			}
			// Any failure while dismissing the dialog, such as it already being gone, is ignored.
			try
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			catch(Exception ex)
			{
				/*Do not do anything*/
				{
					String text = "Error in canceling progressdialog = " + ex.getMessage();
				}
			}
			
			Return returnGetCategory = null;
			List<UrlMapXmlData> listGetCategory = new ArrayList<UrlMapXmlData>();
			// When the fetch failed and nothing is stored, the database read gives no data and the
			// list stays empty.
			returnGetCategory = urlMapDb.getDataByCategory("jobs");
			if(returnGetCategory != null)
			{
				if(returnGetCategory.getStatus())
				{
					listGetCategory = (List<UrlMapXmlData>) returnGetCategory.getData();																
					displayJobsList(listGetCategory);
				}
			}
		}
	}

	/**
	 * Same flow as FetchJobsTask, but for the "bookings" category, ending in displayBookingsList.
	 */
	class FetchBookingTask extends AsyncTask<Void, Void, Return> 
	{

		protected ProgressDialog progressDialog;		

		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
			try
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			catch(Exception ex)
			{
				/*Do not do anything*/
				{
					String text = "Error in canceling progressdialog = " + ex.getMessage();
				}
			}
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progressDialog = ProgressDialog.show(JobsActivity.this, "Processing", "Fetching bookings content", true, false);
		}

		@Override
		protected Return doInBackground(Void... params) 
		{			
			return PokitPalApi.getURLMapping(JobsActivity.this, SharedPrefMgr.getString(JobsActivity.this, "sessionID"), "bookings");
		}

		@Override
		protected void onPostExecute(Return result) 
		{									
			if(result != null)
			{
				if(result.getStatus())
				{										
					if(result.getData() != null)
					{
						List<UrlMapXmlData> urlMapList = (List<UrlMapXmlData>) result.getData();
						UrlMapXmlData urlMapItem1 = new UrlMapXmlData();

						for(UrlMapXmlData urlMapItem : urlMapList)
						{
							{
								String text = "April 3 just logging booking key = " + urlMapItem.getKey();
							}
							
							{
								String text = "April 3 just logging booking value = " + urlMapItem.getValue();
							}
							
							{
								urlMapItem1.setCategory("bookings");
								urlMapItem1.setKey(urlMapItem.getKey());
								urlMapItem1.setValue(urlMapItem.getValue());
								urlMapDb.create(urlMapItem1);
							}
						}
					}
				}
			}
			try
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			catch(Exception ex)
			{
				/*Do not do anything*/
				{
					String text = "Error in canceling progressdialog = " + ex.getMessage();
				}
			}
			
			
			Return returnGetCategoryBooking = null;
			List<UrlMapXmlData> listGetCategoryBooking = new ArrayList<UrlMapXmlData>();
			returnGetCategoryBooking = urlMapDb.getDataByCategory("bookings");
			if(returnGetCategoryBooking != null)
			{
				if(returnGetCategoryBooking.getStatus())
				{
					listGetCategoryBooking = (List<UrlMapXmlData>) returnGetCategoryBooking.getData();	
					displayBookingsList(listGetCategoryBooking);
				}
			}
		}
	}

	
	/**
	 * Both display methods call this once per row, so n rows mean n adapter notifications and n
	 * new listeners, with the last one kept.
	 */
	public void setupJobBookingListViewListener()
	{	
		jobsBookingsListAdapter.notifyDataSetChanged();		

	    {
	    	LinkClickListener lsvLinkClick_AdapterClass = new LinkClickListener(this);
	    	lstJobsBookings.setOnItemClickListener(lsvLinkClick_AdapterClass);
	    }
	    
	}
	
	/**
	 * Each mapping becomes a row whose name is the key with "Base " removed wherever it appears,
	 * so "Base Hotels" shows as "Hotels", and whose tag is the mapping's value.
	 */
	public void displayBookingsList(List<UrlMapXmlData> listGetCategoryBooking)
	{
		for(UrlMapXmlData urlMapItem : listGetCategoryBooking)
		{
			{
				String text = "April 3 Now passing this logging booking key = " + urlMapItem.getKey();
			}
			
			{
				String text = "April 3 Now passing this logging booking value = " + urlMapItem.getValue(); 
			}
			
			HashMap<String, String> hashmapItem = new HashMap<String, String>();
			hashmapItem.put("txtMoreIcons", "55");
			hashmapItem.put("txtMoreName", urlMapItem.getKey().replace("Base ", ""));
			hashmapItem.put("txtMoreTag", urlMapItem.getValue());
			
			{
				String text = "txtMoreName = " + urlMapItem.getKey();
			}
			
			{
				String text = "txtMoreTag = " + urlMapItem.getValue();
			}
			
			hashMapJobsBookingsListView.add(hashmapItem);
			
			setupJobBookingListViewListener();
			
		}
	}
	
	
	/**
	 * Same as displayBookingsList, except that "Jobs " is removed from the key, so "Jobs Nursing"
	 * shows as "Nursing".
	 */
	public void displayJobsList(List<UrlMapXmlData> listGetCategoryJobs)
	{
		for(UrlMapXmlData urlMapItem : listGetCategoryJobs)
		{
			{
				String text = "April 3 Now passing this logging key = " + urlMapItem.getKey();
			}
			
			{
				String text = "April 3 Now passing this logging value = " + urlMapItem.getValue();
			}
			
			HashMap<String, String> hashmapItem = new HashMap<String, String>();
			hashmapItem.put("txtMoreIcons", "66");
			hashmapItem.put("txtMoreName", urlMapItem.getKey().replace("Jobs ", ""));
			hashmapItem.put("txtMoreTag", urlMapItem.getValue());
			
			{
				String text = "txtMoreName = " + urlMapItem.getKey();
			}
			
			{
				String text = "txtMoreTag = " + urlMapItem.getValue();
			}
			
			hashMapJobsBookingsListView.add(hashmapItem);
			
			setupJobBookingListViewListener();
			
		}
	}	

	@Override
	protected void onPause() {
		super.onPause();
	    try
	    {
	    	if (adsHandler != null) {
	    		// Stops a pending updateAds from running while the activity is paused.
	    		adsHandler.removeCallbacks(runnable);
	    	}
	    }
	    catch(Exception e)
	    {
	    	this.getClass().getName();
	    	e.toString();
	    }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Logs 'install' and 'app activate' App Events.
		AppEventsLogger.activateApp(this);
		
		// Relies on adsQueue having been set in onCreate.
		if (!adsQueue.isEmpty()) {
			
			/*Restore the last banner that was shown*/
			try
			{
				// Restores the saved banner into the view that is showing: imageView1 when
				// imageView2 is GONE, otherwise imageView2. An empty saved string leaves the views
				// unchanged.
				String encodeImageString = SharedPrefMgr.getString(this, "BannerImage_BitMap");
				String imageURL = SharedPrefMgr.getString(this, "BannerImage_Tag");
				byte [] decodeByte = Base64.decode(encodeImageString);
				Bitmap bitmap= BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.length);    

			  
				if (imageView2.getVisibility() == View.GONE) 
				{
					
					if(!encodeImageString.equalsIgnoreCase(""))
					{
						imageView1.setImageBitmap(bitmap);
						imageView1.setTag(imageURL);
					}						
				} 
				else 
				{
					if(!encodeImageString.equalsIgnoreCase(""))
					{
						imageView2.setImageBitmap(bitmap);
						imageView2.setTag(imageURL);
						
					}
					
				}	
				
			}
	        catch(Exception e)
			{
	        	this.getClass().getName();
	        	e.toString();
			}

			// Schedules one updateAds call 200 ms from now.
			adsHandler.postDelayed(runnable, 200);				
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getClass().getName();
			{
				String text = "value of hasOffersRun = " + SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun");
			}
			// Afterwards "offers_click" equals "hasOffersRun".
			if(SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun") == false)
			{
				SharedPrefMgr.setBool(getApplicationContext(), "offers_click", false);
			}
			else
			{
				SharedPrefMgr.setBool(getApplicationContext(), "offers_click", true);
			}
			{
				String text = "value of offers_click = " + SharedPrefMgr.getBool(getApplicationContext(), "offers_click");
			}

			/*Reset the back press count after two seconds*/
			Handler handler = new Handler();

			// Every press schedules its own reset, so a reset from an earlier press can also clear
			// the count of a later one.
			handler.postDelayed(new Runnable() {
				public void run() {
					SharedPrefMgr.setInt(getApplicationContext(), "backpressCount", 0);
				}
			}, 2000);

			int backpresscount;

			backpresscount = SharedPrefMgr.getInt(this, "backpressCount");
			SharedPrefMgr.setInt(this, "backpressCount", backpresscount + 1);

			{
				String text = "backpresscount = " + SharedPrefMgr.getInt(this, "backpressCount");
			}

			backpresscount = SharedPrefMgr.getInt(this, "backpressCount");

			// Presses at 0 s and 1 s reach 2 and leave; presses at 0 s and 2.5 s do not, because
			// the 2 s reset sets the count back to 0 and the second press counts as 1.
			if (backpresscount == 2) {
				 {
					SharedPrefMgr.setInt(this, "backpressCount", 0);

					Vibrator vibratorOffers = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibratorOffers.vibrate(28);
					bailOut();
				}
			}
			
		}
		// The key event is always passed on to the superclass, including after bailOut.
		return super.onKeyDown(keyCode, event);
	}
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{	
		case R.id.tvjobsbookingsInfoHeader:
			
			break;
		}
	}

	/**
	 * Sets "FromDashBailOut" and opens DashboardActivity3 when offers are off and the API URL
	 * lacks "base", otherwise LoginActivity2. CLEAR_TOP removes any activities above the target if
	 * it is already in the task, and this activity finishes.
	 */
	private void bailOut() {
		SharedPrefMgr.setBool(getApplicationContext(), "FromDashBailOut", true);
		Intent i;
		if (!isOffers && !apiURL.contains("base")) 
		{
			i = new Intent(this, DashboardActivity3.class);								
		}
		else
		{
			i = new Intent(this, LoginActivity2.class);	
		}
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, 0);
		finish();
	}

}
