/*
 * Shows an offer's location or locations as markers on a Google map, with a rotating ad banner and
 * a bottom menu that opens other screens. onCreate first picks the user's reference point:
 * cluster-pin coordinates saved in preferences, then the current location, then a fallback. It
 * then reads the offer from the intent extras into geoLocations and calls populateOfferDetailMap,
 * which adds the markers and chooses the camera move. Each marker's snippet packs an index into
 * selectedLoc and an offer id, and onMarkerClick splits it to build a details dialog. onResume
 * restores the last banner and schedules updateAds, which stores the shown ad id for the click and
 * impression tasks.
 */
package com.belrorio.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.belrorio.login.database.datasource.AdsDb;
import com.belrorio.login.database.datasource.CustomLocationDb;
import com.belrorio.login.database.datasource.CustomLocationDb2;
import com.belrorio.login.database.datasource.CustomOffersDb;
import com.belrorio.login.database.datasource.CustomOffersDb2;
import com.belrorio.login.database.datasource.OffersDb;
import com.belrorio.login.database.datasource.OffersLocationDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.BaseActivity;
import com.belrorio.login.utils.Base64;
import com.belrorio.login.utils.CircularQueue;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.FlipAnimator;
import com.belrorio.login.utils.GeoMath;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.CampusXmlData;
import com.belrorio.login.xml.GetAdsXmlData;
import com.belrorio.login.xml.GetOffersXmlData;
import com.belrorio.login.xml.LocationXmlData;
import com.belrorio.login.xml.UserDetailsXmlData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

public class OfferDetailMapActivity2 extends FragmentActivity implements OnClickListener, OnMarkerClickListener {
    private static final String TAG = "OfferDetailMapActivity2";
    /**
     * Set in onCreate from the map fragment; if enabling the my-location layer throws, onCreate
     * returns before any marker or ad setup.
     */
    GoogleMap map;
    /**
     * Boxed floats, filled from the extras only when the offer has a single location.
     */
    private Float offerLatitude = null;
    private Float offerLongitude = null;
    private String offerLocation = null;
    private boolean hasMultipleLocations = false;
    private boolean hasLocation = false;
    private String offerCompany = null;
    private String maplabel;
    private String offercatid;
    private int offersId = 0;
    /**
     * Keys are the offer's locations and values the same point in microdegrees;
     * populateOfferDetailMap walks the keys, in HashMap order, to add markers.
     */
    private HashMap<LocationXmlData, GeoPoint> geoLocations;
    private CustomLocationDb customOfferLocDb;
	/**
	 * Reference point for the 100 km radius check, chosen once in onCreate.
	 */
	private double user_lat;
	private double user_lon;
	/**
	 * Overwritten for every location visited in populateOfferDetailMap, so after the loop they
	 * hold the last one visited, which the single-marker camera move uses.
	 */
	private double offer_lat;
	private double offer_lon;

    private AdsDb adsDb;
	/**
	 * Points at the queue kept in Session, so ads advance from where other screens left off.
	 */
	private CircularQueue adsQueue;
	/**
	 * Static, so it outlives this activity; ads are added to it only when the session queue is
	 * empty, and it is then handed to Session.
	 */
	private static CircularQueue adsData = new CircularQueue();
	private ImageView imageView1;
	private ImageView imageView2;
	/**
	 * When true, the next updateAds call takes the queue head without comparing it with the stored
	 * ad id, then clears the flag.
	 */
	private boolean first_run;
	/**
	 * Created on the main thread, so the posted runnable touches views safely; onPause removes any
	 * pending post.
	 */
	private final Handler adsHandler = new Handler();

	private CustomOffersDb customoffersDb;
	private String apiURL;
	/**
	 * Offer id text from the last clicked marker, read later by the dialog's button listener.
	 */
	String selectedId;
	private boolean isOffers;
	/**
	 * Offer loaded for the clicked marker, kept in a field so the anonymous dialog listener can
	 * read it.
	 */
	GetOffersXmlData selectedElement;
	/**
	 * Iterated only when the user_plot preference is true.
	 */
	private HashMap<LocationXmlData, GeoPoint> geoLocations_user;
	/**
	 * Locations in the order their markers were added, so the index in a snippet finds the
	 * location behind that pin.
	 */
	List<LocationXmlData> selectedLoc;
	/**
	 * Computed in populateOfferDetailMap and applied only once the map reports it has loaded.
	 */
	CameraUpdate cameraUpdate;

	// Create runnable for posting
	private final Runnable runnable = new Runnable() {
		// Calls updateAds once and does not repost itself, so each resume advances the banner by
		// one ad.
		public void run() {
			updateAds();
		}
	};

	/**
	 * Advances the banner by one ad and avoids showing the same ad twice in a row when possible.
	 * It draws into the hidden image view, flips to it, and saves the bitmap, link and video
	 * fields in preferences. onResume and onClick read those values back. Exceptions from the
	 * queue and from drawing are swallowed, so a bad image leaves the current banner in place.
	 */
	final void updateAds(){
		/********* this is where the code for rendering the ads will be called ***************/
		GetAdsXmlData adsXmlData = null;
		// Retrieve the object at the head of the circular queue for rendering
		RelativeLayout myLayout = (RelativeLayout)findViewById(R.id.adLayout);
		try {
			if(first_run){
				adsXmlData = (GetAdsXmlData)adsQueue.dequeue();
				first_run = false;

			}else{
				// Id of the ad shown last, written at the end of the previous call.
				int current_ad_id = SharedPrefMgr.getInt(getApplicationContext(), "AdId");
				adsXmlData = (GetAdsXmlData)adsQueue.dequeue();

				int onqueue_ad_id = adsXmlData.getId();
				int trials = 0;
				// Skips at most three repeats. Example: the stored id is 7 and the queue yields 7,
				// 7, 9; the first try gets 7 and the second gets 9, so 9 is shown. If every try
				// returns 7, the repeat is shown anyway.
				while((current_ad_id == onqueue_ad_id) && (trials < 3)){
					trials++;
					adsXmlData = (GetAdsXmlData)adsQueue.dequeue();
					onqueue_ad_id = adsXmlData.getId();
				}
			}
		} catch (Exception e) {
		}
		/************ Show AD *************************/

		try {
			// The ad's image field names a file in app-private storage.
			FileInputStream in = openFileInput(adsXmlData.getImage());
			Bitmap myBitmap;
			try {
				myBitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			// Re-encoded as full-quality JPEG and then Base64 so it fits in a preference string;
			// onResume decodes it to redraw the banner without reopening the file.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			SharedPrefMgr.setInt(getApplicationContext(), "AdId", adsXmlData.getId());
			byte[] byteArrayImage = bos.toByteArray();
			String encodedImage = Base64.encodeBytes(byteArrayImage);
			SharedPrefMgr.setString(OfferDetailMapActivity2.this, "BannerImage_BitMap", encodedImage);
			SharedPrefMgr.setString(OfferDetailMapActivity2.this, "BannerImage_Tag", adsXmlData.getUrl());

			// The view that is GONE is the hidden one, so it gets the new bitmap and the flip goes
			// from the visible view to it, pivoting on half the target's width and height.
			if(imageView2.getVisibility() == View.GONE ){
				imageView2.setImageBitmap(myBitmap);
				imageView2.setTag(adsXmlData.getUrl());
				// Now animate to the next view
				FlipAnimator flipAnimation = new FlipAnimator(imageView1, imageView2, imageView2.getWidth() / 2, imageView2.getHeight() / 2);
				myLayout.startAnimation(flipAnimation);
			}else{
				imageView1.setImageBitmap(myBitmap);
				imageView1.setTag(adsXmlData.getUrl());
				// Now animate to the next view
				FlipAnimator flipAnimation = new FlipAnimator(imageView2, imageView1, imageView1.getWidth() / 2, imageView1.getHeight() / 2);
				myLayout.startAnimation(flipAnimation);
			}

			// An empty video URL later tells onClick to open the plain link instead of playing a
			// video.
			if(adsXmlData.getVideo()!=null){
				SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", adsXmlData.getVideo());
				SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", adsXmlData.getName());
			}else{
				SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL","");
				SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle","");
			}

			// The impression is logged, both to Flurry and to the server, only when the app label
			// differs from the test-account literal.
			String pokitPal = getString(getApplication().getApplicationInfo().labelRes);
			if(!pokitPal.equals("PP-Test Account")){
				FlurryAgent.logEvent("Ad_Impressions");
				// Runs in the background and reads "AdId", which was set above, so the impression
				// is counted for the ad just shown.
				OfferDetailMapActivity2$LogImpression logImpression = new OfferDetailMapActivity2$LogImpression(OfferDetailMapActivity2.this);
				logImpression.execute();
			}

		}catch (Exception e) {
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the user point is fixed before markers are placed because the radius
        // check reads it, and geoLocations is filled before populateOfferDetailMap walks it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diarymonthlistview);

		Constants.checkAndRestoreCurentLocation("OfferDetailMapActivity2");

		adsDb = new AdsDb(this);

		apiURL = Config.getUrlApi(OfferDetailMapActivity2.this);
		Location currentLocation = Session.getCurrentLocation();

		isOffers = Config.isPokitPalOffers(this);
		// In offers mode, or when the API URL contains "vocation", the main banner is hidden; the
		// same menu listeners are attached again further down, which just replaces them.
		if(isOffers || apiURL.contains("vocation")){
			findViewById(R.id.main_banner).setVisibility(View.GONE);
			findViewById(R.id.menu_dashboard).setOnClickListener(this);
			findViewById(R.id.menu_whats_on).setOnClickListener(this);
			findViewById(R.id.menu_filter).setOnClickListener(this);
			findViewById(R.id.menu_fav).setOnClickListener(this);
			findViewById(R.id.menu_about_us).setOnClickListener(this);
		}else{
			if(apiURL.contains("base")){

			}
		}

		// A cluster-pin tap elsewhere leaves its coordinates as strings in preferences, and they
		// take priority over the device location.
		if(SharedPrefMgr.getBool(OfferDetailMapActivity2.this, "hasClickedClusterPin")){
			user_lat = Double.parseDouble(SharedPrefMgr.getString(getApplicationContext(), "dealMarkLat"));
			user_lon = Double.parseDouble(SharedPrefMgr.getString(getApplicationContext(), "dealMarkLon"));
		}else{
			// With no location fix, the user details come from Session or, failing that, from a
			// server call. They are used to look up the campus. With no campus found the method
			// returns before the views, map and ads are set up.
			if(currentLocation == null){

				UserDetailsXmlData userDetails = null;
				if(Session.getUserData() == null){
					Return mResult = PokitPalApi.getUserDetails(OfferDetailMapActivity2.this, SharedPrefMgr.getString(OfferDetailMapActivity2.this, "sessionID"));
					if(mResult!= null && mResult.getStatus()) {
						userDetails = (UserDetailsXmlData) mResult.getData();
						Session.setUserData(userDetails);
					}
				}else{
					userDetails = Session.getUserData();
				}

				CampusXmlData campus = null;

				if(Session.getCampusDataSession()!= null && userDetails != null){
					campus = (CampusXmlData) Session.getCampusDataSession().get(userDetails.getCampusId());
				}

				if(campus == null){
					Toast.makeText(this, "Location fix not available.", Toast.LENGTH_LONG).show();
					return;
				}

				// Offers mode or a URL containing "base" uses fixed coordinates; otherwise the
				// campus coordinates stand in for the user.
				if(isOffers || apiURL.contains("base")){
					Toast.makeText(this, "Location fix not available.\nUsing Brightleaf HQ Location.", Toast.LENGTH_LONG).show();
					user_lat = -33.88;
					user_lon = 151.22;
				}else{
					Toast.makeText(this, "Location fix not available.\nUsing your campus location.", Toast.LENGTH_LONG).show();
					user_lat = campus.getCampusLatitude();
					user_lon = campus.getCampusLongitude();
				}

			}else{
				user_lat = currentLocation.getLatitude();
				user_lon = currentLocation.getLongitude();
			}
		}
		customoffersDb = new CustomOffersDb(this);

		//************************* populate advertisements *********************************************//
		imageView1 = (ImageView)findViewById(R.id.imageview1);
		// Both banner views share one handler; onClick treats either as a click on the current ad.
		imageView1.setOnClickListener(this);
		imageView2 = (ImageView)findViewById(R.id.imageview2);
		imageView2.setOnClickListener(this);
		//************************* populate advertisements end *********************************************//

		findViewById(R.id.menu_dashboard).setOnClickListener(this);
		findViewById(R.id.main_banner).setOnClickListener(this);
		findViewById(R.id.menu_whats_on).setOnClickListener(this);
		findViewById(R.id.menu_filter).setOnClickListener(this);
		findViewById(R.id.menu_fav).setOnClickListener(this);
		findViewById(R.id.menu_about_us).setOnClickListener(this);
		// Set the banner to invisible
		LinearLayout banner = (LinearLayout) findViewById(R.id.banner);
		banner.setVisibility(View.GONE);
		// Cleared here so populateOfferDetailMap takes one of the geoLocations branches rather
		// than the user_plot one.
		SharedPrefMgr.setBool(getApplicationContext(), "user_plot", false);

		// Not cancelable, shown on the next pass of the message loop and dismissed after a fixed
		// 3000 ms, whether or not the map has loaded.
		final ProgressDialog dialog = new ProgressDialog(OfferDetailMapActivity2.this);
		dialog.setMessage("Contacting Google Maps");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.show();
			}
		}, 0);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 3000);

		// getMap can return null, and the NullPointerException from the next call is how that case
		// is caught.
		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
        try{
				map.setMyLocationEnabled(true);
        }catch(NullPointerException e){
			Toast.makeText(this, "Error in generating your map", Toast.LENGTH_SHORT).show();
			return;
        }

        customOfferLocDb = new CustomLocationDb(this);

        Bundle extra = getIntent().getExtras();
        //initialize locations array
        geoLocations = new HashMap<LocationXmlData, GeoPoint>();

        //initialize list for zooming to markers
        List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();


		// Extras are optional: without them only a toast is shown, geoLocations stays empty and no
		// markers are added.
		if(extra != null){
			offersId = extra.getInt("offersId");
			maplabel = extra.getString("offerName");
			offerCompany = extra.getString("offerCompany");
			offercatid = extra.getString("offerCatId");
			hasMultipleLocations = extra.getBoolean("hasMultipleLocations");
			hasLocation = extra.getBoolean("hasLocation");

			// A single location comes directly from the extras and is tagged with the offer id;
			// several locations are read from a database by offer id.
			if(hasLocation){
				if(!hasMultipleLocations){
					//get longitude
					offerLongitude = extra.getFloat("offerLongitude");
					//get latitude
					offerLatitude = extra.getFloat("offerLatitude");
					//get location
					offerLocation = extra.getString("offerLocation");

					//build geopoint
					LocationXmlData lxmld = new LocationXmlData();
					lxmld.setAddress(offerLocation);
					lxmld.setLatitude(offerLatitude);
					lxmld.setLongitude(offerLongitude);
					lxmld.setId(offersId);

					// Microdegrees with truncation toward zero; for example, latitude -33.88
					// becomes -33880000.
					GeoPoint geoPoint = new GeoPoint(
							(int)(offerLatitude*1E6),
                                    (int)(offerLongitude*1E6));
					//put it in the hasmap
					geoLocations.put(lxmld, geoPoint);
					//add this to list for zooming
					geoPoints.add(geoPoint);
				}else{
					//retreive all locations here for this offersid
					Return mReturn;
					// Locations for a cluster-pin visit come from CustomLocationDb2, otherwise
					// from OffersLocationDb, matching where populateOfferDetailMap later looks up
					// the offer.
					if(SharedPrefMgr.getBool(this,"hasClickedClusterPin")){
						CustomLocationDb2 customOfferLocDb2 = new CustomLocationDb2(this);
						mReturn = customOfferLocDb2.getLocationByOffersId(offersId);
					}else{
						mReturn = new OffersLocationDb(this).getLocationByOffersId(offersId);
					}
					// On a failed lookup geoLocations stays empty, so populateOfferDetailMap adds
					// no markers.
					if(mReturn != null && mReturn.getStatus()){
						List<LocationXmlData> locArray = (List<LocationXmlData>)mReturn.getData();
						for(LocationXmlData lxmld : locArray){
							GeoPoint geoPoint = new GeoPoint(
									(int)(lxmld.getLatitude()*1E6),
	                                (int)(lxmld.getLongitude()*1E6));
							geoLocations.put(lxmld, geoPoint);
							//add this to list for zooming
							geoPoints.add(geoPoint);
						}
					}else{
						//no location found
						Toast.makeText(this, "No Offer location found", Toast.LENGTH_SHORT).show();;
					}
				}
			}else{
				//no location found
				Toast.makeText(this, "No Offer location", Toast.LENGTH_SHORT).show();;
			}
		}else{
			//no extra found
			Toast.makeText(this, "No Offer data loaded", Toast.LENGTH_SHORT).show();;
		}
		
		((TextView)findViewById(R.id.label)).setText(maplabel);
		Drawable nullMarker = this.getResources().getDrawable(R.drawable.maps_belrorio_marker_blank);
		nullMarker.setBounds(0, 0, nullMarker.getIntrinsicWidth(), nullMarker.getIntrinsicHeight());

        // Must run after geoLocations is filled and map is set, both done above.
        populateOfferDetailMap();

		// To populate the Ads for the main_banner
		adsQueue = Session.getAdsData();
		// If Session has no ads yet, every stored ad is queued into the static adsData and
		// published through Session. If the database read fails, the banner is hidden and no
		// update is left pending.
		if(adsQueue.isEmpty()){
			Return mResult = adsDb.getAll();
			if(mResult!= null && mResult.getStatus()) {
				@SuppressWarnings("unchecked")
						List<GetAdsXmlData> adsDataArray = (List<GetAdsXmlData>) mResult.getData();
				for(GetAdsXmlData adsXmlData : adsDataArray){
					adsData.enqueue(adsXmlData);
				}
				Session.setAdsData(adsData);
				adsQueue = Session.getAdsData();
			}else{
				adsHandler.removeCallbacks(runnable);
				// Set the main_banner to invisible
				RelativeLayout mainBanner = (RelativeLayout) findViewById(R.id.adLayout);
				mainBanner.setVisibility(View.GONE);
			}
		}
    }

    @Override
	protected void onPause() {
		super.onPause();
		if(customOfferLocDb != null)
		customOfferLocDb.close();
		if(customoffersDb != null)
		customoffersDb.close();

		if(runnable != null)
		adsHandler.removeCallbacks(runnable);
	}
	@Override
	protected void onResume() {
		super.onResume();AppEventsLogger.activateApp(this);

		// Counts every time this map screen comes to the front.
		final int mapemagi = SharedPrefMgr.getInt(getApplicationContext(),"appTrackMapCount") + 1;
		SharedPrefMgr.setInt(getApplicationContext(),"appTrackMapCount",mapemagi);

		// Redraws the last banner saved by updateAds into the visible view: when imageView2 is
		// GONE, imageView1 is showing. An empty saved string skips the redraw, and decode errors
		// are swallowed. A banner update is then posted 200 ms later.
		if(adsQueue != null && !adsQueue.isEmpty()) {
			try {
				// Restore the last shown banner image and its tag
				String encoded_BitMap = SharedPrefMgr.getString(OfferDetailMapActivity2.this, "BannerImage_BitMap");
				String ad_Tag = SharedPrefMgr.getString(OfferDetailMapActivity2.this, "BannerImage_Tag");
				byte[] decodedImage = Base64.decode(encoded_BitMap);
				Bitmap bitmapImage2 = BitmapFactory.decodeByteArray(decodedImage, 0 , decodedImage.length);

				if(imageView2.getVisibility() == View.GONE ){
					if(!encoded_BitMap.equalsIgnoreCase("")){
						imageView1.setImageBitmap(bitmapImage2);
						imageView1.setTag(ad_Tag);
					}
				}else{
					if(!encoded_BitMap.equalsIgnoreCase("")) {
						imageView2.setImageBitmap(bitmapImage2);
						imageView2.setTag(ad_Tag);
					}
				}
			} catch (Exception e) {
			}
			// show the main scrolling banner
			adsHandler.postDelayed(runnable, 200);
		}
	}

	@Override
	public void onStart() {
        super.onStart();

        // Add the following line to "start" Flurry activity
        FlurryAgent.onStartSession(this, Config.getFlurryId(OfferDetailMapActivity2.this));
    }
    @Override
    public void onStop() {
       super.onStop();

       // Add the following line to "stop" Flurry activity
       FlurryAgent.onEndSession(this);
    }
    //determine if the distance falls within 100km radius of user location
    private boolean isWithIn100KMRadius(double offerLongitude, double offerLatitude){
    	// Parameters arrive longitude first, but GeoMath.distFrom gets the user point followed by
    	// the offer's latitude and then longitude. A distance of exactly the range counts as
    	// inside.
    	final double range = 100.0; //100km radius
        if (GeoMath.distFrom(user_lat, user_lon, offerLatitude, offerLongitude) <= range){
        	return true;
        }else{
        	return false;
        }
     }



	@Override
    public boolean onKeyDown(int iKeyCode, KeyEvent event)
    {
   		// A double press of Back within two seconds leaves through bailOut. Example: press at 0 s
   		// sets the count to 1, and a press at 1.5 s makes it 2, which vibrates and bails out. A
   		// press at 0 s followed by one at 2.5 s gives 1 again, because the first press's delayed
   		// reset ran at 2 s.
   		switch(iKeyCode)
   		{
   			case KeyEvent.KEYCODE_BACK:
			{
	        // Copies "hasOffersRun" into "offers_click" before leaving, the same way the filter
	        // menu does.
	        final boolean isOffers_click = SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun");
   			if (!isOffers_click){
	    		SharedPrefMgr.setBool(getApplicationContext(), "offers_click", false);
	   		}else{
	   			SharedPrefMgr.setBool(getApplicationContext(), "offers_click", true);
	   		}
			new Handler().postDelayed(new Runnable() {
	    		  @Override
	    		  public void run() {
		    		SharedPrefMgr.setInt(getApplicationContext(), "backpressCount", 0);
	    		  }
	    		}, 2000);
			SharedPrefMgr.setInt(this, "backpressCount", SharedPrefMgr.getInt(this, "backpressCount") + 1);
	        if(SharedPrefMgr.getInt(this, "backpressCount") == 2){
	        	SharedPrefMgr.setInt(this, "backpressCount", 0);
	        	Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	        	v.vibrate(28);
            	bailOut();
	        }	        
			}
   			break;
		}
		// The key event is always passed on to the superclass, including after bailOut.
		return super.onKeyDown(iKeyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Menu items open other screens with a fade-in; the two banner views share the ad-click
		// branch.
		int id = v.getId();
		Bundle dataBundle = new Bundle();

		switch (id) {
			case R.id.menu_dashboard:
				// Going to the dashboard clears the activities above it and finishes this one, so
				// Back does not return here.
				SharedPrefMgr.setBool(this, "FromDashBailOut", true);
				Intent intentDashboard = new Intent(v.getContext(), DashboardActivity3.class);
				intentDashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentDashboard);
				overridePendingTransition(R.anim.fade_in, 0); // Animation to open next activity
				finish();
				break;
			case R.id.menu_whats_on:
				startActivity(new Intent(this, WhatsOnActivity.class));
				overridePendingTransition(R.anim.fade_in, 0); // Animation to open next activity
				break;
			case R.id.main_banner:
				Intent intentDiary = new Intent(this,DiaryMonthActivity4.class);
				startActivity(intentDiary);
				overridePendingTransition(R.anim.fade_in, 0); // Animation to open next activity
				break;
			case R.id.menu_filter:
				final boolean isOffers_click = SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun");
				if (!isOffers_click){
					SharedPrefMgr.setBool(getApplicationContext(), "offers_click", false);
				}else{
					SharedPrefMgr.setBool(getApplicationContext(), "offers_click", true);
				}
				Intent intentOffers = new Intent(v.getContext(), OffersListActivity4.class);
				startActivity(intentOffers);
				overridePendingTransition(R.anim.fade_in, 0); // Animation to open next activity
				break;
			case R.id.menu_about_us:
				Intent intent;
				String aboutUsImage = Session.getAboutUsImgUrl1(this);
				// The image-based about screen is used only when Session has a non-empty image
				// URL.
				if(aboutUsImage != null && aboutUsImage.length() > 0) {
					intent = new Intent(this, AboutUsActivity2.class);
				}else{
					intent = new Intent(this, AboutUsActivity.class);
				}
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.fade_in, 0); // Animation to open next activity
				break;
			case R.id.menu_fav:
				// Sets "fave_click" before opening the offers list.
				SharedPrefMgr.setBool(getApplicationContext(), "fave_click", true);
				startActivity(new Intent(v.getContext(), OffersListActivity4.class));
				break;
			case R.id.imageview1:
			case R.id.imageview2:
				GetAdsXmlData adsXmlData = new GetAdsXmlData();
				// The clicked ad is found by the id that updateAds stored; if the lookup fails, an
				// empty GetAdsXmlData is used.
				int position = SharedPrefMgr.getInt(getApplicationContext(), "AdId");
				AdsDb adsDb = new AdsDb(this);
				Return mReturn = adsDb.getData(position);
				if(mReturn != null && mReturn.getStatus()) {
					adsXmlData = (GetAdsXmlData)mReturn.getData();
				}

				// Make an api call to increment the 'clicks' on the database on the server
				OfferDetailMapActivity2$AdClick mAdClick = new OfferDetailMapActivity2$AdClick(OfferDetailMapActivity2.this);
				mAdClick.execute();
				FlurryAgent.logEvent("Ad_Clicks");

				// Set true on every ad click, so the plain-link branch below always opens the link
				// and then clears the flag.
				SharedPrefMgr.setBool(OfferDetailMapActivity2.this,"isShowBannerLink", true);

				String videoTitle = SharedPrefMgr.getString(OfferDetailMapActivity2.this, "BannerVideoURL");
				// The stored video URL is used as a file name under the app's files directory, and
				// length() gives 0 when that file does not exist.
				final File videoFile = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/" +videoTitle);
				long downloadedVidSize = videoFile.length();

				long actualVidSize = 0;
				String url_now = SharedPrefMgr.getString(OfferDetailMapActivity2.this, videoTitle+"_url");
				URL url = null;
				// A malformed or missing URL leaves url null and actualVidSize 0, so any
				// downloaded size counts as complete.
				try {
					url = new URL(url_now);
				} catch (MalformedURLException er) {
					er.printStackTrace();
				}
				if(url != null){
					// Reads the remote file size from the content-length header. A connection
					// error or a missing or bad header shows a toast and breaks out of the switch,
					// so nothing is opened.
					try{
						// this will be useful to display download percentage
						actualVidSize = BaseActivity.readContentLength(url);
					}catch (IOException e) {
						Toast t = Toast.makeText(OfferDetailMapActivity2.this,
								"Currently having trouble connecting to the server now.  Please try again later." ,Toast.LENGTH_SHORT);
						t.show();
						break;
					}catch (Exception er) {
						Toast t = Toast.makeText(OfferDetailMapActivity2.this,
								"Currently having trouble connecting to the server now.  Please try again later." ,Toast.LENGTH_SHORT);
						t.show();
						break;
					}
				}

				try{
					// Needs the tag that updateAds set on the view; without it the click only
					// reports the ad click.
					if (v.getTag() != null) {
						if(!SharedPrefMgr.getString(OfferDetailMapActivity2.this, "BannerVideoURL").equals("")){
							// A partial download shows its progress instead of playing. Example:
							// 3,000,000 of 12,000,000 bytes gives (3,000,000 × 100) / 12,000,000 =
							// 25%.
							if(downloadedVidSize<actualVidSize){
								Toast t = Toast.makeText(OfferDetailMapActivity2.this,
										"Video for this still downloading\n"+(int)((downloadedVidSize*100)/actualVidSize)+"% downloaded so far..." ,Toast.LENGTH_SHORT);
								t.show();
								Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
								v2.vibrate(28);
							}else{
								dataBundle.putInt("videoToPlay",Constants.VIDEOADBANNER);
								dataBundle.putString("clicked_URL",v.getTag().toString());
								dataBundle.putString("gotoSite_URL",adsXmlData.getGotoSiteUrl());
								Intent intent2 = new Intent(OfferDetailMapActivity2.this, Video.class);
								intent2.putExtras(dataBundle);
								startActivity(intent2);
								overridePendingTransition(R.anim.fade_in, 0); // Animation to open next activity
							}
						}else{
							if (SharedPrefMgr.getBool(OfferDetailMapActivity2.this, "isShowBannerLink")) {
								SharedPrefMgr.setBool(OfferDetailMapActivity2.this, "isShowBannerLink", false);
								// Go to forwarding url
								String plain_file = adsXmlData.getPlainUrl();
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(plain_file)));
								overridePendingTransition(R.anim.fade_in, 0); // Animation to open next activity
							}
						}

					}
				}catch (Exception er) {
				}
				break;
		}
	}


    private void bailOut() {
    	// Flags that the user left on purpose before going to the login screen in offers or "base"
    	// mode, or to the dashboard otherwise. Either way the stack above is cleared and this
    	// activity finishes.
    	SharedPrefMgr.setBool(getApplicationContext(), "FromDashBailOut", true);
		Intent intent;
		if(isOffers || apiURL.contains("base")){
			intent = new Intent(this, LoginActivity2.class);
		}else{
			intent = new Intent(this, DashboardActivity3.class);

		}
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
    	overridePendingTransition(R.anim.fade_in, 0); // Animation to open next activity
        finish();
	}

	/**
	 * Adds a marker for each usable location from one of three sources, chosen by preference
	 * flags. Every marker is added to selectedLoc first, so its snippet "index_offerId" matches
	 * its place in that list.
	 */
	private void populateOfferDetailMap(){
		GetOffersXmlData e = null;
			selectedLoc = new ArrayList<LocationXmlData>();
			List<Marker> markers = new ArrayList<Marker>();

			// Only locations within 100 km of the user are plotted, and each offer is read from
			// OffersDb so its own category and company set the icon.
			if(SharedPrefMgr.getBool(getApplicationContext(), "user_plot")){
				//loop thru the list of offers 
				for (Entry<LocationXmlData, GeoPoint> mEntry : this.geoLocations_user.entrySet()) {
					offer_lat = mEntry.getKey().getLatitude();
					offer_lon = mEntry.getKey().getLongitude();

					boolean isWithIn100KMRadius = false;
					// Locations where either coordinate equals 999.0 are skipped in every branch.
					if(offer_lat!=999.0 && offer_lon!=999.0){
						//check if the current offer location falls within a 100km radius of user location
						isWithIn100KMRadius = isWithIn100KMRadius(offer_lon, offer_lat);

						if(isWithIn100KMRadius){
							//add a point on the map
							int offersID = mEntry.getKey().getId();

							OffersDb offDb = new OffersDb(this);
							Return mReturn = offDb.getData(offersID);
							offDb.close();

							// If the lookup fails or returns null, offersId, maplabel and
							// offercatid keep their previous values, and the marker uses those.
							if(mReturn.getStatus()) {
								e = (GetOffersXmlData)mReturn.getData();
								if(e != null){
									offersId = e.getId();
									maplabel = e.getContent();
									offercatid = String.valueOf(e.getOfferCatId());
								}
							}

							// Added before the marker so the snippet index is size - 1; for
							// example, the third location gives the snippet "2_123" for offer 123.
							selectedLoc.add(mEntry.getKey()); //parent location
							markers.add(map.addMarker(new MarkerOptions()
									.position(new LatLng(offer_lat, offer_lon))
									.icon(Constants.getCategoryIcon(Integer.parseInt(offercatid), e != null ? e.getCompany() : offerCompany))
									.snippet((selectedLoc.size()-1)+"_"+String.valueOf(offersId))));
						}
					}
				}

				// One-shot flag: cleared after use so the next call falls back to geoLocations.
				SharedPrefMgr.setBool(getApplicationContext(), "user_plot", false);
			}else{
				// After a cluster-pin tap, every location is plotted without the radius check,
				// using offer details from CustomOffersDb2.
				if(SharedPrefMgr.getBool(getApplicationContext(), "hasClickedClusterPin")){

					for (Entry<LocationXmlData, GeoPoint> mEntry : this.geoLocations.entrySet()) {
						offer_lat = mEntry.getKey().getLatitude();
						offer_lon = mEntry.getKey().getLongitude();

						if(offer_lat!=999.0 && offer_lon!=999.0){
								int offersID = mEntry.getKey().getId();

								CustomOffersDb2 customoffersDb2 = new CustomOffersDb2(this);
								Return mReturn = customoffersDb2.getData(offersID);
								customoffersDb2.close();

								if(mReturn.getStatus()) {
									e = (GetOffersXmlData) mReturn.getData();
									if(e != null){
										offersId = e.getId();
										maplabel = e.getContent();
										offercatid = String.valueOf(e.getOfferCatId());
									}
								}
								
								selectedLoc.add(mEntry.getKey()); //parent location
								markers.add(map.addMarker(new MarkerOptions()
										.position(new LatLng(offer_lat, offer_lon))
										.icon(Constants.getCategoryIcon(Integer.parseInt(offercatid), e != null ? e.getCompany() : offerCompany))
										.snippet((selectedLoc.size() - 1) + "_" + String.valueOf(offersId))));
						}
					}
				}else{
					// Default case: all markers share the offer id, category and company that came
					// in the extras.
					for (Entry<LocationXmlData, GeoPoint> mEntry : this.geoLocations.entrySet()) {
						offer_lat = mEntry.getKey().getLatitude();
						offer_lon = mEntry.getKey().getLongitude();

						if(offer_lat!=999.0 && offer_lon!=999.0){
							selectedLoc.add(mEntry.getKey()); //parent location
							markers.add(map.addMarker(new MarkerOptions()
	                        .position(new LatLng(offer_lat, offer_lon))
	                        .icon(Constants.getCategoryIcon(Integer.parseInt(offercatid), offerCompany))
	                        .snippet((selectedLoc.size()-1)+"_"+String.valueOf(offersId))));
						}
					}
				}
			}

			// Several markers are fitted with zero padding. One marker, or none, gets zoom 13 on
			// offer_lat and offer_lon, which hold the last location the loop visited, or 0.0 if it
			// visited none.
			if (markers.size() > 1) {
				// Use the next set of markers to construct the bounds and centre the particular icon
				final LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (Marker marker : markers) {
					builder.include(marker.getPosition());
				}
				cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 0);
			}else{
				cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(offer_lat, offer_lon), Constants.DEFAULT_MAP_ZOOM);
			}

			map.setOnMarkerClickListener(this);

			// Move the camera once the map has finished loading
			map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					map.moveCamera(cameraUpdate);
				}
			});
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		// The snippet is "index_offerId"; for example, "2_123" gives location index 2 and offer id
		// "123".
		String snippet = marker.getSnippet();
		String [] tokens = snippet.split("_");
		selectedId = tokens[1];
		final int selectedLocIndex = Integer.parseInt(tokens[0]);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// After a cluster-pin tap the offer is in CustomOffersDb2, otherwise in OffersDb; the
		// result decides the dialog's title, message and icon.
		Return mReturn;
        if(SharedPrefMgr.getBool(getApplicationContext(), "hasClickedClusterPin")){
            CustomOffersDb2 customoffdb = new CustomOffersDb2(this);
            mReturn = customoffdb.getData(Integer.parseInt(selectedId));
            customoffdb.close();
        }else{
			//get parent offer
			OffersDb offersDb = new OffersDb(this);
			mReturn = offersDb.getData(Integer.parseInt(selectedId));
			offersDb.close();
        }

		// A failed lookup clears selectedElement, so the View Details button shows a toast instead
		// of opening the details screen.
		if(mReturn.getStatus()) {
			selectedElement = (GetOffersXmlData) mReturn.getData();
			if (selectedElement != null) {
				builder.setTitle(selectedElement.getCompany());
				builder.setMessage(selectedElement.getName());

				// Overwrites the shared category field so the icon below matches this offer.
				offercatid = String.valueOf(selectedElement.getOfferCatId());
			} else {
				builder.setTitle("Error");
				builder.setMessage("Element not found!");
			}
		} else {
			selectedElement = null;
			builder.setTitle("Error");
			builder.setMessage("Data not found!");
		}
		if (selectedElement != null) {
			builder.setIcon(Constants.getCategoryMarker(Integer.parseInt(offercatid), selectedElement.getCompany()));
		}
		// Opens the details screen with the offer's fields. The location fields come from
		// selectedLoc at the snippet index, so they describe the clicked pin rather than any other
		// location of the offer.
		builder.setPositiveButton("View Details", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (selectedElement != null) {
					Intent intent = new Intent(OfferDetailMapActivity2.this, OffersDialog3.class);
					intent.putExtra("opentype", "M");
					intent.putExtra("offersId", Integer.parseInt(selectedId));
					intent.putExtra("offerLogoUrl", selectedElement.getLogoUrl());
					intent.putExtra("offerClaimUrl", selectedElement.getClaimUrl());
					intent.putExtra("offerCovershotUrl", selectedElement.getCover_shotUrl());
					intent.putExtra("offerName", selectedElement.getName());
					intent.putExtra("offerCompany", selectedElement.getCompany());
					intent.putExtra("offerCatName", selectedElement.getOfferCatName());
					intent.putExtra("offerCatId", String.valueOf(selectedElement.getOfferCatId()));
					intent.putExtra("offerTerms", selectedElement.getTerms());
					intent.putExtra("offerDescription", selectedElement.getContent());
					intent.putExtra("offerBarcodeData", selectedElement.getBarcodeData());
					intent.putExtra("offerBarcodeURL", selectedElement.getBarcodeUrl());
					intent.putExtra("offerClaimOnce", selectedElement.getClaim_once());
					intent.putExtra("offerRatingAvg", selectedElement.getRating_average());
					intent.putExtra("offerHashtag", selectedElement.getHashtag());
					intent.putExtra("offerAnimationUrl", selectedElement.getAnimationUrl());


					intent.putExtra("offerLocation", selectedLoc.get(selectedLocIndex).getAddress());
					intent.putExtra("offerLongitude", selectedLoc.get(selectedLocIndex).getLongitude());
					intent.putExtra("offerLatitude", selectedLoc.get(selectedLocIndex).getLatitude());
					intent.putExtra("hasLocation", true);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.fade_in, 0); // Animation to open next activity
				} else {
					Toast.makeText(OfferDetailMapActivity2.this, "No data found for offer id " + selectedId, Toast.LENGTH_LONG).show();
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

		// Returning false also lets the map run its default marker click handling.
		return false;
	}
}
