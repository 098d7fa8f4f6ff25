/*
 * Shows a list of offers that can be swapped between three list views (main, starred and search
 * results) and rotates banner ads above them. onResume reads one-shot shared-preference flags and
 * the session location, then starts LoadOffersTask or GetLocationTask. loadOffersData runs off the
 * UI thread and fills offers_result from the local databases or from PokitPalApi. The tasks'
 * onPostExecute copies that result into offersList, and populateTable turns each offer into a
 * HashMap row for a SimpleAdapter. sortAZ and sortDistance reorder offersList in place in
 * background tasks, with featured offers first, and the table is then rebuilt. Search text
 * restarts a Timer, and SubmitSearchTask filters offersList on the UI thread into the search list.
 */
package com.belrorio.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.belrorio.login.database.datasource.CalendarDb;
import com.belrorio.login.database.datasource.CustomLocationDb2;
import com.belrorio.login.database.datasource.CustomOffersDb2;
import com.belrorio.login.database.datasource.NewsDb;
import com.belrorio.login.database.datasource.OffersCategoryDb;
import com.belrorio.login.database.datasource.OffersDb;
import com.belrorio.login.database.datasource.OffersLocationDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.Base64;
import com.belrorio.login.utils.CircularQueue;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.FlipAnimator;
import com.belrorio.login.utils.GeoMath;
import com.belrorio.login.utils.LegacyLastLocationFinder;
import com.belrorio.login.utils.MyLocation;
import com.belrorio.login.utils.OffersListAdapter;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.CampusXmlData;
import com.belrorio.login.xml.GetAdsXmlData;
import com.belrorio.login.xml.GetOffersXmlData;
import com.belrorio.login.xml.LocationXmlData;
import com.belrorio.login.xml.OfferCategoryXmlData;
import com.belrorio.login.xml.UserDetailsXmlData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The activity is the click listener for every menu, header and banner view, so onClick dispatches
 * on the view id. Screen state is spread over instance fields, static fields shared by all
 * instances, the Session, and SharedPrefMgr keys that other screens also set and clear.
 */
public class OffersListActivity3 extends Activity implements View.OnClickListener {
	
	//Offers Db
	static OffersDb offersDb;
	private OffersCategoryDb offersCatDb;
	
	OffersLocationDb offersLocDb;
	/**
	 * These two are created and closed around each use when the list shows the offers of a clicked
	 * map cluster pin, which the "hasClickedClusterPin" preference marks.
	 */
	CustomLocationDb2 customofferLocDb2;
	CustomOffersDb2 customoffersDb2;
	NewsDb newsDb;
	
	boolean blnTestClaim;
	/**
	 * loadOffersData writes this on a worker thread, and the onPostExecute of LoadOffersTask and
	 * FetchOffersTask reads it on the UI thread. A null value or a false status makes those tasks
	 * show the empty-list text instead of rows.
	 */
	Return offers_result;
	ListView lv_offer_details;
	ListView lv_offer_details_searched;
	/**
	 * viewListAdapter backs the main list and viewListAdaptercopy backs the search results. Each
	 * adapter wraps one of the row lists below, and those lists are rebuilt in place and then
	 * announced with notifyDataSetChanged, never replaced, so each adapter keeps pointing at its
	 * list.
	 */
	SimpleAdapter viewListAdapter, viewListAdaptercopy;
	private SimpleAdapter viewListAdapterstarred;
	boolean isFirstPass = true;
	EditText search_text;
	TextView txtOffersEmpty;
	List<String> searchStrings = new ArrayList<String>();
	static String searchTerm;
	List<Integer> category_ids;
	/**
	 * This is an instance field, not a local, so in populateTable an offer whose read-status
	 * lookup fails takes the value left by the previous row. Before any lookup succeeds, that
	 * value is "1". populateTableCustomOffers uses it as it stands for every row.
	 */
	String readStatus = "1";
	
	/**
	 * This holds the id of the last offer tapped in the main or starred list. updateItemAtPosition
	 * uses it to look up and store that offer's read status.
	 */
	int id_offer_click;
	
	/**
	 * This stays true until updateAds shows its first ad. Only later rotations compare the
	 * dequeued ad with the id stored under "AdId".
	 */
	private boolean first_run;
	
	private FrameLayout llydiscountswrapper; 
	private LinearLayout llyFave;
	FrameLayout frmFind;
	private LinearLayout llyofferslist;
	private LinearLayout llyofferslist2;
	
	private LinearLayout header, header_second;
	
	private View lly_offer_details;
	private View lly_offer_details_searched;
	private View lly_offer_details_starred;
	
	FetchOffersTask fetchOffersTask;
	FetchCustomOffersTask fetchCustomOffersTask;
	LoadOffersTask loadOffersTask;
	GetLocationTask getLocationTask;
	/**
	 * The value is -1 until a row is tapped. After that it holds the tapped row's position, which
	 * is passed to the detail screen.
	 */
	int selectedPosition = -1;
	
	private ListView lv_offer_details_starred;
	
	private String parent_activity = "";
	List<GetOffersXmlData> offersData = null;
	/**
	 * This is the working list behind all three list views. It is a CopyOnWriteArrayList, so the
	 * sort tasks can clear and refill it on a worker thread while UI-thread loops iterate over a
	 * snapshot without a ConcurrentModificationException.
	 */
	CopyOnWriteArrayList<GetOffersXmlData> offersList = null;
	
	/**
	 * This is the email that keys the per-offer "updatedNewBadge_" flags. It falls back to
	 * Session.getEmailAddress when the stored preference is null or empty.
	 */
	static String uname;
	
	/**
	 * These hold one row map per visible row, for the main, search and starred lists in that
	 * order. Each map holds string values only, because SimpleAdapter binds text.
	 */
	ArrayList<HashMap<String, String>> hashMapListForListView = new ArrayList<HashMap<String, String>>();
	final ArrayList<HashMap<String, String>> hashMapListForListViewcopy = new ArrayList<HashMap<String, String>>();
	private final ArrayList<HashMap<String, String>> hashMapListForListViewstarred = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Both values start at 999, which is outside any real latitude or longitude. onResume,
	 * GetLocationTask, or sortDistance when locationFound is false copy a real fix into them
	 * before distances are measured from them.
	 */
	double phone_latitude = 999;
	double phone_longitude = 999;
	
	/**
	 * A location callback or a path that already knows the fix sets this. While it is false,
	 * sortDistance first copies the session location into phone_latitude and phone_longitude.
	 */
	boolean locationFound = false;
	boolean loadOfferList = false;
	boolean just_20 = false;
	
	private static final boolean UNREAD = false; 
	private static final boolean READ = true; 
	private final static String TAG = "OffersListActivity3";
	
	private boolean isCallFave = false;
	boolean isCallFind = false;
	/**
	 * setSortIcon takes one of these keys to choose which group of icons is lit: the A-Z list
	 * icon, the find-me icon or the favourites icon.
	 */
	private static final int BY_ALPHA = 1;
	private static final int BY_DISTANCE = 2;
	private static final int BY_STARRED = 3;
	
	boolean isOffers = false;
	
	//FOR ADS
	private ImageView imageView1;
	private ImageView imageView2;
	 
	/**
	 * This handler posts to the main thread, so showAdsContentOperation can touch the banner
	 * views. onStop and onPause remove its callbacks, which stops rotation while the screen is
	 * hidden.
	 */
	private final Handler adsHandler = new Handler();
	 
	/**
	 * This queue is static, so it outlives any one activity instance. onCreate fills it from AdsDb
	 * only when the session queue is empty, and then stores it in the Session.
	 */
	private static CircularQueue adsData = new CircularQueue();
	/**
	 * updateAds dequeues from this queue. onCreate takes it from Session.getAdsData, and
	 * setAdBanners and onResume test it for emptiness before starting rotation.
	 */
	private CircularQueue adsQueue;
	private AdsDb adsDb;
	Vibrator vibr;
	/**
	 * Substring checks on this URL for "base", "vocation" and "urbanest" choose which header, menu
	 * and label are shown. In defaultToALocation they also decide between the fixed coordinates
	 * and the campus fallback.
	 */
	private String apiURL;
	
	private MyLocation myLocation;
	private AlertDialog alertDialog;
	CalendarDb calDb;
	public static ProgressDialog pd;
	
	// rotates the banner ads
	private final Runnable showAdsContentOperation = new Runnable() {
		@Override
		public void run() {
			// After showing the next ad, the runnable posts itself again. 10000*30 ms is 300,000
			// ms, so a new banner appears every five minutes until the callbacks are removed.
			updateAds();
			adsHandler.postDelayed(this, 10000*30);
		}
	};
	
	/**
	 * MyLocation calls this callback after onResume asks it for a location. A non-null fix is
	 * stored in the Session, and any running FetchOffersTask is cancelled and replaced, so only
	 * the newest location drives a fetch. A null fix is ignored.
	 */
	private final MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
        @Override
        public void gotLocation(final Location location) {
        	
        	Log.e("What is this locatoin", "<<" + location + ">>");
        	
        	if(location != null){
	        	Session.setCurrentLocation(location);
				locationFound = true;
				
				if(fetchOffersTask != null){
					fetchOffersTask.cancel(true);
					fetchOffersTask = null;
				}
				fetchOffersTask = new FetchOffersTask();
				fetchOffersTask.execute();
	          }
        }
    };
    
    /**
     * loadOffersData calls this when the session has no location. For offers builds or "base" URLs
     * it stores fixed coordinates. Otherwise it uses the user's campus coordinates, fetching user
     * details from the API first when the session lacks them. The values go through the
     * currentLatitude and currentLongitude preferences, and the Location is built from what is
     * read back. When no campus is found, the session location stays null.
     */
    private void defaultToALocation(){
    	Location loc = null;
    	
    	if(isOffers || apiURL.contains("base")){
    		loc = new Location("dummyphoneloc");
    		SharedPrefMgr.setDouble(this, "currentLatitude", -33.88);
    		SharedPrefMgr.setDouble(this, "currentLongitude", 151.22);
    		loc.setLatitude(SharedPrefMgr.getDouble(this, "currentLatitude"));
    		loc.setLongitude(SharedPrefMgr.getDouble(this, "currentLongitude"));
    		
    		Session.setCurrentLocation(loc);
    	}else{
    		UserDetailsXmlData userDetails = null;
    		if(Session.getUserData() == null){
    			// This is a network call. It is allowed here because loadOffersData, the only
    			// caller, runs inside AsyncTask.doInBackground.
    			Return result = PokitPalApi.getUserDetails(this, SharedPrefMgr.getString(this, "sessionID"));
    			
        		if (result != null && result.getStatus()) {
					userDetails = (UserDetailsXmlData) result.getData();
					Session.setUserData(userDetails);
				}
    		}else{
    			userDetails = Session.getUserData();
    		}
    		
    		CampusXmlData campusDetails = null;
			if(Session.getCampusDataSession() != null && userDetails != null){
				// The campus session data is a map keyed by campus id. An id that is not in the
				// map leaves campusDetails null, and then no location is set.
				campusDetails = (CampusXmlData) Session.getCampusDataSession().get(userDetails.getCampusId());
			}
			
			if(campusDetails != null){
				loc = new Location("dummyphoneloc");
				
				SharedPrefMgr.setDouble(this, "currentLatitude", campusDetails.getCampusLatitude());
	    		SharedPrefMgr.setDouble(this, "currentLongitude", campusDetails.getCampusLongitude());
	    		loc.setLatitude(SharedPrefMgr.getDouble(this, "currentLatitude"));
	    		loc.setLongitude(SharedPrefMgr.getDouble(this, "currentLongitude"));
	    		
	    		Session.setCurrentLocation(loc);
			}
    	}
    	
    	if(Session.getCurrentLocation() != null){
    		Log.d(TAG, "and i got lat of = " + Session.getCurrentLocation().getLatitude() + " and a long of = " + Session.getCurrentLocation().getLatitude() );
    	}
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offers_list3);

		Constants.checkAndRestoreCurentLocation(TAG);
		
		offersCatDb = new OffersCategoryDb(this);
		offersDb = new OffersDb(this);
		offersLocDb = new OffersLocationDb(this);
		newsDb = new NewsDb(this);
		
		adsDb = new AdsDb(this);
		uname = SharedPrefMgr.getString(this, "emailAddress");
		  
		Log.d(TAG,"logging what delivers the username here using SharedPrefMgr.getString(OffersListActivity3.this, 'emailAddress') ==> " + SharedPrefMgr.getString(this, "emailAddress"));
		Log.d(TAG,"logging what delivers the username here using Session.getEmailAddress(OffersListActivity3.this) ==> " + Session.getEmailAddress(this));
		
		// A null or empty stored email falls back to the session's email, so the badge keys built
		// later always have some user part.
		if(uname == null || "".equalsIgnoreCase(uname)){
			uname = Session.getEmailAddress(this);
		}
		
		Log.d(TAG,"and logging the uname here  = " + uname);
		
		LegacyLastLocationFinder lastLocationFinder;

		lastLocationFinder = new LegacyLastLocationFinder(this);

		// This listener only stores the fix in the Session and sets locationFound. Unlike
		// locationResult, it starts no fetch.
		locationListener = new LocationListener() {
			
			public void onLocationChanged(Location location) {
				if (location != null) {
					Log.e("We got a location", "" + location);
					Session.setCurrentLocation(location);
					locationFound = true;
				}
			}
			
			public void onProviderDisabled(String provider) {
			}
			
			public void onProviderEnabled(String provider) {
			}
			
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			
		};
		
		lastLocationFinder.setChangedLocationListener(locationListener);
		
		Log.d(TAG, "offersDb.isEmpty():  " + offersDb.isEmpty());
		Log.d(TAG, "checking the session id here = " + (SharedPrefMgr.getString(this, "sessionID") != null));
		
		vibr =  ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
		// The flag is reset at each creation, so the "cooking your multi-location offers" toast
		// shows once per activity instance. Later blocked taps only vibrate.
		SharedPrefMgr.setBool(this, "hasToastedVib", false);
		
		apiURL = Config.getUrlApi(OffersListActivity3.this);
		
		SharedPrefMgr.setBool(this, "dontShowGpsDisabledDialog", false);
		SharedPrefMgr.setBool(this, "hasLoadedOffersOnce", false);
		
		Crittercism.setUsername(Session.getEmailAddress(this));
		
		//for ads
		first_run = true;
		// With Reload true and FromEmail false, the first onResume takes the full loading branch.
		// sort_alpha true makes the next category-change reload in runFave sort A-Z.
		SharedPrefMgr.setBool(this, "Reload", true);
		SharedPrefMgr.setBool(this, "FromEmail", false);
		SharedPrefMgr.setBool(this, "sort_alpha", true);
		
		//FOR ADS
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView1.setOnClickListener(this);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView2.setOnClickListener(this);
		
		/* START  Click Listener for all Buttons */
		llydiscountswrapper = (FrameLayout) findViewById(R.id.llydiscountswrapper);
		// One listener object serves every button, and onClick tells them apart by view id.
		// Registering the same id twice just sets the same listener again.
		llydiscountswrapper.setOnClickListener(OffersListActivity3.this);
		 
		llyFave = (LinearLayout) findViewById(R.id.llyFave);
		llyFave.setOnClickListener(OffersListActivity3.this);
		
		frmFind = (FrameLayout) findViewById(R.id.frmFind);
		frmFind.setOnClickListener(OffersListActivity3.this);		
		findViewById(R.id.frmFind).setOnClickListener(OffersListActivity3.this);
		findViewById(R.id.OffersMapWrapper).setOnClickListener(OffersListActivity3.this);
		findViewById(R.id.OffersDialogWrapper).setOnClickListener(OffersListActivity3.this);
		findViewById(R.id.VoucherWrapper).setOnClickListener(OffersListActivity3.this);
		findViewById(R.id.DiscountsWrapper).setOnClickListener(OffersListActivity3.this);
		findViewById(R.id.llybtnDiary).setOnClickListener(OffersListActivity3.this);
		findViewById(R.id.NewsWrapper).setOnClickListener(OffersListActivity3.this);
		findViewById(R.id.llyFave).setOnClickListener(OffersListActivity3.this);
		findViewById(R.id.MoreWrapper).setOnClickListener(OffersListActivity3.this);
		findViewById(R.id.DiscountsWrapper2).setOnClickListener(OffersListActivity3.this);
		findViewById(R.id.llybtnDiary2).setOnClickListener(OffersListActivity3.this);
		findViewById(R.id.NewsWrapper2).setOnClickListener(OffersListActivity3.this);
		findViewById(R.id.FaveWrapper2).setOnClickListener(OffersListActivity3.this);
		findViewById(R.id.MoreWrapper2).setOnClickListener(OffersListActivity3.this);
		findViewById(R.id.imgLogoDashboard).setOnClickListener(OffersListActivity3.this);
		/* END  Click Listener for all Buttons */

		header_second = (LinearLayout) findViewById(R.id.header2);
		lly_offer_details = findViewById(R.id.lly_offer_details);
		
		lv_offer_details = (ListView) findViewById(R.id.lv_offer_details);
		lv_offer_details.setEmptyView(findViewById(R.id.lly_offer_details_empty));
		
		LayoutInflater inflater = (LayoutInflater)this.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		
		View vwFooter = inflater.inflate(R.layout.offers_list_row_seperator, null, false);
		
		// The footer is added before setAdapter, which older ListView versions require for
		// addFooterView. The false argument makes the footer row not selectable.
		lv_offer_details.addFooterView(vwFooter, null, false);
		
		lly_offer_details_searched = findViewById(R.id.lly_offer_details_searched);
		lv_offer_details_searched = (ListView) findViewById(R.id.lv_offer_details_searched);
		lv_offer_details_searched.setEmptyView(findViewById(R.id.lly_offer_details_searched_empty));
		
		lly_offer_details_starred = findViewById(R.id.lly_offer_details_starred);
		lv_offer_details_starred = (ListView) findViewById(R.id.lv_offer_details_starred);
		lv_offer_details_starred.setEmptyView(findViewById(R.id.lly_offer_details_starred_empty));
		
		RelativeLayout rl_offers = (RelativeLayout) findViewById(R.id.Rl_imgBannerAds);
		rl_offers.setBackgroundResource(R.color.header_background);
		
		header = (LinearLayout) findViewById(R.id.header);
		header.setBackgroundResource(R.color.header_background);
		
		isOffers = Config.isPokitPalOffers(this);
		
		// Offers builds and "vocation" URLs hide the diary button. "base" URLs hide both menus,
		// show the base header and second header, and wire the base buttons into onClick.
		if(isOffers || apiURL.contains("vocation")){
			findViewById(R.id.llybtnDiary).setVisibility(View.GONE);

			findViewById(R.id.NewsWrapper).setOnClickListener(OffersListActivity3.this);
			findViewById(R.id.DiscountsWrapper).setOnClickListener(OffersListActivity3.this);
			findViewById(R.id.llyFave).setOnClickListener(OffersListActivity3.this);
			findViewById(R.id.MoreWrapper).setOnClickListener(OffersListActivity3.this);
			
		}else if(apiURL.contains("base")){

			findViewById(R.id.llyMenu).setVisibility(View.GONE);
			findViewById(R.id.llyMenu2).setVisibility(View.GONE);
			findViewById(R.id.header_offers_base).setVisibility(View.VISIBLE);
			
			findViewById(R.id.NewsWrapperBase).setOnClickListener(OffersListActivity3.this);
			findViewById(R.id.BookingsWrapperBase).setOnClickListener(OffersListActivity3.this);
			findViewById(R.id.JobsWrapperBase).setOnClickListener(OffersListActivity3.this);
			findViewById(R.id.MoreWrapperBase).setOnClickListener(OffersListActivity3.this);
			
			findViewById(R.id.header_second_base_fave).setVisibility(View.GONE);
			
			findViewById(R.id.OffersMapWrapperBase).setOnClickListener(OffersListActivity3.this);
			findViewById(R.id.OffersListWrapperBase).setOnClickListener(OffersListActivity3.this);
			findViewById(R.id.FindMeWrapperBase).setOnClickListener(OffersListActivity3.this);
			findViewById(R.id.OffersDialogWrapperBase).setOnClickListener(OffersListActivity3.this);
			findViewById(R.id.FavesWrapperBase).setOnClickListener(OffersListActivity3.this);
			
			findViewById(R.id.imgLogoDashboardBase).setOnClickListener(OffersListActivity3.this);
			findViewById(R.id.BookingsWrapperBase).setOnClickListener(OffersListActivity3.this);
			findViewById(R.id.JobsWrapperBase).setOnClickListener(OffersListActivity3.this);
			findViewById(R.id.MoreWrapperBase).setOnClickListener(OffersListActivity3.this);
			
			findViewById(R.id.header_second_offers).setVisibility(View.GONE);
			findViewById(R.id.header_second_base).setVisibility(View.VISIBLE);
			findViewById(R.id.header_second_base_fave).setVisibility(View.GONE);
			
			findViewById(R.id.OffersMapWrapperBase).setOnClickListener(OffersListActivity3.this);
			findViewById(R.id.OffersListWrapperBase).setOnClickListener(OffersListActivity3.this);
			findViewById(R.id.FindMeWrapperBase).setOnClickListener(OffersListActivity3.this);
			findViewById(R.id.OffersDialogWrapperBase).setOnClickListener(OffersListActivity3.this);
			findViewById(R.id.FavesWrapperBase).setOnClickListener(OffersListActivity3.this);
		}
		
		if(apiURL.contains("urbanest")){
			((TextView) findViewById(R.id.txtOffers)).setText("uReward");
		}
		
		search_text = (EditText)findViewById(R.id.search_text);				
			
		search_text.addTextChangedListener(textWatcher);		
		
		// The from-array has four keys but the to-array has only two view ids. SimpleAdapter pairs
		// them by position, so txtOfferName and txtOfferCompany are bound to the name and company
		// views.
		viewListAdapter = new OffersListAdapter(this, hashMapListForListView,
		R.layout.offers_list_row_content,
		new String[] {"txtOfferName", "txtOfferCompany", "txtOfferCatName", "txtIsRead"},
		new int[] {R.id.txtOfferName, R.id.txtOfferCompany});
		
		viewListAdaptercopy = new OffersListAdapter(this, hashMapListForListViewcopy,
		R.layout.offers_list_row_content,
		new String[] {"txtOfferName", "txtOfferCompany", "txtOfferCatName", "txtIsRead"},
		new int[] {R.id.txtOfferName, R.id.txtOfferCompany});
		
		viewListAdapterstarred = new OffersListAdapter(this, hashMapListForListViewstarred,
		R.layout.offers_list_row_content,
		new String[] {"txtOfferName", "txtOfferCompany", "txtOfferCatName", "txtIsRead"},
		new int[] {R.id.txtOfferName, R.id.txtOfferCompany});
		
		lv_offer_details.setAdapter(viewListAdapter);
		lv_offer_details_starred.setAdapter(viewListAdapterstarred);
		lv_offer_details_searched.setAdapter(viewListAdaptercopy);
		
		// The offer is looked up in offersList by the id shown in the clicked row. The offer id
		// from the row is kept for updateItemAtPosition.
		// offersListId tells the detail screen which list was open: 1 main, 2 starred, 3 search.
		OnItemClickListener mMessageClickedHandler = new OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, long id) {
            		
            		Bundle bundle = new Bundle();
            		
            		// The row's hidden txtOfferID view must hold an integer. Integer.parseInt
            		// throws NumberFormatException on empty or non-numeric text.
            		String itemClickedId = ((TextView) v.findViewById(R.id.txtOfferID)).getText().toString();
            		   
            		id_offer_click = Integer.parseInt(itemClickedId);
            			
		            // The offer is found by id rather than by position, so the footer row and
		            // reordering by the sort tasks cannot select the wrong offer. An id that is no
		            // longer in offersList makes the tap do nothing.
		            GetOffersXmlData offersXmlData = findOfferById(id_offer_click);
		            if (offersXmlData == null) {
		            	return;
		            }
		            	
		            selectedPosition = position;
		            	
		            // The offer is tagged with the build type, "1" for offers builds and "0"
		            // otherwise, before it is serialized into the bundle for the detail screen.
		            offersXmlData.setIsOfferFromPokitpal(isOffers ? "1" : "0");
					
					bundle.putSerializable("offersXmlData", offersXmlData);
					bundle.putBoolean("hasVisited", false);
						
					int offersListId = 1;
						
					if (lv_offer_details.getVisibility() == View.VISIBLE) 
						offersListId = 1;
					else if (lv_offer_details_starred.getVisibility() == View.VISIBLE)
						offersListId = 2;
					else if (lv_offer_details_searched.getVisibility() == View.VISIBLE)
						offersListId = 3;
						
					bundle.putInt("offersListId", offersListId);
					bundle.putInt("selectedPosition", selectedPosition);
						
					Log.e(TAG, "xxxSearch_text.getText(): "+search_text.getText());
					bundle.putString("searchTerm", search_text.getText().toString());
						
				    Intent myintent = new Intent(v.getContext(), OffersDetailsActivity3.class);
				    myintent.putExtras(bundle);
				    // The detail screen is started with request code 0. On return, onResume reacts
				    // to the "deletedOffer" and "updatedNewBadge" preferences, which can remove
				    // the row or trigger a re-sort.
				    startActivityForResult(myintent, 0);
				    overridePendingTransition(R.anim.in_from_right, 0);
            }
        };
        
        lv_offer_details.setOnItemClickListener(mMessageClickedHandler);
        
        OnItemClickListener mMessageClickedHandler2 = new OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, long id) {
            		
            		Bundle bundle = new Bundle();
            			
		            GetOffersXmlData offersXmlData = (GetOffersXmlData) offersList.get(position-1);
		            	
		            selectedPosition = position;
		            	
		            offersXmlData.setIsOfferFromPokitpal(isOffers ? "1" : "0");
					
					bundle.putSerializable("offersXmlData", offersXmlData);
					bundle.putBoolean("hasVisited", false);
						
					int offersListId = 1;
						
					if (lv_offer_details.getVisibility() == View.VISIBLE) 
						offersListId = 1;
					else if (lv_offer_details_starred.getVisibility() == View.VISIBLE)
						offersListId = 2;
					else if (lv_offer_details_searched.getVisibility() == View.VISIBLE)
						offersListId = 3;
						
					bundle.putInt("offersListId", offersListId);
					bundle.putInt("selectedPosition", selectedPosition);
					bundle.putString("searchTerm", search_text.getText().toString());
						
				    Intent myintent = new Intent(v.getContext(), OffersDetailsActivity3.class);
				    myintent.putExtras(bundle);
				    startActivityForResult(myintent, 0);
				    overridePendingTransition(R.anim.in_from_right, 0);
            }
        };
        
        // The starred list reuses the main handler, which looks the offer up by id in offersList.
        // runFave(true) fills offersList with the starred offers, so the tapped id is found there.
        lv_offer_details_starred.setOnItemClickListener(mMessageClickedHandler);
        
        OnItemClickListener mMessageClickedHandlerForSearch = new OnItemClickListener() {
            // Search rows always report list id 3, pass the raw position and set hasAds. The
            // detail screen is started with startActivity, not for a result.
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, long id) {
            		
            		Bundle bundle = new Bundle();
	            		
		            // The lookup by id works here because the search rows are built from
		            // offersList itself by SubmitSearchTask. An id that has since left offersList
		            // ignores the tap.
		            GetOffersXmlData offersXmlData = findOfferById(Integer.parseInt(((TextView) v.findViewById(R.id.txtOfferID)).getText().toString()));
		            if (offersXmlData == null) {
		            	return;
		            }
		            	
		            selectedPosition = position;
					
					bundle.putSerializable("offersXmlData", offersXmlData);
					bundle.putBoolean("hasVisited", false);
						
					int offersListId = 3;
						
					bundle.putInt("offersListId", offersListId);
					bundle.putInt("selectedPosition", position);
					bundle.putBoolean("hasAds", true); 
					bundle.putString("searchTerm", search_text.getText().toString());
						
				    Intent myintent = new Intent(v.getContext(), OffersDetailsActivity3.class);
				    myintent.putExtras(bundle);
				    startActivity(myintent);
				    overridePendingTransition(R.anim.in_from_right, 0);
            }
        };
        
        lv_offer_details_searched.setOnItemClickListener(mMessageClickedHandlerForSearch);
        
        // When the session has no ads, the queue is filled from AdsDb and stored back into the
        // Session. If the database read fails, the banner is hidden and its rotation removed.
        adsQueue = Session.getAdsData();
        
        if(adsQueue.isEmpty()){
        	Return result = adsDb.getAll();
        	
        	if(result != null && result.getStatus()){
        		List<GetAdsXmlData> listAds = (List<GetAdsXmlData>)result.getData();
	        	for(GetAdsXmlData ads : listAds){
	    			adsData.enqueue(ads);
	    		}
	    		Session.setAdsData(adsData);
	    		adsQueue = Session.getAdsData();
        	}else{
        		adsHandler.removeCallbacks(showAdsContentOperation);
			    findViewById(R.id.Rl_imgBannerAds).setVisibility(View.GONE);
        	}
        }
        
        calDb = new CalendarDb(this);
        	
        // Calendars are loaded in the background only for offers builds or "base" URLs, and only
        // while CalendarDb holds no calendar ids.
        if((isOffers || apiURL.contains("base")) && calDb.getAllCalendarIds().length() == 0){
        	new LoadCalendars().execute();
        }
    }
    
	 //FOR THE ADS
	 final void updateAds(){
		 
		// The method takes the next ad from adsQueue, decodes its image from app-private storage,
		// and flips it into the ImageView that is not showing. It then stores the ad for
		// setAdBanners and onClick, and reports an impression. It runs on the main thread through
		// adsHandler.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.Rl_imgBannerAds);
		 
		Object obj = null;
		
		try{
			// The first call shows the queue's next ad as it is. Later calls compare against
			// "AdId", the id of the ad shown last, which this method writes once the image has
			// decoded.
			if(first_run){
				 obj = adsQueue.dequeue();
				 first_run = false;
				 Log.e("first_run", "first_run = " + first_run );
			 }else{
				 int getReg_id = SharedPrefMgr.getInt(this, "AdId");
				 obj = adsQueue.dequeue();
				 
				 int adid = ((GetAdsXmlData)obj).getId();
				 int c = 0;
				 // skip the ad shown last time, at most three times
				 while(getReg_id == adid && c < 3)
				 {
					 obj = adsQueue.dequeue();
					 adid = ((GetAdsXmlData)obj).getId();
					 c++;
				 }
			}
		 } catch (Exception e){
			 // Dequeue or cast failures are logged. If the failure came before any dequeue
			 // returned, obj stays null and the banner is left as it was.
			 Log.e(this.getClass().getName(), "" + e.toString());
		 }
		 if(obj != null)
		 {
			 GetAdsXmlData adsXmlData = (GetAdsXmlData)obj;
			 
			 String fileName;
				
			 
			 // One try covers everything from opening the file to logging the impression. A
			 // missing file or a failed decode ends the attempt without a message, and the
			 // previous banner stays.
			 try{
				 fileName = adsXmlData.getImage();
				 // The image name comes from the ad record, and openFileInput opens it from the
				 // app's private files directory. The stream is closed in finally even when
				 // decoding throws.
				 FileInputStream fis = openFileInput(fileName);
				 Bitmap b;
				 try {
					 b = BitmapFactory.decodeStream(fis);
				 } finally {
					 fis.close();
				 }
				 
				  // The bitmap is re-encoded as JPEG at quality 100 and stored Base64-encoded,
				  // together with the ad URL. setAdBanners can then show the same banner on the
				  // next resume without reading the file.
				  ByteArrayOutputStream baos = new ByteArrayOutputStream();
				  b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				  SharedPrefMgr.setInt(this, "AdId", adsXmlData.getId());
	
				  SharedPrefMgr.setString(this, "BannerImage_BitMap", (Base64.encodeBytes(baos.toByteArray())));
				  SharedPrefMgr.setString(this, "BannerImage_Tag", adsXmlData.getUrl());
				  
				  // When imageView2 is GONE, the ad goes into imageView2 and FlipAnimator is built
				  // from imageView1 to imageView2. Otherwise the roles swap. The last two
				  // arguments are half the target's width and height, the centre of the flip.
				  if(imageView2.getVisibility() == View.GONE)
					 {
				       imageView2.setImageBitmap(b);
				       imageView2.setTag(adsXmlData.getUrl());

					    FlipAnimator flipAnimator = new FlipAnimator(imageView1, imageView2, imageView2.getWidth() / 2, imageView2.getHeight() / 2);
					    layout.startAnimation(flipAnimator);
					 }
					 
					 else
					 {
					    imageView1.setImageBitmap(b);
					    imageView1.setTag(adsXmlData.getUrl());
					    FlipAnimator flipAnimator = new FlipAnimator(imageView2, imageView1, imageView1.getWidth() / 2, imageView1.getHeight() / 2);
					    layout.startAnimation(flipAnimator);
					 }
				  
				  // For an ad without a video, the stored URL and title are set to empty strings.
				  // onClick reads the empty URL as a plain link and opens the ad's page instead of
				  // the player.
				  if(adsXmlData.getVideo() != null)
					{
					  	Log.i(TAG, "and the video link for this is: " + adsXmlData.getVideo());
					  	Log.i(TAG, "and the video title for this is: " + adsXmlData.getName());
						SharedPrefMgr.setString(this, "BannerVideoURL", adsXmlData.getVideo());
						SharedPrefMgr.setString(this, "BannerVideoTitle", adsXmlData.getName());
					}
					else
					{
						Log.i(TAG, "this is null video: " + adsXmlData.getVideo());
						Log.e(TAG, "and the video title for this is: " + adsXmlData.getName());
						SharedPrefMgr.setString(this, "BannerVideoURL", "");
						SharedPrefMgr.setString(this, "BannerVideoTitle", "");
					}
				 
				 
				 	  // The Flurry event and the server impression are sent only when the app
				 	  // label differs from the test-account label string.
				 	  if(!getString(getApplication().getApplicationInfo().labelRes).equals("PP-Test Account"))
					  {
						  FlurryAgent.logEvent("Ad_Impressions");
	
						  final LogImpression mLogImpression = new LogImpression();
						  mLogImpression.execute();
					  }
			  }catch (Exception e) {
				  
			 }
		 }
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Start Flurry session    
		FlurryAgent.onStartSession(this, Config.getFlurryId(OffersListActivity3.this)); 
		
	}
	/**
	 * Removing the callbacks stops the five-minute rotation while the activity is not visible.
	 * onResume restarts it through setAdBanners or postDelayed.
	 */
	@Override
	public void onStop(){
		super.onStop();
		
		if(adsHandler != null)
		    adsHandler.removeCallbacks(showAdsContentOperation);
		
		FlurryAgent.onEndSession(this);
	}
    
    /**
     * Each time the activity returns, this method applies pending changes from other screens and
     * decides whether to reload. A deleted offer is removed from the main rows. A read-status
     * change re-sorts the list. When Reload is set, extras and one-shot flags choose between the
     * favourites view, replaying a tap, the custom pin offers, or a location-dependent load of
     * offers.
     */
    @Override
	public void onResume() {
		super.onResume();
		
		Log.i(TAG, "is there a category changes here + " + SharedPrefMgr.getBool(this, "hasCategoryChanges"));
		
		// The activity is about to become visible.
		AppEventsLogger.activateApp(this);
	
		//create db instances
		offersCatDb = new OffersCategoryDb(this);
		// The database helpers are recreated on every resume, replacing those made in onCreate, so
		// later reads use fresh instances.
		offersDb = new OffersDb(this);
		offersLocDb = new OffersLocationDb(this);
		newsDb = new NewsDb(this);
		
		adsDb = new AdsDb(this);
		
		// "deletedOffer" holds the id of an offer removed elsewhere, or 0 when there is none. The
		// matching row is removed from the main list without a reload, and the key is reset to 0
		// so this happens once.
		int getReachDeletedOffer = SharedPrefMgr.getInt(this,"deletedOffer");

	    if(getReachDeletedOffer > 0){
	    	Log.i(TAG, "Now delete this offerid = " + SharedPrefMgr.getInt(this,"deletedOffer"));
	    	
			boolean hasFound = false;
			// indexToRemove is incremented before each row is searched, so after a match the row's
			// index is indexToRemove minus 1. For example, a match in the third row leaves it at
			// 3, and index 2 is removed.
			int indexToRemove = 0;
			
			for(HashMap<String, String> toRemodeMap : hashMapListForListView){
				indexToRemove++;
				for(Map.Entry<String, String> property : (Set<Map.Entry<String, String>>) toRemodeMap.entrySet()) {
					String key = property.getKey();
					String offerId = property.getValue();
					Log.i(TAG, "key: "+key+"  value: "+offerId);
					// Rows store the id as a decimal string from Integer.toString, so parseInt
					// reads it back. Only the "txtOfferID" entry is compared, whatever the map's
					// iteration order.
					if("txtOfferID".equalsIgnoreCase(key) && SharedPrefMgr.getInt(this,"deletedOffer") == Integer.parseInt(offerId)){
						hasFound = true;
						Log.i(TAG, "we will be removing the key = " +key + " with value = " + offerId);
						Log.i(TAG, "which is at index = " + (indexToRemove-1));
						break;
					}
				}
				
				if(hasFound){
					break;
				}
			}
			
			if(hasFound){
				hashMapListForListView.remove((indexToRemove-1));
			}
			
			viewListAdapter.notifyDataSetChanged();
			
			SharedPrefMgr.setInt(this, "deletedOffer", 0);
	    	
	    }else{
	    	// When nothing was deleted, a read-status change from the detail screen re-sorts the
	    	// list in the mode used last. The sort task then repopulates the rows with fresh read
	    	// flags.
	    	if(SharedPrefMgr.getBool(this, "updatedNewBadge")){
	    		SharedPrefMgr.setBool(this, "updatedNewBadge", false);
	    		
	    		if(SharedPrefMgr.getBool(this, "isOnAlphaSorting")){
	    			new SortAlphaTask().execute();
	    		}else{
	    			new SortDistanceTask().execute();
	    		}
	    	}
	    }
       
		// A full reload happens only when Reload is set and the screen was not opened from email,
		// or when a favourite click is pending. Otherwise Reload is set again and only the last
		// banner is restored, keeping the current rows.
		if((SharedPrefMgr.getBool(this, "Reload") && SharedPrefMgr.getBool(this, "FromEmail") == false) || SharedPrefMgr.getBool(this, "fave_click") == true){

			// Each extra is read in its own try. A missing key makes extras.get return null and
			// toString throw, which skips only that value.
			Bundle extras = getIntent().getExtras(); 
		    if(extras != null){
		    	try{
		    		parent_activity =  extras.getString("calledFrom");
		    	}catch(Exception e){
		    		Log.e(getClass().getName(), ""+e.toString());
		    	}
		    	try{
		    		isCallFave = Boolean.parseBoolean(extras.get("isCallFave").toString());
		    	}catch(Exception e){
		    		Log.e(getClass().getName(), ""+e.toString());
		    	}
		    	try{
		    		isCallFind =  Boolean.parseBoolean(extras.get("click_findme").toString());
		    	}catch(Exception e){
		    		Log.e(getClass().getName(), ""+e.toString());
		    	}
		    }
		    
		    // When opened for favourites, the screen clears the search, hides the second header,
		    // marks the title and shows the starred list.
		    if(isCallFave){
		    	
		    	search_text.setText("");
				
				header_second.setVisibility(View.GONE);
				findViewById(R.id.llyTitle).setBackgroundResource(R.drawable.footer_middle_menu_red);
				
				runFave(true);
		    	
		    }else{
				if(isOffers){
					SharedPrefMgr.setInt(this, "backpressCount", 0);
				}
				
			        // After login, rotation starts at once with delay 0, or the banner is hidden
			        // when the queue is empty. Other entries restore the stored banner through
			        // setAdBanners.
			        if(SharedPrefMgr.getBool(this, "offersAndFromLoginActivity")){
			        
				        SharedPrefMgr.setBool(this, "hasOffersRun", true);
				        
				        if(adsQueue.isEmpty()){
				        	adsHandler.removeCallbacks(showAdsContentOperation);
						    findViewById(R.id.Rl_imgBannerAds).setVisibility(View.GONE);
				        }else{
							adsHandler.postDelayed(showAdsContentOperation, 0);
				        }
					}else{
						setAdBanners();
					}
					
					// These are one-shot flags from other screens, and each is cleared before it
					// acts. fave_click replays a favourites tap. offers_click either reloads with
					// the new category selection sorted A-Z or replays the A-Z tap. A clicked
					// cluster pin shows only that pin's custom offers, sorted A-Z.
					if(SharedPrefMgr.getBool(this, "fave_click") == true){
				    	SharedPrefMgr.setBool(this, "fave_click", false);
              	   
	              	   llyFave.performClick();
				    }else if(SharedPrefMgr.getBool(this, "offers_click") == true){
				    	SharedPrefMgr.setBool(this, "offers_click", false);
				    	
				    	if(SharedPrefMgr.getBool(this, "hasCategoryChanges")){
				    		SharedPrefMgr.setBool(this, "sort_alpha", true);
				    		runFave(false);
				    	}else{
				    		llydiscountswrapper.performClick();
				    	}
				    }else if(SharedPrefMgr.getBool(this,"hasClickedClusterPin")){
				    	setAdBanners();
					    populateTableCustomOffers();
					    new SortAlphaTask().execute();
				    }else{
				    	// LOCATION_PROVIDERS_ALLOWED is a comma-separated list of enabled location
				    	// providers, so an empty string means no provider is on.
				    	String onOff = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
				        
				        SharedPrefMgr.setBool(this, "has_custom_loc", false);
				        
				        // With no provider on and no known location, the user is offered the
				        // location settings. Closing the dialog loads offers anyway, and
				        // loadOffersData then falls back to defaultToALocation.
				        // dontShowGpsDisabledDialog, reset to false in onCreate, skips straight to
				        // the load.
				        if (onOff != null && onOff.equals("") && Session.getCurrentLocation() == null){
				        	
				        	if(!SharedPrefMgr.getBool(this, "dontShowGpsDisabledDialog")){
				        		alertDialog = new AlertDialog.Builder( OffersListActivity3.this)
								.setCancelable(false)
								.setTitle("Location Services")
								.setMessage("This app requires Location Services enabled in \"Settings\" to pull in your nearby discounts. Please turn this on to use this feature." +"\n\n"+"Activate Wireless Network Locations and/or GPS Locations")
								.setPositiveButton("Go to settings",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									
									startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS")); 
								    dialog.cancel();	
								}
								})
								.setNegativeButton("Close", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									 dialog.cancel();
									 loadOffersTask = new LoadOffersTask();
									 loadOffersTask.execute();
									}
								}).create();
								
				        		alertDialog.show();
				        		
				        	}else{
				        		
								loadOffersTask = new LoadOffersTask();
								loadOffersTask.execute();
				        	}
				        }else if (Session.getCurrentLocation() == null){
				        	
				        	// With providers on but no fix yet, MyLocation is asked for one, and
				        	// GetLocationTask waits for the session to receive it. Whichever
				        	// finishes first starts the load.
				        	myLocation = new MyLocation();
					        myLocation.getLocation(this, locationResult);
					        
					        getLocationTask = new GetLocationTask();
					        getLocationTask.execute();
						
				        }else{
				        	
				        	if(SharedPrefMgr.getBool(this, "has_custom_loc")){
				        		phone_latitude = Double.parseDouble(SharedPrefMgr.getString(this, "custom_lat"));
				        		phone_longitude = Double.parseDouble(SharedPrefMgr.getString(this, "custom_lon"));
				        	}else{
				        		phone_latitude = Session.getCurrentLocation().getLatitude();
					        	phone_longitude = Session.getCurrentLocation().getLongitude();
				        	}
				   
			    	        // A known location skips the wait and loads offers directly.
			    	        locationFound = true;
			    	        
			        		loadOffersTask = new LoadOffersTask();
			        		loadOffersTask.execute();
				        }
			        }
		    }
		}else {
			
			// Reload was cleared by onPause, when the screen went off or the app went to the
			// background, or by the map button. This resume only sets it again and restores the
			// banner, keeping the list as it is.
			SharedPrefMgr.setBool(this, "Reload", true);
			setAdBanners();
		}
	}
	
    /**
     * Reload is cleared when the screen turned off or the app went to the background, so the next
     * onResume keeps the existing list. The method also stops ad rotation, the MyLocation timer
     * and any pending search timer. Each step is guarded, so one failure does not skip the others.
     */
    @Override
    protected void onPause() {
        super.onPause();

        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = powerManager.isScreenOn(); // check if screen is on
		if (!isScreenOn) {
		SharedPrefMgr.setBool(this, "Reload", false);
		}
		
		if (LoginActivity2.isApplicationSentToBackground(this)) {
			SharedPrefMgr.setBool(this, "Reload", false);
		}
		try{
			  if(adsHandler != null)
				    adsHandler.removeCallbacks(showAdsContentOperation);
			  
		   }catch(Exception e){
			   Log.e(this.getClass().getName(), ""+e.toString());
		   }
		
		try{
			if(myLocation != null)
				myLocation.cancelTimer();
    	}catch(Exception e){
    		Log.e(this.getClass().getName(), ""+e.toString());
    	}
		
		// Cancelling the pending search means text typed just before pausing is not searched until
		// the user types again.
		if(timer != null){
			timer.cancel();
			timer.purge();
			timer = null;
		}
     }
	
	 @Override
	 public void onDestroy() {
		 
	  super.onDestroy();
	 
	 }
 
     @Override
     public void onSaveInstanceState(Bundle outState) {
    	 super.onSaveInstanceState(outState);
     }

     @Override
     public void onRestoreInstanceState(Bundle savedInstanceState) {
 	   super.onRestoreInstanceState(savedInstanceState);
 	}
    
    /**
     * The method reorders offersList in place. Featured offers (priority above 0) come first,
     * highest priority first, followed by the other offers ordered by the nearest of each offer's
     * locations. It runs in SortDistanceTask's worker thread. With no location or a null
     * offersList it returns status false and a message and leaves the order alone.
     * "isOnAlphaSorting" is set false in every case.
     */
    final Return sortDistance(){
		
		Log.e(TAG, "is offerslocdb empty here = " + offersLocDb.isEmpty());
		Return onbkgrd_result = new Return(true, "");
		
		if(!locationFound && Session.getCurrentLocation() == null){
			onbkgrd_result.setStatus(false);
			onbkgrd_result.setData("GPS coordinates not yet received.");
		}else{
			
			// Without a reported fix, the session location is copied into phone_latitude and
			// phone_longitude. With locationFound set, they keep whatever values they already
			// hold.
			if(!locationFound){
				phone_latitude = Session.getCurrentLocation().getLatitude();
	        	phone_longitude = Session.getCurrentLocation().getLongitude();
        	}
			if(offersList != null){
				//SORT BY DISTANCE
				Map<Double, GetOffersXmlData> sortByDistance = new LinkedHashMap<Double, GetOffersXmlData>();
				
				List<GetOffersXmlData> featured =  offersList;
				Log.i(TAG, "April 1 we have  " + featured.size() + "total offers to sort");
				List<GetOffersXmlData> newOffersListToSort = new ArrayList<GetOffersXmlData>();
				List<GetOffersXmlData> ToHandleOffersListToSort = new ArrayList<GetOffersXmlData>();
				List<GetOffersXmlData> offersListToSort = new ArrayList<GetOffersXmlData>();
				List<GetOffersXmlData> distanceSorted = new ArrayList<GetOffersXmlData>();
				
				for(GetOffersXmlData cpyFeatured: featured){
					if(cpyFeatured.getFeaturePriority() > 0){
						newOffersListToSort.add(cpyFeatured);
					}else{
						ToHandleOffersListToSort.add(cpyFeatured);
					}
				}
				
				Log.i(TAG, "April 1 and we got " + newOffersListToSort.size() + " featured offers");
				Log.i(TAG, "April 1 and we got " + ToHandleOffersListToSort.size() + " non-featured offers");
				
				//GET THE FEATURED and sort by priority, highest first
				Map<Integer, GetOffersXmlData> newOffersListToSortMap = new TreeMap<Integer, GetOffersXmlData>(Collections.reverseOrder());
				
				// The TreeMap is keyed by priority, so two featured offers with the same priority
				// share one key; every offer with that priority is added in the loop below.
				for(GetOffersXmlData offersData : newOffersListToSort){
					newOffersListToSortMap.put(offersData.getFeaturePriority(), offersData);
				}
				
				// Distinct priorities are visited in descending order, and each appends its offers
				// in their original list order. For example, offers with priorities 5, 2, 5 come
				// out as both 5s, then the 2.
				for(Map.Entry<Integer, GetOffersXmlData> entry : newOffersListToSortMap.entrySet()) {
					for(GetOffersXmlData samePriority : newOffersListToSort){
						if(samePriority.getFeaturePriority() == entry.getKey()){
							offersListToSort.add(samePriority);
						}
					}
					Log.i(TAG, "April 1 Added priority " + entry.getKey() + " for offer in " + entry.getValue().getCompany());
				}
				
				//GET THE NON FEATURED and sort by nearest location
				
				for (GetOffersXmlData offersXmlData : ToHandleOffersListToSort) {
					List<Double> distancesList = new ArrayList<Double>();
					
					Log.i(TAG, "now trying to get offerslocdb of = " + offersXmlData.getId());
					
					Return result = new Return();
					
					// locations of the custom pin on the map
					 if (SharedPrefMgr.getBool(this, "hasClickedClusterPin")) {
						 // The custom location database is opened and closed around each single
						 // lookup, once per offer.
						 customofferLocDb2 = new CustomLocationDb2(this);
						  result = customofferLocDb2.getLocationByOffersId(offersXmlData.getId());
						  customofferLocDb2.close();

					}else{
						result  =  offersLocDb.getLocationByOffersId(offersXmlData.getId());
					}
					
					// An offer without a location result is never put in the distance map. Because
					// offersList is rebuilt only from the featured offers and that map, such an
					// offer drops out of the list.
					if(result == null || result.getStatus() == false){
						Log.i(this.getClass().getName(), (String)result.getData());
						continue;
					}
					
					List<LocationXmlData> locationslist = (List<LocationXmlData>)result.getData();
					
					double distance;
					
					for(LocationXmlData locationXmlData: locationslist){
							// measure from the clicked map pin instead of the phone
							 if (SharedPrefMgr.getBool(this, "hasClickedClusterPin"))
					     	 {
					    	 	// After a cluster-pin click, distances are measured from the pin
					    	 	// coordinates, stored as strings in "dealMarkLat" and
					    	 	// "dealMarkLon", instead of from the phone.
					    	 	double markLatitude = Double.parseDouble(SharedPrefMgr.getString(this,"dealMarkLat"));
					    	 	double markLongitude = Double.parseDouble(SharedPrefMgr.getString(this,"dealMarkLon"));
					    	 	distance = GeoMath.distFrom(markLatitude, markLongitude, locationXmlData.getLatitude(), locationXmlData.getLongitude());
					     	 }else{
					     		distance = GeoMath.distFrom(phone_latitude, phone_longitude, locationXmlData.getLatitude(), locationXmlData.getLongitude());
					     	 }
						
						distancesList.add(distance);
						
						Log.i(TAG, "adding a distance " + distance + " for " + offersXmlData.getId());
						
						//calculate bearing
						try{
							Double latLoc = (locationXmlData.getLatitude() + 0.0);
							Double lngLoc = (locationXmlData.getLongitude() + 0.0);
							Double latDevice = (Session.getCurrentLocation().getLatitude() + 0.0);
							Double lngDevice = (Session.getCurrentLocation().getLongitude() + 0.0);
							
							Location deviceLoc = new Location("");
							Location destLoc = new Location("");
							
							destLoc.setLatitude(latLoc);
							destLoc.setLongitude(lngLoc);
							
							deviceLoc.setLatitude(latDevice);
							deviceLoc.setLongitude(lngDevice);
							
							float dirTo = calculateBearing(deviceLoc, destLoc);
							
							Log.i(TAG, "Bearing xxxxx:  " + dirTo);
				
						}catch (Exception e){
							Log.e(this.getClass().getName(), ""+e.toString());
						}
					}
					
					Log.i(TAG, "did we get any distances for " + offersXmlData.getId() + "=    " + distancesList.size());
					//Get lowest distance (minimum) amongst all locations
					if(distancesList.size() > 0){
						
						// Sorting ascending puts the nearest location first. Only that minimum is
						// used as the offer's key.
						Collections.sort(distancesList);
						// Keys are distances, so two offers at the same nearest distance would
						// share a key. The later one is stored 0.0001 further away: two offers at
						// 1.5 become keys 1.5 and 1.5001, and both stay.
						boolean hasDuplicates = (sortByDistance.get(distancesList.get(0)) != null);
						
						// nudge a duplicate distance so it does not replace the other offer
						List<Double> tempList = new ArrayList<Double>();
						if(hasDuplicates){
							Log.i(TAG, "yes this is a duplicate distance for " + offersXmlData.getId() + " so we are adjusting");
							tempList.add(distancesList.get(0) + 0.0001);
							Log.i(TAG, "new distance to add now for " + offersXmlData.getId() + " is " + tempList.get(0));
							sortByDistance.put(tempList.get(0), offersXmlData);
						}else{
							sortByDistance.put(distancesList.get(0), offersXmlData);
						}
					}
				}
				
				//Clear arraylist of the Offerslist
				offersList.clear();
				
				// Copying into a TreeMap orders the entries by ascending distance, while the
				// LinkedHashMap only kept insertion order.
				TreeMap<Double, GetOffersXmlData> sortedMapAsc = new TreeMap<Double, GetOffersXmlData>();  
				sortedMapAsc.putAll(sortByDistance);
				
				// offersIdList mirrors offersList. It is cleared here and then given each id in
				// the same order the offers are re-added, featured first.
				clearIdList();
				
				for (Map.Entry<Double, GetOffersXmlData> e : sortedMapAsc.entrySet()) {
						distanceSorted.add((GetOffersXmlData)e.getValue());
		        }
				Log.i(TAG, "April 1 now we monitor offerslist size = " + offersList.size());
				
				for (GetOffersXmlData offersXmlData1 : offersListToSort) {
					offersList.add(offersXmlData1);
					addToIdList(offersXmlData1.getId());
				}
				
				Log.i(TAG, "April 1 now we monitor offerslist size = " + offersList.size());
				
				for (GetOffersXmlData offersXmlData2 : distanceSorted) {
					offersList.add(offersXmlData2);
					addToIdList(offersXmlData2.getId());
				}
				
				Log.i(TAG, "April 1 and FINALLY now we monitor offerslist size = " + offersList.size());
			}else{
				onbkgrd_result.setStatus(false);
				onbkgrd_result.setData("Nothing to sort");
			}
		}
				
		//false means sorted by distance
		SharedPrefMgr.setBool(this, "isOnAlphaSorting", false);
		return onbkgrd_result;
    }
	
	/**
	 * The method runs on a worker thread, inside the doInBackground of the three fetch tasks. It
	 * reads the offer categories, fetching them from the API and storing them when the local table
	 * is empty, and builds category_ids and an OR-joined where clause from the selected ones. It
	 * then fills offers_result from the API by location, or from OffersDb filtered by the clause.
	 * offersList is emptied and set to null first.
	 */
	final void loadOffersData(){
		
		String where = "";
		loadOfferList = false;
		
		if(offersList != null){
			offersList.clear();
			offersList = null;		
		}
		
		category_ids = new ArrayList<Integer>();
		Return result = null;
		String logging = "" + SharedPrefMgr.getString(this, "sessionID");
			
		boolean hasNoData = false;
		
		// NOTE: category_ids not yet filled! so can't use this as proof of having data
		if(!offersCatDb.isEmpty()){
			result  =  offersCatDb.getAll();
		}else{
			hasNoData = true;
			Log.i(this.getClass().getName(), "Retrieveing Offers category data from " + Config.getUrlApi(OffersListActivity3.this));
			result = PokitPalApi.getOfferCategories(OffersListActivity3.this, SharedPrefMgr.getString(this, "sessionID"));
		}
		
		List<OfferCategoryXmlData> categoryList = null;
		
		if (result != null && result.getStatus()) {
			categoryList = (List<OfferCategoryXmlData>) result.getData();
			where = "";
			for (OfferCategoryXmlData offerCat : categoryList) {
				if(hasNoData){
					//Persist offercategory data to local storage
					offersCatDb.create(offerCat);
				}
				
				Return get_result = offersCatDb.getData(offerCat.getOfferCategoryId());
				// The stored category row decides the selection. When that lookup fails, the
				// selection flag of the fetched record is used instead.
				OfferCategoryXmlData temp = (get_result.getStatus() ? (OfferCategoryXmlData) get_result.getData() : offerCat);
				if(temp.isSelected() == 1){
					category_ids.add(offerCat
							.getOfferCategoryId());
					// For example, selected categories 3 and 7 give "offerCatId=3 OR
					// offerCatId=7". No selected category leaves the clause empty.
					if (where.length() == 0) {
						where = "offerCatId=" + offerCat.getOfferCategoryId();
					} else {
						where = String.format("%s OR %s", where,
								"offerCatId=" + offerCat.getOfferCategoryId());
					}
				}
			}
		}
		
		Log.e(TAG, "what is the value of whereClause here = " + where);
		
		// When no categories came back, nothing is loaded and offers_result keeps its previous
		// value.
		if (categoryList != null && categoryList.size() > 0) {
		
			 logging = "" + offersDb.isEmpty();
			try{
			logging = SharedPrefMgr.getBool(OffersListActivity3.this, "has_custom_loc") + "";
			}catch(Exception e){}
			
			if(Session.getCurrentLocation() == null){
				defaultToALocation();
			}
			
			if(offersDb.isEmpty()){
				
				loadOfferList = true;
				// Offers come from the API when the local offers table is empty.
				// "isNeedToReloadOffersLocation" records whether this load came from the API
				// (true) or from the local database (false).
				offers_result  =  PokitPalApi.getOffersByLocation(OffersListActivity3.this,
						SharedPrefMgr.getString(this, "sessionID"),
						category_ids,
						Session.getCurrentLocation().getLatitude(),
						Session.getCurrentLocation().getLongitude(), 60,100);
				
				SharedPrefMgr.setBool(this, "isNeedToReloadOffersLocation", true);
				
			}else if(!offersDb.isEmpty() && !SharedPrefMgr.getBool(this, "hasOffersRun")){
				// "hasOffersRun" is set on onResume's after-login path. Until then, even a
				// non-empty local table is bypassed and the API is called.
				loadOfferList = true;
				offers_result  =  PokitPalApi.getOffersByLocation(OffersListActivity3.this,
						SharedPrefMgr.getString(this, "sessionID"),
						category_ids,
						Session.getCurrentLocation().getLatitude(),
						Session.getCurrentLocation().getLongitude(), 60,100);
				SharedPrefMgr.setBool(this, "isNeedToReloadOffersLocation", true);
				
			}else if(!offersDb.isEmpty()){
				offers_result = offersDb.getData(where);
				SharedPrefMgr.setBool(this, "isNeedToReloadOffersLocation", false);
			}else{
				offers_result = null;
				
				try{
					runOnUiThread(new Runnable() {
				        public void run() {
				        	((TextView) OffersListActivity3.this.findViewById(R.id.txtOffersEmpty)).setText(getResources().getString(R.string.txtOffersEmpty));
				        }
				    });
					
				}catch(Exception e){
					Log.e(TAG, "Error in posting empty listview text " + e);
				}
				SharedPrefMgr.setBool(this, "isNeedToReloadOffersLocation", false);
			}
		}
	}
	
	/**
	 * The method rebuilds one row list from offersList on the UI thread. It fills the starred rows
	 * when runFavorite is true, and otherwise the main rows followed by setViews. Offers whose
	 * location lookup returns a false status are skipped. "has_offers" records whether any row was
	 * added, and the map button reads it.
	 */
	final void populateTable(boolean runFavorite) {
		Log.d(TAG, "isStarred = " +runFavorite);
		
		if(runFavorite){
			
				for (HashMap<String, String> list_item : hashMapListForListViewstarred) {
					list_item.clear();
				}
				hashMapListForListViewstarred.clear();
				
				String poki = "";
				if(isOffers){
					poki = "1";
				}else{
					poki = "0";
				}
				
				Log.i(this.getClass().getName(), "xxxOfferslist = " + offersList.size());
			
				if (offersList != null) {
					
					Log.i(this.getClass().getName(), "Offerslist = " + offersList.size());
					Return isOffersLoc;
					List<Integer> offerIds = new ArrayList<Integer>();
					for (GetOffersXmlData offersXmlData : offersList) {
						
						isOffersLoc  =  offersLocDb.getLocationByOffersId(offersXmlData.getId());
						
						// Only a non-null result with a false status skips the offer. A null
						// result lets the row through.
						if(isOffersLoc != null && !isOffersLoc.getStatus()){
							Log.i(this.getClass().getName(), "No location found for: " + offersXmlData.getCompany());
							continue;
						}
						
						// When this lookup fails, readStatus keeps the previous offer's value,
						// which starts as "1".
						Return rooffersUnread = offersDb.getReadStatus(offersXmlData.getId());
				
						if(rooffersUnread != null && rooffersUnread.getStatus()){
							readStatus = (String) rooffersUnread.getData();
				    	}
						
						HashMap<String, String> element = new HashMap<String, String>();

						element.put("txtOfferID", Integer.toString(offersXmlData.getId()));
						element.put("txtOfferName",offersXmlData.getName());
						element.put("txtOfferCompany", offersXmlData.getCompany());
						element.put("txtOfferCatName", offersXmlData.getOfferCatName());
						element.put("txtOfferCatId", Integer.toString(offersXmlData.getOfferCatId()));
						element.put("isOffers", poki);
						element.put("txtIsRead", readStatus);
						element.put("txtFeaturePriority", Integer.toString(offersXmlData.getFeaturePriority()));
						
						hashMapListForListViewstarred.add(element);
						SharedPrefMgr.setBool(this, "has_offers", true);
					}
				}
				if(hashMapListForListViewstarred.size() == 0){
					SharedPrefMgr.setBool(this, "has_offers", false);
				}
				
				viewListAdapterstarred.notifyDataSetChanged();
			
		}else{
			
			for (HashMap<String, String> list_item : hashMapListForListView) {
				list_item.clear();
			}
			hashMapListForListView.clear();
			
			String poki = "";
			if(isOffers){
				poki = "1";
			}else{
				poki = "0";
			}
			
			if (offersList != null) {
				
				Log.i(this.getClass().getName(), "Offerslist = " + offersList.size());
				
				Return isOffersLoc;
				List<Integer> offerIds = new ArrayList<Integer>();
				
				for (GetOffersXmlData offersXmlData : offersList) {
					
					// After a cluster-pin click, location checks use the custom location database,
					// opened and closed per offer.
					if (SharedPrefMgr.getBool(this, "hasClickedClusterPin")) {
					 	 customofferLocDb2 = new CustomLocationDb2(this);
						 isOffersLoc  =  customofferLocDb2.getLocationByOffersId(offersXmlData.getId());
						 customofferLocDb2.close();

					}else{
						isOffersLoc  =  offersLocDb.getLocationByOffersId(offersXmlData.getId());
					}
					
					if(isOffersLoc != null && !isOffersLoc.getStatus()){
						Log.i(this.getClass().getName(), "No location found for: " + offersXmlData.getCompany());
						continue;
					}
					
					Return rooffersUnread = offersDb.getReadStatus(offersXmlData.getId());
			
					if(rooffersUnread != null && rooffersUnread.getStatus()){
						readStatus = (String) rooffersUnread.getData();
			    	}
					
					HashMap<String, String> element = new HashMap<String, String>();

					element.put("txtOfferID", Integer.toString(offersXmlData.getId()));
					element.put("txtOfferName",offersXmlData.getName());
					element.put("txtOfferCompany", offersXmlData.getCompany());
					element.put("txtOfferCatName", offersXmlData.getOfferCatName());
					element.put("txtOfferCatId", Integer.toString(offersXmlData.getOfferCatId()));
					element.put("isOffers", poki);
					element.put("txtIsRead", readStatus);
					element.put("txtFeaturePriority", Integer.toString(offersXmlData.getFeaturePriority()));
					
					hashMapListForListView.add(element);
					SharedPrefMgr.setBool(this, "has_offers", true);
				}
			}
			
			if(hashMapListForListView.size() == 0){
				SharedPrefMgr.setBool(this, "has_offers", false);
			}
			viewListAdapter.notifyDataSetChanged();
			
			setViews();
		}
	}
	
    /**
     * Featured offers are ordered the same way as in sortDistance. The other offers follow, sorted
     * by company name ignoring case. The method runs in SortAlphaTask's worker thread and sets
     * "isOnAlphaSorting" true even when offersList is null.
     */
    final void sortAZ(){
		
		if(offersList != null){
			Map<String, GetOffersXmlData> sortByCompany = new LinkedHashMap<String, GetOffersXmlData>();
			
			List<GetOffersXmlData> featured =  offersList;
			Log.i(TAG, "April 1 we have  " + featured.size() + "total offers to sort");
			List<GetOffersXmlData> newOffersListToSort = new ArrayList<GetOffersXmlData>();
			List<GetOffersXmlData> ToHandleOffersListToSort = new ArrayList<GetOffersXmlData>();
			List<GetOffersXmlData> offersListToSort = new ArrayList<GetOffersXmlData>();
			List<GetOffersXmlData> companySorted = new ArrayList<GetOffersXmlData>();
			int duplicate = 0;
			
			for(GetOffersXmlData cpyFeatured: featured){
				if(cpyFeatured.getFeaturePriority() > 0){
					newOffersListToSort.add(cpyFeatured);
				}else{
					ToHandleOffersListToSort.add(cpyFeatured);
				}
			}
			
			Log.i(TAG, "April 1 and we got " + newOffersListToSort.size() + " featured offers");
			Log.i(TAG, "April 1 and we got " + ToHandleOffersListToSort.size() + " non-featured offers");
			
			//GET THE FEATURED and sort by priority, highest first
			Map<Integer, GetOffersXmlData> newOffersListToSortMap = new TreeMap<Integer, GetOffersXmlData>(Collections.reverseOrder());
			
			for(GetOffersXmlData offersData : newOffersListToSort){
				newOffersListToSortMap.put(offersData.getFeaturePriority(), offersData);
			}
			
			for(Map.Entry<Integer, GetOffersXmlData> entry : newOffersListToSortMap.entrySet()) {
				for(GetOffersXmlData samePriority : newOffersListToSort){
					if(samePriority.getFeaturePriority() == entry.getKey()){
						offersListToSort.add(samePriority);
					}
				}
				Log.i(TAG, "April 1 Added priority " + entry.getKey() + " for offer in " + entry.getValue().getCompany());
			}
			
			//GET THE NON FEATURED and sort by company name
			for (GetOffersXmlData offersXmlData : ToHandleOffersListToSort) {
					// Repeated company names get the suffix "_0", "_1" and so on from one counter
					// shared by all names. Three offers from "Cafe" become "Cafe", "Cafe_0" and
					// "Cafe_1", so none replaces another in the map.
					String key = offersXmlData.getCompany();
					
					// keep offers of the same company apart
					if(sortByCompany.containsKey(key)){
						key += "_"+duplicate;		
						duplicate++;
					}
				
					Log.e(TAG, "2222just logging the company name here = " + key);
					sortByCompany.put(key, offersXmlData);					
			}
			
			// CASE_INSENSITIVE_ORDER sorts "apple", "Banana" and "cherry" in that order, where the
			// default String order would put "Banana" first.
			TreeMap<String, GetOffersXmlData> sortedMapByTickerCaseInsensitive = new TreeMap<String, GetOffersXmlData>(String.CASE_INSENSITIVE_ORDER);  
			sortedMapByTickerCaseInsensitive.putAll(sortByCompany);
			
			for (Map.Entry<String, GetOffersXmlData> entry : sortedMapByTickerCaseInsensitive.entrySet()) {
				companySorted.add((GetOffersXmlData) entry.getValue());
	        }
			
			//Clear arraylist of the Offerslist
			offersList.clear();
			// The id list is cleared together with offersList and refilled in the same order
			// below, so index i in both refers to the same offer.
			clearIdList();
			
			Log.i(TAG, "April 1 now we monitor offerslist size = " + offersList.size());
			
			for (GetOffersXmlData offersXmlData1 : offersListToSort) {
				offersList.add(offersXmlData1);
				addToIdList(offersXmlData1.getId());
			}
			
			Log.i(TAG, "April 1 now we monitor offerslist size = " + offersList.size());
			
			for (GetOffersXmlData offersXmlData2 : companySorted) {
				offersList.add(offersXmlData2);
				addToIdList(offersXmlData2.getId());
			}
			
			Log.i(TAG, "April 1 and FINALLY now we monitor offerslist size = " + offersList.size());
			
			Log.i(TAG, "2 and pila naman ang offerslist diri = " + offersList.size());
		}
		
		//true means sorted A-Z
		SharedPrefMgr.setBool(this, "isOnAlphaSorting", true);
    }
    
	/**
	 * Back finishes the activity directly. onKeyDown sees the back key first and can consume it
	 * before this runs.
	 */
	@Override
	public void onBackPressed() {
		String isOffersX = ""+isOffers;
		finish();
	}
	
	/**
     * Set views
     * 
   */

	void setViews() {
		// Exactly one of the three layouts is VISIBLE at a time. INVISIBLE rather than GONE keeps
		// the hidden ones in the layout.
		lly_offer_details.setVisibility(View.VISIBLE);
		lly_offer_details_searched.setVisibility(View.INVISIBLE);
		lly_offer_details_starred.setVisibility(View.INVISIBLE);
	}
	 void searchViews() {
		lly_offer_details.setVisibility(View.INVISIBLE);
		lly_offer_details_searched.setVisibility(View.VISIBLE);
		lly_offer_details_starred.setVisibility(View.INVISIBLE);
	}

	void starredViews(){
		lly_offer_details.setVisibility(View.INVISIBLE);
		lly_offer_details_searched.setVisibility(View.INVISIBLE);
		lly_offer_details_starred.setVisibility(View.VISIBLE);
	}
	
	/**
	 * In starred mode (true), the method loads offers with isStarred=1 into offersList and shows
	 * the starred list. An error whose message contains "empty" shows an empty starred list. In
	 * normal mode (false), it restarts the activity when the main list is empty or the user is
	 * coming back from favourites. Otherwise, after a category change, it reloads from OffersDb,
	 * sorts on the UI thread and repopulates.
	 */
	private void runFave(boolean blnStarred){
		Log.e(TAG, blnStarred + "");
		if(blnStarred){
			Return result = null;
			
			result  =  offersDb.getData("isStarred=1");
			
			if (result != null && result.getStatus()) {
				if(offersList != null){
					//Clear arraylist of the Offerslist
					offersList.clear(); 
				}else{
					offersList = new CopyOnWriteArrayList<GetOffersXmlData>();
				}
				
				clearIdList();
				
				List<GetOffersXmlData>	offersListHolder = (ArrayList<GetOffersXmlData>) result.getData();
				
				Log.e(TAG,"ang size sa offersListholder hre is =  "+offersListHolder.size());
				
				if(offersListHolder != null && offersListHolder.size() > 0){
					for (GetOffersXmlData offersXmlData : offersListHolder) {
						offersList.add(offersXmlData);
						addToIdList(offersXmlData.getId());
					}
				}
				
				Log.e(TAG,"ang size sa offersIdList hre is =  "+offersIdList.size());
				
				populateTable(blnStarred);
			}else if(result != null && !result.getStatus()){
				String getData = (String)result.getData();
				
				if(getData.contains("empty")){
					if(offersList != null){
						//Clear arraylist of the Offerslist
						offersList.clear(); 
					}else{
						offersList = new CopyOnWriteArrayList<GetOffersXmlData>();
					}
					
					clearIdList();
					Log.e(TAG,"ang size sa offersIdList hre is =  "+offersIdList.size());
					populateTable(blnStarred);
				}
			}
			
			starredViews();
			
		}else{
			
			if(viewListAdapter.isEmpty() || SharedPrefMgr.getBool(this, "fromFavoriteClick")){
				SharedPrefMgr.setBool(this, "fromFavoriteClick", false);
				// Finishing and starting the same intent rebuilds the screen from scratch.
				// onCreate sets Reload true, so the new instance takes the full load path.
				finish();
				startActivity(getIntent());
				return;
			}
			
			if(SharedPrefMgr.getBool(this, "hasCategoryChanges")){
				SharedPrefMgr.setBool(this, "hasCategoryChanges", false);
				Return result = null;
				String where = "";
				
				List<Integer> categoryIds = new ArrayList<Integer>();
				
				Return onbkgrd_result = offersCatDb.getAll();
				
				if(onbkgrd_result.getStatus()){
					List<OfferCategoryXmlData> stateHolder =  (List<OfferCategoryXmlData>) onbkgrd_result.getData();
					for (OfferCategoryXmlData offerCat : stateHolder) {
							onbkgrd_result = offersCatDb.getData(offerCat.getOfferCategoryId());
							OfferCategoryXmlData temp = ((OfferCategoryXmlData) onbkgrd_result.getData());
							
							if(temp.isSelected() == 1){
								categoryIds.add(offerCat.getOfferCategoryId());
								if (where.length() == 0) {
									where = "offerCatId=" + offerCat.getOfferCategoryId();
								} else {
									where = String.format("%s OR %s", where,"offerCatId=" + offerCat.getOfferCategoryId());
								}
							}
						}
				}else{
					where = "";
				}
				
				Log.e(TAG, "the new categories list" + where);
				
				result  =  offersDb.getData(where);
				
				// An empty result keeps the current rows and only warns. hasCategoryChanges was
				// already cleared above, so the warning appears once per change.
				if(result == null || !result.getStatus()){
					Toast.makeText(OffersListActivity3.this, "Current selection will result to empty discounts!", Toast.LENGTH_LONG).show();
					return;
				}
				
				if(offersList != null){
					//Clear arraylist of the Offerslist
					offersList.clear(); 
				}else{
					offersList = new CopyOnWriteArrayList<GetOffersXmlData>();
				}
				
				clearIdList();
				
				List<GetOffersXmlData>	offersListHolder = (ArrayList<GetOffersXmlData>) result.getData();
				
				if(offersListHolder != null && offersListHolder.size() > 0){
					for (GetOffersXmlData offersXmlData : offersListHolder) {
						offersList.add(offersXmlData);
						addToIdList(offersXmlData.getId());
					}
				}
				
				Log.e(TAG, "sort alpha is = " + SharedPrefMgr.getBool(this, "sort_alpha"));
				// sort_alpha is used up here. After one A-Z sort, the next category change sorts
				// by distance unless the A-Z button or offers_click sets the flag again.
				if(SharedPrefMgr.getBool(this, "sort_alpha")){
					SharedPrefMgr.setBool(this, "sort_alpha", false);
					sortAZ();
				}else{
					sortDistance();
				}
				
				populateTable(blnStarred);
			}
			
			setViews();
		}
	}
	
	 /**
	  * Microdegree longitude and latitude are treated as flat x and y. atan2 gives the angle
	  * counter-clockwise from east, and negating it then adding 90 turns that into degrees
	  * clockwise from north. Due east gives 0 and then 90, due north gives 90 and then 0, and
	  * south-west gives -135 and then 225.
	  */
	 public  static float calculateBearing(Location startLocation, Location destLocation) {
         Point start = location2Point(startLocation);
         Point dest = location2Point(destLocation);
         // The raw result lies between -90 (due west) and just under 270. Adding 360 to negatives
         // gives a bearing from 0 up to but not including 360, so west becomes 270.
         float bearing =  -(float)(Math.atan2(dest.y - start.y, dest.x - start.x) * 180/Math.PI) + 90;
       
         Log.i(TAG, "Bearing: " + bearing);
         if (bearing < 0) {
        	 bearing += 360;
         }
       
         return bearing;
	}
	
	 /**
	  * The casts truncate toward zero, so a longitude of 151.2345678 becomes 151234567. The
	  * largest value, 180 × 1E6 = 180,000,000, fits in an int.
	  */
	 public static Point location2Point(Location l) {
         // microdegrees: x is the longitude, y the latitude
         return new Point((int) (l.getLongitude() * 1E6), (int) (l.getLatitude() * 1E6));
	}

	/**
	 * While offers are being saved, back is refused with a one-time toast and a 28 ms vibration.
	 * When the screen was opened from LoginActivity, back performs the offers-list clicks instead.
	 * Returning false without calling super means the key is not tracked, so onBackPressed does
	 * not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	
	    	// "Saving" means the isSaveOffersRunning flag is set or the static updateoffers task
	    	// is still RUNNING. onClick uses the same test.
	    	if(isSaveOffersRunning || (updateoffers != null && (updateoffers.getStatus() == AsyncTask.Status.RUNNING))){
	    		if(!SharedPrefMgr.getBool(this, "hasToastedVib")){
	        		Toast.makeText(this, "We're cooking your multi-location offers, won't be long!" , Toast.LENGTH_LONG).show();
	        		SharedPrefMgr.setBool(this, "hasToastedVib", true);
	        	}
	        	vibr.vibrate(28);
	        	return false;
	        }
	    	
	        Log.i(this.getClass().getName(),"value of parent_activity" + parent_activity);
	   
	        // parent_activity comes from the "calledFrom" extra read in onResume, and is "" until
	        // then.
	        if(parent_activity != null && (parent_activity.equals("LoginActivity") )){
	        	
	         	llyofferslist.performClick();
	        	llyofferslist2.performClick();
	            return false;
	        }
	    }

	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Every registered view is dispatched here by id. While offers are being saved, every click is
	 * refused with a toast shown once per instance and a 28 ms vibration. The one Bundle b is
	 * shared by the jobs and bookings cases.
	 */
	@Override
	public void onClick(View v) {
		
		if(isSaveOffersRunning || (updateoffers != null && (updateoffers.getStatus() == AsyncTask.Status.RUNNING))){
    		if(!SharedPrefMgr.getBool(this, "hasToastedVib")){
        		Toast.makeText(this, "We're cooking your multi-location offers, won't be long!" , Toast.LENGTH_LONG).show();
        		SharedPrefMgr.setBool(this, "hasToastedVib", true);
        	}
        	vibr.vibrate(28);
        	return;
        }
		final Bundle b = new Bundle();
	
		switch (v.getId()) {
		case R.id.imageView1:
		case R.id.imageView2:
		{
			GetAdsXmlData adsDetails = new GetAdsXmlData();
			
			Log.i(TAG, "are we getting the correct appidhere = " + SharedPrefMgr.getInt(getApplicationContext(), "AdId"));
			// The clicked banner's record is read from AdsDb by the id shown last. If that read
			// fails, adsDetails stays an empty record.
			int getReg_id = SharedPrefMgr.getInt(getApplicationContext(), "AdId");
			
			Return res_ = new AdsDb(OffersListActivity3.this).getData(getReg_id);
			if(res_ != null && res_.getStatus()){
				adsDetails = (GetAdsXmlData) res_.getData();
				Log.i(TAG, "name = " + adsDetails.getName());
				Log.i(TAG, "url = " + adsDetails.getUrl());
				Log.i(TAG, "image = " + adsDetails.getImage());
				Log.i(TAG, "media_file = " + adsDetails.getVideo());
				Log.i(TAG, "plain_file = " + adsDetails.getPlainUrl());
				Log.i(TAG, "goto_site_url = " + adsDetails.getGotoSiteUrl());
			}
	      	    
			new AdClick().execute();
			
			FlurryAgent.logEvent("Ad_Clicks");

			SharedPrefMgr.setBool(this, "isShowBannerLink", true);
			
			String vidURL = SharedPrefMgr.getString(this,"BannerVideoURL");
			
			// The video is looked for in the app's files directory, under the name stored in
			// "BannerVideoURL". File.length() returns 0 when the file does not exist.
			File file = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + vidURL);
			long downloadedVidSize = file.length();
			
			Log.e(TAG, "Video Filesize Currently Downloaded=  " +downloadedVidSize);
			
			// The video's remote address is stored in a preference whose key is the video name
			// plus "_url".
			String location = SharedPrefMgr.getString(this, vidURL  +"_url");
			
			URL url;
		    try {
		        url = new URL(location);
		    } catch (MalformedURLException e) {
		        Log.e(TAG, "Error: " + e.getMessage());
		        e.printStackTrace();
		        url = null;
		    }
		    
			// actualVidSize stays 0 when the stored address is not a valid URL. The progress check
			// below then never fires, because no download size is below 0.
			long actualVidSize = 0;
		    //GET THE ACTUAL VIDEO Filesize FROM URL
		    if (url != null) {
		    	try {
		    	  // The connection runs on its own thread, as network calls are not allowed on the
		    	  // main thread; this thread waits for it to finish.
		    	  final URL sizeUrl = url;
		    	  final String[] contentLength = new String[1];
		    	  final Exception[] sizeError = new Exception[1];
		    	  Thread sizeThread = new Thread(new Runnable() {
		    		  public void run() {
		    			  try {
		    				  URLConnection conn = sizeUrl.openConnection();
		    				  try {
		    					  conn.connect();
		    					  contentLength[0] = conn.getHeaderField( "content-length" );
		    				  } finally {
		    					  if (conn instanceof HttpURLConnection) ((HttpURLConnection) conn).disconnect();
		    				  }
		    			  } catch (Exception e) {
		    				  sizeError[0] = e;
		    			  }
		    		  }
		    	  });
		    	  sizeThread.start();
		    	  // join blocks the UI thread until the worker finishes. An exception the worker
		    	  // caught is rethrown here, ending the click with a toast through break.
		    	  sizeThread.join();
		    	  if (sizeError[0] != null) {
		    		  throw sizeError[0];
		    	  }
		    	  // Without a content-length header, contentLength[0] is null, so parseLong throws
		    	  // and the general catch shows the connection toast.
		    	  actualVidSize = Long.parseLong(contentLength[0]);
			    		Log.e(TAG, "Video whole Filesize: " + actualVidSize );
		    	} catch (IOException io) {
		    	   Log.e(TAG, "Error: " +io.getMessage() );
		    	   Toast.makeText(OffersListActivity3.this, "Currently having trouble connecting to the server now.  Please try again later.", Toast.LENGTH_SHORT).show();
		    	  break;
		    	} catch (Exception e) {
		          Log.e(TAG, "Error: " +e.getMessage() );
		    	      Toast.makeText(OffersListActivity3.this, "Currently having trouble connecting to the server now.  Please try again later.", Toast.LENGTH_SHORT).show();
		        break;
		        }
		    }

		    try {
		    	// updateAds or setAdBanners set the tag to the ad URL. A view without a tag
		    	// ignores the click after the click has been reported.
		    	if (v.getTag() != null) {
		    		if(!SharedPrefMgr.getString(this,"BannerVideoURL").equals("")){
		    
			    		Log.e(TAG, "logging the url here to check if it is an image = " + SharedPrefMgr.getString(getApplicationContext(),"BannerVideoURL") );
			    		
			    		// The percentage uses integer math: 3,000,000 of 12,000,000 bytes gives
			    		// 300,000,000 / 12,000,000 = 25. The branch is only reached with
			    		// actualVidSize above downloadedVidSize, so the divisor is never 0.
			    		if(downloadedVidSize < actualVidSize){
			    			Log.e(TAG, "downloadedVidSize= " +downloadedVidSize + "  actualVidSize= " + actualVidSize);
			    			Toast.makeText(OffersListActivity3.this, "Video for this still downloading\n" + (int)((downloadedVidSize * 100)/actualVidSize) + "% downloaded so far...", Toast.LENGTH_SHORT).show();
			    			Vibrator vibr =  ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
							vibr.vibrate(28);
			    			break;
			    		}
					
						Bundle b2 = new Bundle();
					
						b2.putInt("videoToPlay",Constants.VIDEOADBANNER);
						b2.putString("clicked_URL",v.getTag().toString());
						b2.putString("gotoSite_URL",adsDetails.getGotoSiteUrl());
						
					   	Intent myIntentVideo = new Intent(OffersListActivity3.this, Video.class);
				        myIntentVideo.putExtras(b2);
				        startActivity(myIntentVideo);
				        overridePendingTransition(R.anim.in_from_right, 0);
				        break;
					}
					// isShowBannerLink was set true at the start of this click, so for an ad
					// without a video its plain URL opens in an ACTION_VIEW intent.
					if(SharedPrefMgr.getBool(this, "isShowBannerLink")){
						SharedPrefMgr.setBool(this, "isShowBannerLink", false);
						Log.e(TAG, "clicked url is:" + v.getTag().toString());
					
						String toPlainLink = adsDetails.getPlainUrl();
						
						Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(toPlainLink));
						
						startActivity(newIntent);
						overridePendingTransition(R.anim.in_from_right, 0);
					}
		    	}
			} catch (Exception e) {
				Log.e(getClass().getName(), "" + e.toString());
			}
			    
			break;
		}
		case R.id.imgLogoDashboard:
		case R.id.imgLogoDashboardBase:
		case R.id.imgLogoDashboard2:
		{
			SharedPrefMgr.setBool(this, "FromDashBailOut", true);
			
			Intent i = new Intent(v.getContext(), DashboardActivity3.class);
			
			// FLAG_ACTIVITY_CLEAR_TOP brings back an existing DashboardActivity3 and clears the
			// activities above it. This activity also finishes itself.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			
		    overridePendingTransition(R.anim.in_from_right, 0);
		    finish();
		    break;
		}
		case R.id.NewsWrapper:
		case R.id.NewsWrapperBase:
		case R.id.NewsWrapper2:
			startActivity(new Intent(OffersListActivity3.this, WhatsOnActivity.class));
			overridePendingTransition(R.anim.in_from_right, 0);
			break;
		case R.id.llybtnDiary:
		case R.id.llybtnDiary2:
			startActivity(new Intent(OffersListActivity3.this, DiaryMonthActivity4.class));
			overridePendingTransition(R.anim.in_from_right, 0);
			break;
		case R.id.DiscountsWrapper:
		case R.id.DiscountsWrapperBase:
		case R.id.DiscountsWrapper2:
			// This acts only when coming back from favourites. It restores the main menu and
			// headers and clears the search. fromFavoriteClick is cleared before runFave(false),
			// so runFave restarts the activity only when the main list is empty.
			if(SharedPrefMgr.getBool(this, "fromFavoriteClick")){
				SharedPrefMgr.setBool(OffersListActivity3.this, "fromFavoriteClick", false);
				
				header_second.setVisibility(View.VISIBLE);
				header.setVisibility(View.VISIBLE);
				findViewById(R.id.llyTitle).setBackgroundResource(R.drawable.search_bg);
				
				((LinearLayout) findViewById(R.id.llyMenu)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.llyMenu2)).setVisibility(View.GONE);
				
				if(isOffers){
					findViewById(R.id.llybtnDiary).setVisibility(View.GONE);
				}
				
				findViewById(R.id.imgLogoDashboard).setOnClickListener(OffersListActivity3.this);
				findViewById(R.id.llybtnDiary).setOnClickListener(OffersListActivity3.this);
				findViewById(R.id.NewsWrapper).setOnClickListener(OffersListActivity3.this);
				findViewById(R.id.DiscountsWrapper).setOnClickListener(OffersListActivity3.this);
				findViewById(R.id.llyFave).setOnClickListener(OffersListActivity3.this);
				findViewById(R.id.MoreWrapper).setOnClickListener(OffersListActivity3.this);
				
				((LinearLayout) findViewById(R.id.header2)).setVisibility(View.VISIBLE);
				
				search_text.setText("");
				
				runFave(false);
			}
			break;
		case R.id.llyFave:
		case R.id.FaveWrapper2:
		case R.id.FavesWrapperBase:
		case R.id.FavesWrapperBaseFave:
			// fromFavoriteClick marks the starred view. The A-Z, find-me and discounts handlers,
			// and runFave, read it to leave that view.
			SharedPrefMgr.setBool(this, "fromFavoriteClick", true);
			search_text.setText("");
			
			// Builds other than offers and "vocation" use the base layout for "base" URLs, or the
			// second menu otherwise. Offers and "vocation" builds hide the second diary button and
			// show the second menu.
			if(!isOffers && !apiURL.contains("vocation")){
				if(apiURL.contains("base")){
					setSortIcon(BY_STARRED);
					
					findViewById(R.id.llyMenu).setVisibility(View.GONE);
					findViewById(R.id.llyMenu2).setVisibility(View.GONE);
					findViewById(R.id.header_offers_base).setVisibility(View.VISIBLE);
					findViewById(R.id.header_second_offers).setVisibility(View.GONE);
					findViewById(R.id.header_second_base).setVisibility(View.GONE);
					findViewById(R.id.header_second_base_fave).setVisibility(View.VISIBLE);
					
					findViewById(R.id.OffersListWrapperBaseFave).setOnClickListener(OffersListActivity3.this);
					findViewById(R.id.OffersMapWrapperBaseFave).setOnClickListener(OffersListActivity3.this);
					findViewById(R.id.FindMeWrapperBaseFave).setOnClickListener(OffersListActivity3.this);
					findViewById(R.id.OffersDialogWrapperBaseFave).setOnClickListener(OffersListActivity3.this);
					findViewById(R.id.OffersListWrapperBase).setOnClickListener(OffersListActivity3.this);
					findViewById(R.id.OffersMapWrapperBase).setOnClickListener(OffersListActivity3.this);
					findViewById(R.id.FindMeWrapperBase).setOnClickListener(OffersListActivity3.this);
					findViewById(R.id.OffersDialogWrapperBase).setOnClickListener(OffersListActivity3.this);
				}else{
					((LinearLayout) findViewById(R.id.llyMenu)).setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.llyMenu2)).setVisibility(View.VISIBLE);
					((LinearLayout) findViewById(R.id.header2)).setVisibility(View.GONE);
					
					if(apiURL.contains("urbanest")){
						((TextView) findViewById(R.id.txtOffers)).setText("uReward");
					}
				}
			}else{
				
				findViewById(R.id.llybtnDiary2).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.llyMenu)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.llyMenu2)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.header2)).setVisibility(View.GONE);
			}
			
			findViewById(R.id.imgLogoDashboard2).setOnClickListener(OffersListActivity3.this);
			findViewById(R.id.llybtnDiary2).setOnClickListener(OffersListActivity3.this);
			findViewById(R.id.NewsWrapper2).setOnClickListener(OffersListActivity3.this);
			findViewById(R.id.DiscountsWrapper2).setOnClickListener(OffersListActivity3.this);
			findViewById(R.id.FaveWrapper2).setOnClickListener(OffersListActivity3.this);
			findViewById(R.id.MoreWrapper2).setOnClickListener(OffersListActivity3.this);
			
			runFave(true);
			
			break;
		case R.id.MoreWrapper:
		case R.id.MoreWrapperBase:
		case R.id.MoreWrapper2:
			if(Session.getAboutUsImgUrl1(OffersListActivity3.this) != null && Session.getAboutUsImgUrl1(OffersListActivity3.this).length() > 0){
				startActivityForResult (new Intent(OffersListActivity3.this, AboutUsActivity2.class), 0);
			}else{
				startActivityForResult (new Intent(OffersListActivity3.this, AboutUsActivity.class), 0);
			}
			
			overridePendingTransition(R.anim.in_from_right, 0);

			break;
		case R.id.BookingsWrapperBase:
		{
			b.putInt("jobsBookingKey", Constants.BOOKINGS);
			
			Intent i1 = new Intent(OffersListActivity3.this, JobsActivity.class);
        	i1.putExtras(b);
        	startActivity(i1);  
        	overridePendingTransition(R.anim.in_from_right, 0);
			
			break;
		}
		case R.id.JobsWrapperBase:
		{
			b.putInt("jobsBookingKey", Constants.JOBS);
			
			Intent i = new Intent(OffersListActivity3.this, JobsActivity.class);
        	i.putExtras(b);
        	startActivity(i);  
        	overridePendingTransition(R.anim.in_from_right, 0);
			
			break;
		}
		// The A-Z button restarts the activity when the main list is empty, and does nothing when
		// already sorted A-Z outside favourites. Otherwise it rebuilds the rows, from the cluster
		// pin's custom offers or through runFave(false), and SortAlphaTask then sorts and
		// repopulates.
		case R.id.llydiscountswrapper:
		case R.id.OffersListWrapperBase:
		case R.id.OffersListWrapperBaseFave:
			// sort A-Z
			if(viewListAdapter.isEmpty()){
				finish();
				startActivity(getIntent());
				break;
			}else if(SharedPrefMgr.getBool(this, "isOnAlphaSorting") && !SharedPrefMgr.getBool(this, "fromFavoriteClick")){
				Log.i(TAG, "and fromfavoriteclick = " + SharedPrefMgr.getBool(this, "fromFavoriteClick"));
				break;
			}
			
			header_second.setVisibility(View.VISIBLE);
			header.setVisibility(View.VISIBLE);
			search_text.setText("");
			SharedPrefMgr.setBool(this, "sort_alpha", true);
			if(SharedPrefMgr.getBool(this,"hasClickedClusterPin")){
				populateTableCustomOffers();
			}else{
				runFave(false);
			}
			new SortAlphaTask().execute();
			
			break;
		case R.id.OffersMapWrapper:
		case R.id.OffersMapWrapperBase:
		case R.id.OffersMapWrapperBaseFave:
		{
			// "has_offers" comes from the last populate call, so an empty last list blocks the map
			// with a toast.
			if(!SharedPrefMgr.getBool(this, "has_offers")){
				Toast.makeText(this, "No Offers to Map", Toast.LENGTH_LONG).show();
				return;
			}
			// With Reload false, the next onResume keeps the current list after the map closes,
			// instead of reloading.
			SharedPrefMgr.setBool(this, "Reload", false);
			
			SharedPrefMgr.setBool(this, "_issetMapButton", true);
        	SharedPrefMgr.setBool(this, "maps_view_clicked", true);
        	
        	Bundle b_adMap = new Bundle();
        	b_adMap.putBoolean("click_findme", true);
			b_adMap.putBoolean("offers_no_reset", true);
			
			Log.i(getClass().getName(), "" +SharedPrefMgr.getBool(OffersListActivity3.this, ""));
        	
			Intent mapIntent = new Intent(v.getContext(), OffersMapActivity2.class);
			mapIntent.putExtras(b_adMap);
			
			startActivity(mapIntent);
			overridePendingTransition(R.anim.in_from_right, 0);
	
			break;
		}
		// The find-me button works like the A-Z button, with the opposite test: it does nothing
		// when the list is already sorted by distance outside favourites, and it runs
		// SortDistanceTask.
		case R.id.frmFind:
		case R.id.FindMeWrapperBase:
		case R.id.FindMeWrapperBaseFave:
			// sort by distance
			if(viewListAdapter.isEmpty()){
				finish();
				startActivity(getIntent());
				break;
			}else if(!SharedPrefMgr.getBool(this, "isOnAlphaSorting") && !SharedPrefMgr.getBool(this, "fromFavoriteClick")){
				break;
			}
			
			header_second.setVisibility(View.VISIBLE);
			header.setVisibility(View.VISIBLE);
			search_text.setText("");
			SharedPrefMgr.setBool(this, "sort_alpha", false);
			if(SharedPrefMgr.getBool(this,"hasClickedClusterPin")){
				populateTableCustomOffers();
			}else{
				runFave(false);
			}
			new SortDistanceTask().execute();
			
			break;
		case R.id.VoucherWrapper:
			startActivity(new Intent(OffersListActivity3.this, VoucherListActivity3.class));
			
			overridePendingTransition(R.anim.in_from_right, 0);
			break;
		case R.id.OffersDialogWrapper:
		case R.id.OffersDialogWrapperBase:
		case R.id.OffersDialogWrapperBaseFave:
			startActivity(new Intent(OffersListActivity3.this, OffersAlertDialog3.class));
			
			overridePendingTransition(R.anim.in_from_right, 0);
			break;
		default:			
			break;
		}
	}
	
	/**
	 * Marks the tapped main-list row as read on screen and in storage, and only when the main list
	 * is visible. If OffersDb does not already report "1", it stores a per-user, per-offer
	 * "updatedNewBadge_" flag and marks the offer read. Setting "updatedNewBadge" makes the next
	 * onResume re-sort.
	 */
	final void updateItemAtPosition(int position) {
        
       if(lv_offer_details.getVisibility() == View.VISIBLE){
       		
       		// Getting first visible list item
        	int visiblePosition = lv_offer_details.getFirstVisiblePosition();
          
		    Log.i(TAG, "position = " + position);
		    
		    Log.i(TAG, "visiblePosition = " + visiblePosition);
		      
			   // ListView keeps child views only for the rows on screen, so the child index is the
			   // position minus the first visible position. Tapping position 12 while row 9 is at
			   // the top gives child 3.
			   View view = lv_offer_details.getChildAt(position - visiblePosition);
			   TextView txtOfferName = (TextView) view.findViewById(R.id.txtOfferName);
			   TextView txtOfferCompany = (TextView) view.findViewById(R.id.txtOfferCompany);
			   
			   String offername = (String) txtOfferName.getText();
			   String offerCompany = (String) txtOfferCompany.getText();
			   
			   Log.i(TAG, "am I at the crrect line/position here offername = " + offername);
			   Log.i(TAG, "am I at the crrect line/position here offerCompany = " + offerCompany);
			   Log.i(TAG, "position = " + position + "visiblePostion = " + visiblePosition);
			   
			   ImageView unreadImage = (ImageView) view.findViewById(R.id.imgIsUnRead);
			   unreadImage.setImageResource(R.drawable.read_flag);
			
			Return rooffersUnread = offersDb.getReadStatus(id_offer_click);
			
			String offerReadStatus = (String) rooffersUnread.getData();
			
			// The id used here is the stored id_offer_click, not the position, so the database
			// update targets the tapped offer even if rows moved.
			if(!"1".equalsIgnoreCase(offerReadStatus)){
				Log.i(TAG,"logging what delivers the username here using SharedPrefMgr.getString(OffersListActivity3.this, 'emailAddress') ==> " + SharedPrefMgr.getString(this, "emailAddress"));
			    Log.i(TAG,"logging what delivers the username here using Session.getEmailAddress(OffersListActivity3.this) ==> " + Session.getEmailAddress(this));
			    
			    if(uname == null || "".equalsIgnoreCase(uname)){
					uname = Session.getEmailAddress(this);
				}
			    
			    Log.i(TAG,"and logging the uname here  = " + uname);
			    SharedPrefMgr.setBool(this, "updatedNewBadge_" + uname + "_" + id_offer_click, true);
			    offersDb.setReadStatus(id_offer_click);
			}
			
			SharedPrefMgr.setBool(this, "updatedNewBadge", true);
       }
    }
	
	/**
	 * Replaces offersList with every offer in CustomOffersDb2 and rebuilds the main rows from them
	 * without location checks, then shows the main list. Each row takes the shared readStatus
	 * field instead of a per-offer lookup. Both custom databases are opened here and closed at the
	 * end.
	 */
	private void populateTableCustomOffers(){
		customofferLocDb2 = new CustomLocationDb2(this);
		customoffersDb2 = new CustomOffersDb2(this);
		
		for (HashMap<String, String> list_item : hashMapListForListView) {
			list_item.clear();
		}
		hashMapListForListView.clear();
		
		String poki = "";
		if(isOffers){
			poki = "1";
		}else{
			poki = "0";
		}
		
		Return result = customoffersDb2.getAll();
		CopyOnWriteArrayList<GetOffersXmlData> customOfferList = new CopyOnWriteArrayList<GetOffersXmlData>();
		// A new list object is assigned rather than cleared, so a task still iterating the old
		// offersList keeps its own list.
		offersList = new CopyOnWriteArrayList<GetOffersXmlData>();
		
		if(result.getStatus()){
			List<GetOffersXmlData> offersListHolder = (ArrayList<GetOffersXmlData>) result.getData();
			
			Log.e(TAG,"ang size sa offersListholder hre na holder sa customofferlist is =  "+offersListHolder.size());
			
			if(offersListHolder != null && offersListHolder.size() > 0){
				for (GetOffersXmlData offersXmlData : offersListHolder) {
					offersList.add(offersXmlData);
					customOfferList.add(offersXmlData);
				}
			}
			
			Log.i(TAG, "and the size of the new customOfferList = " + customOfferList.size());
			Log.i(TAG, "and the size for offerList for testing is now = " + offersList.size());
		}
		
		Log.i(this.getClass().getName(), "Offerslist = " + customOfferList.size());
		
		for (GetOffersXmlData offersXmlData : customOfferList) {
			HashMap<String, String> element = new HashMap<String, String>();

			element.put("txtOfferID", Integer.toString(offersXmlData.getId()));
			element.put("txtOfferName",offersXmlData.getName());
			element.put("txtOfferCompany", offersXmlData.getCompany());
			element.put("txtOfferCatName", offersXmlData.getOfferCatName());
			element.put("txtOfferCatId", Integer.toString(offersXmlData.getOfferCatId()));
			element.put("isOffers", poki);
			element.put("txtIsRead", readStatus);
			element.put("txtFeaturePriority", Integer.toString(offersXmlData.getFeaturePriority()));
			
			hashMapListForListView.add(element);
			SharedPrefMgr.setBool(this, "has_offers", true);
		}
		
		if(hashMapListForListView.size() == 0){
			SharedPrefMgr.setBool(this, "has_offers", false);
		}
		viewListAdapter.notifyDataSetChanged();
		
		setViews();
		
		customofferLocDb2.close();
		customoffersDb2.close();
	}
	
	/**
	 * Restores the banner that updateAds stored, decoding it from its Base64 preference into
	 * imageView1 when imageView2 is GONE, and into imageView2 otherwise. Rotation is scheduled 200
	 * ms later. Nothing happens when the ad queue is empty.
	 */
	private void setAdBanners(){
		if(!adsQueue.isEmpty()){
			try{
	        	Bitmap bitmapImage = null;
	        	String sThumb = "", sThumbId ="";
	        	
	        	sThumb = SharedPrefMgr.getString(this, "BannerImage_BitMap");
	        	sThumbId = SharedPrefMgr.getString(this, "BannerImage_Tag");
	        	
	        	 byte[] imageAsBytes = Base64.decode(sThumb);
	             bitmapImage = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
	    	
				if(imageView2.getVisibility() == View.GONE){
					
					if(sThumb != null && !sThumb.equalsIgnoreCase("")){
						imageView1.setImageBitmap(bitmapImage);
						imageView1.setTag(sThumbId);
					} 
				}else{
					
					if(sThumb != null && !sThumb.equalsIgnoreCase("")){
						imageView2.setImageBitmap(bitmapImage);
						imageView2.setTag(sThumbId);
					}
				}
			}catch(Exception e){
				Log.e(this.getClass().getName(), ""+e.toString());
			}
			// Rotation is posted even when restoring the stored banner failed, because the catch
			// above only logs.
			adsHandler.postDelayed(showAdsContentOperation, 200);
		}
	}
	
	/**
	 * Each key turns its own group on, both the icon and its background, and the other two groups
	 * off. This covers the plain, Base and BaseFave copies of each icon, so all three layouts
	 * agree.
	 */
	final void setSortIcon(int byWhatKey){
		Log.i(TAG, "now into setSortIcon with byWhatKey = " + byWhatKey);
		
		switch (byWhatKey) {
		case BY_ALPHA:
			((ImageView) findViewById(R.id.imgOffersList)).setImageDrawable(getResources().getDrawable(R.drawable.ic_offerslist_img_on));
			((ImageView) findViewById(R.id.imgOffersListBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_offerslist_img_on));
			((ImageView) findViewById(R.id.imgOffersListBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_offerslist_img_on));
			((ImageView) findViewById(R.id.imgOffersListBackground)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_on));
			((ImageView) findViewById(R.id.imgOffersListBackgroundBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_on));
			((ImageView) findViewById(R.id.imgOffersListBackgroundBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_on));
			((ImageView) findViewById(R.id.imgFindMe)).setImageDrawable(getResources().getDrawable(R.drawable.ic_findme_img_off));
			((ImageView) findViewById(R.id.imgFindMeBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_findme_img_off));
			((ImageView) findViewById(R.id.imgFindMeBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_findme_img_off));
			((ImageView) findViewById(R.id.imgFindMeBackground)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
			((ImageView) findViewById(R.id.imgFindMeBackgroundBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
			((ImageView) findViewById(R.id.imgFindMeBackgroundBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
			((ImageView) findViewById(R.id.imgFaveBackgroundBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
			((ImageView) findViewById(R.id.imgFaveBackgroundBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
			((ImageView) findViewById(R.id.imgFaveBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_fave_off));
			((ImageView) findViewById(R.id.imgFaveBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_fave_off));
			break;
		case BY_DISTANCE:
			((ImageView) findViewById(R.id.imgOffersList)).setImageDrawable(getResources().getDrawable(R.drawable.ic_offerslist_img_off));
			((ImageView) findViewById(R.id.imgOffersListBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_offerslist_img_off));
			((ImageView) findViewById(R.id.imgOffersListBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_offerslist_img_off));
			((ImageView) findViewById(R.id.imgOffersListBackground)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
			((ImageView) findViewById(R.id.imgOffersListBackgroundBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
			((ImageView) findViewById(R.id.imgOffersListBackgroundBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
			((ImageView) findViewById(R.id.imgFindMe)).setImageDrawable(getResources().getDrawable(R.drawable.ic_findme_img_on));
			((ImageView) findViewById(R.id.imgFindMeBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_findme_img_on));
			((ImageView) findViewById(R.id.imgFindMeBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_findme_img_on));
			((ImageView) findViewById(R.id.imgFindMeBackground)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_on));
			((ImageView) findViewById(R.id.imgFindMeBackgroundBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_on));
			((ImageView) findViewById(R.id.imgFindMeBackgroundBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_on));
			((ImageView) findViewById(R.id.imgFaveBackgroundBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
			((ImageView) findViewById(R.id.imgFaveBackgroundBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
			((ImageView) findViewById(R.id.imgFaveBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_fave_off));
			((ImageView) findViewById(R.id.imgFaveBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_fave_off));
			break;
		case BY_STARRED:
			((ImageView) findViewById(R.id.imgOffersList)).setImageDrawable(getResources().getDrawable(R.drawable.ic_offerslist_img_off));
			((ImageView) findViewById(R.id.imgOffersListBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_offerslist_img_off));
			((ImageView) findViewById(R.id.imgOffersListBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_offerslist_img_off));
			((ImageView) findViewById(R.id.imgOffersListBackground)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
			((ImageView) findViewById(R.id.imgOffersListBackgroundBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
			((ImageView) findViewById(R.id.imgOffersListBackgroundBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
			((ImageView) findViewById(R.id.imgFindMe)).setImageDrawable(getResources().getDrawable(R.drawable.ic_findme_img_off));
			((ImageView) findViewById(R.id.imgFindMeBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_findme_img_off));
			((ImageView) findViewById(R.id.imgFindMeBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_findme_img_off));
			((ImageView) findViewById(R.id.imgFindMeBackground)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
			((ImageView) findViewById(R.id.imgFindMeBackgroundBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
			((ImageView) findViewById(R.id.imgFindMeBackgroundBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
			((ImageView) findViewById(R.id.imgFaveBackgroundBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_on));
			((ImageView) findViewById(R.id.imgFaveBackgroundBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_on));
			((ImageView) findViewById(R.id.imgFaveBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_fave_on));
			((ImageView) findViewById(R.id.imgFaveBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_fave_on));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Debounces the search. Before each change, any pending timer is cancelled. After the change,
	 * a new timer runs SubmitSearchTask after Constants.SEARCHTERMDELAY milliseconds, so only a
	 * pause in typing runs a search. setText("") in the click handlers also goes through here,
	 * clearing the search rows.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try{
    			startTimedSearch();
    		}catch(Exception e){
    		}
		}

		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) { 
			try{
    			stopTimedSearch();
    		}catch(Exception e1){
    		}
		}

		public void afterTextChanged(final Editable s) {
		}
	};

	/**
	 * The timer is static, so all instances share it. startTimedSearch replaces it without
	 * cancelling, so it depends on beforeTextChanged having called stopTimedSearch first.
	 */
	private static Timer timer; // the timer
	private LocationListener locationListener;
	/**
	 * The field is static and shared across instances. onClick and onKeyDown refuse input while
	 * this task reports RUNNING.
	 */
	static AsyncTask<Void, GetOffersXmlData, Void> updateoffers;
	boolean isSaveOffersRunning;
	/**
	 * Holds the ids in the same order as offersList after each rebuild. Both helpers below guard
	 * it with the same clearIdList lock object.
	 */
	private static ArrayList<Integer> offersIdList = new ArrayList<Integer>();
	private static final Object clearIdList = new Object();
	private static final Object addToIdList = new Object();
	private static final Object addToOffersDb = new Object();
	
	public void clearIdList() {
		synchronized (clearIdList) {
			offersIdList.clear();
		}
	}
	
	/**
	 * This method locks the same clearIdList object as clearIdList(), so an addition can never
	 * interleave with a clear from another thread.
	 */
	public void addToIdList(int offerId) {
		synchronized (clearIdList) {
			offersIdList.add(offerId);
		}
	}
	
	/**
	 * A linear search that returns the first offer with the id, or null when offersList is null or
	 * has no match. Iterating a CopyOnWriteArrayList walks a snapshot, so a sort running at the
	 * same time cannot make it throw.
	 */
	private GetOffersXmlData findOfferById(int offerId) {
		if (offersList != null) {
			for (GetOffersXmlData candidate : offersList) {
				if (candidate.getId() == offerId) {
					return candidate;
				}
			}
		}
		return null;
	}
	
	/**
	 * Writes are serialized on one lock, so concurrent savers reach OffersDb one at a time. isRead
	 * chooses create over createUnRead.
	 */
	public void addToOffersDb(boolean isRead, GetOffersXmlData offersXmlData) {
		synchronized (addToOffersDb) {
			if(isRead){
				offersDb.create(offersXmlData);
			}else{
				offersDb.createUnRead(offersXmlData);
			}
			Log.i(TAG, "April 1 just monitoring what we just saved ispokitpaloffer = " + offersXmlData.getIsOfferFromPokitpal());
			Log.i(TAG, "April 1 just monitoring what we just saved featurepriority = " + offersXmlData.getFeaturePriority());
		}
	}
	
	/**
	 * Each new Timer starts its own background thread. SubmitSearchTask moves its work onto the UI
	 * thread.
	 */
	public void startTimedSearch() {
        timer = new Timer("Message Timer");
        
        SubmitSearchTask submitSearchTask = new SubmitSearchTask();
    	
        timer.schedule(submitSearchTask, Constants.SEARCHTERMDELAY);
	}
    
    /**
     * cancel stops the timer's thread and any pending task. purge drops cancelled tasks, and
     * clearing the field lets the next search create a fresh Timer.
     */
    public void stopTimedSearch() {
    	if (timer != null) {
    		timer.cancel();
    		timer.purge();
    		timer = null;
    	}
    }
    
    /**
     * Loads offers off the UI thread, then on the UI thread copies offers_result into a fresh
     * offersList and fills the main list. When hasLoadedOffersOnce is false and no category change
     * is pending, it also starts SortAlphaTask. That task sorts in the background and repopulates
     * again, so the unsorted rows appear first.
     */
    class LoadOffersTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			
			loadOffersData();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(final Void arg1) {
			
			Log.e(TAG, "offers_result+_++____+++" + offers_result);
			
			if(offers_result != null && offers_result.getStatus()){
				offersList = new CopyOnWriteArrayList<GetOffersXmlData>((List<GetOffersXmlData>) offers_result.getData());
				Log.i(TAG, "and the size for offerList for testing is = " + offersList.size());
				
				// A pending category change is only cleared here, so the first-load A-Z sort is
				// skipped for that load.
				if(!SharedPrefMgr.getBool(OffersListActivity3.this, "hasLoadedOffersOnce") && !SharedPrefMgr.getBool(OffersListActivity3.this, "hasCategoryChanges")){
					new SortAlphaTask().execute();
				}
				
				if(SharedPrefMgr.getBool(OffersListActivity3.this, "hasCategoryChanges")){
					SharedPrefMgr.setBool(OffersListActivity3.this, "hasCategoryChanges", false);
				}
				populateTable(false);
			}else{
				((TextView) OffersListActivity3.this.findViewById(R.id.txtOffersEmpty)).setText(getResources().getString(R.string.txtOffersEmpty));
			}
		}
	}
    
    /**
     * Works like LoadOffersTask but without sorting or category-flag handling. locationResult
     * starts it when a new location arrives, replacing any earlier instance.
     */
    class FetchOffersTask extends AsyncTask<Void, Void, Void> {
    	
		@Override
		protected Void doInBackground(Void... params) {
			loadOffersData();
			return null;
		}
		
		@Override
		protected void onPostExecute(final Void arg1) {
			
			if(offers_result != null && offers_result.getStatus()){
				offersList = new CopyOnWriteArrayList<GetOffersXmlData>((List<GetOffersXmlData>) offers_result.getData());
				
				Log.i(TAG, "and the size for offerList for testing is = " + offersList.size());
				
				populateTable(false);
			}else{
				((TextView) OffersListActivity3.this.findViewById(R.id.txtOffersEmpty)).setText(getResources().getString(R.string.txtOffersEmpty));
			}
		}
	}
    
    /**
     * Runs loadOffersData, then fills the main list from the custom offers database whatever
     * offers_result holds.
     */
    class FetchCustomOffersTask extends AsyncTask<Void, Void, Void> {
    	
		@Override
		protected Void doInBackground(Void... params) {
			loadOffersData();
			return null;
		}
		
		@Override
		protected void onPostExecute(final Void arg1) {
			populateTableCustomOffers();
		}
	}
    
	/**
	 * Polls the session every 10 ms until a location appears or the task is cancelled. The fix is
	 * then copied to the phone coordinates. LoadOffersTask starts only when locationResult has not
	 * already started a FetchOffersTask, so one location does not trigger two loads.
	 */
	class GetLocationTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			
			try{
				// wait until a location has been received
				while(Session.getCurrentLocation() == null && !isCancelled())
				{
					Thread.sleep(10);
				}
			}catch(Exception e){
				Log.e(this.getClass().getName(), e.toString());
			}
			
			return null;
		}
		
		@Override
        protected void onPostExecute(Void arg1) {
			if(Session.getCurrentLocation() != null){
				Log.i(TAG, "Current LAT and LONG: "+ Session.getCurrentLocation().getLatitude()+" "+ Session.getCurrentLocation().getLongitude());
				
				phone_latitude = Session.getCurrentLocation().getLatitude();
				phone_longitude = Session.getCurrentLocation().getLongitude();
				locationFound = true;
				
				// fetchOffersTask is only non-null once locationResult has run, and that callback
				// already started a fetch.
				if(fetchOffersTask == null){
					loadOffersTask = new LoadOffersTask();
					loadOffersTask.execute();
				}
			}
		}
	}
    
    /**
     * sortAZ rewrites offersList on the worker thread, and populateTable rebuilds the rows on the
     * UI thread afterwards, so the adapter is only touched on the UI thread.
     */
    class SortAlphaTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			sortAZ();
			return null;
		}
		
		@Override
		protected void onPostExecute(final Void arg1) {
			populateTable(false);
		}
	}
    
    /**
     * The table is rebuilt whatever status sortDistance returned. Without a location, offersList
     * is unchanged and the rows come back in their previous order.
     */
    class SortDistanceTask extends AsyncTask<Void, Void, Return> {
		@Override
		protected Return doInBackground(Void... params) {
			return sortDistance();
		}
		
		@Override
		protected void onPostExecute(final Return result) {
			populateTable(false);
		}
	}
    
    /**
     * Reports an impression for the ad id under "AdId", which updateAds writes just before
     * starting this task.
     */
    class LogImpression extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// the server's answer is not used
			PokitPalApi.doAdImpression(getApplication(), SharedPrefMgr.getString(OffersListActivity3.this, "sessionID"), SharedPrefMgr.getInt(OffersListActivity3.this, "AdId"));
			return null;
		}
	}
    
    /**
     * Reports a click for the ad id under "AdId", the banner that was showing when it was tapped.
     */
    class AdClick extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// the server's answer is not used
			PokitPalApi.doAdClick(OffersListActivity3.this, SharedPrefMgr.getString(OffersListActivity3.this, "sessionID"), SharedPrefMgr.getInt(OffersListActivity3.this, "AdId"));
			return null;
		}
	}
    
    /**
     * Passes calDb and the session id to LoadCalendarListFromFileRes and calls AddToCalendar on a
     * worker thread.
     */
    class LoadCalendars extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			new LoadCalendarListFromFileRes(OffersListActivity3.this, calDb, SharedPrefMgr.getString(OffersListActivity3.this, "sessionID")).AddToCalendar();
			return null;
		}
	}
	
	/**
	 * The Timer thread runs this task, and the work is posted to the UI thread because it touches
	 * the EditText, an adapter and the views. The term is lower-cased and matched as a substring
	 * of name, company or category. String.valueOf turns a null field into "null" so that it can
	 * be lower-cased.
	 */
	public final class SubmitSearchTask extends TimerTask {
			
	    public void run() {
	    	runOnUiThread(new Runnable() {
	    		public void run() {
	    			searchTerm = search_text.getText().toString().toLowerCase();
	    			
	    			for (HashMap<String, String> list_item : hashMapListForListViewcopy) {
	    				list_item.clear();
	    			}
	    			hashMapListForListViewcopy.clear();
	    			
	    			String poki = isOffers ? "1" : "0";
	    			
	    			// An empty term skips matching, leaving the search rows empty, so the check
	    			// below returns to the main list.
	    			if (searchTerm.length() > 0 && offersList != null) {
	    				for (GetOffersXmlData offersXmlData : offersList) {
	    					// match the search term against name, company and category
	    					if (!String.valueOf(offersXmlData.getName()).toLowerCase().contains(searchTerm)
	    							&& !String.valueOf(offersXmlData.getCompany()).toLowerCase().contains(searchTerm)
	    							&& !String.valueOf(offersXmlData.getOfferCatName()).toLowerCase().contains(searchTerm)) {
	    						continue;
	    					}
	    					
	    					// A match whose read-status lookup fails is shown as read ("1").
	    					// Unlike populateTable, each row uses its own value.
	    					String offerIsRead = "1";
	    					Return isOffersUnread = offersDb.getReadStatus(offersXmlData.getId());
	    					if (isOffersUnread != null && isOffersUnread.getStatus()) {
	    						offerIsRead = (String) isOffersUnread.getData();
	    					}
	    					
	    					HashMap<String, String> element = new HashMap<String, String>();
	    					
	    					element.put("txtOfferID", Integer.toString(offersXmlData.getId()));
	    					element.put("txtOfferName", offersXmlData.getName());
	    					element.put("txtOfferCompany", offersXmlData.getCompany());
	    					element.put("txtOfferCatName", offersXmlData.getOfferCatName());
	    					element.put("txtOfferCatId", Integer.toString(offersXmlData.getOfferCatId()));
	    					element.put("isOffers", poki);
	    					element.put("txtIsRead", offerIsRead);
	    					element.put("txtFeaturePriority", Integer.toString(offersXmlData.getFeaturePriority()));
	    					
	    					hashMapListForListViewcopy.add(element);
	    				}
	    			}
	    			
	    			viewListAdaptercopy.notifyDataSetChanged();
	    			
	    			// The search list is shown only when something matched. Otherwise setViews
	    			// brings back the main list rather than an empty search view.
	    			if (hashMapListForListViewcopy.size() > 0) {
	    				searchViews();
	    			} else {
	    				setViews();
	    			}
	    		}
	    	});
	    }
    }
}
