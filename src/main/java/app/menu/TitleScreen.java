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

/**
 * Title intro. After the owner's own states, three title parts grow one by one in a column. They
 * then move to their header places while a tinted background fades in.
 */
public class TitleScreen {
	public final LogoView owner;
	public final float headerHeight;
	public final float width;
	public final int duration;
	public final int tintRgb;
	public final Sprite background;

	public final Interpolator fadeAnimator;
	public final Sprite titleLeft, titleMiddle, titleRight;
	public final float xLeft, xMiddle, xRight;
	public final float partSize;
	public final float yFirst, ySecond, yThird;
	public final PropertyAnimator timelineLeft;
	public final PropertyAnimator timelineMiddle;
	public final PropertyAnimator timelineRight;
	public boolean soundPlayed3, soundPlayed2, soundPlayed1;
	public final TextLabel versionLabel;

	public int state;
	public int pendingState;

	public TitleScreen(LogoView owner, float height, float width, int duration, int color) {
		this.owner = owner;
		this.headerHeight = height;
		this.width = width;
		this.duration = duration;
		// Alpha is dropped so the fade can OR its own alpha into the top byte.
		this.tintRgb = color & 0x00FFFFFF;
		background = new Sprite(0, 0);
		background.fill(GLView.screenWidth, GLView.screenHeight - height, 0);
		// The duration is used here and in every timeline below.
		fadeAnimator = new Tween(0f, 1f, duration, 0);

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
		float scale = width / title.getWidth();
		GLView.Sprite2DSetScale(title.handle, scale);

		// share of the full title width taken by each part
		float titleWidth = title.getWidth();
		// For a 1000-wide title the parts are 248, 365 and 306 wide.
		float leftWidth = 0.24804688f * titleWidth;
		float rightWidth = 0.36523438f * titleWidth;
		float middleWidth = 0.30615234f * titleWidth;
		titleLeft.setWidth(leftWidth);
		titleMiddle.setWidth(middleWidth);
		titleRight.setWidth(rightWidth);
		float offset = (GLView.screenWidth - titleWidth) / 2;

		xLeft = offset + leftWidth / 2;
		// The middle centre lies halfway between the end of the left part and the start of the
		// right part. For 1000 wide that is 248 + 387 / 2 = 441.5 past offset.
		xMiddle = (titleWidth - rightWidth - leftWidth) / 2 + offset + leftWidth;
		xRight = offset + titleWidth - rightWidth / 2;

		// Screen-wide scaling only serves to measure heights, since update rescales every part
		// from its timeline each frame.
		titleLeft.setWidth(GLView.screenWidth);
		titleMiddle.setWidth(GLView.screenWidth);
		titleRight.setWidth(GLView.screenWidth);

		// The smallest height becomes the common size the parts grow to in the column.
		partSize = Math.min(Math.min(titleLeft.getHeight(), titleMiddle.getHeight()), titleRight.getHeight());

		// Halfway between the screen top and the top of the owner's glow halo.
		float top = owner.targetY - owner.glowHalo.getWidth() * 1.0578512f * owner.glowScale / 2;
		top /= 2;
		float stride = partSize + 0.1f * partSize;
		// Three rows 1.1 × partSize apart, centred on top, used as y positions. With partSize 100
		// they sit at top - 110, top and top + 110.
		offset = top - (stride * 3) / 2;
		offset += stride / 2;
		yFirst = offset;
		ySecond = offset + stride;
		yThird = ySecond + stride;
		timelineLeft = new PropertyAnimator();
		timelineMiddle = new PropertyAnimator();
		timelineRight = new PropertyAnimator();
		soundPlayed3 = soundPlayed2 = soundPlayed1 = false;
		versionLabel = TextLabel.create(StatsReporter.versionString, 0, GLView.screenWidth / 6, GLView.screenHeight / 20, 1);
		GLView.MyStringSetColor(versionLabel.handle, 0xFF80FF80);
		state = -1;
		pendingState = 1;
	}

	public void draw() {
		switch (state) {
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
			GLView.Sprite2DDraw(background.handle, 0, 0);
			GLView.Sprite2DDraw(titleLeft.handle, timelineLeft.getValue(2), timelineLeft.getValue(3));
			GLView.Sprite2DDraw(titleMiddle.handle, timelineMiddle.getValue(2), timelineMiddle.getValue(3));
			GLView.Sprite2DDraw(titleRight.handle, timelineRight.getValue(2), timelineRight.getValue(3));
			break;
		}
		GLView.MyStringDrawLinesAll(versionLabel.handle, GLView.screenWidth / 2, GLView.screenHeight - BaseActivity.instance.adConfig.getBannerHeight(), 33);
	}

	public int update(int dt) {
		// A request for the current state is dropped, so its setup and sound do not run again.
		if (pendingState != -1 && pendingState == state)
			pendingState = -1;
		if (pendingState != -1) {
			state = pendingState;
			pendingState = -1;
			switch (state) {
			case 3:
				// the three parts grow one after another in the middle of the screen
				int halfDuration = duration / 2;
				int enlargeOffset = 2 * halfDuration;
				int totalDuration = enlargeOffset + duration;
				int scaleSpan = totalDuration - duration;
				timelineLeft.setInterpolator(0,
						new KeyframeInterpolator(new float[] { 0, 0, partSize, partSize }, new int[] { halfDuration * 0, duration, scaleSpan - halfDuration * 0 },
								new int[] { 0, 4, 0 }, false));
				timelineLeft.setInterpolator(2,
						new KeyframeInterpolator(new float[] { GLView.screenWidth / 2, GLView.screenWidth / 2 }, new int[] { totalDuration }, false));
				timelineLeft.setInterpolator(3,
						new KeyframeInterpolator(new float[] { yFirst, yFirst }, new int[] { totalDuration }, false));
				timelineMiddle.setInterpolator(0,
						new KeyframeInterpolator(new float[] { 0, 0, partSize, partSize }, new int[] { halfDuration * 1, duration, scaleSpan - halfDuration * 1 }, new int[] { 0, 4, 0 }, false));
				timelineMiddle.setInterpolator(2,
						new KeyframeInterpolator(new float[] { GLView.screenWidth / 2, GLView.screenWidth / 2 }, new int[] { totalDuration }, false));
				timelineMiddle.setInterpolator(3,
						new KeyframeInterpolator(new float[] { ySecond, ySecond }, new int[] { totalDuration }, false));
				timelineRight.setInterpolator(0, new KeyframeInterpolator(new float[] { 0, 0, partSize, partSize }, new int[] { enlargeOffset,
						duration, scaleSpan - enlargeOffset }, new int[] { 0, 4, 0 }, false));
				timelineRight.setInterpolator(2,
						new KeyframeInterpolator(new float[] { GLView.screenWidth / 2, GLView.screenWidth / 2 }, new int[] { totalDuration }, false));
				timelineRight.setInterpolator(3,
						new KeyframeInterpolator(new float[] { yThird, yThird }, new int[] { totalDuration }, false));
				owner.nextState = 3;
				break;
			case 5:
				do {
					// Each part's channel 0 goes from partSize to width. Its position moves from
					// the column row to its header spot at headerHeight.
					timelineLeft.setInterpolator(0,
							new KeyframeInterpolator(new float[] { partSize, width }, new int[] { duration }, new int[] { 1 }, false));
					timelineLeft.setInterpolator(2,
							new KeyframeInterpolator(new float[] { GLView.screenWidth / 2, xLeft }, new int[] { duration }, false));
					timelineLeft.setInterpolator(3,
							new KeyframeInterpolator(new float[] { yFirst, headerHeight }, new int[] { duration }, false));
					timelineMiddle.setInterpolator(0,
							new KeyframeInterpolator(new float[] { partSize, width }, new int[] { duration }, new int[] { 1 }, false));
					timelineMiddle.setInterpolator(2,
							new KeyframeInterpolator(new float[] { GLView.screenWidth / 2, xMiddle }, new int[] { duration }, false));
					timelineMiddle.setInterpolator(3,
							new KeyframeInterpolator(new float[] { ySecond, headerHeight }, new int[] { duration }, false));
					timelineRight.setInterpolator(0,
							new KeyframeInterpolator(new float[] { partSize, width }, new int[] { duration }, new int[] { 1 }, false));
					timelineRight.setInterpolator(2,
							new KeyframeInterpolator(new float[] { GLView.screenWidth / 2, xRight }, new int[] { duration }, false));
					timelineRight.setInterpolator(3,
							new KeyframeInterpolator(new float[] { yThird, headerHeight }, new int[] { duration }, false));
				} while (false);
				fadeAnimator.reset();
				// The background starts fully transparent before the fade runs.
				GLView.Sprite2DSetColorOne(background.handle, ((int) (255f * 0f) << 24) | tintRgb);
				SoundManager.playSound(15);
				break;
			}
		}
		switch (state) {
		case 1:
			if (owner.updateState(dt) == 2) {
				pendingState = 2;
			}
			break;
		case 2:
			owner.updateState(dt);
			break;
		case 3:
			owner.updateState(dt);
			// Non-short-circuit & so every timeline advances each frame, even after one returns
			// false.
			boolean allDone = timelineLeft.update(dt) & timelineMiddle.update(dt);
			allDone &= timelineRight.update(dt);
			titleLeft.setHeight(timelineLeft.getValue(0));
			titleMiddle.setHeight(timelineMiddle.getValue(0));
			titleRight.setHeight(timelineRight.getValue(0));
			// Each part plays its sound once, on the first frame its height leaves zero after its
			// delay.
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
			// State 4 is queued only once the owner's nextState has moved on to 4.
			if (allDone && owner.nextState == 4) {
				pendingState = 4;
			}
			break;
		case 5:
			// Fade value 0..1 becomes alpha 0..255 in the top byte.
			int alpha = (int) (fadeAnimator.update(dt) * 255f);
			GLView.Sprite2DSetColorOne(background.handle, (alpha << 24) | tintRgb);
			allDone = timelineLeft.update(dt) & timelineMiddle.update(dt);
			allDone &= timelineRight.update(dt);
			titleLeft.setHeight(timelineLeft.getValue(0));
			titleMiddle.setHeight(timelineMiddle.getValue(0));
			titleRight.setHeight(timelineRight.getValue(0));
			if (allDone && !fadeAnimator.active) {
				pendingState = 6;
			}
			break;
		}
		// A state queued during this call is only reported from the next call.
		return state;
	}
}
