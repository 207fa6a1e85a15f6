/*
 * Process-wide holder, set up once in onCreate, for the app instance, a shared HTTP client, and
 * cached user identity values backed by default shared preferences. The static preference helpers
 * read and write through the stored instance, so they need onCreate to have run first. The user
 * key and user id are lazily loaded from preferences into static fields and written back on set.
 * Startup also initialises Adjust tracking and routes Picasso image loading through the shared
 * client.
 */
package jp.normelia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.adjust.sdk.Adjust;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import jp.normelia.common.http.SphInterceptor;
import jp.normelia.utils.AdComm;

import okhttp3.OkHttpClient;

public class AppController extends Application {
	public static final String TAG = AppController.class.getSimpleName();
	private static AppController instance;
	private static OkHttpClient httpClient;
	/**
	 * Null means "not loaded yet", so while no key is stored every getUserKey call reads
	 * preferences again.
	 */
	private static String userKey = null;
	/**
	 * Zero doubles as "not loaded" and "no user", so a stored 0 is re-read from preferences on
	 * every getMemberId call.
	 */
	private static int userId = 0;

	public static Integer getPrefInt(String key, int defValue) {
		return PreferenceManager.getDefaultSharedPreferences(instance).getInt(key, defValue);
	}

	public static String getUserKey() {
		if (userKey == null) {userKey = getPrefString("USER_KEY", null);}
		return userKey;
	}

	public static void setUserId(Integer value) {
		// A null id is stored as 0, which getMemberId then treats as unset.
		userId = (value == null) ? 0 : value;
		putPrefInt("USER_ID", userId);
	}

	public static void setUserKey(String value) {
		putPrefString("USER_KEY", value);
		userKey = value;
	}

	public static void putPrefInt(String key, Integer val) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
		editor.putInt(key, val);
		// apply writes to disk in the background; the in-memory value is visible to later reads at
		// once.
		editor.apply();
	}

	public static void putPrefString(String key, String val) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
		editor.putString(key, val);
		editor.apply();
	}

	public static int getMemberId() {
		if (userId == 0) {userId = getPrefInt("USER_ID", 0);}
		return userId;
	}

	public static String getPrefString(String key, String defVal) {
		return PreferenceManager.getDefaultSharedPreferences(instance).getString(key, defVal);
	}

	// Fetches the advertising ID off the main thread and stores it in the preferences
	public static void loadAdvertisingId() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any failure is swallowed, leaving the previous stored ID, and getAdId
					// returns null until the first successful run finishes.
					putPrefString("AndroidAdID", AdvertisingIdClient.getAdvertisingIdInfo(instance).getId());
				} catch (Exception ignored) {}
			}
		});
		thread.start();
	}

	public static String getAdId() {return getPrefString("AndroidAdID", null);}

	public static synchronized AppController getInstance() {
		return instance;
	}

	public static OkHttpClient getHttpClient() {
		// Lazy creation without locking; the same client also serves Picasso downloads.
		if ( httpClient == null ) {
			httpClient = new OkHttpClient()
					.newBuilder()
					.addInterceptor(new SphInterceptor())
					.build();
		}
		return httpClient;
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager)instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as
		// unavailable.
		return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first because AdComm and every static preference helper depend on it.
		instance = this;
		// Lifecycle forwarding is registered only when Adjust initialisation reports success.
		if(AdComm.initAdjust(instance))
			registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
		Picasso picasso = new Picasso.Builder(getApplicationContext())
				.downloader(new OkHttp3Downloader(getHttpClient())).build();
		// Picasso allows the singleton to be set only once, which holds because onCreate runs once
		// per process.
		Picasso.setSingletonInstance(picasso);
	}

	// Forwards activity pause/resume events to the Adjust SDK
	private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
			Adjust.onPause();
		}

		@Override
		public void onActivityResumed(Activity activity) {
			Adjust.onResume();
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}
	}
}
