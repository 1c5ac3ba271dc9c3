package mobi.nullkm.mixedpuzzles;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.game.PuzzleGame;
import app.puzzle.tiles.TileCache;
import game.menu.item.MenuBuilder;
import mobi.teldebex.gamelib.GLView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Settings rows 8 and 9: reset progress asks first, keeps all on no and on yes clears the stored progress, bank and
 * hint credits; remove pictures lists the downloaded images and deletes them on yes.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearDataTest {
    @Test
    public void resetProgressAndRemovePictures() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ads", 0).edit().putInt("UAA", 18).putLong("UAV", 1).commit();
        app.getSharedPreferences("prg_00", 0).edit().putString("PRTS_0_1", "0,1").commit();
        app.getSharedPreferences("bank00", 0).edit().putString("0_1_1", "2").commit();
        app.getSharedPreferences("hint", 0).edit().putInt("n", 1).putLong("t", 5000).commit();
        File pictures = new File(app.getFilesDir(), "my_images");
        File image = new File(pictures, "01/ABCD");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[3 * 1048576]);
        }
        Host host = new Host();
        assertTrue(host.until(5, 900));
        PuzzleGame game = (PuzzleGame) GLView.activeScreen;
        TileCache.Pack pack = TileCache.packs[0];
        assertEquals(2, pack.levels[0].placed.size());
        assertEquals(1, pack.bankSlots.size());

        MenuBuilder settings = Dialogs.openSettings(host, game);
        Dialogs.tapRow(host, settings, 8);
        Dialogs.tapButton(host, Dialogs.openTop(host, game, 505), 2);
        host.frames(40);
        assertEquals(2, pack.levels[0].placed.size());
        assertEquals(1, app.getSharedPreferences("hint", 0).getInt("n", 0));

        settings = Dialogs.openSettings(host, game);
        Dialogs.tapRow(host, settings, 8);
        Dialogs.tapButton(host, Dialogs.openTop(host, game, 505), 1);
        host.frames(40);
        assertTrue(game.dialogStack.empty);
        assertTrue(pack.levels[0].placed.isEmpty());
        assertTrue(pack.bankSlots.isEmpty());
        assertTrue(app.getSharedPreferences("prg_00", 0).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("bank00", 0).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("hint", 0).getAll().isEmpty());
        assertEquals(TileCache.sizes[0], TileCache.credits);
        assertEquals(0L, TileCache.startTime);

        settings = Dialogs.openSettings(host, game);
        Dialogs.tapRow(host, settings, 9);
        MenuBuilder cache = Dialogs.openTop(host, game, 501);
        assertEquals("Packs: 1", ((MenuBuilder.TextEntry) cache.entries.get(1)).text);
        assertEquals("Pictures: 1", ((MenuBuilder.TextEntry) cache.entries.get(2)).text);
        assertEquals("Size (MB): 3.00", ((MenuBuilder.TextEntry) cache.entries.get(3)).text);
        Dialogs.tapButton(host, cache, 1);
        host.frames(40);
        assertTrue(game.dialogStack.empty);
        assertFalse(image.exists());
        assertFalse(pictures.exists());
    }
}
