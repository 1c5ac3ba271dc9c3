/*
 * Builds and runs a top bar: a settings button at the left, a back button at the right, and a
 * two-part animated title centred between them, all sized from GLView.screenWidth. update advances
 * the two looping animations and the live buttons, and draw picks a title half from pulseAnim's
 * value. Touches go through onTouch, and presses return through onAction, which either pushes a
 * newly built settings dialog onto host.dialogStack or calls host.onBack. topLevel decides which
 * back button is live.
 */
package app.menu;

import app.animation.interpolator.Interpolator;
import app.animation.interpolator.KeyframeInterpolator;
import app.animation.interpolator.PropertyAnimator;
import app.animation.interpolator.Tween;
import app.audio.MusicManager;
import app.audio.SoundManager;
import app.font.FontStore;
import graphics.atlas.AtlasManager;
import graphics.atlas.GlState;
import graphics.atlas.Sprite;
import game.menu.item.BaseWidget;
import game.menu.item.Button;
import game.menu.item.MenuBuilder;
import app.game.PuzzleGame;
import app.billing.AppConfig;
import app.billing.GuiIds;
import mobi.teldebex.gamelib.GLView;

/**
 * Top-bar menu overlay with a settings button, one of two back buttons chosen by topLevel, and an
 * animated title between them.
 */
public class MenuScreen implements BaseWidget.Listener {

    public final Button backButton, topLevelBackButton, settingsButton;
	public boolean topLevel = false;
	public final PuzzleGame host;

	public final Interpolator spinAnim, pulseAnim;
	public final float titleHalfHeight, margin, titleTextY, titleCenterY;
	public final Sprite titleFirst, titleSecond, titleShadow, titleText;

	public MenuScreen(final PuzzleGame host) {
		this.host = host;
		final float screenWidth = GLView.screenWidth;
		// sz is both the button side and the bar height: on a 1080 px wide screen it is 129.6 px.
		final float sz = 0.12f * screenWidth;
		// Both back buttons sit in the same right-hand slot. Draw, touch, update, show and hide
		// only ever use the one that matches topLevel.
		backButton = makeButton(sz, 8, 16777215, true);
		topLevelBackButton = makeButton(sz, 10, 0x202020, true);
		settingsButton = makeButton(sz, 0, 16777215, false);

		final int texId = AtlasManager.loadAjp("Gui/titleL");
		// The title gets the width between the buttons minus a 1% gap on each side: at 1080 px,
		// margin is 10.8 + 129.6 = 140.4 and width is 1080 - 280.8 = 799.2.
		margin = screenWidth * 0.01f + sz;
		final float width = GLView.screenWidth - 2 * margin;

		titleShadow = Sprite.create();
		titleShadow.setFrame(texId, 0);
		GLView.Sprite2DSetColorOne(titleShadow.handle, 0xFFCC6600);
		titleText = Sprite.create();
		titleText.setFrame(texId, 0);
		GLView.Sprite2DSetColorOne(titleText.handle, 0xFF0066CC);

		titleShadow.setWidth(width);
		titleText.setWidth(width);
		// height before any rescaling below; the title positions are based on it
		final float shadowHeight = titleShadow.getHeight();

		final float targetWidth = 0.99f * width;
		final int firstTexId = AtlasManager.loadAjp("Gui/title1");
		final int secondTexId = AtlasManager.loadAjp("Gui/title2");
		titleFirst = Sprite.create();
		titleFirst.setFrame(firstTexId, 0);
		titleSecond = Sprite.create();
		titleSecond.setFrame(secondTexId, 0);

		titleFirst.setWidth(targetWidth);
		titleSecond.setWidth(targetWidth);

		final float titleHeight = Math.max(titleFirst.getHeight(), titleSecond.getHeight());
		final float fullHeight = 2 * shadowHeight + titleHeight;
		// fullHeight is two shadow heights plus the taller title half; if it exceeds the bar, all
		// four widths shrink by sz / fullHeight. A 40 px shadow and 80 px title give 160, so at sz
		// 129.6 the factor is 0.81.
		if (fullHeight > sz) {
			final float scale = sz / fullHeight;
			titleShadow.setWidth(width * scale);
			titleText.setWidth(width * scale);
			titleFirst.setWidth(targetWidth * scale);
			titleSecond.setWidth(targetWidth * scale);
		}

		// The shadow is centred half its height below the top and the text half its height above
		// sz, mirroring each other in the bar, with the title halves at the centre.
		titleHalfHeight = shadowHeight / 2;
		titleTextY = sz - titleHalfHeight;
		titleCenterY = sz / 2;

		spinAnim = new Tween(0f, 2f*(float)Math.PI, 4800, true);
		// The keyframes are positive in the first half of the 4800 ms loop and negative in the
		// second; draw shows titleFirst above 0, titleSecond below 0, and neither at exactly 0.
		pulseAnim = new KeyframeInterpolator(new float[]{0,1,1,1,0,-1,-1,-1,0}, 4800, true);
	}
	@Override
	public void onAction(final BaseWidget source, final int cookie) {
		if (source instanceof Button) {
			final Button btn = (Button)source;
			// The dialog is rebuilt on every press. The getItem ids 3 to 9 must match the ids
			// passed to addRow below.
			if (btn == settingsButton) {
				final MenuBuilder mb = new MenuBuilder(500);
				mb.setText(GuiIds.menuSettings, 11f, -256);
				mb.addSeparator(2, -3112960);
				mb.addRow(3, 0x010101, 0, 0.8f, 0.07f);
				mb.addRow(4, 0x010101, 0, 0.8f, 0.07f);
				mb.addRow(5, 0x010101, 0, 0.8f, 0.07f);
				mb.addRow(6, 0x010101, 0, 0.8f, 0.07f);
				mb.addRow(7, 0x010101, 0, 0.8f, 0.07f);
				mb.addRow(8, 0x010101, 0, 0.8f, 0.07f);
				mb.addRow(9, 0x010101, 0, 0.8f, 0.07f);
				mb.addSeparator(2, -3112960);
				mb.setFont(FontStore.ok);

				mb.style = AppConfig.buttonStyleNormal;
				MenuBuilder.MenuItem mi = mb.getItem(3);
				mi.setText(GuiIds.settingsSounds, -986896, -8355712);
				mi.iconAtlas = "Gui/btns";
				mi.iconIndex = 1;
				mi.iconColor = 0xffffff;
				mi.altIconIndex = 2;
				mi.altIconColor = 0xffffff;
				// The row is toggled while sound is off, the inverse of SoundManager.soundEnabled;
				// the music row follows MusicManager.musicEnabled the same way.
				mi.setToggled(!SoundManager.soundEnabled);

				mi = mb.getItem(4);
				mi.setText(GuiIds.settingsMusic, -986896, -8355712);
				mi.iconAtlas = "Gui/btns";
				mi.iconIndex = 3;
				mi.iconColor = 0xffffff;
				mi.altIconIndex = 4;
				mi.altIconColor = 0xffffff;
				mi.setToggled(!MusicManager.musicEnabled);

				mi = mb.getItem(5);
				mi.setText(GuiIds.settingsRateit, -986896, -8355712);
				mi.iconAtlas = "Gui/btns";
				mi.iconIndex = 6;
				mi.iconColor = 0xffffff;

				mi = mb.getItem(6);
				mi.setText(GuiIds.settingsLanguage, -986896, -8355712);
				mi.iconAtlas = "Gui/btns";
				mi.iconIndex = 5;
				mi.iconColor = 0xffffff;

				mi = mb.getItem(7);
				mi.setText(GuiIds.settingsNoads, -986896, -8355712);
				mi.iconAtlas = "Gui/btns";
				mi.iconIndex = 9;
				mi.iconColor = 0xffffff;

				// Rows 8 and 9 (reset progress, remove cache) have no icon in Gui/btns.
				mb.getItem(8).setText(GuiIds.setResetProgress, -986896, -8355712);
				mb.getItem(9).setText(GuiIds.setRemoveCache, -986896, -8355712);

				// The dialog goes on top of host.dialogStack and sound 6 plays.
				host.dialogStack.addItem(mb);
				SoundManager.playSound(6);
			}
			else if (btn == backButton) {
				host.onBack();
			}
			else if (btn == topLevelBackButton) {
				host.onBack();
			}
		}
	}

	/**
	 * Settings gets the touch first. Only the back button matching topLevel is offered the touch.
	 */
	public boolean onTouch(final int action, final float x, final float y) {
		// false means no button in the bar consumed the touch, so the caller can pass it on.
		if (settingsButton.onTouch(action, x, y))
			return true;
		if (topLevel) {
			if (topLevelBackButton.onTouch(action, x, y))
				return true;
		}
		else {
			if (backButton.onTouch(action, x, y))
				return true;
		}
		return false;
	}

	public final Button makeButton(final float size, final int iconIndex, final int tint, final boolean right) {
		// Right buttons start at screenWidth - size, others at 0; sgn is +size on the right and
		// -size on the left.
		final float left = right ? GLView.screenWidth - size : 0;
		final float sgn = right ? size : -size;
		final Button base = Button.createSpriteButton(this, size, size, 0f);
		base.setBackgroundColor(0,0,0,0);
		final Button b = base.setCaption("Gui/btns", iconIndex, tint);
		final PropertyAnimator showAnim = new PropertyAnimator();
		// Property 2 tweens from sgn to 0 over 400 ms when showing, and from 0 back to sgn when
		// hiding.
		showAnim.setInterpolator(2, new Tween(sgn, 0, 400, 4));
		b.showAnim = showAnim;
		showAnim.reset();
		final PropertyAnimator hideAnim = new PropertyAnimator();
		hideAnim.setInterpolator(2, new Tween(0, sgn, 400, 2));
		b.hideAnim = hideAnim;
		hideAnim.reset();
		b.offset.set(left, 0);
		return b;
	}
	public void draw() {
		settingsButton.draw(0, 0);
		if (topLevel)
			topLevelBackButton.draw(0, 0);
		else
			backButton.draw(0, 0);

		final float x = GLView.screenWidth/2;
		GlState.setMode(3);
		// Param1 is the sprite width times -pulseAnim.value, reaching the full width at the
		// keyframe peaks of 1 or -1; param2 is texture width over drawn width. Mode 3 covers only
		// these halves and is reset before the shadow and text.
		if (pulseAnim.value < 0) {
			GLView.ProgramSetParam1(-titleSecond.getWidth() * pulseAnim.value);
			GLView.ProgramSetParam2(titleSecond.getTextureWidth() / titleSecond.getWidth());
			GLView.Sprite2DDraw(titleSecond.handle, x, titleCenterY);
		} else if (pulseAnim.value > 0) {
			GLView.ProgramSetParam1(-titleFirst.getWidth() * pulseAnim.value);
			GLView.ProgramSetParam2(titleFirst.getTextureWidth() / titleFirst.getWidth());
			GLView.Sprite2DDraw(titleFirst.handle, x, titleCenterY);
		}
		GlState.setMode(GlState.defaultMode);

		// Shadow and text are drawn last, over whichever title half was shown.
		GLView.Sprite2DDraw(titleShadow.handle, x, titleHalfHeight);
		GLView.Sprite2DDraw(titleText.handle, x, titleTextY);
	}

	/**
	 * This shows the button for the new state but never hides the old one. Call hide while
	 * topLevel still holds the old value.
	 */
	public void setActive(final boolean topLevel) {
		settingsButton.startAppear();
		this.topLevel = topLevel;
		if (topLevel)
			topLevelBackButton.startAppear();
		else
			backButton.startAppear();
	}
	public void hide() {
		settingsButton.startDisappear();
		if (topLevel)
			topLevelBackButton.startDisappear();
		else
			backButton.startDisappear();
	}

	/**
	 * Only the visible back button advances its animations.
	 */
	public void update(final int elapsed) {
		spinAnim.update(elapsed);
		pulseAnim.update(elapsed);
		settingsButton.update(elapsed);
		if (topLevel)
			topLevelBackButton.update(elapsed);
		else
			backButton.update(elapsed);
	}
}
