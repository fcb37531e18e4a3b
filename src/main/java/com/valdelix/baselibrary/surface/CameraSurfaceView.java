package com.valdelix.baselibrary.surface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The phone-camera view; its frames stop updating while updateYuv is false (mirror switching).
 */
public class CameraSurfaceView extends SurfaceView {

    /**
     * Static and volatile: one flag for every camera view, written and read on different threads.
     */
    public static volatile boolean updateYuv = true;

    public CameraSurfaceView(Context context) {
        super(context);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
