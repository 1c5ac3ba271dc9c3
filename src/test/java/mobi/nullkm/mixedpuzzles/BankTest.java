package mobi.nullkm.mixedpuzzles;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.game.PuzzleBoard;
import app.game.PuzzleGame;
import app.puzzle.tiles.BoardView;
import app.puzzle.tiles.Piece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Job 5: the bank button opens the top rack with this level's bank pieces, which drag onto a pane like the others. */
@RunWith(RobolectricTestRunner.class)
public class BankTest {
    @Test
    public void bankRackHoldsThisLevelsPieces() {
        // Level 0's second puzzle misses cells 1 and 3 (they come from level 9); one more bank piece is level 5's.
        SharedPreferences bank = RuntimeEnvironment.getApplication().getSharedPreferences("bank00", 0);
        bank.edit().putString("0_0_2", "1,3").putString("0_5_1", "0").commit();
        Host host = new Host();
        PuzzleGame game = Play.start(host);
        PuzzleBoard b = Play.openLevel(host, game, 0);
        BoardView pane = b.rightPane;
        assertEquals(3, b.hintButton.shownValue);
        assertEquals(2, b.leftRack.pieces.size());
        assertEquals(2, b.leftRack.countFor(pane.themeHash));
        assertEquals(1, b.leftRack.side);

        Play.tap(host, b.hintButton);
        host.frames(40);
        assertEquals(2, b.leftRack.side);

        Play.tap(host, b.infoPanel);
        host.frames(40);
        assertSame(pane, b.shownPane());
        Piece p = Play.piece(host, b.leftRack, pane);
        Play.drag(host, p, Play.cellX(pane, p.shapeIndex), Play.cellY(pane, p.stride));
        assertSame(p, pane.cells[p.shapeIndex][p.stride]);
        assertEquals(1, b.leftRack.pieces.size());

        // Checked, it leaves the bank.
        Play.tap(host, b.submitButton);
        assertEquals(Piece.PIECE_DELETED, p.state);
        assertEquals(String.valueOf(4 - p.shapeIndex), bank.getString("0_0_2", ""));
    }
}
