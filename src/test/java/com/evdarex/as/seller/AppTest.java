/*
 * Base for the Robolectric app tests. Each test gets a fresh StubBackend, and the app's server
 * setting (the system property named by HttpTool.SERVER_SETTING) points at it until the test ends.
 * The helpers drive screens the way a user and the Android host would: launch and next build
 * activities from the intents the app started, runStartedServices runs queued services, and click
 * and type act on views. waitFor pumps the main looper while worker threads finish requests. Calls
 * share the backend field, that system property, Robolectric's queues of started intents and the
 * static lastClick time.
 */
package com.evdarex.as.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubbackend.StubBackend;

/**
 * Runs the app under Robolectric against the stub backend, doing the host's part:
 * the activities and services the app starts are built as Android would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContextImpl.class)
public abstract class AppTest {
	/**
	 * Replaced for each test, and one EntryTest test starts a new one, so callers read this field
	 * each time instead of keeping the origin.
	 */
	protected StubBackend backend;

	@Before
	public void startBackend() {
		// The origin is read from the started backend, not built here, so the app always targets
		// the port this backend actually uses.
		backend = StubBackend.start(0);
		System.setProperty(HttpTool.SERVER_SETTING, backend.origin());
	}

	@After
	public void stopBackend() {
		// System properties outlive the Robolectric application, so clearing this keeps one test's
		// server from leaking into the next.
		backend.stop();
		System.clearProperty(HttpTool.SERVER_SETTING);
	}

	/** A step of a test, such as a tap. */
	protected interface Step {
		void run() throws Exception;
	}

	/** Runs the step while the backend setting points where nothing answers: the app shows its tip. */
	protected void failing(Step step) throws Exception {
		// Reset first, so an identical tip shown earlier cannot end the wait below before this
		// step has failed.
		ShadowToast.reset();
		System.setProperty(HttpTool.SERVER_SETTING, "http://127.0.0.1:1");
		step.run();
		waitFor(() -> "网络连接失败，请检查网络".equals(lastTip()));
		// Restored only once the tip has appeared; if the wait times out, the setting still points
		// nowhere until stopBackend clears it.
		System.setProperty(HttpTool.SERVER_SETTING, backend.origin());
	}

	/** The camera the screen opened (request code 10004): the path it asks the photo to be saved at. */
	protected static String cameraPath(Activity screen) {
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		// Fails the test when the next result request is anything other than the camera's request
		// code.
		assertEquals(10004, camera.requestCode);
		return ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
	}

	/** Waits until no request thread of the app is left: every answer has been handed to its screen. */
	protected static void waitForAnswers() throws Exception {
		waitFor(() -> {
			// Any live thread with an HttpTool frame on its stack counts as a request in flight.
			// The prefix match also covers HttpTool's nested and anonymous classes.
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				for (StackTraceElement frame : stack) {
					if (frame.getClassName().startsWith(HttpTool.class.getName())) {
						return false;
					}
				}
			}
			return true;
		});
	}

	/** Runs the main looper until the condition holds (the backend answers on worker threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten seconds by default.
		waitFor(condition, 10000);
	}

	protected static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long deadline = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			// Advancing the main looper 50 ms runs the callbacks worker threads posted, including
			// delayed ones. The short real sleep gives those threads time to finish their work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		// A final idle runs whatever the last check left queued, so the caller sees a settled
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the services the app started so far. */
	protected static void runStartedServices() throws Exception {
		Intent intent;
		// Loops until the queue is empty, because a service run here may itself start another.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			ComponentName component = intent.getComponent();
			// An implicit intent is resolved through the package manager, and the test fails when
			// no declared service matches it.
			if (component == null) {
				ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
				assertNotNull("no service answers " + intent, info);
				component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
			}
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
			// Each service is built fresh and sent one start command (flags 0, start id 1). It is
			// never destroyed here.
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the activity the given one started, or null when it started none. */
	protected static Activity next(Activity from) throws Exception {
		// Services run first, so anything they start is queued before the activity is looked for.
		// They run again after setup for services the new screen starts.
		runStartedServices();
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			// Activities started from the application context, for instance by a service, land on
			// the application's queue rather than the activity's.
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		// An intent without a component is taken off the queue but nothing is built from it.
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() runs the activity through create, start, resume and visible, so the returned
		// screen is fully shown.
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		runStartedServices();
		return activity;
	}

	/** Waits until the activity starts another one, and builds it. */
	protected static Activity waitForNext(final Activity from, Class<? extends Activity> expected) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peek leaves the intent queued, so next() below still finds and builds it.
				started[0] = shadowOf(from).peekNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return next(from);
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		runStartedServices();
		return activity;
	}

	/** The text of the last tip the app showed (its toasts use a custom view). */
	protected static String lastTip() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Wall-clock time of the last click, shared by every test in the JVM, so the spacing also
	 * holds across tests.
	 */
	private static long lastClick;

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		// past the screens' 500 ms guard against double clicks, which reads the wall clock
		long wait = lastClick + 510 - System.currentTimeMillis();
		// Example: if the last click was 200 ms ago, wait is 510 - 200 = 310 ms. Once 510 ms or
		// more have passed, wait is zero or negative and no sleep happens.
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		lastClick = System.currentTimeMillis();
		view.performClick();
		// Idling runs what the click posted, so its effect is visible at once. Backend answers
		// still need waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String loginToken() {
		// Null when no token has been saved, for example after a refused login.
		return RuntimeEnvironment.getApplication()
				.getSharedPreferences(CommonUtils.PRE_LOGIN_TAB, 0).getString(CommonUtils.PRE_TOKEN, null);
	}

	/** Every shown text of a view tree, for printing a screen. */
	protected static void collectText(View view, StringBuilder out) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			// Text wins over hint. A hint is printed, in parentheses, only for an empty field. For
			// example, an empty field with hint "Email" gives [(Email)], and the same field
			// holding "a" gives [a].
			if (text != null && text.length() > 0) {
				out.append('[').append(text).append("] ");
			} else if (hint != null && hint.length() > 0) {
				out.append("[(").append(hint).append(")] ");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectText(group.getChildAt(i), out);
			}
		}
	}

	protected static String screen(Activity activity) {
		StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append(": ");
		// Starting at the decor view covers the whole window, title bar included.
		collectText(activity.getWindow().getDecorView(), out);
		return out.toString().trim();
	}
}
