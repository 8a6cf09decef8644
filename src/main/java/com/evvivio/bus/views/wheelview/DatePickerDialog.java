/*
 * A bottom-anchored dialog that wraps a DatePicker with OK and cancel buttons. It registers itself
 * as the picker's listener and caches the last accepted DateTime and its display string. A
 * too-early choice shows a toast. OK hands the cached values to the caller's listener and
 * dismisses through the static instance stored by show(). setDateTime pushes a value into the
 * picker and refreshes the cache.
 */
package com.evvivio.bus.views.wheelview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evvivio.bus.R;
import com.evvivio.bus.utils.ToastUtils;

import datetime.DateTime;

public class DatePickerDialog extends Dialog implements DatePicker.DatePickerListener {

	TextView tv_ok, tv_cancel;
	DatePicker date_picker;
	DateTime date;
	String strTime;
	Context context;
	DatePickerListener timePickerListener;
	/**
	 * The instance from the latest show(), which both buttons dismiss.
	 */
	private static DatePickerDialog datePickerDialog;

	public DatePickerDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		init();
	}

	public DatePickerDialog(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		View contentView = View
				.inflate(getContext(), R.layout.date_picker_dialog, null);
		setContentView(contentView);
		tv_ok = (TextView) contentView.findViewById(R.id.tv_ok);
		tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
		date_picker = (DatePicker) contentView.findViewById(R.id.date_picker);
		// Registering fires onSelected at once, so if the initial wheels pass the minimum, date
		// and strTime are filled before the dialog is shown.
		date_picker.setTimePickerListener(this);
		setClick();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.x = 0;
		params.y = 0;
		int width = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		contentView.setMinimumWidth(width);
		onWindowAttributesChanged(params);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	private void setClick() {
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dismiss sits inside this check as well, so while no time has been accepted,
				// OK neither reports nor closes the dialog.
				if (timePickerListener != null && date != null) {
					// The third argument, named day, receives the picker's day-and-time display
					// string.
					timePickerListener
							.getTime(date,
									date.toString("YYYYMMDD,hh:mm"),
									strTime);
				if (datePickerDialog != null)
					datePickerDialog.dismiss();
				}
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (datePickerDialog != null)
					datePickerDialog.dismiss();
			}
		});
	}

	public static DatePickerDialog show(Context ctx,
			DatePickerListener datePickerListener) {
		datePickerDialog = new DatePickerDialog(ctx, R.style.MyDialog);
		datePickerDialog.setTimePickerListener(datePickerListener);
		datePickerDialog.show();
		return datePickerDialog;
	}

	public interface DatePickerListener {
		public void getTime(DateTime date, String strTime, String day);
	}

	public void setTimePickerListener(DatePickerListener timePickerListener) {
		this.timePickerListener = timePickerListener;
	}
	
	public void setDateTime(DateTime datetime){
		// Goes through the picker's setDateTime, which skips the minimum check, then copies the
		// result into the cache.
		date_picker.setDateTime(datetime);
		date = date_picker.getDateTime();
		strTime = date_picker.getDateTimeString();
		Log.v("...","set date");
	}

	@Override
	public void onPickSuccess(DateTime dateTime, String time) {
		date=dateTime;
		strTime=time;
		Log.v("...", "date change:"+time);
	}

	@Override
	public void onPickError() {
		// The cached date keeps the last accepted value after a rejected scroll.
		ToastUtils.show(context, "必须选择48小时后的时间。");
		
	}
}
