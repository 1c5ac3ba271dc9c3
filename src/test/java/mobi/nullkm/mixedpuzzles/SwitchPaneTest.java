/*
 * Opens level 0 on the left pane and taps the pane button twice. Each tap enters a moving state, 3
 * toward the right and 5 back. After 40 frames the board settles in 4 with the right pane shown or
 * in 2 with the left. The scroll offset is back at 0 after the slide.
 */
package mobi.nullkm.mixedpuzzles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.PuzzleBoard;
import app.game.PuzzleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The pane button slides to the other puzzle and back. */
@RunWith(RobolectricTestRunner.class)
public class SwitchPaneTest {
    @Test
    public void paneButtonSlidesBothWays() {
        Host host = new Host();
        PuzzleGame game = Packs.firstStart(host);
        PuzzleBoard b = Packs.openLevel(host, game, 0);
        assertSame(b.leftPane, b.shownPane());

        Packs.tap(host, b.switchButton);
        // The state is checked right after the tap, before any frame, so the slide is not yet
        // finished.
        assertEquals(3, b.state);
        host.frames(40);
        assertEquals(4, b.state);
        assertSame(b.rightPane, b.shownPane());
        assertEquals(0f, b.scrollOffset, 0f);

        Packs.tap(host, b.switchButton);
        assertEquals(5, b.state);
        host.frames(40);
        assertEquals(2, b.state);
        assertSame(b.leftPane, b.shownPane());
    }
}
