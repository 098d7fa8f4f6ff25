/*
 * Shows a searchable list of contact entries (area, email, name, phone), and tapping one swaps the
 * list for a detail panel with call and email actions. Contacts are read from ContactUsDb; when
 * the table is empty, LoadContactUs fetches them through PokitPalApi in the background, stores
 * them and fills the list. Typing in the search box filters the full list by area into a second
 * list with its own adapter, and clearing the box brings the full list back. A banner rotates ads
 * from the session queue: onResume redraws the last saved banner and posts runnable, and updateAds
 * shows the next ad by flipping between two image views and logs an impression. Footer buttons
 * open other screens, and the campus button resolves user and campus data through Session, loading
 * whatever is missing first.
 */
package com.belrorio.login;

import android.app.Dialog;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.belrorio.login.database.datasource.ContactUsDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.Base64;
import com.belrorio.login.utils.BaseActivity;
import com.belrorio.login.utils.CircularQueue;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.ContactUsAdapter;
import com.belrorio.login.utils.FlipAnimator;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.AboutUsXmlData;
import com.belrorio.login.xml.CampusXmlData;
import com.belrorio.login.xml.ContactUsXmlData;
import com.belrorio.login.xml.GetAdsXmlData;
import com.belrorio.login.xml.UserDetailsXmlData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Passed to Constants.checkAndRestoreCurentLocation in onCreate.
	 */
	private static final String TAG = "ContactUsActivity";
	/**
	 * The full contact list; lstsearchcontacts below shows the filtered rows and is only visible
	 * while the search box has text.
	 */
	private ListView lstcontacts;
	private ListView lstsearchcontacts;
	private ImageView dashboard;
	/**
	 * The two banner views. updateAds checks imageView2's visibility to decide which view receives
	 * the next bitmap.
	 */
	private ImageView imageView1;
	private ImageView imageView2;
	
	String phone;
	String email;
	String name;
	String area;
	SimpleAdapter contactListAdapter, contactListAdapterCopy;
	EditText search_text;
	 /**
	  * One map per contact, keyed txtContactArea, txtContactEmail, txtContactName and
	  * txtContactPhone. onDestroy sets it to null, so the late LoadContactUs.onPostExecute checks
	  * for null before adding rows.
	  */
	 ArrayList<HashMap<String, String>> hashMapForContactListView = new ArrayList<HashMap<String, String>>();
	 /**
	  * Final because contactListAdapterCopy is bound to this list object, so the text watcher
	  * clears and refills it in place rather than replacing it.
	  */
	 final ArrayList<HashMap<String, String>> hashMapListForListViewcopy = new ArrayList<HashMap<String, String>>();
	
	private AboutUsXmlData aboutUs;
	/**
	 * Both are read from Config in onCreate. They choose which footer items are shown and which
	 * screen bailOut returns to.
	 */
	private boolean isOffers;
	private String apiURL;
	
	ContactUsDb contactUsDb;
	
	/**
	 * adsQueue is whatever Session.getAdsData returns. The static adsData is shared by every
	 * instance and is filled from AdsDb only when the session queue is empty.
	 */
	private CircularQueue adsQueue;
	private static CircularQueue adsData = new CircularQueue();
	private AdsDb adsDb;
	
	/**
	 * Lets the first updateAds call take the head of the queue without comparing it to the stored
	 * AdId.
	 */
	private boolean first_run = true;
	
	/**
	 * The runnable calls updateAds once for each post. onResume posts it, and onPause and onStop
	 * remove it; nothing in updateAds posts it again.
	 */
	private final Handler adsHandler = new Handler();
	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			updateAds();
		}
	};
	
	/**
	 * Picks the next ad from adsQueue, saves its image, link, id and video data to SharedPrefMgr,
	 * draws it into the hidden banner view with a flip animation, and logs an impression.
	 */
	final void updateAds(){
		RelativeLayout mFlipper = (RelativeLayout)findViewById(R.id.rFlipper);
		Object object = null;
		
		try {
		//--- Get the next available ad
			if(first_run){
				// On the first run, whatever ad is at the head is taken.
				object = adsQueue.dequeue();
				first_run = false;
			}
			else{
				// AdId is the id written at the end of the previous call. Up to three more ads are
				// dequeued while the id still matches: with current id 7 and queue 7, 7, 9, the
				// loop dequeues twice and shows 9. A fourth match in a row is shown anyway.
				int currentAdId = SharedPrefMgr.getInt(getApplicationContext(), "AdId");
				object = adsQueue.dequeue();
				int onQueueAdId = ((GetAdsXmlData) object).getId();
				int count=0;
				// skip up to three ads that match the one currently shown
				while(currentAdId == onQueueAdId && count < 3){
					object = adsQueue.dequeue();
					onQueueAdId = ((GetAdsXmlData) object).getId();
					count++;
				}
			}
		} catch (Exception e) {
		}
		
		// An exception from the queue or the cast is swallowed. object keeps its last assigned
		// value, so an ad taken before the failure can still be shown; if no ad was taken, object
		// stays null and the banner is left alone.
		if(object != null){
		//--- set the next ad image and link
			GetAdsXmlData thisAd = (GetAdsXmlData)object;
			//keep the banner as a Base64 string so it can be restored in onResume
			FileInputStream fis = null;
			try{
	
						// getImage is a file name in the app's private storage, read through
						// openFileInput.
						fis = openFileInput(thisAd.getImage());
						Bitmap bitmap = BitmapFactory.decodeStream(fis);
						
						ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
						// The bitmap is re-encoded as JPEG at quality 100 and stored as Base64 so
						// that onResume can redraw it without opening the file again.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream1);
						// Stored before the banner is drawn, so the next call skips this ad and
						// LogImpression reports this id.
						SharedPrefMgr.setInt(getApplicationContext(), "AdId", thisAd.getId());
						byte[] imageInByte = stream1.toByteArray();
						String bitMap_string = Base64.encodeBytes(imageInByte);
						SharedPrefMgr.setString(this, "BannerImage_BitMap", bitMap_string);
						SharedPrefMgr.setString(this, "BannerImage_Tag", thisAd.getUrl());

						// flip to the hidden image view
				if(imageView2.getVisibility() == View.GONE){
					// The tag carries the ad's link URL together with the image.
					imageView2.setImageBitmap(bitmap);
					imageView2.setTag(thisAd.getUrl());
				
					// The pivot is the centre of the view: a 320 by 50 view flips about (160, 25).
					mFlipper.startAnimation(new FlipAnimator(imageView1, imageView2, imageView2.getWidth() / 2, imageView2.getHeight() / 2));
				}
				else{
					imageView1.setImageBitmap(bitmap);
					imageView1.setTag(thisAd.getUrl());
					
					mFlipper.startAnimation(new FlipAnimator(imageView2, imageView1, imageView1.getWidth() / 2,imageView1.getHeight() / 2));
				}
				
				
				// Cleared to empty strings when the ad has no video, so video data from an earlier
				// ad does not stay in the preferences.
				if (thisAd.getVideo() != null) {
					SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", thisAd.getVideo());
					SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", thisAd.getName());
				}else {
					SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", "");
					SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", "");
				}
				fis.close();
				
				
				// Impressions go to analytics and to the server only when the app label differs
				// from the test label string.
				if(!getString(getApplication().getApplicationInfo().labelRes).equals("PP-Test Account")){
					FlurryAgent.logEvent("Ad_Impressions");
					
					(new LogImpression()).execute();
					
				}	
				
			} catch (Exception e) {
			} finally {
				// Closes the stream on both the success path and the failure path. Any failure
				// above is swallowed, and preference writes made before it stay in place.
				try {
					if (fis != null)
						fis.close();
				} catch (Exception e) {}
			}
		}
	}
	
	
	/**
	 * Each edit filters on the area field. A non-empty query shows the filtered list, and an empty
	 * one hides the keyboard and shows the full list.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {
	    public void beforeTextChanged(CharSequence s, int start, int count, int after){}

	    public void onTextChanged(CharSequence s, int start, int before, int count){}

	    public void afterTextChanged(Editable s){
	    	// Matching is a case-insensitive substring test: "lib" matches an area of "Library
	    	// Services".
	    	if(s.length() > 0){
	    		int totallstcount = contactListAdapter.getCount();
	    		if(totallstcount > 0){
	    			// Cleared before the scan, so each edit rebuilds the filtered rows from the
	    			// full adapter instead of narrowing the previous result.
	    			hashMapListForListViewcopy.clear();
	    			for (int i=0;i<totallstcount;i++){
	    				final String MyHashMapContentDataText = ((Map<String, String>) contactListAdapter.getItem(i)).get("txtContactArea").toString();  
						HashMap<String, String> emptyHol = new HashMap<String, String>();
						String tokenLookingFor = s.toString();						
						// The whole search text is used as one token, spaces included.
						if(MyHashMapContentDataText.toLowerCase().contains(tokenLookingFor.toLowerCase())){					
							System.out.println("Found a match!");
							HashMap<String, String> MyHashMapAfterFilterr = (HashMap<String, String>) contactListAdapter.getItem(i);
							hashMapListForListViewcopy.add(MyHashMapAfterFilterr);							
						}//end of if statement
	    			}//end of for loop
	    		}
	    		// Notifies the copy adapter before searchViews makes the filtered list visible.
	    		contactListAdapterCopy.notifyDataSetChanged();
	    		searchViews();
	    	}//end if statement
	    	else{
	    		// Clearing the box also hides the soft keyboard before the full list returns.
	    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    	    imm.hideSoftInputFromWindow(search_text.getWindowToken(),0);
	        	setViews();
	        }
	    }//end afterTextChanged
	};//end text watcher

	/**
	 * Binds views and both adapters, then fills contacts from the database or starts
	 * LoadContactUs, and prepares the ad queue. Banner rotation itself starts in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		Constants.checkAndRestoreCurentLocation(TAG);

		contactUsDb = new ContactUsDb(this);
		adsDb = new AdsDb(this);
		
		isOffers = Config.isPokitPalOffers(this);
		apiURL = Config.getUrlApi(this);
		imageView1 = (ImageView)findViewById(R.id.ImageView01);
		imageView2 = (ImageView)findViewById(R.id.ImageView02);
		
		findViewById(R.id.diary).setOnClickListener(this);
		findViewById(R.id.whatson).setOnClickListener(this);
		findViewById(R.id.offers).setOnClickListener(this);
		findViewById(R.id.faves).setOnClickListener(this);
		findViewById(R.id.footer_campus).setOnClickListener(this);
        
        // Only the area key is mapped into the row layout; the other keys are carried along for
        // the detail panel.
        contactListAdapter = new ContactUsAdapter(this, hashMapForContactListView, R.layout.row_contact_us, new String[] { "txtContactArea" }, new int[] {R.id.txtContactArea});
        lstcontacts = (ListView) findViewById(R.id.recipeList); 
        lstcontacts.setAdapter(contactListAdapter);
        lstcontacts.setClickable(true);
		// Both lists share one click handler, which tells them apart by whether
		// recipeListParentView is visible.
		lstcontacts.setOnItemClickListener(contactEventClickedHandler);
		lstcontacts.setEmptyView(findViewById(R.id.emptyView));
		
		contactListAdapterCopy = new ContactUsAdapter(this, hashMapListForListViewcopy, R.layout.row_contact_us, new String[] { "txtContactArea" }, new int[] {R.id.txtContactArea});
        lstsearchcontacts = (ListView) findViewById(R.id.recipeListfilter); 
        lstsearchcontacts.setAdapter(contactListAdapterCopy);
        lstsearchcontacts.setClickable(true);
		lstsearchcontacts.setOnItemClickListener(contactEventClickedHandler);
		lstsearchcontacts.setEmptyView(findViewById(R.id.emptyViewFilter));
		
		
		
		RelativeLayout bottomNavBar = (RelativeLayout)findViewById(R.id.rFlipper);
		bottomNavBar.setBackgroundResource(R.drawable.nav_back_pp);

		((LinearLayout) findViewById(R.id.footer_return)).setBackgroundResource(R.drawable.nav_back_pp);
		
		// With offers off and a URL without "vocation", a URL containing "base" swaps option1 and
		// campus1 for option2 and campus2. With offers on, or a URL containing "vocation", the
		// diary and campus footer entries are hidden instead.
		if(!isOffers && !apiURL.contains("vocation")){
			if(apiURL.contains("base")){
				findViewById(R.id.option1).setVisibility(View.GONE);
				findViewById(R.id.option2).setVisibility(View.VISIBLE);
				findViewById(R.id.campus1).setVisibility(View.GONE);
				findViewById(R.id.campus2).setVisibility(View.VISIBLE);
			}
		}else{
			findViewById(R.id.diary).setVisibility(View.GONE);
			findViewById(R.id.footer_campus).setVisibility(View.GONE);
			findViewById(R.id.campus2).setVisibility(View.GONE);
		}
		if(apiURL.contains("urbanest")){
			TextView logo_text = (TextView)findViewById(R.id.logo2_text);
			logo_text.setText("uReward");
		}
		
		
		
		// Contacts are loaded over the network only when the table is empty. Otherwise they are
		// read from the database on the main thread.
		if(contactUsDb.isEmpty()){
			(new LoadContactUs()).execute();
		}else{
			//contactUsDb load from here
			Return out = contactUsDb.getAll();
			// A failed read leaves the list empty, so the empty view is shown.
			if((out != null) && out.getStatus() == true){
					for(ContactUsXmlData child: (List<ContactUsXmlData>) out.getData())
					{
				        HashMap<String, String> mapContactUs = null;
				        mapContactUs = new HashMap<String, String>();
				        mapContactUs.put("txtContactArea", child.getcontactArea());
				        mapContactUs.put("txtContactEmail", child.getcontactEmail());
				        mapContactUs.put("txtContactName", child.getcontactName());
				        mapContactUs.put("txtContactPhone", child.getcontactPhone());
						hashMapForContactListView.add(mapContactUs);
					}

			}
	        	// Called even when nothing was added, so the list redraws with whatever rows it
	        	// has.
	        	contactListAdapter.notifyDataSetChanged();

		}
		
		search_text = (EditText)findViewById(R.id.searchRecipeInput);
		search_text.addTextChangedListener(textWatcher);
		
		// The session queue is reused across screens. Only when it is empty is it rebuilt from
		// AdsDb and published back through Session.
		adsQueue = Session.getAdsData();
		if(adsQueue.isEmpty()){
			Return out = adsDb.getAll();
			// A successful read with no rows still leaves the queue empty, so onResume never posts
			// the runnable.
			if((out != null) && out.getStatus() == true){
					for(GetAdsXmlData child: (List<GetAdsXmlData>) out.getData())
					{
						
						adsData.enqueue(child);
						
					}
					Session.setAdsData(adsData);
					adsQueue = Session.getAdsData();
					
			}
			else{
				// A failed database read hides the banner area and drops any pending update.
				adsHandler.removeCallbacks(runnable);
				
				RelativeLayout rf = (RelativeLayout) findViewById(R.id.rFlipper);
				rf.setVisibility(View.GONE);
				
			}
		}
					
					
	}

	@Override
	public void onDestroy() {
		// Clears every row map and then the list, and sets the field to null so a LoadContactUs
		// still running adds nothing.
		super.onDestroy();
		for(HashMap<String, String> element: hashMapForContactListView)
        {
            element.clear();
        }

        hashMapForContactListView.clear();
        // The database close is attempted even so, and any exception from it is ignored.
        hashMapForContactListView=null;
        try{
			if(contactUsDb != null)
				contactUsDb.close();
        }catch(Exception ex){
        }

	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with FlurryAgent.onEndSession in onStop.
		FlurryAgent.onStartSession(this, Config.getFlurryId(this));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);


		// Brings the full list back if a detail view left it hidden or invisible.
		if(findViewById(R.id.recipeListParentView).getVisibility()==View.GONE|findViewById(R.id.recipeListParentView).getVisibility()==View.INVISIBLE){
			findViewById(R.id.recipeListParentView).setVisibility(View.VISIBLE);
		}


	      // Runs only when ads are available: it redraws the saved banner, then schedules
	      // updateAds.
	      if(adsQueue.isEmpty() == false){
	    		
			   
			   try{
		       // Keys written by updateAds: the Base64 JPEG and the ad's link URL.
		       String recover_bitmap = SharedPrefMgr.getString(this, "BannerImage_BitMap");
		       String recover_ad_id = SharedPrefMgr.getString(this, "BannerImage_Tag");
		       
					//convert back to bitmap
		       byte[] decodedByte = Base64.decode(recover_bitmap);
		       // Any decoding failure is swallowed by the catch below, and the banner is left as
		       // it was.
		       Bitmap bm = BitmapFactory.decodeByteArray(decodedByte, 0,decodedByte.length);
		       
		       
		       // The saved banner goes into the view that is showing, while updateAds writes into
		       // the other one.
		       if(imageView2.getVisibility() == View.GONE)
		       {
		    	   // An empty saved string means no banner was stored yet, so neither view is
		    	   // changed.
		    	   if(!recover_bitmap.equalsIgnoreCase(""))
		    	   {
		    		   imageView1.setImageBitmap(bm);
		    		   imageView1.setTag(recover_ad_id);  	   
		    	   }
		       }
		       else{
				    if(!recover_bitmap.equalsIgnoreCase(""))
				    {
					   imageView2.setImageBitmap(bm); 
					   imageView2.setTag(recover_ad_id);  
				    }
		       }
			   }catch(Exception e){
			   }
			   
			// The next ad flips in 200 ms after resume.
			adsHandler.postDelayed(runnable, 200);
			
			
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Stops banner updates once the screen is no longer visible.
		adsHandler.removeCallbacks(runnable);
		
		FlurryAgent.onEndSession(this);
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // Resets to the list panel and hides the details, so a resumed screen never opens on a
        // contact's details.
        findViewById(R.id.recipeListContainer).setVisibility(View.VISIBLE);
		findViewById(R.id.recipeList).setVisibility(View.VISIBLE);
		findViewById(R.id.recipeDetailsParentView).setVisibility(View.GONE);
        if (runnable != null)
        	adsHandler.removeCallbacks(runnable);
	}
	
	/**
	 * Shows a dialog anchored to the bottom that repeats the area and offers call, email and
	 * cancel, using the fields set by the row click handler.
	 */
	void dialoglauncher(){
		final Dialog dialog = new Dialog(this, R.style.NoBackGroundDialogTheme);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);

		dialog.setTitle(null);
		dialog.setCancelable(true);

		dialog.setContentView(R.layout.dialog_contact_us2);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		TextView text = (TextView) dialog.findViewById(R.id.txtContactArea);
		Button call = (Button) dialog.findViewById(R.id.buttonCall);
		Button emailButton = (Button) dialog.findViewById(R.id.buttonEmail);
		Button cancel = (Button) dialog.findViewById(R.id.cancelButton);

		text.setText(area);
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

		// Gravity is set twice: once through setGravity and once through the window attributes.
		wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER;

		dialog.show();

		call.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignored when the phone is empty. The tel: URI opens the dialer with the number
				// filled in and does not place the call.
				if (phone != null && !phone.equalsIgnoreCase("")) {
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + phone));
					startActivity(intent);
				}
			}
		});

		emailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An address that passes isEmailValid opens a mail chooser. Anything else is
				// treated as a web address.
				if (email != null && !email.equalsIgnoreCase("")) {
					dialog.dismiss();
					if (isEmailValid(email)) {
						sendEmail(ContactUsActivity.this,new String[] { email },"", "subject", "");
					} else {
						if (!email.startsWith("http://")) {
							email = "http://" + email;
						}

						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(email));
						startActivity(intent);
					}

				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	
	/**
	 * Needs a local part of word characters, dots or hyphens, an @, one or more domain labels each
	 * followed by a dot, and a final label of 2 to 4 letters in any case. A host with no dot, or a
	 * final label of five letters, fails. Callers rule out null and empty first.
	 */
	public static boolean isEmailValid(String email)
    {
	   Pattern emailPattern = Pattern.compile(
               "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
	    	
	    	
	      Matcher emailMatcher;
	      emailMatcher = emailPattern.matcher(email);
	      return emailMatcher.matches();
	 }
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		    // Back closes an open detail panel and returns to the list it came from. Otherwise two
		    // presses within two seconds leave the screen.
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
		    	//Check if a contact's details are shown
		    	if(SharedPrefMgr.getBool(this, "backToList"))
		    	{
		    		// backToList is set when details were opened from the full list, and it is
		    		// cleared here so the next back press falls through.
		    		SharedPrefMgr.setBool(this, "backToList", false);
		    		findViewById(R.id.recipeListContainer).setVisibility(View.VISIBLE);
	    		findViewById(R.id.recipeListParentView).setVisibility(View.VISIBLE);
	    		findViewById(R.id.recipeDetailsParentView).setVisibility(View.GONE);
		    		return true;
		    		
		    	}
		    	else if(SharedPrefMgr.getBool(this, "backToListSearch"))
		    	{
		    		// Same as above, but for details opened from the filtered list, which is shown
		    		// again.
		    		SharedPrefMgr.setBool(this, "backToListSearch", false);
		    		findViewById(R.id.recipeListContainer).setVisibility(View.VISIBLE);
		    		findViewById(R.id.recipeListParentViewFilter).setVisibility(View.VISIBLE);
		    		findViewById(R.id.recipeDetailsParentView).setVisibility(View.GONE);
		    		return true;
		    	}
		    	else{
				// offers_click is made to mirror hasOffersRun, the same way as the offers footer
				// button.
				if(SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun") == false)
				{
					SharedPrefMgr.setBool(getApplicationContext(), "offers_click", false);
				}
				else
				{
					SharedPrefMgr.setBool(getApplicationContext(), "offers_click", true);
				}
				
				
	    		// Each press posts its own reset, 2000 ms later.
	    		new Handler().postDelayed(new Runnable() {
	                public void run() {
	                	//reset backpresses
	                	SharedPrefMgr.setInt(getApplicationContext(), "backpressCount", 0); 
	                }
	    		}, 2000L);
	    		
	    		
	    		// Press one sets the count to 1, and a second press within two seconds makes it 2,
	    		// which vibrates for 28 ms and calls bailOut. If the second press comes after 2.5
	    		// s, the reset has already run and the count is only 1.
	    		SharedPrefMgr.setInt(this, "backpressCount", SharedPrefMgr.getInt(this, "backpressCount") + 1);
	    		if(SharedPrefMgr.getInt(this, "backpressCount") == 2){
	    			SharedPrefMgr.setInt(this, "backpressCount", 0); 
	    			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	    			vibrator.vibrate(28L);
	    			bailOut();
	    		}
		    	}//end else
		    }

		   // Only the two detail-panel branches consume the event; every other key, and the outer
		   // back branch, reach super.onKeyDown.
		   return super.onKeyDown(keyCode, event);
	}//end onkeydown	


	
	/**
	 * Handles the footer buttons and the detail panel's email and call views. The detail-panel
	 * listeners are registered by contactEventClickedHandler.
	 */
	public void onClick(View v) {
		Bundle params = new Bundle();
        switch (v.getId())
        {

			case R.id.diary:
				// Started with request code 0 and a fade-in transition, the same way as the other
				// footer targets.
				startActivityForResult(new Intent(v.getContext(), DiaryMonthActivity4.class), 0);
				overridePendingTransition(R.anim.abc_fade_in, 0);
	            break;
			case R.id.whatson:
				startActivityForResult(new Intent(v.getContext(), WhatsOnActivity.class), 0);
				overridePendingTransition(R.anim.abc_fade_in, 0);
	            break;

			case R.id.offers:
				// The flag is set before the offers list opens. The faves case sets fave_click
				// instead and opens the same activity.
				if(SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun") == false)
				{
					SharedPrefMgr.setBool(getApplicationContext(), "offers_click", false);
				}
				else
				{
					SharedPrefMgr.setBool(getApplicationContext(), "offers_click", true);
				}
				
				Intent intent = new Intent(v.getContext(), OffersListActivity4.class);
				startActivity(intent);
				this.overridePendingTransition(R.anim.abc_fade_in, 0);
				break;
			case R.id.faves:
				SharedPrefMgr.setBool(getApplicationContext(), "fave_click", true);
				
				Intent intent2 = new Intent(v.getContext(), OffersListActivity4.class);
				startActivity(intent2);
				this.overridePendingTransition(R.anim.abc_fade_in, 0);
				break;

			case R.id.footer_campus:
				Load_Campus();
				break;

			
			case R.id.lnrEmail:
			case R.id.txtContactEmail:
				if (email != null && !email.equalsIgnoreCase("")) {
					if (isEmailValid(email)) {
						sendEmail(this, new String[] { email }, "",	"subject", "");
					} else {
						if (!email.startsWith("http://")) {
							email = "http://" + email;
						}
						Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(email));
						startActivity(intent1);
					}
				}
				break;

			case R.id.lnrCall:
			case R.id.txtContactPhone:
				// Opens the dialer only when the row had a phone number.
				if (phone != null && !phone.equalsIgnoreCase("")) {
					Intent dialIntent = new Intent(Intent.ACTION_DIAL);
					dialIntent.setData(Uri.parse("tel:" + phone));
					startActivity(dialIntent);
				}
				break;

			default:
				break;

		}
                
	}
	
	/**
	 * Sends an email to specified addresses.
	 * @param context the context to use. Usually your Activity object.
	 * @param emails the addresses to send email to.
	 * @param chooserTitle the title to use in the chooser UI that pops up when sending email (optional).
	 * @param subject the email's subject line (optional).
	 * @param body the email's body (optional).
	 */
	public static void sendEmail(Context context, String[] emails, String chooserTitle, String subject, String body) {
	    // The addresses are appended one after another into a single mailto: URI; every call in
	    // this class passes one address. FLAG_ACTIVITY_NEW_TASK allows the start from a context
	    // that is not an Activity.
	    Intent intent = new Intent(Intent.ACTION_SENDTO);
	    String uriText = "";
	    int emailCount = emails.length;
	    for(int i = 0; i < emailCount; i++) {
	        uriText += emails[i];
	    }
	    intent.setType("text/plain");
	    intent.setData(Uri.parse("mailto:" + uriText));
	    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	    intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(Intent.createChooser(intent, chooserTitle));
	}
	
	/**
	 * User details come from Session when present. Otherwise they are fetched in the background first.
	 * The campus is looked up in the session cache by the user's campus id, and on a miss or an
	 * empty cache all campuses are loaded in the background.
	 */
	public void Load_Campus() {
		// The Runnable passed to loadUserDetails calls Load_Campus again, so once user data
		// exists, the second pass reaches the campus lookup below.
		Return out = null;
		if (Session.getUserData() == null) {
			loadUserDetails(new Runnable() {
				public void run() {
					Load_Campus();
				}
			});
			return;
		} else {
			out = new Return(true, Session.getUserData());
		}

		if ((out != null) && out.getStatus() && out.getData() != null) {
			Hashtable<Integer, CampusXmlData> temp = Session.getCampusDataSession();
			UserDetailsXmlData userData = (UserDetailsXmlData) out.getData();
			// Stores the same user object back into Session.
			Session.setUserData(userData);
			// The campus cache is keyed by campus id as an Integer, the same key LoadCampuses
			// builds.
			if (temp != null) {
				CampusXmlData currentCampus = temp.get(Integer.valueOf(userData.getCampusId()));
				if (currentCampus != null) {
					gotoCampusMap(currentCampus);
				} else {
					(new LoadCampuses()).execute();
				}
			} else {
				(new LoadCampuses()).execute();
			}
		} else {
			Toast.makeText(this, "Failed to get User details!",Toast.LENGTH_SHORT).show();
		}
	}
	
	 /**
	  * Passes the campus id, map option, latitude, longitude, name and map file to
	  * EventMapActivity under the keys shown, then fades in.
	  */
	 protected void gotoCampusMap(CampusXmlData current) {
			Bundle mapValuesToday = new Bundle();
			String campusid = String.valueOf(current.getCampusId());	
			int campusmapoption = current.getCampusMapOption();			
			String test = String.valueOf(campusmapoption);
			String shopLatitude =  String.valueOf(current.getCampusLatitude());
			String shopLongitude = String.valueOf(current.getCampusLongitude());
			String shopTitle = current.getCampusName();
			String shopMapUrl = current.getCampusMapFile();
			
			mapValuesToday.putInt("campusID",current.getCampusId());
			mapValuesToday.putInt("campusMapOption", current.getCampusMapOption());			
			mapValuesToday.putDouble("latitude", current.getCampusLatitude());
			mapValuesToday.putDouble("longitude", current.getCampusLongitude());			
			mapValuesToday.putString("title", current.getCampusName());			
			mapValuesToday.putString("campusmapurl", current.getCampusMapFile());			
			Intent recipeDetailTodayIntent = new Intent(getApplicationContext(), EventMapActivity.class);
			recipeDetailTodayIntent.putExtras(mapValuesToday);
			startActivity(recipeDetailTodayIntent);

	        overridePendingTransition(R.anim.abc_fade_in,0);

		}
	
	/**
	 * Shows a progress dialog that cannot be cancelled, fills the database from the API when it is
	 * empty, and then appends the stored rows to the full list.
	 */
	class LoadContactUs extends AsyncTask<Object, Void, Return> {
		protected ProgressDialog pDialog;
		private static final String TAG = "Splash.LoadContactUs";
		List<ContactUsXmlData> contactsDataList = null;
		public LoadContactUs() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Crittercism.leaveBreadcrumb("preexecute of LoadContactUs");
			// The last ProgressDialog.show argument is false, so the user cannot dismiss it while
			// loading.
			pDialog = ProgressDialog.show(ContactUsActivity.this,"Processing", "Loading contacts", true, false);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (pDialog != null) {
				pDialog.dismiss();
			}
		}

		@Override
		protected Return doInBackground(Object... params) {
    		Crittercism.leaveBreadcrumb("doinbackground of LoadContactUs");
			// The table is checked again here, so rows inserted since onCreate are not fetched
			// twice.
			if(contactUsDb.isEmpty()){
				Return out = PokitPalApi.getContactUs(getApplicationContext());
				if ((out != null) && out.getStatus()) {
					contactsDataList = (List<ContactUsXmlData>) out.getData();
					for (ContactUsXmlData child: contactsDataList)
					{
						contactUsDb.create(child);		
					}
				}
			
			}
			// The result always comes from the database. A failed fetch returns the empty table's
			// contents rather than the API result.
			return contactUsDb.getAll();

		}

		@Override
		protected void onPostExecute(Return result) {
			Crittercism.leaveBreadcrumb("onpostexecute of LoadContactUs");
			super.onPostExecute(result);
			try {
				pDialog.dismiss();
				pDialog = null;
			} catch (Exception e) {
			}

			// The list is null after onDestroy, so rows are added only while the activity is
			// alive.
			if ((result != null) && result.getStatus() == true && hashMapForContactListView != null) {
				for (ContactUsXmlData child: (List<ContactUsXmlData>) result.getData())
				{
					HashMap<String, String> MyHashMapData = new HashMap<String, String>();
					MyHashMapData.put("txtContactArea", child.getcontactArea());
					MyHashMapData.put("txtContactEmail", child.getcontactEmail());
					MyHashMapData.put("txtContactName", child.getcontactName());
					MyHashMapData.put("txtContactPhone", child.getcontactPhone());
					hashMapForContactListView.add(MyHashMapData);
				}
			
	    	}
        	// Notified even on failure, so the empty view appears.
        	contactListAdapter.notifyDataSetChanged();


	}
	}
	/**
	 * Fetches every campus, caches them in Session keyed by id, and opens the map for the user's
	 * campus. A toast is shown when the fetch fails or the campus is not found.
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
			return PokitPalApi.getCampuses(getApplicationContext());
		}

		@Override
		protected void onPostExecute(Return result) {
			Crittercism.leaveBreadcrumb("onpostexecute of loadcampuses");
			super.onPostExecute(result);
			Hashtable<Integer, CampusXmlData> hash = new Hashtable<Integer, CampusXmlData>();

			if ((result != null) && result.getStatus() && result.getData() != null) {

				for(CampusXmlData child: (List<CampusXmlData>) result.getData())
		        {
					// Hashtable.put replaces an earlier entry, so a duplicate campus id keeps the
					// last one returned.
					hash.put(Integer.valueOf(child.getCampusId()), child);
		        }

				Session.setCampusDataSession(hash);

				// Uses Session's user data, which Load_Campus has already set before it starts
				// this task.
				CampusXmlData currentCampus = hash.get(Integer.valueOf(Session.getUserData().getCampusId()));
				if(currentCampus != null)
				{
					gotoCampusMap(currentCampus);
				}
				else
				{
					Toast.makeText(ContactUsActivity.this,"Failed to Load Campus Data",
						Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(ContactUsActivity.this,
						"Failed to Load Campus Data", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

		 /**
		  * Reports the AdId saved by updateAds to the server along with the stored session ID, in
		  * the background.
		  */
		 class LogImpression extends AsyncTask<Object, Void, Return> {
				
			 @Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Return doInBackground(Object... params) {
					// The id is read when the task runs, so it is the last ad updateAds stored.
					int ad_id = SharedPrefMgr.getInt(getApplicationContext(), "AdId");			
					return PokitPalApi.doAdImpression(getApplication(), SharedPrefMgr.getString(ContactUsActivity.this, "sessionID"), ad_id);	
				   
				}

				@Override
				protected void onPostExecute(Return result) {
					Boolean logged = (result.getStatus())?true:false; 

				}
			 
			//end logimpression
		 }
		    
		    /**
		     * Marks FromDashBailOut and returns to the dashboard or login screen, clearing
		     * activities above it and finishing this one.
		     */
		    private void bailOut() {
				SharedPrefMgr.setBool(getApplicationContext(), "FromDashBailOut", true);
				Intent intent;
				// The dashboard is chosen only when offers are off and the URL lacks "base".
				// Unlike onCreate, this test does not look at "vocation".
				if(!isOffers && !apiURL.contains("base")){
					intent = new Intent(this, DashboardActivity3.class);
				}else{
					intent = new Intent(this, LoginActivity2.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(intent);
				overridePendingTransition(R.anim.abc_fade_in, 0);
				finish();
			}


			/**
			 * ListView OnItemClick Listener
			 */
			final AdapterView.OnItemClickListener contactEventClickedHandler = new AdapterView.OnItemClickListener() {
				// Copies the tapped row into the fields, remembers which list it came from for the
				// back key, and replaces the list with the filled detail panel.
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						final int position, long id) {

					// getItemAtPosition goes through the tapped list's own adapter, so the
					// position is correct in both the full and the filtered list.
					HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
					area = map.get("txtContactArea");
					email = map.get("txtContactEmail");
					name = map.get("txtContactName");
					phone = map.get("txtContactPhone");
					
					// The full list is visible only when no search is active, because searchViews
					// makes it INVISIBLE.
					if(findViewById(R.id.recipeListParentView).getVisibility()==View.VISIBLE) {
						SharedPrefMgr.setBool(ContactUsActivity.this, "backToList", true);
						findViewById(R.id.recipeListParentView).setVisibility(View.INVISIBLE);
					} else {
						SharedPrefMgr.setBool(ContactUsActivity.this, "backToListSearch", true);
						findViewById(R.id.recipeListParentViewFilter).setVisibility(View.INVISIBLE);
					}
					
					
					// The container is GONE and the detail panel VISIBLE until back or onPause
					// restores the list.
					findViewById(R.id.recipeListContainer).setVisibility(View.GONE);
					findViewById(R.id.recipeDetailsParentView).setVisibility(View.VISIBLE);
					((EditText) findViewById(R.id.areaText)).setText(area);
					((EditText) findViewById(R.id.txtContactEmail)).setText(email);
					((EditText) findViewById(R.id.txtContactName)).setText(name);
					((EditText) findViewById(R.id.txtContactPhone)).setText(phone);
					// The click listeners are registered every time a row is tapped, and they
					// route taps to onClick's email and call cases.
					findViewById(R.id.lnrEmail).setOnClickListener(ContactUsActivity.this);
					findViewById(R.id.lnrCall).setOnClickListener(ContactUsActivity.this);
					findViewById(R.id.txtContactEmail).setOnClickListener(ContactUsActivity.this);
					findViewById(R.id.txtContactPhone).setOnClickListener(ContactUsActivity.this);
					

				}

			};//private OnItemClickListener
			
		
		    /**
		     * Lists are toggled with INVISIBLE rather than GONE, and onResume and the click
		     * handler depend on that.
		     */
		    final void searchViews(){
				findViewById(R.id.recipeListParentView).setVisibility(View.INVISIBLE);
				findViewById(R.id.recipeListParentViewFilter).setVisibility(View.VISIBLE);
		    }

		    
		    /**
		     * Restores the full list over the filtered one. The text watcher calls this when the
		     * search box is emptied.
		     */
		    final void setViews(){
				findViewById(R.id.recipeListParentView).setVisibility(View.VISIBLE);
				findViewById(R.id.recipeListParentViewFilter).setVisibility(View.INVISIBLE);
		    }

}
