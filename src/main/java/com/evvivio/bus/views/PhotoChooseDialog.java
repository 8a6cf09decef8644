/*
 * A bottom-anchored dialog that offers two photo actions and a cancel button, and reports the
 * chosen action to a PhotoClick callback. The static show() builds the dialog with the MyDialog
 * theme, stores it in a static field, attaches the callback and displays it. Each click handler
 * works through that static field rather than through the dialog that received the click. A
 * handler calls the callback first and then dismisses the stored dialog.
 */
package com.evvivio.bus.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evvivio.bus.R;

public class PhotoChooseDialog extends Dialog {
	TextView picture, choose_picture, cancel;
	PhotoClick photoClick;
	/**
	 * Holds the dialog most recently built by show(). The click handlers test and dismiss this
	 * instance. A dialog created with a constructor alone and never passed through show() reacts
	 * to no button while this field is still null.
	 */
	private static PhotoChooseDialog photoChooseDialog;
	Context context;

	public PhotoChooseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		init();
	}

	public PhotoChooseDialog(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		View contentView = View
				.inflate(getContext(), R.layout.photochoose, null);
		setContentView(contentView);
		picture = (TextView) contentView.findViewById(R.id.picture);
		choose_picture = (TextView) contentView
				.findViewById(R.id.choose_picture);
		cancel = (TextView) contentView.findViewById(R.id.cancel);
		setClick();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.x = 0;
		params.y = 0;
		// The context must be an Activity, or this cast throws ClassCastException. The screen
		// width becomes the content's minimum width, so the sheet spans the display.
		int width = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		contentView.setMinimumWidth(width);
		// Pushes the bottom gravity and zero offsets back into the window so the dialog sits at
		// the foot of the screen.
		onWindowAttributesChanged(params);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setCanceledOnTouchOutside(false);
		// The later setCanceledOnTouchOutside(true) overrides the earlier false, so both the back
		// key and a touch outside close the dialog.
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	private void setClick() {
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (photoChooseDialog != null)
					photoChooseDialog.dismiss();
			}
		});
		picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (photoChooseDialog != null) {
					// photoClick must already be set, which show() does, or this call throws
					// NullPointerException. The callback runs before the dismiss.
					photoClick.picture();
					photoChooseDialog.dismiss();
				}
			}
		});
		choose_picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (photoChooseDialog != null) {
					photoClick.choosePicture();
					photoChooseDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Replaces the static instance on every call, so only the newest dialog answers button clicks.
	 */
	public static PhotoChooseDialog show(Context ctx, PhotoClick photoClick) {
		photoChooseDialog = new PhotoChooseDialog(ctx, R.style.MyDialog);
		photoChooseDialog.setPhotoClick(photoClick);
		photoChooseDialog.show();
		return photoChooseDialog;
	}

	public interface PhotoClick {
		void picture();

		void choosePicture();
	}

	public void setPhotoClick(PhotoClick photoClick) {
		this.photoClick = photoClick;
	}
}
