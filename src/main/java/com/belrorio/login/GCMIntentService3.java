package com.belrorio.login;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.belrorio.login.database.datasource.OffersDb;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.SharedPrefMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Receives GCM callbacks. Messages are only handled while the "isNotificationActive" preference is
 * true, which registration sets and unregistration clears.
 */
public class GCMIntentService3 extends GCMBaseIntentService  {
		
	private static final String TAG = "GCMIntentService3";
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID"; 
		
    public GCMIntentService3() {
         // The sender id is passed to the base class, which uses it for registration.
         super(GCM_SENDER_ID);
    }
	
	
    /**
     * Method called on device registered
    **/
    @Override
    protected void onRegistered(Context context, String registrationId) {
    	storeRegistrationId(context, registrationId);
    	Constants.sendRegistrationIdToBackend(true);//We send the register id to our server
    	// This flag gates onMessage, so it has to be true for any message to be handled.
    	SharedPrefMgr.setBool(TwitterApplication.getContext(), "isNotificationActive", true);
    }

    /**
     * Method called on device un registred
    * */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
    	Constants.clearGCM();
    	Constants.sendRegistrationIdToBackend(false);
    	// Clearing the flag makes onMessage ignore later messages.
    	SharedPrefMgr.setBool(TwitterApplication.getContext(), "isNotificationActive", false);
    }

    /**
     * Method called on Receiving a new message
     * */
    @Override
    protected void onMessage(Context context, Intent intent) {
    	try {
    	if(SharedPrefMgr.getBool(this, "isNotificationActive"))//If the key is active
    	{
	    	String msgs="logging what intent was passedhere msg = "+intent;
	    	msgs="logging what intent was passedhere msg.getPackage() = "+intent.getPackage();
	
	        // Extract the payload from the message
	        Bundle extras = intent.getExtras();
	        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
	        String messageType = gcm.getMessageType(intent);
	
	        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
	            /*
	             * Filter messages based on message type. Since it is likely that GCM will be
	             * extended in the future with new message types, just ignore any message types you're
	             * not interested in, or that you don't recognize.
	             */
	            if (GoogleCloudMessaging.
	                    MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
	                sendNotification2("Send error: " + extras.toString());
	            } else if (GoogleCloudMessaging.
	                    MESSAGE_TYPE_DELETED.equals(messageType)) {
	                sendNotification2("Deleted messages on server: " +
	                        extras.toString());
	               
	            // If it's a regular GCM message, do some work.
	            } else if (GoogleCloudMessaging.
	                    MESSAGE_TYPE_MESSAGE.equals(messageType)) {
	                // This loop represents the service doing some work.
	                for (int i=0; i<5; i++) { 
	                    msgs = "Working... " + (i+1)
	                            + "/5 @ " + SystemClock.elapsedRealtime();
	                    try {
	                        // Five sleeps of 5000 ms hold each regular message for about 25
	                        // seconds before it is processed.
	                        Thread.sleep(5000);
	                    } catch (InterruptedException e) {
	                    }
	                }
	                msgs = "Completed work @ " + SystemClock.elapsedRealtime();
	                msgs = "Received: " + extras.toString()
	                        		+" alert: " + extras.getString("alert") + " newsid: " + extras.getString("newsid") + " offer_id: " +extras.getString("offer_id");
	                
	                // Integer.parseInt throws NumberFormatException if "newsid" is missing or not
	                // numeric. The parsed value becomes the notification id and the "hasSent_" key
	                // suffix.
	                NOTIFICATION_ID = Integer.parseInt(extras.getString("newsid"));
	                msgs = "notificationid = "+ NOTIFICATION_ID;
	                
	                OffersDb offersDb = new OffersDb(this);
	                
	                // A null, empty or "0" offer_id skips the local offer check.
	                int tempOfferId = 0;
                	if(extras.getString("offer_id")!=null && !"".equalsIgnoreCase(extras.getString("offer_id")))
                	{
                		tempOfferId = Integer.parseInt(extras.getString("offer_id"));
                	}
                	
                	msgs = "value of offer_id here = " + tempOfferId;
                	
                	if(tempOfferId!=0)
	                {
	                	if(!offersDb.isExisting(Integer.parseInt(extras.getString("offer_id"))))//If we don't have the offer existing in our phone , ignore it
		                {
	                		// Returns before the reload flag is set and before the notification is
	                		// shown.
	                		return;//get out from this method here
		                }	
	                }
	                
	                // This is set before the duplicate check, so a repeated news id still marks
	                // the list for reload.
	                SharedPrefMgr.setBool(this, "isNeedToReload", true);
	                msgs = "have set isneedtoreload here = " + SharedPrefMgr.getBool(this, "isNeedToReload");
	                
	                // Each news id is notified at most once, because sendNotification2 sets
	                // "hasSent_<id>" before posting.
	                if(!SharedPrefMgr.getBool(this, "hasSent_" + NOTIFICATION_ID))
	                {
	    	            addToNewNewsList();//lets add it to the array list
		                sendNotification2(extras.getString("alert"));
	                }
	            }
	        }
    	
    	}
    	} finally {
	        // This releases the wake lock taken by startWakefulService in GcmBroadcastReceiver.
	        GcmBroadcastReceiver.completeWakefulIntent(intent);
    	}
    }
    
    /**
     * Static and overwritten by each message. addToNewNewsList and sendNotification2 read it, so
     * they must run after it is parsed.
     */
    public static int NOTIFICATION_ID = 0;
    
    /**
     * Adds the current news id to the shared unopened list, without duplicates, creating the list
     * when it is null.
     */
    private void addToNewNewsList() 
    {
    	if(TwitterApplication.getUnopenedNewsId() == null)
		{
			List<Integer> newNewsList = new ArrayList<Integer>();
			// Since 0 is always present once the list exists, a news id of 0 is never added again.
			newNewsList.add(0);//Seed the new list with a 0 entry
			TwitterApplication.setUnopenedNewsId(newNewsList);	
		}

		List<Integer> newsIdList = TwitterApplication.getUnopenedNewsId();
		
		if(!newsIdList.contains(NOTIFICATION_ID))//lets us add it to the array list
		{
			newsIdList.add(NOTIFICATION_ID);
			TwitterApplication.setUnopenedNewsId(newsIdList);
		}
		else
		{
			String alreadyAdded = NOTIFICATION_ID + " has already been added so we are not adding it anymore";
		}
		
		for(Integer unopenedId : TwitterApplication.getUnopenedNewsId())
		{
			String unopenedMsg = "an unopened news id " + unopenedId;
		}
    }

    /**
     * Method called on Error
     * */
    @Override
    protected void onError(Context context, String errorId) {
    }
    
    /**
	 * Everything we need to do when storing a registration id
	 * Stores the registration id together with the app version it was saved on
	 * 
	 * @param context
	 * @param regId
	 */
	private void storeRegistrationId(Context context, String regId) {
		final String appVersion = "this app version has been made stale so we refer it to oldversion = " + SharedPrefMgr.getInt(context, "oldVersion");
		
		// The stored app version is whatever "oldVersion" currently holds, saved alongside the
		// registration id.
		int oldVersion = SharedPrefMgr.getInt(context, "oldVersion");
		String savingMsg = "Saving regId = " + regId;
		savingMsg = "Saving regId on app version " + oldVersion;
		SharedPrefMgr.setString(context, "PROPERTY_REG_ID", regId);
		SharedPrefMgr.setInt(context, "PROPERTY_APP_VERSION", oldVersion);	
	}
	
	/**
	 * Generating notification
	 * Creates the notification to be shown in the status bar
	 * @param msg - The message to be posted into status bar 
	 */
	private Notification generateNotification(String msg) {
			
		Bundle extras2 = new Bundle();
		
		extras2.putBoolean("doRefresh", true);
		SharedPrefMgr.setBool(this, "isNeedToReload", true);
		
        Intent intent = new Intent(getApplicationContext(), WhatsOnActivity.class);
        intent.putExtras(extras2);//We started passing extra of an intent i want to refresh intent here
        
        // nextInt(100000) yields 0..99999, so the request code lies in 1000..100999. Differing
        // request codes keep PendingIntents separate, so FLAG_UPDATE_CURRENT does not overwrite an
        // earlier notification's extras.
        final int REQUEST_CODE = (new Random()).nextInt(100000) + 1000;
        
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), REQUEST_CODE,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // Notitfication
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            //using the builder.(min API 11)
        	Notification notification = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.app_icon)
                .setTicker(SharedPrefMgr.getString(this, "app_name"))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(SharedPrefMgr.getString(this, "app_name"))
                .setContentText(msg)
                .setContentIntent(pendingIntent).build();

            return notification;
            
        } else 
        {
            //using the old constructor.(for under 11 min API)
            Notification notification = new Notification(R.drawable.app_icon,
            		msg,
                    System.currentTimeMillis());
            // This uses the same request code and intent as above, so it matches that
            // PendingIntent.
            notification = new NotificationCompat.Builder(GCMIntentService3.this)
                    .setSmallIcon(notification.icon).setTicker(notification.tickerText)
                    .setWhen(notification.when)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(msg)
                    .setContentIntent(PendingIntent.getActivity(getApplicationContext(), REQUEST_CODE,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT)).build();

            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Default sound and vibration are only requested on this pre-Honeycomb path.
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            return notification;
        }
	}
    
	private void sendNotification2(String msg) {	
		// Any text containing these prefixes is dropped, including an "alert" that happens to
		// contain them.
		if(!(msg.contains("Send error: ") || msg.contains("Deleted messages on server: ")))
		{
	       	String logMsg = "sendnotification2 logging what we got from msg object = " + msg;
	       	logMsg = "sendnotification2 logging the notification_id = " + NOTIFICATION_ID;
	       	
	       	// The flag is set before notify, so a failure while posting still marks the id as
	       	// sent.
	       	SharedPrefMgr.setBool(this, "hasSent_" + NOTIFICATION_ID, true);

	       	NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        // Posting with an id already in use replaces that notification.
	        notificationManager.notify(NOTIFICATION_ID, generateNotification(msg));
		}
		else
		{
			String logMsg = "messages are with errors here and are ignoredwe just print it here = " + msg;
		}
	}
}
