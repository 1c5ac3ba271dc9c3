/*
 * Seeds progress for level 0 so that each puzzle lacks only cell 0, then places and checks the
 * last piece of each. The first completion shows dialog 100 and play goes on, with the board in
 * state 4 on the right pane. The second brings 100, 101 and then 102, whose bank panel reflects
 * level 1's pieces moved to bank00. Finishing returns to the cards, marks both puzzles "O" and
 * counts one level for rating.
 */
package mobi.nullkm.mixedpuzzles;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.billing.AppState;
import app.game.PuzzleBoard;
import app.game.PuzzleGame;
import app.menu.BankPanel;
import app.puzzle.tiles.Piece;
import game.menu.item.MenuBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** One puzzle complete plays on; both complete → dialogs 100, 101, 102 (new bank pieces) → back to the cards, counted. */
@RunWith(RobolectricTestRunner.class)
public class WinTest {
    @Test
    public void lastPiecesWinTheLevel() {
        // Level 0 with every cell but cell 0 of each puzzle placed before.
        SharedPreferences prg = Packs.prefs("prg_00");
        // The lists name cells 1 to 8 and 1 to 15, so puzzle 1 has 9 cells and puzzle 2 has 16,
        // each missing only cell 0.
        prg.edit().putString("PRTS_0_1", "1,2,3,4,5,6,7,8").putString("PRTS_0_2", "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15").commit();
        Host host = new Host();
        PuzzleGame game = Packs.firstStart(host);
        PuzzleBoard b = Packs.openLevel(host, game, 0);
        Piece left = Packs.piece(host, b.bottomRack, b.leftPane);
        Packs.drag(host, left, Packs.cellX(b.leftPane, 0), Packs.cellY(b.leftPane, 0));
        // Only the check tap marks the pane complete; the drag alone does not.
        Packs.tap(host, b.checkButton);
        assertTrue(b.leftPane.complete);

        // One puzzle done: 100, then play goes on on the other pane.
        MenuBuilder d = Dialogs.top(host, game);
        assertEquals(100, d.actionCode);
        Dialogs.answer(host, d, 1);
        host.frames(60);
        assertTrue(game.dialogStack.empty);
        // State 4 is the settled right-pane state that SwitchPaneTest also reaches, so after 100
        // the board has moved on to the other puzzle.
        assertEquals(4, b.state);

        Piece right = Packs.piece(host, b.bottomRack, b.rightPane);
        Packs.drag(host, right, Packs.cellX(b.rightPane, 0), Packs.cellY(b.rightPane, 0));
        Packs.tap(host, b.checkButton);
        d = Dialogs.top(host, game);
        assertEquals(100, d.actionCode);
        Dialogs.answer(host, d, 1);
        d = Dialogs.top(host, game);
        assertEquals(101, d.actionCode);
        Dialogs.answer(host, d, 1);
        d = Dialogs.top(host, game);
        assertEquals(102, d.actionCode);
        assertTrue(d.widgets.get(0) instanceof BankPanel);
        // Level 1's pieces that rode in this level's tray went to the bank.
        String banked = Packs.prefs("bank00").getString("0_1_1", "");
        // Both orders are accepted because the two banked pieces may be stored either way round.
        assertTrue(banked.equals("0,2") || banked.equals("2,0"));
        Dialogs.answer(host, d, 1);

        // host.until must report success within its limit of 600 before the stored results are
        // read.
        assertTrue(host.until(7, 600));
        // The cell lists are replaced by "O" once each puzzle is complete.
        assertEquals("O", prg.getString("PRTS_0_1", ""));
        assertEquals("O", prg.getString("PRTS_0_2", ""));
        assertEquals(1, AppState.instance.rateItCountLevel);
    }
}
