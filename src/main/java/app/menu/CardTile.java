/*
 * Level card in the pack menu. At rest it shows a randomly tilted face sprite. When either half of
 * the level has a count above 1, it shows two side panels instead, each with a frame, a
 * brush-tinted counter, and a lock icon or a text label. Fades blend the face colour from base
 * toward white and cross-fade face and panels through applyAlpha; state 20 draws both at once.
 * onRelease records which half was touched, and buildThumbnail renders the placed cells of one
 * half into an offscreen atlas. The constructor reads the static textures, scale and layout sizes,
 * so they need values before the first card is built.
 */
package app.menu;

import android.opengl.GLES20;

import java.util.ArrayList;

import app.engine.Utils;
import app.font.TextLabel;
import app.puzzle.tiles.TileCache;
import game.menu.item.BaseWidget;
import graphics.atlas.Atlas;
import graphics.atlas.AtlasManager;
import graphics.atlas.Sprite;
import mobi.teldebex.gamelib.GLView;

// =====================================================================================
// A level tile in the pack menu
// =====================================================================================
public class CardTile extends BaseWidget {
	public final int packIndex;
	public final int cardIndex;
	public final PackHeader packHeader;
	public static float tileScale;
	public final TileCache.Level2 cardInfo;
	public final int baseColor;
	public final Sprite faceSprite;

	// counter tints, indexed by the level's brush
	public static final int[] tintColors = {
			0xCCFFCC, 0xCCCCFF, 0xFFFFCC, 0xFFCCCC
	};
	/**
	 * Atlas indices for card frames and icons. They are -1 until assigned, and the constructor
	 * picks frames from both.
	 */
	public static int tileTexture = -1;
	public static int iconTexture = -1;

	// cell sprites of the thumbnail being built
	public static final Sprite[][] thumbGrid = new Sprite[10][10];
	public final Sprite leftSprite, leftFrame, leftTop, leftCounter;
	public final Sprite rightSprite, rightFrame, rightTop, rightCounter;
	public final Sprite lockSprite;
	/**
	 * A resolved half shows the lock sprite where its text label would otherwise go.
	 */
	public boolean leftResolved, rightResolved;
	/**
	 * Neither label is assigned in the constructor. Each must be set before its half's count
	 * exceeds 1 while that half is unresolved, because applyAlpha and drawLabels then use its
	 * handle.
	 */
	public TextLabel leftLabel, rightLabel;
	public static float labelWidth;

	/**
	 * A count above 1 on either half switches draw, applyAlpha and onRelease from the face view to
	 * the two-panel view.
	 */
	public int leftCount, rightCount;
	public int lastAlpha = -1; // last applied overlay alpha, overlays are re-tinted only when it changes

	public final Sprite hoverSprite;
	public int leftIndex, rightIndex;
	public final int rightColorIndex, leftColorIndex;
	public final TextLabel idLabel;
	public int currentColor;
	public final float spin; // random tilt of the face sprite
	public int touchSlot = -1; // touched half, -1 when the tile has no halves

	// layout constants
	public static float cellHeight, margin, bandWidth, labelHeight, rowHeight, sideOffset;

	public CardTile(PackHeader packHeader, final float width, final float height,
					final int packIndex, final int cardIndex, final int color,
					final Listener listener) {
		super(width, height, true, false, listener);
		this.packHeader = packHeader;
		this.packIndex = packIndex;
		// The pack is looked up by packIndex, and the card picks one level inside it.
		final TileCache.Pack pack = TileCache.packs[packIndex];
		this.cardIndex = cardIndex;
		cardInfo = pack.levels[cardIndex];
		baseColor = color;
		currentColor = color;
		idLabel = TextLabel.create(String.valueOf(cardIndex), 1, this.width / 4, this.height / 4, 1);
		GLView.MyStringSetColor(idLabel.handle, 0xFFFFFFFF);

		// nextFloat lies in [0,1), so the tilt falls in [-10, 10).
		spin = (GLView.random.nextFloat() - 0.5f) * 20;

		faceSprite = new Sprite(0.5f, 0.5f);
		faceSprite.setFrame(tileTexture, GLView.random.nextInt(3));
		GLView.Sprite2DSetScale(faceSprite.handle, tileScale);

		rightSprite = new Sprite(1, 0.5f);
		// Each plain half picks frame 3 or 4 at random.
		rightSprite.setFrame(tileTexture, GLView.random.nextBoolean() ? 3 : 4); 
		leftSprite = new Sprite(0, 0.5f);
		leftSprite.setFrame(tileTexture, GLView.random.nextBoolean() ? 3 : 4, true, false);

		leftFrame = new Sprite(1, 0.5f);
		leftFrame.setFrame(tileTexture, 5, true, false);
		rightFrame = new Sprite(0, 0.5f);
		rightFrame.setFrame(tileTexture, 5);

		leftTop = new Sprite(1, 0.5f);
		rightTop = new Sprite(0, 0.5f);
		leftCount = 0;
		rightCount = 0;
		leftIndex = -1;
		rightIndex = -1;
		// Brush indices select counter frames 6 + index and also index the four-entry tintColors,
		// so they must lie in 0..3.
		leftColorIndex = cardInfo.brushFor(1);
		rightColorIndex = cardInfo.brushFor(2);
		leftCounter = new Sprite(0, 0.5f);
		leftCounter.setFrame(tileTexture, 6 + leftColorIndex);
		rightCounter = new Sprite(0, 0.5f);
		rightCounter.setFrame(tileTexture, 6 + rightColorIndex);
		lockSprite = new Sprite(1, 0.25f);
		lockSprite.setFrame(iconTexture, 3);
		leftCounter.setHeight(cellHeight);
		rightCounter.setHeight(cellHeight);
		lockSprite.setHeight(cellHeight * 2);

		// With no hover sprite, the hover branch in draw never draws.
		hoverSprite = null;
	}

	@Override
	public void onStateChange(final int toState, final int fromState) {
		// With both counts at most 1, applyAlpha(0) still yields alpha 255, giving an opaque face
		// and transparent panels. Otherwise the face goes to alpha 0 and the panels to 255. The
		// face tint is then reset to opaque white.
		if (toState == 20) {
			applyAlpha(0f);
			if (leftCount <= 1 && rightCount <= 1) {
				GLView.Sprite2DSetColorOne(faceSprite.handle, 0xFFFFFFFF);
			}
		}
	}

	@Override public void draw(float x, float y) {
		if (state == 20 || state == 40) {
			// Here tracks 2 and 3 replace the passed position rather than adding to it.
			x = currentAnim.getValue(2);
			y = currentAnim.getValue(3);
		}
		final float centerX, centerY;
		if (hoverSprite != null) {
			GLView.Sprite2DDraw(hoverSprite.handle, x, y);
		}
		centerX = x + width / 2;
		centerY = y + height / 2;
		// State 20 draws face and panels together, so applyAlpha's complementary alphas cross-fade
		// them. Other states draw only one of them.
		if (state == 20) {
			GLView.Sprite2DDrawRot(faceSprite.handle, centerX, centerY, spin);
			drawLabels(centerX, centerY);
		} else {
			if (leftCount > 1 || rightCount > 1) {
				drawLabels(centerX, centerY);
			} else {
				GLView.Sprite2DDrawRot(faceSprite.handle, centerX, centerY, spin);
			}					
		}
	}

	@Override public boolean onRelease(float x, float y) {
		if (leftCount > 1 || rightCount > 1) {
			// Dividing by half the width gives 0 on the left half and 1 on the right. For example,
			// width 200 and x 130 give 1.
			touchSlot = (int) (x / (width / 2));
		} else {
			touchSlot = -1;
		}
		return true;
	}
	
	@Override public void onFadeIn(final int delta, final boolean finished) {
		float alpha = currentAnim.getValue(0);
		// Alpha 0 keeps the base colour and alpha 1 gives white. In between, each channel moves
		// toward 255 by that fraction: base 0x336699 at 0.5 becomes 0x99B2CC.
		if (alpha == 0) currentColor = baseColor;
		if (alpha == 1) currentColor = 0xFFFFFF;
		else {
			int r = Utils.getRed(baseColor); 
			int g = (baseColor >> 8) & 0xFF;
			int b = baseColor & 0xFF;
			int nr = r + (int) ((255 - r) * alpha);
			int ng = g + (int) ((255 - g) * alpha);
			int nb = b + (int) ((255 - b) * alpha);
			currentColor = (nr << 16) + (ng << 8) + nb;			
		}
		// Track 4 of the current animation drives the cross-fade between face and panels.
		applyAlpha(currentAnim.getValue(4));
	}

	@Override public void onFadeOut(final int delta, final boolean finished) {
		// A fade-out keeps the face white and changes only the cross-fade.
		currentColor = 0xFFFFFF;
		applyAlpha(currentAnim.getValue(4));
	}

	// ---- the face takes the alpha, the overlays take the inverse; overlays are only re-tinted on change ----
	public final void applyAlpha(final float zoom) {
		// Only the panel view cross-fades. With both counts at most 1, the face stays fully opaque
		// whatever zoom is.
		int alpha = (int) ((leftCount > 1 || rightCount > 1 ? zoom : 1) * 255);
		final int faceAlpha = alpha << 24;
		// Subtraction binds before the shift, so this is (255 - alpha) << 24 and the panels fade
		// in as the face fades out.
		final int overlayAlpha = 255 - alpha << 24;
		// The face is re-tinted on every call because currentColor changes during fade-in even
		// when the alpha does not.
		GLView.Sprite2DSetColorOne(faceSprite.handle, faceAlpha | currentColor);		
		if (lastAlpha == alpha) return;
		lastAlpha = alpha;
		// A half with a count of 1 or less tints the opposite-named plain sprite, matching the
		// side where drawLabels draws it.
		if (leftCount > 1) {
			final int white = overlayAlpha | 0xFFFFFF;
			GLView.Sprite2DSetColorOne(leftTop.handle, white);
			GLView.Sprite2DSetColorOne(leftFrame.handle, white);
			GLView.Sprite2DSetColorOne(leftCounter.handle, tintColors[leftColorIndex] | overlayAlpha);
			if (leftResolved) {
				GLView.Sprite2DSetColorOne(lockSprite.handle, white);
			} else {
				GLView.MyStringSetColor(leftLabel.handle, overlayAlpha | 0xFFFF00);
			}
		} else {
			GLView.Sprite2DSetColorOne(rightSprite.handle, overlayAlpha | 0xFFFFFF);
		}
		if (rightCount > 1) {
			final int white = overlayAlpha | 0xFFFFFF;
			GLView.Sprite2DSetColorOne(rightTop.handle, white);
			GLView.Sprite2DSetColorOne(rightFrame.handle, white);
			GLView.Sprite2DSetColorOne(rightCounter.handle, tintColors[rightColorIndex] | overlayAlpha);
			if (rightResolved) {
				GLView.Sprite2DSetColorOne(lockSprite.handle, white);
			} else {
				GLView.MyStringSetColor(rightLabel.handle, 0xFFFF00 | overlayAlpha);
			}
		} else {
			GLView.Sprite2DSetColorOne(leftSprite.handle, overlayAlpha | 0xFFFFFF);
		}
	}

	public final void drawLabels(float x, float y) {
		// Counters, labels and locks are centred in the top row, cellHeight tall. Top and frame
		// sprites are shifted down by half of rowHeight minus labelHeight.
		float topY = y - height / 2;
		float counterY = topY + cellHeight / 2;
		if (leftCount > 1) {
			GLView.Sprite2DDraw(leftTop.handle, x - sideOffset, y + (rowHeight - labelHeight) / 2);
			GLView.Sprite2DDraw(leftFrame.handle, x - sideOffset, y + (rowHeight - labelHeight) / 2);
			// The left counter moves a further labelWidth outward, while on the right the label or
			// lock takes that extra offset.
			GLView.Sprite2DDraw(leftCounter.handle, x - sideOffset - labelWidth, counterY);
			if (leftResolved) {
				GLView.Sprite2DDraw(lockSprite.handle, x - sideOffset, counterY);
			} else {
				GLView.MyStringDrawLinesAll(leftLabel.handle, x - sideOffset, counterY, 10);
			}
		} else {
			GLView.Sprite2DDraw(rightSprite.handle, x - sideOffset, y);
		}
		if (rightCount > 1) {
			GLView.Sprite2DDraw(rightTop.handle, x + sideOffset, y + (rowHeight - labelHeight) / 2);
			GLView.Sprite2DDraw(rightFrame.handle, x + sideOffset, y + (rowHeight - labelHeight) / 2);
			GLView.Sprite2DDraw(rightCounter.handle, x + sideOffset, counterY);
			if (rightResolved) {
				GLView.Sprite2DDraw(lockSprite.handle, x + sideOffset + labelWidth, counterY);
			} else {
				GLView.MyStringDrawLinesAll(rightLabel.handle, x + sideOffset + labelWidth, counterY, 10);
			}
		} else {
			GLView.Sprite2DDraw(leftSprite.handle, x + sideOffset, y);
		}
	}

	// ---- thumbnail: the placed cells of one half are drawn into an offscreen texture ----
	public final int buildThumbnail(int halfIndex) {
		// Halves of the first kind use imageKey and size; the others use altImageKey and altSize.
		final String fileName = cardInfo.isFirstKind(halfIndex)
				? cardInfo.imageKey
				: cardInfo.altImageKey;
		// Pack folders are zero-padded to two digits, so pack 3 reads from
		// Content/images/tmbs/03/.
		final String path = new StringBuilder("Content/images/tmbs/").append(String.format("%02d", Integer.valueOf(packIndex)))
				.append("/").toString().concat(fileName);
		final int textureId = AtlasManager.loadTexture(path);
		final int size = cardInfo.isFirstKind(halfIndex) ? cardInfo.size : cardInfo.altSize;
		final Atlas source = AtlasManager.getAtlas(textureId);
		final float sourceSize = source.getFrameWidth(0);
		final float sourceHeight = source.getFrameHeight(0);
		// Cells are square and sized from the frame width: a 256-wide frame with size 4 gives
		// 64-wide cells.
		final float columnWidth = sourceSize / size;
		
		// slice the source image into size x size cell frames
		for (int row = 0; row < size; row++) {
			for (int column = 0; column < size; column++) {
				// Each cell frame is one pixel narrower than its slot. thumbGrid holds only 10 by
				// 10 sprites, so size must not exceed 10.
				final int frameIndex = source.addFrame(row * columnWidth, column * columnWidth, columnWidth - 1, columnWidth - 1);
				final Sprite cell = new Sprite(0, 0);
				cell.setFrame(textureId, frameIndex, false, true);
				thumbGrid[row][column] = cell;
			}
		}
		final ArrayList<Integer> placed = cardInfo.placedCopy(halfIndex);
		// The key includes file name, grid size and placed count, so a change in progress gives a
		// different key.
		final String renderKey = "thumb_" + fileName + "_" + size + "_" + cardInfo.placedCount(halfIndex);
		final int renderId = AtlasManager.createWithRenderbuffer(renderKey, (int) sourceSize, (int) sourceHeight);
		final Atlas target = AtlasManager.getAtlas(renderId);
		// Blending and the translucent clear are set after binding, so they apply to the offscreen
		// target.
		target.bind();
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLView.setClearColor(0x80808080); // translucent grey background for missing cells
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		for (int row = 0; row < size; row++) {
			for (int column = 0; column < size; column++) {
				// Placed indices are column * size + row. With size 4 and 64-wide cells, index 6
				// is column 1, row 2, drawn at (128, 128).
				if (placed.contains(column * size + row)) {
					GLView.Sprite2DDraw(thumbGrid[row][column].handle, row * columnWidth, (size - 1 - column) * columnWidth); // x right, y up
				}
			}
		}
		target.unbind();
		target.releaseBuffers();
		if (!packHeader.slotPaths.contains(path)) AtlasManager.freeAtlas(textureId); // keep textures the pack header still lists
		// The caller receives the atlas id of the rendered thumbnail, not that of the source
		// texture.
		return renderId;
	}
}
