/*
 * Handles a scheduled event broadcast: it reads the event id and name from the intent, posts a
 * notification that opens EventViewActivity2 for that event, and then clears the stored event's
 * reminder flag in EventsDb. Errors at both levels are caught and turned into strings so the
 * receiver never throws.
 */
package com.belrorio.login;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrorio.login.database.datasource.EventsDb;
import com.belrorio.login.utils.Return;
import com.belrorio.login.xml.EventXmlData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class EventAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            Bundle bundle = intent.getExtras();
            String eventName = bundle.getString("eventName");
            // getInt gives 0 when the extra is missing, so a broadcast without eventId is handled
            // as event 0.
            int eventID = bundle.getInt("eventId");
            String s = String.valueOf(eventID);
            setupEventNotification(context, eventID, eventName);
        }

        catch (Exception e)
        {
            // The stack trace is only captured into a local string; the broadcast otherwise ends
            // quietly.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            e.printStackTrace(ps);
            ps.flush();
            String sampple = new String(baos.toByteArray());
        }
    }

    private void setupEventNotification(Context c, int eventID, String eventName)
    {
        try
        {
            NotificationManager notificationManager = (NotificationManager)
                    c.getSystemService(Context.NOTIFICATION_SERVICE);
            // This legacy notification only carries icon, ticker text and time into the builder
            // below, which replaces it.
            Notification notification = new Notification(R.drawable.launcher, "PokitPal Event " +
                    "Notification", System.currentTimeMillis());
            Intent notificationIntent = new Intent(c, EventViewActivity2.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.putExtra("eventId", eventID);
            // Using eventID as request code keeps each event's PendingIntent distinct, so extras
            // of one event do not overwrite another's; FLAG_ONE_SHOT lets it fire once.
            PendingIntent intent = PendingIntent.getActivity(c, eventID, notificationIntent,
                    PendingIntent.FLAG_ONE_SHOT);
            notification = new Notification.Builder(c).setSmallIcon(notification.icon)
                    .setTicker(notification.tickerText).setWhen(notification.when)
                    .setContentTitle(eventName).setContentText("Press to view Event details")
                    .setContentIntent(intent).build();
            // DEFAULT_ALL adds the default sound, vibration and lights; AUTO_CANCEL removes the
            // notification when the user taps it.
            notification.defaults |= Notification.DEFAULT_ALL;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The notification id is the event id, so a repeat alarm for the same event replaces
            // its notification rather than adding one.
            notificationManager.notify(eventID, notification);
            EventsDb db = new EventsDb(c);
            Return retData = db.getData(eventID);
            EventXmlData event;
            // The reminder is cleared only when a Return exists, reports success and holds a
            // non-null event; setting it to "0" marks the reminder as already delivered.
            if (retData != null)
            {
                if (retData.getStatus())
                {
                    event = (EventXmlData) retData.getData();
                    if (event != null)
                    {
                        event.setEventHasReminder("0");
                        db.update(event);
                    }
                    else
                    {
                        //event not found, do nothing
                        String s = "Event ID " + eventID;
                    }
                }
                else
                {
                    //event not found, do nothing
                    String s = "Event ID " + eventID;
                }
            }
            else
            {
                //event not found, do nothing
                String s = "Event ID " + eventID;
            }
            db.close();
        }
        catch (Exception e)
        {
            String error = e.toString();
        }
    }
}
