/*
 * Marks packs 0 and 1 solved and copies pack 1's images from the stubs/server folder into
 * files/my_images/01, as an earlier run would have saved them. It then opens level 0 of pack 1.
 * Instead of playing the win, it hands action 102 with button 1 straight to the dialog stack. The
 * cards screen must then return with dialog 104 on top, and that dialog's button 1 leads to the
 * pack list.
 */
package mobi.nullkm.mixedpuzzles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import app.game.PuzzleGame;
import game.menu.item.MenuBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Back on the cards after a level is won in a pack at 100 %, the pack-completed dialog shows; its
 * button returns to the pack list. The pack's images lie in files/my_images, saved by an earlier run.
 */
@RunWith(RobolectricTestRunner.class)
public class PackCompletedTest {
    @Test
    public void wonLevelInCompletePackShowsDialog() throws Exception {
        Packs.ageGiven();
        Packs.solved(0);
        Packs.solved(1);
        Path saved = new File(Packs.context().getFilesDir(), "my_images/01").toPath();
        Files.createDirectories(saved);
        // Files.list holds an open directory stream, hence the try-with-resources. The
        // served::iterator method reference lets the stream feed a for-each loop.
        try (var served = Files.list(Paths.get("stubs/server/www/multi_pzls/lvls/01"))) {
            for (Path image : (Iterable<Path>) served::iterator)
                Files.copy(image, saved.resolve(image.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        Host host = new Host();
        PuzzleGame game = Packs.packList(host);
        Packs.tapPack(host, game, 1);
        assertTrue(host.until(7, 600));
        Packs.tapLeftHalf(host, Packs.cards(host, game).cards[0]);
        // The stack is still empty right after the tap, before the level screen comes in.
        assertTrue(game.dialogStack.empty);
        assertTrue(host.until(10, 600));

        // The win ends in the last dialog's button, action 102 (WinTest plays it).
        game.dialogStack.handleAction(new MenuBuilder(102), 1);
        assertTrue(host.until(7, 600));
        MenuBuilder done = Dialogs.top(host, game);
        assertEquals(104, done.actionCode);
        // The flag already reads false while dialog 104 is on top.
        assertFalse(game.packCompleted);
        Dialogs.tapButton(host, done, 1);
        assertTrue(host.until(5, 600));
    }
}
