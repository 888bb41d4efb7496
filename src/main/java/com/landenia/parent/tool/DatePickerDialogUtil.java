/*
 * Opens a date picker set to today and writes the chosen date into an EditText as year-month-day,
 * with month and day padded to two digits.
 */
package com.landenia.parent.tool;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

public class DatePickerDialogUtil {
	
	public static EditText currentView;
	
	public static void show(Activity context, EditText dateText) {
		// The target field is kept in a static, so the listener writes to the field from the most
		// recent show call.
		currentView = dateText;
		DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				String month = "";
				String day = "";
				// The picker's month is zero-based, so a picked month of 2 with day 5 is written
				// as 03 and 05.
				monthOfYear = monthOfYear + 1;
				month = monthOfYear > 9 ? monthOfYear+"" : "0"+monthOfYear;
				day = dayOfMonth > 9 ? dayOfMonth+"" : "0"+dayOfMonth;
				currentView.setText(year+"-"+month+"-"+day);
			}
		};
		Calendar c= Calendar.getInstance();   
		new DatePickerDialog(context, datePicker, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}
}
