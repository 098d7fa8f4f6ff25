package com.belrorio.login.utils.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Once a network is connected or connecting, returns this receiver and both location receivers to
 * the enabled state declared in the manifest, undoing any earlier disable.
 * COMPONENT_ENABLED_STATE_DEFAULT means the manifest value applies again. DONT_KILL_APP keeps the
 * running process alive while the states change. Nothing happens when no network is available.
 */
public class ConnectivityChangedReceiver extends BroadcastReceiver
{
    // Receives connectivity changes
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Gets an instance of the ConnectivityManager for this context
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when there is no default network, which counts as no connection.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // A network that is still connecting counts as available, so the receivers can be restored
        // before the link is fully up.
        boolean bConnectionAvailable = (networkInfo != null && networkInfo.isConnectedOrConnecting());

        // If connection is available, reset the receivers to their default enabled state
        if (bConnectionAvailable)
        {
            // Gets the PackageManager instance for this context
            PackageManager packageManager = context.getPackageManager();

            // Creates a ComponentName object using this context and the ConnectivityChangedReceiver class
            ComponentName connChangeReceiver = new ComponentName(context, ConnectivityChangedReceiver.class);
            
            // Creates a ComponentName object using this context and the PassiveLocationChangedReceiver class
            ComponentName passiveLocationChangedReceiver = new ComponentName(context, PassiveLocationChangedReceiver.class);
            
            // Creates a ComponentName object using this context and the LocationChangedReceiver class
            ComponentName activeLocationChangedReceiver = new ComponentName(context, LocationChangedReceiver.class);

            // Resets this receiver to its default state
            packageManager.setComponentEnabledSetting(   connChangeReceiver, 
                                                         PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                                                         PackageManager.DONT_KILL_APP);

            // Resets the passive location receiver to its default state
            packageManager.setComponentEnabledSetting(  passiveLocationChangedReceiver, 
                                                        PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                                                        PackageManager.DONT_KILL_APP);
            
            // Resets the active location receiver to its default state
            packageManager.setComponentEnabledSetting(  activeLocationChangedReceiver, 
                                                        PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                                                        PackageManager.DONT_KILL_APP);
        }
	}
}
