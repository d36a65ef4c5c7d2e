package com.cymevel.elitehero;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The host's part under Robolectric: the device's Play Store and services, and Unity's wait for replies. */
final class GameHost {

	private GameHost() {
	}

	/** Puts the Play Store's billing stand-in on the device, as the service the app binds to. */
	static StandInBillingService installBilling() {
		Application app = RuntimeEnvironment.getApplication();
		StandInBillingService billing = new StandInBillingService(app);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
		return billing;
	}

	/** Starts MainActivity as Android's launcher would. */
	static ActivityController<MainActivity> start() {
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
	}

	/** Runs the services the app started, as Android would, and lets their work finish. */
	static void runStartedServices() throws InterruptedException {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent() != null && GCMIntentService.class.getName().equals(intent.getComponent().getClassName())) {
				Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
			}
		}
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until Unity has been sent the given method, running the main thread meanwhile; its message or null. */
	static String awaitUnity(String method) throws InterruptedException {
		String message = null;
		for (int i = 0; i < 500 && message == null; i++) {
			Thread.sleep(10);
			message = sent(method);
		}
		return message;
	}

	/** Runs the main thread's queue; the last message Unity was sent for the given method, or null. */
	static String sent(String method) {
		shadowOf(Looper.getMainLooper()).idle();
		synchronized (UnityPlayer.messages) {
			for (int j = UnityPlayer.messages.size() - 1; j >= 0; j--) {
				if (UnityPlayer.messages.get(j)[1].equals(method)) {
					return UnityPlayer.messages.get(j)[2];
				}
			}
		}
		return null;
	}
}
