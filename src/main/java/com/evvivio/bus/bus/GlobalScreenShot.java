package com.evvivio.bus.bus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Captures a view, usually the window's decor view, as it is currently drawn.
 */
public class GlobalScreenShot {

	public GlobalScreenShot(Context context) {
	}

	/**
	 * Draws root into a new bitmap of its size, runs finisher and returns the bitmap. The two
	 * flags are accepted for the callers' sake; no bar is cropped and no animation is played.
	 */
	public Bitmap takeScreenshot(View root, Runnable finisher, boolean statusBarVisible,
			boolean navBarVisible) {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		if (finisher != null) {
			finisher.run();
		}
		return bitmap;
	}
}
