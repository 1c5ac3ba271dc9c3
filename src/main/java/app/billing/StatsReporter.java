/*
 * Reports install, device and location data to a stats server through a chain of Notifier requests
 * keyed by ids 2, 6, 4 and 5, with the static stage field recording progress. The constructor
 * loads the saved install id and version data from the "stats" preferences, counts the session,
 * and starts at stage 1 when an id is already stored. Replies are parsed from NAME#value#NAME
 * markers, persisted, and set the next stage. Every request names StatsReporter.instance as
 * listener, so that field must be assigned before advance() runs, as AppState does. Failed or
 * incomplete replies leave the stage unchanged so a later advance() resends.
 */
package app.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;

import app.engine.BaseActivity;
import app.engine.Utils;
import app.engine.clock.Clock;
import app.engine.core.net.Notifier;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import mobi.teldebex.gamelib.GLView;

/**
 * Runs a staged sequence of requests through Notifier. onDataReceived moves the stage forward, and
 * advance() sends the request for the current stage.
 */
public class StatsReporter implements Notifier.Listener {

    /**
     * Read at each send as the listener, so replies reach whichever instance was stored here last.
     */
    public static StatsReporter instance;

    // 0: register, 1: fetch settings, 2: wait for request 3, 3: ip lookup, 4: done
    public static int stage;
    /**
     * Null until a registration reply's INSTID is saved as "instId"; a stored id skips
     * registration on later starts.
     */
    public static String installId;
    public static String packageName;
    public static int versionCode;
    public static String versionString;
    /**
     * Defaults to versionCode when nothing is stored, so updateAvailable starts false on a first
     * run.
     */
    public static int activeVersion;
    public static boolean updateAvailable;
    public static int sessionCount;
    /**
     * Copied from the settings reply's IPAPI value; -1 when that value is missing or non-numeric.
     */
    public static int ipApiCode;

    /**
     * Defaults to packageName; a PKN4U value in an id 3 reply replaces and saves it.
     */
    public static String storedPackageName;

    public final SharedPreferences prefs;
    public final SharedPreferences.Editor prefsEditor;

    public StatsReporter() {
        // Uses BaseActivity.instance rather than AppState.context, so that instance must already
        // exist.
        prefs = BaseActivity.instance.getSharedPreferences("stats", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        stage = 0;

        installId = prefs.getString("instId", null);
        if (installId != null)
            stage = 1;

        packageName = Utils.getCachedPackageName();

        versionCode = (int) Utils.getCachedVersionCode();

        // Look up and cache the installed version name on first use
        if (Utils.versionName == null) {
            String installedName = null;
            String ownPackage = Utils.getCachedPackageName();
            try {
                installedName = GLView.activity.getPackageManager().getPackageInfo(ownPackage, 0).versionName;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            if (installedName != null) {
                Utils.versionName = installedName;
            }
        }
        versionString = "v." + Utils.versionName;

        activeVersion = prefs.getInt("ACTVRS", versionCode);
        updateAvailable = activeVersion > versionCode;

        prefs.getInt("allWns", 0);

        storedPackageName = prefs.getString("PKN4U", packageName);

        sessionCount = prefs.getInt("nSess", 0);
        // Pre-increment stores the new count: a first run saves 1, and commit writes it
        // synchronously.
        prefsEditor.putInt("nSess", ++sessionCount);
        prefsEditor.commit();
    }

    /**
     * Joins entries as key=value with & in HashMap iteration order, encoding nothing, e.g. {a=1}
     * gives "a=1". The map must be non-empty, since deleteCharAt(-1) throws
     * StringIndexOutOfBoundsException.
     */
    public static String buildQuery(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            sb.append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Each stage sends only while its own request id is idle, so repeated calls do not stack
     * duplicates; stage 4 matches no branch and does nothing.
     */
    public static void advance() {
        boolean allow = true;
        if (allow && stage == 0 && !Notifier.isPending(2)) {
            HashMap<String, String> params = new HashMap<>();
            // A null renderer string skips registration and leaves stage 0, so a later call
            // retries.
            String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
            if (renderer == null)
                allow = false;
            if (allow) {
                Configuration configuration = Resources.getSystem().getConfiguration();
                String localeLanguage;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    localeLanguage = configuration.getLocales().get(0).getLanguage();
                } else {
                    localeLanguage = configuration.locale.getLanguage();
                }
                // Both the device locale and the chosen language fall back to an empty value,
                // including when adHelper.language is null.
                if (localeLanguage == null) localeLanguage = "";
                params.put("locLng", localeLanguage);
                String selectedLanguage = AppState.context.adHelper.language == null ? null : AppState.context.adHelper.language.code;
                if (selectedLanguage == null) selectedLanguage = "";
                params.put("selLng", selectedLanguage);
                params.put("pkgNam", packageName);
                params.put("pkgVrsC", "" + versionCode);

                File data = Environment.getDataDirectory();
                StatFs stat = new StatFs(data.getPath());
                // Free bytes on the data partition: the int block count times the long block size
                // is computed in long, e.g. 1000 blocks of 4096 give 4096000.
                long blockSize = stat.getBlockSize();
                params.put("memInSz", "" + stat.getAvailableBlocks() * blockSize);

                params.put("scrW", "" + GLView.screenWidth);
                params.put("scrH", "" + GLView.screenHeight);
                DisplayMetrics metrics = BaseActivity.instance.getResources().getDisplayMetrics();
                params.put("scrDPI", "" + metrics.densityDpi);

                params.put("glRNm", GLES20.glGetString(GLES20.GL_RENDERER));
                params.put("glRVn", GLES20.glGetString(GLES20.GL_VENDOR));
                params.put("dvBrn", Build.BRAND);
                params.put("dvId", Build.ID);
                params.put("dvMdl", Build.MODEL);
                params.put("dvMnf", Build.MANUFACTURER);
                params.put("dvOsV", "" + Build.VERSION.SDK_INT);
                // Build.getSerial can throw SecurityException; the fallback sends Build.SERIAL
                // instead.
                String serialNumber = "";
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        serialNumber = Build.getSerial();
                    } else {
                        serialNumber = "" + Build.SERIAL;
                    }
                } catch (SecurityException ignored) {
                    serialNumber = Build.SERIAL;
                }
                params.put("devSer", serialNumber);
                String androidId = "";
                try {
                    androidId = Settings.Secure.getString(BaseActivity.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception ignored) {
                }
                params.put("andrId", "" + androidId);
                // 1 when getVersionCodeOf reports a positive version for that package, else 0.
                params.put("hasCLQ", "" + (Utils.getVersionCodeOf(AppState.context, "mobi.nullkm.logoquiz") > 0 ? 1 : 0));

                String query = buildQuery(params);
                Notifier.send(StatsReporter.instance, 2, "https://stats.example/multi_pzls/reg.php", false, query);
            }
        } else if (allow && stage == 1 && !Notifier.isPending(6)) {
            HashMap<String, String> params = new HashMap<>();
            // Settings request for an already registered install; its reply arrives as id 6.
            params.put("instId", installId);
            params.put("pkgNam", packageName);
            params.put("pkgVrsC", versionCode + "");
            String query = buildQuery(params);
            Notifier.send(StatsReporter.instance, 6, "https://stats.example/multi_pzls/sets.php", false, query);
        } else if (allow && stage == 2 && !Notifier.isPending(3)) {
            // No request is made at stage 2; once id 3 is idle the sequence ends, and the nested
            // advance() finds nothing to do.
            stage = 4;
            advance();
        } else if (allow && stage == 3 && !Notifier.isPending(4) && !Notifier.isPending(5)) {
            // Both the lookup (4) and the forwarding of its result (5) must be idle; the query is
            // fields= plus ipApiCode, e.g. 5 gives "fields=5".
            String apiFields = "";

            apiFields += "fields=";
            apiFields += ipApiCode;

            Notifier.send(StatsReporter.instance, 4, "http://ip-api.com/csv/", true, apiFields);
        }
    }

    /**
     * Returns the trimmed text between NAME# and the next #NAME, or an empty string if either
     * marker is missing. Example: "x INSTID# abc #INSTID" with INSTID gives valueOffset 9 and end
     * 14, so " abc " trims to "abc".
     */
    public static String extractValue(String response, String variableName) {
        int variableOffset = response.indexOf(variableName + "#");
        if (variableOffset == -1) return "";
        int valueOffset = variableOffset + variableName.length() + 1;
        int endOffset = response.indexOf("#" + variableName, valueOffset);
        if (endOffset == -1) return "";
        return response.substring(valueOffset, endOffset).trim();
    }

    @Override
    public void onDataReceived(Notifier notifier, int responseId, int code, byte[] body) {
        // A reply without INSTID leaves stage 0, so the next advance() registers again.
        if (responseId == 2) {
            String response = Notifier.decode(body);
            String innerInstallId = extractValue(response, "INSTID");
            if (!innerInstallId.isEmpty()) {
                installId = innerInstallId;
                prefsEditor.putString("instId", installId).commit();
                stage = 1;
                advance();
            }
        } else if (responseId == 3) {
            String response = Notifier.decode(body);

            // Staged here and written by the shared commit below, which runs whether or not SSOK
            // is present.
            String innerPackageName = extractValue(response, "PKN4U");
            if (!innerPackageName.isEmpty()) {
                storedPackageName = innerPackageName;
                prefsEditor.putString("PKN4U", storedPackageName);
            }

            boolean successful = false;

            // Any non-empty SSOK resets both Clock counters and their saved values to zero and
            // ends the sequence at stage 4.
            String success = extractValue(response, "SSOK");
            if (!success.isEmpty()) {
                Clock.realMillis = 0L;
                Clock.gameMillis = 0L;
                Clock.prefsEditor.putLong("statRTm", 0L);
                Clock.prefsEditor.putLong("statGTm", Clock.gameMillis);
                Clock.prefsEditor.commit();
                successful = true;
                stage = 4;
            }

            prefsEditor.commit();

            if (successful)
                advance();
        } else if (responseId == 4) {
            // Only a successful lookup is forwarded; a failure leaves stage 3, so the next
            // advance() repeats the lookup.
            if (Notifier.isSuccess(code)) {
                String bodyString = Notifier.decode(body);
                boolean allow = true;

                String queryParams = null;
                if (allow) {
                    try {
                        // buildQuery encodes nothing, so the raw body is URL-encoded as UTF-8
                        // first; if that throws, nothing is forwarded.
                        bodyString = URLEncoder.encode(bodyString, "UTF-8");
                    } catch (Exception e) {
                        allow = false;
                    }
                    if (allow) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("resp", bodyString);
                        queryParams = buildQuery(params);
                    }
                }

                if (queryParams != null)
                    Notifier.send(StatsReporter.instance, 5, "https://stats.example/multi_pzls/loc.php", false, queryParams);
            }
        } else if (responseId == 5) {
            if (Notifier.isSuccess(code)) {
                // A failed forward leaves stage 3, so the lookup runs again on the next advance().
                stage = 4;
                advance();
            }
        } else if (responseId == 6) {
            // A failed settings request leaves stage 1 for a retry.
            if (Notifier.isSuccess(code)) {
                String response = Notifier.decode(body);
                int innerActiveVersion;
                {
                    String activeVersionString = extractValue(response, "ACTVRS");
                    // Missing or non-numeric ACTVRS yields -1 and leaves the saved version
                    // untouched.
                    innerActiveVersion = -1;
                    try {
                        if (!activeVersionString.trim().isEmpty())
                            innerActiveVersion = Integer.parseInt(activeVersionString);
                    } catch (Exception ignored) {
                    }
                }
                if (innerActiveVersion != -1) {
                    activeVersion = innerActiveVersion;
                    prefsEditor.putInt("ACTVRS", activeVersion);
                    // Once true it stays true for this run; e.g. versionCode 10 with ACTVRS 12
                    // sets it, and a later 9 does not clear it.
                    updateAvailable = updateAvailable || activeVersion > versionCode;

                    prefsEditor.commit();
                }

                int innerIpApiCode;
                {
                    String ipApiStatus = extractValue(response, "IPAPI");
                    innerIpApiCode = -1;
                    try {
                        if (!ipApiStatus.trim().isEmpty())
                            innerIpApiCode = Integer.parseInt(ipApiStatus);
                    } catch (Exception ignored) {}
                }

                // A usable IPAPI value leads to the lookup at stage 3, otherwise the sequence ends
                // at 4; advance() is not called here, so the next request waits for an outside
                // call.
                ipApiCode = innerIpApiCode;
                if (ipApiCode != -1) {
                    stage = 3;
                } else {
                    stage = 4;
                }
            }
        }
    }
}
