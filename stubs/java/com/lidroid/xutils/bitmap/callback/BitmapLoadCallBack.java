// Stand-in for xUtils 2's BitmapLoadCallBack (only named as a type by the app).
package com.lidroid.xutils.bitmap.callback;

import android.view.View;

public abstract class BitmapLoadCallBack<T extends View> {
}
