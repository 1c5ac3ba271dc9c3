/*
 * Animates a set of puzzle pieces dropping into a bank box, then the box opening to show a count.
 * The constructor gives each piece its own PropertyAnimator and builds the count label. layout
 * must run before update or draw, because it creates the sprites and all the animators. update is
 * a small state machine: a new state is stored in state and only becomes phase at the start of the
 * next update, and draw chooses what to render from phase. The pieces animate first; then
 * closeAnim resizes and moves the box sprites while openAnim grows, moves and fades in the label.
 */
package app.menu;

import java.util.ArrayList;

import app.animation.interpolator.Interpolator;
import app.animation.interpolator.KeyframeInterpolator;
import app.animation.interpolator.PropertyAnimator;
import app.animation.interpolator.Tween;
import app.audio.SoundManager;
import app.font.TextLabel;
import app.puzzle.tiles.Piece;
import app.puzzle.tiles.TileCache;
import game.menu.item.MenuBuilder;
import game.menu.item.MenuItem;
import graphics.atlas.AtlasManager;
import graphics.atlas.Sprite;
import mobi.teldebex.gamelib.GLView;

/**
 * Panel that drops the given pieces into the bank box, then opens it and shows their count.
 */
public class BankPanel implements MenuBuilder.Component {

	/** pieces per row at most */
	private static final int _ROW = 4;
	/** no pending state */
	private static final int _STATE_INIT = -1;
	private static final int _STATE_DELAY = 0, _STATE_SHOW = 1, _STATE_OK = 2, _STATE_FADE = 3;

	/**
	 * Pending state set during update; the next update copies it into phase and resets it to
	 * _STATE_INIT, so every change takes effect one frame later.
	 */
	public int state;
	/**
	 * Current phase, read by both update and draw; layout resets it to _STATE_DELAY.
	 */
	public int phase;
	public float offsetY;
	public final MenuBuilder stage;
	public final int itemCount;
	public Piece[] items;
	/**
	 * One animator per piece, at the same index as items: channel 0 is read back as the piece
	 * width, 2 as its x and 3 as its y.
	 */
	public final PropertyAnimator[] itemTimelines;
	public final int amount;
	public final TextLabel amountLabel;
	//
	public int bgTexture;
	public Sprite topSprite, bottomSprite;
	public float contentTop;
	public PropertyAnimator openAnim, closeAnim;

	public BankPanel(MenuBuilder dialog, ArrayList<Piece> pieces) {
		stage = dialog;
		itemCount = pieces.size();
		items = pieces.toArray(new Piece[itemCount]);
		itemTimelines = new PropertyAnimator[itemCount];
		for (int i = 0; i < itemCount; i++)
			itemTimelines[i] = new PropertyAnimator();
		// The list must not be empty, because get(0) throws otherwise. The count shown comes only
		// from the first piece's packIndex.
		amount = TileCache.countSeen(pieces.get(0).packIndex);
		amountLabel = TextLabel.create("" + amount,
			1, GLView.screenWidth, GLView.screenHeight, 1);
	}

	/**
	 * Returns the panel height, contentTop plus the top sprite height. Pieces are laid out in rows
	 * of at most _ROW, each row centred on x 0. Every piece tweens to x 0, y pushH and a width of
	 * a third of the panel width over 1600 ms, after its own random delay below 800 ms.
	 */
	@Override
	public float layout(float theOffsetY, float w) {
		offsetY = theOffsetY;
		bgTexture = AtlasManager.loadAjp("Gui/bank_dlg");
		topSprite = new Sprite(0.5f, 0);
		topSprite.setFrame(bgTexture, 0);
		bottomSprite = new Sprite(0.5f, 0);
		bottomSprite.setFrame(bgTexture, 1);
		//
		final float EXPAND_W = 0.25f;
		float panelW = EXPAND_W * w;
		topSprite.setWidth(panelW);
		bottomSprite.setWidth(panelW);
		float topH = topSprite.getHeight();
		// item init
		float ITEM_W = 0.8f * w / _ROW;
		float inscribed = 0.85f * ITEM_W;
		int rows = (int) Math.ceil(itemCount / (double) _ROW);
		int cols = (int) Math.ceil(itemCount / (double) rows);
		// the first row takes the remainder
		int maxRow = itemCount - (rows - 1) * cols;
		float bottom = MenuItem.BOTTOM_RATIO * GLView.screenHeight;
		float endW = 0.33333334f * panelW;
		contentTop = rows * ITEM_W + bottom;
		float pushH = ITEM_W / 2 + (contentTop + 0.15258215f * panelW);
		float rowW = maxRow * ITEM_W;
		for (int i = 0; i < maxRow; i++) {// row 0
			final Piece it = items[i];
			float sy = 0.5f * ITEM_W;
			float aspect = it.inverseRatio;
			// Dividing by inverseRatio sizes the piece to fit 85 percent of its cell; setWidth
			// below applies this width before the first frame.
			float tx = inscribed / aspect;
			final int DELAY_MS = (int) (GLView.random.nextFloat() * 1600 * 0.5f);
			final PropertyAnimator p = itemTimelines[i];
			// Each slot starts at its centre minus half the row width; with maxRow 2 and ITEM_W
			// 100 the pieces start at -50 and 50 and both tween to 0.
			Interpolator x = new Tween((i + 0.5f) * ITEM_W - rowW / 2, 0, 1600, false);
			x.setDelay(DELAY_MS);
			p.setInterpolator(2, x);
			Interpolator y = new KeyframeInterpolator(
				new float[] { sy, sy - 1.5f * ITEM_W, pushH }, 1600, new int[] { 3, 1 }, false);
			y.setDelay(DELAY_MS);
			p.setInterpolator(3, y);
			Interpolator s = new Tween(tx, endW / aspect, 1600, 1);
			s.setDelay(DELAY_MS);
			p.setInterpolator(0, s);
			it.setWidth(tx, false);
		}
		if (rows > 1) {
			float colsW = cols * ITEM_W;
			for (int i1 = 1; i1 < rows; i1++) {
				for (int i2 = 0; i2 < cols; i2++) {
					// Rows after the first are full; with 5 pieces and cols 3, row 1 maps i2 from
					// 0 to 2 onto items 2 to 4, after the maxRow pieces of row 0.
					final int idx = (i1 - 1) * cols + maxRow + i2;
					final Piece it = items[idx];
					float sy = (i1 + 0.5f) * ITEM_W;
					float aspect = it.inverseRatio;
					float tx = inscribed / aspect;
					final int DELAY_MS = (int) (GLView.random.nextFloat() * 1600 * 0.5f);
					final PropertyAnimator p = itemTimelines[idx];
					Interpolator x = new Tween((i2 + 0.5f) * ITEM_W - colsW / 2, 0, 1600, false);
					x.setDelay(DELAY_MS);
					p.setInterpolator(2, x);
					Interpolator y = new KeyframeInterpolator(
						new float[] { sy, sy - ITEM_W * 1.5f, pushH }, 1600, new int[] { 3, 1 }, false);
					y.setDelay(DELAY_MS);
					p.setInterpolator(3, y);
					Interpolator s = new Tween(tx, endW / aspect, 1600, 1);
					s.setDelay(DELAY_MS);
					p.setInterpolator(0, s);
					it.setWidth(tx, false);
				}
			}
		}
		//
		float TOTAL2_H = contentTop + topH;
		float SCALE2 = panelW / topH, TOP_H = topH * 2;
		// TOP_H is twice the top sprite height unless that exceeds the whole panel, and oy centres
		// it. Example: topH 100 and contentTop 500 give TOTAL2_H 600, TOP_H 200, oy 200 and scale2
		// twice panelW; contentTop 50 gives TOTAL2_H 150, TOP_H 150, oy 0 and scale2 1.5 times
		// panelW.
		if (TOP_H > TOTAL2_H) TOP_H = TOTAL2_H;// compress
		float oy = (TOTAL2_H - TOP_H) / 2, scale2 = SCALE2 * TOP_H;
		PropertyAnimator p = new PropertyAnimator();
		p.setInterpolator(3, new Tween(contentTop, oy, 1600, 4));
		p.setInterpolator(0, new Tween(panelW, scale2, 1600, 7));
		closeAnim = p;
		//
		float labelH = amountLabel.height;
		// 6697728 equals 0x663300 with a zero top byte. This is the colour update later rebuilds,
		// with the top byte taken from openAnim channel 4, which tweens from 0 to 255.
		GLView.MyStringSetColor(amountLabel.handle, 6697728);
		// This second label is created only to read the height the count has at the final box
		// size; that height is the target of openAnim channel 0.
		float labelH2 = TextLabel.create("" + amount, 1, 0.36384976f * scale2,
			0.31924883f * scale2, 1).height;
		p = new PropertyAnimator();
		p.setInterpolator(0, new Tween(labelH, labelH2, 1600, 3));
		p.setInterpolator(3, new Tween(TOTAL2_H / 2f, scale2 * 0.74647886f + oy, 1600, 0));
		p.setInterpolator(4, new Tween(0f, 255f, 1600, 0));
		openAnim = p;
		//
		state = _STATE_INIT;
		phase = _STATE_DELAY;
		return TOTAL2_H;
	}

	/**
	 * Never consumes touches.
	 */
	@Override
	public boolean onTouch(int action, float x, float y) {
		return false;
	}

	@Override
	public boolean update(int elapsed) {
		if (state != _STATE_INIT) {
			phase = state;
			state = _STATE_INIT;
		}
		switch (phase) {
		case _STATE_DELAY:
			// The drop waits until the owning MenuBuilder reports state 2.
			if (stage.state == 2) {
				state = _STATE_SHOW;
			}
			break;

		case _STATE_SHOW: {
			boolean finished = true;
			for (int i = 0; i < itemCount; i++) {
				final PropertyAnimator p = itemTimelines[i];
				final boolean wasDone = p.done;
				// wasDone is read before the step, so the landing sound plays only on the update
				// where this piece's timeline first reports that it has finished.
				final boolean landed = p.update(elapsed);
				finished &= landed;
				// sound once, when a piece lands
				if (landed && !wasDone)
					SoundManager.playSound(17);
				items[i].setWidth(p.getValue(0), false);
			}
			if (finished) {
				state = _STATE_OK;
			}}break;

		case _STATE_OK: {
			boolean finished = closeAnim.update(elapsed);
			// The &= operator always evaluates its right side, so openAnim is stepped on every
			// frame even when closeAnim has already finished.
			finished &= openAnim.update(elapsed);
			float panelWidth = closeAnim.getValue(0);
			bottomSprite.setWidth(panelWidth);
			topSprite.setWidth(panelWidth);
			amountLabel.setHeight(openAnim.getValue(0));
			int color = ((int) openAnim.getValue(4)) << 24 | 0x663300;
			GLView.MyStringSetColor(amountLabel.handle, color);
			// Returns true only once: the next update moves phase to _STATE_FADE, which has no
			// case here, so later calls return false.
			if (finished) {
				SoundManager.playSound(19);
				state = _STATE_FADE;
				return true;
			}}break;
		}
		return false;
	}

	@Override
	public void draw(float alignX, float alignY) {
		switch (phase) {
		case _STATE_DELAY:
		case _STATE_SHOW: {
			// The bottom sprite is drawn, then the pieces, then the top sprite, so the pieces
			// appear between the two layers. Pieces whose timeline is done are skipped.
			GLView.Sprite2DDraw(bottomSprite.handle, alignX, offsetY + alignY + contentTop);
			for (int i = 0; i < itemCount; i++) {
				PropertyAnimator p = itemTimelines[i];
				if (!p.done) {
					float x = p.getValue(2), y = p.getValue(3);
					items[i].drawBase(x + alignX, y + offsetY + alignY);
				}
			}
			GLView.Sprite2DDraw(topSprite.handle, alignX, alignY + offsetY + contentTop);
			}break;

		// Both box sprites now sit at closeAnim's y and the label at openAnim's y; in _STATE_FADE
		// they stay at their final values, because nothing steps the animators in that phase.
		case _STATE_OK:
		case _STATE_FADE: {
			float y = closeAnim.getValue(3);
			GLView.Sprite2DDraw(bottomSprite.handle, alignX, offsetY + alignY + y);
			GLView.Sprite2DDraw(topSprite.handle, alignX, offsetY + alignY + y);
			y = openAnim.getValue(3);
			GLView.MyStringDrawLinesAll(amountLabel.handle, alignX, alignY + offsetY + y, 3);
			}
			break;
		}
	}

	@Override
	public void release() {
	}

}
