/*
 * Keeps its own list of pieces in square slots whose side is height, shifted by scroll. setPieces
 * places the pieces at once, while take, put and relayout send them moving through Piece.moveTo
 * and setWidth. update and draw both skip board.heldPiece, so the board handles a piece while it
 * is dragged. onTouch starts a drag by setting board.heldFromRack and board.heldPiece, and the
 * piece stays in this list until take or put changes the row.
 */
package app.puzzle.tiles;

import android.view.MotionEvent;
import app.game.PuzzleBoard;
import graphics.atlas.Sprite;

import java.util.ArrayList;

import mobi.teldebex.gamelib.GLView;

/**
 * TileRack: a horizontal, scrolling row of pieces under or above the board panes. The bottom
 * rack holds the unplaced pieces of both puzzles; the top rack holds the bank pieces and stays
 * closed (state 1) until the bank button opens it (state 2). Touches arrive on the UI thread, frames
 * on the GL thread, so the piece list is guarded by its own lock.
 */
public class TileRack {

	/** The board. */
	public final PuzzleBoard board;

	/** Left edge, top edge and width of the row. */
	public final float x, y, width;

	/** The row height, which is also the slot width. */
	public final float height;

	/** The pieces, left to right. */
	public final ArrayList<Piece> pieces;

	/** 1 closed (not drawn, not touchable), 2 open. */
	public int state;

	/** Highlights the rack while pieces the shown pane needs are only here. */
	public boolean active;

	/** Horizontal scroll of the row, 0 or negative. */
	public float scroll;

	/**
	 * Three fills the size of the whole row: the background, the glow drawn over it while active,
	 * and the shade drawn over everything while dimmed.
	 */
	public final Sprite background, glow, shade;

	/**
	 * State of one touch sequence. tracking is set by a down inside the open row, and scrolling
	 * once the finger has moved sideways past the slop. downX and downY hold the press point,
	 * lastX the previous x for scroll steps, and touched the piece under the press or null.
	 */
	public boolean tracking, scrolling;
	public float downX, downY, lastX;
	public Piece touched;

	/**
	 * Instantiates a new tile rack.
	 *
	 * @param board the board
	 * @param top true for the bank rack, which starts closed
	 * @param width the row width
	 * @param tileSize the row height and slot width
	 * @param x the left edge
	 * @param y the top edge
	 */
	public TileRack(PuzzleBoard board, boolean top, float width, float tileSize, float x, float y) {
		this.board = board;
		this.width = width;
		this.height = tileSize;
		this.x = x;
		this.y = y;
		pieces = new ArrayList<Piece>();
		state = top ? 1 : 2;
		background = new Sprite(0f, 0f);
		background.fill(width, tileSize, 0x40000000);
		glow = new Sprite(0f, 0f);
		glow.fill(width, tileSize, 0x30ffff80);
		shade = new Sprite(0f, 0f);
		shade.fill(width, tileSize, 0x60000000);
	}

	/**
	 * Replaces the pieces and lays them out at once.
	 *
	 * @param list the pieces, in display order
	 */
	public void setPieces(ArrayList<Piece> list) {
		synchronized (pieces) {
			pieces.clear();
			pieces.addAll(list);
			// The scroll is reset, so slot 0 starts at the left edge.
			scroll = 0;
			for (int i = 0, n = pieces.size(); i < n; i++) {
				Piece p = pieces.get(i);
				// Positions are assigned directly rather than through moveTo, so no slide is
				// started.
				p.position.set(slotX(i), y + height / 2f);
				p.setWidth(sizeOf(p), false);
			}
		}
	}

	/** Opens the rack (the bank button has faded out). */
	public void open() {
		state = 2;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** Drops every piece (the level is won). */
	public void reset() {
		synchronized (pieces) {
			pieces.clear();
			scroll = 0;
		}
	}

	/**
	 * Count of pieces of one image.
	 *
	 * @param keyHash the image key hash
	 * @return the count
	 */
	public int countFor(int keyHash) {
		int count = 0;
		synchronized (pieces) {
			for (Piece p : pieces)
				if (p.keyHash == keyHash)
					count++;
		}
		return count;
	}

	/** Removes a piece that was dropped on the board and closes the gap. */
	public void take(Piece p) {
		synchronized (pieces) {
			pieces.remove(p);
			relayout();
		}
	}

	/** Adds a piece at the end of the row; it slides there from where it was dropped. */
	public void put(Piece p) {
		synchronized (pieces) {
			pieces.add(p);
			relayout();
		}
	}

	/** Slides every piece that is not in its slot (or not at rack size) back into place. */
	public void relayout() {
		synchronized (pieces) {
			// min is the most negative scroll that still keeps the last slot at the right edge, or
			// 0 when all pieces fit. Example: width 600, height 100 and 8 pieces give min −200.
			// After a take, scroll is pulled back up to min, so no empty space is left past the
			// last piece.
			float min = Math.min(0f, width - pieces.size() * height);
			if (scroll < min)
				scroll = min;
			for (int i = 0, n = pieces.size(); i < n; i++) {
				Piece p = pieces.get(i);
				// The held piece still keeps its index, so the pieces after it do not close up
				// while it is dragged.
				if (p == board.heldPiece)
					continue;
				float tx = slotX(i), ty = y + height / 2f;
				// Only pieces that are off their slot are sent moving.
				if (p.position.x != tx || p.position.y != ty)
					p.moveTo(tx, ty);
				// This brings a piece back to rack size, for example one that was given the pane's
				// cell size when it was lifted.
				if (p.width != sizeOf(p))
					p.setWidth(sizeOf(p), true);
			}
		}
	}

	/**
	 * Runs under the lock, so a take or put on the UI thread cannot change the list in the middle
	 * of the loop.
	 */
	public void update(int dt) {
		synchronized (pieces) {
			for (Piece p : pieces)
				if (p != board.heldPiece)
					p.update(dt);
		}
	}

	/**
	 * Draws the row; pieces whose centre is outside the row are skipped and the held piece is
	 * drawn by the board.
	 *
	 * @param dimmed true while a piece is being dragged
	 */
	public void draw(boolean dimmed) {
		if (state != 2)
			return;
		GLView.Sprite2DDraw(background.handle, x, y);
		if (active)
			GLView.Sprite2DDraw(glow.handle, x, y);
		synchronized (pieces) {
			for (Piece p : pieces) {
				if (p == board.heldPiece)
					continue;
				float px = p.getX();
				// Only the centre is tested, so a half-visible piece at either end is still drawn,
				// even past the row edge.
				if (px >= x && px <= x + width)
					p.draw();
			}
		}
		// The shade is drawn last, over the pieces.
		if (dimmed)
			GLView.Sprite2DDraw(shade.handle, x, y);
	}

	/**
	 * Touch on the UI thread. A press inside the open row is taken; a mostly vertical move from a
	 * piece starts dragging it (board.heldPiece), a horizontal one scrolls the row. Once a piece
	 * is held, touches go to the board.
	 *
	 * @return true if the rack used the touch
	 */
	public boolean onTouch(int action, float px, float py, float dx, float dy) {
		// The offsets are added first, so every test below uses the shifted point.
		px += dx;
		py += dy;
		synchronized (pieces) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// tracking is cleared on every down, so a press that misses the rack cannot
				// continue an earlier gesture.
				tracking = false;
				if (state != 2 || board.heldPiece != null || px < x || px >= x + width || py < y
						|| py >= y + height)
					return false;
				tracking = true;
				scrolling = false;
				downX = lastX = px;
				downY = py;
				touched = null;
				// The first piece whose hitTest matches wins. A press on an empty slot is still
				// tracked, so that it can scroll.
				for (Piece p : pieces) {
					if (p.hitTest(px, py)) {
						touched = p;
						break;
					}
				}
				return true;
			case MotionEvent.ACTION_MOVE: {
				if (!tracking)
					return false;
				// The slop is 15% of the row height. Example: with height 100, a move must go
				// beyond 15 pixels to count.
				float slop = height * 0.15f;
				float ax = Math.abs(px - downX), ay = Math.abs(py - downY);
				// A drag starts only if scrolling has not started and the move is more vertical
				// than horizontal. Example: with slop 15, a move from (0,0) to (10,20) lifts the
				// piece, while a move to (20,10) scrolls the row.
				if (!scrolling && touched != null && ay > slop && ay > ax) {
					// tracking is cleared, so later moves of this touch return false and go to the
					// board.
					tracking = false;
					board.heldFromRack = this;
					touched.dropTo(px, py);
					// The piece is resized to the shown pane's cell size while it is still listed
					// in the rack.
					touched.setWidth(board.shownPane().cellSize, true);
					board.heldPiece = touched;
					return true;
				}
				if (scrolling || ax > slop) {
					scrolling = true;
					float min = Math.min(0f, width - pieces.size() * height);
					// next is the scroll clamped to [min, 0], and the pieces move by the clamped
					// change rather than by the finger, so they stop at the ends. Example: scroll
					// −50, min −200 and a finger move of +80 give next 0, and the pieces move 50.
					float next = Math.max(min, Math.min(0f, scroll + px - lastX));
					for (Piece p : pieces)
						p.position.x += next - scroll;
					scroll = next;
				}
				// lastX is updated even before scrolling starts, so the first scroll step counts
				// only the movement since the previous move.
				lastX = px;
				return true;
			}
			case MotionEvent.ACTION_UP:
				if (!tracking)
					return false;
				tracking = false;
				return true;
			}
		}
		// Other actions fall through to here and leave the gesture state as it is.
		return false;
	}

	/** Centre x of slot i. */
	public final float slotX(int i) {
		// Example: x 20, scroll −50 and height 100 put slot 2 at a centre of 20 − 50 + 250 = 220.
		return x + scroll + height * (i + 0.5f);
	}

	/** Inner piece size that keeps the edge shapes inside the slot. */
	public final float sizeOf(Piece p) {
		// Example: height 100 and inverseRatio 1.5 give an inner size of 60.
		return 0.9f * height / p.inverseRatio;
	}
}
