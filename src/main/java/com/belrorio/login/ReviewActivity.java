/*
 * Shows one offer's reviews and lets the user rate it once and post a comment, keeping the inputs
 * in shared preferences keyed by offer ID. onCreate reads the offer ID and company name from the
 * intent, restores the saved name, comment and rating, wires the listeners and list adapter, then
 * starts LoadComments. Submitting saves the inputs, starts ProcessOfferRating and locks the name
 * field and rating bar. Both tasks write into this activity's package-private fields.
 */
package com.belrorio.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrorio.login.database.datasource.OffersDb;
import com.belrorio.login.utils.AppUserDetails;
import com.belrorio.login.utils.CommentsListAdapter;
import com.belrorio.login.utils.SharedPrefMgr;

import java.util.ArrayList;
import java.util.HashMap;

public class ReviewActivity extends Activity implements View.OnClickListener,
                                                        RatingBar.OnRatingBarChangeListener {

    private static final String TAG = ReviewActivity.class.getSimpleName();
    
    // ArrayView Adapter
    CommentsListAdapter viewListAdapter;
    
    // Containing list of reviews
    private ListView lv_Review;
    
    // Rating-bar
    RatingBar offerRatingBar;

    //DB Stuff
    OffersDb offers;
    
    /**
     * Stays 0 when no extras arrive or reading them fails. It is part of the per-offer preference
     * keys rating_ and comment_.
     */
    int offersId = 0;
    private String offerCompany = "";
    
    EditText reviewUserName;
    EditText reviewComment;
    
    private int rating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating Layout
        setContentView(R.layout.activity_reviews);
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
        	// getInt gives 0 for a missing key, and on any exception both values go back to their
        	// defaults.
        	try{
        		offersId = bundle.getInt("offersId");
        		offerCompany = bundle.getString("offerCompany");
        	}catch(Exception e){
        		offersId = 0;
        		offerCompany = "";
        	}
        }
        
        // Get details of the user
        AppUserDetails.LoadSettings(getApplicationContext());
	    
        // Apply fonts
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-CondensedBold.ttf");
        TextView tv = (TextView) findViewById(R.id.submit_rating);
        tv.setTypeface(font);
         // Apply font
        Typeface helveticaNeueFont = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue.ttf");
        tv = (TextView) findViewById(R.id.tv_LetUsKnowMore);
        tv.setTypeface(helveticaNeueFont);
                
        tv = (TextView) findViewById(R.id.tv_your_rating);
        tv.setTypeface(helveticaNeueFont);
        
        tv = (TextView) findViewById(R.id.tv_write_review);
        tv.setTypeface(helveticaNeueFont);
        
        tv = (TextView) findViewById(R.id.tv_emptyResults);
        tv.setTypeface(helveticaNeueFont);
        ((EditText) findViewById(R.id.review_comment)).setTypeface(helveticaNeueFont);
        ((EditText) findViewById(R.id.review_user_name)).setTypeface(helveticaNeueFont);
        
        // Apply font -- CompanyName
        tv = (TextView) findViewById(R.id.offerName_used_in_reviews);
        tv.setTypeface(font);
        
        reviewUserName = (EditText)findViewById(R.id.review_user_name);
        // Once a review name is saved, it is shown and the field is made unfocusable, so the same
        // public name is reused for every offer.
        if(!"".equalsIgnoreCase(SharedPrefMgr.getString(this, "reviewUserName"))){
        	reviewUserName.setText(SharedPrefMgr.getString(this, "reviewUserName"));
        	reviewUserName.setFocusable(false);
    		reviewUserName.setClickable(false);
        }
        // The keyboard is hidden only when focus leaves this field without moving to the comment
        // field, so switching between the two keeps it open. reviewComment is assigned below, but
        // the listener reads it only after onCreate.
        reviewUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	     	public void onFocusChange(View v, boolean hasFocus) {
	     		if (!hasFocus && !reviewComment.hasFocus()){
	     			    hideKeyboard(v);
	     		}
	     	}
	     });
        
        reviewComment = (EditText)findViewById(R.id.review_comment);
        reviewComment.setText(SharedPrefMgr.getString(this, "comment_"+offersId));
        reviewComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	     	public void onFocusChange(View v, boolean hasFocus) {
	     		if (!hasFocus && !reviewUserName.hasFocus()){
	     			    hideKeyboard(v);
	     		}
	     	}
	     });
        
        // CHECK IF USER HAS PREVIOUSLY RATED THIS OFFER
        rating = 0;
        try{
	        // Falls back to 0 if reading throws. A value above 0 means this offer was already
	        // rated on this device.
	        rating = SharedPrefMgr.getInt(this, "rating_"+offersId);
        }catch(Exception e){
        	// keep the default rating of 0
        }
        ((TextView)findViewById(R.id.offerName_used_in_reviews)).setText(offerCompany);
        // Must run after rating is loaded, since setListeners uses it to decide whether the bar is
        // locked.
        setListeners();
        lv_Review = (ListView) findViewById(R.id.lv_reviews);
        // The key and id arrays pair by position: rating goes to offerRating, user to userName,
        // date to date, and comment to comment.
        viewListAdapter = new CommentsListAdapter(this,hashMapListForListView,
        			R.layout.custom_lv_reviews,
        			new String[] { "rating","user","date","comment"},
                	new int[] { R.id.offerRating,R.id.userName,R.id.date,R.id.comment});
        lv_Review.setAdapter(viewListAdapter);
        lv_Review.setEmptyView(findViewById(R.id.tv_emptyResults));
        LoadComments task = new LoadComments(ReviewActivity.this);
        task.execute();
    }
    /**
     * Built as a field initializer, so it exists before onCreate hands it to the adapter.
     * LoadComments refills this same instance.
     */
    ArrayList<HashMap<String, String>> hashMapListForListView = new ArrayList<HashMap<String, String>>();
    /**
     * Indexed by month minus one, so 1 gives Jan and 12 gives Dec.
     */
    final String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec" };
    
    
    public void setListeners(){
    	offerRatingBar = (RatingBar) findViewById(R.id.offerRatingBar);
        // A saved rating above 0 turns the bar into a read-only indicator with no change listener.
        // Otherwise the listener is attached.
        if(rating>0){
        	offerRatingBar.setRating(rating);
        	offerRatingBar.setIsIndicator(true);
        }else
        	offerRatingBar.setOnRatingBarChangeListener(this);
        
        findViewById(R.id.btn_reviews_back).setOnClickListener(this);
        findViewById(R.id.submit_rating).setOnClickListener(this);
        findViewById(R.id.tv_LetUsKnowMore).setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reviews_back:
			this.finish();
			break;		
		case R.id.submit_rating:
			// A zero rating is rejected first, then an empty name. Nothing is saved or sent unless
			// both checks pass.
			if(offerRatingBar.getRating()==0){
				Toast.makeText(ReviewActivity.this, "Please click on the stars to rate", Toast.LENGTH_LONG).show();
			}else if(reviewUserName.getText().toString().length()==0){
				Toast.makeText(ReviewActivity.this, "Please create your public username", Toast.LENGTH_LONG).show();
			}else{		
				// The float rating is truncated, so 3.5 is stored as 3. The task below reads these
				// saved values back, so what is sent matches what was stored.
				SharedPrefMgr.setInt(ReviewActivity.this, "rating_"+offersId, (int)offerRatingBar.getRating());
				SharedPrefMgr.setString(ReviewActivity.this, "reviewUserName", reviewUserName.getText().toString());
				SharedPrefMgr.setString(ReviewActivity.this, "comment_"+offersId, reviewComment.getText().toString());
				ProcessOfferRating task = new ProcessOfferRating(ReviewActivity.this, 
									   SharedPrefMgr.getString(ReviewActivity.this, "sessionID"), 
									   offersId, 
									   SharedPrefMgr.getInt(ReviewActivity.this, "rating_"+offersId), 
									   SharedPrefMgr.getString(ReviewActivity.this, "reviewUserName"),
									   SharedPrefMgr.getString(ReviewActivity.this, "comment_"+offersId));
				task.execute();
				hideKeyboard(v);
				// The name field and bar are locked here, matching the state onCreate restores on
				// the next visit.
				reviewUserName.setFocusable(false);
				reviewUserName.setClickable(false);
				offerRatingBar.setIsIndicator(true);
			}			
			break;
		case R.id.tv_LetUsKnowMore:
			dialogTermsLauncher();
			break;
		default:
			break;
		}

	}
	/*
	 * (non-Javadoc)
	 * @see android.widget.RatingBar.OnRatingBarChangeListener#onRatingChanged(android.widget.RatingBar, float, boolean)
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		/* Get Rating Bar Resolution */
	    int resolution = ratingBar.getNumStars();
	    // Copies star count, rating and step size from the bar that fired into offerRatingBar,
	    // calling each setter only when the value differs.
	    if (offerRatingBar.getNumStars() != resolution) {
	    	offerRatingBar.setNumStars(resolution);
	    }
	    if (offerRatingBar.getRating() != rating) {
	    	offerRatingBar.setRating(rating);
	    }
	    float stepsize = ratingBar.getStepSize();
	    if (offerRatingBar.getStepSize() != stepsize) {
	    	offerRatingBar.setStepSize(stepsize);
	    }
	}
	
	 public void hideKeyboard(View v){
        InputMethodManager imm = (InputMethodManager)getSystemService(
	        Context.INPUT_METHOD_SERVICE);           
             // Uses the given view's window token, so any view attached to this window works.
             imm.hideSoftInputFromWindow(v.getWindowToken(),0);         
	 }
	 
	 private void dialogTermsLauncher(){
	    	final Dialog dialog = new Dialog(ReviewActivity.this, R.style.DialogSlideAnim);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);		
			dialog.setTitle(null);
			dialog.setCancelable(true);	
			dialog.setContentView(R.layout.laptop_terms);		
			window.setLayout(LayoutParams.MATCH_PARENT,		
			       LayoutParams.WRAP_CONTENT);	
			// The content view must be set before this lookup so termsDialogRoot is found. Tapping
			// that root closes the dialog, and so does Back, since the dialog is cancelable.
			LinearLayout termsDialogRoot = (LinearLayout)dialog.findViewById(R.id.termsDialogRoot);	
			dialog.show();
			termsDialogRoot.setOnClickListener(new View.OnClickListener() {			
			     public void onClick(View v) {		
			     dialog.dismiss();			
			    }		
			  });	
	    }
}
