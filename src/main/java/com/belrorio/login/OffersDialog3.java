/*
 * Shows one offer's details from intent extras and handles what a user can do with it:
 * favouriting, mapping, reviewing, calling, opening a web link, sharing by email or Facebook, and
 * claiming. onCreate fills the views and sends an impression. When the offer has coordinates, it
 * sends a claim if the phone is within 250 m of an offer location and at least 15 minutes have
 * passed since the claim time stored in preferences. onClick routes each tapped view. Inner
 * AsyncTasks make the network calls and write back the fields and preferences that later checks
 * and tracking calls read.
 */
package com.belrorio.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.c.a.aj;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;
import com.belrorio.login.database.datasource.CustomLocationDb2;
import com.belrorio.login.database.datasource.CustomOffersDb2;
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
import com.belrorio.login.xml.GetOffersXmlData;
import com.belrorio.login.xml.LocationXmlData;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity shown in a dialog style that is its own click listener, so every view registered in
 * onCreate lands in onClick's switch.
 */
public class OffersDialog3 extends Activity implements View.OnClickListener {
	
	private static final String TAG = "OffersDialog3";

	/**
	 * Track codes sent by ProcessOfferTrack: opentype first holds the value passed in the extras
	 * and is then overwritten with "F" or "7" per track type; closetype starts as "C" and becomes
	 * "0" once a track runs.
	 */
	String opentype = "";
	String closetype = "C";
	   
	/**
	 * Counters sent with each track call; facebook_count grows with each Facebook-share tap and is
	 * forced to 1 when a track starts, and map_count grows with each map tap.
	 */
	int facebook_count = 0;
	private final int twitter_count = 0;
	int map_count = 0; 
	
	/**
	 * Track types for ProcessOfferTrack; each selects the opentype code set in its onPreExecute.
	 */
	private static final int OFFERS_FB_SHARE_TRACK = 1;
	private static final int OFFERS_SCREENSHOT_TRACK = 2;
	
	/**
	 * Shown underlined in place of a single address when the offer has several locations.
	 */
	private static final String MULTI_LOCATIONS = "Multiple Locations";
	
	private CustomLocationDb2 customLocationDb2;
	private CustomOffersDb2 customOffersDb2;
	
	/**
	 * Facebook session used for the feed dialog; taken from the app's session holder in onCreate
	 * and onResume, and replaced by shareToFacebook.
	 */
	private Session fbSession;
	
	/**
	 * Receives each Facebook session state change from the opening calls in the share sheet and
	 * forwards it to onFBSessionStateChange, which shares once the session is open.
	 */
	Session.StatusCallback statusCallback = new SessionStatusCallback();
	
	public ImageLoader imageLoader;
	
	/**
	 * Favourite count taken in onCreate; onPause compares it with the current count to decide
	 * whether favourites must be synced.
	 */
	private int faveCount;
	
	/**
	 * Three folder watchers started in onCreate and stopped in onDestroy; onResume separately
	 * reads the "didAScreenshot" preference to send a screenshot track.
	 */
	private MyFileObserver fileOb;
	private MyFileObserver fileOb2;
	private MyFileObserver fileOb3;
	
	/**
	 * Set by locationResult even when the fix is null, polled by GetLocationTask, and cleared
	 * again when the coordinates hold the 999/999 marker.
	 */
	boolean locationFound = false;
	
	GetLocationTask getLocationTask;
	
	/**
	 * Phone coordinates in degrees. onCreate sets them from the shared current location, and the
	 * single-location claim path, locationResult and GetLocationTask update them;
	 * ProcessOfferTrack treats zero in both as having no position.
	 */
	double phone_latitude = 0;
	double phone_longitude = 0;
	MyLocation myLocation;
    /**
     * Strings and times that ProcessOfferTrack sends; openDateTime is set once in onCreate, and
     * the rest are set just before each track call.
     */
    String open_lat, open_long, close_lat, close_long;
    String openDateTime, closeDateTime;
	
    String offerLogoUrl = "";
    private String offerClaimUrl = "";
    String offerCovershotUrl = "";
    private String offerClaimOnce = "";
    
    int offersId = 0;
    String offerName = "";
    String offerCompany = "";
    private String offerCatName = "";
    private String offerCatId = "";
    private String offerDescription;
    private String offerTerms;
    /**
     * Boxed so they stay null when the offer has no location; with multiple locations they end up
     * holding the last location read from the db.
     */
    private Float offerLatitude = null;
    private Float offerLongitude = null;
    private String offerLocation = "";
    private float offerRatingAvg = 0;
    private String offerHashtag = "";
    private boolean hasMultipleLocations = false;
    private boolean hasLocation = false;
    /**
     * Static, so one value is shared by every instance of this screen; each onCreate resets it
     * from the extras and the star toggles it.
     */
    private static boolean isFave = false;
    private String offerBarcodeData;
    private String offerBarcodeURL;
    private String offerAnimationUrl = "";
    /**
     * Handler and Runnable for the ten-minute auto-finish, posted in onResume and removed in
     * onPause.
     */
    private Handler offersShowDialogTimer;
    private Runnable runnable;
    
    private String apiURL;
    boolean isOffers = false;
    
    private OffersDb offersDb;
    private OffersLocationDb offersLocationDb;
    
    private RatingBar offerRatingBar;
    private ImageView star_off, star_on;
    
    /**
     * Filled from the offer text in onCreate; an empty value hides the matching call or web
     * action.
     */
    private String phoneNumber = "";
    private String urlWebsite = "";
    
    private static final Pattern urlPattern =
    	    Pattern.compile(
    	        "(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)"
    	        + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*"
    	        + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)",
    	        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
   
    /**
     * Share texts built in onCreate and in the share sheet; txtUrlFB is the link placed in the
     * Facebook post.
     */
    String offerContentShare = "";
    String offerContentShareFB = "";
	String txtUrlFB = "";
	String appName;

    /**
     * Picture attached to the Facebook post only when isOffers is set.
     */
    static final String MESSAGE_PIX = "http://media-host.example/Offershare.jpg";
    
    /**
     * Callback for MyLocation. It marks the search as done even when no fix arrives, and it also
     * publishes a non-null fix as the shared session location.
     */
    final MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
    	@Override
    	public void gotLocation(Location location) {
    		locationFound = true;
    		if (location != null) {
    			phone_latitude = location.getLatitude();
    			phone_longitude = location.getLongitude();
    			com.belrorio.login.pokitapiinterface.Session.setCurrentLocation(location);
    		}
    	}
    };
	
	@Override
    protected void onStop() {
		
		super.onStop();
	}
	
   @Override
   public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays; the
	  // version check applies it only from API 11 up.
	  if (Build.VERSION.SDK_INT >= 11) { 
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE); 
		}
   	  
      setContentView(R.layout.offers_dialog);  
      
      String unameLog = "now uname is = "+ com.belrorio.login.pokitapiinterface.Session.getEmailAddress(this);
      
	  // watch the usual screenshot folders (/sdcard is the device's external storage)
	  fileOb = new MyFileObserver(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES) + "/Screenshots");
	  fileOb2 = new MyFileObserver(android.os.Environment.getExternalStorageDirectory() + "/ScreenCapture");
	  fileOb3 = new MyFileObserver("/ScreenCapture");
	  
	  // Each watcher started here must be stopped, which onDestroy does for all three.
	  fileOb.startWatching();
	  fileOb2.startWatching();
	  fileOb3.startWatching();
      
      // Database helpers held for the activity's life and closed in onDestroy; the custom pair is
      // consulted when the "hasClickedClusterPin" preference is set.
      offersDb = new OffersDb(this);
      offersLocationDb = new OffersLocationDb(this);      
      customOffersDb2 = new CustomOffersDb2(this);
      customLocationDb2 = new CustomLocationDb2(this);
     
      String faveCountLog = "counting how many are favorited here = "+offersDb.getFavoriteCount();
      
      // Baseline for onPause: only a change against this count triggers the favourites sync.
      faveCount = offersDb.getFavoriteCount();
      
      // Must run before the next two lines, which dereference the shared current location without
      // a null check.
      Constants.checkAndRestoreCurentLocation("OffersDialog3");
      phone_latitude = com.belrorio.login.pokitapiinterface.Session.getCurrentLocation().getLatitude();
      phone_longitude = com.belrorio.login.pokitapiinterface.Session.getCurrentLocation().getLongitude();
      
      fbSession = com.belrorio.login.pokitapiinterface.Session.getFbSession();    
      
      // A stored Facebook session becomes the SDK's active one, so the share flow can reuse it.
      if (fbSession != null) {
		  Session.setActiveSession(fbSession);
      } 
      
      String fbSessionLog = "monitoring fbsession here = " + fbSession;
      
	  // isOffers and apiURL later choose the support address, the share link and the Facebook post
	  // name.
	  isOffers = Config.isPokitPalOffers(this);
	  apiURL = Config.getUrlApi(this);
      
      final ImageView mapView = (ImageView)findViewById(R.id.iv_offerdetail_pin);
      mapView.setOnClickListener(this);
      
      LinearLayout star_offer = (LinearLayout) findViewById(R.id.star_offer);
      star_offer.setOnClickListener(this);
      
      offerRatingBar = (RatingBar) findViewById(R.id.ratingOffers);
      
      // Review Offer
      findViewById(R.id.offer_dialog_reviewLbl).setOnClickListener(this);
      findViewById(R.id.offer_dialog_review).setOnClickListener(this);
      
      // Open time for this view, sent later by every track call as openDateTime, in the pattern
      // year-month-day then 24-hour time.
      SimpleDateFormat s1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try
		{
			openDateTime = s1.format(System.currentTimeMillis());
		}
		catch (Exception e)
		{
			String errorLog = "Error Exception" +e;
		}
		
		String openDateTimeLog = "openDateTime value = " + openDateTime;

	     LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

      Bundle extras = getIntent().getExtras(); 

	  // Without extras, no impression or claim is sent and the views keep their layout contents;
	  // the logo load, share text and click wiring below still run with the default field values.
	  if(extras !=null){
		  opentype = extras.getString("opentype");
		  offersId = extras.getInt("offersId");
		  offerLogoUrl = extras.getString("offerLogoUrl");
		  offerClaimUrl = extras.getString("offerClaimUrl");
		  offerCovershotUrl = extras.getString("offerCovershotUrl");
		  offerName = extras.getString("offerName");
		  offerCompany = extras.getString("offerCompany");
	      offerCatName = extras.getString("offerCatName");
	      offerCatId = extras.getString("offerCatId");
	      offerDescription  = extras.getString("offerDescription");
		  offerTerms  = extras.getString("offerTerms");
		  offerLocation = extras.getString("offerLocation");
		  offerRatingAvg = extras.getFloat("offerRatingAvg");
		  offerHashtag = extras.getString("offerHashtag");
		  hasMultipleLocations = extras.getBoolean("hasMultipleLocations");
		  hasLocation = extras.getBoolean("hasLocation");
		  isFave = extras.getBoolean("isFave");
		  offerBarcodeData = extras.getString("offerBarcodeData");
		  offerBarcodeURL = extras.getString("offerBarcodeURL");
		  offerClaimOnce = extras.getString("offerClaimOnce");

		  offerAnimationUrl = extras.getString("offerAnimationUrl");
		  
		  String animationUrlLog = "with animation url as = "+offerAnimationUrl;
		  
		  WebView wv= (WebView) findViewById(R.id.wbBanner);
		  
		  // The URL is HTML-escaped before it goes into the src attribute; String.valueOf turns a
		  // null URL into the text "null".
		  String html = "<html><body style=\"margin: 0; padding: 0\"><img alt=\"  Animated banner currently not available\" src=\""+TextUtils.htmlEncode(String.valueOf(offerAnimationUrl))+"\" width=\"100%\"\"/></body></html>"; 
		  
		  // White backing when there is no animation URL, and transparent otherwise.
		  if (offerAnimationUrl == null) {
		  	wv.setBackgroundColor(Color.WHITE);
		  }
		  else {
			 wv.setBackgroundColor(0x00000000);
		  }
		  
		  wv.loadData(html, "text/html", null);
		  
		  String barcodeUrlLog = "offerBarcodeURL = "+ offerBarcodeURL;
		  String covershotLog = "offerCovershotUrlxxx = " + offerCovershotUrl;
		  String logoLog = "offerLogoUrlxxx = " + offerLogoUrl;
		  String ratingLog = "offerRatingAvgxxx = " + offerRatingAvg;
		  offerRatingBar.setRating(offerRatingAvg);
		  
		  // The barcode label and image are shown and made clickable only for a URL containing
		  // "http"; otherwise their visibility is left as the layout sets it.
		  if (offerBarcodeURL != null && offerBarcodeURL.contains("http")) {
			  findViewById(R.id.offerBarcodeLbl).setVisibility(View.VISIBLE);
		      findViewById(R.id.offerBarcode).setVisibility(View.VISIBLE);
		      findViewById(R.id.offerBarcode).setOnClickListener(this);
		  }
		  
		     getString(this.getApplication().getApplicationInfo().labelRes);
		    	      
		    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-CondensedBold.ttf");
			
			final TextView offersCompanyName = (TextView) findViewById(R.id.titletext);
		   	offersCompanyName.setText(offerCompany);
      
			  TextView company = (TextView) findViewById(R.id.offerDetailName);
		      company.setTypeface(tf);
		      company.setText(offerName);
		      
			final TextView offersTerms = (TextView) findViewById(R.id.offer_detailTerms);
		   	// Terms get a leading asterisk; null terms leave the field empty.
		   	offersTerms.setText( (offerTerms == null ? "" : "* " + offerTerms) );
		   	
		   	// a phone number looks like 4 digits, one separator, 4 digits
		   	Matcher m = Pattern.compile("\\d{4}.\\d{4}").matcher(offerDescription+" "+offerTerms);
	    	// Only the first match is used. Example: "Call 9876 5432 today" gives "9876 5432",
	    	// which the phone action dials as tel:9876 5432. With no match, both phone views are
	    	// hidden.
	    	if (m.find()) { 
	    		phoneNumber = m.group(0);
	    		findViewById(R.id.offer_dialog_phoneLbl).setOnClickListener(this); 
	    	} else {
	    		findViewById(R.id.offer_dialog_phoneLbl).setVisibility(View.GONE);
	    		findViewById(R.id.offer_dialog_phone).setVisibility(View.GONE);
	    	}
	    	
	    	// the last url found in description and terms wins
	    	Matcher m2 = urlPattern.matcher(offerDescription+" "+offerTerms);
 	        
	    	// Each match overwrites urlWebsite, so with several links the one nearest the end of
	    	// the terms is kept. start(1) skips the character before the scheme, and end() takes
	    	// the rest of the whole match.
	    	while (m2.find()) {
	    		  int matchStart = m2.start(1);
	    		  int matchEnd = m2.end();
	    		  
	    		  String matchLog = "matchStart = "+matchStart+" matchEnd = "+matchEnd;
	    		  
	    		  urlWebsite = (offerDescription+" "+offerTerms).substring(matchStart, matchEnd);
	    		  
	    		  String urlLog = "and we now get the url as "+urlWebsite;
	    		}
	    	
	    	// No link found: both web views are hidden. Otherwise only the label gets the click
	    	// handler.
	    	if ("".equalsIgnoreCase(urlWebsite) ) {
	    		findViewById(R.id.offer_dialog_webLbl).setVisibility(View.GONE);
	    		findViewById(R.id.offer_dialog_web).setVisibility(View.GONE);
	    	} else {
	    		findViewById(R.id.offer_dialog_webLbl).setOnClickListener(this); 
	    	}
			
			final TextView offersDetails = (TextView) findViewById(R.id.offerDetailDetails2);
			offersDetails.setText(offerDescription);
			
			// Linkify.ALL also makes phone numbers, email addresses and web links inside the
			// description tappable, apart from the separate phone and web actions.
			Linkify.addLinks(offersDetails, Linkify.ALL);
			
			star_off = (ImageView) findViewById(R.id.star_off);
			star_on = (ImageView) findViewById(R.id.star_on);
			
			// Only one of the two star images is visible at a time; the star click keeps them in
			// step with isFave.
			if (isFave) {
				star_off.setVisibility(View.GONE);
				star_on.setVisibility(View.VISIBLE);
			} else {
				star_off.setVisibility(View.VISIBLE);
				star_on.setVisibility(View.GONE);
			}
			
		   	FlurryAgent.logEvent("Offers_Impressions");
		   	// The impression call runs off the main thread with the stored session id and this
		   	// offer's id.
		   	new AsyncTask<Void, Void, Return>() {
		   		@Override
		   		protected Return doInBackground(Void... params) {
		   			return PokitPalApi.doOfferImpression(OffersDialog3.this.getApplication(), SharedPrefMgr.getString(OffersDialog3.this, "sessionID"), offersId);
		   		}
		   	}.execute();
			
			if (hasLocation) { 		// do we have a location(s) tied up with this offer?
				
				if (! hasMultipleLocations ) {		// single location: the coordinates come with the intent
					
					// Coordinates arrive as float extras; Bundle.getFloat gives 0 for a missing
					// key.
					offerLongitude = extras.getFloat("offerLongitude");
					offerLatitude = extras.getFloat("offerLatitude");
			      
					Location loc = null;
					// Prefers the shared session location and falls back to the GPS provider's
					// last fix; with neither, no distance is checked and no claim is sent.
					loc = com.belrorio.login.pokitapiinterface.Session.getCurrentLocation();
					if (loc == null) {
						loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					}
					if (loc != null) {
						phone_latitude = loc.getLatitude();
						phone_longitude = loc.getLongitude();
						
						String offerLatitudeLog = "";
						String offerLongitudeLog = "";
						
						double dist;
						offerLatitudeLog = Float.toString(offerLatitude);
						offerLongitudeLog = Float.toString(offerLongitude);
						
						// The distFrom result is scaled by 1000 and compared with 250 as meters.
						// Example: 0.18 becomes 180 m, which qualifies, while 0.3 becomes 300 m,
						// which does not.
						dist = GeoMath.distFrom(phone_latitude, phone_longitude, offerLatitude, offerLongitude);
						
						double meters = dist*1000.0;

						String metersLog = "meters distance = "+meters;
					    
					    long timenow = 0;
					    long timeclaim = 0;
					    
					    long minused = 0;
					    
					    try {
					    	timenow = System.currentTimeMillis();
					    	
					    	String timenowLog = "timenow"+timenow;
						    
							// Last claim time in epoch milliseconds, stored by ProcessOfferClaim
							// under the offer id as key. The "0" prefix lets an empty value parse
							// as 0; a value that is not all digits makes the parse throw, which
							// leaves minused at 0 and blocks the claim.
							timeclaim = Long.parseLong("0"+SharedPrefMgr.getString(getApplicationContext(), offersId+""));
							
							String timeclaimLog = "timeclaim"+timeclaim;
						    
						    // Never claimed: 15 equals the threshold, so the first claim is
						    // allowed. Otherwise, a claim stored 1,200,000 ms ago gives 1,200,000
						    // / 60,000 = 20 minutes, enough to claim again, while 600,000 ms gives
						    // 10, too few.
						    if (timeclaim == 0) {
						    	minused = 15;
						    } else {
								minused = (timenow - timeclaim) / (1000 * 60);
						    }

						    String minusedLog = "mins passed"+minused;
							
						} catch (Exception e) {
							String errorLog = "Error Exception" +e;
						}

						// claim when within 250 m and at least 15 minutes after the last claim
						if (  meters <= 250 && minused >= 15 )  {
							
							String offerClaimedLog = "this offersId is = "+meters
				    				+ " meters and witin 250m and qualify as claimed = "+offersId+ 
				    				" and time claimed lapse = "+minused;

							FlurryAgent.logEvent("Offers_Claim");
							// Sends the phone's coordinates with the claim; ProcessOfferClaim
							// stores the new claim time only when the server reports success.
							new ProcessOfferClaim(SharedPrefMgr.getString(this, "sessionID"), offersId, phone_latitude, phone_longitude).execute();
						} else {
							String offerNotClaimedLog = "this offersId is = "+meters
				    				+ " meters and greater than 250m and does not qualify as claimed = "+offersId+ 
				    				" and time claimed lapse = "+minused;
						}

					}
					
				} else {		// multiple locations for this offer; read them from the location db

					String multiLocationLog = "yes it has multiple lcoation so should be here for offersId = "+offersId;
			    	
			    	Return ret = null;
			    	
					boolean clickedInCluster = false;
					// If a cluster pin was tapped, the offer's locations are read from the custom
					// location db; otherwise they come from the regular one.
					clickedInCluster = SharedPrefMgr.getBool(this, "hasClickedClusterPin");
					
					if (clickedInCluster) {
						ret = customLocationDb2.getLocationByOffersId(offersId);
					} else {
						ret = offersLocationDb.getLocationByOffersId(offersId);
					}
			    	
					if (ret != null && ret.getStatus()) {
			    		@SuppressWarnings("unchecked")
						List<LocationXmlData> locations = (List<LocationXmlData>) ret.getData();
			    		
			    		String multiLocationSizeLog = "we got some = " + locations.size() + " locations for this";
			    		
			    		// Each location is checked by the same rules as a single location, using
			    		// the phone coordinates from onCreate. The stored claim time is rewritten
			    		// only after a claim task finishes on the main thread, so each location
			    		// within 250 m in this loop sends its own claim.
			    		for(LocationXmlData location: locations) {
			    			
			    			offerLongitude = location.getLongitude();
							offerLatitude = location.getLatitude();
							
							String offerLatitudeLog = "logging offerLatitude = " + offerLatitude;
							String offerLongitudeLog = "logging offerlong = " + offerLongitude;
							
							String phoneLatitudeLog = "logging phone_latitude = " + phone_latitude;
							String phoneLongitudeLog = "logging phone_longitude = " + phone_longitude;
							
							double dist;
							
							dist = GeoMath.distFrom(phone_latitude, phone_longitude, offerLatitude, offerLongitude);
							
							double meters = dist*1000.0;

							String metersLog = "meters distance = "+meters;
						    
						    long timenow = 0;
						    long timeclaim = 0;
						    
						    long minused = 0;
						    
						    try {
						    	timenow = System.currentTimeMillis();
						    	
						    	String timenowLog = "timenow"+timenow;
							    
								timeclaim = Long.parseLong("0"+SharedPrefMgr.getString(getApplicationContext(), offersId+""));
								
								String timeclaimLog = "timeclaim"+timeclaim;
							    
							    if (timeclaim == 0) {
							    	minused = 15;
							    } else {
									minused = (timenow - timeclaim) / (1000 * 60);
							    }

							    String minusedLog = "mins passed"+minused;
								
							} catch (Exception e) {
								String errorLog = "Error Exception" +e;
							}
						    
							if (  meters <= 250 && minused >= 15 )  {
								
								String offerClaimedLog = "this offersId is = "+meters
					    				+ " meters and witin 250m and qualify as claimed = "+offersId+ 
					    				" and time claimed lapse = "+minused;
	
								FlurryAgent.logEvent("Offers_Claim");
								new ProcessOfferClaim(SharedPrefMgr.getString(this, "sessionID"), offersId, phone_latitude, phone_longitude).execute();
							} else {
								String offerNotClaimedLog = "this offersId is = "+meters
					    				+ " meters and greater than 250m and does not qualify as claimed = "+offersId+ 
					    				" and time claimed lapse = "+minused;
							}
			    		}
			    		
					} else {
						// Shown when the lookup returns null or a false status; the map pin stays
						// visible in this case.
						Toast.makeText(this, "No Offer location found", Toast.LENGTH_SHORT).show();
					}
				}
		
			} else {
				// No location: the map pin is hidden, while the location text and list view stay
				// clickable.
				mapView.setVisibility(View.GONE);
			}
		}
		  
		// Image loading starts after the views exist, because the task looks them up by id.
		new LoadLogos().execute();
				
		// Share text example: a label "Deals App" has "App" as its last word and gives "Sweet!
		// <offer> from <company> (through my Deals App"; a label "City Deals" gives "... through
		// my City Deals app". A label without spaces is used whole, because lastIndexOf returns
		// -1.
		appName = getString(this.getApplication().getApplicationInfo().labelRes);
		
		String lastWord = appName.substring(appName.lastIndexOf(' ')+1);
    	  
	    if ("App".equals(lastWord)) {
    		offerContentShare = "Sweet! "+offerName+" from "+offerCompany+" (through my "+appName;
    	} else {
    		offerContentShare = "Sweet! "+offerName+" from "+offerCompany+" through my "+appName+" app";
    	}
    	   
    	  // Either the fixed site link is appended, or the API URL with "PokitPalApi/" removed,
    	  // followed by ")".
    	  if ("Pokitpal".equals(appName) || isOffers) {
    		  
    		  offerContentShare = offerContentShare + "   <http://www.offers-app.example>";
    	  } else {
    		  
    		  String urlApi = Config.getUrlApi(this.getApplicationContext());  
    		   
    		  urlApi = urlApi.replace("PokitPalApi/", "");  
    		  
    		  offerContentShare = offerContentShare + "   " + urlApi+")";
    	  }
      
	  TextView company2 = (TextView) findViewById(R.id.offerDetailLocation);
	  company2.setOnClickListener(this);
      
      findViewById(R.id.offer_dialog_shareLbl).setOnClickListener(this);
      findViewById(R.id.offerList_View).setOnClickListener(this);
      findViewById(R.id.offer_dialog_claimLbl).setOnClickListener(this);
      ImageView imgClose = (ImageView) findViewById(R.id.img_close);
      imgClose.setOnClickListener(this);
      
      // Several locations show the fixed underlined label instead of one address.
      if (hasMultipleLocations) {
    	  company2.setText(Html.fromHtml("<u>"+MULTI_LOCATIONS+"</u>"));
      } else {
    	  company2.setText(offerLocation);
      }
      
      // These progress dialogs are static fields of the screens that open this one; each is
      // dismissed only if it still exists and is showing.
      if (OffersListActivity4.pd != null && OffersListActivity4.pd.isShowing() ) {  // remove the loading progress bar
      	OffersListActivity4.pd.dismiss();
      }
      
      if (OffersMapActivity2.pd != null && OffersMapActivity2.pd.isShowing() ) {  // remove the loading progress bar
        	OffersMapActivity2.pd.dismiss();
      }
      
      if (OffersMapActivity2.pd != null && OffersMapActivity2.pd.isShowing() ) {  // remove the loading progress bar
        	OffersMapActivity2.pd.dismiss();
      }
      
      if (WhatsOnActivity.pd != null && WhatsOnActivity.pd.isShowing() ) {  // remove the loading progress bar
      	WhatsOnActivity.pd.dismiss();
      }
      
      // offerClaimOnce arrives as a string, so only a case-insensitive "true" switches to once-off
      // mode, and the notice is then shown on every creation.
      if (offerClaimOnce != null && "true".equalsIgnoreCase(offerClaimOnce)) {
    	  
    	  // claim once offers swap the normal actions for the claim once action
          ((LinearLayout) findViewById(R.id.star_offer)).setVisibility(View.GONE);
          ((LinearLayout) findViewById(R.id.layImgActions)).setVisibility(View.VISIBLE);
          ((LinearLayout) findViewById(R.id.layImgActions)).setOnClickListener(this);
           
          AlertDialog.Builder dialog2 = new AlertDialog.Builder(this);  
          dialog2.setCancelable(true);
          dialog2.setTitle(null);
          dialog2.setMessage("This is a once off discount.");
         
          dialog2.setInverseBackgroundForced(true); 
          dialog2.setPositiveButton("Ok", new DialogInterface.OnClickListener()
          {
              public void onClick(DialogInterface dialog, int which)
              {
           	   dialog.dismiss();
              }
          });
		  dialog2.create().show();
      }
  }

   @Override
   protected void onPause() {
	   super.onPause();
 	   
 	   // Compared with the count saved in onCreate; a change sets "fave_click" and starts
 	   // SaveFaveService. faveCount is not updated here, so each later pause of this instance
 	   // repeats the sync while the counts differ.
 	   int currentFaveCount = offersDb.getFavoriteCount();
	   
 	   if (faveCount != currentFaveCount) {
 		   SharedPrefMgr.setBool(getApplicationContext(), "fave_click", true);
 		   startService(new Intent(this, SaveFaveService.class));
 	   }

      	if (OffersListActivity4.pd != null && OffersListActivity4.pd.isShowing()) {  // remove the loading progress bar
      		OffersListActivity4.pd.dismiss();
      	}
      	
      	SharedPrefMgr.setBool(this, "Reload", false);
	   
	   try {
		   
		   // Removing the pending finish stops the ten-minute limit from firing while the screen
		   // is hidden; onResume posts a new one, so the limit restarts at each resume.
		   if (offersShowDialogTimer != null) {
			   offersShowDialogTimer.removeCallbacks(runnable);
		   }
		   
	   } catch (Exception e) {
		   String error = this.getClass().getName();
		   error += e.toString();
	   }
   }   

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
	   
	   try
	   {     
		   // Passes the result to the Facebook SDK so a login started by openActiveSession can
		   // complete, then saves the session in the app's holder. A null active session throws
		   // and is caught, and super is still called.
		   Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

		   com.belrorio.login.pokitapiinterface.Session.setFbSession(Session.getActiveSession());
		   
		   String fbSessionLog = "and there is an active FB session = " + com.belrorio.login.pokitapiinterface.Session.getFbSession().toString();
		   
		   Boolean nullVal = resultCode == RESULT_CANCELED;
		   
		   String resultCodeLog = nullVal.toString();
	   }
	   catch (Exception errx)
	   {
			String errorOnResultLog = "error in onactiity result: " + errx.getMessage();
	   }
		
	    super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Removes the status callback so the SDK stops calling back into this finished screen.
      Session session = Session.getActiveSession();
      if (session != null)
         session.removeCallback(statusCallback);
      
 	  // Stops the three watchers started in onCreate and closes the four helpers opened there.
 	  fileOb.stopWatching();
 	  fileOb2.stopWatching();
 	  fileOb3.stopWatching();
 	  
 	  offersDb.close();
 	  offersLocationDb.close();
 	  customOffersDb2.close();
 	  customLocationDb2.close();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
   }

   @Override
   protected void onResume() {
	  super.onResume();
	    
	  // a screenshot was taken while this offer was shown
	  if (SharedPrefMgr.getBool(this, "didAScreenshot") == true) {
		  
		  // The flag is cleared before the track so the same screenshot is reported once; the
		  // screenshot type sets opentype to "7".
		  SharedPrefMgr.setBool(TwitterApplication.getContext(), "didAScreenshot", false);
		  
	      new ProcessOfferTrack(OFFERS_SCREENSHOT_TRACK).execute();
	  }
	  
      // Logs an app activation through Facebook app events on each resume.
      AppEventsLogger.activateApp(this);
		
      // Prefers the session saved in the app's holder and falls back to the SDK's active session.
      if (com.belrorio.login.pokitapiinterface.Session.getFbSession() != null) {
    	  fbSession = com.belrorio.login.pokitapiinterface.Session.getFbSession();
      } else {
			fbSession = Session.getActiveSession();
	  }

      String fbSessionLog2 = "now monitoring FB session value here = " + fbSession;
	  
	  // Reset on each resume, after the email flows set it to true before leaving for the mail
	  // app.
	  SharedPrefMgr.setBool(this, "FromEmail", false);
		 
		// A new Handler is made on every resume; onPause removes only the runnable held in the
		// field, which is the latest one.
		offersShowDialogTimer = new Handler();
			
		runnable = new Runnable() {
				public void run() {
					
					OffersDialog3.this.finish();
				}
			};
		
		offersShowDialogTimer.postDelayed(runnable, 600000); // 10 minutes
   }

   @Override 
   public boolean onKeyDown(int keyCode, KeyEvent event) {
   	// Only the back key updates "offers_click", copying the value of "hasOffersRun". The key is
   	// still passed on, so back closes the screen as usual.
   	if (keyCode == KeyEvent.KEYCODE_BACK) {

          String calledActivity = OffersDialog3.this.getClass().getName();

		  if (! SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun") ) {
			  SharedPrefMgr.setBool(getApplicationContext(), "offers_click", false);
		  } else {
			  SharedPrefMgr.setBool(getApplicationContext(), "offers_click", true);
		  }
   	}
   	return super.onKeyDown(keyCode, event);
   }
   
   @Override
   public void onClick(View v) {

	   switch (v.getId()) {
	   
		case R.id.img_close:
			finish();
			break;
			
	   // Two view ids lead to the map screen, which receives the offer's identity, its coordinates
	   // (null when the offer has none) and its location flags.
	   case R.id.iv_offerdetail_pin:  
	   case R.id.imgMapNoPhones:
		   
	      Intent mapIntent = new Intent(v.getContext(), OfferDetailMapActivity2.class); 					

	      map_count++;
	      
	      String mapCountLog = "clicked map making map_count = "+map_count;

	      mapIntent.putExtra("offersId", offersId); 
	      mapIntent.putExtra("offerName", offerName);
	      mapIntent.putExtra("offerCompany", offerCompany); 
	      mapIntent.putExtra("offerCatName", offerCatName);
	      mapIntent.putExtra("offerCatId", offerCatId);
	      
	      mapIntent.putExtra("offerLongitude", offerLongitude);
	      mapIntent.putExtra("offerLatitude", offerLatitude);
	      mapIntent.putExtra("offerLocation", offerLocation);
	      
	      mapIntent.putExtra("hasLocation", hasLocation);
	      mapIntent.putExtra("hasMultipleLocations", hasMultipleLocations); 

	      startActivityForResult(mapIntent, 0);
	      
	      overridePendingTransition(R.anim.zoom_enter, 0);
	   
	      break;
			
		  case R.id.star_offer:
			  
			  // Adding a favourite marks offersDb. For offers reached through a cluster pin, it
			  // also copies the offer row and all its locations from the custom dbs into the main
			  // dbs, then sets the favourite again on the copied row.
			  if (isFave == false) {
				  
				  isFave=true;
				  
				  offersDb.setFavorite(offersId, true);
			    	
			      if ( SharedPrefMgr.getBool(this, "hasClickedClusterPin") ) {

						customOffersDb2.setFavorite(offersId, true);
						
						Return ret = customOffersDb2.getData(offersId);
						
						if (ret != null && ret.getStatus()) {
							GetOffersXmlData data = (GetOffersXmlData) ret.getData();
						
							String addingOfferIdLog = "okay now add offerid = " + data.getId();
							String addingOfferNameLog = "okay now add name " + data.getName();
							
							offersDb.create(data);
							offersDb.setFavorite(offersId, true);
						}
						
						Return ret2 = customLocationDb2.getLocationByOffersId(offersId);
						
						if (ret2 != null && ret2.getStatus()) {
							
							@SuppressWarnings("unchecked")
							List<LocationXmlData> locations = (List<LocationXmlData>) ret2.getData();
							
							for (LocationXmlData data: locations) {
								
								String addingOfferLocLog = "logging here address = " + data.getAddress();

								String addingOfferLocLogId= "logging here id = " + data.getId();
								
								offersLocationDb.create(data, offersId);
							}
						}
			    	}
				  
					star_on.setVisibility(View.VISIBLE);
					star_off.setVisibility(View.GONE);
					Toast.makeText(this, "Added to Favourites", Toast.LENGTH_SHORT).show();
					
					// Only additions are reported to the server; a removal only clears the local
					// flag.
					new FaveReportAsyncTask().execute(offersId);
					
			  } else {
				  
				  isFave=false;
				  
				  offersDb.setFavorite(offersId, false);
			      
					star_on.setVisibility(View.GONE);
					star_off.setVisibility(View.VISIBLE);
					Toast.makeText(this, "Removed from Favourites", Toast.LENGTH_SHORT).show();
			  }
				  
			break;
	   
		// Reached only for once-off offers, where onCreate makes this layout visible and
		// clickable.
		case R.id.layImgActions:
			
			 dialogImgClaimLauncher();
			 
			break;
			
	   case R.id.offerDetailLocation:
	   case R.id.offerList_View:
	   case R.id.offerList_ViewNoPhones:
		  
	      // The location text and the list views open the multi-location screen with the same
	      // extras the map screen gets.
	      Intent i = new Intent(v.getContext(), OffersMultiLocationActivity.class); 					

	      i.putExtra("offersId", offersId); 
	      i.putExtra("offerName", offerName);
	      i.putExtra("offerCatName", offerCatName);
	      i.putExtra("offerCompany", offerCompany); 
	      i.putExtra("offerCatId", offerCatId);
	      
	      i.putExtra("offerLongitude", offerLongitude);
	      i.putExtra("offerLatitude", offerLatitude);
	      i.putExtra("offerLocation", offerLocation);
	      
	      i.putExtra("hasLocation", hasLocation);
	      i.putExtra("hasMultipleLocations", hasMultipleLocations); 

	      startActivityForResult(i, 0);
	      
	      overridePendingTransition(R.anim.zoom_enter, 0);
	   
	      break;
        
		case R.id.offerBarcode:
			
			SharedPrefMgr.setBool(this, "Reload", false);
			Intent barcodeActivity = new Intent(v.getContext(), BarcodeActivity.class);
		  	barcodeActivity.putExtra("offerCompany", offerCompany);
		  	barcodeActivity.putExtra("offerName", offerName);
            barcodeActivity.putExtra("offerBarcodeURL", offerBarcodeURL);
            startActivityForResult(barcodeActivity, 0);
			overridePendingTransition(R.anim.zoom_enter, 0);
			
			break;
			
		case R.id.offer_dialog_shareLbl:
			
			dialogShareLauncher();	
			
		break;
			
		case R.id.offer_dialog_claimLbl:
			
			dialogClaimLauncher();
			
			break;
			
		case R.id.offer_dialog_emailLbl:
			
     	  SharedPrefMgr.setBool(this, "Reload", false);
     	  
       	  String tos = "students@offers-app.example";
       	  
       	  // An apiURL containing "base", or isOffers, switches the recipient to the info address.
       	  if (apiURL.contains("base") || isOffers) {
       		  tos = "info@offers-app.example";
       	  }
       	  
       	  // Names the OS level for the email body; a level not listed in the enum gives null,
       	  // which prints as "null".
       	  Codenames myAndroidVersion = Codenames.getCodename();

    	  // Any address containing "Multiple locations" is cut to just that phrase; this changes
    	  // the field, so later map and list intents get the shortened value too.
    	  offerLocation = offerLocation.contains("Multiple locations") ? "Multiple locations" : offerLocation;
    	  
    	  SharedPrefMgr.setBool(this, "FromEmail", true); 			// set up the bool flag that this is triggered from inside email
    	  
    	  sendEmail(this, new String[] {tos}, offerName+ " from "+offerCompany, offerName+" from "+offerCompany, "Tell us below how team PokitPal can assist you?" +
            	"\n\n\n\n\n\n\n" +
            	"Additional Information:\n" +
            	"Name: " + offerName + "\n" +
            	"Company: " + offerCompany + "\n" + 
            	"Address: " + offerLocation + "\n" +
        		"Device: " + getDeviceName() + "\n" +
        		"OS Version: " + myAndroidVersion + "\n" +
        		"AppName: " + appName + "\n");
       	  
			break;
		
	   case R.id.offer_dialog_reviewLbl:
		case R.id.offer_dialog_review:
			  Intent activityReview = new Intent(v.getContext(), ReviewActivity.class);

		      activityReview.putExtra("offersId", offersId);
		      activityReview.putExtra("offerCompany", offerCompany);
		      
			  startActivityForResult(activityReview, 0);
			  overridePendingTransition(R.anim.zoom_enter, 0);
			  break;
		
		case R.id.offer_dialog_phoneLbl:
			
			// Opens the dialer with the number found in onCreate; ACTION_DIAL lets the user place
			// the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNumber) ));
			
			break;
		
		case R.id.offer_dialog_webLbl:
			
			Uri uriWebsite;
	    	if ( !urlWebsite.contains("://")) {
	    		uriWebsite = Uri.parse("http://" + urlWebsite);
	    	} else {
	    		uriWebsite = Uri.parse(urlWebsite);
	    	}
	    	
			Intent viewIntentWebsiteOption1 = new Intent("android.intent.action.VIEW", uriWebsite);
			startActivity(viewIntentWebsiteOption1);
			
			break;
			
		default:
			break;
	   } 
   }
   
   /**
    * Builds a mailto: intent and shows an app chooser with the given title. Recipients are joined
    * with no separator, so each caller passes one address; the email share passes an empty one,
    * which leaves the recipient blank. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start
    * it.
    */
   public static void sendEmail(Context context, String[] tos, String title, String subject, String message) {
	   Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
	   
	   String tmpTo = "";
	   
	   for (String to : tos)
	   {
		   tmpTo += to;
	   }
	   String uri = "mailto:"+tmpTo;
	   emailIntent.setType("text/plain");
	   emailIntent.setData(Uri.parse(uri));
	   emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	   emailIntent.putExtra(Intent.EXTRA_TEXT, message);
	   emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   context.startActivity(Intent.createChooser(emailIntent, title));
	}
  
   /**
    * Example: manufacturer "acme" with model "acme Z1" gives "Acme Z1"; model "Z1" also gives
    * "Acme Z1", because the manufacturer is added in front when the model does not already start
    * with it.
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
    * Uppercases only the first character. Null or empty input gives "", and a string whose first
    * letter is already uppercase is returned unchanged.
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
   
   /**
    * Bottom-aligned, full-width share sheet with Facebook, email and cancel buttons.
    */
   void dialogShareLauncher() {
	   
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);

		dialog.setTitle("Share this Offer!");
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.offer_share);
		
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		Button fbButton = (Button) dialog.findViewById(R.id.fbshareBtn);
		Button emailButton = (Button) dialog.findViewById(R.id.emshareBtn);

		Button cutButton = (Button) dialog.findViewById(R.id.customDialogCancel);
		
		dialog.show();

		fbButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

		        SharedPrefMgr.setBool(OffersDialog3.this, "Reload", false);
		        
				// Rebuilds the Facebook text on each tap by the same rule as onCreate, except that
				// the API-URL case adds a bare link with no closing parenthesis; txtUrlFB receives
				// that link alone.
				appName = getString(OffersDialog3.this.getApplicationInfo().labelRes);
								
				String app_name = getString(getApplication().getApplicationInfo().labelRes);
									
				String lastWord = app_name.substring(app_name.lastIndexOf(' ')+1);
				
			    if ("App".equals(lastWord)) {
		    		offerContentShareFB = "Sweet! "+offerName+" from "+offerCompany+" (through my "+appName;
		    	} else {
		    		offerContentShareFB = "Sweet! "+offerName+" from "+offerCompany+" through my "+appName+" app";
		    	}
            			    
				if ("Pokitpal".equals(app_name) || isOffers) {
					offerContentShareFB = offerContentShareFB + "   <http://www.offers-app.example>";
					txtUrlFB = "http://www.offers-app.example";
				} else {
					String urlApi = Config.getUrlApi(OffersDialog3.this.getApplicationContext());
					urlApi = urlApi.replace("PokitPalApi/", "");
					offerContentShareFB = offerContentShareFB + "   " + urlApi;
					txtUrlFB = urlApi;
				}

				facebook_count ++;
				
				String facebookCountLog = "clicked share making facebook_count = "+facebook_count;
				
				Session session = Session.getActiveSession();
				
				String sessionStatusLog = "Session status monitoring here = " + session;

				// Session routing: with no session, or a closed one, a new session is opened with
				// the login UI. An open session shares at once, and a created but unopened session
				// is opened for read. statusCallback then shares once the state becomes open.
				if (session == null) {
					
					Session.openActiveSession(OffersDialog3.this, true, statusCallback);
				} else if (session.getState().isOpened()) {
					
					shareToFacebook(session);
				} else if (!session.isOpened() && !session.isClosed()) {
					
			        session.openForRead(new Session.OpenRequest(OffersDialog3.this).setCallback(statusCallback));
				} else {
					
					Session.openActiveSession(OffersDialog3.this, true, statusCallback);
				}

				// The sheet is dismissed right away; sharing continues through the feed dialog or
				// the session callback.
				dialog.dismiss();
			}
		});

		emailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                
				dialog.dismiss();

				SharedPrefMgr.setBool(OffersDialog3.this, "Reload", false);
				
				// The email text starts with "Check this out!" and uses the appName field (set in
				// onCreate, or refreshed by a Facebook tap), while lastWord comes from a fresh
				// label lookup.
				String app_name = getString(getApplication().getApplicationInfo().labelRes);
					
				String lastWord = app_name.substring(app_name.lastIndexOf(' ')+1);
		    	  
			    if ("App".equals(lastWord)) {
		    		offerContentShare = "Check this out! "+offerName+" from "+offerCompany+" (through my "+appName;
		    	} else {
		    		offerContentShare = "Check this out! "+offerName+" from "+offerCompany+" through my "+appName+" app";
		    	}
		    	   
		    	  if ("Pokitpal".equals(app_name) || isOffers) {
		    		  
		    		  offerContentShare = offerContentShare + "   <http://www.offers-app.example>";
		    	  } else {
		    		  
		    		  String urlApi = Config.getUrlApi(OffersDialog3.this.getApplicationContext());
		    		   
		    		  urlApi = urlApi.replace("PokitPalApi/", "");
		    		  
		    		  offerContentShare = offerContentShare + "   " + urlApi;
		    	  }
				
				SharedPrefMgr.setBool(OffersDialog3.this, "FromEmail", true); // set up the bool flag that this is triggered from inside email
								
				// Empty recipient, with a fixed subject and chooser title.
				sendEmail(OffersDialog3.this, new String[] {""}, "Awesome Discount App",
			    		  "Awesome Discount App", offerContentShare);
			}
		});

		cutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

   }
   
   /**
    * Centered claim information dialog; a tap anywhere on its root layout closes it.
    */
   void dialogClaimLauncher() {
	   
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);

		dialog.setTitle(null);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.offer_claim_dialog);
		
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		LinearLayout alertdialog = (LinearLayout) dialog.findViewById(R.id.alertdialog);
		
		dialog.show();
		
         alertdialog.setOnClickListener(new View.OnClickListener() { 
			
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
   }
   
   /**
    * Builds the feed-dialog parameters and shows the dialog with the given session, which also
    * becomes fbSession.
    */
   final void shareToFacebook(Session session) {
	          
	     	this.fbSession = session;
			
			String captionLog = "caption = News from "+ getString(getApplication().getApplicationInfo().labelRes);
			
			String descriptionLog = "description = "+ offerContentShareFB;
			
			// Replaces a null link with an empty string, so the bundle never carries null as the
			// link.
			txtUrlFB = (txtUrlFB == null ? "" : txtUrlFB);
			
			String linkLog = "link = "+ txtUrlFB;
			
			Bundle params = new Bundle();
			
			// The post name is chosen by isOffers first, then by whether the API URL contains
			// "base" and then "vocation", with a default for anything else.
			if (isOffers) {
				params.putString("name", "PokitPal Discount App");
			} else  if ( Config.getUrlApi(this).contains("base") ) {
				params.putString("name", "Travel & Discount App");
			} else if ( Config.getUrlApi(this).contains("vocation") ) {
				params.putString("name", "News & Discount App");
			} else {
				params.putString("name", "Diary & Discount App");
			}
			
			params.putString("caption", "");
			params.putString("description", offerContentShareFB);
			params.putString("link", txtUrlFB);
			
			if (isOffers) {
				params.putString("picture", MESSAGE_PIX);
			}
			
			WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this, fbSession, params))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, FacebookException error) {
				// Outcomes: an error-free result with a post_id counts as shared and sends the
				// Facebook-share track. A result without a post_id, or a cancel exception, shows
				// the cancel toast; any other error shows a failure toast.
				if (error == null) {
					
					final String postId = values.getString("post_id");
					if (postId != null) {
					    Toast.makeText(OffersDialog3.this, "Discounts Shared", Toast.LENGTH_SHORT).show();
					    
					    new ProcessOfferTrack(OFFERS_FB_SHARE_TRACK).execute();
					    
					} else {
						// no post id: the user cancelled
						Toast.makeText(OffersDialog3.this, "Sharing cancelled", Toast.LENGTH_SHORT).show();
					}
				} else if (error instanceof FacebookOperationCanceledException) {
					
					Toast.makeText(OffersDialog3.this, "Sharing cancelled", Toast.LENGTH_SHORT).show();
				} else {
					
					Toast.makeText(OffersDialog3.this, "An error occurred while attempting to share the news!", Toast.LENGTH_SHORT).show();
				}
			}
		}).build();

     feedDialog.show();
   }
   
   /**
    * Shares only on an opened state; any other state does nothing here.
    */
   final void onFBSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state.isOpened()) {
			shareToFacebook(session);
		}
   }
   
   /**
    * Confirmation sheet for once-off offers. "deletedOffer" is reset to 0 when the sheet opens and
    * set to this offer's id only after a successful claim.
    */
   void dialogImgClaimLauncher() {
	   
	   SharedPrefMgr.setInt(this, "deletedOffer", 0);
	   
	   final Dialog dialog = new Dialog(this, R.style.MyDialog);
	   Window window=dialog.getWindow();
	   
       window.setGravity(Gravity.BOTTOM);
       dialog.setCancelable(true);
       
       dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       dialog.setContentView(R.layout.offer_claim_once_dialog);
       window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
       
      Button btnContinue = (Button)dialog.findViewById(R.id.continueBtn);
      Button cutButton = (Button)dialog.findViewById(R.id.customDialogCancel);
       
      dialog.show();
      
      btnContinue.setOnClickListener(new View.OnClickListener() 
      {
          @Override
          public void onClick(View v)
          {
          		dialog.dismiss();
          		
          		// The claim runs off the main thread; onPostExecute runs back on it and finishes
          		// the screen whether or not the claim succeeded.
          		new AsyncTask<Void, Void, Return>() {
          			@Override
          			protected Return doInBackground(Void... params) {
          				return PokitPalApi.doOfferClaimOnce(OffersDialog3.this, SharedPrefMgr.getString(OffersDialog3.this, "sessionID"), offersId);
          			}

          			@Override
          			protected void onPostExecute(Return claimResult) {
          		
          			if (claimResult.getStatus()) {
          				
          				String successDataLog = "Offername = "+offerName+" has been claimed, this id = "+offersId;

          				// a claimed once-off offer is removed from the local db
          				OffersDb offersDb = new OffersDb(OffersDialog3.this);
		  	      		// Separate helpers are opened and closed here, apart from the fields that
		  	      		// onDestroy closes; they delete the offer row and every location row with
		  	      		// this offer id.
		  	      		offersDb.delete(offersId);
		  	      		offersDb.close();
		  	      		
          				OffersLocationDb offersLocationDb = new OffersLocationDb(OffersDialog3.this);
		  	      		offersLocationDb.delete("offers_id=?", new String[] { ""+offersId });
		  	      		offersLocationDb.close();

          				SharedPrefMgr.setInt(OffersDialog3.this, "deletedOffer", offersId);

          				String email = SharedPrefMgr.getString(OffersDialog3.this, "emailAddress");
          				
          				String emailUnameLog = "logging what delivers the username here using SharedPrefMgr.getString(OffersListActivity4.this, 'emailAddress') ==> " + SharedPrefMgr.getString(OffersDialog3.this, "emailAddress");
          				String emailUnameLog2 = "logging what delivers the username here using Session.getEmailAddress(OffersListActivity4.this) ==> " + com.belrorio.login.pokitapiinterface.Session.getEmailAddress(OffersDialog3.this);
          				
          				// Falls back to the session's email when preferences hold none, so the
          				// claimed key gets an email part if either source has one.
          				if (email==null || "".equalsIgnoreCase(email)) {
          					email = com.belrorio.login.pokitapiinterface.Session.getEmailAddress(OffersDialog3.this);
          				}
          				
          				String unameLog = "and logging the uname here  = " + email;
          				
    	      			SharedPrefMgr.setBool(OffersDialog3.this, ""+offersId+"_"+email, true);
    	      			SharedPrefMgr.setBool(OffersDialog3.this, "justClaimedAndNeedToReload", true);

    	      			String isOnceOnlySetLog = "and was this set at all for " + ""+offersId+"_"+email+ " = " + SharedPrefMgr.getBool(OffersDialog3.this, ""+offersId+"_"+email);
          				
          			} else {
          				Toast.makeText(OffersDialog3.this, "Error in deleting Claim Once Offer", Toast.LENGTH_SHORT).show();
          			}
          			
           		finish();
          			}
          		}.execute();
          }
      });
      
      cutButton.setOnClickListener(new View.OnClickListener() 
      {
          @Override
          public void onClick(View v)
          {
              dialog.dismiss();
          }
      });
	}
   
   /**
    * Maps the SDK levels listed here to names for the support email body.
    */
   enum Codenames
   {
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

      public static Codenames getCodename()
      {
         switch(Build.VERSION.SDK_INT)
         {
            case Build.VERSION_CODES.BASE:
               return BASE;
            case Build.VERSION_CODES.BASE_1_1:
               return BASE_1;
            case Build.VERSION_CODES.CUPCAKE:
               return CUPCAKE;
            case Build.VERSION_CODES.DONUT:
               return DONUT;
            case Build.VERSION_CODES.ECLAIR:
               return ECLAIR;
            case Build.VERSION_CODES.ECLAIR_0_1:
               return ECLAIR_MR1;
            case Build.VERSION_CODES.ECLAIR_MR1:
               return ECLAIR_MR2;
            case Build.VERSION_CODES.FROYO:
               return FROYO;
            case Build.VERSION_CODES.GINGERBREAD:
               return GINGERBREAD;
            case Build.VERSION_CODES.GINGERBREAD_MR1:
               return GINGERBREAD_MR1;
            case Build.VERSION_CODES.HONEYCOMB:
               return HONEYCOMB;
            case Build.VERSION_CODES.HONEYCOMB_MR1:
               return HONEYCOMB_MR1;
            case Build.VERSION_CODES.HONEYCOMB_MR2:
               return HONEYCOMB_MR2;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
               return ICE_CREAM_SANDWICH;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
               return ICE_CREAM_SANDWICH_MR1;
            case Build.VERSION_CODES.JELLY_BEAN:
               return JELLY_BEAN;
         }
         // Any level not listed in the switch, including every newer one, gives null.
         return null;
      }
   }
   
   /**
    * Reports a new favourite to the server; the offer id arrives as the task's single parameter.
    */
   class FaveReportAsyncTask extends AsyncTask<Integer, Void, Return> {

	@Override
	protected void onPreExecute() { super.onPreExecute(); }

	@Override
	protected Return doInBackground(Integer... params) {
		int offersId = params[0];
		return PokitPalApi.doSetFaveOffer(getApplication(), SharedPrefMgr.getString(OffersDialog3.this, "sessionID"), offersId);
	}

	@Override
	protected void onPostExecute(Return res) {
		res.getStatus();
	}
   }
   
   /**
    * Waits on a background thread for a location, then copies it into phone_latitude and
    * phone_longitude.
    */
   class GetLocationTask extends AsyncTask<Void, Void, Void> {

	private boolean showFoundLocationToastMessage = false;

	@Override
	protected void onPreExecute() { super.onPreExecute(); }

	@Override
	protected void onCancelled() { super.onCancelled(); }

	@Override
	protected Void doInBackground(Void... params) {
		
		// No shared location yet: sleeps in 100 ms steps on this background thread, and only
		// locationResult setting locationFound ends the loop.
		if (com.belrorio.login.pokitapiinterface.Session.getCurrentLocation() == null) {
			showFoundLocationToastMessage = true;
			// wait for locationResult to report a fix
			while (!locationFound) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {}
			}
		} else {
			locationFound = true;

			phone_latitude = com.belrorio.login.pokitapiinterface.Session.getCurrentLocation().getLatitude();
			phone_longitude = com.belrorio.login.pokitapiinterface.Session.getCurrentLocation().getLongitude();
		}
		
		if (com.belrorio.login.pokitapiinterface.Session.getCurrentLocation() != null && !locationFound) {
			locationFound = true;
			phone_latitude = com.belrorio.login.pokitapiinterface.Session.getCurrentLocation().getLatitude();
			phone_longitude = com.belrorio.login.pokitapiinterface.Session.getCurrentLocation().getLongitude();
		}

		// 999/999 marks an unknown location
		if (phone_latitude == 999 && phone_longitude == 999) {
			locationFound = false;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void res) {
		// Drops the field's reference to this task once it has finished.
		getLocationTask = null;
	}
   }
   
   /**
    * Loads the logo and cover images; the background step only posts work to the UI thread, where
    * the views are looked up and the image requests are made.
    */
   class LoadLogos extends AsyncTask<Void, Void, Void> {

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
		
	   String covershotLog = "now in doinbackground loadlogos offerCovershotUrlxxx = " + offerCovershotUrl;

	   String logoLog = "now in doinbackground loadlogos offerLogoUrlxxx = " + offerLogoUrl;
	   
		// Each image is requested only for a non-null, non-empty URL; otherwise the layout's image
		// stays in place.
		if (offerLogoUrl != null && !offerLogoUrl.equals("")) {
			
			try
			   {
				  runOnUiThread(new Runnable() { public void run() { 
				  
				  ImageView logo = (ImageView) findViewById(R.id.companyLogo);

				  aj.a(OffersDialog3.this)  
				        .a(offerLogoUrl)   
				        .a(R.drawable.facebook) 
				        .b(R.drawable.facebook)    
				        .a()   
				        .a(OffersDialog3.this)  
				        .a(logo);
				  
				  }});}
			   catch(Exception ex){
			      String errorLog = "Error Exception" +ex;
			   }
		}
		
		if (offerCovershotUrl != null && !offerCovershotUrl.equals("")) {
			
			try
			   {
				runOnUiThread(new Runnable() { public void run() { 
					  
				  ImageView covershot = (ImageView) findViewById(R.id.companyPic);
				  
				  aj.a(OffersDialog3.this)  
			        .a(offerCovershotUrl)   
			        .a(R.drawable.quote) 
			        .b(R.drawable.quote)    
			        .a()   
			        .a(OffersDialog3.this)  
			        .a(covershot);
				  
			   }}); }
			   catch(Exception ex){
			      String errorLog = "Error Exception" +ex;
			   }
		}
		return null;
	}
   }
   
   /**
    * Sends an automatic claim with the phone's position and, on success, records the claim time
    * that the 15-minute check in onCreate reads.
    */
   class ProcessOfferClaim extends AsyncTask<Object, Void, Return> {
    private static final String TAG = "OffersDialog.ProcessOfferClaim";

	private String sessionId;
	private int offersId;
	private double phone_lat;
	private double phone_long;

	/**
	 * Values are copied when the task is created, so later changes to the activity's phone
	 * coordinates do not affect this claim.
	 */
	public ProcessOfferClaim(String sessionID, int offersId, double phone_latitude,
			double phone_longitude) {
		
		this.sessionId = sessionID;
		this.offersId = offersId;
		this.phone_lat = phone_latitude;
		this.phone_long = phone_longitude;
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
		// Longitude is passed before latitude in this call.
		return PokitPalApi.doOfferClaim(OffersDialog3.this, sessionId, offersId, phone_long, phone_lat);
	}
	
	@Override
    protected void onPostExecute(Return result) {
            super.onPostExecute(result);
            if(!this.isCancelled()){
                    if (result.getStatus()) {
                    	String offerClaimedLog = "offer "+offersId+" has been claimed";
                        
	                    // Stored as a decimal string of epoch milliseconds under the plain offer
	                    // id, which is the key onCreate parses.
	                    long timenow = System.currentTimeMillis();
            	        
	                    // remember the claim time per offer
	            		SharedPrefMgr.setString(getApplicationContext(), offersId+"", timenow+"");
                    	
                    } else {
                    	String offerNotClaimedLog = "offer "+offersId+" has not been claimed";
                    }
            } else {
                    this.onCancelled();
            }
    }
   }
   
   /**
    * Sends one tracking record for this offer view, either a Facebook share or a screenshot, with
    * open and close times and positions.
    */
   class ProcessOfferTrack extends AsyncTask<Object, Void, Return> {
	private static final String TAG = "OffersDialog.ProcessOfferTrack";
	private int thisTrackType;

	public ProcessOfferTrack(int thisTrackType) {
		this.thisTrackType = thisTrackType;
	}

	@Override
	protected void onPreExecute() {
	
		super.onPreExecute();	
		
		// Both types set closetype to "0" and facebook_count to 1 and differ only in opentype: "F"
		// for a share and "7" for a screenshot. Any other type leaves these fields unchanged.
		if (thisTrackType == OFFERS_FB_SHARE_TRACK) {
			opentype = "F";
			closetype = "0";
			facebook_count = 1;
		} else if (thisTrackType == OFFERS_SCREENSHOT_TRACK) {
			opentype = "7";
			closetype = "0";
			facebook_count = 1;
		}

		SimpleDateFormat s2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try
		{
			// The close time is the moment the track starts.
			closeDateTime = s2.format(System.currentTimeMillis());
		}
		catch (Exception ex)
		{
			String errorLog = "Error Exception" +ex;
		}

		String phoneLatitudeLog = "phone_latitude = " + phone_latitude;
		String phoneLongitudeLog = "phone_longitude = " + phone_longitude;
		
		// With a known phone position, open and close are both set to it at once. The MyLocation
		// request and GetLocationTask started here update phone_latitude and phone_longitude
		// later, after close_lat and close_long have already been taken.
		if (phone_latitude != 0 && phone_longitude != 0) {

			open_lat = Double.toString(phone_latitude);
			open_long = Double.toString(phone_longitude);
			
			myLocation = new MyLocation();
			myLocation.getLocation(getApplicationContext(), locationResult);
			
			getLocationTask = new GetLocationTask();
			getLocationTask.execute();
			
			close_lat = Double.toString(phone_latitude);
			close_long = Double.toString(phone_longitude);
			
		} else {
			
			// With zero coordinates, falls back to the shared location and then the GPS last fix;
			// with neither, the four strings keep their earlier values, which are null on first
			// use.
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			
			Location loc = null;
			
			loc = com.belrorio.login.pokitapiinterface.Session.getCurrentLocation();
			
			if (loc == null) {
				loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			
			if (loc != null) {

				open_lat = Double.toString(loc.getLatitude());
				open_long = Double.toString(loc.getLongitude());

				close_lat = Double.toString(loc.getLatitude());
				close_long = Double.toString(loc.getLongitude());
			}
		}

		String sessionIdLog = "Session.getSessionId() = " + SharedPrefMgr.getString(OffersDialog3.this, "sessionID");
		String opentypeLog = "opentype = " + opentype;
		String offersIdLog = "offersId = " + offersId;
		String openDateLog = "openDateTime value = " + openDateTime;
		String closeDateLog = "closeDateTime value = " + closeDateTime;
		String closetypeLog = "closetype = " + closetype;
		String openLatLog = "open_lat = " + open_lat;
		String openLongLog = "open_long = " + open_long;
		String closeLatLog = "close_lat = " + close_lat;
		String closeLongLog = "close_long = " + close_long;
		String facebookCountLog = "facebook_count = " + facebook_count;
		String mapCountLog = "map_count = " + map_count;
	}

	@Override
	protected void onCancelled() {
	
		super.onCancelled();
	}

	@Override
	protected Return doInBackground(Object... params) {
		// Runs after onPreExecute has filled every field passed here; the fixed 0 sits between the
		// Facebook and map counts.
		return PokitPalApi.doOfferTrack(getApplicationContext(), SharedPrefMgr.getString(OffersDialog3.this, "sessionID"), opentype, offersId, openDateTime, closeDateTime, closetype,
				open_long, open_lat, close_long, close_lat, facebook_count, 0, map_count);
	}

	@Override
	protected void onPostExecute(Return res) {
		
		super.onPostExecute(res);
		
		if (!this.isCancelled())
		{
			if (res.getStatus())
			{
				String loginLog = "value of login_data" + (String) res.getData();
				
			} else {
				
				res.getData();
			}
		} else {
			
			this.onCancelled();
		}
	}
   }
   
   /**
    * Forwards each Facebook session state change to onFBSessionStateChange; the try block only
    * builds text, so a failure there cannot stop the forward.
    */
   class SessionStatusCallback implements Session.StatusCallback {

	@Override
	public void call(Session session, SessionState state,
			Exception exception) {
		
		try {
			
			String sessionLog = "session = " + session.toString();
		
		    String stateLog = "state = " + state.toString();
		
		    String exceptionLog = "exception = " + exception.toString();
		    
		} catch (Exception ex){
			String error = "Error: "+ex.toString();
		}

		onFBSessionStateChange(session, state, exception);
	}
   }

}
