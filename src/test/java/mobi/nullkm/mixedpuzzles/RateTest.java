/*
 * Runs the rate button against a local GameServer to check the successful path. The check passes,
 * so the waiting label goes away, a view intent with data is started and rateItDone is stored. The
 * dialog stack then has to empty within a bounded number of frames.
 */
package mobi.nullkm.mixedpuzzles;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.PuzzleGame;
import game.menu.item.MenuBuilder;
import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rate in the rate dialog: the waiting label while the connection is checked, then the store page. */
@RunWith(RobolectricTestRunner.class)
public class RateTest {
    @Test
    public void rateOpensStoreAndIsStored() throws Exception {
        GameServer server = GameServer.start();
        System.setProperty("mixedpuzzles.server", server.url());
        Packs.ageGiven();
        // The finally block stops the server even when an assertion fails, so its thread and port
        // do not outlive the test.
        try {
            Host host = new Host();
            PuzzleGame game = Packs.packList(host);
            MenuBuilder rate = Dialogs.settingsRow(host, game, 5, 301);

            Dialogs.tapButton(host, rate, 1);
            assertTrue(game.loadingLabel.visible);
            // The label going away is the signal that the connection check has finished; the
            // intent and preference are read only after it.
            assertTrue(Dialogs.awaitNetwork(host, () -> !game.loadingLabel.visible));
            Intent store = shadowOf(host.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertNotNull(store.getData());
            assertTrue(Packs.prefs("settings").getBoolean("rateItDone", false));
            // Stepping at most 100 frames makes a dialog that never closes fail the next assertion
            // instead of hanging the test.
            for (int i = 0; i < 100 && !game.dialogStack.empty; i++) host.frame();
            assertTrue(game.dialogStack.empty);
        } finally {
            server.stop();
        }
    }
}
