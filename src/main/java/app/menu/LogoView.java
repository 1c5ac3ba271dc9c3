package app.menu;

import android.graphics.PointF;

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
	public final Button tapArea;
	public final PropertyAnimator bottomSlideTimeline, slideTimeline, colorTimeline;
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

	public LogoView(BaseWidget.Listener listener, float screenWidth, float screenHeight, float logoW,
		float targetWidth, float targetCenterX, float targetCenterY) {
		// The stored centre is half of screenWidth and screenHeight.
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
		int textureId = AtlasManager.loadAjp("Gui/logo");
		logoTexture = textureId;
		Sprite logoResult;
		logoMain = logoResult = new Sprite(0, 0);
		logoResult.setFrame(textureId, 0);
		logoLeft = logoResult = new Sprite(0, 1);
		logoResult.setFrame(textureId, 0, false, true);
		logoRight = logoResult = new Sprite(0, 0);
		logoResult.setFrame(textureId, 1);
		logoBottom = logoResult = new Sprite(0, 0);
		logoResult.setFrame(textureId, 2);
		// Artwork offsets below are multiplied by scale, so they are in units where the logo is
		// 580 wide. For example, logoW 290 gives scale 0.5, and 201 becomes 100.5.
		scale = logoW / 580f;
		GLView.Sprite2DSetScale(logoMain.handle, scale);
		GLView.Sprite2DSetScale(logoLeft.handle, scale);
		GLView.Sprite2DSetScale(logoRight.handle, scale);
		GLView.Sprite2DSetScale(logoBottom.handle, scale);
		float logoWidth = logoMain.getWidth();
		PropertyAnimator p = new PropertyAnimator();
		p.setInterpolator(3, new Tween(0, scale * 201 + centerY, LOGO_MS,
			1));
		p.setInterpolator(0, new Tween(0, logoWidth, LOGO_MS,
			1));
		p.setInterpolator(1, new Tween(-1230, -90, LOGO_MS, 3));
		slideTimeline = p;
		p = new PropertyAnimator();
		p.setInterpolator(2, new Tween(screenWidth * 2, scale * (-72) + centerX, LOGO_MS,
			0));
		bottomSlideTimeline = p;
		//
		logoWidth = logoRight.getWidth();
		p = new PropertyAnimator();
		p.setInterpolator(4, new Tween(0, 255, LOGO_MS, 1));
		p.setInterpolator(0, new Tween(screenWidth, logoWidth, LOGO_MS, 1));
		p.setInterpolator(2, new Tween(0, scale * (-151) + centerX, LOGO_MS, 1));
		colorTimeline = p;
		// glow
		state = _NONE;
		nextState = _LOGO;
		textureId = AtlasManager.loadAjp("Gui/logo_glow2");
		glowTexture = textureId;
		glowMain = Sprite.create();
		glowMain.setFrame(textureId, 1);
		// The glow is made 1 / 0.9453125 times as wide as logoW.
		glowScale = logoW / glowMain.getBaseWidth() / 0.9453125f;
		GLView.Sprite2DSetScale(glowMain.handle, glowScale);
		glowHalo = Sprite.create();
		glowHalo.setFrame(textureId, 0);
		// The halo's scale stays 1.0578512 times the glow's, here and during _FLY.
		GLView.Sprite2DSetScale(glowHalo.handle, glowScale * 1.0578512f);
		GLView.Sprite2DSetColorOne(glowHalo.handle, 16777215);
		p = new PropertyAnimator();
		final int MS = 400;
		p.setInterpolator(4, new KeyframeInterpolator(new float[] { 0, 128,
			0 }, MS, false));
		haloColorTimeline = p;
		glowBaseScale = targetWidth / glowMain.getBaseWidth();
		targetX = targetCenterX;
		targetY = targetCenterY;
		p = new PropertyAnimator();
		final int MS2 = 800;
		p.setInterpolator(2, new Tween(centerX, targetX, MS2, 1));
		p.setInterpolator(3, new Tween(centerY, targetY, MS2, 3));
		p.setInterpolator(4, new Tween(255, 0, MS2, 1));
		p.setInterpolator(0, new Tween(glowScale, glowBaseScale, MS2, 1));
		moveTimeline = p;
		float size = glowMain.getBaseWidth() * glowBaseScale;
		float h = glowMain.getBaseHeight() * glowBaseScale;
		// The tap area covers the glow at its final position and base scale, with its top-left at
		// the target minus half the size.
		PointF topLeft = new PointF(targetX - size / 2, targetY - h / 2);
		Button button = new Button(listener, size, h, 0f, 0, false, 0f);
		button.nextState = 50;
		button.offset.set(topLeft.x, topLeft.y);
		tapArea = button;
		tapArea.actionId = 2006;
	}

	public int updateState(int dt) {
		int oldState = state;
		int newState = nextState;
		// A pending nextState takes effect at the start of the next call, and that state's branch
		// then runs in the same call.
		if (oldState != newState) {
			// Entering _FLASH releases the logo atlas. render's _LOGO branch draws the glow
			// instead whenever logoTexture is -1.
			if (newState == _FLASH) {
				AtlasManager.freeAtlas(logoTexture);
				logoTexture = -1;
			}
			state = nextState;
		}
		newState = state;
		if (newState == _LOGO) {
			boolean finished = colorTimeline.update(dt);
			finished &= slideTimeline.update(dt);
			finished &= bottomSlideTimeline.update(dt);
			//
			int tint = (int) colorTimeline.getValue(4) << 24 | 0xffffff;
			GLView.Sprite2DSetColorOne(logoRight.handle, tint);
			GLView.Sprite2DSetColorOne(logoLeft.handle, tint);
			GLView.Sprite2DSetColorOne(logoMain.handle, tint);
			//
			logoRight.setWidth(colorTimeline.getValue(0));
			float width = slideTimeline.getValue(0);
			logoLeft.setWidth(width);
			logoMain.setWidth(width);
			//
			if (finished) nextState = _FLASH;
		} else if (newState == _FLASH) {
			// The halo flashes 0 → 128 → 0 once over 400 ms.
			boolean flashDone = haloColorTimeline.update(dt);
			int tint = (int) haloColorTimeline.getValue(4) << 24 | 0xffffff;
			GLView.Sprite2DSetColorOne(glowHalo.handle, tint);
			// Nothing in this class leaves _WAIT, so the view stays there until nextState is set
			// from outside.
			if (flashDone) nextState = _WAIT;
		} else if (newState == _FLY) {
			boolean finished = moveTimeline.update(dt);
			centerX = moveTimeline.getValue(2);
			centerY = moveTimeline.getValue(3);
			float currentScale = moveTimeline.getValue(0);
			GLView.Sprite2DSetScale(glowMain.handle, currentScale);
			GLView.Sprite2DSetScale(glowHalo.handle, currentScale * 1.0578512f);
			// Snaps to the exact target and base scale so the end state does not depend on the
			// last tween frame.
			if (finished) {
				centerX = targetX;
				centerY = targetY;
				GLView.Sprite2DSetScale(glowMain.handle, glowBaseScale);
				GLView.Sprite2DSetScale(glowHalo.handle, glowBaseScale * 1.0578512f);
				// halo blinks in a loop
				// Replaces the one-shot flash with a looping 255 → 0 → 255 blink over 1600 ms.
				haloColorTimeline.setInterpolator(4, new KeyframeInterpolator(new float[] { 255, 0, 255 }, 1600,
					true));
				nextState = _GLOW;
			}
		} else if (newState == _GLOW) {
			haloColorTimeline.update(dt);
			// Adding 16777215 gives the same result as OR-ing 0xffffff, because the shifted alpha
			// has zero low bits.
			int tint = ((int) haloColorTimeline.getValue(4) << 24) + 16777215;
			GLView.Sprite2DSetColorOne(glowHalo.handle, tint);
			tapArea.update(dt);
		} else if (newState == _MENU) {
			// _MENU reuses moveTimeline but follows only its x value.
			boolean finished = moveTimeline.update(dt);
			centerX = moveTimeline.getValue(2);
			if (finished) {
				nextState = _GLOW;
			}
		}
		return state;
	}

	/** Draws the animation's current frame. */
	public void render(float offsetX) {
		if (state == _LOGO) {
			if (logoTexture == -1) {
				drawGlow(centerX, centerY);
			} else {
				float x = colorTimeline.getValue(2);
				GLView.Sprite2DDraw(logoRight.handle, x, centerY + (19 * scale));
				float y = slideTimeline.getValue(3);
				float rot = slideTimeline.getValue(1);
				GLView.Sprite2DDrawRot(logoLeft.handle, centerX + (scale * (-164)), y, rot);
				y = slideTimeline.getValue(3);
				rot = slideTimeline.getValue(1);
				GLView.Sprite2DDrawRot(logoMain.handle, centerX + (scale * (-164)) + (-1), y, rot);
				x = bottomSlideTimeline.getValue(2);
				GLView.Sprite2DDraw(logoBottom.handle, x, centerY + (scale * (-174)));
			}
		} else if (state == _FLASH || state == _WAIT) {
			drawGlow(centerX, centerY);
		} else if (state == _FLY || state == _GLOW || state == _MENU) {
			// The offset is added only once the glow has left the logo position.
			drawGlow(centerX + offsetX, centerY);
		}
	}

	public final void drawGlow(float x, float y) {
		GLView.Sprite2DDraw(glowHalo.handle, x, y);
		GLView.Sprite2DDraw(glowMain.handle, x, y);
	}

}
