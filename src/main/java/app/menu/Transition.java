/*
 * Holds the timelines and state bookkeeping for a rays sprite: a one-off open timeline, a looping
 * timeline and an empty dismiss timeline. activeTimeline starts null. setState queues a requested
 * screen only when it differs from currentState.
 */
package app.menu;

import app.animation.interpolator.KeyframeInterpolator;
import app.animation.interpolator.PropertyAnimator;
import app.animation.interpolator.Tween;
import graphics.atlas.Sprite;

public class Transition {
	private static final int JUMP_DURATION=400;
	public int pendingState = -1;
	public int currentState = -1;
	public int prevState = -1;
	public final Sprite raysSprite = new Sprite(1, 1);
	/**
	 * Atlas of the rays sprite, loaded when the dialog is first laid out.
	 */
	public int textureId = -1;
	public final float halfHeight;
	public final PropertyAnimator openTimeline;
	public final PropertyAnimator loopTimeline;
	public final PropertyAnimator dismissTimeline;
	public PropertyAnimator activeTimeline;
	public Transition(float height) {
		halfHeight=height/2;
		openTimeline=new PropertyAnimator();
		// Slot 0 rises from 0 to 1 and slot 1 from -90 to 0 over JUMP_DURATION, while slot 4 stays
		// at 60.
		openTimeline.setInterpolator(0, new Tween(0f, 1f, JUMP_DURATION, 1));
		openTimeline.setInterpolator(1, new Tween(-90, 0, JUMP_DURATION, 0));
		openTimeline.setInterpolator(4, new Tween(60, 60, JUMP_DURATION, 0));
		
		loopTimeline=new PropertyAnimator();
		// Slot 0 dips to 0.8 twice per looping span of 8000, with key times given as fractions of
		// that span. Slot 1 runs from 0 to 720 over the same loop, and slot 4 cycles through its
		// keyframes every 1600.
		loopTimeline.setInterpolator(0, new KeyframeInterpolator(new float[] { 1, 1, 0.8f, 1, 1, 0.8f, 1 }, new double[] { 0.4,  0.475,  0.55,  0.85,  0.925, 1 }, 2000*4, true));
		loopTimeline.setInterpolator(1, new Tween(0, 720, 2000*4, true));
		loopTimeline.setInterpolator(4, new KeyframeInterpolator(new float[] { 60, 60, 0, 60,60, 60, 0 }, 400*4, true));
		dismissTimeline=new PropertyAnimator();
		activeTimeline=null;
	}
	public void setState(int screen){
		if (screen != currentState) {
			// Requesting the current state does nothing, and a later request overwrites one that
			// has not yet been applied.
			pendingState = screen;
		}		
	}
}
