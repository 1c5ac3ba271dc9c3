/*
 * Robolectric test of the bank list reached from the card list of pack 0. It seeds the bank with
 * three ids for part 1 and one for part 2 of level 0, opens the list and checks that the pieces
 * land in the columns of their parts' brush kinds, then that back restores the same LevelBoard.
 */
package mobi.nullkm.mixedpuzzles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.LevelBoard;
import app.game.LevelGroupPanel;
import app.game.PuzzleGame;
import app.puzzle.tiles.TileCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bank button on the cards lists the pack's bank pieces by kind; back returns to the cards. */
@RunWith(RobolectricTestRunner.class)
public class BankListTest {
    @Test
    public void bankButtonListsPiecesByKind() {
        Packs.ageGiven();
        // As the game stores the bank: "pack_level_part" -> the piece ids.
        Packs.prefs("bank00").edit().putString("0_0_1", "0,1,2").putString("0_0_2", "5").commit();
        Host host = new Host();
        PuzzleGame game = Packs.packList(host);
        Packs.tapPack(host, game, 0);
        assertTrue(host.until(7, 600));
        LevelBoard board = Packs.cards(host, game);
        assertEquals(4, TileCache.countSeen(0));

        Packs.tap(host, board.bankButton);
        // The short first wait checks that the tap reacted at once; the longer one lets the list
        // finish opening.
        assertTrue(host.until(12, 10));
        assertTrue(host.until(13, 600));
        LevelGroupPanel panel = game.bankList;
        // Bounded at 300 frames, so a panel that never settles fails on the asserts below instead
        // of hanging.
        for (int i = 0; i < 300 && panel.currentState != 1; i++) host.frame();
        TileCache.Level2 level = TileCache.packs[0].levels[0];
        // Columns are indexed by brush kind: when both parts share a kind all four pieces go into
        // that one column, otherwise 3 and 1.
        int first = level.brushFor(1), second = level.brushFor(2);
        assertEquals(first == second ? 4 : 3, panel.columns[first].items.size());
        assertEquals(first == second ? 4 : 1, panel.columns[second].items.size());

        host.back();
        assertTrue(host.until(14, 10));
        assertTrue(host.until(7, 600));
        // Equality with the earlier board shows back returns to the same cards instead of building
        // new ones.
        assertEquals(board, Packs.cards(host, game));
    }
}
