/*
 * Robolectric test of the bank rack on level 0, where two stored ids for puzzle 2 and one for
 * level 5 decide what the rack holds. The test opens the rack, switches to the right pane, drags
 * one bank piece to its own cell and checks it; a checked piece leaves both the rack and the
 * stored list.
 */
package mobi.nullkm.mixedpuzzles;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.PuzzleBoard;
import app.game.PuzzleGame;
import app.puzzle.tiles.BoardView;
import app.puzzle.tiles.Piece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The bank button opens the top rack with this level's bank pieces, which drag onto a pane like the others. */
@RunWith(RobolectricTestRunner.class)
public class BankTest {
    @Test
    public void bankRackHoldsThisLevelsPieces() {
        // Level 0's second puzzle misses cells 1 and 3 (they come from level 9); one more bank piece is level 5's.
        SharedPreferences bank = Packs.prefs("bank00");
        bank.edit().putString("0_0_2", "1,3").putString("0_5_1", "0").commit();
        Host host = new Host();
        PuzzleGame game = Packs.firstStart(host);
        PuzzleBoard b = Packs.openLevel(host, game, 0);
        BoardView pane = b.rightPane;
        // The button counts all three stored bank pieces, level 5's included, while the rack holds
        // only this level's two, both for the right pane's key.
        assertEquals(3, b.bankButton.shownValue);
        assertEquals(2, b.bankRack.pieces.size());
        assertEquals(2, b.bankRack.countFor(pane.keyHash));
        assertEquals(1, b.bankRack.state);

        Packs.tap(host, b.bankButton);
        host.frames(40);
        assertEquals(2, b.bankRack.state);

        // The rack's pieces belong to the right pane, which is not the one shown first, so the
        // switch must come before the drag.
        Packs.tap(host, b.switchButton);
        host.frames(40);
        assertSame(pane, b.shownPane());
        Piece p = Packs.piece(host, b.bankRack, pane);
        // Dropped on its own column and row, the piece fills that cell and leaves the rack, which
        // goes from 2 pieces to 1.
        Packs.drag(host, p, Packs.cellX(pane, p.column), Packs.cellY(pane, p.row));
        assertSame(p, pane.cells[p.column][p.row]);
        assertEquals(1, b.bankRack.pieces.size());

        // Checked, it leaves the bank.
        Packs.tap(host, b.checkButton);
        assertEquals(Piece.PIECE_DELETED, p.state);
        // The stored list keeps only the other id: with ids 1 and 3, removing the piece in column
        // 1 leaves 3 and the one in column 3 leaves 1, which is 4 - column either way.
        assertEquals(String.valueOf(4 - p.column), bank.getString("0_0_2", ""));
    }
}
