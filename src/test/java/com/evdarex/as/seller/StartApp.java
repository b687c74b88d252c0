/*
 * Starts the app from SplashActivity as the launcher would, builds each screen the app opens in
 * turn, and prints each one. Each test checks where a start ends: the welcome guide on a first
 * install, the login when logged out, the tabs with a valid saved token, and the login again, with
 * the saved login cleared, when the token is refused.
 */
package com.evdarex.as.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evdarex.as.seller.activity.IndexActivity;
import com.evdarex.as.seller.activity.LoginActivity;
import com.evdarex.as.seller.activity.SplashActivity;
import com.evdarex.as.seller.activity.WelcomeActivity;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.bo.VersionInfo;
import com.evdarex.as.seller.interfaces.BaseHttpTool;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches SplashActivity as the launcher would, follows every screen the app opens
 * and prints each one with its visible text. Run it with the README's start command.
 */
public class StartApp extends AppTest {

	/** From SplashActivity on, builds each screen the app opens until it opens no more. */
	private Activity run() throws Exception {
		Activity activity = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		Activity last = activity;
		while (activity != null) {
			System.out.println("screen " + screen(activity));
			last = activity;
			final Activity current = activity;
			try {
				// Waits up to 5 seconds for the screen to finish or start another; a screen that
				// does neither is where the app stays, so the loop ends there.
				waitFor(() -> current.isFinishing() || org.robolectric.Shadows.shadowOf(current).peekNextStartedActivity() != null, 5000);
			} catch (AssertionError stays) {
				break;
			}
			// A null from next() also ends the loop.
			activity = next(current);
		}
		return last;
	}

	@Test
	public void start() throws Exception {
		// a new install: the version changed, so the guide comes first
		Activity first = run();
		assertEquals(WelcomeActivity.class, first.getClass());
		assertNotNull(ASApplication.instance.amapLocation);
		// the next start, logged out: the login, handed the version checked with the backend
		Activity second = run();
		assertEquals(LoginActivity.class, second.getClass());
		// The login receives the version the splash checked with the backend, whose versionCode is
		// 1.
		assertEquals(1, ((VersionInfo) second.getIntent().getSerializableExtra("VersionInfo")).versionCode);
	}

	@Test
	public void startLoggedInOpensTheTabsAndABadTokenLogsOut() throws Exception {
		// This first run uses up the new-install guide, so the later runs take the normal start.
		run();
		UserInfo user = new UserInfo();
		user.token = "seed-token-s1";
		user.sellerId = "s1";
		BaseHttpTool.getSingleton().saveLoginInfo(RuntimeEnvironment.getApplication(), user);
		assertEquals(IndexActivity.class, run().getClass());

		// A token the backend doesn't know, which must log the seller out.
		user.token = "no-such-token";
		BaseHttpTool.getSingleton().saveLoginInfo(RuntimeEnvironment.getApplication(), user);
		assertEquals(LoginActivity.class, run().getClass());
		assertTrue(BaseHttpTool.getSingleton().getLoginInfo(RuntimeEnvironment.getApplication()) == null);
	}
}
