/*
 * Screen that shows a location either as a native MapView with pin overlays or as a map image in a
 * WebView, chosen in onCreate from the intent extras and the map URL, with a search box that swaps
 * in a filtered pin list. Package-visible fields such as mapView, webmap, cpinsListData, the pin
 * row lists, the selpin fields and customOfferLocDb are shared with the overlays and async tasks,
 * so onCreate must run first. A banner ad rotates from a shared circular queue on each resume, its
 * image and link kept in shared preferences.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.belrorio.login.database.datasource.AdsDb;
import com.belrorio.login.database.datasource.CustomLocationDb;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.BaseActivity;
import com.belrorio.login.utils.Base64;
import com.belrorio.login.utils.CircularQueue;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.FlipAnimator;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.utils.SpecAdapterPins;
import com.belrorio.login.xml.CampusPinsXmlData;
import com.belrorio.login.xml.GetAdsXmlData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class EventMapActivity extends  MapActivity implements View.OnClickListener
{

    private static final String TAG = "EventMapActivity";
    
    /**
     * Passed as "videoToPlay" when the help link opens the video screen instead of the help
     * screen.
     */
    private static final int VIDEODISCOUNTS = 0;
    private AdsDb adsDb;
    /**
     * Static, so ads loaded from AdsDb outlive this activity; onCreate fills it only when the
     * Session queue is empty and then hands it to Session.
     */
    private static CircularQueue adsData = new CircularQueue();
    /**
     * The queue updateAds dequeues from, taken from Session in onCreate; onResume and updateAds
     * both rely on it being set there first.
     */
    private CircularQueue adsQueue;
    private boolean first_run;
	
    private View header_second;
    private ImageView imageView1;
    private ImageView imageView2;
    
    /**
     * Store of user-placed map locations; MapGestureDetectorOverlay adds rows to it and
     * CustomSitesOverlay reads and deletes them.
     */
    CustomLocationDb customOfferLocDb;
    
    WebView webmap;
    MapView mapView;
    CustomSitesOverlay customSitesOverlay;
    private ListView lstPins;
    private ListView lstPinsSearched;
    /**
     * Web map address from the intent extras; it stays null when no extras are passed, and the
     * option 0 branch checks for that before using it.
     */
    String campusmapurl;
    String maplabel;
    View header_third;
    int campusID;
    /**
     * 0 shows the map URL in the WebView when it is usable, 1 shows the native map with pins from
     * LoadCampusPins, and any other value runs neither case. Without extras it stays 0.
     */
    int campusMapOption;
    double longitude;
    double latitude;
    String apiURL;
    private boolean isOffers;
    List<CampusPinsXmlData> cpinsListData ;
    private final int STUDENT = 0;
    private final int ATM = 1;
    private final int COMPUTER = 2;
    private final int FOOD = 3;
    private final int LECTURE = 4;
    private final int BUILDING = 5;
    private final int TOILETS = 6;
    private final int NOCATEG = 7;
    /**
     * Becomes true once the map URL passes isValidMapUrl and ends in one of the image or PDF
     * extensions listed in onCreate.
     */
    Boolean map_isapix = false;
    /**
     * Points that SitesOverlay adds for each pin it places; its zoom-to-span step reads the whole
     * list.
     */
    final List<GeoPoint> geoitems = new ArrayList<GeoPoint>();
    /**
     * Rows for the full pin list, one per pin with name, category and id keys; SitesOverlay clears
     * and refills it, and viewListAdapter2 displays it.
     */
    final ArrayList<HashMap<String, String>> hashMapListForListView = new ArrayList<HashMap<String, String>>();
    /**
     * Search results: rows of the full list whose name plus category contain the typed text,
     * displayed by viewListAdapter2copy and rebuilt by textWatcher.
     */
    final ArrayList<HashMap<String, String>> hashMapListForListViewcopy = new ArrayList<HashMap<String, String>>();
    SpecAdapterPins viewListAdapter2;
    SpecAdapterPins viewListAdapter2copy;
    /**
     * The currently selected pin, set by a search result click or by SitesOverlay.onTap.
     * SitesOverlay in selected mode places only pins named like selpinName, and the details dialog
     * passes these fields to PinInfoActivity.
     */
    double selpinLat = 0;
    double selpinLon=0;
    String selpinName="";
    String selpinSecName="";
    String selpinCat="";
    String selpinDesc="";

    int selpinId=0;
	/**
	 * runnable performs one ad rotation. onResume posts it with a 200 ms delay and onPause removes
	 * it; updateAds does not post it again, so the banner changes once per resume.
	 */
	private final Handler adsHandler =  new Handler();
	private final Runnable runnable = new Runnable()
	{
		public void run()
		{
			updateAds();
		}
	};
	/**
	 * Puts the next ad from adsQueue on the hidden banner face, records it in shared preferences,
	 * and logs an impression.
	 */
	final void updateAds ()
    {
	    Object item = null;
		RelativeLayout r_ad_wrapper = (RelativeLayout) findViewById(R.id.adview_wrapper);
		
		// Any exception while dequeuing is swallowed, leaving item at the last value assigned to
		// it; a null item leaves the banner unchanged.
		try {			
			int current_ad_id;
			int on_queue_ad_id;
          
            if(first_run)
			{ 
            	item = adsQueue.dequeue();
       			first_run = false;
            } 
			else
			{
				current_ad_id =  SharedPrefMgr.getInt(getApplicationContext(), "AdId");
				item = adsQueue.dequeue();
				on_queue_ad_id = ((GetAdsXmlData) item).getId();

				// Skip the ad already on screen, at most 3 times
				int loop_cntr = 0;
				// With "AdId" 7 and a queue yielding 7, 7, 3, the first dequeue and two loop
				// passes consume both 7s and settle on 3. A queue holding only ad 7 stops after
				// three extra dequeues and shows 7 again.
				while ( current_ad_id == on_queue_ad_id && loop_cntr < 3 )
				{
					item = adsQueue.dequeue();
					on_queue_ad_id = ((GetAdsXmlData) item).getId();
					loop_cntr++;
				}
			}     
		} 
		catch (Exception e)
		{
		}
		if ( item != null )
		{
			GetAdsXmlData ad = (GetAdsXmlData) item;



			try
			{
				// The ad image is a file in the app's private storage named by getImage(). A
				// missing file, or a failed decode that makes compress throw, jumps to the catch
				// and skips the whole swap, including the "AdId" update.
				FileInputStream fis = openFileInput(ad.getImage());
				Bitmap image = BitmapFactory.decodeStream(fis);
				fis.close();

				// The bitmap is re-encoded as JPEG at quality 100 and stored in Base64 under
				// "BannerImage_BitMap", with its link under "BannerImage_Tag", so onResume can
				// show the same banner at once before the next rotation.
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				// From here "AdId" names the shown ad; the skip loop, the banner click handler,
				// AdClick and LogImpression all read it back.
				SharedPrefMgr.setInt(getApplicationContext(), "AdId",ad.getId());
	            byte[] byte_arr = stream.toByteArray();
	            
	            String imageStr1 = Base64.encodeBytes(byte_arr);

	            SharedPrefMgr.setString(this, "BannerImage_BitMap", imageStr1);
	            SharedPrefMgr.setString(this, "BannerImage_Tag", ad.getUrl());


				// One of the two ImageViews is expected to be GONE; that one receives the new
				// image and link tag, and a FlipAnimator built from both views and the receiving
				// view's centre runs on the wrapper. onClick reads the tag before opening a video
				// or a site.
				if (imageView2.getVisibility() == View.GONE){
					imageView2.setImageBitmap( image );
					imageView2.setTag( ad.getUrl() );

			        r_ad_wrapper.startAnimation( new FlipAnimator(imageView1, imageView2, imageView2.getWidth() / 2, imageView2.getHeight() / 2) );
				} 
				else {
					imageView1.setImageBitmap( image );
					imageView1.setTag( ad.getUrl() );

			        r_ad_wrapper.startAnimation( new FlipAnimator(imageView2, imageView1, imageView1.getWidth() / 2, imageView1.getHeight() / 2) );
				}
            
                // An empty "BannerVideoURL" is how onClick tells a link-only ad from one with a
                // video, so both video keys are reset to empty strings when the ad has none.
                if (ad.getVideo() != null){
                	String videotag = "and the video link for this is: " + ad.getVideo();
                	String videotag_name = "and the video title for this is: " + ad.getName();

                	SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL",ad.getVideo());
                	SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle",ad.getName());
                }
                else {
                	String videotag = "this is null video: " + ad.getVideo();
                	String videotag_name = "and the video title for this is: " + ad.getName();

                	SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL","");
                	SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle","");
                }
                
                
				fis.close();		

				// The Flurry event and the server impression are skipped when the app label equals
				// the test-account label string.
				if (!getString(this.getApplication().getApplicationInfo().labelRes).equals("PP-Test Account")){
					FlurryAgent.logEvent("Ad_Impressions");
					
					LogImpression li = new LogImpression(this);
					li.execute();
				}
			}
			catch (Exception e)
			{
			}					
		}
    }
    
    GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {


        @Override
        public void onLongPress(MotionEvent ev) {
            mapView.postInvalidate();
        }
    };
    
    /**
     * Makes a GET request on a worker thread while the calling thread waits. Only a 404 response counts as invalid;
     * any other status code counts as valid. Any exception, including a malformed or empty URL,
     * returns false.
     */
    final boolean isValidMapUrl(String mapurl_to_check) {

		boolean isValid = false;
		try {
	        final HttpURLConnection con = (HttpURLConnection) new URL(mapurl_to_check).openConnection();
	        con.setRequestMethod("GET");
	        FutureTask<Integer> codeTask = new FutureTask<Integer>(new Callable<Integer>() {
	            public Integer call() throws Exception {
	                con.connect();
	                return con.getResponseCode();
	            }
	        });
	        // codeTask.get() blocks the caller until the worker thread returns the status code.
	        // Both callers here, onCreate and LoadCampusPins.onPostExecute, run on the UI thread,
	        // so the screen waits for the whole network round trip while only the request itself
	        // runs off that thread.
	        new Thread(codeTask).start();
	        if (codeTask.get() == HttpURLConnection.HTTP_NOT_FOUND) 
	        {
			    String msg = this.getClass().getName() + ": isValidMapUrl";
	        } 
	        else 
	        {
	        	isValid = true;
	        }
		} catch (Exception e) {
		    String msg = this.getClass().getName() + ": isValidMapUrl";
			isValid = false;			
		}		
		return isValid;
	}
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_map);
     
        // Lets make sure we have the latest location info
		Constants.checkAndRestoreCurentLocation("EventMapActivity");
		
        isOffers = Config.isPokitPalOffers(this);
        apiURL = Config.getUrlApi(this);
        header_second = (View) findViewById(R.id.header_second);
        header_third = (View) findViewById(R.id.header_third);
        
        
        // The two ImageViews are the front and back faces of the banner; onClick handles both ids
        // as one case.
        imageView1 = (ImageView) findViewById(R.id.refresh_ad_container_front);
        imageView1.setOnClickListener(this);
        imageView2 = (ImageView) findViewById(R.id.refresh_ad_container_back);
        imageView2.setOnClickListener(this); 

        // The Buttons on the 2nd header      
        findViewById(R.id.btnLinkDiary).setOnClickListener(this);
        findViewById(R.id.btnLinkWhatson).setOnClickListener(this);
        findViewById(R.id.btnLinkOffers).setOnClickListener(this);
        findViewById(R.id.btnLinkFavourites).setOnClickListener(this);
		
        findViewById(R.id.linkAboutUs).setOnClickListener(this);
        findViewById(R.id.linkContactUs).setOnClickListener(this);
        findViewById(R.id.linkPersonal).setOnClickListener(this);
        findViewById(R.id.linkHelp).setOnClickListener(this);
        findViewById(R.id.btnDashboard).setOnClickListener(this);
        
        RelativeLayout r_ad_wrapper = (RelativeLayout) findViewById(R.id.adview_wrapper);
    	r_ad_wrapper.setBackgroundResource(R.color.ad_wrapper_background);
    	LinearLayout l_nav_wrapper = (LinearLayout) findViewById(R.id.navigation_wrapper);
    	l_nav_wrapper.setBackgroundResource(R.color.ad_wrapper_background);
        lstPins = (ListView) this.findViewById(R.id.lvPins);
        lstPinsSearched = (ListView) this.findViewById(R.id.lvSearchResults);
        // Typing here filters the pin list through textWatcher; the field is final so the search
        // result handler below can clear it.
        final EditText edittext=(EditText) findViewById(R.id.EditText01);
        
        edittext.addTextChangedListener(textWatcher);
        customOfferLocDb = new CustomLocationDb(this);
		adsDb = new AdsDb(this);
		   
        // A search result click finds the pin by its id in cpinsListData, copies its name, second
        // name, description and coordinates into the selpin fields, and clears the search text,
        // which fires afterTextChanged with an empty string and switches back to the map.
        // SitesOverlay in selected mode clears the map's overlays as it loads, so after this add
        // only the selected pin remains, and it sets "_needsRefresh" so the next back press
        // reloads all pins.
        lstPinsSearched.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> objItemData =  (HashMap<String, String>)parent.getItemAtPosition(position);
                String pinId = (String) objItemData.get("txtPinId");
                
                for (CampusPinsXmlData p : cpinsListData)
                {
                	if (Integer.parseInt(pinId)==p.getCampusPinId()){
                		selpinName=p.getCampusPinName();
                        selpinSecName = p.getCampusPinSecondName();
                        selpinDesc = p.getCampusPinDescription();
                		selpinLat = p.getCampusPinLatitude();
                		selpinLon = p.getCampusPinLongitude();
                	}
                }
                
                String strName = "" + selpinName;
                String strSecName = "" + selpinSecName;
                String strDesc = "" +selpinDesc;
                
                edittext.setText("");
                
                Resources res = getResources();
                Drawable drawable = res.getDrawable(R.drawable.mapmarker_sel);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                mapView.getOverlays().add(new SitesOverlay(EventMapActivity.this, drawable, true));
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
            }
       });
        
        
        webmap = (WebView) this.findViewById(R.id.webView1);
            
        mapView =  (MapView) this.findViewById(R.id.mapView1);      
           
        mapView.setBuiltInZoomControls(true);

        // campusMapOption picks the display mode, latitude and longitude in degrees centre the
        // event map, "title" labels the header, and "campusmapurl" is the web map address.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	campusID = extras.getInt("campusID");
        	campusMapOption = extras.getInt("campusMapOption");
        	longitude = extras.getDouble("longitude");        	
        	latitude = extras.getDouble("latitude");
        	maplabel = extras.getString("title");
        	campusmapurl = extras.getString("campusmapurl");
        }
        
        
        TextView tv1 = (TextView) findViewById(R.id.txtLinks);
        
        // Adjust name header based on the API URL
        if (this.apiURL.contains("urbanest")){
    		  TextView txtRewardsBrand = (TextView) findViewById(R.id.txtLinkOffers);
              txtRewardsBrand.setText("uReward");
              tv1.setText( maplabel );
	        }
	        else if (this.apiURL.contains("vocation")){
        		tv1.setText( "Vocation HQ Map" );
	        }
	        else {
	        	if (maplabel != null){
	        		tv1.setText( maplabel );
	        	}
	        }
        // Event-map mode needs an empty map URL and the "Event Map" title, both compared ignoring
        // case; a null in either makes equalsIgnoreCase on the literal return false.
        if ("".equalsIgnoreCase(campusmapurl) && "Event Map".equalsIgnoreCase(maplabel))
        {
        	header_second.setVisibility(View.GONE);
        	
        	setmapViews();
        	
        	// The dialog cannot be cancelled by the user and covers the map while it settles.
        	final ProgressDialog dialog = new ProgressDialog(this);
     	   dialog.setMessage("Loading Event Location");
     	   dialog.setIndeterminate(true);
     	   dialog.setCancelable(false);
     	   final Handler handle = new Handler();
     	   final Runnable runnable = new Runnable() {
     	        @Override 
     	        public void run () 
     	        {
     	           dialog.show(); 
     	        }
     	   };

     	   // Posting with zero delay shows the dialog after onCreate returns; the second handler
     	   // dismisses it 3000 ms later whatever the load state.
     	   handle.postDelayed( runnable , 0 );

     	   final Handler closeDialog = new Handler();
     	   closeDialog.postDelayed( new Runnable () {
     	        @Override 
     	        public void run () 
     	        {
     	           dialog.dismiss(); 
     	        }
     	   }, 3000);

            MapController mapController  = mapView.getController();
            // Degrees become microdegrees, so latitude 51.5 becomes 51,500,000; the zoom is set
            // four levels below the map's maximum.
            GeoPoint gp = new GeoPoint( (int) (latitude*1e6), (int) (longitude*1e6));
            mapController.animateTo(gp);
            mapController.setZoom(mapView.getMaxZoomLevel() - 4);
            
        
            // Clearing first leaves the Marker as the map's only overlay.
            List<Overlay> mapOverlays = mapView.getOverlays();
            mapOverlays.clear();	        
	        Marker m = new Marker( this, gp );    
	        mapOverlays.add(m);  
        }
        
        // In event-map mode with option 0, this switch only hides header_third: new URL("")
        // throws, so isValidMapUrl returns false and map_isapix stays false, and neither web
        // branch matches an empty URL, leaving the MapView shown.
        switch (campusMapOption) 
        {
	        case 0:	        	
	        {	        	
	        	header_third.setVisibility(View.GONE);
	        	// This check makes a blocking network request during onCreate.
	        	if (campusmapurl!= null) {
	        		if (isValidMapUrl(campusmapurl)) {
		        	   	String[] imageExtension = { "JPG", "JPEG", "GIF", "PDF", "PNG" };
		
		        		String extension="";
		
		        		// The extension is everything after the last dot, upper-cased:
		        		// ".../campus.png" gives "PNG". A URL with no dot yields the whole URL,
		        		// and "map.png?v=2" gives "PNG?V=2"; neither is in the list.
		        		int i = campusmapurl.lastIndexOf('.');
						extension = campusmapurl.substring(i + 1,
								campusmapurl.length()).toUpperCase();
		
		        		map_isapix = Arrays.asList(imageExtension).contains(extension);
	        		}
	        	}
		         
		        // Image or PDF maps load in a pinch-zoomable WebView at the smallest initial scale
		        // with a wide viewport, so a large image starts fully in view.
		        if (campusmapurl != null && ! campusmapurl.equals("") && map_isapix )
			        {
		        	
				        String msg = this.getClass().getName();

		        		pixViews();
		        			        	
			        	try {
			        		// Turning on pinchzoom
				        	webmap.setWebViewClient(new myWebClient(this));
				        	webmap.getSettings().setSupportZoom(true);
				        	webmap.getSettings().setUseWideViewPort(true);
				        	webmap.setInitialScale(1);
				        	webmap.getSettings().setBuiltInZoomControls(true);
				        	webmap.loadUrl(campusmapurl);
				        
				        	webmap.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
						} 
			        	catch (Exception e)
			        	{
			        		e.toString();
						}		        
			        }
		        else if (campusmapurl != null && 
		        		!campusmapurl.equals("") && 
		        		campusmapurl.contains("staticmap") && 
		        		isValidMapUrl(campusmapurl)) 
		        {		        	
			        // Other reachable URLs containing "staticmap" load at a fixed size with zoom
			        // off and clicks disabled; this path repeats the reachability request.
			        pixViews();	 
			        
				    String msg = this.getClass().getName();
		        	
		            try {
						webmap.setWebViewClient(new myWebClient(this));
						webmap.getSettings().setBuiltInZoomControls(false);
						webmap.getSettings().setSupportZoom(false);
						webmap.getSettings().setUseWideViewPort(true);
						webmap.loadUrl(campusmapurl);
						webmap.setClickable(false);
						webmap.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
					} catch ( Exception e ) {
						e.toString();
					}
			        
		        }
		        break;      	
	        }
	        // Native map mode: the pins arrive asynchronously from LoadCampusPins, which replaces
	        // the map overlays and fills the pin rows. The dialog is the same timed three-second
	        // cover used in event-map mode.
	        case 1:
	        {
	        	setmapViews();
	            header_third.setVisibility(View.VISIBLE);
          final ProgressDialog dialog = new ProgressDialog(this);
    	   dialog.setMessage("Loading Your Campus");
    	   dialog.setIndeterminate(true);
    	   dialog.setCancelable(false);
    	   final Handler handle = new Handler();
    	   final Runnable runnable = new Runnable() {
    	        @Override 
    	        public void run () 
    	        {
    	           dialog.show(); 
    	        }
    	   };

    	   handle.postDelayed( runnable , 0 );

    	   final Handler closeDialog = new Handler();
    	   closeDialog.postDelayed( new Runnable () {
    	        @Override 
    	        public void run () 
    	        {
    	           dialog.dismiss(); 
    	        }
    	   }, 3000);
	           
	        	// Fill the list with the pins and show them on the map
	        LoadCampusPins li = new LoadCampusPins(this);
	   		li.execute();
	   		
	        break;
	        }	    
        }
    
        // Offers builds, and an API URL containing "vocation", hide the diary button.
        if (isOffers || this.apiURL.contains("vocation")){
	        LinearLayout lo_diary = (LinearLayout)findViewById(R.id.btnLinkDiary);
	        lo_diary.setVisibility(LinearLayout.GONE);
	        findViewById(R.id.btnLinkWhatson).setOnClickListener(this);
        }

        // Both adapters use the same row layout. They hold the field lists, which are filled in
        // place, so SitesOverlay and textWatcher update the rows and then only need
        // notifyDataSetChanged.
        viewListAdapter2 = new SpecAdapterPins(this, hashMapListForListView, R.layout.list_item_pins,
				new String[] {"txtCampusName","txtCampusTag", "txtPinId"}, new int[] { R.id.txtCampusName, R.id.txtCampusTag });  

        viewListAdapter2copy = new SpecAdapterPins(this, hashMapListForListViewcopy, R.layout.list_item_pins,
        		new String[] {"txtCampusName","txtCampusTag", "txtPinId"}, new int[] { R.id.txtCampusName, R.id.txtCampusTag });  

        
        lstPins.setAdapter(viewListAdapter2); 
        lstPinsSearched.setAdapter(viewListAdapter2copy); 
        
        // When the Session queue is empty, every stored ad is enqueued into the static adsData and
        // stored back into Session. With no stored ads the banner area is hidden and any pending
        // rotation is removed.
        adsQueue = Session.getAdsData();
		
		if ( adsQueue.isEmpty() )
		{
			Return adsRetVal = adsDb.getAll();
			if (adsRetVal != null && adsRetVal.getStatus() == true )
			{
				List ads =  (List) adsRetVal.getData();
				Iterator i = ads.iterator();
				while (i.hasNext())
				{
					GetAdsXmlData ai = (GetAdsXmlData) i.next();
					adsData.enqueue(ai);
				}
				Session.setAdsData(adsData);
				adsQueue = Session.getAdsData();
			}
			else
			{
				// Because the wrapper is hidden and onResume checks adsQueue.isEmpty(), no
				// rotation is posted later either.
				adsHandler.removeCallbacks(runnable);
				findViewById(R.id.adview_wrapper).setVisibility(View.GONE);
			}
		}
    }
	private final TextWatcher textWatcher = new TextWatcher() 
    {
    	@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
    		{
    		}
    	
    	// A non-empty query rebuilds the search rows from the full adapter. A row matches when its
    	// name and category, joined with no space, contain the query ignoring case, so name
    	// "Library" with category "Building" matches "ybu" across the join. An empty query returns
    	// to the map view.
    	@Override
    		public void afterTextChanged(Editable s) 
    		{
    			 if (s.length()>0) 
    			    	{
    			    		int strLength;
    			    		strLength = viewListAdapter2.getCount();
    			    		if (strLength>0)
    			    		{
    			    			hashMapListForListViewcopy.clear();
    			    			for (int i=0; i < strLength; i++)
	    			    		{
	    			    			String items = "" + viewListAdapter2.getItem(i);
	    			    			HashMap<String, Object> obj = (HashMap<String, Object>)viewListAdapter2.getItem(i) ;
	    			    			String pinName = (String) obj.get("txtCampusName").toString();
	    			    			pinName += (String) obj.get("txtCampusTag").toString();
	    			    			
	    			    			HashMap<String, Object> objF = new HashMap<String, Object>();
	    			    			
	    			    			if (pinName.toLowerCase().contains(s.toString().toLowerCase())) 
	    			    			 {
	    			    				 System.out.println("Found a match!");
	    			    				 objF = (HashMap<String, Object>)viewListAdapter2.getItem(i) ;
	    			    				 
	    			    				 hashMapListForListViewcopy.add((HashMap) objF);	    			    				 
	    			    			}	    			    		
	    			    		}
		    			}				
    			    viewListAdapter2copy.notifyDataSetChanged();
    			    searchViews();
    			}
    		
    			else
    			    		setmapViews();
    		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
		}
	};
	
	
	@Override
	public void onStart() {
	    super.onStart();
	    // The Flurry session begins here and ends in onStop, so each visible period of this screen
	    // counts as one session.
	    FlurryAgent.onStartSession(this, Config.getFlurryId(this));
	  }
	 
	  @Override
	  public void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	  }
	 
	@Override
	protected void onPause()
	{
	    super.onPause();
	    
	    // Removing the pending rotation keeps updateAds from running while the screen is paused;
	    // onResume posts it again.
	    if (runnable != null)
	    {
	    	adsHandler.removeCallbacks(runnable);
	    }
	}
	protected void onResume() {
	    super.onResume();		
		AppEventsLogger.activateApp(this);
		// "appTrackMapCount" goes up by one on every resume of this screen.
		int appTrackMapCount = SharedPrefMgr.getInt(getApplicationContext(), "appTrackMapCount");
		SharedPrefMgr.setInt(getApplicationContext(), "appTrackMapCount", appTrackMapCount+1);
		// With ads available, the last banner saved by updateAds is decoded from
		// "BannerImage_BitMap" and placed on the visible face (imageView1 when imageView2 is
		// GONE), so the banner is not blank during the 200 ms before the next rotation. A decode
		// error is swallowed and the rotation is still posted.
		if (!adsQueue.isEmpty())
		{
			try
			{
				String imageStr = SharedPrefMgr.getString(this, "BannerImage_BitMap");
	  		  	String adTag  = SharedPrefMgr.getString(this, "BannerImage_Tag");
				
				byte[] byte_arr = Base64.decode(imageStr);
				Bitmap image = BitmapFactory.decodeByteArray(byte_arr, 0, byte_arr.length);
				if (imageView2.getVisibility() == View.GONE){
					//set a fallback plan if there is a wait in the animation	
					if (!imageStr.equalsIgnoreCase("")) {
						imageView1.setImageBitmap( image );	            		
						imageView1.setTag( adTag );
					}
				}
				else {
					if (!imageStr.equalsIgnoreCase("")) {
						imageView2.setImageBitmap( image );	                	
						imageView2.setTag( adTag );
					}
				}
			}
			catch(Exception e)
			{
				String this_class_name = this.getClass().getName();
			}
			
			adsHandler.postDelayed ( runnable , 200 );
		}
		
		
		// Do we need to refresh the map ?
		boolean doRefresh = SharedPrefMgr.getBool(this, "_isRefreshMap");
		// "_isRefreshMap" is a one-shot request: it is cleared before the pins reload, so each
		// request causes one reload.
		if ( doRefresh )
		{
			SharedPrefMgr.setBool(this, "_isRefreshMap", false);
			new LoadCampusPins( this ).execute();
		}
			
  }
    public void onDestroy(){
    	super.onDestroy();  
        // Listener and drawable callbacks are detached from every view under the map wrapper, then
        // a garbage collection is requested.
        View view = findViewById(R.id.map_wrapper);
        this.unbindReferences(view);   
        System.gc();
	}
    
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Recursively removes callback references from the 
	 * specified view and its subviews.
	 * 
	 * @param view
	 */
    private void unbindReferences(View view) {
                // Only leaf views are cleared; ViewGroups are just walked. Each setter has its own
                // try, so a view that rejects one call still has the rest removed.
                if (view instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) view;
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        unbindReferences(viewGroup.getChildAt(i));
                    }
                } else {
                    // remove all callback references
                    try {
						view.setOnClickListener(null);
					} catch (Throwable e) {
					}
                    try {
						view.setOnCreateContextMenuListener(null);
					} catch (Throwable e) {
					}
                    try {
						view.setOnFocusChangeListener(null);
					} catch (Throwable e) {
					}
                    try {
						view.setOnKeyListener(null);
					} catch (Throwable e) {
					}
                    try {
						view.setOnLongClickListener(null);
					} catch (Throwable e) {
					}
                    try {
						view.setOnClickListener(null);
					} catch (Throwable e) {
					}

                    // remove view backgrounds
		        	try		
		        	{
			            Drawable bgd = view.getBackground();
			            if (bgd != null) 
			            {
			                bgd.setCallback(null);
			            }
			            // ImageViews also lose their image and background, so those drawables no
			            // longer point back to the view.
			            if (view instanceof ImageView) 
			            {
			                ImageView imageView = (ImageView) view;
			 
			                Drawable drawable = imageView.getDrawable();
			                if (drawable != null) 
			                {
			                    drawable.setCallback(null);
			                }
			                imageView.setImageDrawable(null);
			                imageView.setBackgroundDrawable(null);
			            }
		        	} catch (Exception e) 
		        	{            		
		        	}
                }
    }
    
    /**
     * Converts degrees to integer microdegrees for GeoPoint, truncating toward zero: 51.5 gives
     * 51,500,000 and -0.0000019 gives -1.
     */
    final GeoPoint getPoint(double lat, double lon) {
    	return( new GeoPoint( (int)(lat*1000000.0), (int)(lon*1000000.0)));
	}
    
    /**
     * Each of the three view methods leaves exactly one of map, web map and search list visible,
     * and hides the full pin list.
     */
    void pixViews() 
    {
    	mapView.setVisibility( View.GONE );

    	webmap.setVisibility( View.VISIBLE );
    	lstPins.setVisibility( View.GONE );
        lstPinsSearched.setVisibility( View.GONE );
    }
    
    void setmapViews()
    {
    	mapView.setVisibility( View.VISIBLE );
    	webmap.setVisibility( View.GONE );
        lstPins.setVisibility( View.GONE );
        lstPinsSearched.setVisibility( View.GONE );
    }
    void searchViews()
    {
    	mapView.setVisibility( View.GONE );
    	webmap.setVisibility( View.GONE );
        lstPins.setVisibility( View.GONE );
        lstPinsSearched.setVisibility( View.VISIBLE );
    }
	
    /**
     * The three strings go as "pinName", "pinSecName" and "pinDesc" extras; SitesOverlay's View
     * Details button calls this with the selpin fields.
     */
    public void showPinInfo(String pinName, String pinSecname, String pinDesc )
    {
    	Intent pininfo = new Intent(this,  PinInfoActivity.class);
    
    	pininfo.putExtra("pinName", pinName);
  		pininfo.putExtra("pinSecName", pinSecname);
  		pininfo.putExtra("pinDesc", pinDesc);
    	
    	startActivityForResult(pininfo,0);
    	overridePendingTransition(R.anim.intro_pushup_in,0);
    }
    
    
    void createBalloon(){
    	
    	Drawable marker= getResources().getDrawable(R.drawable.balloon_overlay_focused);                         
    	GeoPoint point = new GeoPoint( (int) (selpinLat*1e6), (int) (selpinLon*1e6)) ;
    	new OverlayItem( point  , selpinName, selpinSecName );
    }
    
    void tapBalloon(){
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		
    		String tag = this.getClass().getName();
    		
    		// While SitesOverlay is showing only a selected pin it sets "_needsRefresh"; back then
    		// reloads all pins and consumes the key instead of leaving.
    		if (SharedPrefMgr.getBool(this, "_needsRefresh"))
    		{
    			SharedPrefMgr.setBool(this, "_needsRefresh", false);
    			LoadCampusPins lcp = new LoadCampusPins( this );
    			lcp.execute();
    			return true;
    		}
    		
    		// "offers_click" is set to the value of "hasOffersRun", as in the offers button case.
    		if(SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun") == false){
				SharedPrefMgr.setBool(getApplicationContext(), "offers_click", false);
    		}
    		else{
				SharedPrefMgr.setBool(getApplicationContext(), "offers_click", true);
    		}
    		
			// Double-press exit: each press adds one to "backpressCount" and schedules a reset to
			// 0 two seconds later. A second press inside that window resets the count, vibrates
			// for 28 ms and calls bailOut. Presses at 0 s and 1.5 s exit; presses at 0 s and 2.5 s
			// each count as 1.
			final Handler closeDialog = new Handler();
    	   closeDialog.postDelayed( new Runnable () {
    	        @Override 
    	        public void run () 
    	        {
    	           SharedPrefMgr.setInt(getApplicationContext(), "backpressCount", 0);
    	        }
    	   }, 2000);
    	   
    	   SharedPrefMgr.setInt(this, "backpressCount", SharedPrefMgr.getInt(this, "backpressCount") + 1);
			String msg = "backpresscount = " + SharedPrefMgr.getInt(this, "backpressCount");
			if(SharedPrefMgr.getInt(this, "backpressCount") == 2)
    		{
				SharedPrefMgr.setInt(this, "backpressCount", 0);
    			Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		          // Vibrate for 28 milliseconds
		          v.vibrate(28);
    			bailOut();    			
    		}
    		
        }    	
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClick(View v) 
	{
		Intent intentToFire = null;
		Class<?> classDestination = null;
		Bundle extras = null;
		String url = "";

		switch ( v.getId() )
		{
			// Banner tap: the stored record for "AdId" is looked up, the click is reported through
			// AdClick and Flurry, and the tapped view's tag then decides what opens; with no tag
			// nothing opens.
			case R.id.refresh_ad_container_front:
			case R.id.refresh_ad_container_back:	
				GetAdsXmlData aix = new GetAdsXmlData();

				String return_val = String.valueOf(SharedPrefMgr.getInt(getApplicationContext(), "AdId"));
		  		String thisString = "are we getting the correct appidhere = " + return_val;
		  		
				int getThisAd = SharedPrefMgr.getInt(getApplicationContext(), "AdId");
				AdsDb aDb = new AdsDb(this);
				Return getThis = aDb.getData(getThisAd);
				
				
				if (getThis != null && getThis.getStatus() == true)
				{
					aix = (GetAdsXmlData) getThis.getData();
				}
				
				AdClick aC = new AdClick(this);
				aC.execute();
				FlurryAgent.logEvent("Ad_Clicks");
				
	        	SharedPrefMgr.setBool(this, "isShowBannerLink", true);
	        	// The local video file in the app's files directory is named by "BannerVideoURL",
	        	// and its full size comes from the URL stored under that name plus "_url". A
	        	// failed size request shows a toast and ends the click through break. A malformed
	        	// or absent URL leaves the expected size at 0, so the video counts as fully
	        	// downloaded.
	        	String vid_url = SharedPrefMgr.getString(this, "BannerVideoURL");
	        	//-----------------------------For checking the video Size----------------------------------//
	        	
	        	File fileCheck = new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+vid_url);
	    		long downloadedVidSize = (long) fileCheck.length();
	    		String file_url = SharedPrefMgr.getString(this, vid_url+"_url");

	    		URL videoUrl = null;
	    		try {
	    			videoUrl = new URL(file_url);
	    			} catch (MalformedURLException e1) {
	    			e1.printStackTrace();
	    			}
	    		long actualVidSize = 0;
	    		if (videoUrl != null)
	    		{
	    			try {
						actualVidSize = BaseActivity.readContentLength(videoUrl);
					} 
	    			catch (IOException e)
	    			{
	    				Toast.makeText(this, "Currently having trouble connecting to the server now.  Please try again later.", Toast.LENGTH_SHORT).show();
	    				break;
	    			}
	    			catch (Exception e2)
	    			{
	    				Toast.makeText(this, "Currently having trouble connecting to the server now.  Please try again later.", Toast.LENGTH_SHORT).show();
						break;
					}
	    		}
	    		
	    		//-----------------------------End Filesize Check----------------------------------//
	        	try{
	        	if (v.getTag() != null)
	        	{
		        	if (!SharedPrefMgr.getString(this, "BannerVideoURL").equals("")) //there is a download video			        	
		        	{
		        		String vid_image = SharedPrefMgr.getString(getApplicationContext(), "BannerVideoURL");
					        //-----------------------------Start Video Check----------------------------------//
		        			if(downloadedVidSize < actualVidSize)
		        			{
		        				// Percent downloaded in long arithmetic: 2,500,000 of 10,000,000
		        				// bytes gives 25.
		        				int percDwn = (int) (downloadedVidSize * 100L / actualVidSize);
		        				Toast.makeText(this, "Video for this still downloading\n"+percDwn+"% downloaded so far...", Toast.LENGTH_SHORT).show();
		        				Vibrator v2 = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		  		          		// Vibrate for 28 milliseconds
		  		          		v2.vibrate(28);
		        			}
		        			else
		        			{
		        			
		        			// Once the download is complete, the video screen gets videoToPlay 5,
		        			// the banner tag as the clicked URL, and the site URL from the record
		        			// loaded above, which is a default GetAdsXmlData when the lookup
		        			// failed.
		        			extras = new Bundle();
			        		extras.putInt("videoToPlay", 5);
			        		extras.putString("clicked_URL", v.getTag().toString());
				        	extras.putString("gotoSite_URL", aix.getGotoSiteUrl());
				        	
				        	Intent intent = new Intent(this, Video.class);
				    		intent.putExtras(extras);
				    		startActivity(intent);	
				    		overridePendingTransition(R.anim.intro_pushup_in,0);
		        			}
		        		//-----------------------------End Video Check----------------------------------//
					        
		        		
		        	} else { // there is no video and simply go to website
		        		
		        		// With no video, the ad's plain URL opens through ACTION_VIEW in whatever
		        		// app handles it, and "isShowBannerLink" is cleared on the way.
		        		if (SharedPrefMgr.getBool(this, "isShowBannerLink") == true)
		        		{
		        			SharedPrefMgr.setBool(this, "isShowBannerLink", false);
		        			url = aix.getPlainUrl();		        			
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
									.parse( url));
    			    		startActivity(intent);
    			    		overridePendingTransition(R.anim.intro_pushup_in,0);
		        		}
		        	}		        	
	        	}
	        	}
	        	catch( Exception e )
	        	{
	        	}
			break;
			
		case R.id.linkAboutUs:
			String aboutUsImgUrl1 = Session.getAboutUsImgUrl1(this);
			
			// A null or empty about-us image URL picks AboutUsActivity; any other value picks
			// AboutUsActivity2.
			if ( aboutUsImgUrl1 == null || aboutUsImgUrl1.length() <= 0 )
			{
				classDestination = AboutUsActivity.class;	
			}
			else
			{
				classDestination = AboutUsActivity2.class;
			}
			
			intentToFire = new Intent(v.getContext(), classDestination);
			startActivityForResult(intentToFire, 0);
			overridePendingTransition(R.anim.intro_pushup_in,0);
			break;
		case R.id.linkContactUs:
			classDestination = ContactUsActivity.class;
			intentToFire = new Intent( this, classDestination );
			startActivityForResult(intentToFire, 0);
			overridePendingTransition(R.anim.intro_pushup_in,0);
			break;
		case R.id.linkPersonal:
			classDestination = PersonalActivity.class;
			intentToFire = new Intent( this, classDestination );
			startActivityForResult(intentToFire, 0);
			overridePendingTransition(R.anim.intro_pushup_in,0);
			break;		
		case R.id.linkHelp:
			Intent nextActivity;
			// An API URL containing "base" opens the discount video instead of the help screen.
			if ( this.apiURL.contains("base") )
			{
				extras = new Bundle();
				extras.putInt("videoToPlay", VIDEODISCOUNTS);
				nextActivity = new Intent(this, Video.class);
			}
			else
			{
				extras = new Bundle();
				extras.putBoolean("isDisplayCancel", false);
				nextActivity = new Intent(this, HelpActivity.class);
			}
			nextActivity.putExtras( extras );
			startActivityForResult(nextActivity, 0);
			overridePendingTransition(R.anim.intro_pushup_in,0);
			break;
			
		case R.id.btnDashboard:
			// CLEAR_TOP returns to an existing dashboard instance and finish removes this screen;
			// "FromDashBailOut" is set true first, as in bailOut.
			SharedPrefMgr.setBool(getApplicationContext(), "FromDashBailOut", true);
			Intent intent = new Intent(v.getContext(), DashboardActivity3.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
			startActivity(intent);
			overridePendingTransition(R.anim.intro_pushup_in,0);
			finish();
			break;
			
		case R.id.btnLinkWhatson:
			Intent wo = new Intent(v.getContext(), WhatsOnActivity.class);
			startActivity(wo);
			overridePendingTransition(R.anim.intro_pushup_in,0);
			break;
		case R.id.btnLinkDiary:
			Intent diaryIntent = new Intent(v.getContext(), DiaryMonthActivity4.class);
			startActivityForResult(diaryIntent, 0);
			overridePendingTransition(R.anim.intro_pushup_in,0);
			break;
		case R.id.btnLinkOffers:		
			// "offers_click" is set to the value of "hasOffersRun" before the offers list opens.
			if (SharedPrefMgr.getBool(getApplicationContext(),
					"hasOffersRun") == false) {
				SharedPrefMgr.setBool(getApplicationContext(),
						"offers_click", false);
			} else {
				SharedPrefMgr.setBool(getApplicationContext(),
						"offers_click", true);
			}
			
			Intent offers = new Intent(v.getContext(), OffersListActivity4.class);
			startActivity(offers);
			overridePendingTransition(R.anim.intro_pushup_in,0);
            break;
		case R.id.btnLinkFavourites:	
			// Favourites opens the same offers list, marked by "fave_click".
			SharedPrefMgr.setBool(getApplicationContext(), "fave_click", true);
			Intent faves = new Intent(v.getContext(), OffersListActivity4.class);			
			startActivity(faves);
			overridePendingTransition(R.anim.intro_pushup_in,0);
			break;
		}		
	}
	
	/**
	 * Goes to the dashboard, or to the login screen for offers builds and for "base" API URLs,
	 * clearing activities above the target and finishing this one.
	 */
	private void bailOut()
    {
    	SharedPrefMgr.setBool(getApplicationContext(), "FromDashBailOut", true);
    	Intent intent;
		if (!isOffers && !apiURL.contains("base")) {
			intent = new Intent(this, DashboardActivity3.class);
		} else {
			intent = new Intent(this, LoginActivity2.class);
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.intro_pushup_in, 0);
		finish();
    }
}
