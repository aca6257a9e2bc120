/*
 * Application subclass that sets up process-wide services at start-up. It installs multidex in
 * attachBaseContext, then crash reporting, helper initialisation, the shared image loader and a
 * cached television check in onCreate. It keeps a static reference to itself and the screen
 * density for other code to read. It also offers helpers that turn the stored Base64 string back
 * into a key and that test whether ScannerService is running.
 */
package com.allenia.gamesome.v2.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Base64;

import com.a.a.a.a_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.core.services.ScannerService;
import com.allenia.gamesome.v2.core.utils.PlatformConfigs;
import com.allenia.gamesome.v2.core.utils.ProjectionColumns;
import com.allenia.gamesome.v2.core.utils.diskcache.BitmapDiskCache;
import com.allenia.gamesome.v2.core.utils.cache.naming.DiskCacheFileNameGenerator;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Configures ACRA: crash reports go to formUri, and the user is shown a toast with the
 * crash_message string.
 */
@ReportsCrashes(
		formUri = "https://collector.tracepot.com/YOUR_TRACEPOT_ID",
		mode = ReportingInteractionMode.TOAST,
		resToastText = R.string.crash_message)
public class GamesomeApplication extends MultiDexApplication {
	/**
	 * Assigned in onCreate, so getInstance returns null before the application has been created.
	 */
	private static GamesomeApplication sInstance = null;

	private static final a_2 sCache = a_2.a(ProjectionColumns.colorPalette);

	/**
	 * Stays 0 until onCreate reads the display metrics.
	 */
	public static float density;

	/**
	 * Boxed so that null means the feature check has not run yet.
	 */
	private Boolean isTelevision;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		// Must run in attachBaseContext, before classes from secondary dex files are loaded.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		ACRA.init(this);

		com.b.a.a_2.a(this);

		UiHelper.setContext(this);
		PathsManager.init(this);
		PlatformConfigs.getColors(this);

		sInstance = this;
		density = getApplicationContext().getResources().getDisplayMetrics().density;

		initImageLoader();

		checkTelevision();
	}

	public static String encodedData = "CigkJzoFLCsDFxsdAQgIM1AYXgUgPCA1LiwqAjEhVCguKD0rLAkMIiw0Ni5fKhgoHh1cExE9QlwIECcFSiMBNV0tSTUBOy4rNQs+IhFSXT0LJ1kNAyoHVQ0AOxkMRAcqKQwSHVdZFXI9GzpcAAYXOQo8IyxGLh0GLiAzRBYjCFojBSQqGSUnAwM4Pi8QdUESIQoIVw4YBjoMKQcGJTxaVyUAOR8ZOhczDDgFLgAoNCkiOwEAAAUfAAQkEiNaIgMZAAI9LlkXJR4YCR00VEcCAloWLgshHAwPLgRCQSojCiINOV9dKyg9HUcLIE45RTtdMBYAOxBeKSUsHFMLBwM3LDo7BycFMxVdHi82JVVOBBoMHDAVF1hZVwgkHFo5PlA8ED5ELFIoP0gAPgEiTDxfCwEgPh0qWgwzCjMZAVoNBTczISotLR0UCwU3VSAWBV4HNCUjER4bCA8hMDsNCx8vBRYfAUwTFxEKPi8WFFZCCBUAdyIcPzMZECBRHhcCVBcgGD4kIQAhMS4=";

	/**
	 * Each output char is the input char XOR the key char at idx mod key length, so the key
	 * repeats. For example, with a 3-char key, input index 4 uses key index 1. An empty key makes
	 * the modulo throw ArithmeticException.
	 */
	static String xor(String text, String key) {
		StringBuilder out = new StringBuilder();
		char[] in = text.toCharArray();
		char[] key_arr = key.toCharArray();
		int in_l = in.length;
		int key_l = key_arr.length;
		for (int idx = 0; idx < in_l; idx++) {
			out.append((char)(in[idx] ^ key_arr[idx % key_l]));
		}
		return out.toString();
	}

	static String decodeBase64Xor(String encodedString, String key) {
		// The Base64 bytes are turned into a String with the platform default charset, and the XOR
		// then works on those chars.
		return xor(new String(Base64.decode(encodedString, Base64.DEFAULT)),
				key);
	}

	public static String getDecodedKey() {
		// The decoding runs again on every call; the result is not cached.
		return decodeBase64Xor(encodedData, "GamesomeApplication");
	}

	public static GamesomeApplication getInstance() {
		return sInstance;
	}

	public static a_2 getCache() {
		return sCache;
	}

	public boolean checkTelevision() {
		// Computed on the first call only; later calls return the stored answer.
		if (isTelevision == null) {
			// Leanback is checked only on API 21 and up, and the television feature only on API 16
			// and up. On older devices each missing check counts as false.
			boolean leanback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
					? getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK)
					: false;

			boolean televisionHardware = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
					? getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION)
					: false;

			isTelevision = leanback || televisionHardware;
		}

		return isTelevision;
	}

	public boolean isScannerServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for every running service and compares class names against ScannerService's
		// canonical name, returning on the first match.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (ScannerService.class.getCanonicalName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public void initImageLoader() {
		ImageLoader imageLoader = ImageLoader.getInstance();

		// Configures four loader threads, a weak-reference memory cache, one cached size per image
		// in memory, and a disk cache that uses the app's own file-name generator.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.denyCacheImageMultipleSizesInMemory()
				.diskCache(new BitmapDiskCache(new DiskCacheFileNameGenerator()))
				.threadPoolSize(4)
				.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
				.build();

		// Destroys any existing instance first so the new configuration takes effect, which lets
		// this method be called again after start-up.
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(config);
	}
}
