/*
 * Shows the detail screen for a single discount offer and handles everything the user can do from
 * it. onCreate reads the offer from the launching Intent's extras and fills the views. It reports
 * an impression, and it sends a claim when the phone is within 250 m of an offer location and at
 * least 15 minutes have passed since the last recorded claim. Click handlers open the map,
 * barcode, multi-location and e-mail screens, toggle the favourite flag and share the offer via a
 * Facebook feed dialog or e-mail. Nested AsyncTasks call PokitPalApi for claims, once-off claims
 * and share or screenshot tracking, reading and writing the activity's fields directly from
 * outside. Screen state and cross-screen flags are passed through SharedPrefMgr keys.
 */
package com.belrorio.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;
import com.belrorio.login.database.datasource.CustomLocationDb2;
import com.belrorio.login.database.datasource.OffersDb;
import com.belrorio.login.database.datasource.OffersLocationDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.GeoMath;
import com.belrorio.login.utils.ImageLoader;
import com.belrorio.login.utils.MyFileObserver;
import com.belrorio.login.utils.MyLocation;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SaveFaveService;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.LocationXmlData;
import com.c.a.aj;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Presented as a dialog-styled Activity that is also the click listener for every button it wires
 * up, so onClick dispatches on the clicked view's id.
 */
public class OffersDialog extends Activity implements View.OnClickListener{

	private static final String TAG = "OffersDialog";
	
	/**
	 * Picture URL for the Facebook feed post; shareToFacebook attaches it only when isOffers is
	 * true.
	 */
	static final String MESSAGE_PIX = "http://share-media.example/Offershare.jpg" ;
	
	/**
	 * Maps the running SDK level to a label that the support e-mail includes as its "OS Version"
	 * line.
	 */
	static enum Codenames {
	    BASE,
	    BASE_1,
	    CUPCAKE,
	    DONUT,
	    ECLAIR,
	    ECLAIR_MR1,
	    ECLAIR_MR2,
	    FROYO,
	    GINGERBREAD,
	    GINGERBREAD_MR1,
	    HONEYCOMB,
	    HONEYCOMB_MR1,
	    HONEYCOMB_MR2,
	    ICE_CREAM_SANDWICH,
	    ICE_CREAM_SANDWICH_MR1,
	    JELLY_BEAN;
	    
	    	/**
	    	 * Returns null for any SDK level that has no case below, such as any level above
	    	 * JELLY_BEAN, so the e-mail body then shows "null".
	    	 */
	    	public static Codenames getCodename() {
	             Codenames codename = null;
	             
	             switch (Build.VERSION.SDK_INT) {
	                case (android.os.Build.VERSION_CODES.BASE): 			codename = BASE; break;
	                case (android.os.Build.VERSION_CODES.BASE_1_1): 		codename = BASE_1; break;
	                case (android.os.Build.VERSION_CODES.CUPCAKE): 			codename = CUPCAKE; break;
	                case (android.os.Build.VERSION_CODES.DONUT): 			codename = DONUT; break;
	                case (android.os.Build.VERSION_CODES.ECLAIR): 			codename = ECLAIR; break;
	                case (android.os.Build.VERSION_CODES.ECLAIR_0_1): 		codename = ECLAIR_MR1; break;
	                case (android.os.Build.VERSION_CODES.ECLAIR_MR1): 		codename = ECLAIR_MR2; break;
	                case (android.os.Build.VERSION_CODES.FROYO): 			codename = FROYO; break;
	                case (android.os.Build.VERSION_CODES.GINGERBREAD): 		codename = GINGERBREAD; break;
	                case (android.os.Build.VERSION_CODES.GINGERBREAD_MR1): 	codename = GINGERBREAD_MR1; break;
	                case (android.os.Build.VERSION_CODES.HONEYCOMB): 		codename = HONEYCOMB; break;
	                case (android.os.Build.VERSION_CODES.HONEYCOMB_MR1): 	codename = HONEYCOMB_MR1; break;
	                case (android.os.Build.VERSION_CODES.HONEYCOMB_MR2): 	codename = HONEYCOMB_MR2; break;
	                case (android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH): 		codename = ICE_CREAM_SANDWICH; break;
	                case (android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1): 	codename = ICE_CREAM_SANDWICH_MR1; break;
	                case (android.os.Build.VERSION_CODES.JELLY_BEAN): 				codename = JELLY_BEAN; break;
	             }
	
	        return codename;
    	}

	}
	
		/**
		 * Logo and claim image URLs come from the launching extras; LoadLogos skips either one
		 * when it is null or empty.
		 */
		String offerLogoUrl ="";
		String offerClaimUrl ="";
		/**
		 * Compared case-insensitively with "true" in onCreate to switch the screen into once-off
		 * claim mode.
		 */
		private String offerClaimOnce ="";
		/**
		 * Phone position in degrees. It starts at 0.0, is overwritten from the session location in
		 * onCreate, and is later updated by locationResult and GetLocationTask.
		 */
		double phone_latitude = 0.0;
	    double phone_longitude = 0.0;

		/**
		 * Set from Config in onCreate; it selects the share text, the share link, the Facebook
		 * post name and picture, and the support e-mail recipient.
		 */
		boolean isOffers=false;
		/**
		 * The fields from here to map_count are the payload of a tracking call. ProcessOfferTrack
		 * fills them in onPreExecute and sends them all in doInBackground, so they are shared by
		 * every track request started from this screen.
		 */
		String opentype = "";
		String openDateTime;
		String closeDateTime;
		/**
		 * Defaults to "C", but each ProcessOfferTrack overwrites it with "0" before sending.
		 */
		String closetype = "C";
		String open_lat;
		String open_long;
		String close_lat;
		String close_long;
		/**
		 * Incremented on each Facebook share click, then forced to 1 by ProcessOfferTrack before
		 * any track call is sent.
		 */
		int facebook_count = 0;
		/**
		 * Always sent as 0, because it is final and never assigned elsewhere.
		 */
		private final int twitter_count = 0;
		int map_count = 0;
		
		/**
		 * Written by locationResult and GetLocationTask and polled by GetLocationTask's background
		 * loop, so it crosses threads without synchronisation.
		 */
		boolean locationFound = false;

	    /**
	     * Opened in onCreate and closed in onDestroy; onStop also uses it to recount favourites.
	     */
	    private OffersDb offersDb;
	    private Float offerLatitude;
		private Float offerLongitude;
		private String apiURL;
	    
		/**
		 * Favourite count captured in onCreate; onStop compares it with the current count to
		 * decide whether to start SaveFaveService.
		 */
		private int faveCount;
	
		/**
		 * Track type codes given to ProcessOfferTrack. Each selects the opentype value that the
		 * track call reports.
		 */
		private static final int OFFERS_FB_SHARE_TRACK = 1;
		private static final int OFFERS_SCREENSHOT_TRACK = 2;

    private Session fbSession;
	/**
	 * One callback instance is used for every session open request and is removed from the active
	 * session in onDestroy.
	 */
	Session.StatusCallback statusCallback = new SessionStatusCallback(this);
	
	/**
	 * Exactly one of these two star images is visible at a time. onPause reads star_on's
	 * visibility to detect that a favourite was removed.
	 */
	private ImageView star_off;
	private ImageView star_on;

    int offersId = 0;
    String offerName = "";
    String offerCompany = "";
    private String offerCatName = "";
    private String offerCatId = "";
    private String offerLocation = "";
    private String offerDescription = "";
    private String offerTerms = "";
    private boolean isFave = false;
    private boolean hasMultipleLocations = false;
    private boolean hasLocation = false;
    private String offerBarcodeData;
    private String offerBarcodeURL;

    String offerContentShare = "";
    String offerContentShareFB = "";
    String txtUrlFB = "";
    String appName;
    

    /**
     * Handler and Runnable for the auto-close timer; onResume creates both and onPause removes the
     * pending callback.
     */
    private Handler offersShowDialogTimer;
	private Runnable runnable;

	public ImageLoader imageLoader;
	 
	// Watchers for the screenshot folders
	private MyFileObserver fileOb;
    private MyFileObserver fileOb2;
    private MyFileObserver fileOb3;

    /**
     * Created only in ProcessOfferTrack when the phone already has a non-zero position; it then
     * reports through locationResult.
     */
    MyLocation myLocation;

	/**
	 * Reference to a running location task; the task clears it again in its onPostExecute.
	 */
	GetLocationTask getLocationTask;
	
	@Override
	protected void onStop() {
		super.onStop();
		// The count can change here or in another screen while this one is open. A difference from
		// the value taken in onCreate starts SaveFaveService; an equal count starts nothing.
		if(faveCount!=offersDb.getFavoriteCount()) {
			Intent intent = new Intent(this, SaveFaveService.class);
			startService(intent);
		}
	}
	
    /**
     * NewApi is suppressed because setFlags with FLAG_SECURE is guarded by the SDK check below.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    // FLAG_SECURE keeps the window's contents out of screenshots and non-secure displays on
    // devices at API level 11 and above.
    if(android.os.Build.VERSION.SDK_INT >= 11) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }
        
        setContentView(R.layout.offers_dialog);   
        
	      // Three folders are watched, built as a path under the public Pictures directory, a path
	      // under external storage, and an absolute path. They are stopped in onDestroy, which
	      // must run for each observer started here.
	      fileOb =new MyFileObserver(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES) + "/Screenshots"); 
	      fileOb2 =new MyFileObserver(android.os.Environment.getExternalStorageDirectory() + "/ScreenCapture"); 
	      fileOb3 =new MyFileObserver("/ScreenCapture"); 
	  	  fileOb.startWatching();// START OBSERVING 
	  	  fileOb2.startWatching();
	  	  fileOb3.startWatching();

        // The favourite count is read into faveCount now so that onStop can detect a change.
        offersDb = new OffersDb(this);
        String yo = "counting how many are favorited here = " + offersDb.getFavoriteCount();
        faveCount = offersDb.getFavoriteCount();
        // Runs before the session's current location is dereferenced on the next lines.
        Constants.checkAndRestoreCurentLocation("OffersDialog");

        phone_latitude = com.belrorio.login.pokitapiinterface.Session.getCurrentLocation().getLatitude();
        phone_longitude = com.belrorio.login.pokitapiinterface.Session.getCurrentLocation().getLongitude();

        // Reuses the Facebook session stored in the app's own Session holder and makes it the
        // SDK's active session, so later share clicks can find it with Session.getActiveSession.
        fbSession = com.belrorio.login.pokitapiinterface.Session.getFbSession();
        
        if(fbSession != null){
        	Session.setActiveSession(fbSession);
        }
        
        String yoyo = "monitoring fbsession here = " + fbSession;
        isOffers = Config.isPokitPalOffers(OffersDialog.this);
        apiURL = Config.getUrlApi(OffersDialog.this);
        
        // Setup the 'Map' button
        ImageView mapButton = (ImageView) findViewById(R.id.map_button);
        mapButton.setOnClickListener(this);
        
        // Setup the 'Star' button
        LinearLayout star = (LinearLayout) findViewById(R.id.star);
        star.setOnClickListener(this);

		// openDateTime records when the offer was opened in local time; ProcessOfferTrack sends it
		// together with the closeDateTime it sets when a track is made.
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try{
			openDateTime = s.format(System.currentTimeMillis());
		 }catch(Exception e)
		 {
				String yop;
				yop = "Error Exception" + e;
		 }
		 String offerstime = "openDateTime value = " + openDateTime;

	   	// Used below as a fallback source of the last GPS fix when the session holds no location.
	   	LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	   	
         Bundle extras = getIntent().getExtras(); 
         
         // When extras are missing, every offer field keeps its default, hasLocation stays false
         // and the location branch below is skipped. That is why extras.getFloat further down is
         // only reached with non-null extras.
         if(extras !=null)
         {
             opentype = extras.getString("opentype");
             offersId = extras.getInt("offersId");
        
             offerLogoUrl = extras.getString("offerLogoUrl");
             offerClaimUrl = extras.getString("offerClaimUrl");
             
             offerName = extras.getString("offerName");
             offerCompany = extras.getString("offerCompany");
             offerCatName = extras.getString("offerCatName");
             offerCatId = extras.getString("offerCatId");
             
             offerDescription = extras.getString("offerDescription");
             offerTerms = extras.getString("offerTerms");
             
             offerLocation = extras.getString("offerLocation");
             hasMultipleLocations = extras.getBoolean("hasMultipleLocations");
             hasLocation = extras.getBoolean("hasLocation");
             isFave = extras.getBoolean("isFave");
             offerBarcodeData = extras.getString("offerBarcodeData");
             offerBarcodeURL = extras.getString("offerBarcodeURL");
             offerClaimOnce = extras.getString("offerClaimOnce");

             String yah = "";
             yah = offerLocation;
         }
         
        // Show the barcode button only when there is a barcode link
        if ((offerBarcodeURL != null) && (offerBarcodeURL.contains("http"))){
 		   findViewById(R.id.textviewBarcode).setVisibility(View.VISIBLE);
 		   findViewById(R.id.barcode_button).setVisibility(View.VISIBLE);
	       findViewById(R.id.barcode_button).setOnClickListener(this);
        }
        
        String title = getString(getApplication().getApplicationInfo().labelRes);
        TextView textview_title = (TextView) findViewById(R.id.textviewOfferCompany);
        textview_title.setText(offerCompany);
        
        TextView title_text = (TextView) findViewById(R.id.textviewOfferName);
        title_text.setText(offerName);
        title_text.setTextColor(getResources().getColor(R.color.red88));
      
        TextView description = (TextView) findViewById(R.id.textviewOfferConditions);
        // When offerTerms is null the terms view is emptied; otherwise the terms get a leading "*
        // " marker.
        if (offerTerms == null)
        	description.setText("");
        else{
        	description.setText("* " + offerTerms );
        }

        TextView description2 = (TextView) findViewById(R.id.textviewOfferDescription);
        description2.setText(offerDescription);
        // Turns web links, e-mail addresses, phone numbers and map addresses in the description
        // into clickable links.
        Linkify.addLinks(description2, Linkify.ALL);
        
        // Setup the Favorite Star
        star_off = (ImageView) OffersDialog.this
				.findViewById(R.id.star_off);

		star_on = (ImageView) OffersDialog.this
				.findViewById(R.id.star_on);

        // The initial star state comes from the isFave extra, not from OffersDb.
        if(isFave){
        	star_off.setVisibility(View.GONE);
        	star_on.setVisibility(View.VISIBLE);
        }else{
        	star_off.setVisibility(View.VISIBLE);
        	star_on.setVisibility(View.GONE);
        }
		
		FlurryAgent.logEvent("Offers_Impressions");
		
		// Reports the impression in the background; the returned Return is not examined.
		new AsyncTask<Void, Void, Return>() {
			@Override
			protected Return doInBackground(Void... params) {
				return PokitPalApi.doOfferImpression(getApplication(),SharedPrefMgr.getString(OffersDialog.this, "sessionID"),offersId);
			}
		}.execute();

		// Claim check. An offer without a location only loses its map button; otherwise the
		// phone's distance to the offer decides whether a claim is sent.
		if (hasLocation){
			if (!hasMultipleLocations){
				// Single-location offers carry their coordinates in the extras; multi-location
				// offers read theirs from a database table below.
				offerLongitude = extras.getFloat("offerLongitude");
				offerLatitude = extras.getFloat("offerLatitude");
		           
		           // Prefers the session location and falls back to the last known GPS fix. If
		           // both are null, no distance is computed and no claim is made.
		           Location location = com.belrorio.login.pokitapiinterface.Session.getCurrentLocation();
				   if (location == null){
					   location = lm.getLastKnownLocation("gps");
				   }

					
					if (location != null){
				        phone_latitude = location.getLatitude();
					    phone_longitude = location.getLongitude();
						
						// Distance here is in kilometers
						double distance = GeoMath.distFrom(
								(double)phone_latitude, 
								(double)phone_longitude, 
								Float.valueOf(offerLatitude), 
								Float.valueOf(offerLongitude));
						
						String.valueOf(offerLatitude);
						String.valueOf(offerLongitude);
						
						// multiply by 1000 to get metres
						distance = distance * 1000;
						// minutesPassed stays 0 when the time parse below throws, which blocks the
						// claim.
						long minutesPassed = 0;

						String distanceText = "meters distance = " +distance;
						
						try{
								long timeNow = System.currentTimeMillis(); 
								String timenow = "timenow" + timeNow;
							
								// The last claim time in milliseconds is stored under the offer id
								// as a string key. A leading "0" makes an empty stored value parse
								// as 0, and "0" plus a non-numeric value throws and is caught. For
								// example, a stored "1000" becomes "01000", which parses as 1000.
								long timeClaim = Long.parseLong("0"+SharedPrefMgr.getString(getApplicationContext(), ""+offersId));
								String timeclaim = "timeclaim" + timeClaim;
            
								// Whole minutes since the last claim, using integer division.
								// Example: a claim 20 minutes ago gives 1,200,000 ms / 60,000 =
								// 20.
								minutesPassed = ((timeNow - timeClaim)/(1000*60));
								// A stored time of 0 means no claim has been recorded, so it is
								// treated as exactly 15 minutes, which lets the first claim
								// through.
								if (timeClaim == 0){
									minutesPassed = 15; 
								}
							
								String minsPassed = "mins passed" + minutesPassed;
							
						 }catch(Exception e)
						 {
								String yop;
								yop = "Error Exception" + e;
						 }
						
						// Both conditions must hold. Example: 180 m away and 20 minutes since the
						// last claim sends a claim; 300 m away, or 10 minutes since the last
						// claim, does not.
						if ((distance <= 250) && (minutesPassed >= 15)){
							distanceText = "this offersId is = " +distance + " meters and witin 250m and qualify as claimed = " + offersId + " and time claimed lapse = " +minutesPassed;
							FlurryAgent.logEvent("Offers_Claim");
					        			           
							// Track the claiming through the PokitPal api
							new ProcessOfferClaim(this, SharedPrefMgr.getString(OffersDialog.this, "sessionID"), offersId,phone_latitude, 
				                      phone_longitude).execute();
						}
						else{
							distanceText = "this offersId is = " +distance + " meters and greater than 250m and does not qualify as claimed = " + offersId + " and time claimed lapse = " +minutesPassed;
						}
					}
			}
			else{
				String msg = "yes it has multiple lcoation so should be here for offersId = " + offersId;
				
				// The location rows come from CustomLocationDb2 when the user arrived by tapping a
				// cluster pin, and from OffersLocationDb otherwise.
				Return ofD;
				if(SharedPrefMgr.getBool(this, "hasClickedClusterPin")){
					CustomLocationDb2 customLocDb = new CustomLocationDb2 (this);
					ofD = customLocDb.getLocationByOffersId((int)offersId);
				}else{
					OffersLocationDb offersLocDb = new OffersLocationDb (this);
					ofD = offersLocDb.getLocationByOffersId((int)offersId);	
				}
				
				// Claim checks run only when the lookup succeeded. A null result or false status
				// only shows the toast below.
				if(ofD != null && ofD.getStatus()){
					@SuppressWarnings("unchecked")
					List<LocationXmlData> dataList = (List<LocationXmlData>) ofD.getData();
					String msg2 = "we got some = " + dataList.size() + " locations for this";
					
					// Ensures one pass over the locations sends at most one claim. After the first
					// location that qualifies, minutesPassed is forced to 0 for the rest.
					boolean claimSent = false;
					// Each iteration overwrites offerLatitude and offerLongitude, so after the
					// loop they hold the last location in the list; the map and multi-location
					// intents later send those values.
					for(LocationXmlData data : dataList){
						offerLongitude = data.getLongitude();
					    offerLatitude = data.getLatitude();
					    
					           String coordinates = "logging offerLatitude = " + offerLatitude;
					           coordinates = "logging offerlong = " + offerLongitude;
					           
					           coordinates = "logging phone_latitude = " + phone_latitude;
					           coordinates = "logging phone_longitude = " + phone_longitude;
						
						// Distance here is in kilometers
						double distance = GeoMath.distFrom(
								(double)phone_latitude, 
								(double)phone_longitude, 
								Float.valueOf(offerLatitude), 
								Float.valueOf(offerLongitude));
						
						// multiply by 1000 to get metres
						distance = distance * 1000;
						long minutesPassed = 0;

						String distanceText = "meters distance = " +distance;
						
						try{
								long timeNow = System.currentTimeMillis(); 
								String timenow = "timenow" + timeNow;
							
								long timeClaim = Long.parseLong("0"+SharedPrefMgr.getString(getApplicationContext(), ""+offersId));
								String timeclaim = "timeclaim" + timeClaim;
            
								// Same rule as the single-location branch. The last-claim time is
								// read again for each location but only updated after an
								// asynchronous success. So only the first location within 250 m
								// in one pass starts a claim.
								minutesPassed = ((timeNow - timeClaim)/(1000*60));
								if (timeClaim == 0){
									minutesPassed = 15; 
								}
								if (claimSent){
									minutesPassed = 0;
								}else if ((distance <= 250) && (minutesPassed >= 15)){
									claimSent = true;
								}
							
								String minsPassed = "mins passed" + minutesPassed;
							
						 }catch(Exception e)
						 {
								String yop;
								yop = "Error Exception" + e;
						 }
						
						// Uses the phone position set earlier in onCreate from the session
						// location; this branch does not consult the last GPS fix.
						if ((distance <= 250) && (minutesPassed >= 15)){
							distanceText = "this offersId is = " +distance + " meters and witin 250m and qualify as claimed = " + offersId + " and time claimed lapse = " +minutesPassed;
							FlurryAgent.logEvent("Offers_Claim");
					        			           
							// Track the claiming through the PokitPal api
							new ProcessOfferClaim(this, SharedPrefMgr.getString(OffersDialog.this, "sessionID"), offersId,phone_latitude, 
				                      phone_longitude).execute();
						}
						else{
							distanceText = "this offersId is = " +distance + " meters and greater than 250m and does not qualify as claimed = " + offersId + " and time claimed lapse = " +minutesPassed;
						}
					}
			    }else{
		    		Toast.makeText(OffersDialog.this, "No Offer location found", Toast.LENGTH_SHORT).show();						    	
			    }				
			}//for multiple locations
		}else{
	   	// Offers without a location cannot open the map, so its button is hidden.
	   	mapButton.setVisibility(View.GONE);
		}
		
		// Starts the logo and claim image loading; LoadLogos posts the view work back to the UI
		// thread.
		new LoadLogos(this).execute();
		
		appName = getString(getApplication().getApplicationInfo().labelRes);
 	   String title2 = getString(getApplication().getApplicationInfo().labelRes);
 	   // Takes the last word of the app label. Example: "Student Deals App" gives "App". A label
 	   // with no space gives -1, so the whole label is used.
 	   int position = title2.lastIndexOf(' ');
 	   String substring = title2.substring(position+1);

 	   	// A label that ends in "App" opens a parenthesis rather than adding " app", which avoids
 	   	// text such as "App app".
 	   	if( "App".equals(substring)){
 	   		offerContentShare = "Sweet! " + offerName + " from " + offerCompany +" (through my " + appName;
 	   	}else{
 	   		offerContentShare = "Sweet! " + offerName + " from " + offerCompany + " through my " + appName +" app";
 	   	}
 
 	   	// When the label equals "Pokitpal" or isOffers is set, a fixed site link is appended;
 	   	// otherwise the site is the API URL with its "PokitPalApi/" segment removed.
 	   	if( "Pokitpal".equals(title2) || isOffers){
 	   		offerContentShare = offerContentShare  + "   <http://www.discount-app.example>";
	      }
 		else{
 			String site = Config.getUrlApi(getApplicationContext()).replace("PokitPalApi/", "");
 			offerContentShare = offerContentShare  + "   "+ site + ")";
	      }

		TextView share = (TextView) findViewById(R.id.share);
		share.setOnClickListener(this);


	    findViewById(R.id.shareClaim).setOnClickListener(this);
	    findViewById(R.id.textviewOfferAlert).setOnClickListener(this);
	    findViewById(R.id.shareImgClaim).setOnClickListener(this);


	    findViewById(R.id.buttonClose).setOnClickListener(this);
	    
	        // The text under the share view shows a multi-location message, a loading notice when
	        // the address is the "Address not available" placeholder, or the address itself.
	        if (hasMultipleLocations){
	        	share.setText(getText(R.string.offer_locations_msg));
	        }else if ("Address not available".equalsIgnoreCase(offerLocation)){
	        	share.setText("Address still loading... ");
	        }else{
	        	share.setText(offerLocation);
	        }
	        
	        
              // These calls close progress dialogs held in static fields of the list, map and
              // What's On screens, which may still be showing while this screen opens.
              if(OffersListActivity4.pd!=null && OffersListActivity4.pd.isShowing()){
                  OffersListActivity4.pd.dismiss();      
               }
              
              if(OffersMapActivity2.pd!=null && OffersMapActivity2.pd.isShowing()){
                  OffersMapActivity2.pd.dismiss();      
               }
              
     		 if(OffersMapActivity2.pd!=null && OffersMapActivity2.pd.isShowing()){
                 OffersMapActivity2.pd.dismiss();      
              }


     		 if(WhatsOnActivity.pd!=null && WhatsOnActivity.pd.isShowing()){
    				WhatsOnActivity.pd.dismiss();
    		}
        
        // Once-off offers cannot be favourited, so the star is hidden. Tapping the once-off image
        // opens the claim popup through dialogImgClaimLauncher, and an alert explains the
        // restriction when the screen opens.
        if (offerClaimOnce != null && "true".equalsIgnoreCase(offerClaimOnce)){
        	    // This is a once-off claim
			    findViewById(R.id.star).setVisibility(View.GONE);
			    findViewById(R.id.imageview_once_off_msg).setVisibility(View.VISIBLE);
			    findViewById(R.id.imageview_once_off_msg).setOnClickListener(this);
			    
				AlertDialog.Builder builder=new AlertDialog.Builder(this); 
		        
		        builder.setCancelable(true);
		        builder.setTitle(null);
		        builder.setMessage("This is a once off discount.");
		        builder.setInverseBackgroundForced(true); 
		        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }
		        });
		        builder.create().show();
        }
    }

    
    
	/**
	 * Runs each time the screen leaves the foreground. It clears the reload flag, cancels the
	 * auto-close timer and may reopen the offer list.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if(OffersListActivity4.pd!=null && OffersListActivity4.pd.isShowing()){
			OffersListActivity4.pd.dismiss();
		}
		
		SharedPrefMgr.setBool(OffersDialog.this, "Reload", false);
		
    	try {
    		// The timer only exists once onResume has run. Removing the callback stops a pending
    		// finish from firing while the screen is paused.
    		if(offersShowDialogTimer != null){
				offersShowDialogTimer.removeCallbacks(runnable); 
    		}
    	} catch (Exception e) {
            String error = getClass().getName() + e.toString();
    	}
    	
      	
		// Detects a favourite that was unstarred on this screen: it was a favourite on open, and
		// the star is now off. It then flags fave_click and opens OffersListActivity4.
		if(star_on.getVisibility()==View.GONE && isFave){
			SharedPrefMgr.setBool(getApplicationContext(), "fave_click", true);
			startActivity(new Intent(getApplicationContext(),OffersListActivity4.class));
		}
	}




	/**
	 * Results come back from the Facebook login flow as well as from the map, barcode and
	 * multi-location screens started for result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try {
			// If there is no active session this call throws a NullPointerException. The catch
			// swallows it, so super still runs.
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

			// The session is saved back into the app's Session holder so onCreate and onResume of
			// later screens can reuse it.
			com.belrorio.login.pokitapiinterface.Session.setFbSession(Session.getActiveSession());
			String fbs = "and there is an active FB session = "+ com.belrorio.login.pokitapiinterface.Session.getFbSession().toString();
			
			String fbs2 = (resultCode == Activity.RESULT_CANCELED) + "";
			
		}catch (Exception e) {
			String fbs3;
			fbs3 = "error in onactiity result: " + e.getMessage();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
/**
 * Releases what onCreate set up: the session callback, the three file observers and the offer
 * database.
 */
@Override
public void onDestroy(){
    super.onDestroy();
    // Only the callback is removed here; the session itself stays open for other screens.
    Session session = Session.getActiveSession();
    if (session != null)
        session.removeCallback(statusCallback);
    fileOb.stopWatching();
    fileOb2.stopWatching();
    fileOb3.stopWatching();
    offersDb.close();
}
    
    
    
    
	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
    
    /**
     * Runs on every return to the foreground. It sends any pending screenshot track, refreshes the
     * Facebook session reference and restarts the auto-close timer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The didAScreenshot preference is cleared before the track task starts, so one flag
        // produces one screenshot track.
        if(SharedPrefMgr.getBool(this, "didAScreenshot")){
        	SharedPrefMgr.setBool(TwitterApplication.getContext(), "didAScreenshot", false);
        	new ProcessOfferTrack(this, OFFERS_SCREENSHOT_TRACK).execute();
        }
        
    	/*
    	 * Log the 'install' of your app and App Events data relative to app usage
    	 * launched or used.
    	 */
    	AppEventsLogger.activateApp(this);
    	
    	// Prefers the session saved in the app's holder and falls back to the SDK's active session
    	// when none is saved.
    	fbSession = com.belrorio.login.pokitapiinterface.Session.getFbSession();
    	
    	if(fbSession == null){
    		fbSession = Session.getActiveSession();
    	}
    	
        String fbSessionLog =  "now monitoring FB session value here = " + fbSession;
    	
    	// Setup the container of the fromEmail
	    SharedPrefMgr.setBool(this, "FromEmail", false);
	    
	    // Close the dialog after ten minutes
        offersShowDialogTimer = new Handler();
		// A new Handler and Runnable are created on each resume, and onPause removes the previous
		// one, so the ten minutes restart every time the screen comes back.
		runnable = new Runnable() {
			
			@Override
			public void run() {
   				finish(); 
  			}
		};
	        
		offersShowDialogTimer.postDelayed(runnable, 600000);	    
    }
    
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		

		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
     		String tag = getClass().getName();
       		// On Back, offers_click is set to the current hasOffersRun value: false when it is
       		// unset or false, true otherwise.
       		if(!SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun")){
    			SharedPrefMgr.setBool(getApplicationContext(), "offers_click", false);
     		}
    		else{
    			SharedPrefMgr.setBool(getApplicationContext(), "offers_click", true);
     		}
    		break;
		}
		// The key event still goes to the superclass, so Back closes the screen as usual.
		return super.onKeyDown(keyCode, event);
	}	
    

    @Override
    public void onClick(View arg0) {
    	switch(arg0.getId()){

        case R.id.buttonClose : finish(); break;

        // Toggles between the 'star_off' and the 'star_on' images
        case R.id.star : 
        	// A separate OffersDb is opened for each tap and closed after the update, independent
        	// of the offersDb field.
        	OffersDb db = new OffersDb(this);
        	
        	// Which image is visible decides the direction: star_off visible means the offer is
        	// not yet a favourite and is being added.
        	if(star_off.getVisibility()==View.VISIBLE){
        		star_off.setVisibility(View.GONE);
        		star_on.setVisibility(View.VISIBLE);

        		// Stores the favourite flag in the database, so onStop's count comparison sees the
        		// change.
        		db.setFavorite(offersId, true);
            	
        		Toast.makeText(this, "Added to Favourites", Toast.LENGTH_SHORT).show();
        		
    			
        	}else{
        		star_off.setVisibility(View.VISIBLE);
        		star_on.setVisibility(View.GONE);
        		db.setFavorite(offersId, false);
        	}
        	
        	db.close();
        	
        	break;
        case R.id.map_button : 
          
        	Intent intent_mapdetail2 = new Intent(arg0.getContext(), OfferDetailMapActivity2.class);
        	map_count ++;
        	String map_count2 = "clicked map making map_count = " + map_count;
        	intent_mapdetail2.putExtra("offersId", offersId);
        	intent_mapdetail2.putExtra("offerName", offerName);
        	intent_mapdetail2.putExtra("offerCompany", offerCompany);
        	intent_mapdetail2.putExtra("offerCatName", offerCatName);
        	intent_mapdetail2.putExtra("offerCatId", offerCatId);
        	// offerLongitude and offerLatitude are boxed Floats and stay null when the offer has
        	// no location.
        	intent_mapdetail2.putExtra("offerLongitude", offerLongitude); //non required Long
        	intent_mapdetail2.putExtra("offerLatitude", offerLatitude); //non required Lat
        	intent_mapdetail2.putExtra("offerLocation", offerLocation);
        	intent_mapdetail2.putExtra("hasLocation", hasLocation);
        	intent_mapdetail2.putExtra("hasMultipleLocations", hasMultipleLocations);

        	// The result is not used by a request-code check; onActivityResult passes it to the
        	// Facebook session and then to super.
        	startActivityForResult(intent_mapdetail2,0); //onActivityResult 
  			overridePendingTransition(R.anim.slide_up_dialog, 0);
        	
        	break;
        case R.id.imageview_once_off_msg : 
			dialogImgClaimLauncher();
        	break;

        case R.id.barcode_button :
        	// reset all 
            SharedPrefMgr.setBool(OffersDialog.this, "Reload", false);
    	   	// Opens the barcode screen with only the company, the offer name and the barcode image
    	   	// URL.
    	   	Intent intent_barcode = new Intent(arg0.getContext(), BarcodeActivity.class);
    	   	
    	   	intent_barcode.putExtra("offerCompany", offerCompany);
    	   	intent_barcode.putExtra("offerName", offerName);
    	   	intent_barcode.putExtra("offerBarcodeURL", offerBarcodeURL);
    	   	startActivityForResult(intent_barcode,0); //onActivityResult 
			overridePendingTransition(R.anim.slide_up_dialog, 0);
    	   	
            break;
        case R.id.share : 
        	 
        	
      // Only multi-location offers react to a tap on the share view; a single location does
      // nothing.
      if (hasMultipleLocations){
         	Intent intent_offersmultilocation = new Intent(arg0.getContext(), OffersMultiLocationActivity.class);
         	
         	intent_offersmultilocation.putExtra("offersId", offersId);
         	intent_offersmultilocation.putExtra("offerName", offerName);
         	intent_offersmultilocation.putExtra("offerCatName", offerCatName);
         	intent_offersmultilocation.putExtra("offerCatId", offerCatId);
         	intent_offersmultilocation.putExtra("offerLongitude", offerLongitude); //non required Long
         	intent_offersmultilocation.putExtra("offerLatitude", offerLatitude); //non required Lat
         	intent_offersmultilocation.putExtra("offerLocation", offerLocation);
         	intent_offersmultilocation.putExtra("hasLocation", hasLocation);
         	intent_offersmultilocation.putExtra("hasMultipleLocations", hasMultipleLocations);
         	
         	startActivityForResult(intent_offersmultilocation,0); //onActivityResult 
         	overridePendingTransition(R.anim.slide_up_dialog, 0);
         	}
        	break;
        case R.id.shareClaim : 
            dialogShareLauncher();
        	break;
        case R.id.shareImgClaim : 
            dialogClaimLauncher();
        	break;
        case R.id.textviewOfferAlert : 
       	SharedPrefMgr.setBool(OffersDialog.this, "Reload", false);
    	String addressRecipient = "";
		// The support recipient depends on whether the API URL contains "base" or isOffers is set.
		if (apiURL.contains("base") || isOffers){
    		addressRecipient = "info@discount-app.example";
    	}else{
    		addressRecipient = "students@discount-app.example";
    	}
    	        	
    	   // Added to the e-mail body as the OS version; it appears as "null" on SDK levels not
    	   // listed in Codenames.
    	   Codenames codename = Codenames.getCodename();
    	   
    	   // Any address containing "Multiple locations" is shortened to just that phrase, and the
    	   // field stays changed for the rest of this screen's life.
    	   if (offerLocation.contains("Multiple locations")){
    		   offerLocation = "Multiple locations";
    	   }
    	        	   
       	// The header is used as the chooser title and the same text as the subject.
       	String headerOwner = offerName + " from " + offerCompany;
       	String headerStudents = offerName + " from " + offerCompany;

              // Setup the container of the fromEmail
    	   SharedPrefMgr.setBool(this, "FromEmail", true);
    	   // FromEmail is set to true just before the mail app opens, and onResume resets it to
    	   // false when this screen returns.
    	   sendEmail(this, new String[]{addressRecipient}, headerOwner,headerStudents,
                "Tell us below how team PokitPal can assist you?\n\n\n\n\n\n\nAdditional Information:\nName: " + offerName +
                ""    +
                "\nCompany: "  + offerCompany +
                "\nAddress: " + offerLocation +
                "\nDevice: "   + getDeviceName() +
                "\nOS Version: " + codename +
                "\nAppName: "  + appName +
                ""  +
                "\n");
    	   
    	   
        	break;
        default:
        	break;
    	}
    }

    
/**
 * Builds an ACTION_SENDTO mailto intent and shows a chooser whose title is the title parameter;
 * subject and body go in the standard extras.
 */
public static void sendEmail(Context ctx, String[] to, String title, String subject, String emailContent) {
    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
    String tooooo = "";

    // The recipients are joined with no separator. One address gives "mailto:" plus that address,
    // and an array holding only an empty string gives a mailto with no recipient.
    for (String item : to)
    {
       	tooooo = tooooo + item;
    }
    
    emailIntent.setType("text/plain");
    emailIntent.setData(Uri.parse("mailto:"+tooooo));
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	emailIntent.putExtra(Intent.EXTRA_TEXT, emailContent);

    
    // NEW_TASK is added so that callers passing a non-Activity context can still start the
    // chooser.
    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ctx.startActivity(Intent.createChooser(emailIntent, title));
}

/**
 * Example: manufacturer "maker" with model "maker X1" gives "Maker X1"; with model "X1" it gives
 * "Maker X1" built from both parts.
 */
public String getDeviceName() {
  String manufacturer = Build.MANUFACTURER;
  String model = Build.MODEL;
  if (model.startsWith(manufacturer)) {
    return capitalize(model);
  } else {
    return capitalize(manufacturer) + " " + model;
  }
}


/**
 * Only the first character is upper-cased; null or an empty string gives "".
 */
private String capitalize(String s) {
  if (s == null || s.length() == 0) {
    return "";
  }
  char first = s.charAt(0);
  if (Character.isUpperCase(first)) {
    return s;
  } else {
    return Character.toUpperCase(first) + s.substring(1);
  }
}


/***************************************************************************
 *  Shows the share options: Facebook, e-mail or cancel
 *****************************************************************************/

void dialogShareLauncher(){
   // Bottom-anchored full-width sheet with three buttons. Each button's handler dismisses the
   // sheet.
   final Dialog dialog = new Dialog(this,R.style.Dialogtheme);
   Window window = dialog.getWindow();
   window.setGravity(Gravity.BOTTOM);
   dialog.setTitle("Share this Offer!");
   dialog.setCancelable(true);
       
   dialog.setContentView(R.layout.layout_shareoffersfb);
   window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

   Button shareFBButton = (Button) dialog.findViewById(
           R.id.button_share_facebook);
   Button shareEMAILButton = (Button) dialog.findViewById(
           R.id.button_share_email);
   Button shareCANCELButton = (Button) dialog.findViewById(
           R.id.button_close);

        // The dialog is shown before its listeners are attached, which is fine because taps are
        // delivered later on the same UI thread.
        dialog.show();
            
           shareFBButton.setOnClickListener(new View.OnClickListener() {
              
               @Override
               public void onClick(View v) {

            	   // Reset all 
            	   SharedPrefMgr.setBool(OffersDialog.this, "Reload", false);
            	   
            	   // The Facebook text is rebuilt on each tap with the same label rules as
            	   // onCreate. txtUrlFB, the link shareToFacebook posts, is also set here.
            	   appName = getString(getApplicationInfo().labelRes);
            	   String title2 = getString(getApplication().getApplicationInfo().labelRes);
            	   int position = title2.lastIndexOf(' ');
            	   String substring = title2.substring(position+1);

            	   	if( "App".equals(substring)){
            	   		offerContentShareFB = "Sweet! " + offerName + " from " + offerCompany +" (through my " + appName;
            	   	}else{
            	   		offerContentShareFB = "Sweet! " + offerName + " from " + offerCompany +" through my " + appName +" app";
            	   	}

             	   if("Pokitpal".equals(title2) || isOffers){
            	   		offerContentShareFB = offerContentShareFB  + "   <http://www.discount-app.example>";
            	   		txtUrlFB = "http://www.discount-app.example";
    	  			}else{
    	  				String site = Config.getUrlApi(getApplicationContext()).replace("PokitPalApi/", "");
    	  				offerContentShareFB = offerContentShareFB  + "   "+ site;
    	  				txtUrlFB = site;
    	  			}
                    
            	   	// Counts Facebook share taps; ProcessOfferTrack resets this to 1 before any
            	   	// track call.
            	   	facebook_count ++;
                	String facebookCount = "clicked share making facebook_count = " + facebook_count;
                	       
                    Session session = Session.getActiveSession();
                    String fbSession = "Session status monitoring here = "+ session;
                    
                    // No session: open one with UI. The status callback then calls shareToFacebook
                    // once the session reports an opened state.
                    if (session == null) {
            				Session.openActiveSession(OffersDialog.this, true, statusCallback);
            		} else if (session.getState().isOpened()) {
            				shareToFacebook(session);
            		} else if (!session.isOpened() && !session.isClosed()) {
            				session.openForRead(new Session.OpenRequest(OffersDialog.this).setCallback(statusCallback));
            		} else {
            				Session.openActiveSession(OffersDialog.this, true, statusCallback);
            		}
            	   
                   dialog.dismiss();
               }
           });            
            
           shareEMAILButton.setOnClickListener(new View.OnClickListener() {
              
               @Override
               public void onClick(View v) {               
                   dialog.dismiss();
                   // Reset all 
                   SharedPrefMgr.setBool(OffersDialog.this, "Reload", false);
               	   // E-mail text uses the "Check this out!" opening and the appName set in
               	   // onCreate. It overwrites offerContentShare, and no closing parenthesis is
               	   // added after the site here.
               	   String title2 = getString(getApplication().getApplicationInfo().labelRes);
            	   int position = title2.lastIndexOf(' ');
            	   String substring = title2.substring(position+1);

            	   	if( "App".equals(substring)){
            	   		offerContentShare = "Check this out! " + offerName + " from " + offerCompany + " (through my " + appName;
            	   	}else{
            	   		offerContentShare = "Check this out! " + offerName + " from " + offerCompany + " through my " + appName +" app";
            	   	}

             	   if("Pokitpal".equals(title2) || isOffers){
            	   		offerContentShare = offerContentShare  + "   <http://www.discount-app.example>";
     	  			}else{
     	  				String site = Config.getUrlApi(getApplicationContext()).replace("PokitPalApi/", "");
     	  				offerContentShare = offerContentShare  + "   "+ site;
     	  			}

                    // Setup the container of the fromEmail
            	   SharedPrefMgr.setBool(OffersDialog.this, "FromEmail", true);
        	        
                    // An empty recipient leaves the address for the user to fill in, and the same
                    // fixed string serves as chooser title and subject.
                    sendEmail(OffersDialog.this, new String[]{""}, "Awesome Discount App",
                    		"Awesome Discount App",
                    		offerContentShare);
               }
            });            

           shareCANCELButton.setOnClickListener(new View.OnClickListener() {
              
               @Override
               public void onClick(View v) {               
                   dialog.dismiss();
               }
           });            
}       

/***************************************************************************
 *  Shows the claim popup
 *****************************************************************************/

void dialogClaimLauncher(){
	   // Centred full-width popup; tapping the popclaimon layout dismisses it.
	   final Dialog dialog = new Dialog(this,R.style.Dialogtheme);
	   Window window = dialog.getWindow();
	   window.setGravity(Gravity.CENTER);
	   dialog.setTitle(null);
	   dialog.setCancelable(true);
	       
	   dialog.setContentView(R.layout.showclaimlayout);
	   window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	   LinearLayout shareCANCELButton = (LinearLayout) dialog.findViewById(
	           R.id.popclaimon);
	   
	   
	   shareCANCELButton.setOnClickListener(new View.OnClickListener() {
			  
           @Override
           public void onClick(View v) {               
               dialog.dismiss();
           }
       });            
	   
            dialog.show();
	        }       



/*************
 * Facebook central function for the sharing
 *************************************/

final void shareToFacebook(Session session) {
	// The given session replaces the stored reference, so later calls use the session that just
	// opened.
	fbSession = session;

	String caption = "caption = News from " + getString(getApplication().getApplicationInfo().labelRes);
	String description = "description = " + offerContentShareFB;

	// A null link becomes "" so the feed parameter is never null.
	txtUrlFB = (txtUrlFB == null) ? "" : txtUrlFB;
	String link = "link = " + txtUrlFB;
	
	Bundle params = new Bundle();
	
	// The post name depends first on isOffers, then on whether the API URL contains "base" or
	// "vocation", with a default name when neither matches.
	if(isOffers){
        params.putString("name", "PokitPal Discount App");
    }
	else if(Config.getUrlApi(this).contains("base")){
        params.putString("name", "Travel & Discount App");
    }
	else if(Config.getUrlApi(this).contains("vocation")){
		params.putString("name", "News & Discount App");
	}
    else{
        params.putString("name", "Diary & Discount App");
    }
	params.putString("caption", "");
	params.putString("description", offerContentShareFB);
	params.putString("link", txtUrlFB);
	
	// Only the isOffers variant attaches the MESSAGE_PIX picture.
	if(isOffers){
		params.putString("picture", MESSAGE_PIX);
    }
	
	
	// Builds the Facebook feed dialog from the params; the listener decides which toast to show
	// and whether to track the share.
	WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this, fbSession,	params))
			.setOnCompleteListener(new WebDialog.OnCompleteListener() {
				@Override
				public void onComplete(Bundle values,
						com.facebook.FacebookException error) {
					// No error and a post_id means the post was published; no error and no post_id
					// means the user cancelled.
					if (error == null) {
						// When the story is posted, echo the success
						// and the post Id.
						final String postId = values.getString("post_id");
						// Only a published post sends an OFFERS_FB_SHARE_TRACK request, so
						// cancellations and errors are never tracked.
						if (postId != null) {
							Toast.makeText(OffersDialog.this,
									"Discounts Shared", Toast.LENGTH_SHORT)
									.show();
							new ProcessOfferTrack(OffersDialog.this, OFFERS_FB_SHARE_TRACK).execute();
						} else {
							// User clicked the Cancel button
							Toast.makeText(OffersDialog.this,
									"Sharing cancelled", Toast.LENGTH_SHORT)
									.show();
						}
					} else if (error instanceof FacebookOperationCanceledException) {
						// User clicked the "x" button
						Toast.makeText(OffersDialog.this, "Sharing cancelled",
								Toast.LENGTH_SHORT).show();
					} else {
						// Generic, ex: network error
						Toast.makeText(OffersDialog.this,
								"An error occurred while attempting to share the news!",
								Toast.LENGTH_SHORT).show();
					}
				}

			}).build();
		feedDialog.show();

}
	
    /**
     * This is the status change callback for sessions; shares once the
     * session is opened.
     * @param session The current session
     * @param state The current session state
     * @param exception The throw exception, if applicable
     */
    
    final void onFBSessionStateChange(Session session, SessionState state,
            Exception exception) {
        // Called for every state change; only opened states share. Login failures and closed
        // states are ignored.
        if (state.isOpened()) {
            shareToFacebook(session);
        }
    }

    /**
     * If the session callback is registered with
     * Session.openActiveSession(), this calls the callback to receive
     * the new session.
     *
     */
    static class SessionStatusCallback implements Session.StatusCallback {
		
    	/**
    	 * The callback holds the activity explicitly because the class is static, and stays
    	 * registered until onDestroy removes it.
    	 */
    	final OffersDialog offersDialog;
		
		SessionStatusCallback(OffersDialog dialog){
    		this.offersDialog = dialog;
    	}
		
		@Override
        public void call(Session session, SessionState state, Exception exception) {
            // When exception is null, exception.toString throws; the catch absorbs it, so the
            // forward below runs in every case.
            try {
                String user_infoss = "session = "+ session.toString();
                
                String user_info0 = "state = "+ state.toString();
                
                String user_info1 = "exception = "+ exception.toString();
            } catch (Exception e) {
                String user_info2;
                user_info2 = "Error: " + e.toString();
            }
            offersDialog.onFBSessionStateChange(session, state, exception);
        }
    }			
		
		
/********************************************************************************************* 
 * **********************************LOCATION Tracking*****************************************
 *******************************************************************************************/		


	final MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
		// Runs when MyLocation reports. A null location still sets locationFound, so
		// GetLocationTask's wait ends with the previous coordinates.
		@Override
		public void gotLocation(Location location){
			locationFound = true;
			
			if (location != null){
		        phone_latitude = location.getLatitude();
			    phone_longitude = location.getLongitude();
			    
			    // A non-null fix is saved as the session's current location, so later screens and
			    // checks read it.
			    com.belrorio.login.pokitapiinterface.Session.setCurrentLocation(location);
			}
		}
	};
			

	/**
	 * Background wait for a phone position. It is started by ProcessOfferTrack after MyLocation
	 * has been asked for a fix.
	 */
	static class GetLocationTask extends AsyncTask<Void, Void, Void> {

		final OffersDialog offersDialog;
		
		/**
		 * Set only when no session location existed and the task had to wait for the callback.
		 */
		private boolean showFoundLocationToastMessage = false;
		
		GetLocationTask(OffersDialog dialog){
    		this.offersDialog = dialog;
    	}


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

		@Override
		protected Void doInBackground(Void... params) {
			// Without a session location the task waits for locationResult to set locationFound;
			// otherwise it copies the session coordinates at once.
			if (com.belrorio.login.pokitapiinterface.Session.getCurrentLocation() == null){
				showFoundLocationToastMessage = true;
				
				// Wait until the location callback has reported
				for(;;){
					// Polls every 100 ms on the background thread; there is no timeout, so the
					// loop ends only once locationFound becomes true.
					if (offersDialog.locationFound) break;
					
					try{
						Thread.sleep(100);
					}catch(Exception e){}
				}
			}else{
				offersDialog.locationFound = true;
				offersDialog.phone_latitude = com.belrorio.login.pokitapiinterface.Session.getCurrentLocation().getLatitude();
				offersDialog.phone_longitude = com.belrorio.login.pokitapiinterface.Session.getCurrentLocation().getLongitude();
			}

			// Covers a session location that appeared while the flag was still false; it then
			// copies those coordinates.
			if(com.belrorio.login.pokitapiinterface.Session.getCurrentLocation() != null && !offersDialog.locationFound){
				offersDialog.locationFound = true;
				offersDialog.phone_latitude = com.belrorio.login.pokitapiinterface.Session.getCurrentLocation().getLatitude();
				offersDialog.phone_longitude = com.belrorio.login.pokitapiinterface.Session.getCurrentLocation().getLongitude();
			}
			
			// A 999/999 position counts as no location found
		    if (offersDialog.phone_latitude == 999 && offersDialog.phone_longitude == 999){
		    	// When this holds, the flag is reset, so later readers treat the position as
		    	// unknown.
		    	offersDialog.locationFound = false;
		    }
		    
			return null;
		}
		
		
		@Override
		protected void onPostExecute(Void param) {	
			if(showFoundLocationToastMessage){
		    	boolean locationFound = this.offersDialog.locationFound;
			}
			// Clears the activity's reference so that it only points to a running task.
			offersDialog.getLocationTask = null;
			return;
		}		
	}		
	
	
			
	/**
	 * Fills the company logo and the claim image views. The work is posted to the UI thread
	 * because it touches views.
	 */
	static class LoadLogos extends AsyncTask<Void, Void, Void>{
		
		final OffersDialog offersDialog;
		
		LoadLogos(OffersDialog dialog){
    		this.offersDialog = dialog;
    	}

		
	    @Override
	    protected void onCancelled() {
	    	super.onCancelled();
		}
	
	
		@Override
	    protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Each image is handled only when its URL is non-null and non-empty, so one can load
			// without the other.
			if(offersDialog.offerLogoUrl!=null && !offersDialog.offerLogoUrl.equals("")){
				try {
					// runOnUiThread only queues the runnable, so this background method returns
					// almost immediately.
					offersDialog.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// your code to run in ui thread
						    ImageView profImg = (ImageView)offersDialog.findViewById(R.id.offersdetail_imageview_company_logo);
						    // The chain receives the activity, the logo URL, a placeholder
						    // drawable used twice, and finally the logo ImageView.
						    aj.a(offersDialog).a(offersDialog.offerLogoUrl).a(R.drawable.ticketpal_logo).b(R.drawable.ticketpal_logo).a().a(offersDialog).a(profImg);
							}
						});
			    } catch (Exception e) {
			        String yop;
			        yop = "Error Exception" + e;
			    }
			}

			// Same handling as the logo, using the claim URL and the ticket ImageView.
			if(offersDialog.offerClaimUrl!=null && !offersDialog.offerClaimUrl.equals("")){
				try {
					offersDialog.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// your code to run in ui thread
						    ImageView ticketImg = (ImageView)offersDialog.findViewById(R.id.offersdetail_imageview_ticket);
						    aj.a(offersDialog).a(offersDialog.offerClaimUrl).a(R.drawable.ticketpal_logo).b(R.drawable.ticketpal_logo).a().a(offersDialog).a(ticketImg);							}
						});
			    } catch (Exception e) {
			        String yop;
			        yop = "Error Exception" + e;
			    }
			}
			return null;
			}
		}
	
			
			//calls the pokitpal api to track a share or screenshot of the offer
			static class ProcessOfferTrack extends AsyncTask<Object, Void, Return> {
				
				/**
				 * Sends one tracking record (a Facebook share or a screenshot) built from the
				 * activity's track fields.
				 */
				private static final String TAG = "OffersDialog.ProcessOfferTrack";
				
				final OffersDialog offersDialog;
				
			  /**
			   * Either OFFERS_FB_SHARE_TRACK or OFFERS_SCREENSHOT_TRACK; any other value leaves
			   * opentype and closetype as they were.
			   */
			  private int thisTrackType;
					
			  public ProcessOfferTrack(OffersDialog dialog, int thisTrackType) {
			    super();
			    this.offersDialog = dialog;
			    this.thisTrackType = thisTrackType;
			  }
			      @Override
			    protected void onPreExecute() {
			            super.onPreExecute();

			    	// Share and screenshot differ only in opentype. Both set closetype to "0" and
			    	// facebook_count to 1.
			    	if(thisTrackType == OFFERS_FB_SHARE_TRACK){
			    		 offersDialog.opentype = "F";
			    		 offersDialog.closetype = "0";
					     offersDialog.facebook_count = 1;
			    	}else if(thisTrackType == OFFERS_SCREENSHOT_TRACK){
			    		 offersDialog.opentype = "7";
			    		 offersDialog.closetype = "0";
					     offersDialog.facebook_count = 1;
			    	}
				
					
					// Setup the value of the close_datetime
					SimpleDateFormat s2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try{
						 // closeDateTime is the moment the track is made; together with
						 // openDateTime from onCreate it brackets the viewing time.
						 offersDialog.closeDateTime = s2.format(System.currentTimeMillis());
					 }catch(Exception e)
					 {
						String yop2;
						yop2 = "Error Exception" + e;
					 }
					
					 String value = "phone_latitude = " + offersDialog.phone_latitude;
					 String value2 = "phone_longitude = " + offersDialog.phone_longitude;
					    	   	
						// A phone position counts as known only when both coordinates are
						// non-zero. If either is exactly 0, the else branch reads the session or
						// GPS location instead.
						if (offersDialog.phone_latitude != 0 && offersDialog.phone_longitude !=0){
								offersDialog.open_lat = Double.toString(offersDialog.phone_latitude);
								offersDialog.open_long = Double.toString(offersDialog.phone_longitude);
					        
							   // A fresh fix is requested and GetLocationTask is started, but both
							   // run asynchronously. The close coordinates below are therefore the
							   // same values as the open ones.
							   offersDialog.myLocation = new MyLocation();
							   offersDialog.myLocation.getLocation(offersDialog.getApplicationContext(), offersDialog.locationResult);
							   
							   offersDialog.getLocationTask = new GetLocationTask(offersDialog);
							   offersDialog.getLocationTask.execute();
							        
							    offersDialog.close_lat = Double.toString(offersDialog.phone_latitude);
							    offersDialog.close_long = Double.toString(offersDialog.phone_longitude);
						}
						else{
							   // Fallback: session location first, then the last GPS fix. If both
							   // are null, the open and close coordinates keep whatever values
							   // they had.
							   LocationManager lm = (LocationManager)offersDialog.getSystemService(Context.LOCATION_SERVICE);
							   
							   Location location = com.belrorio.login.pokitapiinterface.Session.getCurrentLocation();						   
							   if (location == null){
									   location = lm.getLastKnownLocation("gps");
							   }
							   
							   if(location != null){
										offersDialog.open_lat = Double.toString(location.getLatitude());
										offersDialog.open_long = Double.toString(location.getLongitude());
										
								        offersDialog.close_lat = Double.toString(location.getLatitude());
								        offersDialog.close_long = Double.toString(location.getLongitude());
							   }
					    }	
					
					 
					 String session = "Session.getSessionId() = "+  SharedPrefMgr.getString(offersDialog, "sessionID");
					 String open_type = "opentype = "+ offersDialog.opentype;
					 String offerId = "offersId = "+ offersDialog.offersId;
					 String openDateTime = "openDateTime value = "+offersDialog.openDateTime;
					 String closeDateTime = "closeDateTime value = "+offersDialog.closeDateTime;
					 String closeType = "closetype = "+ offersDialog.closetype;
					 
					 String openLa = "open_lat = " +offersDialog.open_lat;
					 String openLo = "open_long = " +offersDialog.open_long;
					 
					 String closeLa = "close_lat = " +offersDialog.close_lat;
					 String closeLo = "close_long = " +offersDialog.close_long;
					 
		     		 String facebookCount = "facebook_count = " + offersDialog.facebook_count;
					 String mapCount = "map_count = " + offersDialog.map_count;
			      }
			

			    @Override
			    protected void onCancelled() {
			      super.onCancelled();
			    }			      
			    
			    @Override
			    protected Return doInBackground(Object... params) {
			    	
			      // Runs on a background thread, reading the activity fields that onPreExecute set
			      // on the UI thread just before.
			      Return data = PokitPalApi.doOfferTrack(offersDialog.getApplicationContext(), SharedPrefMgr.getString(offersDialog, "sessionID"),	
			    			                                 offersDialog.opentype, offersDialog.offersId, offersDialog.openDateTime,offersDialog.closeDateTime,offersDialog.closetype,
	                                             offersDialog.open_long, offersDialog.open_lat, 
										                   offersDialog.close_long, offersDialog.close_lat, offersDialog.facebook_count, offersDialog.twitter_count, offersDialog.map_count); 
		              
			      return data;
			    }

			    @Override
			    protected void onPostExecute(Return result) {
			      super.onPostExecute(result);
			      
			      // Nothing visible happens on success or failure; the result is only inspected.
			      if (!isCancelled()) {
						Return dataforMsg;
			            if (result.getStatus()) { //track happened
							dataforMsg = result;
							 String msg = "value of login_data"+(String) dataforMsg.getData();
			              
			            } else { // track not possible
			    			 dataforMsg = result;
			    			 dataforMsg.getData();
			            }
			      } else {
			        onCancelled();
			      }
			    }
			  }//end AsyncTask
			
			  //calls the pokitpal api to mark that a discount has been claimed
			  static class ProcessOfferClaim extends AsyncTask<Object, Void, Return> {
				  
				/**
				 * Sends a claim with the values captured when the task was built, so later changes
				 * to the activity fields do not affect it.
				 */
				private static final String TAG = "OffersDialog.ProcessOfferClaim";
					
				final OffersDialog offersDialog;

			    private String sessionId;
			    private int offersId;
			    private double phone_lat;
			    private double phone_long;
			  
			    /**
			     * The coordinates are the phone position at the moment the claim qualified in
			     * onCreate.
			     */
			    public ProcessOfferClaim(OffersDialog dialog, String sessionId, int offersId, double phone_lat, double phone_long) {
			    super();
			    this.offersDialog = dialog;
			    this.sessionId = sessionId;
			    this.offersId = offersId;
			    this.phone_lat = phone_lat;
			    this.phone_long = phone_long;
			  }
			      @Override
			    protected void onPreExecute() {
			            super.onPreExecute();
			    }

			    @Override
			    protected void onCancelled() {
			      super.onCancelled();
			    }			      
			    
			    @Override
			    protected Return doInBackground(Object... params) {
			    	
			      // The API receives longitude before latitude, matching doOfferClaim's parameter
			      // order.
			      Return data = PokitPalApi.doOfferClaim(offersDialog, sessionId, offersId, phone_long, phone_lat);
	              
			      return data;
			    }

			    @Override
			    protected void onPostExecute(Return result) {
			      super.onPostExecute(result);

			      if (!isCancelled()) {
						Return dataforMsg;
			            // Only a successful claim records the time. A failed claim leaves the old
			            // value, so the next opening can try again without waiting 15 minutes.
			            if (result.getStatus()) { //claim happened
							dataforMsg = result;
							 String msg = "offer "+offersId +" has been claimed" ;
						    // Write time to shared pref
							 long timeClaim = System.currentTimeMillis(); 
							 // Stores the claim time in milliseconds under the offer id. onCreate
							 // reads this key for the 15-minute rule.
							 SharedPrefMgr.setString(offersDialog.getApplicationContext(), ""+offersId, ""+timeClaim);
			              
			            } else { // claim not possible
			    			 dataforMsg = result;
			    			 String errorMsg = "offer "+offersId +" has not been claimed" ;
			            }
			      } else {
			        onCancelled();
			      }
			    }
			  }//end AsyncTask
			
	 
		/**
		 * Shows the popup for claiming a once-off offer
		 */
		void dialogImgClaimLauncher(){
	        // Reset all
		   			   SharedPrefMgr.setInt(OffersDialog.this, "deletedOffer", 0);
		 
		   // Before the popup opens, deletedOffer is reset to 0 so that other screens see a
		   // non-zero id only after a successful once-off claim.
		   final Dialog dialog = new Dialog(this,R.style.Dialogtheme);
		   Window window = dialog.getWindow();
		   window.setGravity(Gravity.BOTTOM);
		   dialog.setCancelable(true);
		   // requestWindowFeature must come before setContentView, otherwise the platform throws.
		   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		   
		   dialog.setContentView(R.layout.claim_img_popup);
		   window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		   Button claimButton = (Button) dialog.findViewById(
		           R.id.button_claim);
		   Button closeButton = (Button) dialog.findViewById(
		           R.id.button_close);

		        dialog.show();
		            
		           // The popup closes first, then the once-off claim is confirmed with the API in
		           // the background before anything local changes.
		           claimButton.setOnClickListener(new View.OnClickListener() {
		              
		               @Override
		               public void onClick(View v) {               

			            	   dialog.dismiss();
			 	            
			 	            // Use the PokitPalAPI here to check if it is ok to claim; if not, don't process the rest of this method	            
			 	            new AsyncTask<Void, Void, Return>() {
			 	            	@Override
			 	            	protected Return doInBackground(Void... params) {
			 	            		// Runs off the UI thread; its result decides in onPostExecute
			 	            		// whether the offer is removed locally.
			 	            		return PokitPalApi.doOfferClaimOnce(OffersDialog.this,SharedPrefMgr.getString(OffersDialog.this, "sessionID"),offersId);
			 	            	}

			 	            	@Override
			 	            	protected void onPostExecute(Return d) {
			 	            // On success the offer is deleted from both tables, its id is
			 	            // published in deletedOffer, and the claim is recorded under a
			 	            // per-user key.
			 	            if(d.getStatus()){
			 	            	String msg = "Offername = " + offerName + " has been claimed, this id = " + offersId;
			 	            	
			 	                // Open the db and delete the offer related row and offer location row
			 	            	OffersDb offersDb = new OffersDb(OffersDialog.this);
			 			    	// Deletes the offer row by id, and the location rows via the
			 			    	// offers_id selection below, so the offer no longer appears in
			 			    	// lists or on maps.
			 			    	offersDb.delete(offersId);
			 			    	offersDb.close();
			 			    	OffersLocationDb locationDb = new OffersLocationDb(OffersDialog.this);
			 			    	locationDb.delete("offers_id=?", new String[] {""+offersId});
			 			    	locationDb.close();
			 			    	
			                    SharedPrefMgr.setInt(OffersDialog.this, "deletedOffer", offersId);

			                    // Record who claimed what offer
			                    
			                    // Get first the username here. Which is the email.
			    				String Uname = SharedPrefMgr.getString(OffersDialog.this, "emailAddress");
			    				String whoClaimed1 = "logging what delivers the username here using SharedPrefMgr.getString(OffersListActivity4.this, 'emailAddress') ==> " + SharedPrefMgr.getString(OffersDialog.this, "emailAddress");
			    				String whoClaimed2 = "logging what delivers the username here using Session.getEmailAddress(OffersListActivity4.this) ==> " + com.belrorio.login.pokitapiinterface.Session.getEmailAddress(OffersDialog.this);
			    				// The e-mail preference is preferred. An empty or null value falls
			    				// back to the session's e-mail address.
			    				if(Uname == null || "".equalsIgnoreCase(Uname))									
			    				{	
			    					Uname = com.belrorio.login.pokitapiinterface.Session.getEmailAddress(OffersDialog.this);
			    				}

			    				String whoClaimed3 = "and logging the uname here  = " + Uname;
			 	                
			 	               // Setup the container to save/show the burn the offer popup
			 	                SharedPrefMgr.setBool(OffersDialog.this, offersId + "_" + Uname, true);
			 	                SharedPrefMgr.setBool(OffersDialog.this, "justClaimedAndNeedToReload", true);
			 	                
			 	                String whoClaimed4 = "and was this set at all for " + offersId + "_" + Uname + " = " + SharedPrefMgr.getBool(OffersDialog.this, offersId + "_" + Uname);
			 	            }
			 	            else{
			 	            	Toast.makeText(OffersDialog.this, "Error in deleting Claim Once Offer", Toast.LENGTH_SHORT).show();

			 	            }
			 	            
			 	            // The screen closes after the response whether the claim succeeded or
			 	            // not; a failure only adds a toast first.
			 	            finish();
			 	            	}
			 	            }.execute();
				               
		               }
		            });            
		            
		           closeButton.setOnClickListener(new View.OnClickListener() {
		              
		               @Override
		               public void onClick(View v) {               
		                   dialog.dismiss();
		               }
		           });            
		}       
		
		
}
