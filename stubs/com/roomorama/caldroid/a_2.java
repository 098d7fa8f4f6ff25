package com.roomorama.caldroid;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrorio.login.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for Caldroid's CaldroidFragment (obfuscated as a_2), a small working replacement: a
 * support Fragment showing a six-week month grid (Sunday first) built in code, under a title and
 * left/right arrow buttons. The arrows, or a sideways fling when "enableSwipe" is on, move the
 * month; the month shown, on setting up the view too, goes to onChangeMonth (1-based month); a tapped day calls onSelectDate. Days passed to
 * a(Date) get a green background, today a yellow one. It reads the "month" (1-based) and "year"
 * arguments and saves and restores them under a key. Its views take the library's ids, which the
 * app's R holds.
 */
public class a_2 extends Fragment {

    private static final String[] WEEKDAYS = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    private static final int OTHER_MONTH_TEXT = 0xFF9E9E9E;
    private static final int DAY_BACKGROUND = 0xFFFFFFFF;
    private static final int MARKED_BACKGROUND = 0xFFB9E3B0;
    private static final int TODAY_BACKGROUND = 0xFFFFE08A;

    private int month = -1;
    private int year = -1;
    private boolean enableSwipe = true;
    private h listener;
    private final Set<Integer> markedDays = new HashSet<Integer>();
    private Button leftArrow;
    private Button rightArrow;
    private TextView title;
    private TextView[] cells;

    /** setCaldroidListener */
    public void a(h caldroidListener) {
        listener = caldroidListener;
    }

    /** getLeftArrowButton */
    public Button a() {
        return leftArrow;
    }

    /** getRightArrowButton */
    public Button b() {
        return rightArrow;
    }

    /** getMonthTitleTextView */
    public TextView c() {
        return title;
    }

    /** Marks the day of date; f() shows it. */
    public void a(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        markedDays.add(dayKey(cal));
    }

    /** refreshView */
    public void f() {
        if (cells == null) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(cal.getTime())
                .toUpperCase(Locale.getDefault()));
        cal.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));
        int today = dayKey(Calendar.getInstance());
        for (TextView cell : cells) {
            final Date date = cal.getTime();
            int key = dayKey(cal);
            cell.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
            cell.setTextColor(cal.get(Calendar.MONTH) == month - 1 ? l.a : OTHER_MONTH_TEXT);
            cell.setBackgroundColor(markedDays.contains(key) ? MARKED_BACKGROUND
                    : key == today ? TODAY_BACKGROUND : DAY_BACKGROUND);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelectDate(date, v);
                    }
                }
            });
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /** saveStatesToKey */
    public void a(Bundle outState, String key) {
        // Marked days are not saved, so they are gone after a restore; real Caldroid also saves
        // its selected and disabled dates.
        Bundle state = new Bundle();
        state.putInt("month", month);
        state.putInt("year", year);
        state.putBoolean("enableSwipe", enableSwipe);
        outState.putBundle(key, state);
    }

    /** restoreStatesFromKey */
    public void b(Bundle savedInstanceState, String key) {
        if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            setArguments(savedInstanceState.getBundle(key));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Calendar now = Calendar.getInstance();
        Bundle args = getArguments();
        // Only month, year and enableSwipe are read, and weeks always start on Sunday; real
        // Caldroid also reads startDayOfWeek, min and max dates and disabled or selected dates,
        // which have no effect here.
        if (args != null) {
            month = args.getInt("month", -1);
            year = args.getInt("year", -1);
            enableSwipe = args.getBoolean("enableSwipe", true);
        }
        if (month < 1 || year < 1) {
            month = now.get(Calendar.MONTH) + 1;
            year = now.get(Calendar.YEAR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        leftArrow = new Button(context);
        leftArrow.setId(R.id.calendar_left_arrow);
        leftArrow.setText("<");
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(-1);
            }
        });
        title = new TextView(context);
        title.setId(R.id.calendar_month_year_textview);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(l.a);
        rightArrow = new Button(context);
        rightArrow.setId(R.id.calendar_right_arrow);
        rightArrow.setText(">");
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(1);
            }
        });
        header.addView(leftArrow);
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(rightArrow);
        root.addView(header);

        LinearLayout weekdays = new LinearLayout(context);
        for (String weekday : WEEKDAYS) {
            TextView name = new TextView(context);
            name.setText(weekday);
            name.setGravity(Gravity.CENTER);
            name.setTextColor(l.a);
            weekdays.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(weekdays);

        // Real Caldroid swipes through a pager that follows the finger, while here a finished
        // fling on a day cell jumps a whole month at once.
        final GestureDetector swipe = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!enableSwipe || e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                moveMonth(velocityX < 0 ? 1 : -1);
                return true;
            }
        });
        View.OnTouchListener swipeListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipe.onTouchEvent(event);
                return false;
            }
        };

        int gap = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        int padding = 8 * gap;
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setBackgroundColor(0xFFDDDDDD);
        grid.setPadding(gap, gap, 0, 0);
        cells = new TextView[42];
        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int column = 0; column < 7; column++) {
                TextView cell = new TextView(context);
                cell.setId(R.id.calendar_tv);
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(0, padding, 0, padding);
                cell.setOnTouchListener(swipeListener);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                params.setMargins(0, 0, gap, gap);
                week.addView(cell, params);
                cells[row * 7 + column] = cell;
            }
            grid.addView(week);
        }
        root.addView(grid);

        showMonth();
        if (listener != null) {
            listener.onCaldroidViewCreated();
        }
        return root;
    }

    private void moveMonth(int by) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1 + by, 1);
        month = cal.get(Calendar.MONTH) + 1;
        year = cal.get(Calendar.YEAR);
        showMonth();
    }

    /** Shows the month and tells the listener, on setting up the view as on each move. */
    private void showMonth() {
        f();
        if (listener != null) {
            listener.onChangeMonth(month, year);
        }
    }

    private static int dayKey(Calendar cal) {
        return cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);
    }
}
