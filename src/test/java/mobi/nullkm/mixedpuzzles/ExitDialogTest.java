/*
 * Drives the pack list's exit question twice on one Host. Answering with button 1 empties the
 * dialog stack, keeps screen 5 and leaves the activity running. A second back press reopens the
 * same exitConfirmDialog object, and button 2 leaves the activity finishing.
 */
package mobi.nullkm.mixedpuzzles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.PuzzleGame;
import game.menu.item.MenuBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Back on the pack list asks whether to exit: No goes back to the list, Yes ends the game. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {
    @Test
    public void backAsksThenNoStaysYesEnds() {
        Packs.ageGiven();
        Host host = new Host();
        PuzzleGame game = Packs.packList(host);

        host.back();
        MenuBuilder ask = game.exitConfirmDialog;
        assertSame(ask, game.dialogStack.firstItem);
        Dialogs.open(host, ask);
        Dialogs.tapButton(host, ask, 1);
        // The frames run before the checks so that closing the dialog has played out when the
        // stack and screen are read.
        host.frames(40);
        assertTrue(game.dialogStack.empty);
        assertEquals(5, host.screen());
        assertFalse(host.activity.isFinishing());

        host.back();
        Dialogs.open(host, ask);
        Dialogs.tapButtonEndsGame(host, ask, 2);
        assertTrue(host.activity.isFinishing());
    }
}
