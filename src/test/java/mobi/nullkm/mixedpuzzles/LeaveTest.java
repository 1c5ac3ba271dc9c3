/*
 * Checks back inside a level in three stages on one game. An untouched level 1 closes straight to
 * screen 7 with no dialog. After one piece is dragged into level 1's left pane, back shows dialog
 * 103; answering it spends one credit and stores the piece's cell in PRTS_1_1. Last, level 0,
 * preset in prg_00, answers the check button with dialog 206 and spends no further credit.
 */
package mobi.nullkm.mixedpuzzles;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.game.PuzzleBoard;
import app.game.PuzzleGame;
import app.puzzle.tiles.Piece;
import app.puzzle.tiles.TileCache;
import game.menu.item.MenuBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Back leaves an untouched level at once, asks (103) after a piece is placed; 206 when both kinds are used up. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {
    @Test
    public void backAsksOnlyAfterChanges() {
        // Level 0: every piece its trays can give is placed; only the ones from level 9 are missing.
        SharedPreferences prg = Packs.prefs("prg_00");
        // PRTS_0_1 set to "O" marks the left half full, the way Packs.solved stores it. PRTS_0_2
        // holds a comma-separated list of placed cell indices.
        prg.edit().putString("PRTS_0_1", "O").putString("PRTS_0_2", "0,2,4,5,6,7,8,9,10,11,12,13,14,15").commit();
        Host host = new Host();
        PuzzleGame game = Packs.firstStart(host);
        Packs.openLevel(host, game, 1);
        host.back();
        assertTrue(game.dialogStack.empty);
        assertTrue(host.until(7, 600));

        PuzzleBoard b = Packs.openLevel(host, game, 1);
        Piece p = Packs.piece(host, b.bottomRack, b.leftPane);
        Packs.drag(host, p, Packs.cellX(b.leftPane, p.column), Packs.cellY(b.leftPane, p.row));
        // Read after the drag and before back, so credits - 1 below is the cost of answering
        // dialog 103.
        int credits = TileCache.credits;
        host.back();
        MenuBuilder d = Dialogs.top(host, game);
        assertEquals(103, d.actionCode);
        Dialogs.answer(host, d, 1);
        assertTrue(host.until(7, 600));
        assertEquals(credits - 1, TileCache.credits);
        // Cells are stored row-major over cellCount columns: column 2, row 1 in a pane of 4 gives
        // 2 + 4 * 1 = 6.
        String key = String.valueOf(p.column + b.leftPane.cellCount * p.row);
        assertTrue(Arrays.asList(prg.getString("PRTS_1_1", "").split(",")).contains(key));

        b = Packs.openLevel(host, game, 0);
        Packs.tap(host, b.checkButton);
        d = Dialogs.top(host, game);
        assertEquals(206, d.actionCode);
        // The 206 check leaves the count where the 103 answer put it, one below the earlier
        // reading.
        assertEquals(credits - 1, TileCache.credits);
        Dialogs.answer(host, d, 1);
        assertTrue(host.until(7, 600));
    }
}
