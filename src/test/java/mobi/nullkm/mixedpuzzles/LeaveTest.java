package mobi.nullkm.mixedpuzzles;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.game.PuzzleBoard;
import app.game.PuzzleGame;
import app.puzzle.tiles.Piece;
import app.puzzle.tiles.TileCache;
import game.menu.item.MenuBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 7: back leaves an untouched level at once, asks (103) after a piece is placed; 206 when both kinds are used up. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {
    @Test
    public void backAsksOnlyAfterChanges() {
        // Level 0: every piece its trays can give is placed; only the ones from level 9 are missing.
        SharedPreferences prg = RuntimeEnvironment.getApplication().getSharedPreferences("prg_00", 0);
        prg.edit().putString("PRTS_0_1", "O").putString("PRTS_0_2", "0,2,4,5,6,7,8,9,10,11,12,13,14,15").commit();
        Host host = new Host();
        PuzzleGame game = Play.start(host);
        Play.openLevel(host, game, 1);
        host.back();
        assertTrue(game.dialogStack.empty);
        assertTrue(host.until(7, 600));

        PuzzleBoard b = Play.openLevel(host, game, 1);
        Piece p = Play.piece(host, b.rightRack, b.leftPane);
        Play.drag(host, p, Play.cellX(b.leftPane, p.shapeIndex), Play.cellY(b.leftPane, p.stride));
        int credits = TileCache.credits;
        host.back();
        MenuBuilder d = Play.dialog(host, game);
        assertEquals(103, d.actionCode);
        Play.answer(host, d, 1);
        assertTrue(host.until(7, 600));
        assertEquals(credits - 1, TileCache.credits);
        String key = String.valueOf(p.shapeIndex + b.leftPane.cellCount * p.stride);
        assertTrue(Arrays.asList(prg.getString("PRTS_1_1", "").split(",")).contains(key));

        b = Play.openLevel(host, game, 0);
        Play.tap(host, b.submitButton);
        d = Play.dialog(host, game);
        assertEquals(206, d.actionCode);
        assertEquals(credits - 1, TileCache.credits);
        Play.answer(host, d, 1);
        assertTrue(host.until(7, 600));
    }
}
