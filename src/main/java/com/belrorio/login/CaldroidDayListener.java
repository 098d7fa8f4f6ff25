/*
 * Handles the month calendar's callbacks for DiaryMonthActivity4. A tapped date opens
 * DiaryDayActivity for that day. A month change records the shown month on the activity, may fetch
 * more events, marks the days with events and reloads the event list. View creation styles the two
 * navigation buttons and the title text. The formatter passed in must produce day, month and year
 * separated by spaces, since onSelectDate splits its output on them.
 */
package com.belrorio.login;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrorio.login.utils.DailyTimeSlotsManager;
import com.belrorio.login.utils.SharedPrefMgr;
import com.roomorama.caldroid.h;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

class CaldroidDayListener extends h {
    final SimpleDateFormat formatter;
    final DiaryMonthActivity4 activity;

    CaldroidDayListener(DiaryMonthActivity4 diaryMonthActivity4, SimpleDateFormat simpleDateFormat) {
        this.activity = diaryMonthActivity4;
        this.formatter = simpleDateFormat;
            }

            @Override
            public void onSelectDate(Date date, View view) {
        Intent intent = new Intent(this.activity, DiaryDayActivity.class);
        String strdate = this.formatter.format(date);
        String dateMsg = "" + strdate;
                // The formatted date is split into its three number fields, e.g. a day field "05"
                // parses to selday 5.
                String[] dateParts = strdate.split(" ");
                int selday = Integer.parseInt(dateParts[0]);
                int selmonth = Integer.parseInt(dateParts[1]);
                int selyear = Integer.parseInt(dateParts[2]);
        intent.putExtra("intDay", selday);
        // The month extra is made 0-based, as Calendar.MONTH is; day and year go as shown.
        intent.putExtra("intMonth", selmonth - 1);
        intent.putExtra("intYear", selyear);

        String dayMsg = "" + selday;
        String monthMsg = "" + selmonth;
        String yearMsg = "" + selyear;
        this.activity.startActivityForResult(intent, 0);
        this.activity.overridePendingTransition(R.anim.slide_up, 0);
                }

            @Override
            public void onChangeMonth(int month, int year) {
        String text = "month: " + month + " year: " + year;
        String className = getClass().getName();
        String sDisplayYearMonth = "just changed month + " + text;
        // month arrives 1-based here, so one is taken off before it is stored.
        this.activity.currentMonth = month - 1;
        this.activity.currentYear = year;
        String startDateWithNoEvents = SharedPrefMgr.getString(this.activity, "startDateWithNoEvents");
        String tag = getClass().getName();
        String noEventsMsg = "startDateWithNoEvents: " + startDateWithNoEvents;
        // The stored value is the day after the last fetched day, written by FreshLoadEventsTask
        // or ReloadEventsTask as year-month-day, so the tokens come out as year, month, day.
        if (startDateWithNoEvents != null) {
            StringTokenizer st = new StringTokenizer(startDateWithNoEvents, "-");

            String stArr[] = new String[3];
            int i = 0;
            while (st.hasMoreTokens()) {
                stArr[i] = st.nextToken();
                i++;
            }

            try {
                // More events are fetched only when the user reaches the month and year that the
                // stored boundary falls in; a non-numeric token throws NumberFormatException,
                // which the catch below swallows.
                if (month == Integer.parseInt(stArr[1]) && year == Integer.parseInt(stArr[0])) {
                    // Append new events
                    String appendTag = getClass().getName();
                    String appendMsg = "APPEND NEW EVENTS STARTING WITH " + startDateWithNoEvents;
                    // The year, month and day tokens go to DiaryMonthLoadEventsTask as strings.
                    new DiaryMonthLoadEventsTask(this.activity).execute(new String[]{stArr[0], stArr[1], stArr[2]});
                }
            } catch (Exception e) {
                String errorTag = getClass().getName();
                String errorMsg = "Exception Error here " + e.toString();
            }
        }
        // Days are marked from the local db right away; this does not wait for the task started
        // above.
        this.activity.setCustomResourceForDatesWithEvents(month, year);
        // A load already under way is not restarted; the flag is raised in
        // LoadEventsListTask.onPreExecute and lowered in its onPostExecute. A fresh
        // DailyTimeSlotsManager is made first because loadEventsData clears and refills whichever
        // one the activity holds.
        if (!this.activity.isLoadEventsListRunning) {
            this.activity.timeSlotsManager = new DailyTimeSlotsManager();
            new LoadEventsListTask(this.activity, true).execute(new Void[0]);
        }
            }

            @Override
            public void onCaldroidViewCreated() {
        if (this.activity.caldroidFragment.a() != null) {
            String str = getClass().getName();
        }
        Button btnLeft = this.activity.caldroidFragment.a();
        Button btnRight = this.activity.caldroidFragment.b();
        TextView tv = this.activity.caldroidFragment.c();
        btnLeft.setBackgroundResource(R.drawable.nl_btn_left);
        btnRight.setBackgroundResource(R.drawable.nl_btn_right);
        tv.setTextColor(this.activity.getResources().getColor(R.color.diary_green));
                }
            }
