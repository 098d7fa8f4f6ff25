/*
 * Switches the passive location receiver according to battery broadcasts: a low-battery action
 * disables it, and any other action received returns it to its default state.
 */
package com.belrorio.login.utils.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class PowerStateChangedReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean bLowBatteryAction = intent.getAction().equals(Intent.ACTION_BATTERY_LOW);

        ComponentName passiveLocationReceiver = new ComponentName(context, PassiveLocationChangedReceiver.class);

        // DONT_KILL_APP asks the system not to stop the app's process when the component state
        // changes; the setting holds until another broadcast here, or the connectivity receiver,
        // resets it.
        PackageManager packageManager = context.getPackageManager();

        // passive location updates are switched off while the battery is low
        packageManager.setComponentEnabledSetting(  passiveLocationReceiver,
                                                    (bLowBatteryAction) ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                                                    PackageManager.DONT_KILL_APP);
    }
}
