/*
 * Builds a fresh Host and checks the first-run path. The view type and two tile packs come first,
 * then the age question on top of the dialog stack. A tap inside the question's bounds must not
 * answer it. Answer 4 is stored in the ads preferences, and the first music track starts with the
 * pack list.
 */
package mobi.nullkm.mixedpuzzles;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.audio.MusicManager;
import app.game.PuzzleGame;
import app.lib.engine.gui.ActionButton;
import app.puzzle.tiles.TileCache;
import mobi.teldebex.gamelib.GLView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The start: logo and title, the age question on a first run, the pack list with its music. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartAsksAgeThenShowsPackList() {
        Host host = new Host();
        assertTrue(host.view instanceof GameView);
        assertEquals(2, TileCache.packs.length);
        PuzzleGame game = Packs.ageQuestion(host);
        ActionButton ages = game.ageDialog;
        assertSame(ages, game.dialogStack.firstItem);

        // The tap lands 5 pixels below the top of the dialog's bounds, at the screen centre. The
        // following assertions show it leaves the screen at 19 and the question still on top.
        host.tap(GLView.screenWidth / 2f, ages.bounds.top + 5);
        host.frames(10);
        assertEquals(19, host.screen());
        assertSame(ages, game.dialogStack.firstItem);

        Packs.answerAge(host, game, 4);
        SharedPreferences prefs = Packs.prefs("ads");
        // The 0 defaults make a key that was never written fail both checks.
        assertEquals(18, prefs.getInt("UAA", 0));
        assertTrue(prefs.getLong("UAV", 0) > 0);
        // Track 0 being current shows the pack list started its music after the answer.
        assertEquals(0, MusicManager.currentId);
    }
}
