/*
 * Sends the rate request to a local port where nothing listens and checks the offline path. The
 * tap shows the waiting label, and each failed connection check hides it again and raises the
 * no-connection dialog. That dialog's first button retries, and each retry brings up the dialog
 * with the other code. Its second button closes everything without starting an activity or storing
 * the rating as done.
 */
package mobi.nullkm.mixedpuzzles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import app.game.PuzzleGame;
import game.menu.item.MenuBuilder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rate with no connection: the no-connection dialog, whose retry alternates 302 and 303; Later closes. */
@RunWith(RobolectricTestRunner.class)
public class RateOfflineTest {
    /** Waits for the failed check to show the no-connection dialog with this code. */
    private static MenuBuilder retried(Host host, PuzzleGame game, int code) {
        // Matching on actionCode, not just on a non-empty stack, is what lets a retry be seen. The
        // dialog the button was tapped on can still be on top, so only the other code proves a new
        // failed check has finished.
        assertTrue(Dialogs.awaitNetwork(host, () -> !game.dialogStack.empty && game.dialogStack.firstItem.actionCode == code));
        return Dialogs.openTop(host, game, code);
    }

    @Test
    public void noConnectionRetriesThenLater() throws Exception {
        int port;
        // Port 0 makes the system pick a free port. Once the try block closes the socket, nothing
        // listens there, so the game's connection attempt is refused rather than answered.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // This is the same property RateTest points at a running server; here it gets the now
        // unused port.
        System.setProperty("mixedpuzzles.server", "http://127.0.0.1:" + port);
        Packs.ageGiven();
        Host host = new Host();
        PuzzleGame game = Packs.packList(host);
        // Row 5 with code 301 is the rate dialog, the same row SettingsTest opens.
        MenuBuilder rate = Dialogs.settingsRow(host, game, 5, 301);

        Dialogs.tapButton(host, rate, 1);
        // The label is already up right after the tap, before the check has failed.
        assertTrue(game.loadingLabel.visible);
        MenuBuilder offline = retried(host, game, 302);
        assertFalse(game.loadingLabel.visible);
        Dialogs.tapButton(host, offline, 1);
        offline = retried(host, game, 303);
        Dialogs.tapButton(host, offline, 1);
        // A third retry returning to 302 shows the codes keep alternating, rather than switching
        // only once.
        offline = retried(host, game, 302);

        Dialogs.tapButton(host, offline, 2);
        // The 40 frames give the dialog time to close.
        host.frames(40);
        assertTrue(game.dialogStack.empty);
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        // The false default means a missing key also passes, so a Later after failed checks stores
        // no rating.
        assertFalse(Packs.prefs("settings").getBoolean("rateItDone", false));
    }
}
