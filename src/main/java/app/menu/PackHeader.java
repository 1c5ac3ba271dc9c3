/*
 * Pack header widget that draws the pack icon, the pack title, a lock, finished or progress marker
 * chosen from progress, and a carousel of nine slot sprites. The slots' scale and alpha fall off
 * from the centre. layoutSlots computes the shared sizes, positions, base curves and spinner
 * tween, and must run before any header is built, because the constructor resets the spinner and
 * uses titleX. The carousel state is static: advanceSpin, run only from pack 0's onHold, rewrites
 * the slot order, offsets, scales and colours that every header's drawSlot reads.
 */
package app.menu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.animation.interpolator.Interpolator;
import app.animation.interpolator.Tween;
import app.font.TextLabel;
import app.game.PuzzleGame;
import app.puzzle.tiles.TileCache;
import app.billing.GuiIds;
import game.menu.item.BaseWidget;
import graphics.atlas.AtlasManager;
import graphics.atlas.Sprite;
import mobi.teldebex.gamelib.GLView;

// =====================================================================================
// Pack header widget: spinning 9-slot strip, pack icon, title and progress
// =====================================================================================
public class PackHeader extends BaseWidget {
	public final int packIndex;
	public boolean expanded;
	public final Sprite[] slots = new Sprite[9];
	public final TextLabel titleLabel;
	public TextLabel progressLabel; // progress text, drawn while the pack is in progress
	public static Sprite packIcon;
	public static float iconPadding;
	public static float slotSize;
	public static float[] baseOffsets, baseScales;
	public static int[] baseAlphas;
	public final static float[] scaleCurve = {1, 7f / 8, 0.675f, 0.425f, 0.1f};
	public final static float[] alphaCurve = {1, 0.4f, 0.3f, 0.25f, 0.1f};
	public final static int[] slotOrder = new int[9];
	public final static int[] slotColors = new int[9];
	public final static float[] slotScales = new float[9];
	public final static float[] slotOffsets = new float[9];
	public static float titleX, titleShadowOffset;
	public static float stripeX, rightSlotX;
	public static Interpolator spinner;
	public static int spinStep;

	// ---- progress overlays ----
	public int progress; // completion percent
	public static float progressShadowOffset, percentX;
	public static Sprite leftSlotIcon, rightSlotIcon, bottomIcon;
	public final TileCache.Pack levelSet;
	public final String packPrefix; // thumbnail folder of this pack
	public final String[] thumbNames; // thumbnail names of both halves of every level, shuffled
	public final ArrayList<String> slotPaths;

	public PackHeader(final float width, final float height, final int packIndex,
					  final Listener listener) {
		super(width, height, true, false, listener);
		this.packIndex = packIndex;
		levelSet = TileCache.packs[packIndex];
		final int levelCount = levelSet.levels.length;
		packPrefix = new StringBuilder("Content/images/tmbs/").append(String.format("%02d", Integer.valueOf(packIndex))).append("/")
				.toString();
		// Each level contributes two thumbnail names, one per half.
		String[] names = new String[levelCount * 2];
		for (int i = 0; i < levelCount; i++) {
			TileCache.Level2 level = levelSet.levels[i];
			names[i * 2 + 0] = level.imageKeyFor(1);
			names[i * 2 + 1] = level.imageKeyFor(2);
		}
		// asList is backed by names, so the shuffle reorders that array before it is copied out.
		List<String> shuffled = Arrays.asList(names);
		Collections.shuffle(shuffled, GLView.random);
		thumbNames = shuffled.toArray(new String[]{});
		slotPaths = new ArrayList<>();
		// Titles count packs from 1.
		titleLabel = TextLabel.create(GuiIds.packTitle + " " + (packIndex + 1), 0, titleX, this.height / 2, 1);
		GLView.MyStringSetColor(titleLabel.handle, 0xFF592D00);
		// titleShadowOffset is static, so the last header built sets it for all headers.
		titleShadowOffset = titleLabel.getHeight() * 0.02f;
		expanded = true;
		// Each new header restarts the shared spinner and the carousel step.
		spinner.reset();
		spinStep = 0;
	}

	// ---- static setup ----
	public static float layoutSlots(float screenWidth) {
		int iconTexture = AtlasManager.loadAjp("Gui/pack_icon");
		packIcon = new Sprite(0, 0);
		packIcon.setFrame(iconTexture, 0);
		// The icon spans the screen width. Its scaled height is the slot area, split into 10%
		// padding and 90% slot size.
		float iconScale = screenWidth / packIcon.getWidth();
		GLView.Sprite2DSetScale(packIcon.handle, iconScale);
		float totalSlotSize = packIcon.getHeight();
		iconPadding = 0.1f * totalSlotSize;
		slotSize = 0.9f * totalSlotSize;
		// precompute offsets
		float[] offsets = new float[scaleCurve.length];
		float totalWidth = 0;
		// Offsets accumulate a third of each scaled slot. With slotSize 90 the steps are 30,
		// 26.25, 20.25, 12.75 and 3, giving offsets 0, 30, 56.25, 76.5 and 89.25 and a totalWidth
		// of 92.25.
		for (int i = 0; i < scaleCurve.length; i++) {
			offsets[i] = totalWidth;
			totalWidth += slotSize * scaleCurve[i] / 3;
		}
		// rightSlotX is the carousel centre, set in from the right edge by totalWidth plus
		// padding.
		rightSlotX = screenWidth - (iconPadding + totalWidth);
		baseOffsets = new float[9];
		baseScales = new float[9];
		baseAlphas = new int[9];
		for (int i = 0; i < 9; i++) {
			// Index 4 is the centre, and the other indices mirror the curves by distance from it.
			// With the numbers above, index 2 gets offset -56.25, scale 0.675 and alpha 76.
			int dist = Math.abs(i - 4);
			int dir = (int) Math.signum(i - 4);
			baseOffsets[i] = dir * offsets[dist];
			baseScales[i] = scaleCurve[dist];
			baseAlphas[i] = (int) (alphaCurve[dist] * 255);
		}
		titleX = screenWidth - iconPadding * 2 - totalWidth * 2 - iconPadding;
		stripeX = iconPadding + totalWidth;
		// ---- Gui element sprites sized to the icon ----
		int guiElems = AtlasManager.loadAjp("Gui/elems");
		leftSlotIcon = Sprite.create();
		leftSlotIcon.setFrame(guiElems, 4);
		rightSlotIcon = Sprite.create();
		rightSlotIcon.setFrame(guiElems, 3);
		float innerWidth = totalSlotSize - iconPadding * 2;
		leftSlotIcon.setHeight(innerWidth);
		rightSlotIcon.setHeight(innerWidth);
		// A label of sample text measures the width set aside for a percentage.
		TextLabel percentProbe = TextLabel.create("88%", 0, titleX, totalSlotSize / 2, 1);
		percentX = percentProbe.width;
		progressShadowOffset = percentProbe.getHeight() * 0.02f;
		bottomIcon = Sprite.create();
		bottomIcon.setFrame(guiElems, 6);
		bottomIcon.setHeight(totalSlotSize / 2 - iconPadding);
		Tween spinTween = new Tween(0, 1, 1000, 1);
		spinTween.tension = 3.0f;
		spinner = spinTween;
		return totalSlotSize; // icon height
	}

	@Override
	public void draw(float x, float y) {		
		if (state == 20 || state == 40) {
			x += currentAnim.getValue(2);
		}
		GLView.Sprite2DDraw(packIcon.handle, x, y);
		float drawX;
		float halfHeight = this.height / 2;
		float centerY = y + halfHeight, stripeY;
		// Negative progress means locked, 100 or more means finished, and anything in between
		// means in progress.
		boolean unlocked = progress >= 0, finished = progress >= 100, inProgress = unlocked && !finished;
		// The title sits at three quarters of the height when expanded, at a quarter when
		// collapsed mid-progress, and otherwise centred.
		stripeY = expanded ? y + this.height * 3 / 4 : inProgress ? y + this.height / 4 : centerY;
		if (unlocked) {
			// Outer pairs are drawn first and the centre last, so slots nearer the centre cover
			// those farther out.
			for (int i = 0; i < 4; i++) {
				drawSlot(i, x, centerY);
				drawSlot(8 - i, x, centerY);
			}
			drawSlot(4, x, centerY);
			if (finished) {
				drawX = x + rightSlotX;
				GLView.Sprite2DDraw(rightSlotIcon.handle, drawX, centerY);
			} else if (!expanded) {
				// progressLabel is used only here, when collapsed and in progress, so it must be
				// set before that state is drawn.
				PuzzleGame.drawShadowedText(progressLabel, x + stripeX, y + this.height * 2 / 3, progressShadowOffset, 3);
			}
		} else {
			drawX = x + rightSlotX;
			GLView.Sprite2DDraw(leftSlotIcon.handle, drawX, centerY);
		}
		PuzzleGame.drawShadowedText(titleLabel, x + stripeX, stripeY, titleShadowOffset, 3);
		if (expanded) GLView.Sprite2DDraw(bottomIcon.handle, x + stripeX, centerY - this.height / 4);
	}

	// ---- the shared spinner is advanced by the first pack only ----
	@Override
	public void onHold(final int frameDelta) {
		if (packIndex == 0) {
			advanceSpin(frameDelta);
		}
	}
	
	public final void drawSlot(int rank, float x, float y) {
		final float drawX = x + rightSlotX;
		final int slotIndex = slotOrder[rank];
		final float slotOffset = slotOffsets[rank];
		final float slotScale = slotScales[rank];
		// slotScales already includes slotSize, so the value is used as an absolute height.
		slots[slotIndex].setHeight(slotScale);
		final int slotColor = slotColors[rank];
		GLView.Sprite2DSetColorOne(slots[slotIndex].handle, slotColor);
		GLView.Sprite2DDraw(slots[slotIndex].handle, drawX + slotOffset, y);
	}

	// ---- spinner ----
	public final void advanceSpin(int frameDelta) {
		// split frame time across slot boundaries
		spinner.update(frameDelta);
		if (spinner.active) {
			float t = spinner.value; // 0.0-1.0
			// Each rank slides from its base position toward the rank below, and rank 0 wraps to
			// 8. At t 0.5 with slotSize 90, rank 5 sits at offset 15, scale 0.9375 and alpha 178.
			for (int rank = 0; rank < 9; rank++) {
				int idx = (spinStep + rank) % 9;
				slotOrder[rank] = idx;
				int curIdx = rank % 9;
				int nextIdx = curIdx > 0 ? rank - 1 : 8;
				slotOffsets[rank] = baseOffsets[curIdx] + t * (baseOffsets[nextIdx] - baseOffsets[curIdx]);
				float sc = baseScales[curIdx] + t * (baseScales[nextIdx] - baseScales[curIdx]);
				slotScales[rank] = slotSize * sc;
				int itemAlpha = (int) (baseAlphas[curIdx] + t * (baseAlphas[nextIdx] - baseAlphas[curIdx]));
				slotColors[rank] = (itemAlpha << 24 | 0xFFFFFF);
			}
		} else {
			// When a step ends, the sprite order advances by one, so the sprite that reached a
			// rank starts the next step there. The time from getTimeLeft is fed into the restarted
			// tween.
			spinStep = (spinStep + 1) % 9;
			int time = spinner.getTimeLeft();
			spinner.reset();
			advanceSpin(time);
		}
	}
}
