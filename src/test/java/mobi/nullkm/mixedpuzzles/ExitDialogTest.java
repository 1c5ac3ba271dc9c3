package mobi.nullkm.mixedpuzzles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

import app.game.PuzzleGame;
import game.menu.item.MenuBuilder;
import mobi.teldebex.gamelib.GLView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Back on the pack list asks whether to exit: No goes back to the list, Yes ends the game. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {
    /** Stands in for the process end: System.exit throws instead. */
    static class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void backAsksThenNoStaysYesEnds() {
        RuntimeEnvironment.getApplication().getSharedPreferences("ads", 0).edit().putInt("UAA", 18).putLong("UAV", 1).commit();
        Host host = new Host();
        assertTrue(host.until(5, 900));
        host.frames(30);
        PuzzleGame game = (PuzzleGame) GLView.activeScreen;

        host.back();
        MenuBuilder ask = game.menuDialog;
        assertSame(ask, game.dialogStack.firstItem);
        Dialogs.open(host, ask);
        Dialogs.tapButton(host, ask, 1);
        host.frames(40);
        assertTrue(game.dialogStack.empty);
        assertEquals(5, host.screen());
        assertFalse(host.activity.isFinishing());

        host.back();
        Dialogs.open(host, ask);
        System.setSecurityManager(new NoExit());
        try {
            Dialogs.tapButton(host, ask, 2);
            host.frames(5);
            fail("the game did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(host.activity.isFinishing());
    }
}
