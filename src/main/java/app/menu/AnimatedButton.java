/*
 * Button widget with a drawable face and a width-scaled frame sprite drawn on top of it, both
 * centred on one point. Their heights grow and shrink with the show and hide tweens, and while the
 * button is pressed they loop a pulse that scales them and wobbles them vertically. Track 0 of
 * BaseWidget's current animation drives onFadeIn and onFadeOut. pressAnim is advanced only by
 * onHold, and only while pressed is set. setPressed restarts the pulse on a new press and restores
 * the base heights on release.
 */
package app.menu;

import app.animation.interpolator.KeyframeInterpolator;
import app.animation.interpolator.PropertyAnimator;
import app.animation.interpolator.Tween;
import app.game.PuzzleGame;
import game.menu.item.BaseWidget;
import graphics.atlas.AtlasManager;
import graphics.atlas.Sprite;
import mobi.nullkm.mixedpuzzles.R;
import mobi.teldebex.gamelib.GLView;

public class AnimatedButton extends BaseWidget {
	public final PuzzleGame game;
	public final Sprite buttonSprite;
	public final Sprite frameSprite;
	public final float frameHeight;
	public boolean pressed;
	public final PropertyAnimator pressAnim;

	public AnimatedButton(final PuzzleGame game, final Listener listener, final float width, final float height) {
		super(width, height, true, false, listener);
		this.game = game;
		int elemAtlasIndex = AtlasManager.loadAjp("Gui/elems");
		frameSprite = Sprite.create();
		frameSprite.setFrame(elemAtlasIndex, 1);
		// updateSize runs before frameHeight is read, so the stored height already includes the
		// width-matching scale.
		float frameScale = width / frameSprite.getWidth();
		GLView.Sprite2DSetScale(frameSprite.handle, frameScale);
		frameSprite.updateSize();
		frameHeight = frameSprite.getHeight();
		buttonSprite = Sprite.create();
		buttonSprite.loadDrawable(R.drawable.btn_cp2, (int) this.width, (int) this.height);
		pressed = false;
		final PropertyAnimator fadeInTween = new PropertyAnimator();
		// onFadeIn and onFadeOut read track 0 as a height factor, so the button grows from zero
		// height and the hide tween shrinks it back.
		fadeInTween.setInterpolator(0, new Tween(0, 1, 400, 4));
		showAnim = fadeInTween; fadeInTween.reset();
		final PropertyAnimator fadeOutTween = new PropertyAnimator();
		fadeOutTween.setInterpolator(0, new Tween(1, 0, 400, 2));
		hideAnim = fadeOutTween; fadeOutTween.reset();
		// press pulse: scale keyframes on track 0, vertical wobble on track 3
		final PropertyAnimator anim = new PropertyAnimator();
		// Track 0 is the pulse's height factor: within each 1000-long cycle it swells to 1.25,
		// squeezes to 0.5 and settles back at 1.
		anim.setInterpolator(0, new KeyframeInterpolator(new float[]{1, 1.25f, 0.5f, 1, 1},
				new double[]{0.1, 0.2, 0.35, 1}, 1000, true));
		anim.values[4] = 1f;
		// Track 3 is a vertical offset in eighths of the width: for width 160 it swings to -20,
		// +20 and -10 before returning to 0.
		anim.setInterpolator(3, new KeyframeInterpolator(new float[]{0, 0, -width / 8, width / 8, -width / 16, 0, 0},
				new double[]{0.33, 0.375, 0.5, 0.583, 0.66, 1}, 1000, true));
		pressAnim = anim;
	}

	@Override public void draw(float x, float y) {
		// In states 20 and 40, tracks 2 and 3 of the current animation shift the button. In state
		// 50, only a pressed button wobbles.
		if (state == 20 || state == 40) {
			x += currentAnim.getValue(2);
			y += currentAnim.getValue(3);
		} else if (pressed && state == 50) {
			y += pressAnim.getValue(3);
		}
		x += width / 2;
		y += height / 2;
		GLView.Sprite2DDraw(buttonSprite.handle, x, y);
		GLView.Sprite2DDraw(frameSprite.handle, x, y);
	}

	@Override public void onFadeIn(int delta, boolean finished) {
		float scale = currentAnim.getValue(0);
		buttonSprite.setHeight(height * scale);
		frameSprite.setHeight(scale * frameHeight);
	}

	@Override public void onFadeOut(int delta, boolean finished) {
		float scale = currentAnim.getValue(0);
		buttonSprite.setHeight(height * scale);
		frameSprite.setHeight(scale * frameHeight);
		// Only a finished fade-out highlights the bank rack.
		if (finished) game.levelScene.bankRack.setActive(true);
		GLView.Sprite2DSetColorOne(buttonSprite.handle, 0xFFFFFFFF); // reset tint
	}

	// ---- press pulse ----
	@Override public void onHold(int frameDelta) {
		if (pressed) {
			pressAnim.update(frameDelta);
			float scale = pressAnim.getValue(0);
			buttonSprite.setHeight(height * scale);
			frameSprite.setHeight(scale * frameHeight);
		}
	}

	public void setPressed(boolean active) {
		if (active) {
			// Repeated setPressed(true) calls leave a running pulse alone, so only a fresh press
			// restarts it.
			if (! pressed) {
				pressAnim.reset(); // restart the pulse when pressing begins
			}
			pressed = true;
		} else {
			pressed = false;
			// onHold may have left the sprites mid-pulse, so release restores the unscaled
			// heights.
			buttonSprite.setHeight(height);
			frameSprite.setHeight(frameHeight);
		}
	}
}
