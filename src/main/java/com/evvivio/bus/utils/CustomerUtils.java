/*
 * Shows short toasts through the application-wide context and builds modal loading dialogs from
 * one shared layout. The int overload of showTip looks up the string resource and passes it to the
 * String overload. Both loadingDialog overloads return an AlertDialog that has been created but
 * not shown, so the caller must call show() and later dismiss it.
 */
package com.evvivio.bus.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.R;

public class CustomerUtils {
	/**
	 * @description:Toast提示
	 * @param msgText 提示信息
	 */
	public static void showTip(String msgText){
		// Uses the application instance rather than an Activity, so callers can raise a tip
		// without passing any context.
		Toast.makeText(ContactApplication.getInstance(), msgText, Toast.LENGTH_SHORT).show();
	}
	/**
	 * @description:Toast提示
	 * @param msgText 提示信息的资源id
	 */
	public static void showTip(int msgText){
		showTip(ContactApplication.getInstance().getString(msgText));
	}
	/**
	 * 加载对话框
	 * @return
	 */
	public static  Dialog loadingDialog(Activity context) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		View view = LayoutInflater.from(context).inflate(R.layout.layout_loding, null);
		ImageView ivLoad = (ImageView) view.findViewById(R.id.iv_loading);
		// Rotates 0 to 359 degrees about the image's own centre (pivot 0.5, 0.5 relative to self).
		// It repeats forever at constant speed, one turn per 1000 ms.
		Animation rotaAnimation = new RotateAnimation(0f,359f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		rotaAnimation.setRepeatMode(Animation.RESTART);
		rotaAnimation.setRepeatCount(Animation.INFINITE);
		rotaAnimation.setInterpolator(new LinearInterpolator());
		rotaAnimation.setDuration(1000);
		ivLoad.clearAnimation();
		ivLoad.startAnimation(rotaAnimation);
		dialog.setCanceledOnTouchOutside(false);
		// Zero spacing on all four sides lets the inflated layout fill the dialog without the
		// default AlertDialog insets.
		dialog.setView(view, 0, 0, 0, 0);
		return dialog;
	}
	
	/**
	 * 加载对话框
	 * @param msgResId res 设置显示文字，
	 * @return
	 */
	public static  Dialog loadingDialog(Activity context, int msgResId) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		View view = LayoutInflater.from(context).inflate(R.layout.layout_loding, null);
		ImageView ivLoad = (ImageView) view.findViewById(R.id.iv_loading);
		// Only the text is set here; unlike the one-argument overload, no rotation animation is
		// started on the image.
		TextView tvWaitting = (TextView) view.findViewById(R.id.tv_waitting);
		tvWaitting.setText(msgResId);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setView(view, 0, 0, 0, 0);
		return dialog;
	}
}
