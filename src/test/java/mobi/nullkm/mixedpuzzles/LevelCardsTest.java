/*
 * Tapping pack 1 while its progress is -1 leaves the list on screen 5 and idle again. Pack 0's
 * cards then open, and card 3's left half starts level 3 through screens 9 and 10. Back goes
 * through screen 11 to 7 and returns a board equal to the one tapped.
 */
package mobi.nullkm.mixedpuzzles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.LevelBoard;
import app.game.PuzzleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A locked pack stays shut; a level card of an open pack starts its level, and leaving it returns to the cards. */
@RunWith(RobolectricTestRunner.class)
public class LevelCardsTest {
    @Test
    public void cardStartsLevelAndBackReturnsToCards() {
        Packs.ageGiven();
        Host host = new Host();
        PuzzleGame game = Packs.packList(host);
        assertEquals(-1, game.packList.items[1].progress);
        Packs.tapPack(host, game, 1);
        host.frames(10);
        assertEquals(5, host.screen());
        assertEquals(1, game.packList.currentState);

        Packs.tapPack(host, game, 0);
        assertTrue(host.until(7, 600));
        LevelBoard board = Packs.cards(host, game);
        Packs.tapLeftHalf(host, board.cards[3]);
        // Only ten frames are allowed for screen 9, so the change must begin almost at once after
        // the tap.
        assertTrue(host.until(9, 10));
        assertTrue(host.until(10, 600));
        assertEquals(3, game.selectedLevel);
        assertEquals(3, game.levelScene.level.id);

        host.back();
        assertTrue(host.until(11, 10));
        assertTrue(host.until(7, 600));
        assertEquals(board, Packs.cards(host, game));
    }
}
