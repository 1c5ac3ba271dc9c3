package mobi.nullkm.mixedpuzzles;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.game.PuzzleGame;
import game.menu.item.MenuBuilder;
import mobi.teldebex.gamelib.GLView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The language row lists the languages the game has strings for (here the device language only);
 * a pick asks for the restart, and yes stores the language and restarts the game.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    @Test
    public void pickConfirmStoresAndRestarts() {
        RuntimeEnvironment.getApplication().getSharedPreferences("ads", 0).edit().putInt("UAA", 18).putLong("UAV", 1).commit();
        Host host = new Host();
        assertTrue(host.until(5, 900));
        PuzzleGame game = (PuzzleGame) GLView.activeScreen;
        MenuBuilder settings = Dialogs.openSettings(host, game);

        Dialogs.tapRow(host, settings, 6);
        MenuBuilder list = Dialogs.openTop(host, game, 117);
        assertEquals(3, list.entries.size());
        Dialogs.tapRow(host, list, 3);
        MenuBuilder confirm = Dialogs.openTop(host, game, 115);

        System.setSecurityManager(new ExitDialogTest.NoExit());
        try {
            Dialogs.tapButton(host, confirm, 1);
            host.frames(5);
            fail("the game did not restart");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(host.activity.isFinishing());
        assertTrue(host.activity.getSharedPreferences("settings", 0).contains("lang"));
        AlarmManager alarms = (AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Intent start = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
    }
}
