package com.valdelix.baselibrary.opengles.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.valdelix.baselibrary.opengles.GLFrameRenderer;
import com.valdelix.baselibrary.opengles.glRecorder.GLRecorder;

/**
 * The video view of decodeType 4: draws the SDK's frames with its own renderer.
 */
public class MyGLSurfaceView extends GLSurfaceView {

    public MyGLSurfaceView(Context context) {
        super(context);
        // A GLES 2 context. The config chooser has to be set before setRenderer, and a recordable
        // config lets GLRecorder draw into the encoder surface with this context.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(GLRecorder.getEGLConfigChooser());
        // setRenderer comes last, because GLSurfaceView takes no more configuration after it.
        setRenderer(new GLFrameRenderer(context, this, context.getResources().getDisplayMetrics()));
    }
}
