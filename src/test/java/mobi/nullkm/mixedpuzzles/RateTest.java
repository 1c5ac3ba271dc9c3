package mobi.nullkm.mixedpuzzles;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.game.PuzzleGame;
import game.menu.item.MenuBuilder;
import gameserver.GameServer;
import mobi.teldebex.gamelib.GLView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        RuntimeEnvironment.getApplication().getSharedPreferences("ads", 0).edit().putInt("UAA", 18).putLong("UAV", 1).commit();
        try {
            Host host = new Host();
            assertTrue(host.until(5, 900));
            PuzzleGame game = (PuzzleGame) GLView.activeScreen;
            MenuBuilder settings = Dialogs.openSettings(host, game);
            Dialogs.tapRow(host, settings, 5);
            MenuBuilder rate = Dialogs.openTop(host, game, 301);

            Dialogs.tapButton(host, rate, 1);
            assertTrue(game.activeDialog.visible);
            assertTrue(Dialogs.awaitNetwork(host, () -> !game.activeDialog.visible));
            Intent store = shadowOf(host.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertNotNull(store.getData());
            assertTrue(host.activity.getSharedPreferences("settings", 0).getBoolean("rateItDone", false));
            for (int i = 0; i < 100 && !game.dialogStack.empty; i++) host.frame();
            assertTrue(game.dialogStack.empty);
        } finally {
            server.stop();
        }
    }
}
