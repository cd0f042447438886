/*
 * A Glide transformation that redraws each loaded bitmap with rounded corners. The constructor
 * converts a dp radius into pixels, and transform hands off to roundBitmap. roundBitmap paints the
 * source through a clamped shader into a rounded rectangle, on either a pooled or a new ARGB_8888
 * bitmap. getId gives Glide a cache key that includes the radius.
 */
package com.evnorix.box.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundCornerTransformation extends BitmapTransformation {
    private float radius = 0;

    /**
     * @param context The context.
     * @param radius The corner radius in dp.
     */
    public RoundCornerTransformation(Context context, int radius) {
        super(context);
        // This uses the system display density, not the context's, so a radius of 8 on a density-3
        // screen gives 24 px.
        this.radius = radius * Resources.getSystem().getDisplayMetrics().density;
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
            if (bitmap == null) {
                return null;
            }

            // A same-sized bitmap is reused from Glide's pool when one is available; otherwise a
            // new one is allocated.
            Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            canvas.drawRoundRect(new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
            return result;
    }

    /**
     * outWidth and outHeight are ignored, so the output keeps the input's size.
     */
    @Override protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        return roundBitmap(pool, bitmap);
    }

    @Override public String getId() {
        // The radius is rounded to whole pixels in the key, so 23.6 px and 24.4 px both end in 24
        // and share cache entries.
        return getClass().getName() + Math.round(radius);
    }
}
