package com.bp.sdkmini;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import com.bp.sdkmini.chat.BPMiniGameInfo;
import com.bp.sdkmini.db.BPMiniDBUtil;
import com.bp.sdkmini.util.Log;
import com.bp.stubs.StubPlatform;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Test helper: starts the stand-ins, points the SDK at them and waits for its threads. */
public class NetTestSupport {

	public static Application start() throws Exception {
		return start(FullscreenActivity.class);
	}

	public static Application start(Class<? extends Activity> launcherActivity) throws Exception {
		// The platform must be up before the SDK is pointed at its URLs.
		StubPlatform.start();
		// the SDK keeps its DB helper static, while Robolectric gives each test a new application
		BPMiniGameInfo.dbUtil = null;
		// Tests read the SDK's log, e.g. the push service's "connected".
		Log.DEBUG = true;
		BPMiniFunction.initUrl(BPMiniPlatformEntry.REGION_ID_CN);
		Application app = RuntimeEnvironment.getApplication();
		// a current phone's storage
		File sdcard = new File(System.getProperty("java.io.tmpdir"), "bpmini-device/storage/emulated/0");
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		// Without the mounted state, the SDK finds no usable external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		registerLauncher(app, launcherActivity);
		return app;
	}

	/** A game's launcher activity, as its manifest would declare it. */
	public static void registerLauncher(Application app, Class<? extends Activity> launcherActivity) {
		ComponentName launcher = new ComponentName(app, launcherActivity);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// addActivityIfNotPresent lets start run again in the same application without duplicating
		// the activity.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
	}

	/**
	 * Polls up to 150 times, 100 ms apart, about 15 s. Each round first drains the main looper so
	 * callbacks posted by the SDK's threads run before done is checked.
	 */
	public static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(100);
		}
		fail("timed out");
	}

	/** Waits for the clock's next second, the unit of the SDK's message times. */
	public static void nextSecond() throws InterruptedException {
		// E.g. at 1234567 ms it sleeps 433 ms. Exactly on a second boundary it sleeps a full 1000
		// ms.
		Thread.sleep(1000 - System.currentTimeMillis() % 1000);
	}

	/** The first column of the first row of a query, or null. */
	public static String query(String sql, String... args) {
		// Opens a new helper each call. The cursor is closed even if reading it throws.
		Cursor c = new BPMiniDBUtil(RuntimeEnvironment.getApplication()).getSqLiteDatabase().rawQuery(sql, args);
		try {
			// Only the first column of the first row; null when no row matches.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
