/*
 * Shows one news item in a popup-style Activity. It reads the item's fields from Intent extras,
 * fills the text views and an optional image, and builds the text used for sharing. When NewsId is
 * non-zero it starts NewsClickTask to record the view, and tapping the link sets urlToRedirect and
 * starts NewsLinkClickTask, which opens the link. The share button moves a Facebook SDK session
 * toward the open state through statusCallback and onFBSessionStateChange, and shareToFacebook
 * then shows a feed dialog. The Facebook session is kept in a static holder in the API package,
 * which is read in onCreate and onResume and written in onActivityResult.
 */
package com.belrorio.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.FeedDialogBuilder;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.flurry.android.FlurryAgent;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.ImageLoader2;
import com.belrorio.login.utils.SharedPrefMgr;

public class NewsDialog extends Activity implements View.OnClickListener{
    
    /**
     * Handed to each Facebook session open request in onClick, and removed from the active session
     * in onDestroy.
     */
    private StatusCallback statusCallback = new NewsSessionStatusCallback(this);
    private String FB_appID;
    
	private String txtCalendarName = "";
	private String txtTitle = "";
	private String txtContent = "";
	private String txtDay = "";
	private String txtUrl = "";
	private String txtDate = "";
	private String txtMonth = "";
	private String txtImageFileUrl = "";
	private int RssId = 0;
	/**
	 * Package-private because NewsClickTask and NewsLinkClickTask read it. It stays 0 when no ID
	 * arrives in the extras, and 0 means no view is recorded.
	 */
	int NewsId = 0;
	/**
	 * Built at the end of onCreate from the content, the app label and a site address, and used as
	 * the feed description in shareToFacebook.
	 */
	private String newsContentShare = "";
	String TAG = "NewsDialogActivity";
	/**
	 * Set in onClick just before NewsLinkClickTask starts. That task reads it both for the server
	 * call and for the browser intent.
	 */
	String urlToRedirect = "";
	
	private Session fbSession;

	private boolean isOffers = false;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsdialog);
		Constants.checkAndRestoreCurentLocation(TAG);
		
		// Makes a session kept by another screen the SDK's active session, so the share button can
		// use it without logging in again.
		fbSession = com.belrorio.login.pokitapiinterface.Session.getFbSession();
		if(fbSession != null)
		    Session.setActiveSession(fbSession);
		Log.e(TAG, "monitoring fbsession here = " + fbSession);
		
		FB_appID = Config.getFBAppId(this);
		Log.i(TAG,"monitoring FB_appID = " + FB_appID);
		
		
		// The application's label resource. It is used as the fallback calendar name and inside
		// the share text.
		String app_name = getString(this.getApplication().getApplicationInfo().labelRes);
		
		isOffers = Config.isPokitPalOffers(this);
		/**
		 * Get extra bundles passed with the intent.
		 */
		
		Bundle extras = getIntent().getExtras();
		// A Bundle returns null for a missing string key and 0 for a missing int key. If an
		// exception occurs, the fields read before it keep their new values and the rest keep
		// their defaults.
		if(extras != null){
			try{
				txtCalendarName = extras.getString("txtCalendarName");
				txtTitle = extras.getString("txtTitle");
				txtContent = extras.getString("txtContent");
				txtUrl = extras.getString("txtUrl");
				txtDay = extras.getString("txtDay");
				txtDate = extras.getString("txtDate");
				txtMonth = extras.getString("txtMonth");
				RssId = extras.getInt("RssId");
				NewsId = extras.getInt("NewsId"); 
				Log.e(TAG,"and did we get that newsid here = "+ NewsId);
				txtImageFileUrl = extras.getString("txtImageFileUrl");
				
			}catch(Exception e){
				Log.e(TAG,"Error in extracting extra bundle here..  Error : " + e.toString());	
			}
		}
		
		LinearLayout imageViewLayout;
		ImageView imagetoView;
		/**
		 * if no image is provided, don't do imageloader
		 * and leave the image layout as it is
		 * 
		 */
		if(txtImageFileUrl == null || txtImageFileUrl.length() <= 0){
			Log.v(TAG, "boooo cant get your image, got none");
		}
		else{
			Log.v(TAG,"Yeap got your image here = "+ txtImageFileUrl);
			Log.v(TAG, "lemme see if you can fit in my items here ");
			// The image container is made visible only when there is an image URL. Otherwise it
			// keeps whatever visibility the layout gives it.
			imageViewLayout = (LinearLayout)findViewById(R.id.layout_popup_newsdialog_image);
			imageViewLayout.setVisibility(View.VISIBLE);
			imagetoView = (ImageView)findViewById(R.id.imageView_popup_newsdialog_show);
			new ImageLoader2(this).DisplayImage(txtImageFileUrl, imagetoView);
		}
		
		
		
		
		TextView title_txt,content_txt,url_txt, calendar_name,day_txt,date_txt,month_txt;
		
		title_txt = (TextView)findViewById(R.id.textView_newsdialog_title);
		content_txt = (TextView)findViewById(R.id.textView_newsdialog_content);
		url_txt = (TextView)findViewById(R.id.textView_newsdialog_url);
		calendar_name = (TextView)findViewById(R.id.textView_newsdialog_calendarname);
		day_txt = (TextView)findViewById(R.id.textView_newsdialog_day);
		date_txt = (TextView)findViewById(R.id.textView_newsdialog_date);
		month_txt = (TextView)findViewById(R.id.textView_newsdialog_month);
		
		View imageView_btnClose_Newsdialog = findViewById(R.id.btn_popup_newsdialog_close);
		imageView_btnClose_Newsdialog.setOnClickListener(this);
		
		ImageView fbShare = (ImageView)findViewById(R.id.btn_popup_newsdialog_fbshare);
        fbShare.setOnClickListener(this);
		
		Log.i(TAG,"the value of isOffers is = "+ isOffers);
		
		/**
		 * if pokit Offers goes here
		 */
		if(isOffers){
			// Offers builds hide the day/month/date block and show the offers-name block, and
			// other builds do the reverse.
			findViewById(R.id.layout_popup_newsdialog_pokitpal_month_n_date).setVisibility(View.GONE);
			findViewById(R.id.layout_popup_newsdialog_pokitpal_offers_name).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.layout_popup_newsdialog_pokitpal_month_n_date).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_popup_newsdialog_pokitpal_offers_name).setVisibility(View.GONE);
		}
		
		//correct day, month, date
		Log.i(TAG,"evaluated txtDay here: "+ txtDay);
		
		// A full weekday name, matched without regard to case, becomes its three-letter form plus
		// a space, so "tuesday" becomes "Tue ". Any other value passes through unchanged. The
		// chain works because no short form matches a later full name.
		txtDay = txtDay.equalsIgnoreCase("Monday") ? "Mon " : txtDay;
		txtDay = txtDay.equalsIgnoreCase("Tuesday") ? "Tue " : txtDay;
		txtDay = txtDay.equalsIgnoreCase("Wednesday") ? "Wed " : txtDay;
		txtDay = txtDay.equalsIgnoreCase("Thursday") ? "Thu " : txtDay;
		txtDay = txtDay.equalsIgnoreCase("Friday") ? "Fri " : txtDay;
		txtDay = txtDay.equalsIgnoreCase("Saturday") ? "Sat " : txtDay;
		txtDay = txtDay.equalsIgnoreCase("Sunday") ? "Sun " : txtDay;
		
		
		Log.i(TAG,"should be changed txtDay here: "+ txtDay);
		Log.i(TAG,"evaluated txtMonth here: "+ txtMonth);
		
		// Full month names are shortened the same way, for example "september" becomes "Sep ".
		// "May" only gains a trailing space.
		txtMonth = txtMonth.equalsIgnoreCase("January") ? "Jan " : txtMonth;
		txtMonth = txtMonth.equalsIgnoreCase("February") ? "Feb " : txtMonth;
		txtMonth = txtMonth.equalsIgnoreCase("March") ? "Mar " : txtMonth;
		txtMonth = txtMonth.equalsIgnoreCase("April") ? "Apr " : txtMonth;
		txtMonth = txtMonth.equalsIgnoreCase("May") ? "May " : txtMonth;
		txtMonth = txtMonth.equalsIgnoreCase("June") ? "Jun " : txtMonth;
		txtMonth = txtMonth.equalsIgnoreCase("July") ? "Jul " : txtMonth;
		txtMonth = txtMonth.equalsIgnoreCase("August") ? "Aug " : txtMonth;
		txtMonth = txtMonth.equalsIgnoreCase("September") ? "Sep " : txtMonth;
		txtMonth = txtMonth.equalsIgnoreCase("October") ? "Oct " : txtMonth;
		txtMonth = txtMonth.equalsIgnoreCase("November") ? "Nov " : txtMonth;
		txtMonth = txtMonth.equalsIgnoreCase("December") ? "Dec " : txtMonth;
			
		Log.i(TAG,"should be changed txtMonth here: "+ txtMonth);
		
		title_txt.setText(txtTitle);
		content_txt.setText(txtContent);
		day_txt.setText(txtDay);
		// The added space matches the trailing space that the shortened day and month carry.
		date_txt.setText(txtDate + " ");
		month_txt.setText(txtMonth);
		
		// When the feed's placeholder text appears, in any case, the app label is shown in its
		// place.
		if(txtCalendarName.toLowerCase().equalsIgnoreCase("no calendar data found!")){
			calendar_name.setText(app_name);
		}else{
			calendar_name.setText(txtCalendarName);
		}
		
		if(txtUrl == null || txtUrl.length() <= 0){
			Log.i(TAG, "no url : ) ");
			url_txt.setText("");
		}else{
			// The "> " prefix is only for display. onClick removes it before building the URL.
			url_txt.setText("> " + txtUrl);
		}
		/**
		 * make the url underlined
		 * 
		 */
		url_txt.setPaintFlags(url_txt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		url_txt.setOnClickListener(this);
		
		// The fallback to the title affects only the share text. content_txt has already been
		// given the original, possibly empty, content.
		if(txtContent == null || txtContent.length() == 0){
			txtContent = txtTitle;
		}
		
		// If the label's last word is "App", as in "News App", the text ends " (Via my News App".
		// Otherwise " app" is added, as in " (Via my News app". The closing parenthesis comes from
		// the next block.
		if("App".equals(app_name.substring( app_name.lastIndexOf(' ') + 1))){
			newsContentShare = txtContent + " (Via my "+app_name ;
		}else{
			newsContentShare = txtContent + " (Via my "+app_name +" app";
		}
		
		// One specific label gets a fixed site address. Any other label takes the configured API
		// URL with its API path segment removed, and then the parenthesis is closed.
		if("Pokitpal".equals(app_name)){
			newsContentShare += "   http://www.newsapp.example)";
		}else{
			String urlWebsite = Config.getUrlApi(getApplicationContext()).replace("PokitPalApi/","");
			newsContentShare += "   " + urlWebsite+")";
		}
		
		// A view is recorded only when a real item ID was passed in.
		if (NewsId != 0) {
			Log.i(TAG, "The NewsId is not naa here teh");
			new NewsClickTask(this).execute();
		}
	
	

	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    Log.i(TAG, "onStart:");
	    
	    // Paired with the end-session call in onStop so that Flurry counts the visible time of
	    // this screen.
	    FlurryAgent.onStartSession(this, Config.getFlurryId(this));
	   
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    Log.i(TAG, "onPause: sent to background");
	}
	@Override
	public void onStop() {
	    super.onStop();
	    Log.i(TAG,"onStop:");

	    FlurryAgent.onEndSession(this);
	}
	@Override
	protected void onDestroy() {
	    // The active session is static and can outlive this activity, so the callback is removed
	    // to stop it from calling into a destroyed dialog.
	    Session session = Session.getActiveSession();
	    if (session != null)
	        session.removeCallback(statusCallback);
	    super.onDestroy();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    Log.i(TAG, "onSaveInstanceState:");
	}

	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // call Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data)
	        // in the onActivityResult() method of the Activity that called openActiveSession().
	        Log.i(TAG, "onActivityResult: not sure mba");
	        // Passes the login result back to the session that openActiveSession or openForRead
	        // started, so the session can reach the open state.
	        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	        
	        // Stores the resulting session in the shared holder so that onResume and other screens
	        // reuse it.
	        com.belrorio.login.pokitapiinterface.Session.setFbSession(Session.getActiveSession());
	        
	        Log.i(TAG, "and there is an active FB session = "+com.belrorio.login.pokitapiinterface.Session.getFbSession().toString());
	        
	        boolean cancelled = resultCode == Activity.RESULT_CANCELED;
	        
	            
	        super.onActivityResult(requestCode, resultCode, data);
	    }

	    @Override
	    protected void onResume() {
	        super.onResume();
	        Log.i(TAG, "onResume");
	        // Logs 'install' and 'app activate' App Events.
	        AppEventsLogger.activateApp(this);
	        
	        // The holder's session is preferred, and the SDK's active session is used only when
	        // the holder is empty.
	        if(com.belrorio.login.pokitapiinterface.Session.getFbSession() != null){
	            fbSession = com.belrorio.login.pokitapiinterface.Session.getFbSession();
	        }            
	        else{
	            fbSession = Session.getActiveSession();
	        }
     
	        
	        Log.i(TAG, "now monitoring FB session value here = "+fbSession);
	        
	        // Another screen can set this flag to close the dialog when it comes back to the
	        // front. The flag is cleared first so the dialog closes only once.
	        boolean inderdate = SharedPrefMgr.getBool(this, "returntoEventsList");
	        if(inderdate){
	         SharedPrefMgr.setBool(this, "returntoEventsList", false);
	         this.finish();
	        }
	    }
	    
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            //code for back button
	            
	            String page = this.getClass().getName();
	            
	            // On Back, offers_click is set to match hasOffersRun. The event is still passed to
	            // super, so Back still closes the activity.
	            boolean hasOffersFlag = SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun");
	            
	            if(!hasOffersFlag){
	                SharedPrefMgr.setBool(getApplicationContext(), "offers_click", false);
	            }else{
	                SharedPrefMgr.setBool(getApplicationContext(), "offers_click", true);
	            }
	            
	        }

	        return super.onKeyDown(keyCode, event);
	    }
	
	/**
	 * Expects an already opened session. It sends the app-label caption, newsContentShare and
	 * txtUrl, with a null txtUrl replaced by an empty string, and reports the outcome with a
	 * toast.
	 */
	private void shareToFacebook(Session session) {
        this.fbSession = session;
        
        String caption, description,link;
        
        Log.i(TAG, "shareToFacebook:");
     
        /**
         * postparams
         */
        caption = "News from " + this.getString(this.getApplication().getApplicationInfo().labelRes);
        Log.i(TAG, "caption = "+caption);
        
        description = newsContentShare;
        Log.i(TAG, "description = "+description);
        
        if(txtUrl == null){
            txtUrl = "";
        }
        
        link = txtUrl;
        Log.i(TAG, "link = "+link);
        

        /**
         * Data of post
         */
        

        Bundle bundle = new Bundle();
        bundle.putString("name", "News Share");
        bundle.putString("caption", "News from " +getString(NewsDialog.this.getApplication().getApplicationInfo().labelRes));
        bundle.putString("description", newsContentShare);
        bundle.putString("link", txtUrl);
 
        WebDialog dialog = null;
        dialog = (new FeedDialogBuilder(this, this.fbSession, bundle))
                .setOnCompleteListener(new OnCompleteListener() {
 
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        // when the story is posted, report the result
                        if (error == null) {
                            // A response with no error and no post_id is treated as a cancel, not
                            // as a successful post.
                            final String postId = values.getString("post_id");
                            if (postId == null) {
                                Toast.makeText(NewsDialog.this, "Sharing cancelled", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(NewsDialog.this, "News Shared",Toast.LENGTH_SHORT).show();
                            }
                            
                        }else if (error instanceof FacebookOperationCanceledException) {
                            Toast.makeText(NewsDialog.this, "Sharing cancelled", Toast.LENGTH_SHORT).show();

                        }else {
                            // generic Error or other Exception type.
                           Toast.makeText(NewsDialog.this,
                                   "An error occurred while attempting to share the news!",
                                   Toast.LENGTH_SHORT).show();
                        }

                    }
 
                })
                .build();
 
        dialog.show();
    }
	 @Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_popup_newsdialog_close:
				finish();
				break;
			case R.id.textView_newsdialog_url:
				
				 TextView hyperlink = (TextView) v;
				 Log.i(TAG, "txtNewsUrl = "+hyperlink.getText());
				 
				 String replaceStr = hyperlink.getText().toString();
				 replaceStr = replaceStr.replace("> ", "");
				 
				 if(replaceStr.contains("http://") || replaceStr.contains("https://")){
				     urlToRedirect = replaceStr;
				 }else{
				     urlToRedirect = "http://" + replaceStr;
				 }
				 
				 Log.v(TAG, "logging the urlToRedirect here = "+urlToRedirect);
				 // Must run after urlToRedirect is assigned, because the task reads the field when
				 // it runs.
				 new NewsLinkClickTask(this).execute();
				break;
				
			case R.id.btn_popup_newsdialog_fbshare:
				
				// With no session, or with a closed one, a new session is opened with the login UI
				// allowed. An opened session shares immediately. A session that is neither opened
				// nor closed is opened for reading. In every path except the immediate one,
				// sharing happens later in onFBSessionStateChange.
				Session session = Session.getActiveSession();
				Log.e(TAG, "Session status monitoring here = " + session);
				if (session == null) {
					Log.e(TAG, "Your sessionn is null");
					Session.openActiveSession(this, true, statusCallback);
					
				} 
				else if(session.getState().isOpened()) {
					Log.e(TAG, "Your session is open?");
					shareToFacebook(session);
					
				} 
				else  if (!session.isOpened() && !session.isClosed()){
					session.openForRead(new Session.OpenRequest(this)
					.setCallback(statusCallback));
					
				}
				else{
	                Log.e(TAG, "umm baka naman session is expired na ...");
					Session.openActiveSession(this, true, statusCallback);
	            }
				
				break;
			}

	 }
	 
	 /**
	  * Reached through statusCallback on each session state change. It shares only when the state
	  * is opened and does nothing in every other case, including failures passed in exception.
	  */
	 final void onFBSessionStateChange(Session session, SessionState state, Exception exception) {
	     
	        
	        if (state.isOpened()) {
	        	
	            Log.e(TAG, "onFBSessionStateChange for @login: ");
	            shareToFacebook(session);
	            
	        }
	 }

}
