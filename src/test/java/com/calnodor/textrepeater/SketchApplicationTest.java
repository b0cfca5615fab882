/*
 * Checks the crash path end to end: the default uncaught-exception handler installed by
 * SketchApplication must schedule an alarm that opens DebugActivity with the full report, then end
 * the process with status 2, and DebugActivity must show that report unchanged.
 */
package com.calnodor.textrepeater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SketchApplicationTest {

	@After
	public void resetCrashHandler() {
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void uncaughtExceptionSchedulesDebugActivityWithEveryCause() {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof SketchApplication);
		SecurityManager previous = System.getSecurityManager();
		// System.exit would kill the test JVM, so this security manager turns it into a
		// SecurityException carrying the status; checkPermission allows everything else, including
		// restoring the previous manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The cause chain lets the report be checked for both exceptions.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
					new RuntimeException("outer failure", new IllegalStateException("inner cause")));
			fail("the handler should end the process");
		} catch (SecurityException exit) {
			assertEquals("exit 2", exit.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}

		// The report travels in an alarm's PendingIntent, which must start DebugActivity.
		PendingIntent operation = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation;
		assertTrue(shadowOf(operation).isActivityIntent());
		Intent intent = shadowOf(operation).getSavedIntent();
		assertEquals(DebugActivity.class.getName(), intent.getComponent().getClassName());
		String error = intent.getStringExtra("error");
		assertTrue(error.contains("java.lang.RuntimeException: outer failure"));
		String cause = "java.lang.IllegalStateException: inner cause";
		assertTrue(error.contains(cause));
		// The cause's line appears once, so it is not printed both within the outer trace and
		// separately.
		assertEquals("each cause is printed once", error.indexOf(cause), error.lastIndexOf(cause));

		DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, intent).setup().get();
		ViewGroup content = debug.findViewById(android.R.id.content);
		// Matches DebugActivity's own structure: content holds the scroll view, which holds the
		// text view.
		TextView shown = (TextView) ((ScrollView) content.getChildAt(0)).getChildAt(0);
		assertEquals(error, shown.getText().toString());
	}
}
