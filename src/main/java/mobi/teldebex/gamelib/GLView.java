/*
 * Hosts an OpenGL ES 2.0 surface that drives a puzzle game. It chooses the EGL configuration,
 * installs a renderer, routes touch input to the active scene and, on every frame, applies a
 * pending state switch, ticks the scene, advances the shared clocks and draws. Most state is
 * static and shared across the process: screen size, the active scene, the camera stack, HUD text
 * settings and preferences. The render thread and the UI-thread touch handlers therefore read the
 * same fields. The renderer's onSurfaceChanged reloads localized strings on every call, but builds
 * fonts, shaders and the PuzzleGame scene only while activeScreen is null. Drawing goes through
 * the native methods declared here, which work on long handles for sprites, strings, fonts and
 * lines.
 */
package mobi.teldebex.gamelib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import app.engine.BaseActivity;
import app.engine.StringRes;
import app.engine.GLContextFactory;
import app.engine.GameScene;
import app.engine.Rect2;
import app.engine.Utils;
import app.audio.MusicManager;
import app.audio.SoundManager;
import app.util.Log2;
import app.util.TouchPoints;
import graphics.atlas.Atlas;
import graphics.atlas.AtlasManager;
import graphics.atlas.Camera;
import graphics.atlas.GlState;
import graphics.atlas.Sprite;
import game.menu.item.Button;
import game.menu.item.MenuGroup;
import game.menu.item.MenuItem;
import game.menu.item.MenuParent;
import game.menu.item.Label;
import game.menu.item.MenuBuilder;
import app.lib.engine.ads.AdConfig;
import app.engine.clock.Clock;
import app.font.BitmapFont;
import app.font.FontStore;
import app.font.TextLabel;
import app.game.PuzzleGame;
import app.game.PuzzleSelectScreen;
import app.billing.AppConfig;
import app.billing.AppState;
import app.billing.StatsReporter;
import app.billing.GuiIds;
import games.puzzle.mixed.app.MinuteTracker;
import games.puzzle.mixed.app.UiTaskRunnable;
import games.puzzle.mixed.app.UiTaskRunner;
import app.menu.LogoView;
import app.menu.MenuScreen;
import app.menu.ScreenChanger;
import app.menu.TitleScreen;
import app.menu.Transition;
import support.services.common.api.internal.tasks.StorageMonitor;

import java.io.File;
import java.util.Random;
import java.util.Stack;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import mobi.nullkm.mixedpuzzles.R;

/**
 * The class is abstract, so a subclass supplies the concrete view. Constructing one stores it in
 * instance and its activity in activity, and a later construction overwrites both statics.
 */
public abstract class GLView extends GLSurfaceView {
    static {
        // Runs once when the class is initialized, before any native method below can be called.
        // If the library cannot be loaded, System.loadLibrary throws UnsatisfiedLinkError and the
        // class cannot initialize.
        System.loadLibrary("MyGLCore-lib");
    }

    public static EGLContext eglContext;
    /**
     * When true, onDrawFrame rebuilds timerText at each new whole second of Clock.realMillis and
     * draws it on the HUD line.
     */
    public static boolean showTimer = false;
    /**
     * Alignment passed to TextLabel.create for the HUD labels. It starts at -1 and is set to 0 by
     * the first full setup in onSurfaceChanged.
     */
    public static int textAlign = -1;
    /**
     * While set, every touch is also fed to TouchPoints and reported as consumed. onDrawFrame also
     * forces dt to 1 ms, so the scene and the clocks advance by a fixed step per frame.
     */
    public static boolean touchRecording = false;
    /**
     * Surface size in pixels. The constructor resets both sizes to 0 and onSurfaceChanged sets
     * them; applyScissor, the scene setup and the HUD layout all read them.
     */
    public static int screenHeight;
    public static BaseActivity activity;
    public static int screenWidth;
    /**
     * Scene that receives ticks, touches and draws. It is null until the first onSurfaceChanged
     * builds a PuzzleGame, and once non-null it stops that one-time setup from running again.
     */
    public static GameScene activeScreen;
    /**
     * Frames counted since the last FPS refresh; advanced only while showFps is set.
     */
    public static int frameCount;
    public static TextLabel fpsText;
    public static Stack<Rect2> clipStack = new Stack<>();
    public static Integer pendingTextColor = null;
    /**
     * Time between the last two onDrawFrame calls in ms, taken from SystemClock.uptimeMillis, so
     * time spent in deep sleep is not counted.
     */
    public static long frameDelta;
    /**
     * HUD text height, set to 3.5% of screenHeight on first setup; a 1920 px screen gives 67.2.
     */
    public static float textSize = 0.0F;
    public static boolean showFps = false;
    public static boolean scissorEnabled = true;
    /**
     * Recreated with a fresh instance in every onSurfaceCreated.
     */
    public static Random random;
    /**
     * GL_RENDERER string, trimmed, or empty when the driver returns null; refreshed on every
     * surface change.
     */
    public static String glRenderer;
    public static Integer textColor = null;
    public static final Rect2 fullScreenClip = new Rect2();
    /**
     * Cameras replaced by setCamera, pushed in the order they were replaced.
     */
    public static Stack<Camera> cameraStack = new Stack<>();
    /**
     * Full-surface camera. It is created and installed through setCamera on the first
     * onSurfaceChanged; later size changes recompute its matrices in place without calling
     * setCamera.
     */
    public static Camera viewport;
    public static Camera currentCamera;
    public static GLView instance;
    /**
     * Shared by all instances: the first constructor opens the preference file and its editor, and
     * later constructors reuse them.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    public static TextLabel adText;

    /**
     * Native label for the on-screen timer, rebuilt once per real-time second while showTimer is
     * on.
     */
    public TextLabel timerText;
    /**
     * Set in onPause from the activity's isChangingConfigurations, so it records whether the
     * current pause belongs to a configuration change.
     */
    public boolean changingConfigs = false;
    /**
     * Last whole second of Clock.realMillis seen by onDrawFrame; a change triggers the timer label
     * rebuild.
     */
    public long lastSecond = 0L;
    /**
     * Ids of the pointers routed to onFirstPointer and onSecondPointer. A value of -1 means no
     * pointer holds that role.
     */
    public int pointerIdFirst = -1;
    public int pointerIdSecond = -1;
    /**
     * uptimeMillis at the previous frame, the base for frameDelta.
     */
    public long lastUptime;
    /**
     * Sum of dt over the frames counted in frameCount; the FPS label is refreshed once this
     * reaches 1000.
     */
    public int fpsAccumulator;


    /**
     * Registers the view in the statics, then configures EGL before setRenderer. GLSurfaceView
     * requires the client version, context factory and config chooser to be set before the
     * renderer starts its thread, and throws IllegalStateException otherwise.
     */
    public GLView(BaseActivity context, AttributeSet attrs) {
        super(context, attrs);
        activity = context;
        instance = this;
        // The surface is requested as translucent, which matches the config chooser below asking
        // for 8 alpha bits.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        changingConfigs = false;

        setEGLContextClientVersion(2);
        setEGLContextFactory(new GLContextFactory(this));
        // Asks for exactly 8 bits in each of red, green, blue and alpha. Depth and stencil
        // minimums of 0 accept any depth or stencil size.
        setEGLConfigChooser(new EglConfigChooser(8, 8, 8, 8, 0, 0));
        // Asks GLSurfaceView to keep the EGL context, and with it the textures and shaders it
        // owns, across onPause where the device supports it. Without this, those resources would
        // be lost with the context.
        setPreserveEGLContextOnPause(true);

        setKeepScreenOn(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setEGLContextClientVersion(2);
        setRenderer(new GameRenderer());
        // The renderer redraws frame after frame rather than on request, so onDrawFrame acts as
        // the game loop.
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        frameDelta = 0;
        // Seeding lastUptime here makes the first frameDelta measure time since construction
        // rather than since boot.
        lastUptime = SystemClock.uptimeMillis();
        screenHeight = 0;
        screenWidth = 0;
        frameCount = 0;
        fpsAccumulator = 0;

        // Only the first constructed view opens the preferences; the static file and editor are
        // reused afterwards.
        if (prefs == null) {
            prefs = activity.getSharedPreferences("sndSets", Context.MODE_PRIVATE);
        }
        if (prefsEditor == null) {
            prefsEditor = prefs.edit();
        }
    }

    public static void clearScreen() {
        // Clears only the colour buffer. No depth or stencil buffer is required, and those tests
        // are disabled in onSurfaceCreated.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public static void setClearColor(int color) {
        // Splits an ARGB int into GL's 0..1 floats. For example, 0x80FF0000 gives red 1.0, green
        // 0, blue 0 and alpha 128/255, about 0.502. Masking after each shift keeps the sign
        // extension of a negative int out of every channel.
        GLES20.glClearColor(((color >> 16) & 0xff) / 255f, ((color >> 8) & 0xff) / 255f, (color & 0xff) / 255f, (color >> 24 & 0xff) / 255f);
    }


    public static void setFpsText(String s) {
        // Builds a new native label with the current textAlign, screenWidth and textSize and makes
        // it fpsText, which onDrawFrame draws at the left of the HUD line.
        TextLabel label = TextLabel.create(s, textAlign, screenWidth, textSize, 1);
        // Without a text colour set, the label keeps its default colour.
        if (textColor != null) MyStringSetColor(label.handle, textColor);
        fpsText = label;
    }

    /**
     * Saves Clock, stops the music and deletes every loaded atlas texture, then finishes the
     * activity and ends the process. With restart set, it first schedules the same activity to
     * launch again about one second later through AlarmManager.
     */
    public static void exitApp(boolean restart) {
        Clock.save();
        MusicManager.stopAll();
        MusicManager.currentId = -1;
        if (AtlasManager.atlases != null) {
            // One slot per atlas position. Empty slots leave 0 in ids, and glDeleteTextures
            // ignores 0, so the whole array can be passed in one call.
            int texCount = AtlasManager.slotLimit;
            int[] ids = new int[texCount];
            for (int i = 0; i < AtlasManager.slotLimit; i++) {
                Atlas t = AtlasManager.atlases[i];
                if (t != null) {
                    ids[i] = t.textureId;
                }
            }
            GLES20.glDeleteTextures(texCount, ids, 0);
            // Clearing the table and the count makes AtlasManager treat every atlas as unloaded;
            // this step runs only when a table exists.
            AtlasManager.atlases = null;
            AtlasManager.loadedCount = 0;
            GlState.releaseAll();
        }
        if (restart) {
            Intent mStartActivity = new Intent(activity, activity.getClass());
            int mPendingIntentId = 0;
            PendingIntent mPendingIntent = PendingIntent.getActivity(activity, mPendingIntentId, mStartActivity, 0);
            AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // RTC counts in wall-clock time and does not wake the device. The alarm has to be
            // registered before the process ends below, because it is the only thing left to
            // relaunch the app.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
        }
        activity.finish();
        System.exit(0);
        Process.killProcess(Process.myPid());
    }

    /**
     * The previous camera is pushed on cameraStack, and nothing here pops it. The new matrix goes
     * both into GlState.viewProjection and into the native program, and the two must stay in step.
     */
    public static void setCamera(Camera camera) {
        // The first call, made while no camera is current, pushes nothing.
        if (currentCamera != null) {
            cameraStack.push(currentCamera);
        }
        currentCamera = camera;
        currentCamera.applyViewport();
        System.arraycopy(currentCamera.mvpMatrix, 0, GlState.viewProjection, 0, currentCamera.mvpMatrix.length);
        ProgramInitMatrixVP(currentCamera.mvpMatrix);
    }

    /**
     * Takes a rectangle whose origin is at the top left and converts it to GL's bottom-left
     * origin: y = screenHeight - height - top. With screenHeight 1920, top 100 and height 200, the
     * scissor box starts at y 1620. The scissor test stays enabled after the call.
     */
    public static void applyScissor(Rect2 r) {
        // When scissorEnabled is false the call does nothing, leaving whatever scissor state is
        // already set.
        if (!scissorEnabled) return;

        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(r.left, screenHeight - r.height - r.top,
                r.width, r.height);
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found, because the view's context may be
     * a wrapper around it. A chain that holds no Activity ends in IllegalStateException, which
     * onPause would propagate.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        throw new IllegalStateException("My:Unable to find an activity: " + context);
    }

    /**
     * Native entry points implemented in the library loaded above. The *New calls return a long
     * handle that the matching Draw, Set and Get calls take, and strings, fonts and sprites each
     * have a *Free call that releases their handle.
     */
    public static native int HSV2RGB(float H, float S, float V);

    public static native void Line2DDraw(long nativeHandle, float offsetX, float offsetY);

    public static native long Line2DNew(float width);

    public static native void Line2DSetColorOne(long nativeHandle, int color);

    public static native void Line2DSetLine(long nativeHandle, float x1, float y1, float x2, float y2);

    public static native void Line2DSetLineWidth(long nativeHandle, float newWidth);

    public static native void MyFontFree(long nativeHandle);

    public static native float MyFontGetHeight(long nativeHandle, float scale);

    public static native float MyFontGetSymbolWidth(long nativeHandle, int symbolCode, float scale);

    public static native long MyFontNew(int fontGroupID, long[] symbRects, float faceWidth, int bold, int italic);

    public static native void MyStringDrawLine(long nativeHandle, float ox, float oy, int lineNum, int align);

    public static native void MyStringDrawLinesAll(long nativeHandle, float ox, float oy, int align);

    public static native void MyStringFree(long nativeHandle);

    public static native float MyStringGetHeightAll(long nativeHandle);

    public static native float MyStringGetHeightLine(long nativeHandle);

    public static native float MyStringGetWidthLine(long nativeHandle, int lineNum);

    public static native float MyStringGetWidthMax(long nativeHandle);

    public static native long MyStringNew(int[][] label, long font_handle, int font_size, float face_width, float line_interval, int alignMode);

    public static native void MyStringSetColor(long nativeHandle, int color);

    public static native void MyStringSetScale(long nativeHandle, float scale);

    /**
     * Receives the same view-projection matrix that setCamera copies into GlState.viewProjection.
     */
    public static native void ProgramInitMatrixVP(float[] matrixProjectionAndView);

    /**
     * Takes the program and its attribute and uniform locations as ints.
     */
    public static native void ProgramInitShadersProgram(int cProgram, int cPositionIndex, int cTexCoordIndex, int cColorIndex, int cMatIndex, int cTexIndex, int cParam1Index, int cParam2Index, int cTimeIndex, int cExtraIndex);

    public static native void ProgramResetLastBindedTextureID();

    public static native void ProgramSetParam1(float value);

    public static native void ProgramSetParam2(float value);

    public static native void ProgramSetTime(float time);

    public static native void Sprite2DDraw(long nativeHandle, float ox, float oy);

    public static native void Sprite2DDrawRot(long nativeHandle, float ox, float oy, float angle);

    public static native void Sprite2DFree(long nativeHandle);

    public static native float Sprite2DGetHeightScaled(long nativeHandle);

    public static native float Sprite2DGetScale(long nativeHandle);

    public static native float Sprite2DGetWidthScaled(long nativeHandle);

    public static native float Sprite2DHeight(long nativeHandle);

    public static native long Sprite2DNew(float pivotX, float pivotY);

    public static native void Sprite2DSetColorOne(long nativeHandle, int color);

    public static native void Sprite2DSetColorOneVerts(long nativeHandle, float[] alphaVerts, int color);

    public static native void Sprite2DSetColors(long nativeHandle, float[] alphaVerts, int[] colors, float alphaDefault);

    public static native void Sprite2DSetScale(long nativeHandle, float scale);

    public static native void Sprite2DSetTextureAtlas(long nativeHandle, int texture, int atlasSize, float[] texturePositions, int textrW, int textrH);

    public static native void Sprite2DSetTextureAtlasFlip(long nativeHandle, int texture, int atlasSize, boolean flipX, boolean flipY, float[] texturePositions, int textrW, int textrH);

    public static native float Sprite2DWidth(long nativeHandle);

    public static native byte[] cda(String key, String name);

    public static native String cds(String key, String name);

    public static native String stringFromJNI();

    public static String getJNI() {
        // Echoes the native string to standard output before returning it.
        String s = stringFromJNI();
        System.out.println(s);
        return s;
    }

    // Codes 1x try the byte lookup first and fall back to the string lookup,
    // codes 2x use only the string lookup, any other code uses the byte lookup only.
    public String lookupCode(String synKey, String synVector, int code) {
        byte[] data;
        String s;
        // The last decimal digit picks the argument order and the other digits pick the group. For
        // code 13 the group is 1 and the variant 3, so cda(synKey, synVector) is tried first.
        int variant = code % 10;
        int group = code / 10;

        if (group == 1) {
            switch (variant) {
                case 1:
                    data = cda(synVector, synKey);
                    break;
                case 2:
                    data = cda(synVector, synVector);
                    break;
                case 3:
                    data = cda(synKey, synVector);
                    break;
                default:
                    data = cda(synKey, synKey);
            }
            // A null byte result in group 1 falls through to the cds switch below, using the same
            // variant.
            if (data != null) {
                // The bytes are decoded with the platform default charset.
                return new String(data);
            }
        } else if (group != 2) {
            // Other groups pass the code's decimal text as the first argument and the two strings
            // joined as the second. They return a fixed string when that lookup yields null and
            // never reach the cds switch.
            data = cda("" + code, synKey + synVector);
            if (data != null) {
                return new String(data);
            }
            return "16515290";
        }
        // Reached directly for group 2, and for group 1 after a null byte result. cds may itself
        // return null, and that value is returned as is.
        switch (variant) {
            case 1:
                s = cds(synVector, synVector);
                break;
            case 2:
                s = cds(synVector, synKey);
                break;
            case 3:
                s = cds(synKey, synKey);
                break;
            default:
                s = cds(synVector, synKey);
        }
        return s;
    }

    /**
     * Tracks up to two pointers by id and forwards their events to the active scene. The first
     * finger down takes the first role, the next one the second, and any further pointers are
     * ignored. Only onFirstPointer results decide the return value; onSecondPointer results are
     * discarded, and touchRecording alone makes the event count as consumed.
     */
    public final boolean dispatchTouch(MotionEvent ev) {
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // For POINTER_DOWN and POINTER_UP this index names the pointer that changed; for the other
        // actions it is 0.
        final int index = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(index);
        boolean consumed = false;
        if (touchRecording) {
            consumed = true;
            TouchPoints.handleTouch(action, ev.getX(), ev.getY());
        }

        // With no scene, the event is not routed and the pointer roles are left unchanged.
        if (activeScreen == null) return consumed;
        // the first pointer goes to onFirstPointer, the second one to onSecondPointer
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture resets both roles, so a second-pointer id left from an earlier
                // gesture cannot carry over.
                pointerIdFirst = pointerId;
                pointerIdSecond = -1;
                // ACTION_DOWN always concerns a single pointer, so getX() and getY() read index 0.
                if (activeScreen.onFirstPointer(MotionEvent.ACTION_DOWN, ev.getX(), ev.getY())) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP: {
                // The lifted pointer is matched against the two roles to choose which callback
                // reports the UP.
                if (pointerIdFirst == pointerId) {
                    if (activeScreen.onFirstPointer(MotionEvent.ACTION_UP, ev.getX(index), ev.getY(index))) {
                        return true;
                    }
                } else if (pointerIdSecond == pointerId) {
                    activeScreen.onSecondPointer(MotionEvent.ACTION_UP, ev.getX(index), ev.getY(index));
                }
                pointerIdFirst = -1;
                pointerIdSecond = -1;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int pointerCount = ev.getPointerCount();
                // With one pointer on screen, its move goes to onFirstPointer even if its id is
                // not pointerIdFirst.
                if (pointerCount == 1) {
                    if (activeScreen.onFirstPointer(MotionEvent.ACTION_MOVE, ev.getX(), ev.getY())) {
                        return true;
                    }
                } else {
                    // With several pointers, each is matched by id. The results of first-pointer
                    // moves are ORed into consumed, and pointers that hold neither role are
                    // skipped.
                    for (int i = 0; i < pointerCount; i++) {
                        final int currPointerId = ev.getPointerId(i);
                        if (currPointerId == pointerIdFirst) {
                            consumed |= activeScreen.onFirstPointer(MotionEvent.ACTION_MOVE, ev.getX(i), ev.getY(i));
                        } else if (currPointerId == pointerIdSecond) {
                            activeScreen.onSecondPointer(MotionEvent.ACTION_MOVE, ev.getX(i), ev.getY(i));
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // If the first pointer lifted earlier, the new pointer takes the free first role
                // and is reported as a DOWN. Otherwise it takes the second role if that one is
                // free.
                if (pointerIdFirst == -1) {
                    pointerIdFirst = pointerId;
                    if (activeScreen.onFirstPointer(MotionEvent.ACTION_DOWN, ev.getX(index), ev.getY(index))) {
                        return true;
                    }
                } else if (pointerIdSecond == -1) {
                    pointerIdSecond = pointerId;
                    activeScreen.onSecondPointer(MotionEvent.ACTION_DOWN, ev.getX(index), ev.getY(index));
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // The role is freed before the callback, so a later POINTER_DOWN can claim it. The
                // remaining pointer keeps its own role and is not promoted.
                if (pointerIdFirst == pointerId) {
                    pointerIdFirst = -1;
                    if (activeScreen.onFirstPointer(MotionEvent.ACTION_UP, ev.getX(index), ev.getY(index))) {
                        return true;
                    }
                } else if (pointerIdSecond == pointerId) {
                    pointerIdSecond = -1;
                    activeScreen.onSecondPointer(MotionEvent.ACTION_UP, ev.getX(index), ev.getY(index));
                }
                break;
            }
        }

        return consumed;
    }

    public int getPointerIdFirst() {
        return pointerIdFirst;
    }

    public int getPointerIdSecond() {
        return pointerIdSecond;
    }

    @Override
    public void onPause() {
        // Read before super.onPause so the flag describes the pause under way. Sounds and music
        // are stopped before GLSurfaceView pauses its render thread.
        changingConfigs = getActivity().isChangingConfigurations();
        SoundManager.stopSounds();
        MusicManager.stopAll();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return dispatchTouch(event);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }

    /**
     * Chooses the first EGL config whose depth and stencil sizes are at least the requested ones
     * and whose red, green, blue and alpha sizes equal them exactly. Before choosing, it logs
     * every attribute of every candidate.
     */
    public static class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {

        /**
         * Minimum filter passed to eglChooseConfig: at least 4 bits per colour channel and support
         * for ES 2 rendering. Alpha, depth and stencil are left to the exact match in
         * chooseConfig, and being static the array is shared by every chooser.
         */
        public static int[] configSpec = {
                EGL10.EGL_RED_SIZE, 4,
                EGL10.EGL_GREEN_SIZE, 4,
                EGL10.EGL_BLUE_SIZE, 4,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };
        /**
         * Scratch output for eglGetConfigAttrib, reused for every attribute read in the selection
         * loop.
         */
        public int[] tmpValue = new int[1];
        public int blueSize;
        public int depthSize;
        public int greenSize;
        public int redSize;
        public int stencilSize;
        public int alphaSize;

        public EglConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
            redSize = r;
            greenSize = g;
            blueSize = b;
            alphaSize = a;
            depthSize = depth;
            stencilSize = stencil;
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] num_config = new int[1];
            // The first call passes a null array only to learn how many configs match the filter.
            egl.eglChooseConfig(display, configSpec, null, 0, num_config);

            int numConfigs = num_config[0];

            // Having no candidate at all throws here. Having candidates but no exact RGBA match
            // instead ends in a null return at the end.
            if (numConfigs <= 0) {
                throw new IllegalArgumentException("My:No conf match configSpec");
            }

            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);
            // Logs every attribute of every candidate under one tag. The names array follows attrs
            // in the same order and both are indexed by j, so the two lists must keep the same
            // length and order.
            Log2.warn("GL_Cnfg_Chsr", String.format("%d confs", numConfigs));
            for (int i = 0; i < numConfigs; i++) {
                Log2.warn("GL_Cnfg_Chsr", String.format("Conf %d:\n", i));
                EGLConfig config = configs[i];
                int[] attrs = {EGL10.EGL_BUFFER_SIZE, EGL10.EGL_ALPHA_SIZE, EGL10.EGL_BLUE_SIZE,
                        EGL10.EGL_GREEN_SIZE, EGL10.EGL_RED_SIZE, EGL10.EGL_DEPTH_SIZE,
                        EGL10.EGL_STENCIL_SIZE, EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_CONFIG_ID,
                        EGL10.EGL_LEVEL, EGL10.EGL_MAX_PBUFFER_HEIGHT, EGL10.EGL_MAX_PBUFFER_PIXELS,
                        EGL10.EGL_MAX_PBUFFER_WIDTH, EGL10.EGL_NATIVE_RENDERABLE,
                        EGL10.EGL_NATIVE_VISUAL_ID, EGL10.EGL_NATIVE_VISUAL_TYPE, 12336,
                        EGL10.EGL_SAMPLES, EGL10.EGL_SAMPLE_BUFFERS, EGL10.EGL_SURFACE_TYPE,
                        EGL10.EGL_TRANSPARENT_TYPE, EGL10.EGL_TRANSPARENT_RED_VALUE,
                        EGL10.EGL_TRANSPARENT_GREEN_VALUE, EGL10.EGL_TRANSPARENT_BLUE_VALUE,
                        EGL14.EGL_BIND_TO_TEXTURE_RGB, EGL14.EGL_BIND_TO_TEXTURE_RGBA,
                        EGL14.EGL_MIN_SWAP_INTERVAL, EGL14.EGL_MAX_SWAP_INTERVAL,
                        EGL10.EGL_LUMINANCE_SIZE, EGL10.EGL_ALPHA_MASK_SIZE,
                        EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_CONFORMANT};
                String[] valName = {"EGL_BUFFER_SIZE", "EGL_ALPHA_SIZE", "EGL_BLUE_SIZE", "EGL_GREEN_SIZE", "EGL_RED_SIZE", "EGL_DEPTH_SIZE", "EGL_STENCIL_SIZE", "EGL_CONFIG_CAVEAT", "EGL_CONFIG_ID", "EGL_LEVEL", "EGL_MAX_PBUFFER_HEIGHT", "EGL_MAX_PBUFFER_PIXELS", "EGL_MAX_PBUFFER_WIDTH", "EGL_NATIVE_RENDERABLE", "EGL_NATIVE_VISUAL_ID", "EGL_NATIVE_VISUAL_TYPE", "EGL_PRESERVED_RESOURCES", "EGL_SAMPLES", "EGL_SAMPLE_BUFFERS", "EGL_SURFACE_TYPE", "EGL_TRANSPARENT_TYPE", "EGL_TRANSPARENT_RED_VALUE", "EGL_TRANSPARENT_GREEN_VALUE", "EGL_TRANSPARENT_BLUE_VALUE", "EGL_BIND_TO_TEXTURE_RGB", "EGL_BIND_TO_TEXTURE_RGBA", "EGL_MIN_SWAP_INTERVAL", "EGL_MAX_SWAP_INTERVAL", "EGL_LUMINANCE_SIZE", "EGL_ALPHA_MASK_SIZE", "EGL_COLOR_BUFFER_TYPE", "EGL_RENDERABLE_TYPE", "EGL_CONFORMANT"};
                int[] value = new int[1];
                for (int j = 0; j < valName.length; j++) {
                    int attr = attrs[j];
                    String name = valName[j];
                    if (egl.eglGetConfigAttrib(display, config, attr, value)) {
                        Log2.warn("GL_Cnfg_Chsr", String.format("  %s: %d\n", name, value[0]));
                    } else {
                        // A failed query leaves an EGL error set. This loop reads errors until
                        // eglGetError reports success, so the next query starts without a stale
                        // error.
                        while (egl.eglGetError() != EGL10.EGL_SUCCESS) {
                        }
                    }
                }
            }
            for (int i = 0; i < numConfigs; i++) {
                EGLConfig config = configs[i];

                // An attribute that cannot be read counts as 0. That still passes the depth and
                // stencil test when 0 bits are requested, as GLView does.
                int d = egl.eglGetConfigAttrib(display, config, EGL10.EGL_DEPTH_SIZE, tmpValue) ? tmpValue[0] : 0;
                int s = egl.eglGetConfigAttrib(display, config, EGL10.EGL_STENCIL_SIZE, tmpValue) ? tmpValue[0] : 0;

                if (d >= depthSize && s >= stencilSize) {
                    int r = egl.eglGetConfigAttrib(display, config, EGL10.EGL_RED_SIZE, tmpValue) ? tmpValue[0] : 0;
                    int g = egl.eglGetConfigAttrib(display, config, EGL10.EGL_GREEN_SIZE, tmpValue) ? tmpValue[0] : 0;
                    int b = egl.eglGetConfigAttrib(display, config, EGL10.EGL_BLUE_SIZE, tmpValue) ? tmpValue[0] : 0;
                    int a = egl.eglGetConfigAttrib(display, config, EGL10.EGL_ALPHA_SIZE, tmpValue) ? tmpValue[0] : 0;

                    // Colour sizes must match exactly, so with 8,8,8,8 a 5-6-5 config or a config
                    // without alpha is skipped. The first match in EGL's order wins.
                    if (r == redSize && g == greenSize && b == blueSize && a == alphaSize) {
                        return config;
                    }
                }
            }
            // Returned when no candidate passes both tests.
            return null;
        }
    }

    /**
     * GLSurfaceView calls these methods on its render thread. All GL work and the scene state
     * machine run there, while touch events arrive on the UI thread through dispatchTouch.
     */
    public class GameRenderer implements GLSurfaceView.Renderer {

        @Override
        public void onSurfaceChanged(GL10 gl, int wt, int ht) {
            // The sizes are stored first because setCamera, the scene constructor and the HUD
            // layout below all read them.
            screenWidth = wt;
            screenHeight = ht;
            if (viewport == null) {
                viewport = new Camera(wt, ht);
                setCamera(viewport);
            } else {
                viewport.computeMatrices(wt, ht);
                viewport.applyViewport();
            }
            // Opaque black: alpha byte 0xFF with zero red, green and blue.
            setClearColor(0xFF000000);
            // glGetString returns null on error; the empty-string fallback spares later readers a
            // null check.
            glRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
            if (glRenderer == null) {
                glRenderer = "";
            } else {
                glRenderer = glRenderer.trim();
            }
            // Every string below comes from the resources of the context that adHelper.wrapContext
            // returns for adHelper.language. This reload happens on every surface change, before
            // the early return, so the static text in FontStore and GuiIds is refreshed each time.
            Context localizedContext = activity.adHelper.wrapContext(activity, activity.adHelper.language);
            final Resources r = localizedContext.getResources();
            r.getString(StringRes.policyDesc);
            r.getString(StringRes.policyBtn);
            r.getString(StringRes.termsBtn);
            r.getString(StringRes.policyAccept);

            FontStore.ageTitle = r.getString(StringRes.ageTitle);
            FontStore.ageMsg = r.getString(StringRes.ageMsg);
            FontStore.loading = r.getString(StringRes.loading);
            FontStore.waiting = r.getString(StringRes.waiting);

            FontStore.confirmLangTitle = r.getString(StringRes.dialog_confirm_lang_title);
            FontStore.confirmLangMsg = r.getString(StringRes.dialog_confirm_lang_msg);
            r.getString(StringRes.crash_toast_text);

            FontStore.noInetTitle = r.getString(StringRes.dialog_noinet_title);
            FontStore.noInetMsg1 = r.getString(StringRes.dialog_noinet_msg1);
            FontStore.noInetMsg2 = r.getString(StringRes.dialog_noinet_msg2);
            r.getString(StringRes.play);
            r.getString(StringRes.sets);
            FontStore.update = r.getString(StringRes.update);
            FontStore.open = r.getString(StringRes.open);
            FontStore.cancel = r.getString(StringRes.cancel);
            FontStore.ok = r.getString(StringRes.ok);
            FontStore.yes = r.getString(StringRes.yes);
            FontStore.no = r.getString(StringRes.no);
            r.getString(StringRes.exit);
            FontStore.later = r.getString(StringRes.later);
            FontStore.toMarketTitle = r.getString(StringRes.dlg_to_market_title);
            FontStore.toMarketMsg1 = r.getString(StringRes.dlg_to_market_msg1);
            FontStore.toMarketMsg2 = r.getString(StringRes.dlg_to_market_msg2);
            FontStore.exitConfirm = r.getString(StringRes.dlg_exit_confirm);
            GuiIds.msgDownloading = r.getString(R.string.msg_downloading);
            GuiIds.dlgPurchaseStateUpgradeTitle = r.getString(R.string.dlg_purchase_state_upgrade_title);
            GuiIds.dlgPurchaseStateUpgradeMsg1 = r.getString(R.string.dlg_purchase_state_upgrade_msg1);
            GuiIds.dlgPurchaseStateUpgradeMsg2 = r.getString(R.string.dlg_purchase_state_upgrade_msg2);
            GuiIds.dlgPurchaseStateUpgradeMsg3 = r.getString(R.string.dlg_purchase_state_upgrade_msg3);
            GuiIds.dlgPurchasePendingTitle = r.getString(R.string.dlg_purchase_pending_title);
            GuiIds.dlgPurchasePendingMsg1 = r.getString(R.string.dlg_purchase_pending_msg1);
            GuiIds.dlgPurchasePendingMsg2 = r.getString(R.string.dlg_purchase_pending_msg2);
            GuiIds.btnMoreInfo = r.getString(R.string.btn_more_info);
            GuiIds.dlgIapPremiumReasonHideAds= r.getString(R.string.dlg_iap_premium_reason_hide_ads);
            GuiIds.dlgIapPremiumReasonNoHints1= r.getString(R.string.dlg_iap_premium_reason_no_hints_1);
            GuiIds.dlgIapPremiumReasonNoHints2= r.getString(R.string.dlg_iap_premium_reason_no_hints_2);
            GuiIds.dlgIapPremiumReasonNoHints3= r.getString(R.string.dlg_iap_premium_reason_no_hints_3);
            GuiIds.dlgIapPremiumReasonUpgrade= r.getString(R.string.dlg_iap_premium_reason_upgrade);
            GuiIds.purchaseTitle = r.getString(R.string.btn_iap_upgrade_title);
            GuiIds.btnIapUpgradeItem1= r.getString(R.string.btn_iap_upgrade_item1);
            GuiIds.btnIapUpgradeItem2= r.getString(R.string.btn_iap_upgrade_item2);
            GuiIds.btnIapUpgradeItem3= r.getString(R.string.btn_iap_upgrade_item3);
            GuiIds.btnIapUpgradeItem4= r.getString(R.string.btn_iap_upgrade_item4);
            GuiIds.btnIapPrice= r.getString(R.string.btn_iap_price);
            GuiIds.btnBuy= r.getString(R.string.btn_buy);
            GuiIds.msgHintsNotAvailable1 = r.getString(R.string.msg_hints_not_available_1);
            GuiIds.msgHintsNotAvailable2 = r.getString(R.string.msg_hints_not_available_2);
            GuiIds.msgHintsNotAvailable3 = r.getString(R.string.msg_hints_not_available_3);
            GuiIds.msgNoMorePartsTitle = r.getString(R.string.msg_no_more_parts_title);
            GuiIds.msgNoMoreParts1 = r.getString(R.string.msg_no_more_parts_1);
            GuiIds.msgNoMoreParts2 = r.getString(R.string.msg_no_more_parts_2);
            GuiIds.btnInLevels = r.getString(R.string.btn_in_levels);
            GuiIds.msgEdgesCompleted = r.getString(R.string.msg_egdes_completed);
            GuiIds.msgPzlsWasMixed = r.getString(R.string.msg_pzls_was_mixed);
            GuiIds.packTitle = r.getString(R.string.pack_title);
            GuiIds.menuSettings = r.getString(R.string.menu_settings);
            GuiIds.btnDownload = r.getString(R.string.btn_download);
            GuiIds.btnTryAgain = r.getString(R.string.btn_try_again);
            GuiIds.btnInMenu = r.getString(R.string.btn_in_menu);
            GuiIds.dlgResetConfirm = r.getString(R.string.dlg_reset_confirm);
            GuiIds.setResetProgress = r.getString(R.string.set_reset_progress);
            GuiIds.setRemoveCache = r.getString(R.string.set_remove_cache);
            GuiIds.dlgRemoveCacheTitle = r.getString(R.string.dlg_remove_cache_title);
            GuiIds.dlgRemoveCacheMsg1 = r.getString(R.string.dlg_remove_cache_msg1);
            GuiIds.dlgRemoveCacheMsg2 = r.getString(R.string.dlg_remove_cache_msg2);
            GuiIds.dlgRemoveCacheMsg3 = r.getString(R.string.dlg_remove_cache_msg3);
            GuiIds.settingsLanguage = r.getString(R.string.settings_language);
            GuiIds.settingsRateit = r.getString(R.string.settings_rateit);
            GuiIds.settingsMusic = r.getString(R.string.settings_music);
            GuiIds.settingsSounds = r.getString(R.string.settings_sounds);
            GuiIds.settingsNoads = r.getString(R.string.settings_noads);
            GuiIds.rateitTitle = r.getString(R.string.rateit_title);
            GuiIds.rateitMsg1 = r.getString(R.string.rateit_msg1);
            GuiIds.rateitMsg2 = r.getString(R.string.rateit_msg2);
            GuiIds.rateitMsg3 = r.getString(R.string.rateit_msg3);
            GuiIds.rateitMsg4 = r.getString(R.string.rateit_msg4);
            GuiIds.rateitMsg5 = r.getString(R.string.rateit_msg5);
            GuiIds.msgWaitForConnect = r.getString(R.string.msg_wait_for_connect);
            r.getString(R.string.tutor_2pzls_title);
            r.getString(R.string.tutor_2pzls_msg1);
            r.getString(R.string.tutor_2pzls_msg2);
            GuiIds.tutorMixedTitle = r.getString(R.string.tutor_mixed_title);
            GuiIds.tutorMixedMsg1 = r.getString(R.string.tutor_mixed_msg1);
            GuiIds.tutorMixedMsg2 = r.getString(R.string.tutor_mixed_msg2);
            GuiIds.tutorMixedMsg3 = r.getString(R.string.tutor_mixed_msg3);
            GuiIds.tutorMixedMsg4 = r.getString(R.string.tutor_mixed_msg4);
            r.getString(R.string.tutor_btn_check_title);
            r.getString(R.string.tutor_btn_check_msg1);
            r.getString(R.string.tutor_btn_check_msg2);
            r.getString(R.string.tutor_btn_check_msg3);
            GuiIds.tutorTryManualAddToBankTitle = r.getString(R.string.tutor_try_manual_add_to_bank_title);
            GuiIds.tutorTryManualAddToBankMsg1 = r.getString(R.string.tutor_try_manual_add_to_bank_msg1);
            r.getString(R.string.tutor_main_panel_is_empty_title);
            r.getString(R.string.tutor_main_panel_is_empty_msg1);
            r.getString(R.string.tutor_main_panel_is_empty_msg2);
            r.getString(R.string.tutor_main_panel_is_empty_msg3);
            r.getString(R.string.tutor_bank_panel_has_parts_title);
            r.getString(R.string.tutor_bank_panel_has_parts_msg1);
            r.getString(R.string.tutor_bank_panel_has_parts_msg2);
            r.getString(R.string.tutor_bank_panel_has_parts_msg3);
            GuiIds.tutorMsgGoodluck = r.getString(R.string.tutor__msg_goodluck);

            GuiIds.dlgPackCompletedTitle = r.getString(R.string.dlg_pack_completed_title);
            GuiIds.dlgPackCompletedMsg1 = r.getString(R.string.dlg_pack_completed_msg1);
            GuiIds.dlgPackCompletedMsg2 = r.getString(R.string.dlg_pack_completed_msg2);
            GuiIds.dlgHasUncheckedPartsTitle = r.getString(R.string.dlg_has_unchecked_parts_title);
            GuiIds.dlgHasUncheckedPartsMsg1 = r.getString(R.string.dlg_has_unchecked_parts_msg1);
            GuiIds.dlgHasUncheckedPartsMsg2 = r.getString(R.string.dlg_has_unchecked_parts_msg2);
            GuiIds.dlgHasUncheckedPartsMsg3 = r.getString(R.string.dlg_has_unchecked_parts_msg3);
            GuiIds.dlgPartsAddedToBankMsg = r.getString(R.string.dlg_parts_added_to_bank_msg);
            GuiIds.dlgPuzzlesCompleteBothTitle = r.getString(R.string.dlg_puzzles_complete_both_title);
            GuiIds.dlgPuzzlesCompleteBothMsg = r.getString(R.string.dlg_puzzles_complete_both_msg);
            GuiIds.dlgPuzzlesCompleteOneTitle = r.getString(R.string.dlg_puzzles_complete_one_title);
            GuiIds.dlgPuzzlesCompleteOneMsg = r.getString(R.string.dlg_puzzles_complete_one_msg);
            GuiIds.dlgErrorPackImageSavingInIsTitle = r.getString(R.string.dlg_error_pack_image_saving_in_is_title);
            GuiIds.dlgErrorPackImageSavingInIsMsg1 = r.getString(R.string.dlg_error_pack_image_saving_in_is_msg1);
            GuiIds.dlgErrorPackImageSavingInIsMsg2 = r.getString(R.string.dlg_error_pack_image_saving_in_is_msg2);
            GuiIds.dlgErrorPackImageSavingInIsMsg3 = r.getString(R.string.dlg_error_pack_image_saving_in_is_msg3);
            GuiIds.dlgErrorPackImageDownloadingTitle = r.getString(R.string.dlg_error_pack_image_downloading_title);
            GuiIds.dlgErrorPackImageDownloadingMsg1 = r.getString(R.string.dlg_error_pack_image_downloading_msg1);
            GuiIds.dlgErrorPackImageDownloadingMsg2 = r.getString(R.string.dlg_error_pack_image_downloading_msg2);
            GuiIds.dlgErrorPackImageDownloadingMsg3 = r.getString(R.string.dlg_error_pack_image_downloading_msg3);

            // Joins the letter, digit and symbol sets and passes them through Utils.uniqueChars.
            // The result becomes TextLabel.alphabet for the fonts set up after the early return.
            StringBuilder alph = new StringBuilder(r.getString(StringRes.alphabet_com));
            alph.append(r.getString(StringRes.alphabet_loc));
            alph.append(r.getString(StringRes.digits_com));
            alph.append(r.getString(StringRes.symbols_com));
            alph.append(r.getString(StringRes.symbols_loc));
            alph.append(r.getString(StringRes.symbols_spec));
            String alphabet = Utils.uniqueChars(alph.toString());

            Button.useAjpAtlas = true;
            // The rest runs only while activeScreen is null. Once the scene exists, a new surface
            // keeps its fonts, shaders and scene, and only the strings and the camera above are
            // refreshed.
            if (activeScreen != null) {
                return;
            }

            // font table rows: name, type, [flag], [atlas width, atlas height]
            Object[][] fontSettings = AppConfig.fontSettings;
            TextLabel.alphabet = alphabet;
            TextLabel.fontCount = fontSettings.length;
            BitmapFont.useAltLoader = false;
            int length = fontSettings.length;
            BitmapFont.fontNames = new String[length];
            BitmapFont.fontTypes = new int[length];
            BitmapFont.boldFlags = new boolean[length];
            BitmapFont.atlasWidths = new int[length];
            BitmapFont.atlasHeights = new int[length];
            for (int i = 0; i < length; i++) {
                // Entries may be shorter than five elements. Without a third element the bold flag
                // stays false; without both size elements, a type-1 font gets a 512 by 512 atlas
                // and other types get 0 by 0. For example, a row of name, 1 and true gives a bold
                // font with a 512 by 512 atlas.
                int entryLength = fontSettings[i].length;
                BitmapFont.fontNames[i] = (String) fontSettings[i][0];
                int fontType = (Integer) fontSettings[i][1];
                BitmapFont.fontTypes[i] = fontType;
                if (entryLength >= 3) {
                    BitmapFont.boldFlags[i] = (Boolean) fontSettings[i][2];
                }
                if (entryLength >= 5) {
                    BitmapFont.atlasWidths[i] = (Integer) fontSettings[i][3];
                    BitmapFont.atlasHeights[i] = (Integer) fontSettings[i][4];
                } else if (fontType == 1) {
                    BitmapFont.atlasWidths[i] = 512;
                    BitmapFont.atlasHeights[i] = 512;
                } else {
                    BitmapFont.atlasHeights[i] = 0;
                    BitmapFont.atlasWidths[i] = 0;
                }
            }

            // Shaders are loaded only after GlState.init, from the Shaders/ path, one for each
            // name in AppConfig.effectNames.
            GlState.useShaders = true;
            GlState.init();
            GlState.loadShaders("Shaders/", AppConfig.effectNames, 0);

            // The scene height leaves room for the ad banner: 1920 px with a 150 px banner gives a
            // 1770 px scene.
            int h = screenHeight - activity.adConfig.getBannerHeight();
            activeScreen = new PuzzleGame(activity, 0, 0, screenWidth, h, localizedContext);
            // A state of -1 marks the scene as not started. onDrawFrame skips all scene drawing
            // until a pendingState switch sets a real state.
            activeScreen.currentState = -1;

            textAlign = 0;
            textSize = screenHeight * 0.035F;
            textColor = null;
            showFps = false;

            // The AD marker label is built only when ads are enabled, and onDrawFrame draws it
            // under the same check.
            if (AdConfig.adsEnabled) {
                TextLabel adText = TextLabel.create(
                        "AD"
                        , GLView.textAlign, GLView.screenWidth, GLView.textSize, 1);
                MyStringSetColor(adText.handle, 0xFFFF00FF);
                GLView.adText = adText;
            }

            pendingTextColor = null;
            showTimer = false;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Dither, depth and stencil are turned off, so draw order alone decides what ends up
            // on top.
            GLES20.glDisable(GLES20.GL_DITHER);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glDisable(GLES20.GL_STENCIL_TEST);
            clearScreen();
            // A new Random is created on each surface creation.
            random = new Random();
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // dt is the uptime between frames, truncated to int.
            frameDelta = SystemClock.uptimeMillis() - lastUptime;
            lastUptime = SystemClock.uptimeMillis();
            int dt = (int) frameDelta;
            if (touchRecording) dt = 1;
            GameScene screen = activeScreen;
            if (screen != null) {
                // the tick right after a state switch is capped tighter than a regular one
                int tickMs = 50;
                // Worked cases: right after a switch, a dt of 30 gives a 30 ms tick and a dt of
                // 300 gives 50. Otherwise a dt of 300 gives 300 and a dt of 4000 is cut to 1000.
                // The flag is cleared so that only one tick is capped.
                if (GameScene.capNextTick) {
                    GameScene.capNextTick = false;
                    if (dt <= 50) {
                        tickMs = dt;
                    }
                } else if (dt > 1000) {
                    tickMs = 1000;
                } else {
                    tickMs = dt;
                }
                // pendingState holds a requested state, or -1 when none is pending. The switch work
                // runs before onTick, so the tick already sees the new value in currentState.
                int pendingState = screen.pendingState;
                if (pendingState != -1) {
                    // The cast requires the active scene to be a PuzzleGame, the only scene type
                    // onSurfaceChanged creates.
                    PuzzleGame pzlActiveScreen = (PuzzleGame) screen;
                    Log2.info("MG:goNxSt", new StringBuilder("").append(pzlActiveScreen.currentState).append(" > ").append(pendingState).toString());
                    switch (pendingState) {
                        case 0: {
                            // State 0 wires the scene to Clock, sound, music and the ad config,
                            // then builds the button bar and the title screen.
                            setClearColor(0xFF000000);
                            Clock.listener = pzlActiveScreen;
                            SoundManager.refreshSoundSetting();
                            MusicManager.refreshMusicSetting();
                            BaseActivity.instance.adConfig.currentGame = pzlActiveScreen;
                            pzlActiveScreen.buttonBar = new MenuScreen(pzlActiveScreen);
                            // The logo geometry scales with screenRight. For 1080 the logo gets
                            // width*0.4 = 432 and logoY = 324, with x right/2 = 540 and y bottom -
                            // 324.
                            int right = GameScene.screenRight;
                            float width = right;
                            float logoY = width * 0.3F;
                            float bottom = GameScene.screenBottom;
                            LogoView logoView =
                                    new LogoView(pzlActiveScreen, width, bottom, width * 0.4F, logoY, right / 2, bottom - logoY);
                            MenuScreen menu = pzlActiveScreen.buttonBar;
                            // The menu built just above must already hold titleFirst, because its
                            // width sizes the title screen.
                            pzlActiveScreen.titleScreen = new TitleScreen(logoView, menu.titleCenterY, menu.titleFirst.getWidth(), 800, 0);
                            break;
                        }
                        case 2: {
                            SoundManager.loadSounds(AppConfig.soundResources);
                            // Registers two tracks in slots 0 and 1, from the first two
                            // AppConfig.musicFiles entries.
                            MusicManager.addTrack("Music/" + AppConfig.musicFiles[0], 0, true);
                            MusicManager.addTrack("Music/" + AppConfig.musicFiles[1], 1, true);
                            Label loaderLabel = new Label(0, 0xA0000000);
                            loaderLabel.setText(pzlActiveScreen.resources.getString(R.string.loading), -1);
                            pzlActiveScreen.loadingLabel = loaderLabel;
                            // Sounds, music and the loader label are loaded in this frame and the
                            // next state is queued on titleScreen. Setting GameScene.capNextTick
                            // caps the next tick at 50 ms, so the load time is not fed to the
                            // scene in one step.
                            pzlActiveScreen.titleScreen.pendingState = 3;
                            GameScene.capNextTick = true;
                            break;
                        }
                        case 4: {
                            Context context = AppState.context;

                            long availKiB = new File(context.getFilesDir().getAbsoluteFile().toString()).getFreeSpace() / 1024;
                            File path = Environment.getDataDirectory();
                            StatFs stat = new StatFs(path.getPath());
                            long blockSize;
                            long availableBlocks;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                blockSize = stat.getBlockSizeLong();
                                availableBlocks = stat.getAvailableBlocksLong();
                            } else {
                                blockSize = stat.getBlockSize();
                                availableBlocks = stat.getAvailableBlocks();
                            }
                            availKiB = (blockSize * availableBlocks) / 1024;

                            // StorageMonitor is refreshed before the screen changer and pack list
                            // are built.
                            StorageMonitor.update();
                            pzlActiveScreen.screenChanger =
                                    new ScreenChanger(
                                            pzlActiveScreen.buttonBar.margin
                                            , 400
                                            , -14280694, -16777216);
                            pzlActiveScreen.packList =
                                    new PuzzleSelectScreen(pzlActiveScreen);
                            pzlActiveScreen.packList.start();
                            pzlActiveScreen.packList.update(0);
                            // This follows the same pattern as state 2. packList is built and
                            // updated with 0 ms before state 5 is queued, and the next tick is
                            // capped.
                            pzlActiveScreen.titleScreen.pendingState = 5;
                            GameScene.capNextTick = true;
                            break;
                        }
                        case 6: {
                            // States 6, 8, 9, 11, 12 and 14 only reposition screenChanger for the
                            // move to the new view. State 6 passes the pack only, 8 first
                            // refreshes the pack locks, and 12 and 14 pass neither pack nor level.
                            pzlActiveScreen.screenChanger.arrange(pzlActiveScreen.packIndex, -1);
                            break;
                        }
                        case 7: {
                            // packCompleted is cleared after the dialog is queued, so the
                            // pack-completed dialog appears once per request. The pack number is
                            // shown one-based.
                            if (pzlActiveScreen.packCompleted) {
                                MenuBuilder mb = new MenuBuilder(104);
                                mb.setTitleStyled(GuiIds.dlgPackCompletedTitle, -192, 2, -8355712);
                                mb.setText(GuiIds.dlgPackCompletedMsg1, 7.0F, -8323200);
                                mb.setText(GuiIds.dlgPackCompletedMsg2+" "+(pzlActiveScreen.packIndex+1), 7.0F, -12517568);
                                mb.setFont(GuiIds.btnInMenu);
                                mb.style = AppConfig.buttonStyleWarning;
                                mb.view = new Transition(screenWidth);
                                pzlActiveScreen.dialogStack.addItem(mb);
                                SoundManager.playSound(18);
                                pzlActiveScreen.packCompleted = false;
                            }
                            break;
                        }
                        case 8: {
                            pzlActiveScreen.packList.refreshItemLocks();
                            pzlActiveScreen.screenChanger.arrange(pzlActiveScreen.packIndex, pzlActiveScreen.selectedLevel);
                            break;
                        }
                        case 9:
                        case 11: {
                            pzlActiveScreen.screenChanger.arrange(pzlActiveScreen.packIndex, pzlActiveScreen.selectedLevel);
                            break;
                        }
                        case 12:
                        case 14: {
                            pzlActiveScreen.screenChanger.arrange(-1, -1);
                            break;
                        }
                        default:
                            break;
                    }
                    // Committed after the switch work, so the cases above and the log line still
                    // see the old currentState.
                    screen.currentState = screen.pendingState;
                    screen.pendingState = -1;
                }
                // onTick runs every frame, with or without a switch, using the clamped tickMs
                // rather than the raw dt.
                screen.onTick(tickMs);
            }
            if (showFps) {
                frameCount++;
                fpsAccumulator += dt;
                // Once about a second has been counted, the rate is frames*10000/ms in integer
                // math, then divided by 10 as a float to keep one decimal. For example, 58 frames
                // in 1003 ms give 580000/1003 = 578, shown as 57.8.
                if (fpsAccumulator >= 1000) {
                    setFpsText(frameCount * 10000 / fpsAccumulator / 10f + "");
                    frameCount = 0;
                    fpsAccumulator = 0;
                }

            }

            // globalTime and gameMillis advance by the same dt as the scene. realMillis follows
            // elapsedRealtime, which keeps counting through deep sleep.
            Clock.globalTime += dt;
            Clock.gameMillis += dt;
            long realtime = SystemClock.elapsedRealtime();
            Clock.realMillis += realtime - Clock.lastElapsed;
            Clock.lastElapsed = realtime;

            Clock.tickCounter += dt;
            // Clock is saved about every 10 s of accumulated dt, and the excess is carried over: a
            // counter of 10040 saves and leaves 40.
            if (Clock.tickCounter >= 10000) {
                Clock.tickCounter -= 10000;
                Clock.save();
            }

            Clock.Listener listener = Clock.listener;
            if (listener != null) {
                // Runs once per 60 s of dt while a listener is set. The countdown is topped up by
                // 60000 before dt is subtracted, so any overshoot carries into the next minute.
                // The cast requires the listener to be the PuzzleGame set in state 0.
                if (Clock.minuteCountdown <= 0) {
                    Clock.minuteCountdown += (60 * 1000);
                    PuzzleGame game = (PuzzleGame) listener;
                    MinuteTracker.onMinutePassed();
                    // The statistics exchange moves on once a minute, here on the GL thread, which
                    // registration needs for the renderer's name.
                    StatsReporter.advance();
                    UiTaskRunner runner = game.uiTaskRunner;
                    // The UI task is posted to the activity's UI thread only when the runner is
                    // not already running, so slow runs do not pile up.
                    if (!runner.running) {
                        runner.activity.runOnUiThread(new UiTaskRunnable(runner));
                    }
                }
                Clock.minuteCountdown -= dt;
            }

            // Uses real time rather than dt, so the timer keeps counting true time even while
            // touch recording fixes dt at 1 ms.
            long currentSecond = Clock.realMillis / 1000;
            if (lastSecond != currentSecond) {
                lastSecond = currentSecond;
                if (showTimer) {
                    // Formats seconds and zero-padded milliseconds: a realMillis of 12345 becomes
                    // 12.345, and 5007 becomes 5.007.
                    timerText = TextLabel.create(
                            new StringBuilder("").append(Clock.realMillis / 1000L).append(".")
                                    .append(String.format("%03d", Clock.realMillis % 1000L)).toString(),
                            textAlign, screenWidth,
                            textSize, 1);
                }
            }

            // The buffer is cleared even before the scene has started, so a state of -1 shows only
            // the clear colour and the HUD text.
            clearScreen();
            GameScene current = activeScreen;
            if (current != null && current.currentState != -1) {
                PuzzleGame pzlActiveScreen = (PuzzleGame) current;
                GLView.setClearColor(0xFF000000);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                int state = pzlActiveScreen.currentState;
                // States 1, 2, 19 and 4 draw only the title screen.
                if (state == 1 || state == 2 || state == 19) {
                    pzlActiveScreen.titleScreen.draw();
                } else {
                    // States 8, 9, 11, 12 and 14 are transitions: screenChanger.state 0 or 3 draws
                    // one view, 1 or 2 draws the other, and the changer is drawn on top. States 5,
                    // 7, 10 and 13 draw a single view alone.
                    switch (state) {
                        case 4:
                            pzlActiveScreen.titleScreen.draw();
                            break;
                        case 5:
                            pzlActiveScreen.packList.draw();
                            break;
                        case 6: {
                            // In state 6, changer states 1 and 2 show the pack list and 0 and 3
                            // show the board. State 2 also draws statusLabel at the screen middle
                            // while packList is in its state 3.
                            switch (pzlActiveScreen.screenChanger.state) {
                                case 1:
                                    pzlActiveScreen.packList.draw();
                                    pzlActiveScreen.screenChanger.draw();
                                    break;
                                case 2: {
                                    pzlActiveScreen.packList.draw();
                                    pzlActiveScreen.screenChanger.draw();
                                    if (pzlActiveScreen.packList.currentState == 3) {
                                        TextLabel titleLabel = pzlActiveScreen.statusLabel;
                                        if (titleLabel != null) {
                                            MyStringDrawLinesAll(titleLabel.handle
                                                    , GameScene.halfWidth
                                                    , GameScene.halfHeight
                                                    , 3);
                                        }
                                    }
                                    break;
                                }
                                case 0:
                                case 3:
                                    pzlActiveScreen.board.draw();
                                    pzlActiveScreen.screenChanger.draw();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case 7:
                            pzlActiveScreen.board.draw();
                            break;
                        case 8: {
                            int changerState = pzlActiveScreen.screenChanger.state;
                            if (changerState == 0 || changerState == 3) {
                                pzlActiveScreen.packList.draw();
                            } else if (changerState == 1 || changerState == 2) {
                                pzlActiveScreen.board.draw();
                            }
                            pzlActiveScreen.screenChanger.draw();
                            break;
                        }
                        case 9: {
                            int changerState = pzlActiveScreen.screenChanger.state;
                            if (changerState == 0 || changerState == 3) {
                                pzlActiveScreen.levelScene.draw();
                            } else if (changerState == 1 || changerState == 2) {
                                pzlActiveScreen.board.draw();
                            }
                            pzlActiveScreen.screenChanger.draw();
                            break;
                        }
                        case 10:
                            pzlActiveScreen.levelScene.draw();
                            break;
                        case 11: {
                            int changerState = pzlActiveScreen.screenChanger.state;
                            if (changerState == 0 || changerState == 3) {
                                pzlActiveScreen.board.draw();
                            } else if (changerState == 1 || changerState == 2) {
                                pzlActiveScreen.levelScene.draw();
                            }
                            pzlActiveScreen.screenChanger.draw();
                            break;
                        }
                        case 12: {
                            int changerState = pzlActiveScreen.screenChanger.state;
                            if (changerState == 0 || changerState == 3) {
                                pzlActiveScreen.bankList.draw();
                            } else if (changerState == 1 || changerState == 2) {
                                pzlActiveScreen.board.draw();
                            }
                            pzlActiveScreen.screenChanger.draw();
                            break;
                        }
                        case 13:
                            pzlActiveScreen.bankList.draw();
                            break;
                        case 14: {
                            int changerState = pzlActiveScreen.screenChanger.state;
                            if (changerState == 0 || changerState == 3) {
                                pzlActiveScreen.board.draw();
                            } else if (changerState == 1 || changerState == 2) {
                                pzlActiveScreen.bankList.draw();
                            }
                            pzlActiveScreen.screenChanger.draw();
                            break;
                        }
                        default:
                            break;
                    }
                }

                MenuGroup dialogStack = pzlActiveScreen.dialogStack;
                // Only the first dialog in the stack is drawn, over the stack's backdrop sprite
                // placed at 0,0.
                if (!dialogStack.empty) {
                    Sprite background = dialogStack.backdrop;
                    if (background != null) {
                        Sprite2DDraw(background.handle, 0.0F, 0.0F);
                    }
                    MenuItem dialog = dialogStack.firstItem;
                    if (!dialog.isIdle()) {
                        RectF bounds = dialog.bounds;
                        float top = bounds.top;
                        int mode = dialog.state;
                        // In dialog states 1 and 3 the animation value shifts the dialog
                        // vertically, and centerY follows the moved top: top + height/2.
                        if (mode == 1 || mode == 3) {
                            top += dialog.animation.value;
                        }
                        float centerX = dialog.bounds.centerX();
                        float centerY = dialog.bounds.height() / 2.0F + top;
                        Transition view = dialog.view;
                        if (view != null) {
                            int viewState = view.currentState;
                            if (viewState != 0 && viewState != -1) {
                                // four additive copies of the rays sprite, a quarter turn apart
                                float angle = view.activeTimeline.getValue(1);
                                // Additive blending makes overlapping ray copies brighten rather
                                // than hide each other. enableAlphaBlend restores alpha blending
                                // before the dialog body is drawn.
                                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
                                Sprite2DDrawRot(view.raysSprite.handle, centerX, centerY, angle);
                                Sprite2DDrawRot(view.raysSprite.handle, centerX, centerY, 90.0F + angle);
                                Sprite2DDrawRot(view.raysSprite.handle, centerX, centerY, 180.0F + angle);
                                Sprite2DDrawRot(view.raysSprite.handle, centerX, centerY, angle + 270.0F);
                                AtlasManager.enableAlphaBlend();
                            }
                        }
                        dialog.prepare();
                        // The background is drawn at the animated centre, so it moves with the
                        // items.
                        Sprite2DDraw(dialog.background.handle, centerX, centerY);
                        MenuParent items = dialog.parent;
                        if (items != null) {
                            items.draw(dialog.bounds, 0.0F, dialog.animation.value);
                        }
                        // The items start at the animated top plus scrollOffset.
                        dialog.drawItems(top + dialog.scrollOffset);
                    }
                }
                // The waiting label dims the screen and blocks input while it is visible.
                Label waitLabel = pzlActiveScreen.loadingLabel;
                if (waitLabel != null && waitLabel.visible) {
                    Sprite2DDraw(waitLabel.background.handle, 0.0F, 0.0F);
                    MyStringDrawLinesAll(waitLabel.text.handle, screenWidth / 2, screenHeight / 2, 3);
                }
            }
            // HUD labels sit one textSize above the ad banner: 1920 - 150 - 67.2 = 1702.8.
            float bottomY = screenHeight - activity.adConfig.getBannerHeight() - textSize;
            // The FPS label is drawn at the left edge of the HUD line.
            if (showFps) fpsText.draw(0.0F, bottomY, 0, 4);
            if (AdConfig.adsEnabled)
                {
                    // The AD label is drawn at half the screen width on the same HUD line.
                    adText.draw(screenWidth / 2, bottomY, 0, 1);
                }
            // The label is built at the next whole second after the timer is switched on.
            if (showTimer && timerText != null) timerText.draw(screenWidth, bottomY, 0, 8);
            if (touchRecording && TouchPoints.touchState != 0) {
                PointF[] points = TouchPoints.points;
                float x = points[0].x;
                float y = points[0].y;
                throw null;
            }
        }
    }

}
