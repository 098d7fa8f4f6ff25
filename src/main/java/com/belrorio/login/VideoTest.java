/*
 * Minimal screen that streams one fixed remote MP4 into the layout's VideoView and starts playback
 * at once, with no controller, listeners or error handling.
 */
package com.belrorio.login;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

public class VideoTest extends Activity 
{		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_test);	
	
		Uri uri=Uri.parse("http://www.videohost.example/asset/cms/sampleCorrected.mp4");//Declare your url here.
		
		VideoView mVideoView=(VideoView)findViewById(R.id.videoView2);
		mVideoView.setVideoURI(uri); 
		mVideoView.start();
	}
}
