/*
 * Opens the language list from the settings on the pack list and taps its third row. It confirms
 * the restart question, then checks that the activity is finishing, that the "settings" prefs hold
 * a "lang" key, and that an alarm was scheduled whose pending intent starts MainActivity.
 */
package mobi.nullkm.mixedpuzzles;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import app.game.PuzzleGame;
import game.menu.item.MenuBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The language row lists the languages the game has strings for (here the device language only);
 * a pick asks for the restart, and yes stores the language and restarts the game.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    @Test
    public void pickConfirmStoresAndRestarts() {
        Packs.ageGiven();
        Host host = new Host();
        PuzzleGame game = Packs.packList(host);

        // The list reached through Dialogs.settingsRow with 6 and 117 must hold exactly three
        // entries, and row 3 is tapped next.
        MenuBuilder list = Dialogs.settingsRow(host, game, 6, 117);
        assertEquals(3, list.entries.size());
        Dialogs.tapRow(host, list, 3);
        MenuBuilder confirm = Dialogs.openTop(host, game, 115);

        Dialogs.tapButtonEndsGame(host, confirm, 1);
        assertTrue(host.activity.isFinishing());
        assertTrue(Packs.prefs("settings").contains("lang"));
        // Robolectric's ShadowAlarmManager records alarms instead of firing them. The restart is
        // therefore read from the next scheduled alarm's PendingIntent and the Intent saved in it.
        AlarmManager alarms = (AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Intent start = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
    }
}
