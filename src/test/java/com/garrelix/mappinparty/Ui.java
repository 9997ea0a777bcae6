package com.garrelix.mappinparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** Drives the app's screens as a user does, against the backend replacement. */
final class Ui {

	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

	private Ui() {
	}

	/** A phone number no other test uses. */
	static String newPhone() {
		return "8" + String.format("%08d", PHONES.incrementAndGet());
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("My_Pref", Context.MODE_PRIVATE);
	}

	static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, while the app's threads do their work. */
	static void await(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					fail("timed out");
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity to start another screen of the given type and starts it. */
	static <T extends Activity> T next(final Activity from, Class<T> type) {
		final Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return start(type, started[0]);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with the given text. */
	static void awaitToast(final int text) {
		final String expected = RuntimeEnvironment.getApplication().getString(text);
		await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		return dialog;
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in from the launcher and answers the home screen. */
	static DashBoardActivity logIn(String phone, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.phoneEditText, phone);
		type(login, R.id.passEditText, password);
		click(login, R.id.loginBtn);
		return next(login, DashBoardActivity.class);
	}
}
