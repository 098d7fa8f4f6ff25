/*
 * Filters the diary's event list by the text in the search field. After each edit that leaves
 * text, rows of viewListAdapter2 whose txtEventName contains the text, ignoring case, are
 * collected into hashMapListForListViewcopy and the search list is shown. An empty field hides the
 * keyboard and returns to the calendar view.
 */
package com.belrorio.login;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.Map;

class EventSearchWatcher implements TextWatcher {
    final DiaryMonthActivity4 activity;

    EventSearchWatcher(DiaryMonthActivity4 diaryMonthActivity4) {
        this.activity = diaryMonthActivity4;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            int totals = this.activity.viewListAdapter2.getCount();
            // With an empty main list the previous results are left as they were, though the
            // search view still shows.
            if (totals > 0) {
                this.activity.hashMapListForListViewcopy.clear();
                for (int j = 0; j < totals; j++) {
                    String printString = "" + this.activity.viewListAdapter2.getItem(j);
                    String eventname = ((Map) this.activity.viewListAdapter2.getItem(j)).get("txtEventName").toString();
                    Map<String, Object> map = new HashMap<String, Object>();
                    // e.g. typing "gym" matches a row named "Morning Gym".
                    if (eventname.toLowerCase().contains(s.toString().toLowerCase())) {
                        System.out.println("Found a match!");
                        HashMap<String, String> mapItems = new HashMap<String, String>();
                        mapItems = (HashMap<String, String>) this.activity.viewListAdapter2
                                .getItem(j);

                        // The row map itself is added, so the search list shows the same objects
                        // as the main list.
                        this.activity.hashMapListForListViewcopy.add(mapItems);
                    }
                }
            }
            this.activity.viewListAdapter2copy.notifyDataSetChanged();
            this.activity.searchViews();
        } else {
                    ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            this.activity.search_text.getWindowToken(),
                            0);
            this.activity.setViews();
        }
            }

}
