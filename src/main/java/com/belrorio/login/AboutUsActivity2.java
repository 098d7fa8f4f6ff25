/*
 * Shows an about-us screen with HTML text, a five-image preview gallery and a flipping ad banner,
 * and sends taps to a gallery screen, a campus map or, on a quick double back press, out to a
 * login or dashboard screen. onCreate picks the layout from the offers flag and substrings of the
 * API URL. It then renders the about-us text cached in Session or starts LoadAboutUs to fetch it,
 * and builds the ad queue from Session or from AdsDb. onResume redraws the last banner from shared
 * preferences and posts updateAds, which takes the next ad, flips it into view, saves its id and
 * image for the next resume and starts LogImpression. The campus map button runs Load_Campus,
 * which may wait for user details or for a LoadCampuses fetch before gotoCampusMap opens the map.
 */
package com.belrorio.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.belrorio.login.database.datasource.AdsDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.Base64;
import com.belrorio.login.utils.BaseActivity;
import com.belrorio.login.utils.CircularQueue;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.FlipAnimator;
import com.belrorio.login.utils.ImageLoader;
import com.belrorio.login.utils.ImageLoader2;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.CampusXmlData;
import com.belrorio.login.xml.GetAdsXmlData;
import com.belrorio.login.xml.UserDetailsXmlData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * -Access to Gallery
 *
 */
public class AboutUsActivity2 extends BaseActivity implements View.OnClickListener{

	private final static String TAG = "AboutUsActivity2";

	/**
	 * Values sent as the galleryImgClicked extra; IMG1 goes with the second preview view
	 * iv_preview_image2, because the first preview view never gets a click listener here.
	 */
	private final static int IMG1 = 1;
	private final static int IMG2 = 2;
	private final static int IMG3 = 3;
	private final static int IMG4 = 4;

	ImageLoader imageLoader;
	ImageLoader2 imageLoader2;

	TextView tv_aboutUs;

	/**
	 * True until the first updateAds call, which takes the next ad without comparing it to the
	 * saved AdId.
	 */
	private boolean first_run = true;

	ImageView iv_preview_image2;
	ImageView iv_preview_image3;
	ImageView iv_preview_image4;
	ImageView iv_preview_image5;

	/**
	 * Static, so every instance of this screen appends to the same queue; it is filled from AdsDb
	 * only when the Session queue is empty and is then handed to Session.
	 */
	private static CircularQueue adsData = new CircularQueue();
	/**
	 * The queue returned by Session; assigned at the end of onCreate and read by onResume and
	 * updateAds, which rely on it being non-null.
	 */
	private CircularQueue adsQueue;

	private AdsDb adsDb;

	private boolean isOffers;

	/**
	 * Posts runnable on the main looper, so updateAds always runs on the UI thread and may touch
	 * views.
	 */
	private final Handler adsHandler = new Handler();
  private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
  		updateAds();
		}
	};

	String apiURL;

	/**
	 * The front and back faces of the banner; whichever one is GONE receives the next ad before
	 * the flip.
	 */
	private ImageView imageView1, imageView2;



	/**
	 * Picks the next ad from adsQueue and shows it on the hidden banner face. Every exception
	 * while dequeuing, decoding or drawing is caught inside this method, so a failure ends the
	 * update without reaching the caller.
	 */
	final void updateAds() {
		RelativeLayout container = (RelativeLayout) findViewById(R.id.relative_ads_container);
		GetAdsXmlData adsXmlData = null;

		try {
            if (first_run) {
                adsXmlData = (GetAdsXmlData) adsQueue.dequeue();
                first_run = false;
            } else {
          		// The id saved by the previous call, compared so that the ad just shown is not
          		// picked again if the queue yields it next.
          		final int current_ad_id = SharedPrefMgr.getInt(getApplicationContext(), "AdId");
      	  		adsXmlData = (GetAdsXmlData) adsQueue.dequeue();
      	  		int onqueue_ad_id = adsXmlData.getId();

          		// Example: saved id 7 and the queue yields 7, 7, 9: the first dequeue gives 7, the
          		// loop dequeues 7 then 9 and stops with cycles at 2. If four 7s came in a row, the
          		// fourth would be shown anyway.
          		int cycles = 0;

          		// skip the ad that is currently shown, at most 3 times
          		while(current_ad_id == onqueue_ad_id && cycles < 3) {
          			adsXmlData = (GetAdsXmlData) adsQueue.dequeue();
          			onqueue_ad_id = adsXmlData.getId();
          			cycles += 1;
          		}
      		}
		} catch (Exception e) {
		}

		// Stays null when dequeue threw; then no view, preference or impression is touched.
		if(adsXmlData != null) {
  		final GetAdsXmlData ads = adsXmlData;

      FileInputStream fileInput = null;


      try {
      //Banner Image

				fileInput = openFileInput(ads.getImage());
			  // The ad image is a file in the app's private storage; it is re-encoded as JPEG at
			  // quality 100 so it can be kept as a Base64 string in preferences and drawn again by
			  // onResume without reopening the file.
			  Bitmap bitmap = BitmapFactory.decodeStream(fileInput);
			  ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        // Saved before LogImpression starts, because that task reads AdId back to report this ad.
        SharedPrefMgr.setInt(getApplicationContext(), "AdId", ads.getId());
        byte[] b = bos.toByteArray();
        //Keep info on most recent banner image
        SharedPrefMgr.setString(this, "BannerImage_BitMap", Base64.encodeBytes(b));
        SharedPrefMgr.setString(this, "BannerImage_Tag", ads.getUrl());

        // imageView2 GONE means imageView1 is showing, so the ad goes onto imageView2 and the flip
        // turns from 1 to 2 around the centre of the view; otherwise the reverse, so the two faces
        // take turns on each update. The URL is stored as the view's tag.
        if(imageView2.getVisibility() == View.GONE) {

        	imageView2.setImageBitmap(bitmap);
        	imageView2.setTag(ads.getUrl());
        	container.startAnimation(new FlipAnimator(imageView1, imageView2, imageView2.getWidth()/2, imageView2.getHeight()/2));
        } else {

        	imageView1.setImageBitmap(bitmap);
        	imageView1.setTag(ads.getUrl());

         	container.startAnimation(new FlipAnimator(imageView2, imageView1, imageView1.getWidth()/2, imageView1.getHeight()/2));

        }

        //banner Video
        if(ads.getVideo() != null) {

        	// A non-null video stores its URL and title for the banner; otherwise both are set to
        	// empty strings so the previous ad's video is not kept.
        	SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL",  ads.getVideo());
        	SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", ads.getName());
        } else {

        	SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL",  "");
        	SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", "");

        }

        fileInput.close();

      	// Impressions are counted only when the app label is not the test-account name: Flurry
      	// gets an Ad_Impressions event and LogImpression reports the ad id to the server in the
      	// background.
      	final int app_name = getApplication().getApplicationInfo().labelRes;
      	if(!getString(app_name).equals("PP-Test Account")) {

      		FlurryAgent.logEvent("Ad_Impressions");

      		new LogImpression(AboutUsActivity2.this).execute();


      	}
      } catch (Exception e) {
      } finally {
        if (fileInput != null) {
          try { fileInput.close(); } catch (Exception e) {}
        }
      }


		}

  };


	/**
	 * The order of steps matters: tv_aboutUs and apiURL are assigned before LoadAboutUs can start,
	 * since that task reads them, and adsQueue is assigned last, before onResume reads it.
	 */
	@Override
	public void onCreate(Bundle mypokitpal) {
		super.onCreate(mypokitpal);
		setContentView(R.layout.aboutus2);


		Constants.checkAndRestoreCurentLocation("AboutUsActivity2");

		adsDb = new AdsDb(this);
		apiURL = Config.getUrlApi(this);

		imageView1 = (ImageView)findViewById(R.id.frontside);
		imageView2 = (ImageView)findViewById(R.id.backside);

		//first set up the onClickListeners but do so as long as there we have more than one image
		if (((Session.getAboutUsImgUrl2(this) != null) && (Session.getAboutUsImgUrl2(this).length() > 0))){
			// Only previews with a non-empty URL get a click listener, so a tap on an empty slot
			// does nothing.
			findViewById(R.id.iv_preview_image2).setOnClickListener(this);
		}
		if (((Session.getAboutUsImgUrl3(this) != null) && (Session.getAboutUsImgUrl3(this).length() > 0))){
			findViewById(R.id.iv_preview_image3).setOnClickListener(this);
		}
		if (((Session.getAboutUsImgUrl4(this) != null) && (Session.getAboutUsImgUrl4(this).length() > 0))){
			findViewById(R.id.iv_preview_image4).setOnClickListener(this);
		}
		if (((Session.getAboutUsImgUrl5(this) != null) && (Session.getAboutUsImgUrl5(this).length() > 0))){
			findViewById(R.id.iv_preview_image5).setOnClickListener(this);
		}

		LinearLayout toplayout = (LinearLayout) findViewById(R.id.progress_top_layout);
		toplayout.setBackgroundResource(R.drawable.top_about_us);

		tv_aboutUs = (TextView) findViewById(R.id.aboutus_text_field);

		isOffers = Config.isPokitPalOffers(this);
		// Offers builds and API URLs containing vocation hide settings and the campus map button;
		// URLs containing base swap in the large image and campus-select layouts and wire up their
		// buttons; every other URL gets the campus map button, relabelled when it contains
		// residences.
		if(isOffers || apiURL.contains("vocation")) {
			findViewById(R.id.layout_setting).setVisibility(View.GONE);
			findViewById(R.id.btn_campusmap_back).setVisibility(View.GONE);
		} else  if(apiURL.contains("base")) {

			//snippet for imageview

			findViewById(R.id.imageview_layout).setVisibility(View.GONE);
			findViewById(R.id.imageview_layout_large).setVisibility(View.VISIBLE);

			//set onclick listeners for the different imageview
			findViewById(R.id.btn_campusinfo_back).setOnClickListener(this);
			findViewById(R.id.btn_usefulcontacts_back).setOnClickListener(this);
			findViewById(R.id.btn_messageinbox_back).setOnClickListener(this);
			findViewById(R.id.btn_eventmap_back).setOnClickListener(this);
			findViewById(R.id.btn_cpi_back).setOnClickListener(this);

			findViewById(R.id.select_campus_layout).setVisibility(View.GONE);
			findViewById(R.id.select_campus_layout_large).setVisibility(View.VISIBLE);

			findViewById(R.id.yes_select_campus).setOnClickListener(this);
			findViewById(R.id.no_select_campus).setOnClickListener(this);
			findViewById(R.id.btn_usefulcontacts_back_large).setOnClickListener(this);
			findViewById(R.id.btn_messageinbox_back_large).setOnClickListener(this);
			//end of snippet for imageview


		} else {

			if(apiURL.contains("residences")) {

				TextView textview = (TextView)findViewById(R.id.textview_back);
				textview.setText("uReward");
			}

			findViewById(R.id.btn_campusmap_back).setOnClickListener(this);
		}


		String aboutUs = Session.getAboutUs(this);

		// Missing or empty cached text starts LoadAboutUs, which fetches it, stores it in Session
		// and fills the views itself; otherwise the cached text is rendered right here.
		if(aboutUs == null || "".equals(aboutUs)) {
			new LoadAboutUs(AboutUsActivity2.this).execute();
		} else {


           // For the staging API URL the stored HTML is passed straight to Html.fromHtml.
           if(apiURL.contains("staging.app.example")) {

            	tv_aboutUs.setText(Html.fromHtml(aboutUs));

            } else {

            	//break down aboutus string by sentence breaks
    			BreakIterator bi = BreakIterator.getSentenceInstance(Locale.US);

    	        bi.setText(aboutUs);
    	        // Each segment runs from one sentence boundary to the next until DONE, and the
    	        // segments are joined in order. Example: "Hi. Bye." gives boundaries 0, 4 and 8,
    	        // segments "Hi. " and "Bye.", joined back to "Hi. Bye.".
    	        int lastIndex = bi.first();
    	        int firstIndex = bi.next();


    	        List<String> split_sentences = new ArrayList<String>();
    	        while (firstIndex != BreakIterator.DONE) {

    	            aboutUs.substring(lastIndex, firstIndex);
    	            split_sentences.add(aboutUs.substring(lastIndex, firstIndex));
    	        	lastIndex = firstIndex;
    	        	firstIndex = bi.next();
    	        }

    	        // join the sentences back together
    	        String spanned_together_sentences = "";
    	        for(int i = 0; i < split_sentences.size(); i++) {

    	        	spanned_together_sentences += split_sentences.get(i);
    	        }

    	        tv_aboutUs.setText(Html.fromHtml(spanned_together_sentences));
            }
			tv_aboutUs.setVisibility(View.VISIBLE);
			AboutUsActivity.addLinksKeepingSpans(tv_aboutUs);

			// Spaces in the five cached image URLs become %20 and are written back to Session, so
			// every later read in this screen gets the encoded form.
			Session.setAboutUsImgUrl1(this, URLCleanUp(Session.getAboutUsImgUrl1(this)));
			Session.setAboutUsImgUrl2(this, URLCleanUp(Session.getAboutUsImgUrl2(this)));
			Session.setAboutUsImgUrl3(this,URLCleanUp(Session.getAboutUsImgUrl3(this)));
			Session.setAboutUsImgUrl4(this,URLCleanUp(Session.getAboutUsImgUrl4(this)));
			Session.setAboutUsImgUrl5(this,URLCleanUp(Session.getAboutUsImgUrl5(this)));



			//set onclicklisteners on all future image views so long as they are not null
			if (((Session.getAboutUsImgUrl2(this) != null) && (Session.getAboutUsImgUrl2(this).length() > 0))){
				findViewById(R.id.iv_preview_image2).setOnClickListener(this);
			} else {
				// With no second URL the preview_layout view is hidden.
				findViewById(R.id.preview_layout).setVisibility(View.GONE);

			}
			if (((Session.getAboutUsImgUrl3(this) != null) && (Session.getAboutUsImgUrl3(this).length() > 0))){
				findViewById(R.id.iv_preview_image3).setOnClickListener(this);
			}
			if (((Session.getAboutUsImgUrl4(this) != null) && (Session.getAboutUsImgUrl4(this).length() > 0))){
				findViewById(R.id.iv_preview_image4).setOnClickListener(this);
			}
			if (((Session.getAboutUsImgUrl5(this) != null) && (Session.getAboutUsImgUrl5(this).length() > 0))){
				findViewById(R.id.iv_preview_image5).setOnClickListener(this);
			}


	         try{
					// Activity.runOnUiThread runs the block at once when it is called on the UI
					// thread, as it is here in onCreate. The five thumb views and the four preview
					// views each get their own ImageLoader2, and the field imageLoader2 keeps only
					// the last one.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							  // Preview thumnail of the first picture
				        ImageView iv_preview_image1 =(ImageView)findViewById(R.id.iv_preview_image1);
				        imageLoader2=new ImageLoader2(AboutUsActivity2.this);
				        imageLoader2.DisplayImage(Session.getAboutUsImgUrl1(AboutUsActivity2.this), iv_preview_image1);

				        // Preview thumnail of the 2nd picture
				        iv_preview_image2 = (ImageView)findViewById(R.id.iv_thumb_image2);
				        imageLoader2=new ImageLoader2(AboutUsActivity2.this);
				        imageLoader2.DisplayImage(Session.getAboutUsImgUrl2(AboutUsActivity2.this), iv_preview_image2);

				        // Preview thumnail of the 3rd picture
				        iv_preview_image3 = (ImageView)findViewById(R.id.iv_thumb_image3);
				        imageLoader2=new ImageLoader2(AboutUsActivity2.this);
				        imageLoader2.DisplayImage(Session.getAboutUsImgUrl3(AboutUsActivity2.this), iv_preview_image3);

				        // Preview thumnail of the 4th picture
				        iv_preview_image4 = (ImageView)findViewById(R.id.iv_thumb_image4);
				        imageLoader2=new ImageLoader2(AboutUsActivity2.this);
				        imageLoader2.DisplayImage(Session.getAboutUsImgUrl4(AboutUsActivity2.this), iv_preview_image4);

				        // Preview thumnail of the 5th picture
				        iv_preview_image5 = (ImageView)findViewById(R.id.iv_thumb_image5);
				        imageLoader2=new ImageLoader2(AboutUsActivity2.this);
				        imageLoader2.DisplayImage(Session.getAboutUsImgUrl5(AboutUsActivity2.this), iv_preview_image5);

				        ImageView flipImage1 = (ImageView) findViewById(R.id.iv_preview_image2);
				        imageLoader2 = new ImageLoader2(AboutUsActivity2.this);
				        imageLoader2.DisplayImage(Session.getAboutUsImgUrl2(AboutUsActivity2.this), flipImage1);

				        ImageView flipImage2 = (ImageView) findViewById(R.id.iv_preview_image3);
				        imageLoader2 = new ImageLoader2(AboutUsActivity2.this);
				        imageLoader2.DisplayImage(Session.getAboutUsImgUrl3(AboutUsActivity2.this), flipImage2);

				        ImageView flipImage3 = (ImageView) findViewById(R.id.iv_preview_image4);
				        imageLoader2 = new ImageLoader2(AboutUsActivity2.this);
				        imageLoader2.DisplayImage(Session.getAboutUsImgUrl4(AboutUsActivity2.this), flipImage3);

				        ImageView flipImage4 = (ImageView) findViewById(R.id.iv_preview_image5);
				        imageLoader2 = new ImageLoader2(AboutUsActivity2.this);
				        imageLoader2.DisplayImage(Session.getAboutUsImgUrl5(AboutUsActivity2.this), flipImage4);


						}
					});
							 }
							 catch(Exception e)
		            {
		            }
		}

		// Session keeps the ad queue; when it is empty, all rows of AdsDb are appended to the
		// static adsData, which then becomes the Session queue. If the database read fails, any
		// pending update is removed and the banner container is hidden.
		adsQueue = Session.getAdsData();
		if (adsQueue.isEmpty()) {

			Return resp_all = adsDb.getAll();
			if(resp_all != null && resp_all.getStatus()) {

				 List<GetAdsXmlData> adsList = (List<GetAdsXmlData>) resp_all.getData();
				 for(GetAdsXmlData ad : adsList) adsData.enqueue(ad); // fill-in queue with banner data

				Session.setAdsData(adsData);
				adsQueue = Session.getAdsData();
			} else {
				adsHandler.removeCallbacks(runnable);
				RelativeLayout bannerlayout = (RelativeLayout) findViewById(R.id.relative_ads_container);
				bannerlayout.setVisibility(View.GONE);
			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Config.getFlurryId(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		// AppEventsLogger.activateApp records an app activation with the Facebook SDK.
		AppEventsLogger.activateApp(this);


		// With ads available, the banner saved by the last updateAds is decoded from Base64 and
		// put on the face that is showing, so the screen opens on the previous ad; updateAds is
		// then posted 200 ms later to flip to the next one. An empty saved string leaves the views
		// alone, and any exception while decoding is caught before the post.
		if(!adsQueue.isEmpty()) {
			try {
				//aboutus only produces the latest banner
				//keep track of image rotations
				String latest_BitMap = SharedPrefMgr.getString(this, "BannerImage_BitMap");
				String latest_tag = SharedPrefMgr.getString(this, "BannerImage_Tag");
				String latest_video_tag = SharedPrefMgr.getString(this, "BannerVideo_Tag");

				byte [] imgByteArray = Base64.decode(latest_BitMap);

				Bitmap bitmap_recent = BitmapFactory.decodeByteArray(imgByteArray, 0, imgByteArray.length);

				// imageView2 GONE means imageView1 is the visible face, so the saved image goes
				// there.
				if (imageView2.getVisibility() == View.GONE) {
					if(!latest_BitMap.equalsIgnoreCase("")){
						imageView1.setImageBitmap(bitmap_recent);
						imageView1.setTag(latest_tag);
					}
				} else{
					if(!latest_BitMap.equalsIgnoreCase("")){
						imageView2.setImageBitmap(bitmap_recent);
						imageView2.setTag(latest_tag);
					}
				}



			} catch (Exception e) {
			}
			adsHandler.postDelayed(runnable, 200);
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onPause() {
		// Removing the posted runnable keeps a pending updateAds from running while the screen is
		// paused; onResume posts it again.
		super.onPause();

		// remove the scheduling for updating ads
		if(runnable != null)
			adsHandler.removeCallbacks(runnable);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

		    	// offers_click takes the same value as hasOffersRun.
		    	if(! SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun")) {
		    		SharedPrefMgr.setBool(getApplicationContext(), "offers_click", false);

		    	} else {

		    		SharedPrefMgr.setBool(getApplicationContext(), "offers_click", true);
		    	}



    		// Each back press schedules its own reset of backpressCount to 0 after 2 seconds.
    		new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                //back button can be clicked twice again in 2 seconds
	            	SharedPrefMgr.setInt(getApplicationContext(), "backpressCount", 0);
	            }
	        }, 2000);

	    	// Example: presses at 0 s and 1 s give counts 1 and 2, which vibrates for 28 ms and
	    	// calls bailOut; a press at 3 s after a single press at 0 s finds the count already
	    	// reset and starts again at 1.
	    	SharedPrefMgr.setInt(this, "backpressCount", SharedPrefMgr.getInt(AboutUsActivity2.this, "backpressCount") + 1);
	    	if(SharedPrefMgr.getInt(AboutUsActivity2.this, "backpressCount") == 2) {
	    		SharedPrefMgr.setInt(this, "backpressCount", 0);
	    		//back button can be clicked twice again within 2 seconds

				((Vibrator) getSystemService(this.VIBRATOR_SERVICE)).vibrate(28); //vibrate on backbutton click 28 milliseconds
	    		bailOut();



	    	}

	    }


		// The key event is passed to the superclass in every case, including the back press that
		// called bailOut.
		return super.onKeyDown(keyCode, event);
	}


    @Override
	public void onClick(View view) {

		//handles the onclick for the gallery picture views and the campus map button
    	final Bundle bundle = new Bundle();
    	Intent intent;
		// The four preview views map in order to IMG1 through IMG4, sent as galleryImgClicked to
		// AboutUsGalleryActivity with request code 0; the campus map button runs Load_Campus.
		switch (view.getId()) {

			case R.id.iv_preview_image2: {
				bundle.putInt("galleryImgClicked", IMG1);
				intent = new Intent(AboutUsActivity2.this, AboutUsGalleryActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent,0);
				overridePendingTransition(R.anim.slide_in_right, 0);
				break;
		    }
			case R.id.iv_preview_image3: {
				bundle.putInt("galleryImgClicked", IMG2);
				intent = new Intent(AboutUsActivity2.this, AboutUsGalleryActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent,0);
				overridePendingTransition(R.anim.slide_in_right, 0);
				break;
			}
			case R.id.iv_preview_image4: {
			    bundle.putInt("galleryImgClicked", IMG3);
				intent = new Intent(AboutUsActivity2.this, AboutUsGalleryActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent,0);
				overridePendingTransition(R.anim.slide_in_right, 0);
				break;
			}
			case R.id.iv_preview_image5: {
				bundle.putInt("galleryImgClicked", IMG4);
				intent = new Intent(AboutUsActivity2.this, AboutUsGalleryActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent,0);
				overridePendingTransition(R.anim.slide_in_right, 0);
				break;
			}

			case R.id.btn_campusmap_back: {
				Load_Campus();
				break;

			}

			default: break;
		}
	}



    /*
     * Loads Campus Data Settings
     */
    public void Load_Campus() {

		// Without user data in Session, loadUserDetails is called with a callback that runs
		// Load_Campus again, and this call returns at once. With user data, the user's campus is
		// taken from the cached campus table and opened; if the table or the entry is missing,
		// LoadCampuses fetches the list and then calls gotoCampusMap or Load_Campus.
		Return userDetailsReturn = null;
		if (Session.getUserData() == null) {
			  loadUserDetails(new Runnable() {
			  	public void run() {
			  		Load_Campus();
			  	}
			  });
			  return;
		} else {
				userDetailsReturn = new Return(true, Session.getUserData());
		}
	    	if (userDetailsReturn != null && userDetailsReturn.getStatus() && userDetailsReturn.getData() != null) {

	    		Hashtable<Integer, CampusXmlData> campusData = Session.getCampusDataSession();

	    		UserDetailsXmlData data = (UserDetailsXmlData) userDetailsReturn.getData();
	    	    Session.setUserData(data);

	    	    if (campusData != null) {

		    		CampusXmlData data_campus = campusData.get(data.getCampusId());
	    			if (data_campus != null ) {
		    				gotoCampusMap(data_campus);

	    			} else {
	    				new LoadCampuses(AboutUsActivity2.this).execute();
	    			}
	        	} else {
	        		new LoadCampuses(AboutUsActivity2.this).execute();
	        	}

	        } else {
	        	Toast.makeText(AboutUsActivity2.this, "Failed to get User details!", Toast.LENGTH_SHORT).show();
	        }

    }




    /**
	 * Goes to Campus map activity for interior campus map
	 * @param campusData
	 */
	protected void gotoCampusMap(CampusXmlData campusData) {
		// Passes the campus id, map option, latitude, longitude, name and map file URL to
		// EventMapActivity as the extras campusID, campusMapOption, latitude, longitude, title and
		// campusmapurl.
		Bundle bb = new Bundle();

		String campusIdText = String.valueOf(campusData.getCampusId());
		String mapOptionText = String.valueOf(campusData.getCampusMapOption());
		String latitudeText = String.valueOf(campusData.getCampusLatitude());
		String longitudeText = String.valueOf(campusData.getCampusLongitude());
		String campusName = campusData.getCampusName();
		String mapFile = campusData.getCampusMapFile();

		bb.putInt("campusID", campusData.getCampusId());
		bb.putInt("campusMapOption", campusData.getCampusMapOption());
		bb.putDouble("latitude",  campusData.getCampusLatitude());
		bb.putDouble("longitude",   campusData.getCampusLongitude());
		bb.putString("title", campusData.getCampusName());
		bb.putString("campusmapurl", campusData.getCampusMapFile());


		Intent intent = new Intent(getApplicationContext(), EventMapActivity.class);
		intent.putExtras(bb);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, 0);
	}

	  private void bailOut() {
			// Sets FromDashBailOut, then opens LoginActivity2 for offers builds or base API URLs
			// and DashboardActivity3 otherwise; FLAG_ACTIVITY_CLEAR_TOP clears the activities
			// above the target if it is already in the task, and this screen finishes.
			SharedPrefMgr.setBool(getApplicationContext(), "FromDashBailOut", true);
			Intent intent;

			if(isOffers || apiURL.contains("base")) {
				intent = new Intent(AboutUsActivity2.this, LoginActivity2.class);
			} else
				intent = new Intent(AboutUsActivity2.this, DashboardActivity3.class);

	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
	        overridePendingTransition(R.anim.slide_in_right, 0);
	        finish();
		}

	  /**
	   * Expects a non-null url; only spaces are encoded, so "a b.jpg" becomes "a%20b.jpg" and
	   * every other character is left as it is.
	   */
	  private String URLCleanUp(String url) {

		  if(url.contains(" "))
			  return url.replace(" ", "%20");
		  else
			  return url;
	  }
}
