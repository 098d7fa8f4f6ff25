/*
 * Fetches the about-us text and five gallery image URLs in the background, stores them in Session
 * and then fills the views of the AboutUsActivity2 that started it. A progress dialog covers the
 * screen from onPreExecute until the result arrives or the task is cancelled. onPostExecute
 * renders the text the same way as the cached path in AboutUsActivity2.onCreate and loads the five
 * preview images, or shows a fallback message when the call fails.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.crittercism.app.Crittercism;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.ImageLoader;
import com.belrorio.login.utils.Return;
import com.belrorio.login.xml.AboutUsXmlData;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Task that loads about_us information
 */
class LoadAboutUs extends AsyncTask<Object, Void, Return> {
    final private static String TAG = "AboutUsActivity.loadAboutUs";
    /**
     * Reads the activity's package-private tv_aboutUs and apiURL and writes its imageLoader, so
     * those fields must be set before execute is called.
     */
    final AboutUsActivity2 activity;
    private AboutUsXmlData about_us;
    protected ProgressDialog progressDialog;

    LoadAboutUs(AboutUsActivity2 act) {
        activity = act;
    }

    @Override
    protected void onPreExecute() {
    	Crittercism.leaveBreadcrumb("preexecute of loadAboutUs");
        super.onPreExecute();
        // Indeterminate and not cancelable, so the user waits until onPostExecute or onCancelled
        // dismisses it.
        progressDialog = ProgressDialog.show(activity, "Processing", "Loading about us info", true, false);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    protected Return doInBackground(Object... params) {
    	Crittercism.leaveBreadcrumb("doinbackground of loadAboutUs");
        Return resp = null;
        try {
            // Runs off the UI thread. On a successful result with data, the text and all five URLs
            // go into Session before the return, so they are stored before onPostExecute reads
            // them. An exception is logged and resp is returned as far as it got, which is null if
            // the API call itself threw.
            resp = PokitPalApi.getAboutUs(activity);
            if(resp != null && resp.getStatus()&& resp.getData() != null) {
            	AboutUsXmlData data = (AboutUsXmlData) resp.getData();
            	Session.setAboutUs(activity, data.getAboutus());
            	Session.setAboutUsImgUrl1(activity, data.getGallery_img1());
            	Session.setAboutUsImgUrl2(activity, data.getGallery_img2());
            	Session.setAboutUsImgUrl3(activity, data.getGallery_img3());
            	Session.setAboutUsImgUrl4(activity, data.getGallery_img4());
            	Session.setAboutUsImgUrl5(activity, data.getGallery_img5());
            }
        } catch (Exception e) {
            Log.e(TAG, "Loading about us failed", e);
        }
        return resp;
    }

    @Override
    protected void onPostExecute(Return result) {
    	Crittercism.leaveBreadcrumb("onpostexecute of loadAboutUs");
        super.onPostExecute(result);

        try {
            // dismiss the progressDialog after receiving data
            progressDialog.dismiss();
            // Cleared after dismissal; any exception from dismiss is caught so the rendering below
            // still runs.
            progressDialog = null;
		} catch (Exception e) {}

            if (result != null && result.getStatus()&& result.getData() != null){

            about_us = (AboutUsXmlData) result.getData();

            if(about_us == null) {
    			activity.tv_aboutUs.setText("No about us entry.");
    		} else {



    			// Same branch as in AboutUsActivity2.onCreate: the staging API URL shows the HTML
    			// directly, every other URL goes through sentence segmentation and rejoining
    			// first.
    			if(activity.apiURL.contains("staging.app.example")) {

        			activity.tv_aboutUs.setText(Html.fromHtml(about_us.getAboutus().toString()));

    			} else {

		    		//break down aboutus string by sentence breaks
					BreakIterator bi = BreakIterator.getSentenceInstance(Locale.US);

			        bi.setText(about_us.getAboutus().toString());
			        int lastIndex = bi.first();
			        int firstIndex = bi.next();


			        List<String> split_sentences = new ArrayList<String>();
			        while (firstIndex != BreakIterator.DONE) {
			        	about_us.getAboutus().toString().substring(lastIndex, firstIndex);
			        	split_sentences.add(about_us.getAboutus().toString().substring(lastIndex, firstIndex));
			        	lastIndex = firstIndex;
			        	firstIndex = bi.next();
			        }

			        // join the sentences back together
			        String spanned_together_sentences = "";
			        for(int i = 0; i < split_sentences.size(); i++) {

			        	spanned_together_sentences += split_sentences.get(i);
			        }

			       activity.tv_aboutUs.setText(Html.fromHtml(spanned_together_sentences));
    			}

     try{
			// Already on the UI thread here, so the block runs at once; each of the five preview
			// views gets a new ImageLoader, and each URL is read from Session as doInBackground
			// stored it.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
						  // Preview thumnail of the first picture
			        ImageView iv_preview_image1 =(ImageView)activity.findViewById(R.id.iv_preview_image1);
			        activity.imageLoader=new ImageLoader(activity);
	        activity.imageLoader.DisplayImage(Session.getAboutUsImgUrl1(activity), iv_preview_image1);

	        // Preview thumnail of the 2nd picture
	        iv_preview_image1 = (ImageView)activity.findViewById(R.id.iv_preview_image2);
	        activity.imageLoader=new ImageLoader(activity);
	        activity.imageLoader.DisplayImage(Session.getAboutUsImgUrl2(activity), iv_preview_image1);

	        // Preview thumnail of the 3rd picture
	        iv_preview_image1 = (ImageView)activity.findViewById(R.id.iv_preview_image3);
	        activity.imageLoader=new ImageLoader(activity);
	        activity.imageLoader.DisplayImage(Session.getAboutUsImgUrl3(activity), iv_preview_image1);

	        // Preview thumnail of the 4th picture
	        iv_preview_image1 = (ImageView)activity.findViewById(R.id.iv_preview_image4);
	        activity.imageLoader=new ImageLoader(activity);
	        activity.imageLoader.DisplayImage(Session.getAboutUsImgUrl4(activity), iv_preview_image1);

	        // Preview thumnail of the 5th picture
	        iv_preview_image1 = (ImageView)activity.findViewById(R.id.iv_preview_image5);
	        activity.imageLoader=new ImageLoader(activity);
	        activity.imageLoader.DisplayImage(Session.getAboutUsImgUrl5(activity), iv_preview_image1);

				}
			});
             }
             catch(Exception e)
             {
            }
    		}
    	} else { // If about us is not loadable

    		// Reached on a null result, a failed status or a result without data.
    		activity.tv_aboutUs.setText("No about us entry.");

    	}

        // Runs for both outcomes, so the fallback message is made visible too.
        activity.tv_aboutUs.setVisibility(View.VISIBLE);

		AboutUsActivity.addLinksKeepingSpans(activity.tv_aboutUs);

    }
}
