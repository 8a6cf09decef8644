/*
 * Shows a bottom-anchored, full-width dialog around a StringPicker so the user can choose one
 * entry of a string array and confirm it. The picker pushes each selection into onPick, which
 * overwrites the held value. OK hands that value to the caller's listener and closes, while Cancel
 * only closes. The static show method builds the dialog with the MyDialog style, attaches the
 * listener and displays it in one call.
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

public class StringPickerDialog extends Dialog implements StringPicker.StringPickerListener {

	TextView tv_ok, tv_cancel;
	StringPicker string_picker;
	Context context;
	/**
	 * Caller's callback, of this class's own StringPickerListener type (getString), not the
	 * StringPicker.StringPickerListener this dialog implements to hear the picker.
	 */
	StringPickerListener stringPickerListener;
	String strTime;
	/**
	 * Currently chosen string: it starts as the first array entry and is replaced on each onPick,
	 * so OK before any pick reports datas[0].
	 */
	String data;
	String[] datas;

	public interface StringPickerListener {
		void getString(String Str);
	}

	/**
	 * This form leaves datas and data null, so init hands null to the picker and OK reports
	 * nothing until onPick supplies a value.
	 */
	public StringPickerDialog(Context context) {
		super(context);
		this.context = context;
		this.init();
	}

	public StringPickerDialog(Context context, int theme,
			String[] datas) {
		super(context, theme);
		this.context = context;
		this.datas = datas;
		// The array must be non-null and non-empty, or this index throws.
		data = datas[0];
		this.init();
	}

	private void init() {
		View view = View.inflate(getContext(), R.layout.string_picker_dialog,
				null);
		setContentView(view);
		tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		string_picker = (StringPicker) view.findViewById(R.id.string_picker);
		string_picker.onInit(datas);
		string_picker.setTimePickerListener(this);

		setClick();
		android.view.WindowManager.LayoutParams localLayoutParams = getWindow()
				.getAttributes();
		localLayoutParams.gravity = Gravity.BOTTOM;
		localLayoutParams.x = 0;
		localLayoutParams.y = 0;

		// The context must be an Activity or this cast throws; its display width becomes the
		// content's minimum width so the sheet spans the screen.
		Activity curActivity = (Activity) this.context;
		int width = curActivity.getWindowManager().getDefaultDisplay()
				.getWidth();

		view.setMinimumWidth(width);
		onWindowAttributesChanged(localLayoutParams);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Only the last of these calls decides the setting, so both back press and an outside
		// touch close the dialog.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	private void setClick() {

		tv_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Without a listener or a value, OK does nothing and the dialog stays open.
				if (stringPickerListener != null && data != null) {
					stringPickerListener.getString(data);
					dismiss();
				}

			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();

			}
		});
	}

	public static StringPickerDialog show(Context ctx,
			StringPickerListener stringPickerListener, String[] datas) {
		StringPickerDialog stringPickerDialog = new StringPickerDialog(ctx, R.style.MyDialog,
				datas);
		stringPickerDialog.setStringPickerListener(stringPickerListener);
		stringPickerDialog.show();
		return stringPickerDialog;
	}

	public void setStringPickerListener(
			StringPickerListener stringPickerListener) {
		this.stringPickerListener = stringPickerListener;
	}

	@Override
	public void onPick(String str) {
		data = str;
	}

}
