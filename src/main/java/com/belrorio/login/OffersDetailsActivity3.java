package com.belrorio.login;

import android.os.Bundle;

import com.belrorio.login.xml.GetOffersXmlData;

/**
 * Opens the OffersDialog3 pop-up for the offer bean OffersListActivity3 puts in the extras under
 * "offersXmlData", the same way OffersDetailsFRActivity3 does for a stored id; its locations and
 * favourite state come from the database.
 */
public class OffersDetailsActivity3 extends OffersDetailsFRActivity3 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		offerData = (GetOffersXmlData) getIntent().getExtras().get("offersXmlData");
		offerId = offerData.getId();
		super.onCreate(savedInstanceState);
	}
}
