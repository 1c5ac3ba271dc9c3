/*
 * Plays short sound effects from a SoundPool built by loadSounds from an array of resource ids,
 * where the sound at index i of that array is played by playSound(i). soundIds holds the pool's
 * sample ids and streamIds the last stream started for each sound, which stopSounds halts;
 * soundEnabled, read from the "snd" preference, gates playback.
 */
package app.audio;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import mobi.teldebex.gamelib.GLView;

public class SoundManager {

    public static boolean soundEnabled;
    public static SoundPool soundPool;
    public static int soundCount;
    public static int[] soundIds;
    public static int[] streamIds;
    public static int[] soundResources;

    public static void refreshSoundSetting() {
        soundEnabled = GLView.prefs.getBoolean("snd", true);
    }

    /**
     * Loads the sounds of the last loadSounds(int[]) call again.
     */
    public static void loadSounds() {
        // Rebuilds the pool from the saved array, so loadSounds(int[]) must have been called
        // before, or soundResources is null and reading its length fails.
        loadSounds(soundResources);
    }

    public static void loadSounds(int[] soundRes) {
        soundResources = soundRes;
        // SoundPool.Builder needs API 21; older devices use the older constructor, and both allow
        // at most 4 streams at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttrib = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setAudioAttributes(audioAttrib).setMaxStreams(4);
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        }
        soundCount = soundRes.length;
        soundIds = new int[soundCount];
        streamIds = new int[soundCount];
        for (int i = 0; i < soundCount; i++) {
            // load returns before the sample is decoded, so playSound right after it may produce
            // no sound.
            soundIds[i] = soundPool.load(GLView.activity, soundRes[i], 1);
            // Integer.MIN_VALUE marks no stream; stopSounds only stops ids above 0, which also
            // skips the 0 that play returns on failure.
            streamIds[i] = Integer.MIN_VALUE;
        }
        soundEnabled = GLView.prefs.getBoolean("snd", true);
    }

    public static void playSound(int id) {
        // Calls while sound is off, out-of-range ids, and calls made before loadSounds, are ignored.
        if (!soundEnabled || id < 0 || id >= soundCount || soundPool == null) {
            return;
        }
        // Full volume on both channels, priority 1, no loop, normal rate. The returned stream id
        // is kept for stopSounds.
        streamIds[id] = soundPool.play(soundIds[id], 1, 1, 1, 0, 1);
    }

    public static void stopSounds() {
        for (int i = 0; i < soundCount; i++) {
            // Only the last stream of each sound is remembered, so earlier overlapping plays of
            // the same sound are not stopped here.
            if (streamIds[i] > 0) {
                soundPool.stop(streamIds[i]);
                streamIds[i] = Integer.MIN_VALUE;
            }
        }
    }
}
