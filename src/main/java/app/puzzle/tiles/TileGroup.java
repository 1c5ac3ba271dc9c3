package app.puzzle.tiles;

import app.game.PuzzleBoard;

import java.util.ArrayList;

/**
 * TileGroup.
 */
public class TileGroup {

	/** The scale. */
	public final float scale;

	/** The board. */
	public final PuzzleBoard board;

	/** The dirty. */
	public boolean dirty;

	/** The tiles. */
	public final ArrayList<Piece> tiles;

	/**
	 * Instantiates a new tile group.
	 * 
	 * @param board
	 *          the board
	 * @param scale
	 *          the scale
	 */
	public TileGroup(PuzzleBoard board, float scale) {

		this.board = board;
		this.scale = scale;
		this.tiles = new ArrayList<Piece>();
		this.dirty = false;
	}

	/**
	 * Count tiles of.
	 * 
	 * @param keyHash
	 *          the key hash
	 * @return the int
	 */
	public int countTilesOf(int keyHash) {
		// Counts tiles whose keyHash equals the given hash by plain comparison; an empty group
		// returns 0, and duplicates are each counted.
		int count = 0;
		for (int i = 0, len = tiles.size(); i < len; i++) {
			if (keyHash == tiles.get(i).keyHash)
				count++;
		}
		return count;
	}

}
