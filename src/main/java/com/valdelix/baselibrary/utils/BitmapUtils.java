package com.valdelix.baselibrary.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapUtils {

    /**
     * Scales into a new bitmap of w x h; the source stays untouched, so callers may recycle it
     * (YUV2JPEG does), even when the size is unchanged.
     */
    public static Bitmap resize(Bitmap bitmap, int w, int h) {
        // The output is always ARGB_8888, whatever the source config.
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // A null source rect takes the whole bitmap. It is stretched to w x h, so the aspect ratio
        // is not kept.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
