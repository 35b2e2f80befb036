/*
 * Builds the state the home screen expects when a user arrives from the splash or sign-in: a
 * signed-in seed member whose app key the server recognises. start then builds ActivityMain and
 * lets its first posted work run. The other helpers cut the network, advance the main looper's
 * clock, and read or click the app's own dialogs by view id. homeState runs after BackendTest's
 * startBackend, so server already exists when signIn writes into it.
 */
package com.welranor.mydyned;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welranor.mydyned.utils.PreferencesUtil;

import java.time.Duration;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Home tests' shared steps: the seed member signed in, the splash's banners, no fixes yet, the home screen. */
public abstract class HomeBaseTest extends BackendTest {
	static final String MEMBER = "member@school.example";
	Application app;
	/**
	 * Controller of the latest started ActivityMain; tests that expect a restart compare ctl.get()
	 * with the instance they hold.
	 */
	ActivityController<ActivityMain> ctl;

	@Before
	public void homeState() {
		app = RuntimeEnvironment.getApplication();
		signIn(MEMBER, "member");
	}

	/** As the sign-in screen leaves a seed user: an app key the server knows, the name and built role key stored. */
	void signIn(String aEmail, String aRoleKey) {
		server.appKeys.put("key-" + aEmail, aEmail);
		PreferencesUtil p = PreferencesUtil.getInstance(app);
		p.setLoggedIn(true);
		p.setAppKey("key-" + aEmail);
		// The email must belong to a seed user on the server, or this lookup throws.
		p.setName(server.users.get(aEmail).get("name").getAsString());
		p.setRoleKey(PreferencesUtil.buildRoleKey(aRoleKey, aEmail));
	}

	/** ActivityMain started by the intent the splash and sign-in send. */
	ActivityMain start() {
		ctl = Robolectric.buildActivity(ActivityMain.class, new Intent(app, ActivityMain.class)).setup();
		// 100 ms of looper time lets the work posted during create and resume run.
		idle(100);
		return ctl.get();
	}

	static void idle(long aMillis) {
		// idleFor moves the looper's clock forward, so delayed posts such as the banner timer fire
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(aMillis));
	}

	void offline() {
		// With no active network the app's connectivity check reports offline, while the server
		// stays reachable.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The message of the latest ActivityUtils dialog, null if none. */
	static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		View m = d == null ? null : d.findViewById(R.id.dialog_message);
		return m == null ? null : ((TextView) m).getText().toString();
	}

	static void clickDialog(int aButton) {
		// Requires a dialog to exist; with none this throws.
		ShadowDialog.getLatestDialog().findViewById(aButton).performClick();
	}
}
