/*
 * Binds a ServerSocket to a free port and closes it, so the server URL points where nothing
 * listens. Opening pack 1 then shows dialog 502. Button 1 replaces it with a new 502 dialog on
 * screen 6, and button 2 returns to the idle list with no pack folder made. A real GameServer is
 * then started, but a plain file sits at my_images, so dialog 503 appears; its button 2 also
 * returns to the list.
 */
package mobi.nullkm.mixedpuzzles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;

import app.game.PuzzleGame;
import game.menu.item.MenuBuilder;
import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * Without the image server the pack shows the offline dialog: retry tries again, the other button
 * goes back to the pack list. A save that fails shows the saving dialog, which goes back the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class PackOfflineTest {
    @Test
    public void offlineRetryThenBackAndSaveError() throws Exception {
        Packs.ageGiven();
        Packs.solved(0);
        // Port 0 lets the system choose a free port, and closing the socket at once leaves a port
        // with no listener.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("mixedpuzzles.server", "http://127.0.0.1:" + closed);
        Host host = new Host();
        PuzzleGame game = Packs.packList(host);
        File images = new File(host.activity.getFilesDir(), "my_images");

        Packs.tapPack(host, game, 1);
        MenuBuilder offline = Dialogs.top(host, game);
        assertEquals(502, offline.actionCode);
        Dialogs.tapButton(host, offline, 1);
        // Frames run, up to 300, until the tapped dialog is no longer on top. The next dialog must
        // be a different object with the same code.
        for (int i = 0; i < 300 && game.dialogStack.firstItem == offline; i++) host.frame();
        MenuBuilder again = Dialogs.top(host, game);
        assertNotSame(offline, again);
        assertEquals(502, again.actionCode);
        assertEquals(6, host.screen());
        Dialogs.tapButton(host, again, 2);
        assertTrue(host.until(5, 300));
        Packs.listIdle(host, game);
        assertTrue(game.dialogStack.empty);
        // The failed attempt leaves no my_images/01 folder behind.
        assertFalse(new File(images, "01").exists());

        // The server answers, but a plain file stands where the images folder belongs.
        GameServer server = GameServer.start();
        System.setProperty("mixedpuzzles.server", server.url());
        try {
            // createNewFile returns true only if nothing existed at that path, which also shows
            // the first half made no my_images folder.
            assertTrue(images.createNewFile());
            Packs.tapPack(host, game, 1);
            MenuBuilder saveError = Dialogs.top(host, game);
            assertEquals(503, saveError.actionCode);
            Dialogs.tapButton(host, saveError, 2);
            assertTrue(host.until(5, 300));
            Packs.listIdle(host, game);
            assertEquals(1, game.packList.currentState);
        } finally {
            server.stop();
        }
    }
}
