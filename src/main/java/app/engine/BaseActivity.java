/*
 * Sets up the game's only activity. onCreate fills in and checks the layout, surface, frame and
 * tag fields, makes the window fullscreen without a title, and restores the play-time counters in
 * Clock from the "timer" preferences. It then builds the ad helper, app state, language links and
 * ad config. All key-up events are consumed, key-down events go to the active GameScene, and pause
 * and resume are passed on to the GL view and the music manager, with the system bars hidden again
 * on each resume.
 */
package app.engine;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.audio.MusicManager;
import app.lib.engine.ads.AdConfig;
import app.engine.core.services.AdHelper;
import app.engine.core.services.LanguageLinks;
import app.engine.clock.Clock;
import app.game.engine.error.ConfigException;
import app.util.Log2;
import app.billing.AppState;

import mobi.nullkm.mixedpuzzles.MainActivity;
import mobi.nullkm.mixedpuzzles.R;
import mobi.teldebex.gamelib.GLView;

import org.acra.ACRA;

public abstract class BaseActivity extends Activity {
    /**
     * -1 means unset; onCreate throws a ConfigException, coded 20,0 to 20,3 by field, if any of
     * these is still -1 (or appTag null) after it assigns them.
     */
    public int layoutId = -1, frameId = -1, surfaceId = -1;
    public GLView glView = null;
    public String appTag = null;
    public AdHelper adHelper;
    public AdConfig adConfig;
    /** the language chooser */
    public final LanguageLinks links = new LanguageLinks();
    
    public static BaseActivity instance;
	
	public BaseActivity() {
		super();
	}
	
	public boolean canExit() { return true; }
	
	public void hideSystemUi() {
		if (frameId != 0) {
			final View frame = findViewById(frameId);
			// On KitKat and later the sticky immersive flag is added, so swiped-in bars hide again
			// by themselves; older versions get the same flags without it. onPostCreate and
			// onResume both reapply them.
			frame.setSystemUiVisibility(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? 
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE : 
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE
				);
		}
	}
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		instance = this;
		// The cast throws ClassCastException for any subclass other than MainActivity, so this
		// final onCreate serves only that class.
		final BaseActivity ma = (MainActivity)this;
		ma.layoutId = R.layout.main;
		ma.surfaceId = R.id.glSurface;
		ma.frameId = R.id.main_frame;
		ma.appTag = "MXD_PZL";
		
		
		if (layoutId == -1)
			throw new ConfigException(20,0);
		else if (surfaceId == -1)
			throw new ConfigException(20,1);
	    else if (frameId == -1)
			throw new ConfigException(20,2);
		else if (appTag == null)
			throw new ConfigException(20, 3);
		
		Log2.setPrefix(appTag, true);
		
		// The window flags and the no-title feature are set before super.onCreate and
		// setContentView, since a window feature can't be requested once content exists; a failure
		// there is only logged and sent as a silent ACRA report.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}catch(Exception e) {
			Log2.error("onCrt","Exc. in reqWndFt");
			ACRA.getErrorReporter().handleSilentException(e);
		}		
		
		super.onCreate(savedInstanceState);
		setContentView(layoutId);

		// restore the stored timers and add the time passed since the last run
		final Activity activity = instance;
		if (!Clock.initialized) {
			Clock.prefsEditor = (Clock.prefs = activity.getSharedPreferences("timer", MODE_PRIVATE)).edit();
			Clock.initialized = true;
		}
		final long elapsedRealtime = SystemClock.elapsedRealtime();
		Clock.globalTime = Clock.prefs.getLong("globTm", 0L);
		Clock.realMillis = Clock.prefs.getLong("statRTm", 0L);
		Clock.gameMillis = Clock.prefs.getLong("statGTm", 0L);
		// Defaults to now, so a first run adds nothing. If the stored reading is ahead
		// (elapsedRealtime restarts at boot), only the time since boot is added: stored 900000 and
		// now 20000 gives +20000, while stored 50000 and now 80000 gives +30000.
		final long lastElapsed = Clock.prefs.getLong("lastElMSec", elapsedRealtime);
		Clock.lastElapsed = lastElapsed;
		if (elapsedRealtime >= lastElapsed)
			Clock.globalTime = elapsedRealtime - lastElapsed + Clock.globalTime;
		else
			Clock.globalTime += elapsedRealtime;
		Clock.lastElapsed = elapsedRealtime;
		Clock.save();

		glView = (GLView) findViewById(surfaceId);
		adHelper = new AdHelper(this);
		new AppState(instance);
		links.load(adHelper);
		Integer placeId = R.id.adView;
		Long testplaceId = 4760648185L;
		Long extraPlaceId = 1330945113L;
		AdConfig.debugMode = false;
		ma.adConfig = new AdConfig(ma, 3742814199361202L, 5152611994L, placeId, testplaceId, extraPlaceId, null);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	public final boolean onKeyUp(final int keyCode, final KeyEvent event) {
		// Returning true consumes every key-up, so Activity's own key-up handling, back included,
		// never runs.
		return true;
	}
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		canExit();

		final GameScene scene = GLView.activeScreen;
		// The scene's return value is not checked; the event still reaches super.onKeyDown.
		if (scene != null)
			scene.handleKey(keyCode);
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public final void onPause() {
		glView.onPause();
		MusicManager.pause();
		super.onPause();
	}
	@Override
	public final void onStop(){
        super.onStop();
    }
	
	@Override
	public void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		hideSystemUi();
	}
	@Override
	public final void onResume(){
		super.onResume();
		hideSystemUi();
		glView.onResume();
		// -1 means no track; otherwise the current track is started again after onPause paused the
		// music.
		final int currentId = MusicManager.currentId;
		if (currentId != -1)
			MusicManager.Track.start(MusicManager.tracks.get(currentId));
	}
}
