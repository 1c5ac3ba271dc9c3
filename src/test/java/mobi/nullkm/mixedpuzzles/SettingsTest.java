/*
 * Starts the game with sound already off in sndSets, then drives rows 3 and 4 of the settings
 * dialog. It checks the switches, the sounds and the music players, and the stored flags after
 * each tap. It also checks that row 5 opens the rate dialog.
 */
package mobi.nullkm.mixedpuzzles;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.audio.MusicManager;
import app.audio.SoundManager;
import app.game.PuzzleGame;
import game.menu.item.MenuBuilder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings dialog from the pack list: sound off from an earlier start shows, stays silent and
 * switches on with its click, music switches off and stops, both stored; the rate row opens the
 * rate dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void soundAndMusicRowsSwitchAndStore() {
        SharedPreferences snd = Packs.prefs("sndSets");
        // commit writes synchronously, so the value is in place before the Host starts the game
        // and reads it.
        snd.edit().putBoolean("snd", false).commit();
        Packs.ageGiven();
        Host host = new Host();
        PuzzleGame game = Packs.packList(host);
        // The sound flag being off here shows the stored setting was applied at start.
        assertFalse(SoundManager.soundEnabled);

        MenuBuilder settings = Dialogs.openSettings(host, game);
        // toggled marks a switched-off option: row 3 is toggled while sound is off and loses it
        // when sound is switched on, and row 4 gains it when music is switched off.
        assertTrue(settings.getItem(3).toggled);
        assertFalse(settings.getItem(4).toggled);
        int click = SoundManager.soundResources[6];
        // Checking that the click has not played before the tap makes the later check prove the
        // click came from switching sound on.
        assertFalse(shadowOf(SoundManager.soundPool).wasResourcePlayed(click));

        Dialogs.tapRow(host, settings, 3);
        assertTrue(SoundManager.soundEnabled);
        // switching on loads the sounds into a new pool, which then plays the click
        assertTrue(shadowOf(SoundManager.soundPool).wasResourcePlayed(click));
        assertFalse(settings.getItem(3).toggled);
        assertTrue(MusicManager.tracks.get(0).player.isPlaying());
        Dialogs.tapRow(host, settings, 4);
        assertFalse(MusicManager.musicEnabled);
        assertFalse(MusicManager.tracks.get(0).player.isPlaying());
        assertTrue(settings.getItem(4).toggled);
        // The settings dialog stays on top through both toggles; neither row closes or replaces
        // it.
        assertSame(settings, game.dialogStack.firstItem);
        // Each default is the opposite of the expected value, so a key that was never written
        // fails.
        assertTrue(snd.getBoolean("snd", false));
        assertFalse(snd.getBoolean("mus", true));

        Dialogs.tapRow(host, settings, 5);
        // assertSame requires the very rateDialog object the game holds, not just any dialog with
        // code 301.
        assertSame(game.rateDialog, Dialogs.openTop(host, game, 301));
    }
}
