/*
 * Builds a touchable menu button from up to three parts: a background sprite tinted by packed
 * alpha and color, an optional icon sprite and an optional text label, all positioned relative to
 * the widget's center. Layout bits in layoutFlags decide which parts may be set and how
 * computeRect divides the inner area among them. The setters are meant to be chained after
 * construction: a background setter must come before setColors, since setColors needs the sprite.
 * At runtime the BaseWidget state machine calls back into onPress and onRelease for the pressed
 * color, into onPulse for alpha animations in states 51 and 52, and into onFadeIn and onFadeOut
 * for scaling.
 */
package game.menu.item;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.engine.Utils;
import app.animation.interpolator.PropertyAnimator;
import app.animation.interpolator.Tween;
import app.game.engine.error.ConfigException;
import app.font.TextLabel;
import graphics.atlas.AtlasManager;
import graphics.atlas.Sprite;

import mobi.teldebex.gamelib.GLView;

public class Button extends BaseWidget {
	/**
	 * Chooses whether setIcon loads the named texture through loadAjp or loadPng.
	 */
	public static boolean useAjpAtlas = true;
	/**
	 * Padding in pixels, converted from millimetres once in the constructor.
	 */
	public final float padding;
	/**
	 * Bit 1 enables text (setLabelStyled requires it), bit 2 enables an icon (setIcon requires
	 * it), and bit 16 splits the text area vertically. computeRect treats bit 2 as an icon and bit
	 * 4 as text when it reserves space.
	 */
	public final int layoutFlags;
	public final boolean rightToLeft;

	public float splitRatio;

	public Sprite backgroundSprite;
	public int normalColor;
	public int pressedColor;
	public int normalAlpha;
	public int pressedAlpha;
	public PropertyAnimator pressAnim;
	public PropertyAnimator releaseAnim;

	/**
	 * Horizontal icon position relative to the button center, set by setIcon and multiplied by the
	 * current scale in draw.
	 */
	public float iconOffsetX;
	public Visual iconState;

	public TextLabel label;
	/**
	 * Text anchor relative to the button center, scaled along with the button in draw.
	 */
	public PointF textAnchor;
	public int textActiveColor;
	public int textIdleColor;
	public int textAltColor;
	public RectF textBounds;
	/**
	 * Label scale right after setLabelStyled; setScaleFactor multiplies it so the text keeps its
	 * fitted size relative to the button.
	 */
	public float textBaseScale;

	public int activeAlpha = 0xff;
	public int idleAlpha = 0x80;
	public float scale = 1f;
	/**
	 * Last values sent to the background sprite, so that applyColor only issues a GL call when
	 * something changed.
	 */
	public int currentColor;
	public int currentAlpha;
	public boolean pressed;
	public boolean selected;
	public boolean enabled;
	/**
	 * Nine-patch style insets returned by loadDrawable; computeRect uses them in place of padding
	 * only when useInsets is also true.
	 */
	public Rect insets = null;
	public boolean useInsets = false;
	public int textStyle;
	
	/**
	 * paddingMm is converted to pixels once. When flag 16 is set, splitRatio must lie strictly
	 * between 0.1 and 0.9, so 0.5 passes and 0.1 throws ConfigException(12, 0).
	 */
	public Button(Listener listener, float width, float height, float paddingMm, int flags, boolean rightToLeft, float splitRatio) {
		// Always handles touch and never captures focus, so a release always reaches onRelease and
		// the listener must be non-null.
		super(width, height, true, false, listener);
		this.textStyle = 1;
		this.currentColor = 0;
		this.pressed = false;
		this.selected = false;
		this.splitRatio = 0.0f;
		this.enabled = true;
		this.padding = Utils.mmToPx(paddingMm);
		this.layoutFlags = flags;
		this.rightToLeft = rightToLeft;
		if ((flags & 16) == 0 || !(splitRatio <= 0.1f || splitRatio >= 0.9f)) {
			this.splitRatio = splitRatio;
			// The alpha fields are still 0 at this point, so both tweens run from 0 to 0 until
			// setColors rebuilds them.
			buildAnimations();
			return;
		}
		throw new ConfigException(12, 0);
	}

	/**
	 * Both animators tween slot 4, which onPulse reads back as the background alpha; press runs
	 * normal alpha to pressed alpha and release runs back, each with a duration argument of 400.
	 */
	private void buildAnimations() {
		PropertyAnimator updatePressAnim = new PropertyAnimator();
		updatePressAnim.setInterpolator(4, new Tween((float)this.normalAlpha, (float)this.pressedAlpha, 400, 0));
		this.pressAnim = updatePressAnim;

		PropertyAnimator updateReleaseAnim = new PropertyAnimator();
		updateReleaseAnim.setInterpolator(4, new Tween((float)this.pressedAlpha, (float)this.normalAlpha, 400, 0));
		this.releaseAnim = updateReleaseAnim;
	}

	public static Button createSpriteButton(Listener listener, float width, float height, float paddingMm) {
		return new Button(listener, width, height, paddingMm, 2, false, 0.0f);
	}

	public static Button createTextButton(Listener listener, float width, float height, float paddingMm) {
		return new Button(listener, width, height, paddingMm, 1, false, 0.0f);
	}

	public static Button createSpriteTextButton(Listener listener, float width, float height, float paddingMm, boolean rightToLeft) {
		return new Button(listener, width, height, paddingMm, 3, rightToLeft, 0.0f);
	}

	/**
	 * Measures every text with the given font inside the rectangle of the given part and returns
	 * the smallest result; an empty array returns Float.MAX_VALUE. The part must be 0 or 1 when
	 * the button uses the split flag.
	 */
	public static float measureMinWidth(Button button, String[] texts, int fontId, int part) {
		RectF bounds = button.computeRect(part);
		float minValue = Float.MAX_VALUE;
		for (int i = 0; i < texts.length; i++) {
			float value = TextLabel.create(texts[i], fontId, bounds.width(), bounds.height(), button.textStyle).measure();
			if (minValue > value) {
				minValue = value;
			}
		}
		return minValue;
	}

	public Button setSprite(int spriteIndex, int normalColor, int pressedColor) {
		setSpriteWithAlpha(spriteIndex, normalColor, pressedColor, 255, 128);
		return this;
	}

	/**
	 * The sprite must be created before setColors, which throws when no background sprite exists.
	 */
	public Button setSpriteWithAlpha(int spriteIndex, int normalColor, int pressedColor, int normalAlpha, int pressedAlpha) {
		this.backgroundSprite = Sprite.create();
		this.insets = this.backgroundSprite.loadDrawable(spriteIndex, (int) this.width, (int) this.height);
		setColors(normalColor, pressedColor, normalAlpha, pressedAlpha);
		return this;
	}

	public Button setBackgroundColor(int color, int pressedColor, int normalAlpha, int pressedAlpha) {
		Sprite newSprite = Sprite.create();
		// Packs the alpha into the top byte of the fill color: alpha 0x80 with color 0x123456
		// fills with 0x80123456.
		newSprite.fill(this.width, this.height, (normalAlpha << 24) + (color & 0xffffff));
		this.backgroundSprite = newSprite;
		setColors(color, pressedColor, normalAlpha, pressedAlpha);
		return this;
	}

	/**
	 * Without the text flag the icon may span the full width less padding and is centered
	 * (alignment 1). With text it fits the shorter side less padding and sits at alignment 4 when
	 * rightToLeft is set, otherwise at alignment 8.
	 */
	public Button setCaption(String ajpName, int iconIndex, int tint) {
		if ((this.layoutFlags & 1) == 0) {
			setIcon(ajpName, iconIndex, tint, this.width - (this.padding * 2.0f), 1);
		} else {
			setIcon(ajpName, iconIndex, tint, Math.min(this.width, this.height) - (this.padding * 2.0f), this.rightToLeft ? 4 : 8);
		}
		return this;
	}

	/**
	 * Fails in a fixed order: no icon bit in layoutFlags, then a null name or index -1, then a
	 * texture that failed to load. The icon is fitted into maxWidth by the inner height, and the
	 * sprite's resulting scale is kept as baseScale for setScaleFactor.
	 */
	public Button setIcon(String ajpName, int iconIndex, int tint, float maxWidth, int alignment) {
		int textureIndex;
		if ((this.layoutFlags & 2) == 0) {
			throw new ConfigException(12, 11);
		} else if (ajpName == null || iconIndex == -1) {
			throw new ConfigException(12, 12);
		} else {
			if (useAjpAtlas) {
				textureIndex = AtlasManager.loadAjp(ajpName);
			} else {
				textureIndex = AtlasManager.loadPng(ajpName);
			}
			if (textureIndex == -1) {
				throw new ConfigException(12, 13);
			} else {
				this.iconState = new SpriteVisual(textureIndex, iconIndex);
				float spriteBaseHeight = this.height - (this.padding * 2.0f);
				SpriteVisual spriteVisual = (SpriteVisual) this.iconState;
				spriteVisual.sprite.fitInto(maxWidth, spriteBaseHeight);
				spriteVisual.baseScale = GLView.Sprite2DGetScale(spriteVisual.sprite.handle);
				float iconWidth = ((SpriteVisual) this.iconState).sprite.getWidth();
				((SpriteVisual) this.iconState).color = tint;
				// subtracting 0x1000000 turns an RGB tint into a fully opaque color
				GLView.Sprite2DSetColorOne(spriteVisual.sprite.handle, ((SpriteVisual) this.iconState).color - 0x1000000);
				float f3 = 0.0f;
				switch (alignment) {
					case 1:
						f3 = this.width / 2.0f;
						break;
					case 4:
						f3 = this.padding + (iconWidth / 2.0f);
						break;
					case 8:
						f3 = (this.width - this.padding) - (iconWidth / 2.0f);
						break;
				}
				// With width 200, padding 10 and an icon 40 wide, alignment 4 gives 30 − 100 =
				// −70, alignment 8 gives 170 − 100 = +70, and alignment 1 gives 0. Any other
				// alignment leaves f3 at 0, so the offset is −100.
				this.iconOffsetX = f3 - (this.width / 2.0f);
				return this;
			}
		}
	}

	public Button setLabel(String message, int size, float caption, int alignment, int activeColor, int idleColor) {
		setLabelStyled(message, size, caption, alignment, activeColor, idleColor, activeColor);
		return this;
	}

	/**
	 * Fits the text into part 0 of computeRect. A positive caption size in pixels sets the scale
	 * to that size over the font height at scale 1; for example 30 px against a 20 px font gives
	 * 1.5.
	 */
	public Button setLabelStyled(String message, int size, float caption, int alignment, int activeColor, int idleColor, int altColor) {
		if ((this.layoutFlags & 1) == 0) {
			throw new ConfigException(12, 8);
		}
		this.textActiveColor = activeColor;
		this.textIdleColor = idleColor;
		this.textAltColor = altColor;
		this.textBounds = computeRect(0);
		this.label = TextLabel.create(message, size, this.textBounds.width(), this.textBounds.height(), this.textStyle);
		if (caption > 0.0f) {
			float fontScale = Utils.mmToPx(Utils.pxToMm(caption)) / GLView.MyFontGetHeight(this.label.font.handle, 1.0f);
			this.label.setScale(fontScale);
		}
		this.textBaseScale = this.label.scale;
		this.label.measure();
		applyLabelColor(this.enabled);

		float textWidth = GLView.MyStringGetWidthMax(this.label.handle);
		// Left alignment is the default; bit 1 centers and bit 8 right-aligns. With bounds −80 to
		// 80 and text 40 wide, the anchor is −60 for left, 0 for centered and 60 for right.
		float anchorX = this.textBounds.left + (textWidth / 2.0f);
		if ((alignment & 1) != 0) {
			anchorX = this.textBounds.centerX();
		} else if ((alignment & 8) != 0) {
			anchorX = this.textBounds.right - (textWidth / 2.0f);
		}
		this.textAnchor = new PointF(anchorX, this.textBounds.centerY());
		return this;
	}

	/**
	 * Active uses activeAlpha and the text color, which is the alternate color when selected;
	 * inactive uses idleAlpha and the idle color. The alpha goes to the icon and the color to the
	 * label, and each is skipped when absent.
	 */
	public final void applyLabelColor(boolean active) {
		int i = this.idleAlpha;
		if (active) {
			i = this.activeAlpha;
		}
		int i2 = this.textIdleColor;
		if (active) {
			i2 = this.selected ? this.textAltColor : this.textActiveColor;
		}
		if (this.iconState != null) {
			this.iconState.setAlpha(i);
		}
		if (this.label != null) {
			GLView.MyStringSetColor(this.label.handle, i2);
		}
	}

	public Button setColors(int normalColor, int pressedColor, int normalAlpha, int pressedAlpha) {
		if (normalAlpha < 0 || normalAlpha > 255) {
			throw new ConfigException(12, 3, "val= " + normalAlpha);
		} else if (pressedAlpha < 0 || pressedAlpha > 255) {
			throw new ConfigException(12, 4, "val= " + pressedAlpha);
		} else if (this.backgroundSprite == null) {
			throw new ConfigException(12, 5);
		} else {
			// Only the normal color is masked to RGB. Because the alphas were range-checked above,
			// the byte cast and mask leave them unchanged.
			this.normalColor = normalColor & 0xffffff;
			this.pressedColor = pressedColor;
			this.normalAlpha = ((byte) normalAlpha) & 0xff;
			this.pressedAlpha = ((byte) pressedAlpha) & 0xff;
			// The press and release tweens read the alphas, so they must be rebuilt after the
			// alphas change.
			buildAnimations();
			applyColor(this.normalAlpha, this.pressed ? this.pressedColor : this.normalColor);
			return this;
		}
	}

	/**
	 * A disabled button can never show the pressed look; the current alpha is kept and only the
	 * color is swapped.
	 */
	public final void setPressedState(boolean isPressed) {
		if (!this.enabled) {
			isPressed = false;
		}
		if (this.pressed == isPressed) {
			return;
		}
		this.pressed = isPressed;
		applyColor(this.currentAlpha, this.pressed ? this.pressedColor : this.normalColor);
	}

	public final void applyColor(int alpha, int color) {
		if (this.currentAlpha != alpha || this.currentColor != color) {
			this.currentAlpha = alpha;
			this.currentColor = color;
			// Packs the value as ARGB, so alpha 128 with color 0x00FF00 sends 0x8000FF00.
			GLView.Sprite2DSetColorOne(this.backgroundSprite.handle, (this.currentAlpha << 24) + (this.currentColor & 0xffffff));
		}
	}

	/**
	 * The icon scales relative to its fitted baseScale and the label relative to textBaseScale,
	 * while the background takes the factor as given.
	 */
	public final void setScaleFactor(float s) {
		if (this.scale != s) {
			this.scale = s;
			if (this.iconState != null) {
				SpriteVisual icon = (SpriteVisual) this.iconState;
				if (icon.scaleFactor != s) {
					icon.scaleFactor = s;
					GLView.Sprite2DSetScale(icon.sprite.handle, icon.baseScale * s);
					if (icon.hasAlternate && icon.alternateSprite != null) {
						GLView.Sprite2DSetScale(icon.alternateSprite.handle, icon.baseScale * s);
					}
				}
			}
			if (this.label != null) {
				this.label.setScale(this.textBaseScale * this.scale);
			}
			if (this.backgroundSprite != null) {
				GLView.Sprite2DSetScale(this.backgroundSprite.handle, this.scale);
			}
		}
	}

	/**
	 * Has no effect without an icon that has an alternate; draw shows the primary sprite when the
	 * flag is true and the alternate sprite otherwise.
	 */
	public Button setUseAltIcon(boolean showPrimary) {
		if (this.iconState == null) {
			return this;
		}
		SpriteVisual icon = (SpriteVisual) this.iconState;
		if (!icon.hasAlternate) {
			return this;
		}
		icon.showPrimary = showPrimary;
		return this;
	}

	@Override
	public void draw(float x, float y) {
		// x and y are the top-left corner, and sprites are drawn at the center. During states 20
		// and 40, animator slots 2 and 3 add an offset to that center.
		float dx = this.width / 2.0f + x;
		float dy = this.height / 2.0f + y;

		switch (this.state) {
			case 20:
				dx += showAnim.getValue(2);
				dy += showAnim.getValue(3);
				break;
			case 40:
				dx += hideAnim.getValue(2);
				dy += hideAnim.getValue(3);
				break;
		}

		if (backgroundSprite != null) {
			GLView.Sprite2DDraw(this.backgroundSprite.handle, dx, dy);
		}

		if (iconState != null) {
			float iconDx = dx + iconOffsetX * this.scale;
			SpriteVisual icon = (SpriteVisual) this.iconState;
			if (icon.hasAlternate) {
				if (icon.showPrimary) {
					GLView.Sprite2DDraw(icon.sprite.handle, iconDx, dy);
				} else {
					GLView.Sprite2DDraw(icon.alternateSprite.handle, iconDx, dy);
				}
			} else {
				GLView.Sprite2DDraw(icon.sprite.handle, iconDx, dy);
			}
		}

		if (label != null) {
			float textX = dx + (textAnchor.x * this.scale);
			float textY = dy + (textAnchor.y * this.scale);
			GLView.MyStringDrawLinesAll(this.label.handle, textX, textY, 3);
		}
	}

	@Override
	public void onAppear() {
	}

	@Override
	public void onDisappear() {
	}

	@Override
	public void onUpdate(int delta) {
		// Once another widget holds the shared press, or the press has been released, the pressed
		// look is dropped on the next tick.
		Visual icon = this.iconState;
		if (BaseWidget.pressedWidget != this) {
			setPressedState(false);
		}
	}

	@Override
	public void onPulse(int delta) {
		// currentAnim is null on the first tick of each state because update clears it on every
		// transition, so the label color is set once per pulse. Both states return to 50 when
		// their tween finishes and apply the tweened alpha with the current color.
		switch (this.state) {
			case 51:
				if (this.currentAnim == null) {
					this.currentAnim = this.pressAnim;
					applyLabelColor(false);
				}
				if (this.currentAnim.update(delta)) {
					this.nextState = 50;
				}
				applyColor((int) this.currentAnim.getValue(4), this.currentColor);
				break;
			case 52:
				if (this.currentAnim == null) {
					this.currentAnim = this.releaseAnim;
					applyLabelColor(true);
				}
				if (this.currentAnim.update(delta)) {
					this.nextState = 50;
				}
				applyColor((int) this.currentAnim.getValue(4), this.currentColor);
				break;
		}
	}

	@Override
	public void onHold(int delta) {
	}

	@Override
	public boolean onPress(float x, float y) {
		// Always accepts, so any in-bounds press on a touchable button takes the shared press.
		setPressedState(true);
		return true;
	}

	@Override
	public boolean onRelease(float x, float y) {
		// A disabled button refuses the release, so onTouch fires no action.
		if (!this.enabled) {
			return false;
		}
		if (this.iconState != null) {
			SpriteVisual icon = (SpriteVisual) this.iconState;
			if (icon.hasAlternate) {
				icon.showPrimary = icon.showPrimary;
			}
		}
		// Restores the normal color and accepts the release, which lets onTouch fire the listener.
		setPressedState(false);
		return true;
	}

	@Override
	public void onFadeIn(int delta, boolean finished) {
		// Slot 0 of the show animator runs from 0 to 1, so the button grows from nothing to full
		// size while fading in.
		setScaleFactor(this.currentAnim.getValue(0));
	}

	@Override
	public void onFadeOut(int delta, boolean finished) {
		// The background alpha is reset to normalAlpha only on the last tick, as the scale reaches
		// 0.
		if (finished) {
			applyColor(this.normalAlpha, this.currentColor);
		}
		setScaleFactor(this.currentAnim.getValue(0));
	}

	/**
	 * Example: width 200, height 60, padding 10, icon bit set and text bit clear, not rightToLeft.
	 * Left is 10 and width 180; the icon size is 40, so width shrinks by 50 to 130. Top is 10 and
	 * height 40, and centering gives RectF(−90, −20, 40, 20). An unknown part throws only when the
	 * split flag is set.
	 */
	public RectF computeRect(int part) {
		float left = this.padding;
		float width = this.width - (this.padding * 2);
		if (this.useInsets && this.insets != null) {
			left = (float) this.insets.left;
			width = this.width - left - Math.abs(this.insets.right);
		}

		boolean hasIcon = (this.layoutFlags & 2) != 0;
		boolean hasText = (this.layoutFlags & 4) != 0;

		float iconSize = this.height - (this.padding * 2);
		if (hasIcon && hasText) {
			left += this.padding + iconSize;
			// With both icon and text, space for an icon is reserved on each side.
			width -= (this.padding + iconSize) * 2.0f;
		} else if (hasIcon || hasText) {
			width -= this.padding + iconSize;
			if (this.rightToLeft) {
				left += this.padding + iconSize;
			}
		}

		float top = this.padding;
		float height = this.height - (this.padding * 2);
		if (this.useInsets && this.insets != null) {
			top = (float) this.insets.top;
			height = this.height - top - Math.abs(this.insets.bottom);
		}

		// flag 16 splits the area vertically into an upper (0) and a lower (1) part
		if ((this.layoutFlags & 16) != 0) {
			switch (part) {
				case 0:
					// With ratio 0.5 and height 40, part 0 keeps the top 20 pixels and part 1
					// starts 20 lower and keeps the other 20.
					height *= this.splitRatio;
					break;
				case 1:
					top += this.splitRatio * height;
					height *= 1.0f - this.splitRatio;
					break;
				default:
					throw new ConfigException(12, 6);
			}
		}

		// coordinates are relative to the widget center
		float rectLeft = left - (this.width / 2.0f);
		float rectTop = top - (this.height / 2.0f);
		return new RectF(rectLeft, rectTop, rectLeft + width, rectTop + height);
	}

	/**
	 * Icon state shared with the scaling and alpha code: color holds RGB only, alpha is kept
	 * separately, and the effective scale is baseScale times scaleFactor.
	 */
	public static abstract class Visual {
		public final int textureId;
		public int alpha;
		public int color;
		public float scaleFactor;
		public float baseScale;

		public Visual(int textureId) {
			this.textureId = textureId;
			this.baseScale = 1.0f;
			this.scaleFactor = 1.0f;
			this.color = 0xffffff;
			this.alpha = 0xff;
		}

		public abstract void setAlpha(int alpha);
	}

	/**
	 * Wraps one atlas frame, with an optional second sprite that is kept in step on alpha and
	 * scale changes and drawn in its place when showPrimary is false.
	 */
	public static class SpriteVisual extends Visual {
		public final Sprite sprite;
		public Sprite alternateSprite;
		public boolean hasAlternate;
		public boolean showPrimary;

		public SpriteVisual(int textureId, int frameIndex) {
			super(textureId);
			Sprite newSprite = Sprite.create();
			newSprite.setFrame(textureId, frameIndex);
			this.sprite = newSprite;
			this.hasAlternate = false;
			this.showPrimary = true;
		}

		@Override
		public void setAlpha(int alpha) {
			if (this.alpha == alpha) {
				return;
			}
			this.alpha = alpha;
			// Combines the stored RGB with the alpha in the top byte, so color 0xFFFFFF with alpha
			// 0x80 becomes 0x80FFFFFF.
			GLView.Sprite2DSetColorOne(this.sprite.handle, this.color | (this.alpha << 24));
			if (this.hasAlternate && this.alternateSprite != null) {
				GLView.Sprite2DSetColorOne(this.alternateSprite.handle, this.color | (this.alpha << 24));
			}
		}
	}
}
