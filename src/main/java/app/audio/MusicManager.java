/*
 * Plays background music: each track is registered once under an int id with its own MediaPlayer
 * reading an app asset, and at most one id is remembered as current. play stops the previous
 * current track and calls Track.start, which only requests an asynchronous prepare; the track
 * actually begins in onPrepared, and only while its deferred flag is still set. pause stops
 * playback but keeps currentId, so resume can restart it, while stop clears it. The static
 * musicEnabled flag, read from the "mus" preference, gates every call to Track.start, and a failed
 * prepare rebuilds the player through reset.
 */
package app.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.SparseArray;

import java.io.FileDescriptor;
import java.io.IOException;

import app.util.Log2;
import mobi.teldebex.gamelib.GLView;

public class MusicManager {

    /**
     * Set from the "mus" preference (default true) by refreshMusicSetting and by every addTrack
     * call; Track.start does nothing while it is false.
     */
    public static boolean musicEnabled;
    public static int currentId = -1; // id of the currently playing track, -1 if none
    /**
     * Tracks by id; entries are added by addTrack and nothing in this class removes them.
     */
    public static final SparseArray<Track> tracks = new SparseArray<>();

    public static void refreshMusicSetting() {
        musicEnabled = GLView.prefs.getBoolean("mus", true);
    }

    public static void addTrack(String assetName, int id, boolean isLoopable) {
        // A duplicate id is ignored, so the first asset registered under an id keeps it and a
        // later call with another asset name has no effect.
        if (tracks.indexOfKey(id) >= 0) {
            return;
        }
        tracks.append(id, new Track(assetName, isLoopable));
        // Re-reading the preference here means that adding a track also picks up a changed music
        // setting.
        musicEnabled = GLView.prefs.getBoolean("mus", true);
    }

    /**
     * Stops every playing track but leaves currentId as it is, so a later resume starts the
     * current track again.
     */
    public static void stopAll() {
        Track item;
        for (int i = 0; i < tracks.size(); i++) {
            item = tracks.valueAt(i);
            if (item.player.isPlaying()) {
                item.player.stop();
            }
        }
    }

    public static void play(int id) {
        // Switching tracks stops the old one first; asking for the track that is already current
        // skips the stop, and Track.start then returns early if it is playing. Example: with track
        // 1 current, play(3) stops 1, which sets currentId to -1, then starts 3 and sets currentId
        // to 3.
        if (currentId != -1 && currentId != id) {
            stop(currentId);
        }
        // The id must have been registered with addTrack.
        Track.start(tracks.get(id));
        // currentId is set even when music is disabled and nothing started, so resume can start
        // this track once music is allowed.
        currentId = id;
    }

    public static void stop(int id) {
        Track item = tracks.get(id);
        if (item.player.isPlaying()) {
            item.player.stop();
        }
        // Stopping a track other than the current one leaves currentId alone.
        if (currentId == id) {
            currentId = -1;
        }
    }

    /**
     * Stops the current track but keeps it as current, so resume starts it again.
     */
    public static void pause() {
        if (currentId == -1) {
            return;
        }
        Track item = tracks.get(currentId);
        // Clearing deferred cancels a start still waiting for onPrepared, so a prepare that
        // finishes after the pause does not begin playback.
        item.deferred = false;
        if (item.player.isPlaying()) {
            item.player.stop();
        }
    }

    /**
     * Starts the current track again, if there is one.
     */
    public static void resume() {
        if (currentId != -1) {
            // Goes through Track.start, which prepares the player again; a stopped MediaPlayer
            // must be prepared before it can start.
            Track.start(tracks.get(currentId));
        }
    }

    // ========================================
    public static class Track implements MediaPlayer.OnPreparedListener {

        public final String assetName;
        public final boolean looping;
        /**
         * Replaced with a new MediaPlayer by reset, so callers should read this field each time
         * rather than keep a reference.
         */
        public MediaPlayer player;
        /**
         * Set by start just before prepareAsync, cleared by onPrepared once playback begins, or by
         * pause to cancel the start.
         */
        public boolean deferred;
        // ============================

        private Track(String assetName, boolean looping) {
            this.assetName = assetName;
            this.looping = looping;
            // The player must exist before loadAsset, which sets its data source and registers
            // this track as its prepared listener.
            player = new MediaPlayer();
            deferred = false;
            loadAsset();
            player.setLooping(looping);
        }

        public static void start(MusicManager.Track item) {
            // A track that is already playing is left untouched, so repeated play calls do not
            // restart it.
            if (!musicEnabled || item.player.isPlaying()) {
                return;
            }
            // playback starts in onPrepared
            item.deferred = true;
            try {
                // prepareAsync returns at once; the actual start happens in onPrepared.
                item.player.prepareAsync();
            } catch (IllegalStateException e) {
                Log2.error("Msc", new StringBuilder().append("P0: IlStExc: '")
                        .append(item.assetName).append("'\n").append(e.toString()).toString());
                // reset builds and prepares a new player while deferred stays true, so the new
                // player's onPrepared starts playback.
                item.reset();
            } catch (Exception e) {
                Log2.error("Msc", new StringBuilder().append("P0: IlStExc: '")
                        .append(item.assetName).append("'\n").append(e.toString()).toString());
                item.reset();
            }
        }

        /**
         * Opens the asset as a file descriptor and hands the player its offset and length, since
         * the asset is a slice of a larger package file. Each stage logs under its own code (L0,
         * L1, L2) and returns on failure, leaving the player without a data source or listener.
         */
        public final void loadAsset() {
            AssetFileDescriptor afd;
            try {
                afd = GLView.activity.getAssets().openFd(assetName);
            } catch (IOException e) {
                Log2.error("Msc", new StringBuilder().append("L0: IOExc: '")
                        .append(assetName).append("'\n").append(e.toString()).toString());
                return;
            }
            FileDescriptor fd = afd.getFileDescriptor();
            long offset = afd.getStartOffset();
            long length = afd.getLength();
            try {
                player.setDataSource(fd, offset, length);
            } catch (IOException e) {
                Log2.error("Msc", new StringBuilder().append("L1: IOExc: '")
                        .append(assetName).append("'\n").append(e.toString()).toString());
                return;
            } catch (IllegalArgumentException e) {
                Log2.error("Msc", new StringBuilder().append("L1: IlArgExc: '")
                        .append(assetName).append("'\n").append(e.toString()).toString());
                return;
            } catch (IllegalStateException e) {
                Log2.error("Msc", new StringBuilder().append("L1: IlStExc: '")
                        .append(assetName).append("'\n").append(e.toString()).toString());
                return;
            } finally {
                // The player keeps its own copy of the descriptor, so this one is closed here.
                try {
                    afd.close();
                } catch (IOException e) {
                }
            }
            try {
                // Registered on every load, so a player created by reset also reports back to this
                // track.
                player.setOnPreparedListener(this);
            } catch (IllegalArgumentException e) {
                Log2.error("Msc", new StringBuilder().append("L2: IlArgExc: '")
                        .append(assetName).append("'\n").append(e.toString()).toString());
            } catch (IllegalStateException e) {
                Log2.error("Msc", new StringBuilder().append("L2: IlStExc: '")
                        .append(assetName).append("'\n").append(e.toString()).toString());
            }
        }

        @Override
        public void onPrepared(MediaPlayer player) {
            // Ignores callbacks from a player that reset has since replaced.
            if (this.player != player) {
                return;
            }
            if (deferred) {
                // Rewinds so every start plays from the beginning.
                player.seekTo(0);
                player.start();
                deferred = false;
            }
        }

        // recreates the player after a failure
        public final void reset() {
            // Every exception in the rebuild is swallowed, so reset never throws back into start.
            try {
                if (player != null) {
                    try {
                        // stop can throw IllegalStateException in some player states; it is
                        // ignored because the player is released anyway.
                        if (player.isPlaying()) {
                            player.stop();
                        }
                    } catch (IllegalStateException ese) {
                    }
                    player.reset();
                    // Releases the native resources of the old player before a new one is created.
                    player.release();
                    player = null;
                }
                player = new MediaPlayer();
                // loadAsset sets the data source and listener on the new player; looping is then
                // reapplied as in the constructor.
                loadAsset();
                player.setLooping(looping);
                try {
                    // Prepared right away; playback only starts if deferred is still set when
                    // onPrepared runs.
                    player.prepareAsync();
                } catch (IllegalStateException e) {
                    Log2.error("Msc", new StringBuilder().append("R0: IlStExc: '")
                            .append(assetName).append("'\n").append(e.toString()).toString());
                }
            } catch (Exception e) {
            }
        }
    }
}
