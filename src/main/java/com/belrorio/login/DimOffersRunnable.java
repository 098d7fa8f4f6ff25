/*
 * Dims an offers tile by setting its background drawable's alpha to 125 of 255, about half
 * opacity. The tile is picked from the same isOffers and apiURL values onCreate uses, but vocation
 * is checked before base: imgOffers2 for offers or vocation, imgOffersBase for base, imgOffers
 * otherwise.
 */
package com.belrorio.login;

import android.util.Log;

class DimOffersRunnable implements Runnable {
	final DashboardActivity3 dashboard;
	DimOffersRunnable(DashboardActivity3 dashboard) {
		this.dashboard = dashboard;
	}
	
	@Override
	public void run() {
		if (dashboard.isOffers || dashboard.apiURL.contains("vocation")) {
			Log.d("DashboardActivity3","dim1value of imgOffers2 here is = "+String.valueOf(dashboard.imgOffers2));
			dashboard.imgOffers2.getBackground().setAlpha(125);
		}
		else
		{
			if (dashboard.apiURL.contains("base"))
			{
				Log.d("DashboardActivity3","dim2value of imgOffersBase here is = "+String.valueOf(dashboard.imgOffersBase));
				dashboard.imgOffersBase.getBackground().setAlpha(125);
			}
			else
			{
				Log.d("DashboardActivity3","dim3value of imgOffers here is = "+String.valueOf(dashboard.imgOffers));
				dashboard.imgOffers.getBackground().setAlpha(125);

			}
		}
	
	}
}
