/*
 * Draws a button showing a sprite and the number that TileCache.countSeen reports for one pack, in
 * one of two layouts chosen once in the constructor. The animated layout puts the sprite and
 * number on a round button and scales them in and out, while the other places the number beside
 * the sprite and slides the widget along channel 2. draw reads the show/hide animation in states
 * 20 and 40 and the pulse animator in state 50, and onHold, onFadeIn and onFadeOut resize the
 * sprites and label to the same scale. updateValue refreshes the number and rebuilds the label
 * only when the count has changed.
 */
package app.menu;

import android.graphics.PointF;

import graphics.atlas.AtlasManager;
import graphics.atlas.Sprite;
import app.animation.interpolator.KeyframeInterpolator;
import app.animation.interpolator.PropertyAnimator;
import app.animation.interpolator.Tween;
import app.font.TextLabel;
import app.game.PuzzleGame;
import app.puzzle.tiles.TileCache;
import game.menu.item.BaseWidget;
import mobi.nullkm.mixedpuzzles.R;
import mobi.teldebex.gamelib.GLView;

public class CounterButton extends BaseWidget {

	public final PuzzleGame game;
	public final boolean animated;
	public final Sprite buttonSprite;
	public final Sprite elemSprite;
	public final float elemHeight;
	public final PointF elemOffset;
	public final PropertyAnimator animator;
	public boolean animating;
	public TextLabel valueLabel;
	public final float valueWidth;
	public final PointF valueOffset;
	public final int packIndex;
	public int shownValue;

	public CounterButton(PuzzleGame game, Listener listener, float width,
			float height, int packIndex, boolean animated) {
		super(width, height, true, false, listener);
		this.game = game;
		this.animated = animated;
		this.packIndex = packIndex;

		// The inner margins are 5% of the height at the top and bottom, and 25% (animated) or 5%
		// of the width on each side. The local width and height shrink to this inner box, while
		// this.width and this.height keep the full size; for example, a 200x100 animated button
		// leaves a 100x90 box.
		float offH = height * 0.05f;
		float offW = (animated ? 0.25f : 0.05f) * width;
		width -= 2 * offW;
		height -= 2 * offH;

		int elemAtlasIndex = AtlasManager.loadAjp("Gui/elems");
		elemSprite = Sprite.create();
		elemSprite.setFrame(elemAtlasIndex, 0);
		elemSprite.fitInto(width, height);
		float elemWidth = elemSprite.getWidth();
		elemHeight = elemSprite.getHeight();

		buttonSprite = Sprite.create();
		// The button image is loaded at the full widget size, not at the inner box size.
		buttonSprite.loadDrawable(animated ? R.drawable.btn_circ : R.drawable.btn_hor,
				(int) this.width, (int) this.height);

		animating = false;

		if (animated) {
			elemOffset = new PointF(0, 0.15f * this.height);

			// The label is sized for the two-digit string "88", fitted into 60% of the height left
			// under the sprite.
			valueWidth = TextLabel.measure("88", 1, width,
					(height - elemHeight) * 0.6f, 1).width;
			valueOffset = new PointF(0, -this.height / 4f);

			showAnim = new PropertyAnimator();
			// In this layout channel 0 is the scale: showing grows it from 0 to 1 over 400, and
			// hiding shrinks it back.
			showAnim.setInterpolator(0, new Tween(0f, 1f, 400, 4));
			showAnim.reset();

			hideAnim = new PropertyAnimator();
			hideAnim.setInterpolator(0, new Tween(1f, 0f, 400, 2));
			hideAnim.reset();

			animator = new PropertyAnimator();

			// The pulse scales channel 0 through 1, 1.25, 0.5 and back to 1 over 1000. Channel 3
			// shakes the vertical offset by up to an eighth of the width during the middle of the
			// run.
			animator.setInterpolator(0, new KeyframeInterpolator(new float[] { 1f, 1.25f,
					0.5f, 1f, 1f }, new double[] { 0.1, 0.2, 0.35, 1 }, 1000,
					true));
			animator.values[4] = 1;

			animator.setInterpolator(3, new KeyframeInterpolator(new float[] { 0f, 0f,
					-this.width / 8f, this.width / 8f, -this.width / 16f, 0f,
					0f }, new double[] { 0.33, 0.375, 0.5, 0.583, 0.66, 1 },
					1000, true));
		} else {
			// The number gets the inner width left over beside the sprite, less one more margin.
			// The offsets are relative to the widget centre, because draw adds half the size
			// before drawing.
			float maxValueWidth = width - elemWidth - offW;
			elemOffset = new PointF(this.width - offW - elemWidth / 2f
					- this.width / 2f, this.height - offH - elemHeight / 2f
					- this.height / 2f);
			valueWidth = 0.85f * TextLabel.measure("88", 1,
					maxValueWidth, height, 1).width;
			valueOffset = new PointF(offW + maxValueWidth / 2f - this.width / 2,
					offH + height / 2f - this.height / 2f);

			showAnim = new PropertyAnimator();
			// Instead of scaling, this layout slides channel 2 from a full width away to 0.
			// Channel 0 is pinned to 1, so draw keeps the scale at 1.
			showAnim.setInterpolator(2, new Tween(this.width, 0f, 400, 4));
			showAnim.values[0] = 1;
			showAnim.reset();

			hideAnim = new PropertyAnimator();
			hideAnim.setInterpolator(2, new Tween(0f, this.width, 400, 2));
			hideAnim.values[0] = 1;
			hideAnim.reset();

			animator = null;
		}

		// The -1 start value makes the constructor's updateValue call build valueLabel for any
		// non-negative count. draw and the fade handlers use valueLabel, so it must exist once
		// construction ends.
		shownValue = -1;
		updateValue();
	}

	@Override
	public void draw(float dx, float dy) {
		float scale = 1f;
		// states 20 and 40 are driven by the show/hide animation
		if (state == 20 || state == 40) {
			dx += currentAnim.getValue(2);
			dy += currentAnim.getValue(3);
			scale = currentAnim.getValue(0);
		} else if (animating && state == 50) {
			scale = animator.getValue(0);
			dy += animator.getValue(3);
		}
		dx += this.width / 2f;
		dy += this.height / 2f;
		GLView.Sprite2DDraw(buttonSprite.handle, dx, dy);
		GLView.Sprite2DDraw(elemSprite.handle, dx + scale * elemOffset.x, dy + scale
				* elemOffset.y);
		GLView.MyStringDrawLinesAll(valueLabel.handle, dx + scale * valueOffset.x, dy
				+ scale * valueOffset.y, 3);
	}

	@Override
	public void onHold(int elapsed) {
		if (animating) {
			animator.update(elapsed);
			float scale = animator.getValue(0);
			buttonSprite.setHeight(height * scale);
			elemSprite.setHeight(elemHeight * scale);
			valueLabel.setSize(valueWidth * scale);
		}
	}

	@Override
	public void onFadeIn(int delta, boolean finished) {
		if (animated) {
			float scale = currentAnim.getValue(0);
			buttonSprite.setHeight(height * scale);
			elemSprite.setHeight(elemHeight * scale);
			valueLabel.setSize(valueWidth * scale);
		}
	}

	@Override
	public void onFadeOut(int delta, boolean finished) {
		if (animated) {
			float scale = currentAnim.getValue(0);
			buttonSprite.setHeight(height * scale);
			elemSprite.setHeight(elemHeight * scale);
			valueLabel.setSize(valueWidth * scale);
			if (finished)
				game.levelScene.bankRack.open();
			GLView.Sprite2DSetColorOne(buttonSprite.handle, -1);
		}
	}

	public final void updateValue() {
		int newValue = TileCache.countSeen(packIndex);
		if (shownValue != newValue) {
			shownValue = newValue;
			// The label is created at a fixed size and then scaled to valueWidth, so every count
			// is fitted to the width measured for "88".
			valueLabel = new TextLabel(new StringBuilder("")
					.append(shownValue).toString(), 1,
					100, 1, 100f);
			GLView.MyStringSetColor(valueLabel.handle, -10079488);
			valueLabel.setSize(valueWidth);
		}
	}

}
