/*
 * Robolectric test of the check button and its credits. It starts with one stored credit, places
 * one piece on its own cell and one on a wrong cell, and checks; then it follows the refill: the
 * countdown on the game clock, the premium offer with no credit, one credit after a period, and
 * the cap after many.
 */
package mobi.nullkm.mixedpuzzles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.engine.clock.Clock;
import app.game.PuzzleBoard;
import app.game.PuzzleGame;
import app.puzzle.tiles.BoardView;
import app.puzzle.tiles.Piece;
import app.puzzle.tiles.TileCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Check spends a credit, locks right pieces and marks wrong ones; none left offers 110; credits refill on the game clock. */
@RunWith(RobolectricTestRunner.class)
public class CheckTest {
    @Test
    public void checkSpendsCreditAndRefills() {
        // n is the stored credit count; t is the game time at which the refill period began, as
        // the asserts below show.
        Packs.prefs("hint").edit().putInt("n", 1).commit();
        Host host = new Host();
        PuzzleGame game = Packs.firstStart(host);
        PuzzleBoard b = Packs.openLevel(host, game, 0);
        BoardView pane = b.leftPane;
        assertEquals(1, b.checkButton.lastCount);

        Piece right = Packs.piece(host, b.bottomRack, pane);
        Packs.drag(host, right, Packs.cellX(pane, right.column), Packs.cellY(pane, right.row));
        Piece wrong = Packs.piece(host, b.bottomRack, pane);
        int cell = 0;
        while (pane.cells[cell % 3][cell / 3] != null || cell == wrong.column + 3 * wrong.row) cell++;
        Packs.drag(host, wrong, Packs.cellX(pane, cell % 3), Packs.cellY(pane, cell / 3));
        Packs.tap(host, b.checkButton);
        // The only credit is spent; right pieces become deleted and wrong ones suspended, and the
        // spend time is stored as t.
        assertEquals(0, TileCache.credits);
        assertEquals(Piece.PIECE_DELETED, right.state);
        assertEquals(Piece.PIECE_SUSPENDED, wrong.state);
        assertEquals(TileCache.startTime, Packs.prefs("hint").getLong("t", 0));
        host.frames(5);
        assertEquals(0, b.checkButton.lastCount);

        // The refill runs on the game clock that stamped the spent credit: the button shows the seconds.
        host.frames(2000 / Host.FRAME_MS);
        assertTrue(game.hintSecondsLeft >= 1);
        // Within 1.1 s the shown seconds equal the game time since the spend, so the count follows
        // Clock.globalTime rather than wall time.
        assertEquals((Clock.globalTime - TileCache.startTime) / 1000.0, game.hintSecondsLeft, 1.1);
        assertEquals(game.hintSecondsLeft, b.checkButton.lastSeconds);

        // Without a credit the check offers the premium dialog.
        Packs.drag(host, wrong, Packs.cellX(pane, wrong.column), Packs.cellY(pane, wrong.row));
        Packs.tap(host, b.checkButton);
        assertEquals(110, Dialogs.top(host, game).actionCode);
        host.back();
        host.frames(30);

        // A full period later one credit is back and shown.
        TileCache.startTime -= TileCache.scales[TileCache.ready] * 1000L;
        host.frames(1000 / Host.FRAME_MS + 5);
        assertEquals(1, TileCache.credits);
        assertEquals(1, b.checkButton.lastCount);

        // Many periods later the credits stop at the cap and the clock is stopped.
        TileCache.startTime -= 20 * TileCache.scales[TileCache.ready] * 1000L;
        host.frame();
        assertEquals(TileCache.sizes[TileCache.ready], TileCache.credits);
        assertEquals(0, TileCache.startTime);
        assertEquals(TileCache.credits, Packs.prefs("hint").getInt("n", 0));
    }
}
