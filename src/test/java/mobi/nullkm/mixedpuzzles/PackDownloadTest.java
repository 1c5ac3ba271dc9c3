/*
 * Starts the local GameServer and points the game at it through the mixedpuzzles.server system
 * property. It opens pack 1, whose progress is 0 once pack 0 is stored as solved. After the cards
 * come in, it checks that each level's two image parts were saved under files/my_images/01 byte
 * for byte as served, and that the pack's path got exactly two requests per level. Back then
 * returns to the idle pack list. The server is stopped in finally, so a failing check does not
 * leave it running.
 */
package mobi.nullkm.mixedpuzzles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import app.game.PuzzleGame;
import app.puzzle.tiles.TileCache;
import gameserver.GameServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A pack whose images are not in assets: they are downloaded and saved, its cards show, back returns. */
@RunWith(RobolectricTestRunner.class)
public class PackDownloadTest {
    @Test
    public void openPackDownloadsImagesThenShowsCards() throws Exception {
        Packs.ageGiven();
        Packs.solved(0);
        GameServer server = GameServer.start();
        System.setProperty("mixedpuzzles.server", server.url());
        try {
            Host host = new Host();
            PuzzleGame game = Packs.packList(host);
            assertEquals(0, game.packList.items[1].progress);

            Packs.tapPack(host, game, 1);
            assertTrue(host.until(7, 600));
            assertEquals(1, game.board.packIndex);
            assertEquals(TileCache.packs[1].levels.length, game.board.cards.length);
            File dir = new File(host.activity.getFilesDir(), "my_images/01");
            Path served = Paths.get("stubs/server/www/multi_pzls/lvls/01");
            for (TileCache.Level2 level : TileCache.packs[1].levels) {
                for (int part = 1; part <= 2; part++) {
                    String key = level.imageKeyFor(part);
                    // The key is the assertion message, so a mismatch names the image file.
                    assertArrayEquals(key, Files.readAllBytes(served.resolve(key)), Files.readAllBytes(new File(dir, key).toPath()));
                }
            }
            // One request per part: a pack of 10 levels must log exactly 20, and any extra fetch
            // fails the count.
            assertEquals(2 * TileCache.packs[1].levels.length,
                    server.requests.stream().filter(r -> r.contains("/multi_pzls/lvls/01/")).count());

            Packs.cards(host, game);
            host.back();
            assertTrue(host.until(5, 300));
            Packs.listIdle(host, game);
            assertEquals(1, game.packList.currentState);
        } finally {
            server.stop();
        }
    }
}
