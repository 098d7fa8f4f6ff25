package com.belrorio.login.utils;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A date picker above a time picker, both as spinners, read together as one Calendar. It starts
 * at the current date and time with seconds at 0.
 */
public class DateTimePicker extends LinearLayout {

	private DatePicker datePicker;
	private TimePicker timePicker;

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		// From Lollipop the default pickers are a month calendar and a clock, too tall together
		// for a dialog; without the theme's style they are spinners.
		if (Build.VERSION.SDK_INT >= 21) {
			datePicker = new DatePicker(context, null, 0, 0);
			timePicker = new TimePicker(context, null, 0, 0);
		} else {
			datePicker = new DatePicker(context);
			timePicker = new TimePicker(context);
		}
		if (Build.VERSION.SDK_INT >= 11)
			datePicker.setCalendarViewShown(false);

		addView(datePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(timePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		reset();
	}

	/**
	 * A field of the picked date and time, as Calendar.get gives it.
	 */
	@SuppressWarnings("deprecation")
	public int get(int field) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		return calendar.get(field);
	}

	public boolean is24HourView() {
		return timePicker.is24HourView();
	}

	public void setIs24HourView(boolean is24HourView) {
		timePicker.setIs24HourView(is24HourView);
	}

	/**
	 * Back to the current date and time.
	 */
	public void reset() {
		Calendar now = Calendar.getInstance();
		updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
	}

	public void updateDate(int year, int monthOfYear, int dayOfMonth) {
		datePicker.updateDate(year, monthOfYear, dayOfMonth);
	}

	@SuppressWarnings("deprecation")
	public void updateTime(int hourOfDay, int minute) {
		timePicker.setCurrentHour(hourOfDay);
		timePicker.setCurrentMinute(minute);
	}
}
