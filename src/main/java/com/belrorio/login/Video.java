/*
 * Plays one of several bundled clips, a downloaded banner video, or shows a banner image, chosen
 * by the integer "videoToPlay" extra, and decides where to go when the clip ends or is skipped.
 * onCreate picks the source in a switch. Unless only an image is shown, it then wires a media
 * controller, a repeating position check that hides the progress bar and a completion listener
 * before starting playback. Completion, the skip button and touches on banner video lead to the
 * same exits: LoginActivity2 after the registration intro, the ad confirmation dialog for banners
 * and images, or finishing. onDestroy stops the position check and closes the banner file stream.
 */
package com.belrorio.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.utils.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Video extends Activity {
	// all video categories available to be played in this activity
	private static final int VIDEODISCOUNTS 			= 0;
	private static final int VIDEOEVENTS 				= 1;
	private static final int VIDEOCALENDARS 			= 2;
	private static final int VIDEOINTRO 				= 3;
	private static final int VIDEOINTROFROMREGISTRATION = 4;
	private static final int VIDEOADBANNER			   	= 5;
	private static final int IMAGEONLY			= 6;
	
	/**
	 * Defaults to 0, so a missing bundle or missing extra plays the discounts clip.
	 */
	int 		videoToPlay 			= 0;

	VideoView 	videoView;
	Button 		btnSkip;
	private MediaController mediaController;
	/**
	 * Stays empty when the banner is an image, which the check after the switch uses to skip
	 * playback setup.
	 */
	private String 			videoName 	= "";
	
	// urls received in the intent extras for the loaded banner
	String clicked_URL   			= "";
	String gotoSite_URL  			= "";
	
	private String 		apiURL;
	String 		TAG  			= "Video Activity"; 

	/**
	 * Self-reposting check created in onPrepared; each run is queued on positionHandler, which
	 * onDestroy clears.
	 */
	Runnable videoPositionThread;
	private final Handler positionHandler = new Handler();
	/**
	 * Held only so onDestroy can close the banner video file.
	 */
	private FileInputStream bannerStream;
	private ImageView imageView;
	ProgressBar pbVideo;
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);

		Constants.checkAndRestoreCurentLocation(TAG);
		apiURL = Config.getUrlApi(Video.this);

		btnSkip    = (Button) findViewById(R.id.btnVideo);
		imageView = (ImageView) findViewById(R.id.dialogguy);
		Bundle bundle = this.getIntent().getExtras();
		
		pbVideo   = (ProgressBar) findViewById(R.id.pbarVideo);
		pbVideo.setVisibility(ProgressBar.VISIBLE);

		videoView = (VideoView) findViewById(R.id.videoView);

		try {
			if (bundle != null) {
				// Bundle.getInt returns 0 when the key is absent, which selects VIDEODISCOUNTS.
				videoToPlay   = bundle.getInt("videoToPlay");
				clicked_URL   = bundle.getString("clicked_URL");
				gotoSite_URL  = bundle.getString("gotoSite_URL");
				String message = videoToPlay + "";
			}
		}
		catch(Exception ex) {
			String message = ex.toString() + "";
		}

		switch (videoToPlay) {
			case VIDEODISCOUNTS:
				videoName = "android.resource://" + getPackageName() + "/" + R.raw.discounts;
				String message = videoName+"";
				btnSkip.setText("Close");
				break;

			case VIDEOEVENTS:
				videoName = "android.resource://" + getPackageName() + "/" + R.raw.events;
				message =  videoName+"";
				btnSkip.setText("Close");
				break;

			case VIDEOCALENDARS:
				videoName = "android.resource://" + getPackageName() + "/" + R.raw.calendar;
				message =  videoName+"";
				btnSkip.setText("Close");
				break;

			// No break: the plain intro sets the Close label, then shares the clip choice with the
			// registration intro, which keeps the button's layout text.
			case VIDEOINTRO:
				btnSkip.setText("Close");
			case VIDEOINTROFROMREGISTRATION:
				// An API URL containing "vocation" reuses the discounts clip as its intro.
				if(apiURL.contains("vocation")) {
					videoName = "android.resource://" + getPackageName() + "/" + R.raw.discounts;
				}
				else {
					videoName = "android.resource://" + getPackageName() + "/" + R.raw.nationaldefaultintrovideo;
				}
				message = videoName+"";
				break;

			case VIDEOADBANNER:
				btnSkip.setVisibility(View.GONE);
				// The stored value is a file name under the app's files directory; a name
				// containing ".mp4" is treated as video and anything else as an image.
				String videoLocation = SharedPrefMgr.getString(getApplicationContext(), "BannerVideoURL");
				
				if(videoLocation.contains(".mp4"))
				{//means we got a video so lets load it here
					videoName = getFilesDir() + "/" + videoLocation;
					message =  videoName+"";	
				}
				else
				{
					message = "we are supposed to ge theimage here = " + videoLocation;
					String imgPath = getFilesDir() + "/" + videoLocation;
					File imgFile = new  File(imgPath);
					if(imgFile.exists()){
						pbVideo.setVisibility(ProgressBar.GONE);
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						btnSkip.setVisibility(View.GONE);
						videoView.setVisibility(View.GONE);
						imageView.setImageURI(Uri.fromFile(imgFile));
						imageView.setVisibility(View.VISIBLE);
					
						dialoglauncher();
					}
					else{
						// A missing image ends the activity; videoName is still empty, so the
						// playback setup below is skipped as well.
						Toast.makeText(getApplicationContext(), "Trouble opening this link please try in a few minutes", Toast.LENGTH_LONG).show();
						finish();
					}
				}
				break;

			// The image is shown and the dialog opened with no playback; falling into default
			// changes nothing.
			case IMAGEONLY:
				btnSkip.setVisibility(View.GONE);
				videoView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				dialoglauncher();	
			default:
				break;
		}

		// Skips playback for images and for banners whose stored file is not an .mp4, e.g. a
		// stored "ad.png" leaves videoName empty.
		if(videoToPlay!=IMAGEONLY && !(videoToPlay == VIDEOADBANNER && videoName.length() == 0)) {

			View v = findViewById(R.id.viewVideo);
			v.setBackgroundResource(R.drawable.security_shield);

			Uri uri = Uri.parse(videoName);

			mediaController = new MediaController(this);
			
			videoView.setMediaController(mediaController);
			videoView.requestFocus();
			
			// Banner video is opened from the files directory and handed over as a file descriptor
			// rather than a URI.
			if(videoToPlay == VIDEOADBANNER) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(videoName);
					bannerStream = fis;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Trouble opening this link please try in a few minutes", Toast.LENGTH_LONG).show();
					finish();
				}
		
				if (fis != null) {
					try {
						videoView.setVideoFD(fis.getFD());
					} catch (IOException e) {
						e.printStackTrace();
					}
		
				}
				
				// Any touch on banner video acts like the hidden skip button, which opens the ad
				// dialog; returning false leaves the event unconsumed.
				videoView.setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View view, MotionEvent event) {
						btnSkip.performClick();							
						return false;	
					}			
				});
			}
			else {
				videoView.setVideoURI(uri);
			}
			
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {

					final Handler handler = positionHandler;

					videoPositionThread = new Runnable() {
						@Override
						public void run() {
							try {
								
								// Hides the progress bar once playback has moved past position 0
								// or is not playing, then checks again every 1000 ms until
								// onDestroy removes the callbacks.
								if(videoView.getCurrentPosition()!=0 || !videoView.isPlaying()) {
									pbVideo.setVisibility(ProgressBar.GONE);
								}

								handler.postDelayed(videoPositionThread, 1000);

							} catch (IllegalArgumentException e) {
								String message = e.getMessage() + "";
								message = message + "";
							}
						}
					};

					// A delay of 0 runs the first check right after preparation.
					handler.postDelayed(videoPositionThread, 0);
				}
			});

			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// After the registration intro, LoginActivity2 is brought forward with
					// CLEAR_TOP and this activity finishes; banners and images route through the
					// skip button to the dialog and stay open; other clips just finish.
					if (videoToPlay == VIDEOINTROFROMREGISTRATION) {
						Intent intent2 = new Intent(Video.this, LoginActivity2.class);
						intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent2);
						overridePendingTransition(R.anim.fade_in, 0);
					}
					else if(videoToPlay == VIDEOADBANNER || videoToPlay == IMAGEONLY) {
						btnSkip.performClick();
						return;
					}
					finish();
				}
			});

			videoView.start();
		}
		
		

		// Same three exits as completion, so tapping the button and watching to the end behave
		// alike.
		btnSkip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (videoToPlay == VIDEOINTROFROMREGISTRATION) {
					Intent intent2 = new Intent(v.getContext(), LoginActivity2.class);
					intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent2);
					overridePendingTransition(R.anim.fade_in, 0);
				}
				else if(videoToPlay == VIDEOADBANNER || videoToPlay == IMAGEONLY) 
				{

					dialoglauncher();
					return;
				}
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Passing null removes every pending position check so none runs after the activity is
		// destroyed.
		positionHandler.removeCallbacksAndMessages(null);
		if (bannerStream != null) {
			try {
				bannerStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	/**
	 * Builds a bottom-anchored, full-width, cancelable confirmation dialog. Go records the click
	 * in shared preferences and analytics, opens gotoSite_URL with a VIEW intent and finishes;
	 * Cancel dismisses and finishes. Back dismisses it without finishing the activity.
	 */
	void dialoglauncher(){
		final Dialog dialog = new Dialog(this, R.style.cust_dialog);
		
		Window window = dialog.getWindow(); 
		window.setGravity(Gravity.BOTTOM); 
				
	
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
			
		dialog.setContentView(R.layout.adconfirmation);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Button btnGo = (Button) dialog.findViewById(R.id.btnGo);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		dialog.show();
		
		btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	SharedPrefMgr.setBool(getApplicationContext(), "isShowBannerLink",   true);
            	
            	FlurryAgent.logEvent("Ad_Clicks");
        		
        		String message = "clicked url is:" + clicked_URL;
        		message        = "gotosite url is:" + gotoSite_URL;
        		
        		// Navigation uses gotoSite_URL from the extras; clicked_URL only feeds the local
        		// message string.
        		Intent go = new Intent("android.intent.action.VIEW", Uri.parse(gotoSite_URL));

        		startActivity(go);  
            	dialog.dismiss();
                finish();               
            }
        });
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();	
            	finish();
            }
        });
	}
	
	/**
	 * Decodes at inSampleSize 2, halving each dimension, e.g. a 1000x800 image becomes 500x400;
	 * returns null if the URI cannot be opened or decoding fails.
	 */
	public Bitmap readBitmap(Uri selectedImage)  
	{
	    Bitmap bm = null;
	    BitmapFactory.Options bfo=new BitmapFactory.Options(); 
	    bfo.inSampleSize=2; 
	    AssetFileDescriptor fileDescriptor = null;
	    try
	    {
	        fileDescriptor =
	            this.getContentResolver().openAssetFileDescriptor( selectedImage, "r" );
	    } 
	    catch (FileNotFoundException e) 
	    {
	        e.printStackTrace();
	    } 
	    finally 
	    {
	        if (fileDescriptor != null)
	        {
	            try
	            {
	                bm = BitmapFactory.decodeFileDescriptor(
	                        fileDescriptor.getFileDescriptor(), null, bfo);

	                // If close throws, the bitmap already decoded is still returned by the final
	                // return.
	                fileDescriptor.close();
	                        return bm;
	            } 
	            catch (IOException e) 
	            {
	                       e.printStackTrace();
	            }
	        }
	    }
	    return bm;
	}
		
}
