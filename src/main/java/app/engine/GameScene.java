/*
 * Base for game screens: subclasses supply ticking, two-pointer input and back handling, while
 * handleKey sends back to onBack, consumes menu and rejects other keys. The constructor writes the
 * screen bounds into static fields shared by every scene and enables GL blending, so it needs a
 * current GL context.
 */
package app.engine;

import android.opengl.GLES20;
import android.view.KeyEvent;

public abstract class GameScene {


	public abstract void onTick(int elapsed);
	public abstract boolean onFirstPointer(int action, float x, float y);
	public abstract boolean onSecondPointer(int action, float x, float y);
	public abstract boolean onBack();
	
	public final boolean handleKey(final int key) {
		switch(key) {
		case KeyEvent.KEYCODE_BACK:
			return onBack();
		case KeyEvent.KEYCODE_MENU:
			return true;
		}
		return false;
	}
	
	public static int screenLeft, screenTop, screenRight, screenBottom;
	public static float halfWidth, halfHeight;

	public static boolean capNextTick;
	
	public int currentState = -1, pendingState = -1;
	
	public GameScene(int left, int top, int right, int bottom) {
		screenLeft = left;
		screenTop = top;
		screenRight = right;
		screenBottom = bottom;
		halfWidth = (screenRight - screenLeft) /2f;
		halfHeight = (screenBottom - screenTop) /2f;
		GLES20.glEnable(GLES20.GL_BLEND);
	}

}
