/*
 * Runnable posted on the dashboard's ads handler; each run advances the ad queue once through
 * updateAds.
 */
package com.belrorio.login;

class UpdateAdsRunnable implements Runnable {
	final DashboardActivity3 dashboard;
	UpdateAdsRunnable(DashboardActivity3 dashboard) {
		this.dashboard = dashboard;
	}

	@Override
	public void run() {
		this.dashboard.updateAds();
	}
}
