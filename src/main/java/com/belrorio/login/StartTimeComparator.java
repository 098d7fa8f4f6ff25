/*
 * Orders list rows by their txtStartDateTime text, with rows lacking that key first; since the
 * text is yyyy-MM-dd HH:mm:ss, string order is time order. populateTable sorts its rows with it.
 */
package com.belrorio.login;

import java.util.Comparator;
import java.util.Map;

class StartTimeComparator implements Comparator<Map<String, String>> {
    final DiaryMonthActivity4 activity;

    StartTimeComparator(DiaryMonthActivity4 diaryMonthActivity4) {
        this.activity = diaryMonthActivity4;
            }

            @Override
            public int compare(Map<String, String> row1, Map<String, String> row2) {
        String startdatetime_1 = row1.get("txtStartDateTime");
        String startdatetime_2 = row2.get("txtStartDateTime");
                // Two rows without the key compare as 0, so they keep a consistent order.
                if (startdatetime_1 == null) {
                    return startdatetime_2 == null ? 0 : -1;
                }
                return startdatetime_2 == null ? 1 : startdatetime_1.compareTo(
                        startdatetime_2);
            }
}
