/*
 * Static helpers for version lookups, colour conversion, asset loading, millimetre and pixel
 * conversion, decimal rounding and character sets. The version, package, asset and metric helpers
 * reach the app through GLView.activity, which must be set first. The package name, version code
 * and display metrics are cached in static fields on first successful use.
 */
package app.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;

import app.util.Log2;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import mobi.teldebex.gamelib.GLView;

public class Utils {
	/**
	 * The package manager comes from GLView.activity, which must be set. A missing package returns
	 * 0. On API 28 and later the long code is cast to int.
	 */
	public static int getVersionCodeOf(final Context context, final String packageName) {
		try {
			final PackageManager pMan = GLView.activity.getPackageManager();
			PackageInfo pi =
		    		pMan.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				// getLongVersionCode puts versionCodeMajor in the upper 32 bits; the cast keeps
				// only the lower 32, the plain version code.
				return (int)pi.getLongVersionCode();
			}
			else
		    	return pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		} 
	}	
	
	public static long cachedVersionCode = -1;
	public static String packageName;
	public static String versionName;
	public static String getCachedPackageName() {
		if (packageName == null) {
			final Context context = GLView.activity.getApplicationContext();
			String pn = context.getPackageName();
			if (pn != null)
				packageName = pn;
		}
		return packageName;
	}
	
	public static long getCachedVersionCode() {
		// -1 marks not loaded; a failed lookup leaves it at -1, so the next call tries again.
		if (cachedVersionCode == -1) {
			final String packageName = getCachedPackageName();
			long v = -1;
			try {
				PackageInfo pi =
						GLView.activity.getPackageManager().getPackageInfo(packageName, 0);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
					v = pi.getLongVersionCode();
				}
				else
					v = pi.versionCode;
			} catch (PackageManager.NameNotFoundException ignored) {
			}
			if (v != -1)
				cachedVersionCode = v;
		}
		return cachedVersionCode;
	}
	
	/**
	 * @param s 0..100.0
	 * @param v 0..100.0
	 */
	public static int hsvToRgb(final float h, final float s, final float v) {
		// Color.HSVToColor wants saturation and value in 0..1, hence the division; the mask drops
		// alpha. Example: h 120, s 100, v 100 gives 0x00FF00.
		return (Color.HSVToColor(new float[]{h, s/100f, v/100f})) & 0x00FFFFFF;
	}

	@Deprecated
	public static int hsvToRgbLegacy(final float h, final float s, final float v) {
		return GLView.HSV2RGB(h, s, v);
	}
	
	
	/*	Returns the asset's bytes after dataOffset, or null on failure	*/
	public static byte[] loadAssetBytes(final String name, final int dataOffset) {
		try {
			InputStream is = GLView.activity.getAssets().open(name);
			is.skip(dataOffset);
			// The array is sized by available() after the skip; the loop stops at end of stream or
			// once the array is full, and an empty remainder yields an empty array.
			final int length = is.available();
			byte[] data = new byte[length];
			int t = 0;
			while (true) {
				final int r = is.read(data, t, length - t);
				if (r < 0 || t + r >= length)
					break;
				t += r;
			}
			is.close();
			return data;
		}
		catch (Exception e) {
			Log2.error("loadByteArray", "Can't to load file: '"+name+"'");
			return null;
		}
	}
	
	public static DisplayMetrics dm;
	public static float mmToPx(final float mm) {	/*	millimetres -> pixels	*/
		if (dm == null) {
			dm = GLView.activity.getResources().getDisplayMetrics();
		} 
		// At 25.4 mm per inch and 480 dpi, 10 mm becomes 10 * 480 / 25.4, about 189 px.
		return mm * dm.densityDpi / 25.4f;
	}
	public static float pxToMm(final float px) {	/*	pixels -> millimetres	*/
		if (dm == null) {
			dm = GLView.activity.getResources().getDisplayMetrics();
		}
		return px * 25.4f / dm.densityDpi;
	}
	public static float unitSizeMm = -1;

	public static float roundTo(final float value, final int precision) {
		// Going through Float.toString uses the float's short decimal form, so 2.345f rounded to 2
		// places gives 2.35.
		BigDecimal bigDecimal = new BigDecimal(Float.toString(value));
		bigDecimal = bigDecimal.setScale(precision, BigDecimal.ROUND_HALF_UP);
		return bigDecimal.floatValue();
	}
	
	public static String uniqueChars(final String s) {
	    // Duplicates drop out, but HashSet order is undefined, so "aab" may come back as "ab" or
	    // "ba".
	    final Set<Character> chars = new HashSet<Character>();
	    for (final char ch : s.toCharArray()) {
	            chars.add(ch);
	    }
	    String r = "";
	    for (final char ch : chars) {
	            r+= ch;
	    }
	    return r;
	}

	public static int getRed(int color) {
		return (color >> 16) & 0xFF;
	}
}
