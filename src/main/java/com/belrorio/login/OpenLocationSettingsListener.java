/*
 * Dialog button listener that opens the system location settings screen through the dashboard; it
 * is the positive button of the dashboard's GPS prompt.
 */
package com.belrorio.login;

import android.content.DialogInterface;
import android.content.Intent;

class OpenLocationSettingsListener implements DialogInterface.OnClickListener {
    final DashboardActivity3 dashboard;
    OpenLocationSettingsListener(DashboardActivity3 dashboard){
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        this.dashboard.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
