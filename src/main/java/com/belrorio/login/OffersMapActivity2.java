/*
 * Plots offers on a Google map in two modes: normal mode draws offers from the local tables,
 * filtered by the selected categories, plus a fixed set of city cluster pins. Cluster mode starts
 * when a city pin is tapped; PlotNearOffersTask then fetches offers near that city and replots
 * them. The mode survives restarts through the preference flag hasClickedClusterPin and the saved
 * dealMarkLat/dealMarkLon strings, which onCreate, onResume and zoomToMyLocation read. Each
 * marker's snippet encodes type_index_offerId_label, which onMarkerClick splits to pick a dialog
 * and index selectedLoc. A banner rotates ads from a queue shared through Session by flipping two
 * image views.
 */
package com.belrorio.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.belrorio.login.database.datasource.AdsDb;
import com.belrorio.login.database.datasource.CustomLocationDb;
import com.belrorio.login.database.datasource.CustomLocationDb2;
import com.belrorio.login.database.datasource.CustomOffersDb;
import com.belrorio.login.database.datasource.CustomOffersDb2;
import com.belrorio.login.database.datasource.OffersCategoryDb;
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
import com.belrorio.login.utils.MyLocation;
import com.belrorio.login.utils.MyLocation.LocationResult;
import com.belrorio.login.utils.OfferInfo;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.CampusXmlData;
import com.belrorio.login.xml.GetAdsXmlData;
import com.belrorio.login.xml.GetOffersXmlData;
import com.belrorio.login.xml.LocationIdXmlData;
import com.belrorio.login.xml.LocationXmlData;
import com.belrorio.login.xml.LocationsXmlData;
import com.belrorio.login.xml.OfferCategoryXmlData;
import com.belrorio.login.xml.UserDetailsXmlData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Registers itself as the click listener for every dashboard button and banner view, and as the
 * map's marker and my-location-button listener; onMyLocationChange is implemented with an empty
 * body.
 */
public class OffersMapActivity2 extends FragmentActivity  implements OnClickListener,
											OnMarkerClickListener, OnMyLocationButtonClickListener, OnMyLocationChangeListener{

	private static final String TAG = "OffersMapActivity";

	/**
	 * Set from Config.isPokitPalOffers in onCreate. Together with the apiURL substring checks, it
	 * decides which dashboard buttons show, where bailOut goes, and whether the location fallback
	 * uses fixed coordinates instead of the campus.
	 */
	private boolean isOffers = false;
	/**
	 * Base API URL from Config. onCreate and bailOut test it for the substrings vocation, base and
	 * urbanest to pick layout variants.
	 */
	private String apiURL;

	/**
	 * Both start at 999, the same value plotOffersOnMap treats as a missing coordinate on offer
	 * locations. They are overwritten by whichever source onCreate or zoomToMyLocation settles on
	 * before the camera moves.
	 */
	private double user_lat = 999;
	private double user_lon = 999;
	/**
	 * Hold the last valid offer location, copied in plotOffersOnMap just before its marker is
	 * built.
	 */
	private Double offer_lat, offer_lon;

	private MyLocation myLocation;

	private HashMap<Marker, OfferInfo> eventMarkerMap;
	/**
	 * Near-offer locations, keyed by a LocationXmlData whose id is the offer id.
	 * PlotNearOffersTask fills this map and saves it on the application object, and
	 * plotStoredNearOffersToMap reads it back so cluster mode can be redrawn after the activity is
	 * recreated.
	 */
	HashMap<LocationXmlData, GeoPoint> geoLocations_user;
	/**
	 * Static, so it outlives the activity. onCreate fills it from AdsDb only when the Session
	 * queue is empty, then publishes it through Session.setAdsData.
	 */
	private static CircularQueue adsData = new CircularQueue();

	/**
	 * The queue updateAds dequeues from. It is always taken from Session, so every instance of
	 * this screen rotates the same ads.
	 */
	private CircularQueue adsQueue;
    /**
     * Created on the main thread, so the posted runnable and the view changes it makes run there.
     */
    private final Handler adsHandler = new Handler();

	private AdsDb adsDb;

	/**
	 * The two banner views alternate: updateAds loads the next ad into whichever view is GONE and
	 * FlipAnimator swaps them, so visibility tells which view is showing.
	 */
	private ImageView imageView1;
    /**
     * When true, updateAds takes the next ad without the duplicate-skip loop. As a boolean field
     * it starts false.
     */
    private boolean first_run;
	private ImageView imageView2;
	
	/**
	 * Set true by locationResult whenever MyLocation reports, even with a null location.
	 * GetLocationTask's background loop polls it to know when to stop waiting.
	 */
	boolean locationFound = false;
	/**
	 * Set before GetLocationTask runs. The task only waits for a fix when it finds this true, and
	 * it clears the flag immediately, so each request waits once.
	 */
	boolean doRefreshFindMe = false;
	/**
	 * Marker type codes, written as the first field of every snippet and switched on in
	 * onMarkerClick. Changing a value changes how every snippet is parsed.
	 */
	private static final int OFFERS_MARKER = 1;
	private static final int DEALS_MARKER = 2;
	private static final int CLUSTER_MARKER = 3;
	/**
	 * Coordinates of the tapped city pin. onMarkerClick saves them to preferences as strings so
	 * onCreate, onResume and zoomToMyLocation can restore cluster mode, and PlotNearOffersTask
	 * centres the map and searches around them.
	 */
	double dealMarkLat = 0.0;
	double dealMarkLon = 0.0;
	/**
	 * Local tables read in normal mode; offersCatDb also holds the category is_selected flags that
	 * both plotting paths use as a filter. onPause closes these three.
	 */
	OffersDb offersDb;
	private OffersLocationDb offersLocDb;
	OffersCategoryDb offersCatDb;
	private BitmapDescriptor dealmarker;

	/**
	 * Tables holding the near offers of the last cluster search. PlotNearOffersTask empties all
	 * four and refills them, and the cluster-marker dialog and the stored replot read offers back
	 * from them.
	 */
	CustomLocationDb customofferLocDb;
	CustomOffersDb customoffersDb;
	CustomLocationDb2 customofferLocDb2;
	CustomOffersDb2 customoffersDb2;
	
	/**
	 * Copied from the click_findme and offers_no_reset intent extras in onCreate. The first asks
	 * for a location fix on start; the second keeps has_custom_loc from being reset.
	 */
	private Boolean do_findme = false;
	private Boolean offers_no_reset = false;
	
	/**
	 * Scratch values PlotNearOffersTask writes for each location before copying them into a new
	 * LocationXmlData.
	 */
	Float offerLatitude = null;
	Float offerLongitude = null;
	String offerLocation = null;
	private String offercatid;
	/**
	 * Static progress dialog shown when an offer is opened from a normal offer marker; no code in
	 * this class dismisses it.
	 */
	public static ProgressDialog pd;
	private String maplabel;
	GetLocationTask getLocationTask;
	/**
	 * City pins built by plotDealMarkers. onMarkerClick searches this list by id to find the
	 * tapped city's name and coordinates.
	 */
	private List<LocationXmlData> dealMarkerLocations;
	GoogleMap map;
	private LocationManager locationManager;
	private Marker findmeMarker;
	ProgressDialog mapdialog;
	/**
	 * Only one near-offers task is kept. A tap while it is still running cancels it instead of
	 * starting another.
	 */
	private PlotNearOffersTask plotNearOffersTask;
	private Date dateStartAd;
	private Date dateEndAd;
	private GeoPoint p;
	
	  /**
	   * Callback handed to MyLocation. It ends GetLocationTask's wait and, when a fix exists,
	   * stores it in Session so later calls to Session.getCurrentLocation return it.
	   */
	  private final LocationResult locationResult = new LocationResult() {
	      @Override
	      public void gotLocation(Location location) {
	    	  
	        	locationFound = true;
	      
				if (location != null) {
					
				    Session.setCurrentLocation(location);
				    
				}
	      }
	      
	  };
	  
	/**
	 * Order matters here: the map must exist before listeners and camera moves, the tables must be
	 * opened before plotting, and the ad queue is prepared so that onResume's setAdBanners has
	 * data to show.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.mapview_main);
		
        Constants.checkAndRestoreCurentLocation("OffersMapActivity");
        
		SharedPrefMgr.setBool(this, "isDefaultSorting",false);
        
		// getMap can return null when the map isn't ready. The first call on it below then throws
		// the NullPointerException that the catch handles.
		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

		try{
				
			map.setMyLocationEnabled(true);
			map.setOnMyLocationButtonClickListener(this);
				
		} catch (NullPointerException mapException){
			String nullp = "Nullpointer exception in creating map here = "+mapException.getMessage();
			
			Toast.makeText(OffersMapActivity2.this, "Error in generating your map", Toast.LENGTH_SHORT).show();
			finish();
			// Returning here skips every remaining step, so on this path no tables, ad queue or
			// marker listener are set up.
			return;
		}
		
		adsDb = new AdsDb(this);

		apiURL = Config.getUrlApi(this);

		imageView1 = (ImageView) findViewById(R.id.imageview_full);
		imageView1.setOnClickListener(this);
		imageView2 = (ImageView) findViewById(R.id.imageview_full2);
		imageView2.setOnClickListener(this);

		findViewById(R.id.btnDiary).setOnClickListener(this);

		findViewById(R.id.btn_whats_on1).setOnClickListener(this);
		findViewById(R.id.btn_discounts1).setOnClickListener(this);
		findViewById(R.id.btn_fav).setOnClickListener(this);
		findViewById(R.id.btnAboutUsc).setOnClickListener(this);
		
		findViewById(R.id.imgbtn_discounts).setOnClickListener(this);
		findViewById(R.id.imgbtn_clearmap).setOnClickListener(this);
		findViewById(R.id.imgbtn_overflow).setOnClickListener(this);
		findViewById(R.id.btn_alerts).setOnClickListener(this);

		findViewById(R.id.btnVouchersc).setOnClickListener(this);

		findViewById(R.id.relative_ads).setBackgroundResource(R.color.transparent);
		findViewById(R.id.relative_ads2).setBackgroundResource(R.color.transparent);

		findViewById(R.id.btnDashboardcus).setOnClickListener(this);

		//format date for ads
		SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		 dateStartAd = null;
		// A parse failure only prints a stack trace and leaves the field null.
		try {
			dateStartAd = formatterDate.parse("2013/10/2 00:00:00");
		} catch (ParseException e) {

			e.printStackTrace();
		}
		 dateEndAd = null;
		try {
			dateEndAd = formatterDate.parse("2013/10/18 23:59:59");
		} catch (ParseException e) {

			e.printStackTrace();
		}
					
		// isOffers and the apiURL substring checks below select one of three dashboard layouts.
		isOffers = Config.isPokitPalOffers(this);

		// For the offers and vocation variants, the diary button is hidden.
		if (isOffers || apiURL.contains("vocation")) 
		{
			findViewById(R.id.btnDiary).setVisibility(View.GONE);
			findViewById(R.id.btn_whats_on1).setOnClickListener(this);
			findViewById(R.id.btn_discounts1).setOnClickListener(this);
			findViewById(R.id.btn_fav).setOnClickListener(this);
			findViewById(R.id.btnAboutUsc).setOnClickListener(this);

		}
		else if (apiURL.contains("base"))
		{
			// The base variant swaps both dashboard rows for their base counterparts. Its buttons
			// use different ids, which onClick maps to the same or related actions.
			findViewById(R.id.linearLayout_dashboard_toprow).setVisibility(View.GONE);
			findViewById(R.id.linearLayout_dashboard_rowbase1).setVisibility(View.VISIBLE);
	
			findViewById(R.id.btn_base_no_diary).setOnClickListener(this);
			findViewById(R.id.btn_base_no_whats_on).setOnClickListener(this);
			findViewById(R.id.btn_base_no_discounts).setOnClickListener(this);
			findViewById(R.id.btn_base_no_alerts).setOnClickListener(this);
			findViewById(R.id.btn_base_no_about).setOnClickListener(this);

			findViewById(R.id.linearLayout_dashboard_toprow2).setVisibility(View.GONE);
			findViewById(R.id.linearLayout_dashboard_rowbase2).setVisibility(View.VISIBLE);
	
			findViewById(R.id.imgbtn_discounts_base).setOnClickListener(this);
			findViewById(R.id.imgbtn_overflow_base).setOnClickListener(this);
			findViewById(R.id.imgbtn_clearmap_base).setOnClickListener(this);
			findViewById(R.id.btn_alerts_base).setOnClickListener(this);
			findViewById(R.id.btn_fav_base).setOnClickListener(this);

		}
		
		// Relabels the alerts button for this host, independently of the layout chosen above.
		if (apiURL.contains("urbanest"))
		{
			TextView txtViewAlerts = (TextView) findViewById(R.id.txtAlerts);
			txtViewAlerts.setText("uReward");
		}
		
		// Extras are optional; without a bundle, both flags keep their false defaults.
		Bundle bundleFromActivity = getIntent().getExtras();
				
		if(bundleFromActivity != null){
			
			do_findme = bundleFromActivity.getBoolean("click_findme");
			
			offers_no_reset = bundleFromActivity.getBoolean("offers_no_reset");
		}//end if
		
		//set default value of has_custom_loc to false
		try{
			//do not reset when loading is for auto plotting nearby offers
			if (!offers_no_reset)
			{
			// has_custom_loc makes zoomToMyLocation prefer the saved custom coordinates. It is
			// cleared unless the caller asked to keep it through offers_no_reset, and any
			// exception here is swallowed.
			SharedPrefMgr.setBool(getApplicationContext(), "has_custom_loc", false);
			}
			
		}catch(Exception e){String excp = e.getMessage();}
		
        String appname = getString( getApplication().getApplicationInfo().labelRes);
                
        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        
        // Opened here and closed in onPause; the plotting methods use these objects afterwards.
        offersCatDb = new OffersCategoryDb(this);
        offersDb = new OffersDb(this);
		offersLocDb = new OffersLocationDb(this);
		
		customofferLocDb = new CustomLocationDb(this);
		customoffersDb = new CustomOffersDb(this);
		customofferLocDb2 = new CustomLocationDb2(this);
		customoffersDb2 = new CustomOffersDb2(this);
		
		// Session holds the ad queue across screens. It is refilled from the AdsDb table only when
		// empty, so the rotation position is kept when coming back to this screen.
		adsQueue = Session.getAdsData();

		if (adsQueue.isEmpty())
		{
			Return result = adsDb.getAll();
						
			if (result != null && result.getStatus())
			{
				List<GetAdsXmlData> dataholder = (List<GetAdsXmlData>) result.getData();

				for (GetAdsXmlData data : dataholder)
				{
					// Enqueues onto the static adsData, so each refill appends the table's rows to
					// whatever that queue already holds.
					adsData.enqueue(data);

				}
				
				Session.setAdsData(adsData);
				adsQueue = Session.getAdsData();
			} else{
				// With no stored ads, any pending rotation is removed and the banner area is
				// hidden.
				adsHandler.removeCallbacks(runnable);
				findViewById(R.id.relative_ads).setVisibility(View.GONE);
			}

		}// end if adsqueue empty
		
		// Cluster mode: the camera is restored to the saved city at zoom 13. Plotting is left to
		// onResume, which redraws the stored near offers.
		if (SharedPrefMgr.getBool(getApplicationContext(), "hasClickedClusterPin"))
		{
			
			String dealMarkLatStr = SharedPrefMgr.getString(getApplicationContext(), "dealMarkLat");
			String dealMarkLonStr = SharedPrefMgr.getString(getApplicationContext(), "dealMarkLon");
			
			// The strings were written with Double.toString in onMarkerClick, so they parse back
			// to the same doubles.
			dealMarkLat = Double.parseDouble(dealMarkLatStr);
			dealMarkLon = Double.parseDouble(dealMarkLonStr);
			
			LatLng location = new LatLng(dealMarkLat, dealMarkLon);
			
			CameraUpdate cameraToMyLoc1 = CameraUpdateFactory.newLatLngZoom(location, Constants.DEFAULT_MAP_ZOOM);
			map.moveCamera(cameraToMyLoc1);
		}else{
			
	        try{ 
	        	// Find-me on start uses the cached Session location if there is one. Otherwise it
	        	// starts MyLocation and GetLocationTask, which waits behind a progress dialog
	        	// until locationResult fires and then calls zoomToMyLocation.
	        	if(do_findme){
	        	
	        	String has_cus_loc_debug = "nga ang value sa has_custom_loc kay:  " + SharedPrefMgr.getBool(getApplicationContext(), "has_custom_loc");
	        	
	           if (SharedPrefMgr.getBool(getApplicationContext(), "hasClickedClusterPin")){
	        	   
	        	  SharedPrefMgr.setBool(getApplicationContext(), "hasClickedClusterPin",false);
	           }
        		
    			 // Must be set before GetLocationTask executes, since its doInBackground only
    			 // waits when this is true.
    			 doRefreshFindMe = true;
    		        
    		       //Get current location
    		        Location currentLocation = Session.getCurrentLocation();
    		        
    		    	if (currentLocation == null){
    		    		
    		    		// MyLocation is started first so its callback can set locationFound while
    		    		// the task polls.
    		    		myLocation = new MyLocation();
    		    		myLocation.getLocation(this, locationResult);
    		    		
    		    		getLocationTask = new GetLocationTask(this);
    		    		getLocationTask.execute();
    		    		
    		    		// set default value of has_custom_loc to false
    		    		SharedPrefMgr.setBool(getApplicationContext(), "has_custom_loc", false);	
    		    	}
    		    	else
    		    	{
    		    		// A cached fix is used directly, and no task or dialog is started.
    		    		user_lat = currentLocation.getLatitude();
    					user_lon = currentLocation.getLongitude();
    					
    					LatLng loc = new LatLng(user_lat, user_lon);	 
     		 			CameraUpdate cameraToMyLoc = CameraUpdateFactory.newLatLngZoom(loc, Constants.DEFAULT_MAP_ZOOM);
     		 			map.moveCamera(cameraToMyLoc);
    		    	}// end if+else
        	}//end if
        	
        	}catch (Exception e){}
			
			// Normal mode draws the category-filtered offers first and the city pins after them.
			// The listener is attached last, so taps only arrive once the markers exist.
			plotOffersOnMap();
			
			plotDealMarkers();
			
			map.setOnMarkerClickListener(this);

		}
        
		
	}//end onCreate
	
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Paired with FlurryAgent.onEndSession in onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, Config.getFlurryId(this));
	}
	
	/**
	 * Builds a where clause from the categories marked is_selected=1 and loads the matching
	 * offers. It adds one marker per valid location, appending each location to selectedLoc so the
	 * marker's index field points back to it. Toasts explain an empty selection or an empty
	 * result.
	 */
	private void plotOffersOnMap()
	{
        String category_filter = "";

        Return result_selectedCate = offersCatDb.getData("is_selected=1");
        
        if (result_selectedCate != null && result_selectedCate.getStatus())
        { 
		       List<OfferCategoryXmlData> categorydata = (List<OfferCategoryXmlData>)result_selectedCate.getData();
		       
		       if (categorydata != null && categorydata.size() > 0)
		       {
		               for(OfferCategoryXmlData d : categorydata){
		                       
		                       // Example: selected categories 3 and 7 give offerCatId=3 first,
		                       // then offerCatId=3 OR offerCatId=7.
		                       if (category_filter.length() == 0){
		                               category_filter = "offerCatId="+d.getOfferCategoryId();
		                       }else{
		                               category_filter = String.format("%s OR %s", category_filter, "offerCatId="+d.getOfferCategoryId());
		                       }//end if
		               }//end for loop
		       }// end if categorydata != null || !categorydata.isEmpty()

		       //---------------------------------------------------------------
		       // Filter by category
		       //---------------------------------------------------------------

		       List<GetOffersXmlData> offersData = null;

		       Return offers_result = offersDb.getData(category_filter);

		       if (offers_result != null && offers_result.getStatus())
		       {
		    	   // Reset once per pass, before any marker is added, so index 0 is the first
		    	   // marker of this pass. Indices in markers from earlier passes no longer match
		    	   // after this.
		    	   selectedLoc = new ArrayList<LocationXmlData>();

		               offersData = (List<GetOffersXmlData>) offers_result.getData();

		               for (GetOffersXmlData d : offersData)
		               {

		            	   String offerId = String.valueOf(d.getId());
		            	   String offertitleName = d.getName();
		            	   String offercompanyName = d.getCompany();

		                       // An offer may have several locations; each becomes its own marker
		                       // carrying the same offer id.
		                       Return locations = offersLocDb.getLocationByOffersId(d.getId());

		                       if (locations != null && locations.getStatus())
		                       {
		                       
		                               List<LocationXmlData> locationDetails = (List<LocationXmlData>) locations.getData();

		                               eventMarkerMap = new HashMap<Marker, OfferInfo>();

		                               for (LocationXmlData l : locationDetails)
		                               {
		                            	   
		                            	   double lat = l.getLatitude();
		                            	   double lon = l.getLongitude();

		                                       // 999 marks a location without coordinates. Such a
		                                       // location gets no marker and is not added to
		                                       // selectedLoc, so the indices stay contiguous.
		                                       if (lat != 999 && lon != 999)
		                                       {
		                                   		offer_lat = lat;
		                               			offer_lon = lon;
		                               			
		                               			selectedLoc.add(l);
		                               			

		                               			// Example: if selectedLoc now holds 4 entries and
		                               			// the offer is 42 titled Lunch, the snippet is
		                               			// 1_3_42_Lunch: offer marker, location index 3,
		                               			// offer 42.
		                               			map.addMarker(new MarkerOptions()
	                                            .position(new LatLng(offer_lat, offer_lon))
	                                               .icon(Constants.getCategoryIcon(d.getOfferCatId(), offercompanyName))
	                                               .snippet(OFFERS_MARKER+"_"+(selectedLoc.size()-1)+"_"+offerId+"_"+offertitleName)
	                                               );
		                                       }
		                                       else{

		                                    	   String title = "Offer ID: "+offerId;

		                                       }
		                               }

		                       } else{
		                    	   String offersdata = ""+(locations != null ? locations.getData() : null);
		                       }

		               }

		       } else
		       {
		    	   // The toast depends on how many categories were selected; more than one gives
		    	   // the plural message.
		    	   if (categorydata.size() > 1)
		    	   {
		    		   Toast.makeText(OffersMapActivity2.this, "No available offers for selected categories", Toast.LENGTH_LONG).show();
		    	   }else{
		    		   Toast.makeText(OffersMapActivity2.this, "No available offers for selected category", Toast.LENGTH_LONG).show();
		    	   }
		       } 

        }else{
				// Reached when no category row has is_selected=1 or the query fails; no markers
				// are added.
				Toast.makeText(OffersMapActivity2.this, "Please select a category", Toast.LENGTH_LONG).show();
        } 

	}

	@Override
	public void onStop() {
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Counts map visits, then refreshes normal mode when returning from the offers dialog, or in
	 * cluster mode redraws the stored near offers from the application object. Both paths restart
	 * the banner rotation.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		AppEventsLogger.activateApp(this);
		
		// Visit counter kept in preferences; for example, a stored 4 becomes 5 on this resume.
		int mapCountHere = SharedPrefMgr.getInt(getApplicationContext(), "appTrackMapCount") + 1;
		SharedPrefMgr.setInt(getApplicationContext(), "appTrackMapCount", mapCountHere);
		
		if (!SharedPrefMgr.getBool(getApplicationContext(), "hasClickedClusterPin"))
		{
			
			// _isfromOffersDialog is cleared at once, so a later resume without it leaves the map
			// as it is.
			if (SharedPrefMgr.getBool(this, "_isfromOffersDialog") || SharedPrefMgr.getBool(getApplicationContext(), "hasClickedClusterPin"))
			{
				SharedPrefMgr.setBool(this, "_isfromOffersDialog", false);
				
				if (SharedPrefMgr.getBool(getApplicationContext(), "hasClickedClusterPin"))
				{
					
					if (plotNearOffersTask != null && plotNearOffersTask.getStatus() != PlotNearOffersTask.Status.FINISHED)
					{
						plotNearOffersTask.cancel(true);
					}
					else
					{
					String dealMarkLatStr = SharedPrefMgr.getString(getApplicationContext(), "dealMarkLat");
					String dealMarkLonStr = SharedPrefMgr.getString(getApplicationContext(), "dealMarkLon");
					
					dealMarkLat = Double.parseDouble(dealMarkLatStr);
					dealMarkLon = Double.parseDouble(dealMarkLonStr);
					
					plotNearOffersTask  = new PlotNearOffersTask(this);
					plotNearOffersTask.execute();
					}
				}
				else{
				// Clearing removes every marker, including the city pins, which is why
				// plotDealMarkers runs again after the offers.
				map.clear();
				
				plotOffersOnMap();
				
				plotDealMarkers();
				
				map.setOnMarkerClickListener(this);
				}
			}
			
			// Restores the last banner and schedules the next rotation 200 ms later.
			setAdBanners();
		}
		else{
			// Cluster mode needs no network call here: the near offers saved on the application by
			// the last PlotNearOffersTask are redrawn by plotStoredNearOffersToMap.
			setAdBanners();
			
			if (plotNearOffersTask != null && plotNearOffersTask.getStatus() != PlotNearOffersTask.Status.FINISHED)
			{
				return;
			}
			
			map.clear();
			
			plotStoredNearOffersToMap();
			
			plotDealMarkers();
			
			map.setOnMarkerClickListener(this);
		}
	}
	
	/**
	 * Closes the normal-mode tables and removes the ad runnable, so no banner flip runs while
	 * paused. setAdBanners posts the runnable again on resume.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		
		offersCatDb.close();
		offersDb.close();
		offersLocDb.close();
		
		if (runnable != null)
		{
			adsHandler.removeCallbacks(runnable);
			
		}

	}
	
	/**
	 * Same location request as onCreate's find-me path, but without checking Session first. It
	 * clears has_custom_loc so zoomToMyLocation uses the new fix rather than the saved custom
	 * point.
	 */
	public void findme(){
		
		 doRefreshFindMe = true;
		 
			myLocation = new MyLocation();
			myLocation.getLocation(this, locationResult);
			
			getLocationTask = new GetLocationTask(this);
			getLocationTask.execute();
		
		// set default value of has_custom_loc to false
		SharedPrefMgr.setBool(getApplicationContext(), "has_custom_loc", false);
	}
	
	/**
	 * A back press increments a counter; two presses within two seconds vibrate briefly and call
	 * bailOut. Example: a press at 0 s sets 1 and a press at 1.5 s sets 2 and bails out, but a
	 * press at 2.5 s finds the counter reset to 0 and sets 1. Default handling still runs
	 * afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			String category_fave = getClass().getName();
			 
			 //check first if user did run offer 
			 boolean hasOfferLoadRun = SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun");
			 
			 if(hasOfferLoadRun == false)
			 {			 
				 SharedPrefMgr.setBool(getApplicationContext(), "offers_click",false);
			 }else{
				 SharedPrefMgr.setBool(getApplicationContext(), "offers_click",true);

			 }//end else 
			
			final Handler handler= new Handler();
			
			// reset the back press counter after two seconds
			handler.postDelayed(new Runnable() {
			  @Override
			  public void run() {
				  SharedPrefMgr.setInt(getApplicationContext(), "backpressCount",0);
			  }
			}, 2000);
			    
			
			SharedPrefMgr.setInt(this, "backpressCount",SharedPrefMgr.getInt(this, "backpressCount")+1);
			
			String printbackpresscount = "backpresscount = "+SharedPrefMgr.getInt(this, "backpressCount");

			// The counter is zeroed before bailOut, so a later visit starts counting from zero.
			if (SharedPrefMgr.getInt(this, "backpressCount") == 2 )
			{
				SharedPrefMgr.setInt(this, "backpressCount",0);
				
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				// A 28 ms vibration accompanies the exit.
				v.vibrate(28);

				bailOut();

			}//end if

			
		}//end if *Back* keydown

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Dispatches on the clicked view id. Most cases open another screen with the hold animation;
	 * the banner cases report the ad click, then play the ad's video or open its link.
	 */
	@Override
	public void onClick(View v) {
		
		Bundle bundle = new Bundle();
		
		Intent intent;

		switch (v.getId()) {
		
		//****************************Banner*********************************
		
		case R.id.imageview_full:
		case R.id.imageview_full2:
			
			// The ad row for the id saved by updateAds is looked up so its gotoSite and plain URLs
			// can be used below. If the lookup fails, getAdsData stays an empty object.
			GetAdsXmlData getAdsData = new GetAdsXmlData();
			int clicked_adId = SharedPrefMgr.getInt(getApplicationContext(), "AdId");
			
			String clicked_adId_str = "are we getting the correct appidhere = "+clicked_adId;
			
			AdsDb getadsDb = new AdsDb(this);
			
			Return getAds_ret = getadsDb.getData(clicked_adId);
			
			if (getAds_ret != null && getAds_ret.getStatus())
			{
				getAdsData= (GetAdsXmlData) getAds_ret.getData();
				
				String clicked_ad_name_str = "name = "+getAdsData.getName();
				String clicked_ad_url_str = "url = "+getAdsData.getUrl();
				String clicked_ad_image_str = "image = "+getAdsData.getImage();
				String clicked_ad_media_file_str = "media_file = "+getAdsData.getVideo();
				String clicked_ad_plain_file_str = "plain_file = "+getAdsData.getPlainUrl();
				String clicked_ad_goto_site_url_str = "goto_site_url = "+ getAdsData.getGotoSiteUrl();

			}
			
			// The click report and the Flurry event happen on every banner tap, before any check
			// of whether the ad can be shown.
			new AdClick(this).execute();
			FlurryAgent.logEvent("Ad_Clicks");

			// Set true on every banner tap. The link branch below checks it and clears it, so
			// within this call that check always passes.
			SharedPrefMgr.setBool(OffersMapActivity2.this, "isShowBannerLink", true);
			String bannerVideoUrlStr = SharedPrefMgr.getString(OffersMapActivity2.this, "BannerVideoURL");
			
			// The banner video is read from the app's files directory under the name stored as
			// BannerVideoURL; File.length gives 0 when the file is absent.
			File video = new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+bannerVideoUrlStr);
			
			long downloadedVidSize = video.length();
	    	
			// The remote address is stored under the file name followed by _url.
			String videourl = SharedPrefMgr.getString(OffersMapActivity2.this, bannerVideoUrlStr+"_url");
			
			String currentDownload_DebugVid = "Video Filesize Currently Downloaded=  "+downloadedVidSize;
	    	
	    	URL url = null;
	    	long actualvideosize = 0;
			try {
				// A URL that can't be built leaves url null, so actualvideosize stays 0 and the
				// later size check treats any local file as complete.
				url = new URL(videourl);
			} catch (MalformedURLException e1) {
				String exceptionTest = "Error: "+e1.getMessage();
				e1.printStackTrace();
			}
	    	
			if (url != null){
				try {
		    	    // Reads the full size from the content-length header. A missing header makes
		    	    // parseLong throw, which the second catch turns into the same toast.
		    	    actualvideosize = BaseActivity.readContentLength(url);
		    	    String urlSize_DebugVid = "Video whole Filesize: "+actualvideosize;
		    	    
	    		} catch (IOException e) {
	    	    String error1 = "Error: "+e.getMessage();
					Toast.makeText(OffersMapActivity2.this, "Currently having trouble connecting to the server now.  Please try again later.", Toast.LENGTH_SHORT).show();
					// break leaves the whole switch, so nothing is opened after a connection
					// failure.
					break;
	    		} catch (Exception e1) {
					String error2 = "Error: "+e1.getMessage();
					Toast.makeText(OffersMapActivity2.this, "Currently having trouble connecting to the server now.  Please try again later.", Toast.LENGTH_SHORT).show();
					break;
				}
			}        
			
			try{
				
				// The tag is the ad URL set by setAdBanners or updateAds; without a tag, the tap
				// does nothing further.
				if (v.getTag() != null && v != null)
				{ 
					
				    String logging_urlhere ="logging the url here to check if it is an image = "+SharedPrefMgr.getString(getApplicationContext(), "BannerVideoURL");           
				    
				    if (!(SharedPrefMgr.getString(OffersMapActivity2.this, "BannerVideoURL").equals("")))
					{
				    	//Check if the video is completely downloaded before playing it
				    	if (downloadedVidSize >= actualvideosize)
				    	{
							intent = new Intent(this, Video.class);
							
							// The Video screen receives 5 as videoToPlay, which the inline note
							// ties to a clicked banner.
							bundle.putInt("videoToPlay", Constants.VIDEOADBANNER);//5 = clicked banner
						    
							bundle.putString("clicked_URL", String.valueOf(v.getTag()));
							bundle.putString("gotoSite_URL", getAdsData.getGotoSiteUrl());
							intent.putExtras(bundle);
							startActivity(intent);
			  		        overridePendingTransition(R.anim.hold, 0); 
			  		        
			  		     }
				    	else{
							String debugDownloadinfo = "downloadedVidSize= "+downloadedVidSize+"  actualVidSize= "+actualvideosize;
							// Example: 2,500,000 of 10,000,000 bytes gives
							// 2,500,000*100/10,000,000 = 25, shown as 25% downloaded. The
							// multiplication is done in long before the int cast.
							Toast.makeText(this, "Video for this still downloading\n"+(int)(downloadedVidSize*100/actualvideosize)+"% downloaded so far...", Toast.LENGTH_SHORT).show();
						    
									Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
									vib.vibrate(28);
									
				    		}//end if check vid downloaded
					
				
					} else 
					{
						// Without a video, the ad's plain URL opens in an external viewer through
						// ACTION_VIEW. The flag is cleared first, so this tap consumes it.
						if (SharedPrefMgr.getBool(OffersMapActivity2.this,"isShowBannerLink"))	
						{
							
							SharedPrefMgr.setBool(OffersMapActivity2.this, "isShowBannerLink", false);

							
						String clicked_url_str = "clicked url is:"+v.getTag().toString();
						
						
						String clicked_Plain_Url_str = getAdsData.getPlainUrl();

						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clicked_Plain_Url_str)));
						overridePendingTransition(R.anim.hold, 0);
						}
					}// end if video
				}// end if check tag
			} catch(Exception e){
				String errorhere = ""+e.toString();
				
			}
			
			break;

		//****************************end Banner*******************************

		case R.id.btn_whats_on1:

			// Both whats-on buttons, one per dashboard variant, open the same screen.
			intent = new Intent(v.getContext(), WhatsOnActivity.class );

			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.hold, 0); 

			break;

			case R.id.btn_base_no_whats_on:

				intent = new Intent(v.getContext(), WhatsOnActivity.class );

				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.hold, 0); 

				break;

		case R.id.btn_discounts1:
		case R.id.btn_base_no_offers:
			
			String hasOfferLoadRun = ""+SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun");

			//check first if user did run offer 
			boolean hasOfferLoadRunbac = SharedPrefMgr.getBool(this, "hasOffersRun");
				// These preferences hand state to OffersListActivity4. The same
				// hasOffersRun-to-offers_click copy is done by the other offers buttons and by the
				// back key.
				if(hasOfferLoadRunbac == false)
				{			 
					SharedPrefMgr.setBool(this, "offers_click",false);
				}else{
				 	SharedPrefMgr.setBool(this, "offers_click",true);

				}//end else 
				
				SharedPrefMgr.setBool(this, "Reload",false);
				
				String offersClick = ""+SharedPrefMgr.getBool(getApplicationContext(), "offers_click");
			
				intent = new Intent( v.getContext() ,  OffersListActivity4.class );
			    startActivity(intent);
				overridePendingTransition(R.anim.hold, 0); 

				break;


			case R.id.btn_base_no_about:
			case R.id.btnAboutUsc:

				// AboutUsActivity2 is used only when a first background image URL is set; a null
				// or empty value falls back to AboutUsActivity.
				boolean has_BgImgUrl = Session.getAboutUsImgUrl1(this) != null && Session.getAboutUsImgUrl1(this).length() > 0;

				intent = has_BgImgUrl ? new Intent( v.getContext() ,  AboutUsActivity2.class )
									  : new Intent( v.getContext() ,  AboutUsActivity.class );

				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.hold, 0); 

				break;
			
			case R.id.btn_fav:
				case R.id.btn_fav_base:
		
				// fave_click is set true before opening the same list screen that the discounts
				// buttons open.
				SharedPrefMgr.setBool(getApplicationContext(), "fave_click",true);
		
				intent = new Intent( v.getContext() ,  OffersListActivity4.class );
				startActivity(intent);
				
				break;

			case R.id.btnDiary:
	
					intent = new Intent( v.getContext(), DiaryMonthActivity4.class );

					startActivityForResult(intent, 0 );
					overridePendingTransition(R.anim.hold, 0); 
	
		
				break;

			case R.id.btn_alerts:
			case R.id.btn_alerts_base:

				intent = new Intent( v.getContext(), OffersAlertDialog3.class );

				startActivityForResult(intent, 0 );
				overridePendingTransition(R.anim.hold, 0); 

				break;
			
		case R.id.btnVouchersc:

			intent = new Intent( v.getContext(), VoucherListActivity3.class );

			startActivityForResult(intent, 0 );
			overridePendingTransition(R.anim.hold, 0); 

			break;

			
			case R.id.imgbtn_discounts:
			case R.id.imgbtn_discounts_base:
				
				String hasoffersrunbac = ""+SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun");
							
				if(SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun") == false)
				{			 
					SharedPrefMgr.setBool(getApplicationContext(), "offers_click",false);
				}else{
				 SharedPrefMgr.setBool(getApplicationContext(), "offers_click",true);
	
				}//end else 
				
				String offers_click_extra = ""+SharedPrefMgr.getBool(getApplicationContext(), "offers_click");
				
				intent = new Intent( v.getContext() ,  OffersListActivity4.class );
				startActivity(intent);

				break;


			case R.id.btnDashboardcus:
			case R.id.btn_base_no_diary:

			// FromDashBailOut is set before returning to the dashboard. CLEAR_TOP drops activities
			// above an existing dashboard in the task, and finish removes this map.
			SharedPrefMgr.setBool(getApplicationContext(), "FromDashBailOut",true);
		
									
			intent = new Intent(v.getContext(), DashboardActivity3.class);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(intent);
			overridePendingTransition(R.anim.hold, 0); 
			finish();
			
			break;

			case R.id.btn_base_no_discounts:

				// The two base buttons both open JobsActivity and differ only in the
				// jobsBookingKey extra, 55 or 66.
				bundle.putInt("jobsBookingKey",Constants.BOOKINGS);

				intent = new Intent( v.getContext() ,  JobsActivity.class );
				intent.putExtras(bundle);

				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.hold, 0); 

				break;

			case R.id.btn_base_no_alerts:

				bundle.putInt("jobsBookingKey",Constants.JOBS);

				intent = new Intent( v.getContext() ,  JobsActivity.class );
				intent.putExtras(bundle);

				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.hold, 0); 

				break;
				
			case R.id.imgbtn_overflow:
			case R.id.imgbtn_overflow_base:

	        	// leave the cluster view and restart the map
	        	if (SharedPrefMgr.getBool(getApplicationContext(), "hasClickedClusterPin"))
	        	{
					// Leaving cluster mode: the flag is cleared before relaunching the same
					// intent, so the new instance's onCreate takes the normal-mode path.
					SharedPrefMgr.setBool(getApplicationContext(), "hasClickedClusterPin", false);
	
					Intent restartMap = getIntent();
	        		finish();
	        		startActivity(restartMap);
				}
			break;
			
			case R.id.imgbtn_clearmap:
			case R.id.imgbtn_clearmap_base:
		    	// This button only shows a hint; it doesn't change the map.
		    	Toast.makeText(this, "Zoom out and hit cluster pin to load the discounts in that particular city.", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
				
	}//end switch
		
	} //end onClick


    /**
     * Set ad banners.
     */
	private void setAdBanners()
	{
		  // Shows the last banner saved by updateAds, a Base64 JPEG plus its URL tag, on whichever
		  // view is currently visible, so the banner reappears at once after a resume. It then
		  // schedules updateAds 200 ms later. Nothing happens when the ad queue is empty; decode
		  // errors are swallowed, but the rotation is still scheduled.
		  byte[] decodedByte;
		  Bitmap bitmap_decode;
		  if (!adsQueue.isEmpty())
		  {

			  try {

				  String bitmap_tobase64str = SharedPrefMgr.getString(this, "BannerImage_BitMap");

				  String bitmap_tobase64tag = SharedPrefMgr.getString(this, "BannerImage_Tag");

				  // Base64 text from preferences goes back to bytes, then to a Bitmap, which is
				  // placed on the visible view together with its saved tag.
				  decodedByte = Base64.decode(bitmap_tobase64str);
				  bitmap_decode = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);

				  if (imageView2.getVisibility() == View.GONE)
				  {
					  if (!(bitmap_tobase64str.equalsIgnoreCase("")))
					  {
						  imageView1.setImageBitmap(bitmap_decode);
						  imageView1.setTag(bitmap_tobase64tag);
					  }
				  }
				  else{
					  if (!(bitmap_tobase64str.equalsIgnoreCase("")))
					  {
						  imageView2.setImageBitmap(bitmap_decode);
						  imageView2.setTag(bitmap_tobase64tag);
					  }	
				  }

			  } catch (Exception ex)
			  {
				  String getclassname_error = getClass().getName();
				  String exceptionBanner = ex.toString();

			  }

			  // runnable is posted only here, so in this class the banner advances once per call
			  // of setAdBanners.
			  adsHandler.postDelayed(runnable, 200);

		  }// end if queue

	}//end setAdBanners
	
	 /**
	  * Posted by setAdBanners, and removed in onPause and when no ads exist; it runs updateAds on
	  * the main thread.
	  */
	 private final Runnable runnable = new Runnable()
	    {
	    	public void run()
	    	{
	    		updateAds();
	    	}
	    };

	    /**
	     * Update ads.
	     */
	   final void updateAds() {

	        // Advances the banner: takes the next ad from the shared queue, records it as the
	        // current ad, loads its image from app-private storage, saves a Base64 copy for
	        // setAdBanners, and flips to it with FlipAnimator. An impression is then logged unless
	        // the app label is the test account. myLayout is the container the flip animates.
	        RelativeLayout myLayout = (RelativeLayout) findViewById(R.id.relative_ads);
	        Object data = null;
	        {
	            try {

	        	if (first_run)
	            {
	            	data = adsQueue.dequeue();
	            	first_run = false;
	            	
	            }else{

	                  // The id saved on the last rotation is used to avoid showing the same banner
	                  // twice in a row.
	                  int STORED_AD_ID = SharedPrefMgr.getInt(getApplicationContext(), "AdId");
	                  //Knocking off the current banner
	                  data = adsQueue.dequeue();
	                  //checking again
	                  int GET_AD_ID = ((GetAdsXmlData) data).getId();
	                  
	                  String ad_id_debug = "current_ad_id: "+STORED_AD_ID+" onqueue_ad_id: "+GET_AD_ID;

	                  // skip at most three banners that repeat the current one
	                  for(int i = 0; (STORED_AD_ID == GET_AD_ID) && (i<3); ++i) {

	                      // At most three further dequeues. Example: stored id 7 with a queue of
	                      // 7, 7, 9 dequeues 7, then 7, then 9 and stops there. If four 7s come in
	                      // a row, the loop ends on a repeat.
	                      data = adsQueue.dequeue();
	                      GET_AD_ID = ((GetAdsXmlData) data).getId();

	                      String ad_id_debug1 = "current_ad_id: "+STORED_AD_ID+" onqueue_ad_id: "+GET_AD_ID;
	                  }
	            
	              }//end else-if
	                   
			} catch (Exception e) {String className = getClass().getName(); String exceptionHere = e.toString();
			
			}// end try catch

	          
	        }

	        Bitmap bitmap_decode;

	        if (data != null)
	        {
	            // Records the ad id used by AdClick, LogImpression and the banner click handler,
	            // and by the next rotation's skip check.
	            GetAdsXmlData activeSession = (GetAdsXmlData) data;
	            
	                               
	            FileInputStream fis = null;
	            try {
	                
	            	 // getImage names a file in the app's private files directory. If opening or
	            	 // decoding fails, the empty catch skips the rest.
	            	 fis = openFileInput(activeSession.getImage());
	            	 bitmap_decode = BitmapFactory.decodeStream(fis);
	            	 
	            	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		             // Re-encoded as JPEG at quality 100 and stored as Base64, so setAdBanners can
		             // redraw it after a resume without reopening the file.
		             bitmap_decode.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	            // Log AdId so that we won't hit the first item on the sessions list 
	            // after pressing the back button of Android
	            SharedPrefMgr.setInt(getApplicationContext(), "AdId", activeSession.getId());

	            //----Log user messages for video-----------------------------
	            if (activeSession.getVideo() != null)
	            { 
	            	String video_tag = "and the video link for this is: "+activeSession.getVideo();
	            	String video_tag_title = "and the video title for this is: "+activeSession.getName();
	            	// The video URL and title are stored for the click handler. An ad without a
	            	// video stores empty strings, so a click goes to the plain link instead.
	            	SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", activeSession.getVideo());
	            	SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle",  activeSession.getName());
	            	
	            }else{
	            	
	            	String video_null = "this is null video: "+activeSession.getVideo();
	            	String video_tag_title = "and the video title for this is: "+activeSession.getName();
	            	SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", "");
	            	SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle",  "");
	            	
	            }//end if video-----------------------------------------------------------
		             byte[] bytes = baos.toByteArray();
		             String encodedImage = Base64.encodeBytes(bytes);
	        	
	  			 	 SharedPrefMgr.setString(OffersMapActivity2.this, "BannerImage_BitMap", encodedImage);
	  			 	 
            		 SharedPrefMgr.setString(OffersMapActivity2.this, "BannerImage_Tag", activeSession.getUrl());
	  			 	 
	  			// The image goes into the hidden view, and FlipAnimator pivots on that view's
	  			// centre, turning from the shown view to the new one. The next call therefore uses
	  			// the other view.
	  			if (imageView2.getVisibility() == View.GONE)
	            	{
	            		
	            		imageView2.setImageBitmap(bitmap_decode);
	            		imageView2.setTag(activeSession.getUrl());
	            		
	            		String imageurl = ""+activeSession.getUrl();
	            		

	            		   myLayout.startAnimation(new FlipAnimator(imageView1, imageView2, imageView2.getWidth() / 2, imageView2.getHeight() / 2));
		            	   
	            	}else{
	            		imageView1.setImageBitmap(bitmap_decode);
	            		imageView1.setTag(activeSession.getUrl());
	            		
	            		String imageurl = ""+activeSession.getUrl();

	            		myLayout.startAnimation(new FlipAnimator(imageView2, imageView1, imageView1.getWidth() / 2, imageView1.getHeight() / 2));
		            	   
	            	}  
				   
		            if (activeSession.getVideo() != null)
		            { 
		            	String video_tag = "and the video link for this is: "+activeSession.getVideo();
		            	String video_tag_title = "and the video title for this is: "+activeSession.getName();
		            	SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", activeSession.getVideo());
		            	SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle",  activeSession.getName());
		            	
		            }else{
		            	
		            	String video_null = "this is null video: "+activeSession.getVideo();
		            	String video_tag_title = "and the video title for this is: "+activeSession.getName();
		            	SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", "");
		            	SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle",  "");
		            	
		            }
            	
	  			fis.close();

	  			// Impressions are reported to Flurry and through LogImpression, except when the
	  			// app label equals PP-Test Account.
	  			String appName = getString( getApplication().getApplicationInfo().labelRes);
	            	if (!appName.equals("PP-Test Account"))
	  			{
	  				FlurryAgent.logEvent("Ad_Impressions");
	  				 new LogImpression(this).execute();
	  			}

	            }//end try
	            
	            catch (Exception e) {}
	            finally
	            {
	            	if (fis != null)
	            	{
	            		try { fis.close(); } catch (IOException e) {}
	            	}
	            }

	        }//end if data

	    }//end updateAds

	 /**
	  * Leaves the map for a root screen: the login screen for the offers and base variants, the
	  * dashboard otherwise. FromDashBailOut is set first, and CLEAR_TOP drops the activities above
	  * the target.
	  */
	 private void bailOut()
	 
		{
		                           
		                        SharedPrefMgr.setBool(getApplicationContext(), "FromDashBailOut",true);
		                        
		                        Intent intent = null;
		        
		                        if (isOffers || apiURL.contains("base"))
		                        {
		                                intent = new Intent(this, LoginActivity2.class);
		                        } else{
		                                intent = new Intent(this, DashboardActivity3.class);
		                        }
		                        
		                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                        
		                        startActivity(intent);
		                        overridePendingTransition(R.anim.hold, 0); 
		               
		                        finish();
		}

	     /**
	      * Chooses where to centre the camera, in this order: saved cluster city, saved custom
	      * location, Session's current fix, then a fallback through the user's campus. Every
	      * branch that moves the camera uses zoom 13. Any exception is swallowed and leaves the
	      * camera where it was. Called when GetLocationTask finishes.
	      */
	     final void zoomToMyLocation(){
	    	 
	     try{
	    	 	// Cluster mode wins over everything else, so a find-me while viewing a city still
	    	 	// centres on that city.
	    	 	if (SharedPrefMgr.getBool(this, "hasClickedClusterPin"))
				{
	    	 		String dealMarkLatStr = SharedPrefMgr.getString(getApplicationContext(), "dealMarkLat");
					String dealMarkLonStr = SharedPrefMgr.getString(getApplicationContext(), "dealMarkLon");
	    		 		
	    	 		user_lat = Double.parseDouble(dealMarkLatStr);
		    		user_lon = Double.parseDouble(dealMarkLonStr);
					
		    		LatLng loc = new LatLng(user_lat, user_lon);	 
		 			CameraUpdate cameraToMyLoc = CameraUpdateFactory.newLatLngZoom(loc, Constants.DEFAULT_MAP_ZOOM);
		 			map.moveCamera(cameraToMyLoc);
	    			
				}else if (SharedPrefMgr.getBool(getApplicationContext(), "has_custom_loc")){
					
					// has_custom_loc, cleared by findme and by onCreate's find-me path, lets the
					// saved custom coordinates take precedence over the live fix.
					String cus_latStr = SharedPrefMgr.getString(getApplicationContext(), "custom_lat");
					String cus_lonStr = SharedPrefMgr.getString(getApplicationContext(), "custom_lon");
					String cus_zoomStr = SharedPrefMgr.getString(getApplicationContext(), "custom_zoomlevel");
					
					user_lat = Double.parseDouble(cus_latStr);
		    		user_lon = Double.parseDouble(cus_lonStr);
		    		
		    		double user_zoom = Double.parseDouble(cus_zoomStr);
					
					LatLng loc = new LatLng(user_lat, user_lon);	 
					
					CameraPosition cameraPosition = new CameraPosition.Builder()
				    .target(loc) // Sets the new camera position
				    .zoom(12)         // Sets the zoom
				    .build();
					
		 			CameraUpdate cameraToMyLoc = CameraUpdateFactory.newLatLngZoom(loc, Constants.DEFAULT_MAP_ZOOM);
		 			map.moveCamera(cameraToMyLoc);
					
				}else
		    	{
					// When Session has a fix, the campus fallback below is skipped.
					Location currentLocation = Session.getCurrentLocation();
					
		    		if (currentLocation == null)
		    		{
		    			UserDetailsXmlData userData = null;
		    			
		    			// User details are fetched from PokitPalApi with the stored sessionID only
		    			// when Session has none cached, and are cached afterwards. If the call
		    			// fails, userData stays null and the next line throws into the outer
		    			// catch.
		    			if (Session.getUserData() == null){
		    			
		    			Return userDetails;
		    			
		    			userDetails = PokitPalApi.getUserDetails(this, SharedPrefMgr.getString(this, "sessionID"));
						
		                if (userDetails != null && userDetails.getStatus())
						{
							userData = (UserDetailsXmlData)userDetails.getData();
							Session.setUserData(userData);
						}
		    			}else
		    			{
		    			 userData = Session.getUserData();
		    			}
		    			
		    			String tagz = "what is my campusid = "+userData.getCampusId();
		    			CampusXmlData cdata = null;
		    			
		    			if (Session.getCampusDataSession() != null){
		    				// Campus data in Session is a map looked up by the user's campus id.
		    				cdata = Session.getCampusDataSession().get(userData.getCampusId());
		    			}
		    			

							if (cdata != null)
							{	
								// When a campus is known, the offers and base variants use fixed
								// fallback coordinates and the other variants use the campus
								// coordinates. Either way, a toast says no fix was available.
								if (isOffers || apiURL.contains("base") )
								{
									
									Toast.makeText(OffersMapActivity2.this, "Location fix not available."+"\nUsing Example HQ Location." , Toast.LENGTH_LONG).show(); 

									user_lat = -33.88;
									user_lon = 151.22;
									
									String log_msgs = "Location fix not available."+"\nUsing Example HQ Location."+" user_lat = "+user_lat+" user_lon= "+user_lon ;
								
								}else{
								
								Toast.makeText(OffersMapActivity2.this, "Location fix not available."+"\nUsing your campus location.", Toast.LENGTH_LONG).show(); 
								//Get user campus geolocation
								user_lat = cdata.getCampusLatitude();
								user_lon = cdata.getCampusLongitude();
								String log_msgs = "Location fix not available."+"\nUsing your campus location."+" user_lat = "+user_lat+" user_lon= "+user_lon ;
								}
							} else
							{
								
									// Without campus data there is no fallback, so the camera
									// isn't moved.
									Toast.makeText(this, "Location fix not available.", Toast.LENGTH_LONG).show();
									
			    					return;
								

							}
		    				
					}// end initial currentlocation
					else
						{
							user_lat = currentLocation.getLatitude();
							user_lon = currentLocation.getLongitude();
						}
					
					LatLng loc = new LatLng(user_lat, user_lon);
					
					 CameraPosition cameraPosition = new CameraPosition.Builder()
				    .target(loc) // Sets the new camera position
				    .zoom(12)         // Sets the zoom
				    .build();

					CameraUpdate cameraToMyLoc = CameraUpdateFactory.newLatLngZoom(loc, Constants.DEFAULT_MAP_ZOOM);
			        map.moveCamera(cameraToMyLoc);

	    		}// end dealpin
	        
	        } catch(Exception e){
	        	
	        	String error1 = e.getMessage();
	        	
	        }
	     
	     }// end method 


/**
 * Waits off the main thread for locationResult to fire, behind a progress dialog, then zooms. As
 * an inner class it reads the activity's locationFound and doRefreshFindMe directly; activity is
 * the instance that created it.
 */
class GetLocationTask extends AsyncTask<Void, Void, Void>{

    OffersMapActivity2 activity;

    protected ProgressDialog progressDialog;
    
    private boolean showFoundLocationToastMessage = false;

    public GetLocationTask(OffersMapActivity2 activity)
    {
            this.activity = activity;
    }
    
    @Override
    protected void onPreExecute()
    {
            super.onPreExecute();
            
            // The dialog is indeterminate and not cancelable, so it stays up until onPostExecute
            // or onCancelled dismisses it.
            progressDialog = ProgressDialog.show(
            activity,
            "Acquiring Location",
            "Please wait while we get your current location", true, false);

    }
    
    @Override
    protected void onCancelled() {
            
            super.onCancelled();
            
            if (progressDialog != null)
            {
                    progressDialog.dismiss();
            }
    }
    
    @Override
    protected Void doInBackground(Void... params) {
            
            // The task only waits when a find-me request armed it. Clearing the flag here means an
            // execution without re-arming returns at once.
            if (doRefreshFindMe){
                    
                    doRefreshFindMe = false;
                    
                    showFoundLocationToastMessage = true;
                    
                    //Wait on this thread until the location is acquired
                    while (!locationFound){
                            // Polls every 100 ms with no time limit, so the dialog stays until
                            // MyLocation calls back.
                            try{ Thread.sleep(100); } catch (Exception e) { }
                            continue;
                    }
               }
            
            if (Session.getCurrentLocation() == null && Session.getUserData() == null)
            {
                    Return userDetails = PokitPalApi.getUserDetails(activity, SharedPrefMgr.getString(activity, "sessionID"));
                    if (userDetails != null && userDetails.getStatus())
                    {
                            Session.setUserData((UserDetailsXmlData) userDetails.getData());
                    }
            }
            
            return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
            
            try
            {
                    // Any exception from dismiss is ignored, so onPostExecute always goes on to
                    // zoom.
                    progressDialog.dismiss();
                    progressDialog = null;
                    
            }
            catch (Exception e)
            {
                    // nothing
            }
            
            if (showFoundLocationToastMessage)
            {
                    boolean locationWasFound = locationFound;
            }
            
            // The reference is cleared before zooming; zoomToMyLocation then reads the fix that
            // locationResult stored in Session.
            activity.getLocationTask = null;
            
            activity.zoomToMyLocation();
            
    }
 
}// end task class

/**
 * Multimap from offer id to locations. Its put(Integer, LocationXmlData) appends to the list for
 * that id and creates the list on first use; for example, put(42, a) then put(42, b) leaves 42
 * mapped to [a, b].
 */
class NewLocationMap extends HashMap<Integer, List<LocationXmlData>> {

    final OffersMapActivity2 activity;

    NewLocationMap(OffersMapActivity2 activity)
    {
            this.activity = activity;
    }

    public void put(Integer id, LocationXmlData location)
    {
            List<LocationXmlData> ids = super.get(id);

            if (ids == null)
            {
                    ids = new ArrayList<LocationXmlData>();
                    super.put(id, ids);
            }

            ids.add(location);
    }
}//end class

/**
 * Reports one banner impression for the ad id found in preferences when the task runs, using the
 * stored sessionID. The returned status is checked, but nothing follows from it.
 */
class LogImpression extends AsyncTask<Object, Void, Return>
{
    final OffersMapActivity2 activity;

    LogImpression(OffersMapActivity2 activity)
    {
            this.activity = activity;
    }

    @Override
    protected void onPreExecute()
    {
            super.onPreExecute();
    }

    @Override
    protected Return doInBackground(Object... params)
    {
            int appId = SharedPrefMgr.getInt(activity.getApplicationContext(), "AdId");
            return PokitPalApi.doAdImpression(activity.getApplication(), SharedPrefMgr.getString(activity, "sessionID"), appId);
    }

    @Override
    protected void onPostExecute(Return ret)
    {
            if (ret.getStatus())
            {
                    //CREDITED
            }
    }
}

/**
 * Works like LogImpression but reports a click; it is started from onClick for banner taps. AdId
 * is read in the background, so it reports whichever ad is current when the task runs.
 */
class AdClick extends AsyncTask<Object, Void, Return>
{
    final OffersMapActivity2 activity;

    AdClick(OffersMapActivity2 activity)
    {
            this.activity = activity;
    }

    @Override
    protected void onPreExecute()
    {
            super.onPreExecute();
    }

    @Override
    protected Return doInBackground(Object... params)
    {
            int appId = SharedPrefMgr.getInt(activity.getApplicationContext(), "AdId");
            return PokitPalApi.doAdClick(activity, SharedPrefMgr.getString(activity, "sessionID"), appId);
    }

    @Override
    protected void onPostExecute(Return ret)
    {
            if (ret.getStatus())
            {
                    //CREDITED
            }
    }
}

/**
 * Redraws cluster mode from the geoLocations_user map saved on the application object, reading
 * each offer from CustomOffersDb2. Markers get CLUSTER_MARKER snippets whose index field points
 * into the freshly reset selectedLoc.
 */
private void plotStoredNearOffersToMap(){
	
	 geoLocations_user = null;
	 selectedLoc = new ArrayList<LocationXmlData>();
     selectedElement = null;
     
   	try{
		 // The application is cast to TwitterApplication; any failure leaves geoLocations_user
		 // null, and then nothing is plotted.
		 geoLocations_user = ((TwitterApplication) getApplication()).getGeoLocationsUser();
   	}catch (Exception e){
   		
   		String errorMsg1 = "Error: "+e.getMessage();
   		
   	}
	        
			
	   if (geoLocations_user != null && geoLocations_user.size() > 0)
	 
	   {
	             	   int OfferId;
	              
	                   for (Entry<LocationXmlData, GeoPoint> item : geoLocations_user.entrySet()) 
	                   {	                
	                
	    		                  // The location key's id is the offer id, as PlotNearOffersTask
	    		                  // sets it.
	    		                  OfferId = item.getKey().getId();//get the offer of the marker
	    		                  
	    		                  // A new table object is made for each location and closed right
	    		                  // after the read.
	    		                  CustomOffersDb2 offersDb = new CustomOffersDb2(this);    		                  
	    		                  Return result = offersDb.getData(OfferId);
	    		                  
	    		                  offersDb.close();
	    		                  
	    		           if (result.getStatus())
	    		           {
	    		                          selectedElement = (GetOffersXmlData) result.getData();
	    		                        
	    		                     	if (selectedElement != null)
	    		                     	{
	    		                               offersId = selectedElement.getId();
	    		                               maplabel = selectedElement.getContent();
	    		                               offercatid = String.valueOf(selectedElement.getOfferCatId());
	    		                       }
	    		               }//end if
	    		           
                        try{
  		                      //Adding of custom offers to map here
  		                   	 selectedLoc.add(item.getKey());
  		                   	 
  		                   	// CLUSTER_MARKER tells onMarkerClick to reread the offer from
  		                   	// CustomOffersDb, and maplabel, the offer content, fills the label
  		                   	// field. Example: the third stored location of offer 42 gets a snippet
  		                   	// starting 3_2_42_; onMarkerClick uses only the first three fields, so
  		                   	// underscores in the label don't matter.
  		                   	map.addMarker(new MarkerOptions()
                             .position(new LatLng(item.getKey().getLatitude(), item.getKey().getLongitude()))
                                .icon(Constants.getCategoryIcon(selectedElement.getOfferCatId(), selectedElement.getCompany()))
                                .snippet(CLUSTER_MARKER+"_"+(selectedLoc.size()-1)+"_"+offersId+"_"+maplabel)
                                );

                   	 
                    }catch(Exception e){
                 	   String errorMsg = e.getMessage();}
   		           
                    }
                   
                    
	   }// end ifgeoLocation_user
}

/**
 * Same plotting as plotStoredNearOffersToMap, but it reads offers from CustomOffersDb and uses the
 * geoLocations_user map the task just filled. It is called from PlotNearOffersTask.onPostExecute
 * on the main thread.
 */
final void plotNearOffersToMap() {
		
	 selectedLoc = new ArrayList<LocationXmlData>();
     selectedElement = null;
     
	 if (geoLocations_user != null && geoLocations_user.size() > 0)
	 		{

		          int OfferId;
		          
				  for (Entry<LocationXmlData, GeoPoint> item : geoLocations_user.entrySet()) {
		
	                //get the offer of the marker
		              OfferId = item.getKey().getId();
		              
		              CustomOffersDb offersDb = new CustomOffersDb(this);
		              
		              Return result = offersDb.getData(OfferId);
		              
		              offersDb.close();
		              
		              if (result.getStatus()){
		                     selectedElement = (GetOffersXmlData) result.getData();
		                   
		                    if (selectedElement != null){
		                   		offersId = selectedElement.getId();
		                   		maplabel = selectedElement.getContent();
		                          offercatid = String.valueOf(selectedElement.getOfferCatId());
		
		                   }
		            }
                   
                   try{
	                   //Adding of custom offers to map here
	                	 selectedLoc.add(item.getKey());
	                	 
	                	map.addMarker(new MarkerOptions()
                        .position(new LatLng(item.getKey().getLatitude(), item.getKey().getLongitude()))
                           .icon(Constants.getCategoryIcon(selectedElement.getOfferCatId(), selectedElement.getCompany()))
                           .snippet(CLUSTER_MARKER+"_"+(selectedLoc.size()-1)+"_"+offersId+"_"+maplabel)
                           );

                   	 
                    }catch(Exception e){
                   	   String errorMsg = e.getMessage();}
                    
              } //end for
		      }// end ifgeoLocation_user
	}




		/**
		 * In cluster mode, tapping the my-location button clears the flag and restarts this
		 * activity with its original intent, so normal mode is drawn. Returning false lets the map
		 * also run its default move to the user's location.
		 */
		@Override
		public boolean onMyLocationButtonClick() {

			if (SharedPrefMgr.getBool(getApplicationContext(), "hasClickedClusterPin"))
            {
				SharedPrefMgr.setBool(getApplicationContext(), "hasClickedClusterPin", false);
								
				Intent restartMap = getIntent();
        		finish();
        		startActivity(restartMap);
			}
			
			return false;
		}

		@Override
		public void onMyLocationChange(Location location) {
			
			
		}

		/**
		 * selectedId is kept as a field because the dialog button listeners read it after
		 * onMarkerClick has returned. clusterPinName is the tapped city's name, shown in
		 * PlotNearOffersTask's progress message.
		 */
		String selectedId;
		String clusterPinName;
		
		 /**
		  * Parses the marker snippet and acts by type. Offer and cluster markers show a dialog
		  * whose View Details opens OffersDialog3 with the offer's fields and its location from
		  * selectedLoc; a city pin enters cluster mode and starts PlotNearOffersTask. Returning
		  * false keeps the map's default marker behaviour.
		  */
		 @Override
		    public boolean onMarkerClick(Marker marker) {
		       
			String snippet = marker.getSnippet();
			String snippet_string = "snippet = "+snippet;
			
			 // snippet format: markerType_locationIndex_offerId_label
			 String[] snippet_vals = snippet.split("_");
			
		        
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        // Example: snippet 1_3_42_Lunch gives type 1, index 3 and offer id 42. City pins have
	        // only two fields, such as 2_4, so for them the index and the id are both 4.
	        int id_mapmarker = Integer.parseInt(snippet_vals[0]);
	         
	        final int locIndex = Integer.parseInt(snippet_vals[1]);
	        
	        switch(id_mapmarker)
	        {
	                case OFFERS_MARKER:
	                        // Normal offers are read from offersDb, the table plotOffersOnMap
	                        // used.
	                        selectedId = snippet_vals[2]; //offers id
	
	    	            Return result = offersDb.getData(Integer.parseInt(selectedId));
			           
	                    if (result.getStatus())
	                    {
	                            selectedElement = (GetOffersXmlData) result.getData();
	                          	
	                           if (selectedElement != null){
	                        	   builder.setTitle(selectedElement.getCompany());
	                              builder.setMessage(selectedElement.getName());
	                      } else{
	                              builder.setTitle("Error");
	                              builder.setMessage("Element not found!");
	                      }
	              } else {
	                      builder.setTitle("Error");
	                      builder.setMessage("Data not found!");
	               }
	                    
	                    if (selectedElement != null)
	                    	builder.setIcon(Constants.getCategoryMarker(selectedElement.getOfferCatId(), selectedElement.getCompany()));
	
	                    builder.setInverseBackgroundForced(true);
	                    
	                    builder.setPositiveButton("View Details", new DialogInterface.OnClickListener() 
	                    {
	                            public void onClick(DialogInterface dialog, int which) 
	                            {
	                            		// selectedElement and selectedId are fields, so this
	                            		// button uses whatever the latest marker tap stored in
	                            		// them.
	                            		if (selectedElement != null)
	                                    {
	                                            pd = ProgressDialog.show(OffersMapActivity2.this, "Processing", "Opening offer", true, false); 
	                                            
	                                            Intent intent = new Intent(OffersMapActivity2.this, OffersDialog3.class);
	                                            
	                                            intent.putExtra("opentype", "M");
	                                            intent.putExtra("offersId", Integer.parseInt(OffersMapActivity2.this.selectedId));
	                                            
	                                            intent.putExtra("offerLogoUrl", selectedElement.getLogoUrl());
	                                            intent.putExtra("offerClaimUrl", selectedElement.getClaimUrl());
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

	                                            // locIndex points into the selectedLoc built by the
	                                            // plotting pass that created this marker. The
	                                            // address and coordinates come from there, not from
	                                            // the offer.
	                                            intent.putExtra("offerLocation", selectedLoc.get(locIndex).getAddress());
	                                            intent.putExtra("offerLongitude", selectedLoc.get(locIndex).getLongitude());
	                                            intent.putExtra("offerLatitude", selectedLoc.get(locIndex).getLatitude());
	                                            
	                                            intent.putExtra("hasLocation", true);
	                                            
	                                            startActivityForResult(intent, 0);
												overridePendingTransition(R.anim.hold, 0); 
	                                    } else
	                                    {
	                                
	                                            Toast.makeText(OffersMapActivity2.this, "No data found for offer id "+ selectedId, Toast.LENGTH_LONG).show();
	                               }                                                                
	                            }
	                    });                            
	
	                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
	                    {
	                            public void onClick(DialogInterface dialog, int which) 
	                            {
	                            }
	                    });
	
	                    builder.create().show();
	                     
	                   break;
	
	                case DEALS_MARKER:
       
	                       // For city pins, the second snippet field is the pin id.
	                       selectedId = snippet_vals[1]; //dealsmarker id
	                	
	                       // Pin ids from plotDealMarkers start at 2, so 0 never matches a pin.
	                       if (!"0".equalsIgnoreCase(selectedId)) 
	                       {
	                    	   
	                	   // Entering cluster mode: the flag plus the saved coordinates let
	                	   // onCreate, onResume and zoomToMyLocation restore this city later.
	                	   SharedPrefMgr.setBool(getApplicationContext(), "hasClickedClusterPin", true);
		        
	                       for(LocationXmlData locs : dealMarkerLocations)
	                       {
	                           String id = ""+locs.getId();
	                           String locname = ""+locs.getAddress();
	                           
	                           if (locs.getId() == Integer.parseInt(selectedId))
	                           {
	                                  clusterPinName = locs.getAddress();
	                                     
	                                  dealMarkLat = locs.getLatitude();
	                                  dealMarkLon = locs.getLongitude();
	                                  
									  //save deal lat and lon to sharedpreferences
									  SharedPrefMgr.setString(getApplicationContext(), "dealMarkLat", Double.toString(dealMarkLat));
									  SharedPrefMgr.setString(getApplicationContext(), "dealMarkLon", Double.toString(dealMarkLon));
									  
									  // To add the deals again after moving the map
									  plotDealMarkers();
									  
					                  // A tap while the previous search is still running only
					                  // cancels it; the new city's search starts on the next tap.
					                  if(plotNearOffersTask != null && plotNearOffersTask.getStatus() != PlotNearOffersTask.Status.FINISHED)
					                  {
					                	  plotNearOffersTask.cancel(true);
					                  }
					                  else
					                  {
					                      plotNearOffersTask  = new PlotNearOffersTask(this);
					                      plotNearOffersTask.execute();
					                  }
	                                  }//end if id
	                              }//end for loop
	                           }//end if state
	                       break;
	      
	                case CLUSTER_MARKER:
		                
		                selectedId = snippet_vals[2]; //offers id
		               
		                // Cluster markers are read from CustomOffersDb, the table
		                // PlotNearOffersTask filled.
		                CustomOffersDb offersDbme = new CustomOffersDb(this);
		                
		                Return result2 = offersDbme.getData(Integer.parseInt(selectedId));
		                offersDbme.close();
		                if (result2.getStatus())
		                {
		        		selectedElement = (GetOffersXmlData) result2.getData();
		        		
		        		if (selectedElement != null){
		                                builder.setTitle(selectedElement.getCompany());
		                                builder.setMessage(selectedElement.getName());
		                                
		                                offercatid = String.valueOf(selectedElement.getOfferCatId());
		                        } else{
		                                builder.setTitle("Error");
		                                builder.setMessage("Element not found!");
		                        }//end if 3
		                } else {
		                        builder.setTitle("Error");
		                        builder.setMessage("Data not found!");
		                }//end else 4

		                // The icon's category is parsed from offercatid, the string kept from the
		                // last successful read.
		                if (selectedElement != null)
		                	builder.setIcon(Constants.getCategoryMarker(Integer.parseInt(offercatid), selectedElement.getCompany()));
		        
		                builder.setPositiveButton("View Details", new DialogInterface.OnClickListener() 
		                {
		                        public void onClick(DialogInterface dialog, int which) 
		                        {
		                                if (selectedElement != null)
		                                {
		                                        Intent intent = new Intent(OffersMapActivity2.this, OffersDialog3.class);
		                                        
		                                        intent.putExtra("opentype", "M");
		                                        intent.putExtra("offersId", Integer.parseInt(OffersMapActivity2.this.selectedId));
		                                        
		                                        intent.putExtra("offerLogoUrl", selectedElement.getLogoUrl());
		                                        intent.putExtra("offerClaimUrl", selectedElement.getClaimUrl());
		                                        // Unlike the normal offer dialog, this one also
		                                        // passes the cover shot URL and doesn't show the
		                                        // static progress dialog.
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
		                                        
		                                        intent.putExtra("offerLocation", selectedLoc.get(locIndex).getAddress());
		                                        intent.putExtra("offerLongitude", selectedLoc.get(locIndex).getLongitude());
		                                        intent.putExtra("offerLatitude", selectedLoc.get(locIndex).getLatitude());
		                                        
		                                        intent.putExtra("hasLocation", true);
		                                        
		                                        startActivityForResult(intent, 0);
		                                        
		                                        overridePendingTransition(R.anim.hold, 0); 
		                                } else
		                                {
		                        
		                                        Toast.makeText(OffersMapActivity2.this, "No data found for offer id "+ selectedId, Toast.LENGTH_LONG).show();
		                               }                                                                
		                            }
		                    });                            

		                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		                {
		                        public void onClick(DialogInterface dialog, int which) 
		                        {
		                        }
		                });
		
		                builder.create().show();

				break;
	default:
		break;
	}//end switch
	
	return false;
	
}//end map marker click
		 
		/**
		 * Results of the last near-offers search, rebuilt by PlotNearOffersTask. locationOffersMap
		 * and newLocationMap both map an offer id to its locations.
		 */
		List<GetOffersXmlData> offersList = null;
		HashMap<Integer, List<LocationXmlData>> locationOffersMap = null;
		NewLocationMap newLocationMap = null;
		/**
		 * Last offer read by a plotting pass or a marker tap; the dialog buttons read it after the
		 * tap.
		 */
		GetOffersXmlData selectedElement;
		/**
		 * Locations in marker order for the current pass. The index field of every offer and
		 * cluster snippet points into this list.
		 */
		List<LocationXmlData> selectedLoc;
	
		/**
		 * Offer id of the offer being plotted, written by the plotting methods and by
		 * PlotNearOffersTask.
		 */
		int offersId = 0;
	
	/**
	 * Adds one cluster pin per city in the fixed table below and records each as a LocationXmlData
	 * in dealMarkerLocations, replacing the list on each call. Pins carry a DEALS_MARKER snippet
	 * with the pin id, which onMarkerClick matches against this list.
	 */
	final void plotDealMarkers(){
		
		dealmarker = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_cluster);
		
		dealMarkerLocations = new ArrayList<LocationXmlData>(); 
		
		// ctr_id grows by one per inner iteration and each row has two entries, so pin ids are 2,
		// 4, 6 and so on. The first row reaches index 1 with ctr_id at 1, giving 2; the second row
		// gives 4.
		int ctr_id = 0;
		// city name and "latitude,longitude" of each cluster pin
		String [][] clusterdeals = {{"Melbourne","-37.8,145.0"},
									{"Adelaide","-34.9,138.6"},
									{"Brisbane","-27.5,153.0"},
									{"Perth","-32.0,115.9"},
									{"Newcastle","-32.9,151.7"},
									{"Canberra","-35.3,149.1"},
									{"Hobart","-42.88181,147.3239"},
									{"Launceston","-41.4369,147.1395"},
									{"Rotorua","-38.136,176.250"},
									{"Auckland","-36.841,174.765"},
									{"Queenstown","-45.0301,168.663"},
									{"Belfast","54.5979,-5.930"},
									{"Cardiff","51.484,-3.178"},
									{"Newcastle upon Tyne","54.9786,-1.618"},
									{"Edinburgh","55.94745611694355,-3.192903017578063"},
									{"Byron Bay","-28.6441616,153.6123788"},
									{"Noosa Heads","-26.397285,153.09043020000001"},
									{"Hervey Bay","-25.2896192,152.83091579999996"},
									{"Cairns","-16.8985465,145.71339090000004"},
									{"Darwin","-12.4628198,130.84176939999998"},
									{"Sydney","-33.88,151.223733"},
									{"Wanaka","-44.6989381,169.13696199999997"},
									{"Wellington","-41.2965653,174.78522790000004"},
									{"Taupo","-38.6868975,176.06776280000003"},
									{"Bay of Islands","-35.28760969999999,174.09728220000004"}
									};
		
        for(String clusteritem[]: clusterdeals){
        	
        	String cluster_city = clusteritem[0].toString();//City name to string
        	
        	 // Only index 1, the coordinate string, creates a pin; index 0 is the city name read
        	 // above.
        	 for (int citycount = 0; citycount < clusteritem.length; citycount++)
        	 {
        		 if (citycount == 1){
        		 
        			 // Example: "-37.8,145.0" splits into -37.8 and 145.0. The marker uses the
        			 // doubles, while the stored location keeps float copies.
        			 String[] latlon =clusteritem[citycount].split(",");
        			 
        			 Double latitude = Double.parseDouble(latlon[0]);
        			 Double longitude = Double.parseDouble(latlon[1]);
        			 
        			 
        			 LocationXmlData clusterloc = new LocationXmlData();
        			 
        			 clusterloc.setAddress(cluster_city);
        			 clusterloc.setId(ctr_id+1);
        			 clusterloc.setLatitude(Float.parseFloat(latlon[0]));
        			 clusterloc.setLongitude(Float.parseFloat(latlon[1]));
        				 
        			dealMarkerLocations.add(clusterloc);
						
						// For the first row, the snippet is 2_2: a deals marker with pin id 2.
						map.addMarker(new MarkerOptions()
	                      .position(new LatLng(latitude, longitude))
	                         .icon(dealmarker)
	                         .snippet(DEALS_MARKER+"_"+(ctr_id+1))
	                         );
						
						
        		 } 
        		
        		ctr_id++;
        	
        	}
        }//end for_loop
		
	}
	
	//Adds the offers near the selected cluster pin
	class PlotNearOffersTask extends AsyncTask<Object, Integer, Return>{
		
		/**
		 * Inner task that fetches offers near the tapped city. onPreExecute clears the map and
		 * centres it on dealMarkLat/dealMarkLon; doInBackground calls the API and rewrites the
		 * custom tables and geoLocations_user; onPostExecute plots the results and redraws the
		 * city pins. activity is the instance that created it.
		 */
		final OffersMapActivity2 activity;
		
		protected ProgressDialog progressDialog;

		PlotNearOffersTask(OffersMapActivity2 activity)
		{
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
	
			// Clearing first means the city pins disappear until onPostExecute redraws them.
			map.clear();
			
			LatLng loc = new LatLng(dealMarkLat, dealMarkLon);	 
 			CameraUpdate cameraToMyLoc = CameraUpdateFactory.newLatLngZoom(loc, Constants.DEFAULT_MAP_ZOOM);
 			map.moveCamera(cameraToMyLoc);
			

 			// Without a pin name, the message shows the coordinates instead, such as -37.8 /
 			// 145.0.
 			if (clusterPinName == null)
 			{
 				clusterPinName = dealMarkLat+" / "+dealMarkLon;
 			}
 			
			// Indeterminate and not cancelable; it is dismissed in onPostExecute or onCancelled.
			progressDialog = ProgressDialog.show(activity, "Processing", "Plotting offers near "+clusterPinName, true, false);
		}//end onpreexec
		
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
	
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
		}
		
		@Override
		protected Return doInBackground(Object... params)
		{
			
			// Runs on a worker thread but reads the tables through the activity's open table
			// objects.
			List <Integer> categoriesAvail = new ArrayList<Integer>();
			
				// Replaced before the request, so after a failed request this field holds an empty
				// map.
				activity.geoLocations_user = new HashMap<LocationXmlData, GeoPoint>();
			     
				Return categories = activity.offersCatDb.getAll();
				
				String cat_filter = "";
				
				//Check the category selected here -------------------------------------------------------------------------------------
				if (categories.getStatus())
				{
					// Each category is reread by id to get its is_selected flag. Only flagged ids
					// go into categoriesAvail, the list sent to the API, and cat_filter is built
					// the same way as in plotOffersOnMap.
					for (OfferCategoryXmlData category : (List<OfferCategoryXmlData>) categories.getData()){
						
						//is_selected =1 is selected
						Return isSelectedCategory = activity.offersCatDb.getData(category.getOfferCategoryId());
						
						OfferCategoryXmlData selectedCategory = (OfferCategoryXmlData) isSelectedCategory.getData();
			    		
						if (selectedCategory.isSelected() == 1)
						{
							categoriesAvail.add(category.getOfferCategoryId());
					        
							if (cat_filter.length() == 0)
							{
								cat_filter = "offerCatId=" + category.getOfferCategoryId();
					        } else
							{
								cat_filter = String.format("%s OR %s", cat_filter, "offerCatId="+category.getOfferCategoryId());
					        }//end if1
					     }// end if2
					}//end for
				}//end 
			
			//---------------------------------------------------------------------------------------------------------------------------------	
			// New Offers by location API
		    //---------------------------------------------------------------------------------------------------------------------------------	
					
					double user_lat = activity.dealMarkLat;
					double user_lon = activity.dealMarkLon;
					
					// The search is around the city coordinates with a distance of 60 and the
					// fixed argument 100.
					double dist = 60;
					 
					//Get near offers by location
					Return getOffersByLoc = PokitPalApi.getOffersByLocation(activity.getApplicationContext(), 
							SharedPrefMgr.getString(activity, "sessionID"),
							categoriesAvail,
							user_lat,
							user_lon,
							(int) dist,
							100
							);
					
					String logMessage = ""+getOffersByLoc;
								
					if (getOffersByLoc != null && getOffersByLoc.getStatus())
					{
						List<GetOffersXmlData> offer_data;
	
		                	offer_data = (List<GetOffersXmlData>) getOffersByLoc.getData();
						
	                	String sizeMessage = "ccccccccsize of offer_data here: "+offer_data.size();
	                
							activity.offersList = new ArrayList<GetOffersXmlData>();
							activity.locationOffersMap = new HashMap<Integer, List<LocationXmlData>>();
							activity.newLocationMap = new NewLocationMap(activity);
							
							//To delete
							activity.customofferLocDb.delete(null, null);
							// All four custom tables are emptied before refilling, so they only
							// ever hold the latest search's offers. This happens only when the
							// request succeeded.
							activity.customoffersDb.delete(null, null);
							activity.customofferLocDb2.delete(null, null);
							activity.customoffersDb2.delete(null, null);
								
								for (GetOffersXmlData offer : offer_data){
									
									//Get location data from offer_data
									LocationsXmlData locationsData_notClearing = offer.getLocations();
									
									List<LocationIdXmlData> locationIds_and_data_notClearing = null;
									
									boolean go_tocreate_offer = false;
									
									// An offer with no location list, or an empty one, is neither
									// stored nor plotted, since go_tocreate_offer stays false.
									if ((locationsData_notClearing != null)  &&
										((locationIds_and_data_notClearing = locationsData_notClearing.getLocationIdXmlData()) != null) &&
				                         (locationIds_and_data_notClearing.size() > 0))
									{       
				                            for (LocationIdXmlData locationIdsItemXmlData : locationIds_and_data_notClearing)
				                            {
				                            	         for (LocationXmlData locationXmlData : locationIdsItemXmlData.getLocationXmlData())
				                                     {
				                                             // break exits only the innermost loop, so a
				                                             // cancelled task still works through the remaining
				                                             // location groups and offers.
				                                             if (isCancelled()){
				                                                     break;
				                                               }
				                                               
				                                             if (!activity.locationOffersMap.containsKey(offer.getId()))
				                                             {
				                                                     activity.locationOffersMap.put(offer.getId(), new ArrayList<LocationXmlData>());
				                                                     // This calls HashMap's own put(Integer, List),
				                                                     // because the argument is a list rather than the
				                                                     // subclass's append overload. The list is then
				                                                     // filled through get(...).add.
				                                                     activity.newLocationMap.put(offer.getId(), new ArrayList<LocationXmlData>());
				                                             }

				                                             activity.locationOffersMap.get(offer.getId()).add(locationXmlData);
				                                             activity.newLocationMap.get(offer.getId()).add(locationXmlData);


				                                     activity.offerLocation = locationXmlData.getAddress();
				                                     activity.offerLatitude = locationXmlData.getLatitude();
				                                     activity.offerLongitude = locationXmlData.getLongitude();
				                                     activity.offersId = offer.getId();
				                                     
				                                     
				                                     //Create offer location here
				                                     LocationXmlData locReg = new LocationXmlData();
				                                     
				                                     String locRegMds = activity.offerLocation;
				                                     
				                                     locReg.setAddress(activity.offerLocation);
				                                     locReg.setLatitude(activity.offerLatitude);
				                                     locReg.setLongitude(activity.offerLongitude);
				                                     // The stored location's id is the offer id, which is
				                                     // how the plotting methods find the offer for each
				                                     // location.
				                                     locReg.setId(activity.offersId);
				                                     
				                                     // GeoPoint uses integer microdegrees; for example,
				                                     // -37.5 becomes -37500000.
				                                     GeoPoint geopoint = new GeoPoint((int) (activity.offerLatitude * 1E6), (int) (activity.offerLongitude * 1E6));
				                                     
				                                     activity.geoLocations_user.put(locReg, geopoint);
				                                     
				                					 // Each location row is also written to
				                					 // customofferLocDb.
				                					 activity.customofferLocDb.create(locReg);
				                					 
				                                     go_tocreate_offer = true;
				                             }// end for

				                            }// end for

									}//end 1 if
	
								if (go_tocreate_offer){
									
									
									// An offer is written once to each offer table, however many
									// locations it has.
									activity.customoffersDb.create(offer);
				                 	activity.customoffersDb2.create(offer);
				                 	
									activity.offersList.add(offer);
								}
			
					    }//end for

								//Store the locations on the application for the main activity
								((TwitterApplication) activity.getApplication()).setGeoLocationsUser(activity.geoLocations_user);


						// geoLocations_user was saved on the application just above, so
						// plotStoredNearOffersToMap can redraw it later. Here customofferLocDb2 is
						// refilled with every location of every offer, keyed by offer id.
						if (activity.newLocationMap != null && activity.newLocationMap.size() > 0)
	                    {
	                            if(!activity.customofferLocDb2.isEmpty())
	                            {
	                            activity.customofferLocDb2.delete(null, null);
	                             }
	                            
	                           Set<Entry<Integer, List<LocationXmlData>>> entrySet = activity.newLocationMap.entrySet();
	                            
	                            for (Entry<Integer, List<LocationXmlData>> entry : entrySet) 
	                            {
	                                    Integer offerIdForLocation = entry.getKey();
	                                    List<LocationXmlData> locationXmlDataList = entry.getValue();
	                                    
	                                    if (locationXmlDataList != null && locationXmlDataList.size() > 0)
	                                    {
	                                            for (LocationXmlData locationXmlData: locationXmlDataList)
	                                            {
	
	                                       	 String log_store_this = "storing offer_id = "+offerIdForLocation;
	                                     	 String log_id = "locationXmlData.getId() = "+locationXmlData.getId();
	                                     	 
	                                            	activity.customofferLocDb2.create(locationXmlData, offerIdForLocation);
	                                           }
	                                    }
	                            }//end for
	                        } 
					 }//end if check location data was not null
								

			String log_unique_off_loc = ""+activity.geoLocations_user.size();
			String msgs = ""+activity.offersDb.getAll().getData().toString();
			
			// The returned status is the status of customoffersDb.getAll, not of the API request.
			Return unique_offers= activity.customoffersDb.getAll();

			String msgs_cus = ""+unique_offers.getData().toString();
			
			//Status checked in onPostExecute
			Return ret_plotDeals = new Return();
					if (unique_offers.getStatus())
					{
						ret_plotDeals.setStatus(true);
					}else{
						ret_plotDeals.setStatus(false);
					}//end if ret_plot

					String status_check = "Status of ret_plotDeals "+ret_plotDeals.getStatus();
				
				return ret_plotDeals;
		}

		@Override
		protected void onPostExecute(Return result)
		{
		    // On success, the near offers and then the city pins are drawn; the dialog is
		    // dismissed either way.
		    if (result.getStatus())
			{
		    	String offers_loc_error_msgs3 = ""+String.valueOf(activity.offersList);
		    	
		    	activity.plotNearOffersToMap();
                
                activity.plotDealMarkers();
			} 
		
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
		
		}//end postex

	}//end class PlotNearOffersTask

}
