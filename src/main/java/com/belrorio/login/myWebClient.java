/*
 * WebViewClient for the activity's web map. It shows a modal, non-cancellable progress dialog
 * while each page loads and keeps every followed link in the same WebView. The dialog text depends
 * on which brand substring the activity's apiURL contains.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class myWebClient extends WebViewClient {

	final EventMapActivity activity;
	protected ProgressDialog progressDialog;

	public myWebClient( EventMapActivity a )
	{
		this.activity = a;
	}
	
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    	super.onPageStarted(view, url, favicon);
    	// A dialog still open from an earlier page is dismissed first, so only one is shown at a
    	// time.
    	if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    	
    	if (this.activity.apiURL.contains("urbanest")){
    		progressDialog = ProgressDialog.show(this.activity, "Loading Property Location", "Please wait while we get your property location",true,false);
	     }
	     else if (this.activity.apiURL.contains("vocation")){
	    	 progressDialog = ProgressDialog.show(this.activity, "Loading Vocation HQ", "Please wait while we get vocation HQ map",true,false);
	     }
	     else{
	    	 progressDialog = ProgressDialog.show(this.activity, "Loading Campus Map", "Please wait while we get your campus map",true,false);
	     }
    }

    /**
     * Returning true after loadUrl keeps navigation inside this WebView.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url){         
        view.loadUrl(url);
        return true;
    }
    
    public void onPageFinished(WebView view, String url){
       super.onPageFinished(view, url);
       // Dismiss Progress Dialog Window
       try {
	        // When no dialog is open, dismiss throws on the null reference and the exception is
	        // swallowed.
	        progressDialog.dismiss();
	        progressDialog = null;
       } catch (Exception e) {
	}
    }
}
