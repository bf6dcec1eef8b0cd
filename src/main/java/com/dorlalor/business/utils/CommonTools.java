package com.dorlalor.business.utils;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dorlalor.business.R;
import com.dorlalor.business.widgets.datePicker.DatePickerWheelView;
import com.dorlalor.business.widgets.datePicker.OnWheelChangedListener;
import com.dorlalor.business.widgets.datePicker.WheelViewAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Small UI helpers shared by screens.
 */
public class CommonTools {

	/** How many years back the year wheel reaches. */
	private static final int YEARS_BACK = 10;

	/**
	 * Shows a year/month/day wheel dialog starting at the date in textView (yyyy-MM-dd), or at
	 * today if it holds none. 确定 writes the picked date back into textView as yyyy-MM-dd, e.g.
	 * "2024-03-05"; 取消 leaves it unchanged. The day wheel follows the month's length, so 2月
	 * of a leap year offers 29 days.
	 */
	public static void showDatePicker(final Context context, final TextView textView) {
		Calendar c = Calendar.getInstance();
		final int minYear = c.get(Calendar.YEAR) - YEARS_BACK;
		int maxYear = c.get(Calendar.YEAR);
		try {
			c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(textView.getText().toString()));
		} catch (ParseException e) {
			// no date in the field yet: start at today
		}

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.date_picker_dialog);
		final DatePickerWheelView wv_year = (DatePickerWheelView) dialog.findViewById(R.id.wv_birth_year);
		final DatePickerWheelView wv_month = (DatePickerWheelView) dialog.findViewById(R.id.wv_birth_month);
		final DatePickerWheelView wv_day = (DatePickerWheelView) dialog.findViewById(R.id.wv_birth_day);

		wv_year.setViewAdapter(new NumberAdapter(context, minYear, maxYear, "年"));
		wv_year.setCurrentItem(c.get(Calendar.YEAR) - minYear);
		wv_month.setViewAdapter(new NumberAdapter(context, 1, 12, "月"));
		wv_month.setCurrentItem(c.get(Calendar.MONTH));
		updateDays(context, minYear, wv_year, wv_month, wv_day);
		wv_day.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);

		OnWheelChangedListener monthChanged = new OnWheelChangedListener() {
			@Override
			public void onChanged(DatePickerWheelView wheel, int oldValue, int newValue) {
				updateDays(context, minYear, wv_year, wv_month, wv_day);
			}
		};
		wv_year.addChangingListener(monthChanged);
		wv_month.addChangingListener(monthChanged);

		dialog.findViewById(R.id.btn_myinfo_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textView.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", minYear + wv_year.getCurrentItem(),
						wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1));
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_myinfo_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Gives the day wheel as many days as the picked month has; a day past the new end moves to
	 * the last day.
	 */
	private static void updateDays(Context context, int minYear, DatePickerWheelView wv_year,
			DatePickerWheelView wv_month, DatePickerWheelView wv_day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(minYear + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		wv_day.setViewAdapter(new NumberAdapter(context, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "日"));
	}

	/**
	 * Wheel items min..max as centred text with a unit, e.g. "03月".
	 */
	private static class NumberAdapter implements WheelViewAdapter {
		private Context context;
		private int min;
		private int max;
		private String unit;
		private DataSetObservable observable = new DataSetObservable();

		NumberAdapter(Context context, int min, int max, String unit) {
			this.context = context;
			this.min = min;
			this.max = max;
			this.unit = unit;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			TextView tv = newText(cachedView);
			tv.setText(String.format(Locale.CHINA, "%02d", min + index) + unit);
			return tv;
		}

		@Override
		public View getEmptyItem(View cachedView, ViewGroup parent) {
			TextView tv = newText(cachedView);
			tv.setText(" ");
			return tv;
		}

		private TextView newText(View cachedView) {
			TextView tv = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(18);
			tv.setPadding(0, 12, 0, 12);
			return tv;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			observable.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			observable.unregisterObserver(observer);
		}
	}
}
