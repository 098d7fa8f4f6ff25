/*
 * Dialog button listener that just cancels the dialog it is attached to; it is the Close button of
 * the dashboard's GPS prompt.
 */
package com.belrorio.login;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener{
    final DashboardActivity3 dashboard;
    DialogCancelListener(DashboardActivity3 dashboard){
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
