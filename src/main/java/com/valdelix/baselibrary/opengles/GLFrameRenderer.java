/*
 * Receives decoded I420 frames from the FH SDK on its callback thread and draws them on a
 * GLSurfaceView. cb_update copies each accepted frame into a shared buffer under the renderer's
 * lock, gives the SDK's buffer to an optional listener, saves it as a JPEG if a snapshot is
 * pending, and asks for a render. On the GL thread, onDrawFrame uploads the Y, U and V planes to
 * three textures under the same lock, then draws one quad whose fragment shader picks a fisheye
 * projection from the static view fields. While glRecord is set, each frame is drawn a second time
 * into a GLRecorder surface.
 */
package com.valdelix.baselibrary.opengles;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.fh.lib.Define;
import com.fh.lib.FHSDK;
import com.fh.lib.YUV2JPEG;
import com.valdelix.baselibrary.Interface.MyMediaCodec;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.opengles.glRecorder.GLRecorder;
import com.valdelix.baselibrary.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the SDK's I420 frames with GLES 2 (three luminance textures, YUV to RGB in the shader),
 * side by side in 3D show mode.
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer, Define.CbUpdateInterface {

    /**
     * Taken from the DisplayMetrics given to the constructor; static, so the renderer constructed
     * last sets them.
     */
    public static int mScreenWidth, mScreenHeight;
    /**
     * Size of the last accepted frame, written on the SDK thread in cb_update.
     */
    public static int mVideoWidth, mVideoHeight;
    // Frames are dropped while false (mirror switching).
    public static volatile boolean updateYuv = true;
    // Recording what is drawn through GLRecorder; set by FunctionUtils.recordByGL.
    public static volatile boolean glRecord;

    // Fisheye view: the SDK window, display mode (0 lens image, 3 panorama, 5 two half
    // panoramas), eye depth (0 = whole image), eye mode (3 = perspective view), view angles.
    public static long hWin;
    public static int displayMode;
    public static float depth;
    public static int eyeMode;
    public static float vDegrees, hDegrees;
    // Which view the touch moves and whether views are mixed; the SDK's view state.
    public static int ctrlIndex;
    public static boolean bMixMode;

    /**
     * Passes the clip-space position and the texture coordinate through unchanged; all projection
     * work is in the fragment shader.
     */
    private static final String VERTEX_SHADER = "attribute vec4 aPos;\n"
            + "attribute vec2 aTex;\n"
            + "varying vec2 vTex;\n"
            + "void main() { gl_Position = aPos; vTex = aTex; }\n";

    // uMode: 0 image (turned by uPan, scaled by uScale), 1 perspective view into the lens,
    // 2 panorama, 3 two half panoramas. The lens is a 180 degree circle inscribed in the frame.
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 vTex;\n"
            + "uniform sampler2D texY, texU, texV;\n"
            + "uniform int uMode;\n"
            + "uniform float uPan, uTilt, uScale, uAspect;\n"
            + "const float PI = 3.14159265;\n"
            + "vec2 lens(float theta, float phi) {\n"
            + "  float r = theta / PI;\n"
            + "  return vec2(0.5 + r * cos(phi) / uAspect, 0.5 + r * sin(phi));\n"
            + "}\n"
            + "void main() {\n"
            + "  vec2 tc = vTex;\n"
            + "  if (uMode == 0) {\n"
            + "    vec2 p = (tc - 0.5) * vec2(uAspect, 1.0) * uScale;\n"
            + "    float c = cos(uPan), s = sin(uPan);\n"
            + "    tc = vec2(c * p.x - s * p.y, s * p.x + c * p.y) / vec2(uAspect, 1.0) + 0.5;\n"
            + "  } else if (uMode == 1) {\n"
            + "    vec3 d = normalize(vec3((tc.x * 2.0 - 1.0) * 0.577 * uAspect, (tc.y * 2.0 - 1.0) * 0.577, 1.0));\n"
            + "    d = vec3(d.x, d.y * cos(uTilt) + d.z * sin(uTilt), d.z * cos(uTilt) - d.y * sin(uTilt));\n"
            + "    tc = lens(acos(d.z), atan(d.y, d.x) + uPan);\n"
            + "  } else if (uMode == 2) {\n"
            + "    tc = lens((1.0 - tc.y) * PI / 2.0, tc.x * 2.0 * PI + uPan);\n"
            + "  } else {\n"
            + "    tc = lens((1.0 - fract(tc.y * 2.0)) * PI / 2.0, (tc.x + step(0.5, tc.y)) * PI + uPan);\n"
            + "  }\n"
            + "  float y = texture2D(texY, tc).r;\n"
            + "  float u = texture2D(texU, tc).r - 0.5;\n"
            + "  float v = texture2D(texV, tc).r - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
            + "}\n";

    // Full-view quad as a triangle strip; texture row 0 is the top of the frame.
    private static final float[] QUAD = {-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0};

    private final Context context;
    private final GLSurfaceView glSurfaceView;
    /**
     * cb_update and saveSnapshot run on the SDK thread, so the snapshot result is posted here to
     * reach the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because it is set from the caller's thread and read on the SDK thread.
     */
    private volatile OnYuvUpdateListener onYuvUpdateListener;
    /**
     * Set by snapshot on the caller's thread and cleared on the SDK thread; volatile so the SDK
     * thread sees the change.
     */
    private volatile boolean snapshotOn;
    private volatile OnPhotographListener snapshotListener;

    // Newest frame, copied from the SDK thread, uploaded on the GL thread.
    private byte[] frame;
    /**
     * Dimensions of frame; guarded by this together with it.
     */
    private int frameW, frameH;
    /**
     * Width over height of the last uploaded frame, 16:9 until the first one; the shader divides x
     * by it so the lens circle stays round.
     */
    private float aspect = 16f / 9;

    /**
     * Program, attribute and uniform handles found in onSurfaceCreated; they belong to the current
     * GL context and are used only on the GL thread.
     */
    private int program, aPos, aTex, uMode, uPan, uTilt, uScale, uAspect;
    /**
     * Texture names for the Y, U and V planes, bound to texture units 0, 1 and 2 in that order.
     */
    private final int[] textures = new int[3];
    private FloatBuffer quad;
    /**
     * Size of the GL surface from onSurfaceChanged, used as the on-screen viewport.
     */
    private int viewWidth, viewHeight;
    /**
     * Created on the GL thread when glRecord turns on, and stopped and cleared on the first draw
     * after it turns off.
     */
    private GLRecorder recorder;

    public GLFrameRenderer(Context context, GLSurfaceView glSurfaceView, DisplayMetrics dm) {
        this.context = context;
        this.glSurfaceView = glSurfaceView;
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        updateCallBack();
    }

    // Frames come from the play handle in FHSDK.handle; called again after the handle changes.
    public void updateCallBack() {
        // Keeps the SDK window in step with the handle, so draw's getMaxZDepth asks the same
        // window that sends the frames.
        hWin = FHSDK.handle;
        FHSDK.registerUpdateCallBack(FHSDK.handle, this);
    }

    /**
     * The listener gets the SDK's own buffer rather than the copy, on the SDK thread, so it must
     * copy anything it keeps.
     */
    public void setOnYuvUpdateListener(OnYuvUpdateListener listener) {
        onYuvUpdateListener = listener;
    }

    /**
     * Saves the next frame that is drawn as a JPEG in the save folder.
     */
    public void snapshot(OnPhotographListener listener) {
        // The listener is written before the volatile flag, so once the SDK thread sees the flag
        // it also sees this listener.
        snapshotListener = listener;
        snapshotOn = true;
    }

    public void requestRender() {
        glSurfaceView.requestRender();
    }

    @Override
    public void cb_update(byte[] yuv, int width, int height) {
        // A dropped frame is neither copied nor rendered, so the last frame stays on screen during
        // the switch.
        if (!updateYuv) return;
        synchronized (this) {
            // An I420 frame is width*height luma bytes plus two quarter-size chroma planes;
            // 1280x720 gives 921600 + 2*230400 = 1382400 bytes. The buffer is only reallocated
            // when the size changes.
            if (frame == null || frame.length != width * height * 3 / 2) {
                frame = new byte[width * height * 3 / 2];
            }
            // Copying under the same lock onDrawFrame uploads under means the GL thread never
            // reads a half-written frame; yuv must hold at least width*height*3/2 bytes or this
            // throws.
            System.arraycopy(yuv, 0, frame, 0, frame.length);
            frameW = width;
            frameH = height;
        }
        mVideoWidth = width;
        mVideoHeight = height;
        OnYuvUpdateListener listener = onYuvUpdateListener;
        if (listener != null) listener.onUpdate(yuv, width, height);
        // The JPEG is built from the received frame by YUV2JPEG, so it carries none of the
        // shader's projection or 3D split; saving runs inline and holds up this callback until the
        // file is written.
        if (snapshotOn) {
            // Cleared before saving so one request gives one photo.
            snapshotOn = false;
            saveSnapshot(yuv, width, height, snapshotListener);
        }
        glSurfaceView.requestRender();
    }

    /**
     * When toBitmap returns null or the write fails, nothing is reported and the listener is never
     * called; the finally still recycles the bitmap after a failed write.
     */
    private void saveSnapshot(byte[] yuv, int width, int height, final OnPhotographListener listener) {
        Bitmap bitmap = YUV2JPEG.toBitmap(yuv, width, height);
        if (bitmap == null) return;
        File file = new File(FileUtils.createImageFile(BaseApplication.SAVE_PATH));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            bitmap.recycle();
        }
        FileUtils.refreshMediaFile(context, file);
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Draws happen only when requested, which cb_update does for each accepted frame.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // onSurfaceCreated runs again whenever GLSurfaceView makes a new EGL context, so the
        // program, buffer and textures are rebuilt here each time.
        program = createProgram();
        aPos = GLES20.glGetAttribLocation(program, "aPos");
        aTex = GLES20.glGetAttribLocation(program, "aTex");
        uMode = GLES20.glGetUniformLocation(program, "uMode");
        uPan = GLES20.glGetUniformLocation(program, "uPan");
        uTilt = GLES20.glGetUniformLocation(program, "uTilt");
        uScale = GLES20.glGetUniformLocation(program, "uScale");
        uAspect = GLES20.glGetUniformLocation(program, "uAspect");
        // Client-side vertex arrays must be direct buffers in native byte order; 16 floats take 64
        // bytes.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
        GLES20.glGenTextures(3, textures, 0);
        String[] names = {"texY", "texU", "texV"};
        // glUniform1i sets uniforms on the program in use, so it is made current before the
        // samplers are assigned.
        GLES20.glUseProgram(program);
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // Sampler texY reads unit 0, texU unit 1, texV unit 2, matching the index upload binds
            // to.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, names[i]), i);
        }
        // Plane rows are packed with no padding, while the default alignment of 4 would expect
        // each row to start on a multiple of 4 bytes; a 1366-wide frame has 683-byte chroma rows.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        boolean hasFrame;
        // Uploading under the lock keeps cb_update from swapping the buffer mid-upload; the draw
        // itself runs outside the lock. The newest frame is uploaded again on every draw, even
        // when no new frame has come.
        synchronized (this) {
            hasFrame = frame != null;
            if (hasFrame) {
                aspect = (float) frameW / frameH;
                // q is the size of one chroma plane. For 1280x720 the U plane starts at 921600 and
                // the V plane at 921600 + 230400 = 1152000.
                int q = frameW * frameH / 4;
                upload(0, frameW, frameH, 0);
                upload(1, frameW / 2, frameH / 2, frameW * frameH);
                upload(2, frameW / 2, frameH / 2, frameW * frameH + q);
            }
        }
        draw(viewWidth, viewHeight, hasFrame);
        // The same scene is drawn a second time at the recorder's size. When GLRecorder.start
        // returns null, recorder stays null and the start is tried again on the next draw; a frame
        // whose beginFrame fails is skipped.
        if (glRecord) {
            if (recorder == null) recorder = GLRecorder.start();
            if (recorder != null && recorder.beginFrame()) {
                draw(recorder.getWidth(), recorder.getHeight(), hasFrame);
                recorder.endFrame();
            }
        } else if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
    }

    /**
     * Uploads w*h bytes of frame starting at offset as a one-byte luminance texture, reallocating
     * its storage on each call.
     */
    private void upload(int i, int w, int h, int offset) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(frame, offset, w * h));
    }

    /**
     * Clears to black first, so without a frame the view shows black.
     */
    private void draw(int width, int height, boolean hasFrame) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (!hasFrame) return;
        GLES20.glUseProgram(program);
        // displayMode wins over eyeMode: 3 gives panorama, 5 gives two half panoramas, otherwise
        // eyeMode 3 gives the perspective view, and anything else shows the image. In panorama the
        // lens radius is theta/PI, so the top row (theta PI/2) samples radius 0.5, the circle's
        // edge, and the bottom row samples its centre.
        int mode = displayMode == 3 ? 2 : displayMode == 5 ? 3 : eyeMode == 3 ? 1 : 0;
        GLES20.glUniform1i(uMode, mode);
        // Degrees become radians; pan turns every mode, while tilt is only used by the perspective
        // view.
        GLES20.glUniform1f(uPan, (float) Math.toRadians(hDegrees));
        GLES20.glUniform1f(uTilt, (float) Math.toRadians(vDegrees));
        // Depth 0 or below shows the whole image (scale 1); depth 2 with a maximum of 4 gives 0.5,
        // sampling half the span, a 2x zoom. Only the image mode reads uScale.
        GLES20.glUniform1f(uScale, depth > 0 ? depth / FHSDK.getMaxZDepth(hWin) : 1f);
        // For a 16:9 frame the lens radius 0.5 spans 0.5/1.778 = 0.281 of the width, so the
        // circle's diameter equals the frame height.
        GLES20.glUniform1f(uAspect, aspect);
        quad.position(0);
        // Each vertex is x, y, s, t: a 16-byte stride, with positions at float 0 and texture
        // coordinates at float 2.
        GLES20.glVertexAttribPointer(aPos, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(aPos);
        quad.position(2);
        GLES20.glVertexAttribPointer(aTex, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(aTex);
        // The left-eye draw goes into the left half; the viewport is then moved to the right half
        // for the draw below. aspect still comes from the frame, so each half shows the whole
        // picture squeezed to half width. In 2D the draw below fills the full viewport.
        if (MyMediaCodec.getInstance().getShowMode() == MyMediaCodec.SHOW_MODE_3D) {
            // One picture per eye.
            GLES20.glViewport(0, 0, width / 2, height);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glViewport(width / 2, 0, width / 2, height);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Compiles both shaders and links them; a compile error throws from loadShader with the
     * driver's log, which surfaces on the GL thread during onSurfaceCreated.
     */
    private static int createProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] ok = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, ok, 0);
        if (ok[0] == 0) throw new RuntimeException(GLES20.glGetShaderInfoLog(shader));
        return shader;
    }

    /**
     * Gets the SDK's raw I420 buffer and its size, on the SDK thread, for each accepted frame.
     */
    public interface OnYuvUpdateListener {
        void onUpdate(byte[] buffer, int width, int height);
    }
}
