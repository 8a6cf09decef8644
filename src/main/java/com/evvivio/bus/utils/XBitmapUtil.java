/*
 * Keeps one shared xUtils BitmapUtils loader and sends image loads for ImageViews and
 * RelativeLayouts through it. initBitmapUtil must run before either display method, or those calls
 * do nothing.
 */
package com.evvivio.bus.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvivio.bus.R;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;

public class XBitmapUtil {

	private static com.lidroid.xutils.BitmapUtils bitmapUtils;
	
	public static void initBitmapUtil(Context mContext){
		// Only the first call's Context is used; later calls keep the existing loader and its
		// settings.
		if(bitmapUtils == null){
			bitmapUtils = new com.lidroid.xutils.BitmapUtils(mContext);
			bitmapUtils.configDefaultLoadingImage(R.drawable.icon_nopic);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_nopic);
			// RGB_565 stores two bytes per pixel and no alpha channel.
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		}
	}
	
	public static void diaPlay(ImageView mIimageView,String mUrlString,BitmapLoadCallBack<ImageView> mCallBack){
		// If the loader was never set up, nothing loads and the callback is never called.
		if(bitmapUtils != null){
			bitmapUtils.display(mIimageView, mUrlString,mCallBack);
		}
	}
	
	public static void diaPlayLayout(RelativeLayout mLayout, String mUrlString,BitmapLoadCallBack<RelativeLayout> mCallBack){
		if(bitmapUtils != null){
			bitmapUtils.display(mLayout, mUrlString,mCallBack);
		}
	}
}
