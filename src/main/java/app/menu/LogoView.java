/*
 * Plays an intro for a logo, then a glow that moves to a target point where a Button waits.
 * updateState runs a state machine: nextState holds the requested state and is applied at the
 * start of the following call, so each transition takes one frame. _LOGO steps three timelines
 * that fade, size and place the logo parts, and _FLASH pulses the halo once. _FLY moves and
 * rescales the glow to the target, and _GLOW blinks the halo in a loop while updating tapArea.
 * render draws what the current state shows, adding the caller's x offset once the glow has left
 * its start.
 */
package app.menu;

import android.graphics.PointF;

import app.animation.interpolator.Interpolator;
import app.animation.interpolator.KeyframeInterpolator;
import app.animation.interpolator.PropertyAnimator;
import app.animation.interpolator.Tween;
import game.menu.item.BaseWidget;
import game.menu.item.Button;
import graphics.atlas.AtlasManager;
import graphics.atlas.Sprite;
import mobi.teldebex.gamelib.GLView;

public class LogoView {

	/** not started */
	private static final int _NONE = -1,
	/** logo parts come in */
	_LOGO = 0,
	/** halo flashes once */
	_FLASH = 1,
	/** idle */
	_WAIT = 2,
	/** glow moves to its target */
	_FLY = 3,
	/** glow blinks, tap area active */
	_GLOW = 4,
	_MENU = 5;
	private static final int LOGO_MS = 2000;
	/**
	 * Sized and placed to cover the glow at its final scale around targetX and targetY; it is
	 * updated only in _GLOW.
	 */
	public final Button tapArea;
	public final PropertyAnimator fadeTimeline, slideTimeline, colorTimeline;
	/** logo */
	public int logoTexture = -1;
	public final Sprite logoMain, logoLeft, logoRight, logoBottom;
	public final float scale;
	/** glow */
	public int state, nextState, glowTexture = -1;
	public final Sprite glowMain, glowHalo;
	public final PropertyAnimator haloColorTimeline, moveTimeline;
	public final float glowScale, glowBaseScale, targetX, targetY;
	public float centerX, centerY;

	public LogoView(BaseWidget.Listener listener, float cx, float cy, float logoW,
		float globalW, float globalCx, float globalCy) {
		centerX = cx / 2;
		centerY = cy / 2;
		int a = -1;
		logoTexture = a;
		a = AtlasManager.loadAjp("Gui/logo");
		logoTexture = a;
		Sprite logoResult;
		logoMain = logoResult = new Sprite(0, 0);
		logoResult.setFrame(a, 0);
		logoLeft = logoResult = new Sprite(0, 1);
		logoResult.setFrame(a, 0, false, true);
		logoRight = logoResult = new Sprite(0, 0);
		logoResult.setFrame(a, 1);
		logoBottom = logoResult = new Sprite(0, 0);
		logoResult.setFrame(a, 2);
		// Sprite sizes and the offsets used below (201, -72, -151, -164, -174, 19) are all
		// multiplied by this scale; for example, logoW 290 gives 0.5.
		float SCALE = logoW / 580f;
		scale = SCALE;
		GLView.Sprite2DSetScale(logoMain.handle, SCALE);
		GLView.Sprite2DSetScale(logoLeft.handle, SCALE);
		GLView.Sprite2DSetScale(logoRight.handle, SCALE);
		GLView.Sprite2DSetScale(logoBottom.handle, SCALE);
		float logoWidth = logoMain.getWidth();
		PropertyAnimator p = new PropertyAnimator();
		// For slideTimeline, channel 3 is read as the y of the left and main parts, 0 as their
		// width and 1 as their rotation.
		p.setInterpolator(3, new Tween(0, SCALE * 201 + centerY, LOGO_MS,
			1));
		p.setInterpolator(0, new Tween(0, logoWidth, LOGO_MS,
			1));
		p.setInterpolator(1, new Tween(-1230, -90, LOGO_MS, 3));
		slideTimeline = p;
		p = new PropertyAnimator();
		final int FLAG = 0;
		// fadeTimeline moves only the x of the bottom part, from twice cx to 72 scaled units
		// before centerX.
		p.setInterpolator(2, new Tween(cx * 2, SCALE * (-72) + centerX, LOGO_MS,
			FLAG));
		fadeTimeline = p;
		//
		logoResult = logoRight;
		logoWidth = logoResult.getWidth();
		p = new PropertyAnimator();
		// colorTimeline drives the right part: channel 4 is the alpha applied to three logo
		// sprites, 0 its width and 2 its x.
		p.setInterpolator(4, new Tween(0, 255, LOGO_MS, 1));
		p.setInterpolator(0, new Tween(cx, logoWidth, LOGO_MS, 1));
		p.setInterpolator(2, new Tween(0, SCALE * (-151) + centerX, LOGO_MS, 1));
		colorTimeline = p;
		// glow
		state = _NONE;
		// state starts as _NONE, so the first updateState switches to _LOGO before stepping
		// anything.
		nextState = _LOGO;
		a = AtlasManager.loadAjp("Gui/logo_glow2");
		glowTexture = a;
		glowMain = Sprite.create();
		glowMain.setFrame(a, 1);
		glowScale = logoW / glowMain.getBaseWidth() / 0.9453125f;
		GLView.Sprite2DSetScale(glowMain.handle, glowScale);
		glowHalo = Sprite.create();
		glowHalo.setFrame(a, 0);
		GLView.Sprite2DSetScale(glowHalo.handle, glowScale * 1.0578512f);
		// 16777215 is 0xffffff with a zero top byte, the byte that the halo timelines later fill
		// from channel 4.
		GLView.Sprite2DSetColorOne(glowHalo.handle, 16777215);
		p = new PropertyAnimator();
		final int MS = 400;
		// A single flash from 0 up to 128 and back over 400 ms, without looping.
		p.setInterpolator(4, new KeyframeInterpolator(new float[] { 0, 128,
			0 }, MS, false));
		haloColorTimeline = p;
		glowBaseScale = globalW / glowMain.getBaseWidth();
		targetX = globalCx;
		targetY = globalCy;
		p = new PropertyAnimator();
		final int MS2 = 800;
		p.setInterpolator(2, new Tween(centerX, targetX, MS2, 1));
		p.setInterpolator(3, new Tween(centerY, targetY, MS2, 3));
		p.setInterpolator(4, new Tween(255, 0, MS2, 1));
		p.setInterpolator(0, new Tween(glowScale, glowBaseScale, MS2, 1));
		moveTimeline = p;
		float size = glowMain.getBaseWidth() * glowBaseScale;
		float h = glowMain.getBaseHeight() * glowBaseScale;
		// The offset is the target less half the scaled glow width and height, so the button box
		// is centred on the target.
		PointF qp = new PointF(targetX - size / 2, targetY - h / 2);
		Button g = new Button(listener, size, h, 0f, 0, false, 0f);
		g.nextState = 50;
		g.offset.set(qp.x, qp.y);
		tapArea = g;
		tapArea.actionId = 2006;
	}

	public int updateState(int dt) {
		int state0 = state;
		int state2 = nextState;
		if (state0 != state2) {
			// The logo atlas is freed on entering _FLASH; from then on only the glow sprites are
			// drawn.
			if (state2 == _FLASH) {
				AtlasManager.freeAtlas(logoTexture);
				logoTexture = -1;
			}
			state = nextState;
		}
		state2 = state;
		if (state2 == _LOGO) {
			// The updates run as separate statements rather than one && chain, so every timeline
			// is stepped on every frame.
			boolean finished = colorTimeline.update(dt);
			boolean value = slideTimeline.update(dt);
			finished &= value;
			value = fadeTimeline.update(dt);
			finished &= value;
			//
			int ALPHA = (int) colorTimeline.getValue(4) << 24 | 0xffffff;
			GLView.Sprite2DSetColorOne(logoRight.handle, ALPHA);
			GLView.Sprite2DSetColorOne(logoLeft.handle, ALPHA);
			GLView.Sprite2DSetColorOne(logoMain.handle, ALPHA);
			//
			float ww, v;
			ww = colorTimeline.getValue(0);
			logoRight.setWidth(ww);
			v = slideTimeline.getValue(0);
			logoLeft.setWidth(v);
			logoMain.setWidth(v);
			//
			if (finished) nextState = _FLASH;
		} else if (state2 == _FLASH) {
			boolean goFlip = haloColorTimeline.update(dt);
			int ALPHA = (int) haloColorTimeline.getValue(4) << 24 | 0xffffff;
			GLView.Sprite2DSetColorOne(glowHalo.handle, ALPHA);
			// _WAIT has no branch here and nextState is public, so the glow stays still until
			// nextState is changed.
			if (goFlip) nextState = _WAIT;
		} else if (state2 == _FLY) {
			boolean finished = moveTimeline.update(dt);
			centerX = moveTimeline.getValue(2);
			centerY = moveTimeline.getValue(3);
			float r = moveTimeline.getValue(0);
			GLView.Sprite2DSetScale(glowMain.handle, r);
			GLView.Sprite2DSetScale(glowHalo.handle, r * 1.0578512f);
			// On finish the position and scale snap to the exact targets, and the halo timeline is
			// replaced with a looping 255, 0, 255 blink over 1600 ms, which _GLOW then steps.
			if (finished) {
				centerX = targetX;
				centerY = targetY;
				GLView.Sprite2DSetScale(glowMain.handle, glowBaseScale);
				GLView.Sprite2DSetScale(glowHalo.handle, glowBaseScale * 1.0578512f);
				final float[] P = { 255, 0, 255 };
				final boolean DO_LOOP = true;
				// halo blinks in a loop
				Interpolator x = new KeyframeInterpolator(P, 1600,
					DO_LOOP);
				haloColorTimeline.setInterpolator(4, x);
				nextState = _GLOW;
			}
		} else if (state2 == _GLOW) {
			haloColorTimeline.update(dt);
			// Adding 16777215 gives the same result as or-ing it, because the shift leaves the low
			// 24 bits at zero.
			int ALPHA = ((int) haloColorTimeline.getValue(4) << 24) + 16777215;
			GLView.Sprite2DSetColorOne(glowHalo.handle, ALPHA);
			tapArea.update(dt);
		} else if (state2 == _MENU) {
			// _MENU steps moveTimeline again but copies only its x, and returns to _GLOW when it
			// reports finished.
			boolean finished = moveTimeline.update(dt);
			centerX = moveTimeline.getValue(2);
			if (finished) {
				nextState = _GLOW;
			}
		}
		return state;
	}

	/** 播放动画 */
	public void render(float cx) {
		final int state2 = state;
		if (state2 == _LOGO) {
			// When the logo atlas handle is -1, only the glow is drawn.
			if (logoTexture == -1) {
				drawGlow(centerX, centerY);
			} else {
				float CENTER_X = centerX, CENTER_Y = centerY;
				Sprite s = logoRight;
				float x = colorTimeline.getValue(2);
				GLView.Sprite2DDraw(s.handle, x, CENTER_Y + (19 * scale));
				s = logoLeft;
				float y = slideTimeline.getValue(3);
				float rot = slideTimeline.getValue(1);
				GLView.Sprite2DDrawRot(s.handle, CENTER_X + (scale * (-164)) + 0, y, rot);
				s = logoMain;
				y = slideTimeline.getValue(3);
				rot = slideTimeline.getValue(1);
				GLView.Sprite2DDrawRot(s.handle, CENTER_X + (scale * (-164)) + (-1), y, rot);
				s = logoBottom;
				x = fadeTimeline.getValue(2);
				GLView.Sprite2DDraw(s.handle, x, CENTER_Y + (scale * (-174)));
			}
		} else if (state2 == _FLASH || state2 == _WAIT) {
			drawGlow(centerX, centerY);
		} else if (state2 == _FLY || state2 == _GLOW || state2 == _MENU) {
			// From _FLY on, the glow is shifted by the caller's cx.
			drawGlow(centerX + cx, centerY);
		}
	}

	/**
	 * The halo is drawn first, so the main glow appears on top of it.
	 */
	public final void drawGlow(float x, float y) {
		GLView.Sprite2DDraw(glowHalo.handle, x, y);
		GLView.Sprite2DDraw(glowMain.handle, x, y);
	}

}
