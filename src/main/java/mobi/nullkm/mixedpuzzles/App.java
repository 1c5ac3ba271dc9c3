/*
 * Application subclass whose onCreate sets up ACRA crash reporting for the process before any
 * activity starts; the annotation holds ACRA's settings.
 */
package mobi.nullkm.mixedpuzzles;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Starts error reporting, so that ACRA.getErrorReporter() works where the code reports a silent
 * exception. No form address is set, so nothing is sent.
 */
@ReportsCrashes(formUri = "")
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ACRA.init(this);
    }
}
