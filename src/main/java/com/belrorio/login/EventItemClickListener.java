/*
 * Opens a screen when a row of the search results is tapped, chosen by the row's txtEventName: an
 * empty name opens AddEventActivity2 for the activity's day, month and year at the row's
 * txtStartTimeMilitary time, a set placeholder text shows a hint toast, and any other name opens
 * EventViewActivity2 for the row's txtEventId. Rows without txtEventName do nothing.
 */
package com.belrorio.login;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.HashMap;

class EventItemClickListener implements AdapterView.OnItemClickListener {
    final DiaryMonthActivity4 activity;

    EventItemClickListener(DiaryMonthActivity4 diaryMonthActivity4) {
        this.activity = diaryMonthActivity4;
            }

           @Override
           public void onItemClick(AdapterView<?> av, View view, int index, long id) {
        @SuppressWarnings("unchecked")
        HashMap<String, String> obj = (HashMap<String, String>) av.getItemAtPosition(index);

                String eventName = obj.get("txtEventName");

        if (eventName != null) {
            if ("".equals(eventName)) {
                Intent intent = new Intent(view.getContext(), AddEventActivity2.class);
                // -1 goes as hour and minute when the row has no txtStartTimeMilitary; otherwise
                // "14:30" gives 14 and 30.
                int hour = -1;
                int minute = -1;
                String startTimeStr = obj.get("txtStartTimeMilitary");
                if (startTimeStr != null) {
                    String[] startTimeArr = startTimeStr.split(":");
                    hour = Integer.parseInt(startTimeArr[0]);
                    minute = Integer.parseInt(startTimeArr[1]);
                }

                intent.putExtra("intDay", this.activity.day);
                intent.putExtra("intMonth", this.activity.month);
                intent.putExtra("intYear", this.activity.year);

                intent.putExtra("intHour", hour);
                intent.putExtra("intMinute", minute);

                this.activity.startActivityForResult(intent, 0);
                this.activity.overridePendingTransition(R.anim.slide_up, 0);
            } else if ("No Events for this Day".equals(eventName)) {
                Toast.makeText(this.activity,
                        "You may add event/s for this day by clicking 'Add Event' button below",
                        Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(view.getContext(), EventViewActivity2.class);
                // The id is the text populateTable stored from getEventId, so it parses back to
                // the same int.
                intent.putExtra("eventId", Integer.parseInt(obj.get("txtEventId")));
                this.activity.startActivityForResult(intent, 0);
                this.activity.overridePendingTransition(R.anim.slide_up, 0);
            }
        }
            }

}
