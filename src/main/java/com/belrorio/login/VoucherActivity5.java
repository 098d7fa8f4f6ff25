package com.belrorio.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrorio.login.database.datasource.OnlineOffersDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.GetOnlineOffersXmlData;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows one online voucher from OnlineOffersDb; VoucherListActivity3 passes its onlineOffersID as
 * "discountClicked". Its opening and the taps on its link are reported to the server.
 */
public class VoucherActivity5 extends Activity implements View.OnClickListener {

	int offerId;
	GetOnlineOffersXmlData voucher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voucher_details);
		offerId = getIntent().getExtras().getInt("discountClicked");
		findViewById(R.id.voucher_link).setOnClickListener(this);
		new LoadVoucher().execute();
	}

	public void onClick(View v) {
		if (voucher != null)
			new LinkClick().execute();
	}

	/**
	 * Reads the voucher, reports that it was opened and fetches its banner; then fills the screen.
	 */
	class LoadVoucher extends AsyncTask<Void, Void, Bitmap> {
		Return ret;

		@Override
		protected Bitmap doInBackground(Void... params) {
			ret = new OnlineOffersDb(VoucherActivity5.this).getData(offerId);
			if (!ret.getStatus())
				return null;
			// the server's answer is not used
			PokitPalApi.doOnlineOfferOpen(VoucherActivity5.this, SharedPrefMgr.getString(VoucherActivity5.this, "sessionID"),
					offerId, SharedPrefMgr.getString(VoucherActivity5.this, "emailAddress"));
			// A missing or unreadable banner leaves the image empty.
			try {
				InputStream in = new URL(((GetOnlineOffersXmlData) ret.getData()).getBannerURL()).openStream();
				Bitmap banner = BitmapFactory.decodeStream(in);
				in.close();
				return banner;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap banner) {
			if (!ret.getStatus()) {
				Toast.makeText(VoucherActivity5.this, R.string.voucher_not_found, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			voucher = (GetOnlineOffersXmlData) ret.getData();
			((ImageView) findViewById(R.id.voucher_banner)).setImageBitmap(banner);
			((TextView) findViewById(R.id.voucher_title)).setText(voucher.getTitle());
			((TextView) findViewById(R.id.voucher_advertiser)).setText(voucher.getAdvertiser());
			((TextView) findViewById(R.id.voucher_description)).setText(voucher.getDescription());
			((TextView) findViewById(R.id.voucher_promo_code)).setText(getString(R.string.voucher_promo_code, voucher.getPromoCode()));
			((TextView) findViewById(R.id.voucher_terms)).setText(getString(R.string.voucher_terms, voucher.getTerms()));
		}
	}

	/**
	 * Reports the tap on the offer link, then opens the offer URL in a browser whether or not the
	 * report succeeded.
	 */
	class LinkClick extends AsyncTask<Void, Void, Return> {

		@Override
		protected Return doInBackground(Void... params) {
			return PokitPalApi.doOnlineOfferLinkClick(VoucherActivity5.this, SharedPrefMgr.getString(VoucherActivity5.this, "sessionID"),
					offerId, SharedPrefMgr.getString(VoucherActivity5.this, "emailAddress"), voucher.getOfferURL());
		}

		@Override
		protected void onPostExecute(Return res) {
			// A bad URL or no browser simply opens nothing.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(voucher.getOfferURL())));
			} catch (Exception e) {
			}
		}
	}
}
