/*
 * Drives one reminder end to end: an event is added three days ahead at 10:00 with a reminder
 * chosen in the dialog, then the toast, the scheduled alarm and the intent it carries are checked.
 * The alarm's saved intent is used twice: once to read the event id, and once handed straight to
 * EventAlarmReceiver.onReceive as if the alarm had gone off. Order matters, since the event must
 * be saved before any alarm exists and the event screen is checked before the receiver runs. The
 * last check reads the stored event afterwards and finds its reminder flag as "0".
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.belrorio.login.database.datasource.EventsDb;
import com.belrorio.login.xml.EventXmlData;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A reminder chosen when adding an event: the alarm it sets, the reminder shown on the event's
 * screen, and the notification the alarm brings, which opens the event.
 */
@RunWith(RobolectricTestRunner.class)
public class EventReminderTest extends AppTestCase {

    @Test
    public void remindsAnHourBeforeAndTheNotificationOpensTheEvent() {
        logInToDashboard();
        syncAfterLogIn();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 3);
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        // Seconds and milliseconds are zeroed because the alarm's trigger time is compared below
        // to start's exact millisecond value.
        start.set(Calendar.MILLISECOND, 0);
        // Every date part comes from the same Calendar; intMonth carries Calendar.MONTH, which
        // counts from 0.
        AddEventActivity2 add = start(AddEventActivity2.class, new Intent(context(), AddEventActivity2.class)
                .putExtra("intDay", start.get(Calendar.DAY_OF_MONTH)).putExtra("intMonth", start.get(Calendar.MONTH))
                .putExtra("intYear", start.get(Calendar.YEAR)).putExtra("intHour", 10).putExtra("intMinute", 0));
        ((EditText) add.findViewById(R.id.Event_Title)).setText("Lab Report Due");

        add.findViewById(R.id.reminder_btn).performClick();
        // The dialog is read back as the latest one shown; spinner position 4 is the choice that
        // the toast checked below reports as 1 hour before.
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) reminder.findViewById(R.id.AlarmTime)).setSelection(4);
        // Spinner selection callbacks are posted to the main looper, so idling it lets the choice
        // register before the dialog's button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        reminder.findViewById(R.id.AlertButton01).performClick();
        assertEquals("Reminder for 1 hour before the event starts will be created when event is saved",
                ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.save_btn).performClick();
        waitForBackground();

        // The shadow keeps every alarm the app set; the next scheduled one is expected to be this
        // event's reminder.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // 3,600,000 ms is one hour (60 × 60 × 1000), so for a 10:00 start the alarm must trigger
        // at 09:00 that day.
        assertEquals(start.getTimeInMillis() - 3600000L, alarm.getTriggerAtMs());
        // The PendingIntent's saved intent is what the alarm would deliver; it is kept so the
        // receiver can be run by hand below.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(EventAlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("Lab Report Due", fired.getStringExtra("eventName"));
        // A missing eventId gives -1, which the notification lookup and the eventId comparison
        // below then depend on.
        int id = fired.getIntExtra("eventId", -1);
        // The same pattern as the notes table's time column; for a 10:00 start the text ends in
        // "09:00:00".
        String remindAt = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(start.getTimeInMillis() - 3600000L);

        // The event's screen shows the reminder.
        EventViewActivity2 view = follow(add, EventViewActivity2.class);
        // The reminder is expected as the only row, its label in the first cell and its time in
        // the second.
        ViewGroup notes = (ViewGroup) view.findViewById(R.id.tblEventNotes);
        assertEquals(1, notes.getChildCount());
        TableRow row = (TableRow) notes.getChildAt(0);
        assertEquals("alarm date/time", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals(remindAt, ((TextView) row.getChildAt(1)).getText().toString());

        // The alarm goes off: a notification that opens the event.
        new EventAlarmReceiver().onReceive(context(), fired);
        // The notification is looked up under the event's id, so the receiver has to post it with
        // that id.
        Notification notification = shadowOf((NotificationManager) context()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertNotNull(notification);
        assertEquals("Lab Report Due", shadowOf(notification).getContentTitle().toString());
        assertEquals("Press to view Event details", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(EventViewActivity2.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getIntExtra("eventId", -1));
        // After firing, the stored event's reminder flag reads "0".
        assertEquals("0", ((EventXmlData) new EventsDb(context()).getData(id).getData()).getEventHasReminder());
    }
}
