/*
 * Runs the title sequence as a state machine driven by update(). First the owner LogoView animates
 * (states 1 and 2). Then three title pieces grow one after another in a column at screen centre
 * (3, held in 4). Next they fly into a header row at headerHeight while a tinted background fades
 * in (5), ending in 6, where nothing is drawn. Each piece's PropertyAnimator holds its height in
 * slot 0, x in slot 2 and y in slot 3. A queued pendingState is applied at the start of the next
 * update(), which also builds the keyframes for states 3 and 5.
 */
package app.menu;

import app.animation.interpolator.Interpolator;
import app.animation.interpolator.KeyframeInterpolator;
import app.animation.interpolator.PropertyAnimator;
import app.animation.interpolator.Tween;
import app.audio.SoundManager;
import app.billing.StatsReporter;
import app.engine.BaseActivity;
import app.font.TextLabel;
import graphics.atlas.AtlasManager;
import graphics.atlas.Sprite;
import mobi.teldebex.gamelib.GLView;

public class TitleScreen {
	public final LogoView owner;
	public final float headerHeight;
	public final float width;
	public final int backgroundTexture;
	public final int tintRgb;
	public final Sprite background;

	public final Interpolator fadeAnimator;
	public final Sprite titleLeft, titleMiddle, titleRight;
	public final float xLeft, yMiddle, yRight;
	public final float partSize;
	public final float xFirst, xSecond, xThird;
	public final PropertyAnimator timelineLeft;
	public final PropertyAnimator timelineMiddle;
	public final PropertyAnimator timelineRight;
	public boolean soundPlayed3, soundPlayed2, soundPlayed1;
	public final TextLabel titleText;

	public int state;
	public int pendingState;

	public TitleScreen(LogoView owner, float height, float width, int backgroundTexture, int color) {
		this.owner = owner;
		this.headerHeight = height;
		this.width = width;
		this.backgroundTexture = backgroundTexture;
		// The alpha byte is cleared so update() can OR in the fading alpha; e.g. alpha 128 puts
		// 0x80 in the top byte over the same RGB.
		this.tintRgb = color & 0x00FFFFFF;
		background = new Sprite(0, 0);
		background.fill(GLView.screenWidth, GLView.screenHeight - height, 0);
		// The backgroundTexture value also serves as the duration of this tween and of every
		// keyframe span built in update().
		fadeAnimator = new Tween(0f, 1f, backgroundTexture, 0);

		int titleTexture = AtlasManager.loadAjp("Gui/title1sep");
		titleLeft = Sprite.create();
		titleLeft.setFrame(titleTexture, 0);
		GLView.Sprite2DSetColorOne(titleLeft.handle, 0xFF00FF00);
		titleMiddle = Sprite.create();
		titleMiddle.setFrame(titleTexture, 1);
		titleRight = Sprite.create();
		titleRight.setFrame(titleTexture, 2);
		titleTexture = AtlasManager.loadAjp("Gui/title1");
		Sprite title = Sprite.create();
		title.setFrame(titleTexture, 0);
		// The whole title is scaled to the given width only so it can be measured; the pieces are
		// sized from that width.
		float scale = width / title.getWidth();
		GLView.Sprite2DSetScale(title.handle, scale);

		// share of the full title width taken by each part
		float titleWidth = title.getWidth();
		float s0 = 0.24804688f * titleWidth;
		float s1 = 0.36523438f * titleWidth;
		float s2 = 0.30615234f * titleWidth;
		titleLeft.setWidth(s0);
		titleMiddle.setWidth(s2);
		titleRight.setWidth(s1);
		float offset = (GLView.screenWidth - titleWidth) / 2;

		// xLeft, yMiddle and yRight are horizontal centres in the final header row: the left piece
		// starts at offset, the right piece ends at offset plus the title width, and the middle
		// sits centred in the gap between them.
		xLeft = offset + s0 / 2;
		yMiddle = (titleWidth - s1 - s0) / 2 + offset + s0;
		yRight = offset + titleWidth - s1 / 2;

		// Each piece is then widened to the full screen, and the smallest resulting height becomes
		// the common height used while they grow in the column.
		titleLeft.setWidth(GLView.screenWidth);
		titleMiddle.setWidth(GLView.screenWidth);
		titleRight.setWidth(GLView.screenWidth);

		float size = Math.min(Math.min(titleLeft.getHeight(), titleMiddle.getHeight()), titleRight.getHeight());
		partSize = size;

		// top starts at targetY minus half the owner's scaled glow halo, measured using the halo's
		// width, and is then halved.
		float top = owner.targetY - owner.glowHalo.getWidth() * 1.0578512f * owner.glowScale / 2;
		top /= 2;
		float stride = partSize + 0.1f * partSize;
		// Rows are spaced by the piece height plus 10% and centred on top, so offset ends up as
		// top minus one stride; with partSize 100 and top 400, the rows sit at y 290, 400 and 510.
		offset = top - (stride * 3) / 2;
		offset += stride / 2;
		xFirst = offset;
		xSecond = offset + stride;
		xThird = xSecond + stride;
		timelineLeft = new PropertyAnimator();
		timelineMiddle = new PropertyAnimator();
		timelineRight = new PropertyAnimator();
		soundPlayed3 = soundPlayed2 = soundPlayed1 = false;
		titleText = TextLabel.create(StatsReporter.versionString, 0, GLView.screenWidth / 6, GLView.screenHeight / 20, 1);
		GLView.MyStringSetColor(titleText.handle, 0xFF80FF80);
		state = -1;
		// Starting at -1 with 1 queued makes the first update() enter state 1.
		pendingState = 1;
	}

	public void draw() {
		switch (state) {
		// State 6 ends the sequence, and neither the owner, the pieces nor the version text is
		// drawn.
		case 6:
			return;
		case 1:
		case 2:
			owner.render(0);
			break;
		case 3:
		case 4:
			owner.render(0);

			GLView.Sprite2DDraw(titleLeft.handle, timelineLeft.getValue(2), timelineLeft.getValue(3));
			GLView.Sprite2DDraw(titleMiddle.handle, timelineMiddle.getValue(2), timelineMiddle.getValue(3));
			GLView.Sprite2DDraw(titleRight.handle, timelineRight.getValue(2), timelineRight.getValue(3));
			break;
		case 5:
			owner.render(0);
			// The background is drawn after the owner so its fade covers it, while the pieces stay
			// on top.
			GLView.Sprite2DDraw(background.handle, 0, 0);
			GLView.Sprite2DDraw(titleLeft.handle, timelineLeft.getValue(2), timelineLeft.getValue(3));
			GLView.Sprite2DDraw(titleMiddle.handle, timelineMiddle.getValue(2), timelineMiddle.getValue(3));
			GLView.Sprite2DDraw(titleRight.handle, timelineRight.getValue(2), timelineRight.getValue(3));
			break;
		}
		// The version text is drawn in every state except 6, including the initial -1, just above
		// the ad banner.
		GLView.MyStringDrawLinesAll(titleText.handle, GLView.screenWidth / 2, GLView.screenHeight - BaseActivity.instance.adConfig.getBannerHeight(), 33);
	}

	public int update(int dt) {
		// A request to re-enter the current state is dropped, so that state's setup does not run
		// again.
		if (pendingState != -1 && pendingState == state)
			pendingState = -1;
		if (pendingState != -1) {
			state = pendingState;
			pendingState = -1;
			switch (state) {
			case 3:
				// the three parts grow one after another in the middle of the screen
				int h = backgroundTexture / 2;
				int enlargeOffset = 2 * h;
				int enlarge = enlargeOffset + backgroundTexture;
				int scaleSpan = enlarge - backgroundTexture;
				timelineLeft.setInterpolator(0,
						new KeyframeInterpolator(new float[] { 0, 0, partSize, partSize }, new int[] { h * 0, backgroundTexture, scaleSpan - h * 0 },
								new int[] { 0, 4, 0 }, false));
				// x stays at the screen centre and y at the piece's row during the grow-in; only
				// the heights change.
				timelineLeft.setInterpolator(2,
						new KeyframeInterpolator(new float[] { GLView.screenWidth / 2, GLView.screenWidth / 2 }, new int[] { enlarge }, false));
				timelineLeft.setInterpolator(3,
						new KeyframeInterpolator(new float[] { xFirst, xFirst }, new int[] { enlarge }, false));
				timelineMiddle.setInterpolator(0,
						new KeyframeInterpolator(new float[] { 0, 0, partSize, partSize }, new int[] { h * 1, backgroundTexture, scaleSpan - h * 1 }, new int[] { 0, 4, 0 }, false));
				timelineMiddle.setInterpolator(2,
						new KeyframeInterpolator(new float[] { GLView.screenWidth / 2, GLView.screenWidth / 2 }, new int[] { enlarge }, false));
				timelineMiddle.setInterpolator(3,
						new KeyframeInterpolator(new float[] { xSecond, xSecond }, new int[] { enlarge }, false));
				timelineRight.setInterpolator(0, new KeyframeInterpolator(new float[] { 0, 0, partSize, partSize }, new int[] { enlargeOffset,
						backgroundTexture, scaleSpan - enlargeOffset }, new int[] { 0, 4, 0 }, false));
				timelineRight.setInterpolator(2,
						new KeyframeInterpolator(new float[] { GLView.screenWidth / 2, GLView.screenWidth / 2 }, new int[] { enlarge }, false));
				timelineRight.setInterpolator(3,
						new KeyframeInterpolator(new float[] { xThird, xThird }, new int[] { enlarge }, false));
				// State 3 moves on only after the owner reports nextState 4.
				owner.nextState = 3;
				break;
			case 5:
				// Over one D, each piece grows from partSize to the title width with easing 1 and
				// moves from its column position to its header position.
				do {
					timelineLeft.setInterpolator(0,
							new KeyframeInterpolator(new float[] { partSize, width }, new int[] { backgroundTexture }, new int[] { 1 }, false));
					timelineLeft.setInterpolator(2,
							new KeyframeInterpolator(new float[] { GLView.screenWidth / 2, xLeft }, new int[] { backgroundTexture }, false));
					timelineLeft.setInterpolator(3,
							new KeyframeInterpolator(new float[] { xFirst, headerHeight }, new int[] { backgroundTexture }, false));
					timelineMiddle.setInterpolator(0,
							new KeyframeInterpolator(new float[] { partSize, width }, new int[] { backgroundTexture }, new int[] { 1 }, false));
					timelineMiddle.setInterpolator(2,
							new KeyframeInterpolator(new float[] { GLView.screenWidth / 2, yMiddle }, new int[] { backgroundTexture }, false));
					timelineMiddle.setInterpolator(3,
							new KeyframeInterpolator(new float[] { xSecond, headerHeight }, new int[] { backgroundTexture }, false));
					timelineRight.setInterpolator(0,
							new KeyframeInterpolator(new float[] { partSize, width }, new int[] { backgroundTexture }, new int[] { 1 }, false));
					timelineRight.setInterpolator(2,
							new KeyframeInterpolator(new float[] { GLView.screenWidth / 2, yRight }, new int[] { backgroundTexture }, false));
					timelineRight.setInterpolator(3,
							new KeyframeInterpolator(new float[] { xThird, headerHeight }, new int[] { backgroundTexture }, false));
				} while (false);
				// The background starts fully transparent and fades in through fadeAnimator during
				// state 5.
				fadeAnimator.reset();
				GLView.Sprite2DSetColorOne(background.handle, ((int) (255f * 0f) << 24) | tintRgb);
				SoundManager.playSound(15);
				break;
			}
		}
		switch (state) {
		case 1:
			// Only the owner's animation runs until it reports state 2.
			if (owner.updateState(dt) == 2) {
				pendingState = 2;
			}
			break;
		case 2:
			// Nothing in this method moves on from state 2; pendingState has to be set from
			// outside.
			owner.updateState(dt);
			break;
		case 3:
			owner.updateState(dt);
			// The non-short-circuit & keeps all three timelines advancing every tick; with &&, a
			// false result would skip the later updates.
			boolean processing = timelineLeft.update(dt) & timelineMiddle.update(dt);
			processing &= timelineRight.update(dt);
			titleLeft.setHeight(timelineLeft.getValue(0));
			titleMiddle.setHeight(timelineMiddle.getValue(0));
			titleRight.setHeight(timelineRight.getValue(0));
			// Each piece plays sound 17 once, on the first tick its height is positive, following
			// the staggered starts; nothing in this class resets the flags.
			if (!soundPlayed1 && timelineLeft.getValue(0) > 0) {
				SoundManager.playSound(17);
				soundPlayed1 = true;
			}
			if (!soundPlayed2 && timelineMiddle.getValue(0) > 0) {
				SoundManager.playSound(17);
				soundPlayed2 = true;
			}
			if (!soundPlayed3 && timelineRight.getValue(0) > 0) {
				SoundManager.playSound(17);
				soundPlayed3 = true;
			}
			// State 4 updates nothing here, so the pieces hold still once it is reached.
			if (processing && owner.nextState == 4) {
				pendingState = 4;
			}
			break;
		case 5:
			// The tween's value is scaled to an alpha byte; e.g. 0.5 gives 127.
			int alpha = (int) (fadeAnimator.update(dt) * 255f);
			GLView.Sprite2DSetColorOne(background.handle, (alpha << 24) | tintRgb);
			processing = timelineLeft.update(dt) & timelineMiddle.update(dt);
			processing &= timelineRight.update(dt);
			titleLeft.setHeight(timelineLeft.getValue(0));
			titleMiddle.setHeight(timelineMiddle.getValue(0));
			titleRight.setHeight(timelineRight.getValue(0));
			// The sequence ends only when all three timeline updates return true and the fade is
			// no longer active.
			if (processing && !fadeAnimator.active) {
				pendingState = 6;
			}
			break;
		}
		// The returned state includes a change applied at the start of this call, but not one
		// queued during it.
		return state;
	}
}
