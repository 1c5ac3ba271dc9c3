/*
 * Draws a button with a sprite, a "done/total" progress line and an mm:ss time taken from
 * TileCache and the game's hint seconds, in one of two layouts chosen once in the constructor.
 * Both layouts slide in and out along channel 2. The animated one also has a black backdrop and a
 * pulse animator that setAnimating starts and stops. onHold and onAppear call updateTime, which
 * rebuilds the time label only when the seconds change and then calls updateProgress, so the
 * progress label is refreshed only on those same ticks. Once the count reaches the total, draw
 * shows only the centred sprite.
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

public class TimerButton extends BaseWidget {

	public final PuzzleGame game;
	public final boolean animated;
	public final Sprite buttonSprite;
	public final Sprite elemSprite;
	public final float elemHeight;
	public final PointF elemOffset;
	public final PropertyAnimator animator;
	public boolean animating;
	public final Sprite background;
	public TextLabel progressLabel;
	public TextLabel timeLabel;
	public final float progressWidth, timeWidth;
	public final PointF progressOffset, timeOffset;
	public int lastCount, lastSeconds;

	public TimerButton(PuzzleGame game, Listener listener, float width,
			float height, int index, boolean animated) {
		super(width, height, true, false, listener);
		this.game = game;
		this.animated = animated;

		// The margin is 5% of the shorter side on every edge. The local width and height become
		// the inner box, while this.width and this.height keep the full size.
		float offset = Math.min(width, height) * 0.05f;
		width -= 2 * offset;
		height -= 2 * offset;

		int elemAtlasIndex = AtlasManager.loadAjp("Gui/elems");
		elemSprite = Sprite.create();
		elemSprite.setFrame(elemAtlasIndex, 2);
		elemSprite.fitInto(width, height);
		float elemWidth = elemSprite.getWidth();
		elemHeight = elemSprite.getHeight();

		buttonSprite = Sprite.create();
		buttonSprite.loadDrawable(animated ? R.drawable.btn_ver : R.drawable.btn_hor,
				(int) this.width, (int) this.height);

		float maxTextWidth;
		StringBuilder sb;

		animating = false;

		if (animated) {
			maxTextWidth = width;
			// The sprite sits at one end of the inner box, and the text under it is split 60%
			// progress and 40% time. For example, an inner height of 100 with a 40-high sprite
			// leaves 60, which gives 36 and 24.
			float textHeightAll = height - elemHeight,
					textHeightProgress = 0.6f * textHeightAll, textHeightTime = textHeightAll
							- textHeightProgress;

			elemOffset = new PointF(0f, this.height / 2f - offset - elemHeight
					/ 2f);
			sb = new StringBuilder("");
			// The progress text is measured as "total/total", so a count with no more digits than
			// the total fits the measured width.
			sb.append(TileCache.sizes[TileCache.ready]);
			sb.append("/");
			sb.append(TileCache.sizes[TileCache.ready]);
			progressWidth = TextLabel.measure(sb.toString(), 1,
					maxTextWidth, textHeightProgress, 1).width;
			timeWidth = TextLabel.measure("88:88", 1, maxTextWidth,
					textHeightTime, 1).width;
			// The offsets are relative to the widget centre: the time line sits one margin in from
			// the low-y edge, and the progress line sits just past it.
			progressOffset = new PointF(0f, offset + textHeightTime
					+ textHeightProgress / 2f - this.height / 2f);
			timeOffset = new PointF(0f, offset + textHeightTime / 2f
					- this.height / 2f);

			animator = new PropertyAnimator();
			animator.setInterpolator(0, new KeyframeInterpolator(new float[] { 1f, 1.25f,
					0.5f, 1f, 1f }, new double[] { 0.1, 0.2, 0.35, 1 }, 1000,
					true));
			animator.values[4] = 1;
			animator.setInterpolator(3, new KeyframeInterpolator(new float[] { 0f, 0f,
					-this.width / 8f, this.width / 8f, -this.width / 16f, 0f,
					0f }, new double[] { 0.33, 0.375, 0.5, 0.583, 0.66, 1 },
					1000, true));

			// An opaque black fill covering the full widget.
			background = new Sprite(0f, 0f);
			background.fill(this.width, this.height, 0xff_00_00_00);
		} else {
			// The sprite sits at one end, and both text lines are centred in the inner width left
			// beside it, using the same 60/40 split of the full inner height.
			maxTextWidth = width - elemWidth - offset;
			float textHeight = height;

			elemOffset = new PointF(elemWidth / 2f + offset - this.width / 2f,
					this.height / 2f - offset - elemHeight / 2f);
			sb = new StringBuilder("");
			sb.append(TileCache.sizes[TileCache.ready]).append("/")
					.append(TileCache.sizes[TileCache.ready]);
			float textHeightProgress = 0.6f * textHeight, textHeightTime = textHeight
					- textHeightProgress;

			progressWidth = TextLabel.measure(sb.toString(), 1,
					maxTextWidth, textHeightProgress, 1).width;
			timeWidth = TextLabel.measure("88:88", 1, maxTextWidth,
					textHeightTime, 1).width;

			progressOffset = new PointF(this.width / 2f - offset
					- maxTextWidth / 2f, offset + textHeightTime
					+ textHeightProgress / 2f - this.height / 2f);
			timeOffset = new PointF(this.width / 2f - offset - maxTextWidth
					/ 2f, offset + textHeightTime / 2f - this.height / 2f);

			animator = null;
			background = null;
		}

		showAnim = new PropertyAnimator();
		// Both layouts slide in from one full width on the negative side to 0 over 400, and hiding
		// slides back out.
		showAnim.setInterpolator(2, new Tween(-this.width, 0f, 400, 4));
		showAnim.reset();
		hideAnim = new PropertyAnimator();
		hideAnim.setInterpolator(2, new Tween(0f, -this.width, 400, 2));
		hideAnim.reset();

		// The -1 start values make the first updateTime call build timeLabel and, through
		// updateProgress, progressLabel, both of which draw needs. This holds as long as
		// hintSecondsLeft and credits are not -1.
		lastSeconds = -1;
		lastCount = -1;
		updateTime();
	}

	@Override
	public void draw(float dx, float dy) {
		// The backdrop is drawn before the slide offset is applied, so it stays in place while the
		// button slides over it.
		if (animated)
			GLView.Sprite2DDraw(background.handle, dx, dy);

		float scale = 1f;
		// states 20 and 40 are driven by the show/hide animation
		if (state == 20 || state == 40) {
			dx += currentAnim.getValue(2);
			dy += currentAnim.getValue(3);
		} else if (animating && state == 50) {
			scale = animator.getValue(0);
			dy += animator.getValue(3);
		}
		dx += this.width / 2f;
		dy += this.height / 2f;
		GLView.Sprite2DDraw(buttonSprite.handle, dx, dy);

		// lastCount changes only in updateProgress, so this test uses the count from the last time
		// change.
		if (lastCount < TileCache.sizes[TileCache.ready]) {
			GLView.Sprite2DDraw(elemSprite.handle, dx + scale * elemOffset.x, dy + scale
					* elemOffset.y);
			GLView.MyStringDrawLinesAll(progressLabel.handle, dx + scale
					* progressOffset.x, dy + scale * progressOffset.y,
					3);
			GLView.MyStringDrawLinesAll(timeLabel.handle, dx + scale * timeOffset.x, dy
					+ scale * timeOffset.y, 3);
		} else {
			// In the finished state only the sprite is drawn, at the centre and without the scaled
			// offsets.
			GLView.Sprite2DDraw(elemSprite.handle, dx, dy);
		}
	}

	@Override
	public void onHold(int elapsed) {
		updateTime();
		if (animating) {
			animator.update(elapsed);

			float scale = animator.getValue(0);
			buttonSprite.setHeight(height * scale);
			elemSprite.setHeight(elemHeight * scale);
			progressLabel.setSize(progressWidth * scale);
			timeLabel.setSize(timeWidth * scale);
		}
	}

	@Override
	public void onAppear() {
		updateTime();
	}

	public void setAnimating(boolean value) {
		// Starting resets the animator only when the pulse is not already running, so repeated
		// calls do not restart it. A non-animated button always takes the stop branch, which
		// restores the unscaled sizes.
		if (value && animated) {
			if (!animating)
				animator.reset();
			animating = true;
		} else {
			animating = false;
			buttonSprite.setHeight(height);
			elemSprite.setHeight(elemHeight);
			progressLabel.setSize(progressWidth);
			timeLabel.setSize(timeWidth);
		}
	}

	public void updateProgress() {
		// The progress is credits over sizes[ready]; for example, 7 and 20 give "7/20".
		int newCount = TileCache.credits;
		if (lastCount != newCount) {
			lastCount = newCount;
			StringBuilder sb = new StringBuilder("");
			sb.append(lastCount);
			sb.append("/").append(TileCache.sizes[TileCache.ready]);
			progressLabel = new TextLabel(sb.toString(), 1,
					100, 1, 100f);
			GLView.MyStringSetColor(progressLabel.handle, -10079488);
			progressLabel.setSize(progressWidth);
		}
	}

	public final void updateTime() {
		int newSeconds = game.hintSecondsLeft;
		if (lastSeconds != newSeconds) {
			lastSeconds = newSeconds;
			// The shown time is scales[ready] minus hintSecondsLeft, split into minutes and
			// seconds. For example, 300 minus 75 gives 225, shown as 03:45.
			int timeLeft = TileCache.scales[TileCache.ready] - lastSeconds, seconds, minutes;
			seconds = timeLeft % 60;
			minutes = timeLeft / 60;
			timeLabel = new TextLabel(String.format("%02d", minutes) + ":"
					+ String.format("%02d", seconds), 1, 100,
					1, 100f);
			GLView.MyStringSetColor(timeLabel.handle, -12582848);
			timeLabel.setSize(timeWidth);
			// updateProgress is called only here, so the progress label is rebuilt only when the
			// seconds change.
			updateProgress();
		}
	}
	
}
