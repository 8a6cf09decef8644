/*
 * Each onDraw turns the current drawable into a bitmap, scales it with a matrix so it covers a
 * circle centred in the padded area, paints that circle through a BitmapShader, and then strokes
 * the ring on top. Attributes are read once in the constructor, so the ring width, colour and
 * overlay setting stay fixed afterwards.
 */
package com.evvivio.bus.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evvivio.bus.R;

/**
 * Shows its image centre-cropped into a circle, with an optional ring (border_width,
 * border_color). With border_overlay the image runs under the ring; otherwise it stops inside it.
 */
public class CircleImageView extends ImageView {

    private int mBorderWidth;
    private boolean mBorderOverlay;
    private Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Matrix mMatrix = new Matrix();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        mBorderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
        mBorderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, false);
        a.recycle();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The radius fits the shorter padded side; a zero or negative size draws nothing.
        float radius = Math.min(width, height) / 2f;
        if (radius <= 0) {
            return;
        }

        Bitmap bitmap = toBitmap(getDrawable(), width, height);
        if (bitmap != null) {
            // With a 4 px ring and a radius of 50, the image radius is 46 unless border_overlay is
            // set.
            float imageRadius = mBorderOverlay ? radius : radius - mBorderWidth;
            // The larger of the two scales makes the bitmap cover the image circle's square: a
            // 200x100 bitmap at radius 46 gives max(0.46, 0.92) = 0.92, so the width overflows and
            // the circle clips it.
            float scale = Math.max(2 * imageRadius / bitmap.getWidth(), 2 * imageRadius / bitmap.getHeight());
            mMatrix.setScale(scale, scale);
            // Centres the scaled bitmap on the circle's centre.
            mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(mMatrix);
            mBitmapPaint.setShader(shader);
            canvas.drawCircle(cx, cy, imageRadius, mBitmapPaint);
        }
        if (mBorderWidth > 0) {
            // A stroke is centred on its path, so drawing at the radius minus half the width keeps
            // the whole ring inside the view.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }

    private Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, such as a plain colour, are rendered at the view's
        // padded size.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        // A new bitmap is allocated on every draw for drawables that are not BitmapDrawables.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
