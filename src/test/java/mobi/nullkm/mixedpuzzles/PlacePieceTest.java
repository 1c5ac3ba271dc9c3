/*
 * Plays level 0 on its left pane after a first start. It checks that both panes start with one
 * tile and that the bottom rack holds pieces of both puzzles. Piece p is then dragged to its own
 * cell, and piece q is dropped above the pane so it returns to its tray spot. p is moved to q's
 * cell and back, and check is tapped. That marks p PIECE_DELETED and writes its cell index into
 * PRTS_0_1, and the reopened level shows a piece of the same puzzle in that cell, outside the
 * rack.
 */
package mobi.nullkm.mixedpuzzles;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.game.PuzzleBoard;
import app.game.PuzzleGame;
import app.puzzle.tiles.BoardView;
import app.puzzle.tiles.Piece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Pieces of both puzzles in the tray; drag onto a cell, elsewhere, move again; a checked piece is there on return. */
@RunWith(RobolectricTestRunner.class)
public class PlacePieceTest {
    @Test
    public void dragPlaceMoveAndReopen() {
        Host host = new Host();
        PuzzleGame game = Packs.firstStart(host);
        PuzzleBoard b = Packs.openLevel(host, game, 0);
        BoardView pane = b.leftPane;
        assertEquals(1, pane.tiles.size());
        assertEquals(1, b.rightPane.tiles.size());
        // countFor counts rack pieces by keyHash; both counts must be positive so the tray mixes
        // the two puzzles.
        assertTrue(b.bottomRack.countFor(pane.keyHash) > 0);
        assertTrue(b.bottomRack.countFor(b.rightPane.keyHash) > 0);

        Piece p = Packs.piece(host, b.bottomRack, pane);
        // Taken before the drop, so a placement shows as exactly one piece fewer.
        int rackSize = b.bottomRack.pieces.size();
        Packs.drag(host, p, Packs.cellX(pane, p.column), Packs.cellY(pane, p.row));
        assertSame(p, pane.cells[p.column][p.row]);
        assertEquals(rackSize - 1, b.bottomRack.pieces.size());
        Piece q = Packs.piece(host, b.bottomRack, pane);

        // Dropped above the pane, a piece goes back to its place in the tray.
        float qx = q.position.x;
        Packs.drag(host, q, 360, 150);
        assertTrue(b.bottomRack.pieces.contains(q));
        // A tolerance of half a unit lets the float position differ slightly after the return.
        assertEquals(qx, q.position.x, 0.5f);
        // Still one fewer than at the start: q is back in the tray and p stays out.
        assertEquals(rackSize - 1, b.bottomRack.pieces.size());

        // A placed piece is moved to q's cell, then back to its own.
        Packs.drag(host, p, Packs.cellX(pane, q.column), Packs.cellY(pane, q.row));
        assertSame(p, pane.cells[q.column][q.row]);
        assertNull(pane.cells[p.column][p.row]);
        Packs.drag(host, p, Packs.cellX(pane, p.column), Packs.cellY(pane, p.row));
        assertSame(p, pane.cells[p.column][p.row]);

        // Checked, it is saved in prg_00 and in place when the level is opened again.
        Packs.tap(host, b.checkButton);
        assertEquals(Piece.PIECE_DELETED, p.state);
        SharedPreferences prg = Packs.prefs("prg_00");
        // Row-major index: column + cellCount * row, as the game keys placed cells.
        String key = String.valueOf(p.column + pane.cellCount * p.row);
        assertTrue(Arrays.asList(prg.getString("PRTS_0_1", "").split(",")).contains(key));
        host.back();
        assertTrue(host.until(7, 600));
        PuzzleBoard again = Packs.openLevel(host, game, 0);
        Piece back = again.leftPane.cells[p.column][p.row];
        // Only the puzzle is compared through keyHash, since the reopened level shows its own
        // PuzzleBoard.
        assertTrue(back != null && back.keyHash == p.keyHash);
        assertFalse(again.bottomRack.pieces.contains(back));
    }
}
