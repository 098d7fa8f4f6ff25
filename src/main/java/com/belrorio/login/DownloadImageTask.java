/*
 * Fetches one image from a URL on a background thread and shows it in the barcode ImageView of the
 * BarcodeActivity it was created with, swapping a loading view in beforehand and out afterwards.
 */
package com.belrorio.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
{
    final BarcodeActivity activity;
    ImageView bmImage;

    public DownloadImageTask(BarcodeActivity activity, ImageView bmImage)
    {
        this.activity = activity;
        this.bmImage = bmImage;
    }

    protected void onPreExecute()
    {
        super.onPreExecute();
        activity.findViewById(R.id.imgBarcodeloading).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.imgBarcode).setVisibility(View.GONE);
    }

    /**
     * Only urls[0] is used. Any failure to open or read the URL is printed and yields null, as
     * does data BitmapFactory cannot decode.
     */
    protected Bitmap doInBackground(String... urls)
    {
        String urldisplay = urls[0];
        Bitmap mIcon11 = null;
        // try-with-resources closes the stream whether decoding succeeds or throws.
        try (InputStream in = new URL(urldisplay).openStream())
        {
            mIcon11 = BitmapFactory.decodeStream(in);
        }
        catch (Exception e)
        {
            e.getMessage();
            e.printStackTrace();
        }
        return mIcon11;
    }

    protected void onPostExecute(Bitmap result)
    {
        // A null result clears the image, but the loading view is still hidden and the image view
        // shown.
        bmImage.setImageBitmap(result);
        activity.findViewById(R.id.imgBarcodeloading).setVisibility(View.GONE);
        activity.findViewById(R.id.imgBarcode).setVisibility(View.VISIBLE);
    }
}
