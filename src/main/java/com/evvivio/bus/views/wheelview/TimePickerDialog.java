/*
 * Shows a bottom-anchored, full-width dialog containing a TimePicker and returns the confirmed
 * time to a caller. The dialog registers itself as the picker's listener, seeds the held time from
 * getDateTime() during init, and onPick overwrites it with each delayed report. OK closes the
 * dialog and passes the held time to the caller's listener, while Cancel only closes it. The
 * static show method applies the MyDialog style, sets the listener and shows the dialog.
 */
package com.evvivio.bus.views.wheelview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evvivio.bus.R;

public class TimePickerDialog extends Dialog implements TimePicker.TimePickerListener {

	TextView tv_ok, tv_cancel;
	TimePicker time_picker;
	Context context;
	/**
	 * Caller's callback, of this class's own TimePickerListener type (getTime), not the
	 * TimePicker.TimePickerListener (onPick) that the dialog itself implements.
	 */
	TimePickerListener timePickerListener;
	/**
	 * The wheels' time when the dialog opens, then each delayed report once a wheel has stopped
	 * for 200 ms.
	 */
	String time;

	public static abstract interface TimePickerListener {
		void getTime(String Str);
	}

	public TimePickerDialog(Context context) {
		super(context);
		this.context = context;
		this.init();
	}

	public TimePickerDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		View view = View.inflate(getContext(), R.layout.time_picker_dialog,
				null);
		setContentView(view);
		tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		time_picker = (TimePicker) view.findViewById(R.id.time_picker);
		time_picker.setTimePickerListener(this);
		// Seeding here means OK pressed before any scroll still reports the wheels' starting time.
		time = time_picker.getDateTime();
		setClick();
		android.view.WindowManager.LayoutParams localLayoutParams = getWindow()
				.getAttributes();
		localLayoutParams.gravity = Gravity.BOTTOM;
		localLayoutParams.x = 0;
		localLayoutParams.y = 0;

		// The context must be an Activity or this cast throws; its display width becomes the
		// content's minimum width.
		Activity curActivity = (Activity) this.context;
		int width = curActivity.getWindowManager().getDefaultDisplay()
				.getWidth();

		view.setMinimumWidth(width);

		onWindowAttributesChanged(localLayoutParams);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Only the final call counts, so both back press and an outside touch close the dialog.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	private void setClick() {

		tv_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Closes this dialog, then reports. OK always closes, even without a listener.
				dismiss();
				
				if(timePickerListener != null){
					// Sends whatever time holds at the click, so a scroll that ended less than 200
					// ms earlier has not reached it yet.
					timePickerListener.getTime(time);
				}
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Returns the shown dialog so the caller can keep a reference, for example to dismiss it.
	 */
	public static TimePickerDialog show(Context ctx,
			TimePickerListener timePickerListener) {
		TimePickerDialog timePickerDialog = new TimePickerDialog(ctx, R.style.MyDialog);
		timePickerDialog.setTimePickerListener(timePickerListener);
		timePickerDialog.show();
		return timePickerDialog;
	}

	@Override
	public void onPick(String str) {
		time = str;
	}

	public void setTimePickerListener(TimePickerListener timePickerListener) {
		this.timePickerListener = timePickerListener;
	}

}
