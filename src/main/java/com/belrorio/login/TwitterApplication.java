package com.belrorio.login;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.android.maps.GeoPoint;
import com.belrorio.login.utils.ACRAPostSender;
import com.belrorio.login.utils.Return;
import com.belrorio.login.xml.GetOffersXmlData;
import com.belrorio.login.xml.LocationXmlData;

import java.util.HashMap;
import java.util.List;

import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

import twitter4j.Twitter;

/**
 * ACRA crash reporting is configured on the Application class and started in onCreate.
 */
@ReportsCrashes(formKey = "", formUri = "http://crashes.example/bugreports/report.php")
public class TwitterApplication extends Application {
	
    /**
     * Static caches shared by the whole process. They live only as long as the process does.
     */
    private static Return savedRetOffers = null;
    private static Return savedRetCategories = null;
    private static List<GetOffersXmlData> offersData;
    private static List<Integer> unopenedNewsId;
    private List<Integer> savedCategoryIds;
    private Return offersToProcess;
    
    private OAuthProvider provider;
    private CommonsHttpOAuthConsumer consumer;
    private Twitter twitter;
    
    private boolean isDownloadOffersServiceRunning;
    private boolean downloadOffersServiceFinished;
    private HashMap<LocationXmlData, GeoPoint> geoLocationsUser;
    
    private boolean isDownloadOffersLocationServiceRunning;
    private boolean downloadOffersLocationServiceFinished;
    
    /**
     * Default tag for queued requests. Cancelling with this tag covers every request added without
     * an explicit tag.
     */
    public static final String TAG = "VolleyPatterns";

    
    private static TwitterApplication instance;
    private RequestQueue mRequestQueue;
    
    /**
     * The instance is captured in the constructor, so getContext and getInstance return it as soon
     * as the framework has created the Application.
     */
    public TwitterApplication(){
		instance = this;
	}   
    
    public static Context getContext(){
        return instance;
    }
    
    public static synchronized TwitterApplication getInstance() {
        return instance;
    }
    
    /**
     * mRequestQueue is created on first use from the application context's cache directory, then
     * reused for the life of the process.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.        	
            DiskBasedCache cache = new DiskBasedCache(getApplicationContext().getCacheDir());
	        // network stack
	        BasicNetwork network = new BasicNetwork(new HurlStack());
	        mRequestQueue = new RequestQueue(cache, network);
	        mRequestQueue.start();
	        }
	        return mRequestQueue;
	    }

    /**
     * A null or empty tag falls back to TAG, as TextUtils.isEmpty treats both as empty.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        VolleyLog.d("Adding request to queue: %s", req.getUrl());
        getRequestQueue().add(req);
    }

    /**
     * Requests added this way are always tagged with TAG.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing if no request was ever queued, so the queue is not created just to cancel.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
    
    public static void setUnopenedNewsId(List<Integer> unopenedNewsId) {
		TwitterApplication.unopenedNewsId = unopenedNewsId;
	}
    public static List<Integer> getUnopenedNewsId() {
		return unopenedNewsId;
	}
    
    /**
     * @return the savedRetOffers
     */
    public static Return getSavedRetOffers() {
        return savedRetOffers;
    }


    /**
     * @param ret the savedRetOffers to set
     */
    public static void setSavedRetOffers(final Return ret) {
        TwitterApplication.savedRetOffers = ret;
    }
    
    
    /**
     * @return the savedRetCategories
     */
    public static Return getSavedRetCategories() {
        return savedRetCategories;
    }


    /**
     * @param ret the savedRetCategories to set
     */
    public static void setSavedRetCategories(final Return ret) {
        TwitterApplication.savedRetCategories = ret;
    }
    
public static List<GetOffersXmlData> getOffersData() {
		return offersData;
	}
	public static void setOffersData(List<GetOffersXmlData> myOffersData) {
		 offersData = myOffersData;
	}
	/**
	 * Getter for  savedCategoryIds.
	 * @return the savedCategoryIds
	 */
	public List<Integer> getSavedCategoryIds() {
		return savedCategoryIds;
	}

	/**
	 * Setter for savedCategoryIds.
	 * @param savedCategoryIds the savedCategoryIds to set
	 */
	public void setSavedCategoryIds(List<Integer> savedCategoryIds) {
		this.savedCategoryIds = savedCategoryIds;
	}

	public Return getOffersToProcess() {
		return offersToProcess;
	}
	public void setOffersToProcess(Return offersToProcess) {
		this.offersToProcess = offersToProcess;
	}
	
	public HashMap<LocationXmlData, GeoPoint> getGeoLocationsUser() {
		return geoLocationsUser;
	}
	public void setGeoLocationsUser(HashMap<LocationXmlData, GeoPoint> geoLocationsUser) {
		this.geoLocationsUser = geoLocationsUser;
	}
	/**
	 * Getter for  twitter.
	 * @return the twitter
	 */
	public Twitter getTwitter() {
		return twitter;
	}
	/**
	 * Setter for twitter.
	 * @param twitter the twitter to set
	 */
	public void setTwitter(Twitter twitter) {
		this.twitter = twitter;
	}
	/**
	 * Setter for provider.
	 * @param provider the provider to set
	 */
	public void setProvider(OAuthProvider provider) {
		this.provider = provider;
	}
	/**
	 * Getter for  provider.
	 * @return the provider
	 */
	public OAuthProvider getProvider() {
		return provider;
	}
	/**
	 * Setter for consumer.
	 * @param consumer the consumer to set
	 */
	public void setConsumer(CommonsHttpOAuthConsumer consumer) {
		this.consumer = consumer;
	}
	/**
	 * Getter for  consumer.
	 * @return the consumer
	 */
	public CommonsHttpOAuthConsumer getConsumer() {
		return consumer;
	}
	/**
	 * Getter for  isDownloadOffersServiceRunning.
	 * @return the isDownloadOffersServiceRunning
	 */
	public boolean isDownloadOffersServiceRunning() {
		return isDownloadOffersServiceRunning;
	}
	/**
	 * Setter for isDownloadOffersServiceRunning.
	 * @param isDownloadOffersServiceRunning the isDownloadOffersServiceRunning to set
	 */
	public void setDownloadOffersServiceRunning(boolean isDownloadOffersServiceRunning) {
		this.isDownloadOffersServiceRunning = isDownloadOffersServiceRunning;
	}
	/**
	 * Getter for  downloadOffersServiceFinished.
	 * @return the downloadOffersServiceFinished
	 */
	public boolean isDownloadOffersServiceFinished() {
		return downloadOffersServiceFinished;
	}
	/**
	 * Setter for downloadOffersServiceFinished.
	 * @param downloadOffersServiceFinished the downloadOffersServiceFinished to set
	 */
	public void setDownloadOffersServiceFinished(boolean downloadOffersServiceFinished) {
		this.downloadOffersServiceFinished = downloadOffersServiceFinished;
	}
	/**
	 * Getter for  isDownloadOffersLocationServiceRunning.
	 * @return the isDownloadOffersLocationServiceRunning
	 */
	public boolean isDownloadOffersLocationServiceRunning() {
		return isDownloadOffersLocationServiceRunning;
	}
	/**
	 * Setter for isDownloadOffersLocationServiceRunning.
	 * @param isDownloadOffersLocationServiceRunning the isDownloadOffersLocationServiceRunning to set
	 */
	public void setDownloadOffersLocationServiceRunning(boolean isDownloadOffersLocationServiceRunning) {
		this.isDownloadOffersLocationServiceRunning = isDownloadOffersLocationServiceRunning;
	}
	/**
	 * Getter for  downloadOffersLocationServiceFinished.
	 * @return the downloadOffersLocationServiceFinished
	 */
	public boolean isDownloadOffersLocationServiceFinished() {
		return downloadOffersLocationServiceFinished;
	}
	/**
	 * Setter for downloadOffersLocationServiceFinished.
	 * @param downloadOffersLocationServiceFinished the downloadOffersLocationServiceFinished to set
	 */
	public void setDownloadOffersLocationServiceFinished(boolean downloadOffersLocationServiceFinished) {
		this.downloadOffersLocationServiceFinished = downloadOffersLocationServiceFinished;
	}
	 @Override
     public void onCreate() {
		 // ACRA.init runs before super.onCreate so that crashes during the rest of startup are
		 // reported too.
		 ACRA.init(this);
        super.onCreate();
        HashMap<String, String> bugreport_params = new HashMap<String, String>();

        bugreport_params.put("PokitPal Crash Reports via ACRA php", "Setup by Sam");
        // Reports go through ACRAPostSender, which carries bugreport_params as extra fields.
        ACRAPostSender sender = new ACRAPostSender(bugreport_params);
        ACRA.getErrorReporter().setReportSender(sender);
     }
}
