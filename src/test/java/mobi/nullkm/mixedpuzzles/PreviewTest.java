/*
 * Opens level 0 after a first start and taps the preview button. Only the left pane's hintVisible
 * turns on, and after ten seconds of frames plus ten more it is off again.
 */
package mobi.nullkm.mixedpuzzles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.PuzzleBoard;
import app.game.PuzzleGame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The preview button shows the full image over the pane, and it goes away again. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    @Test
    public void previewShowsThenHides() {
        Host host = new Host();
        PuzzleGame game = Packs.firstStart(host);
        PuzzleBoard b = Packs.openLevel(host, game, 0);
        assertFalse(b.leftPane.hintVisible);

        Packs.tap(host, b.previewButton);
        assertTrue(b.leftPane.hintVisible);
        assertFalse(b.rightPane.hintVisible);
        // 10000 / FRAME_MS turns ten seconds into frames: with 16 ms frames that is 625, plus 10
        // frames of slack.
        host.frames(10000 / Host.FRAME_MS + 10);
        assertFalse(b.leftPane.hintVisible);
    }
}
