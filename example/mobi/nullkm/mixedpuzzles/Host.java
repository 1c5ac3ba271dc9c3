/*
 * Drives MainActivity under Robolectric the way a device would. The constructor creates the
 * activity and hands its renderer a 720×1280 surface. Every later step goes through frame(): it
 * moves the clock 16 ms, drains the main looper, waits until the GL thread reaches a queued
 * marker, then calls onDrawFrame directly on this thread. Taps, drags and back presses send their
 * events and run a frame after each one, so the game handles each event before the next arrives.
 */
package mobi.nullkm.mixedpuzzles;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.engine.GameScene;
import mobi.teldebex.gamelib.GLView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the game under Robolectric: it builds MainActivity, gives the GL view
 * its surface, runs frames and delivers touches and back presses. It draws nothing.
 */
public class Host {
    public static final int WIDTH = 720, HEIGHT = 1280, FRAME_MS = 16;

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final GLView view;
    public final GLView.GameRenderer renderer;

    public Host() {
        // Sends android.util.Log output to standard output.
        ShadowLog.stream = System.out;
        // The device plays any music file the game opens, as a one-hour clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // setup() takes the activity through create, start and resume before its glView is read.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        view = activity.glView;
        // The renderer is read by reflection from GLView's private field mRenderer, so the host
        // can call it directly.
        renderer = ReflectionHelpers.getField(view, "mRenderer");
        // The surface callbacks are made by hand, once and before any frame, with null GL
        // arguments and a WIDTH×HEIGHT surface.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
    }

    /** The game's current screen number, -1 before the first frame. */
    public int screen() {
        GameScene scene = GLView.activeScreen;
        return scene == null ? -1 : scene.currentState;
    }

    /** One frame: the clock moves on, the UI thread and the GL thread's queue run, then a draw. */
    public void frame() {
        // Moves the clock on by FRAME_MS, so time-based game code sees 16 ms pass each frame.
        SystemClock.sleep(FRAME_MS);
        shadowOf(Looper.getMainLooper()).idle();
        // The marker runs after everything queued on the GL thread before it. Once it counts down,
        // earlier queued work such as touches has run. The wait is capped at 10 s.
        final CountDownLatch marker = new CountDownLatch(1);
        view.queueEvent(marker::countDown);
        try {
            if (!marker.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("GL thread stalled");
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Drawn after the queue has drained, so the frame shows the effect of every delivered
        // event.
        renderer.onDrawFrame(null);
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    /** Runs frames until the game shows the given screen; false if it does not within max frames. */
    public boolean until(int screen, int max) {
        // Checks the screen before each frame, so a screen already showing costs no frame. E.g.
        // until(7, 100) stops after the first frame that leaves screen() at 7, or after 100
        // frames.
        for (int i = 0; i < max && screen() != screen; i++) frame();
        return screen() == screen;
    }

    /** One touch event at (x, y): MotionEvent.ACTION_DOWN, ACTION_MOVE or ACTION_UP. */
    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime; meta state is 0.
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(ev);
        // The event goes back to the pool once dispatched.
        ev.recycle();
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frame();
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    /** Presses at (x1,y1), moves in steps to (x2,y2), one frame each, and lifts there. */
    public void drag(float x1, float y1, float x2, float y2, int steps) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        frame();
        for (int i = 1; i <= steps; i++) {
            // Point i of steps along the straight line. E.g. from (0,0) to (100,0) in 4 steps the
            // moves go to x 25, 50, 75 and 100, so the last move is already at the end point. With
            // steps 0 no move is sent.
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
            frame();
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        frame();
    }

    public void back() {
        // Both down and up are delivered before the single frame runs.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frame();
    }
}
