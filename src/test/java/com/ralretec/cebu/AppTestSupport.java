/*
 * Drives the app the way a user would under Robolectric: launchMain starts the servers and the
 * home screen, openMenu and chooseItem tap, and next turns the intent a screen just started into a
 * live activity through build. Each tap helper idles the main looper before reading the started
 * intent, so posted work that starts screens has run.
 */
package com.ralretec.cebu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.ralretec.cebu.main.ActivityMain;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandIn;

/**
 * Shared steps of the tests: the stand-in servers, the home screen started from the launcher
 * intent, and following the screens each step starts. AsyncTasks run at once on the calling
 * thread, so a step's requests are done when it returns.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Starts the stand-in servers (once per JVM) and the home screen from the launcher intent. */
	public static ActivityMain launchMain() {
		StandIn.start();
		// This is set before the home screen is built, so tasks started in onCreate also finish
		// inline.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return (ActivityMain) build(launcher);
	}

	/** Taps a home-menu entry and returns the screen it opened, or null. */
	public static Activity openMenu(ActivityMain main, int entry) {
		ListView menu = (ListView) main.findViewById(com.ralretec.cebupaid.R.id.main_menu);
		shadowOf(menu).performItemClick(entry);
		return next(main);
	}

	/** Taps an item of the dialog on top, e.g. a chooser, and returns the screen it opened, or null. */
	public static Activity chooseItem(Activity from, int item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		return next(from);
	}

	/** Runs what is pending on the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen that `from` started last, created and shown, or null when it started none. */
	public static Activity next(Activity from) {
		idle();
		// Taking the intent removes it from the shadow's queue, so each started screen is returned
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Intents without a component, such as a dial intent, yield null here.
		return intent == null || intent.getComponent() == null ? null : build(intent);
	}

	/** Creates and shows the activity the intent names. */
	@SuppressWarnings("unchecked")
	public static Activity build(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start and resume, and makes it visible.
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			// A missing class fails the test instead of being declared.
			throw new AssertionError(e);
		}
	}
}
