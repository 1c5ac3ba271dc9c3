/*
 * Runs the game's statistics exchanges against a local GameServer, whose request log the test
 * searches by path. Start-up registration and settings must both reach the server and bring the
 * stage to 3, storing the install id and active version 2. A minute of frames later comes the
 * location lookup and stage 4. Then the update dialog's button sends the play-time statistics. The
 * server property is cleared at the end so later tests do not inherit this address.
 */
package mobi.nullkm.mixedpuzzles;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.billing.StatsReporter;
import app.engine.clock.Clock;
import app.game.PuzzleGame;
import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The statistics exchanges against the game-servers stand-in: registration, settings with a newer
 * active version, the location lookup a minute later, and the update dialog that sends the
 * play-time statistics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGl.class)
public class StatsTest {
    /**
     * Server threads append to requests while the test thread reads it, so the loop holds the
     * list's lock. contains matches the path anywhere in the request text.
     */
    static boolean received(GameServer server, String path) {
        synchronized (server.requests) {
            for (String request : server.requests)
                if (request.contains(path)) return true;
        }
        return false;
    }

    @Test
    public void registersStoresActiveVersionAndOffersUpdate() throws Exception {
        GameServer server = GameServer.start();
        try {
            System.setProperty("mixedpuzzles.server", server.url());
            // Both values are set before the Host is built, so the first exchanges at start
            // already see them.
            server.activeVersion = 2;
            server.ipApiFields = 61439;
            Packs.ageGiven();
            Host host = new Host();
            PuzzleGame game = Packs.packList(host);
            SharedPreferences stats = Packs.prefs("stats");

            // registration and settings ran at start: install id and active version are kept
            assertTrue(Dialogs.awaitNetwork(host, () -> StatsReporter.stage == 3));
            assertTrue(received(server, "/reg.php"));
            assertTrue(received(server, "/sets.php"));
            assertNotNull(stats.getString("instId", null));
            assertEquals(2, stats.getInt("ACTVRS", 0));
            assertTrue(StatsReporter.updateAvailable);

            // the location lookup follows on the next minute
            host.frames(60 * 1000 / Host.FRAME_MS);
            assertTrue(Dialogs.awaitNetwork(host, () -> StatsReporter.stage == 4));
            assertTrue(received(server, "/csv/"));
            assertTrue(received(server, "/loc.php"));

            // the update dialog was offered with the pack list; its button sends the statistics
            Dialogs.tapButton(host, Dialogs.openTop(host, game, 400), 1);
            // the server confirms them, and the play-time counters start again
            assertTrue(Dialogs.awaitNetwork(host, () -> Clock.realMillis < 1000));
            assertTrue(received(server, "/newvers.php"));
            Intent store = shadowOf(host.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
        } finally {
            // Clearing the property matters because Java system properties last for the whole JVM,
            // across test classes.
            System.clearProperty("mixedpuzzles.server");
            server.stop();
        }
    }
}
