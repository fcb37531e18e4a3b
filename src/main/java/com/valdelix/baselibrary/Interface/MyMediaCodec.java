package com.valdelix.baselibrary.Interface;

import com.valdelix.baselibrary.opengles.GLFrameRenderer;

/**
 * Keeps the renderer that the SDK's decoded frames are shown on, and how it shows them.
 */
public class MyMediaCodec {

    public static final int SHOW_MODE_FULLSCREEN = 0;
    // Side by side, one picture per eye (VR glasses).
    public static final int SHOW_MODE_3D = 1;

    private static final MyMediaCodec instance = new MyMediaCodec();

    private volatile GLFrameRenderer renderer;
    private volatile int showMode = SHOW_MODE_FULLSCREEN;

    public static MyMediaCodec getInstance() {
        return instance;
    }

    // renderer is null when the frames are drawn by MyGLSurfaceView (decodeType 4).
    public void init(GLFrameRenderer renderer) {
        this.renderer = renderer;
    }

    // The screen is gone: a new one starts in fullscreen.
    public void unInit() {
        renderer = null;
        showMode = SHOW_MODE_FULLSCREEN;
    }

    public int getShowMode() {
        return showMode;
    }

    public void setShowMode(int showMode) {
        this.showMode = showMode;
        GLFrameRenderer r = renderer;
        if (r != null) r.requestRender();
    }
}
