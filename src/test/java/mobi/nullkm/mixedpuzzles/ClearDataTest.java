/*
 * Robolectric test of the two data-clearing rows in settings. It seeds progress, bank and hint
 * preferences and a 3 MB file under my_images, answers the reset dialog first with button 2 and
 * then with button 1, and finally opens the picture dialog, reads its counts and confirms
 * deletion.
 */
package mobi.nullkm.mixedpuzzles;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.game.PuzzleGame;
import app.puzzle.tiles.TileCache;
import game.menu.item.MenuBuilder;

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
        Context app = Packs.context();
        Packs.ageGiven();
        // Two placed pieces for pack 0, one bank slot and one stored credit; the asserts after
        // loading show each was read.
        Packs.prefs("prg_00").edit().putString("PRTS_0_1", "0,1").commit();
        Packs.prefs("bank00").edit().putString("0_1_1", "2").commit();
        Packs.prefs("hint").edit().putInt("n", 1).putLong("t", 5000).commit();
        File pictures = new File(app.getFilesDir(), "my_images");
        File image = new File(pictures, "01/ABCD");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            // 3 × 1048576 bytes, so the dialog reports 3.00 MB.
            out.write(new byte[3 * 1048576]);
        }
        Host host = new Host();
        PuzzleGame game = Packs.packList(host);
        TileCache.Pack pack = TileCache.packs[0];
        assertEquals(2, pack.levels[0].placed.size());
        assertEquals(1, pack.bankSlots.size());

        // Row 8 opens dialog 505 and button 2 is the no answer, after which the loaded progress
        // and credits are still there.
        Dialogs.tapButton(host, Dialogs.settingsRow(host, game, 8, 505), 2);
        host.frames(40);
        assertEquals(2, pack.levels[0].placed.size());
        assertEquals(1, Packs.prefs("hint").getInt("n", 0));

        // Button 1 is yes: the dialog stack empties and the progress, bank and hint preferences
        // are emptied.
        Dialogs.tapButton(host, Dialogs.settingsRow(host, game, 8, 505), 1);
        host.frames(40);
        assertTrue(game.dialogStack.empty);
        assertTrue(pack.levels[0].placed.isEmpty());
        assertTrue(pack.bankSlots.isEmpty());
        assertTrue(Packs.prefs("prg_00").getAll().isEmpty());
        assertTrue(Packs.prefs("bank00").getAll().isEmpty());
        assertTrue(Packs.prefs("hint").getAll().isEmpty());
        // Credits return to the full amount sizes[0] and the refill clock stops at 0, matching an
        // empty hint file.
        assertEquals(TileCache.sizes[0], TileCache.credits);
        assertEquals(0L, TileCache.startTime);

        // Row 9 opens dialog 501; entries 1 to 3 report the one seeded folder, its one picture and
        // its size.
        MenuBuilder cache = Dialogs.settingsRow(host, game, 9, 501);
        assertEquals("Packs: 1", ((MenuBuilder.TextEntry) cache.entries.get(1)).text);
        assertEquals("Pictures: 1", ((MenuBuilder.TextEntry) cache.entries.get(2)).text);
        assertEquals("Size (MB): 3.00", ((MenuBuilder.TextEntry) cache.entries.get(3)).text);
        Dialogs.tapButton(host, cache, 1);
        host.frames(40);
        assertTrue(game.dialogStack.empty);
        assertFalse(image.exists());
        // Both the file and the my_images folder itself are gone after yes.
        assertFalse(pictures.exists());
    }
}
