// Stand-in for xUtils 2's BitmapUtils (loads images from URLs into views).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final LruCache<String, Bitmap> cache;
    /** The last URI asked for each view, so a recycled view shows only its latest image. */
    private final Map<View, String> pending = new WeakHashMap<View, String>();

    private int loadingImage;
    private int loadFailedImage;
    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
        return this;
    }

    /** Shows the loading image, fetches the URI on a worker thread and shows the result. */
    public <T extends View> void display(final T container, final String uri, BitmapLoadCallBack<T> callBack) {
        if (container == null) {
            return;
        }
        pending.put(container, uri);
        if (TextUtils.isEmpty(uri)) {
            showResource(container, loadFailedImage);
            return;
        }
        Bitmap cached = cache.get(uri);
        if (cached != null) {
            showBitmap(container, cached);
            return;
        }
        showResource(container, loadingImage);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                if (bitmap != null) {
                    cache.put(uri, bitmap);
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!uri.equals(pending.get(container))) {
                            return;
                        }
                        if (bitmap != null) {
                            showBitmap(container, bitmap);
                        } else {
                            showResource(container, loadFailedImage);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String uri) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            byte[] data = out.toByteArray();

            // Scaled down by powers of two until it fits the screen.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int max = Math.max(metrics.widthPixels, metrics.heightPixels);
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= max || options.outHeight / (sampleSize * 2) >= max) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = bitmapConfig;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void showBitmap(View container, Bitmap bitmap) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private void showResource(View container, int resId) {
        if (resId == 0) {
            return;
        }
        if (container instanceof ImageView) {
            ((ImageView) container).setImageResource(resId);
        } else {
            container.setBackgroundResource(resId);
        }
    }
}
