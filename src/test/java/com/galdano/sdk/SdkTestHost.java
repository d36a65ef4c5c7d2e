package com.galdano.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galdano.sdk.dialogs.BuyBundleDialog;
import com.galdano.sdk.fragments.GamesFragment;
import com.galdano.sdk.managers.CommunityManager;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.GaldanoApiClient;
import com.galdano.sdk.managers.HttpManager;
import com.galdano.sdk.managers.IabManager;
import com.galdano.sdk.managers.NotificationManager;
import com.galdano.sdk.managers.PrivateManager;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.managers.SessionManager;
import com.galdano.sdk.models.BaseModel;
import com.galdano.sdk.models.MenuItem;
import com.galdano.sdk.models.Session;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.SignInResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the SDK's tests: the stand-in API server on 127.0.0.1, the SDK pointed at it and
 * started fresh for each test (its singletons live across Robolectric's tests), and waits for replies.
 */
public final class SdkTestHost {

	public static ApiServer server;
	/** The host activity last started, and its lifecycle. */
	public static GaldanoActivity host;
	public static ActivityController<GaldanoActivity> controller;
	/** What EventBus caught in a subscriber (it logs it and carries on); await fails on the first. */
	public static final List<Throwable> subscriberErrors = new ArrayList<>();

	private SdkTestHost() {
	}

	/** Starts a freshly seeded server, then the SDK anew on this test's application. */
	public static void start() throws Exception {
		if (server != null) {
			server.stop();
		}
		server = new ApiServer(0, ApiServer.SEED);
		subscriberErrors.clear();
		restart();
	}

	/** Ends the host this test started, as Android destroys it, so none of its screens takes a later test's replies. */
	public static void stop() {
		if (controller != null && !host.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	/** Starts the SDK anew, as a new run of the app does (its static state too), against the same server. */
	public static void restart() throws Exception {
		for (Class<?> c : new Class<?>[]{GaldanoApiClient.class, RequestManager.class, HttpManager.class,
				SessionManager.class, CommunityManager.class, NotificationManager.class, IabManager.class, EventBus.class}) {
			for (Field f : c.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		for (PrivateManager.Subject subject : new PrivateManager.Subject[]{PrivateManager.backButtonSubject,
				PrivateManager.internetStatusSubject, PrivateManager.notifierSubject, PrivateManager.drawerStatusSubject}) {
			for (Object observer : subject.getObservers()) {
				subject.unregister(observer);
			}
		}
		Field selectedFilter = GamesFragment.class.getDeclaredField("selectedFilter");
		selectedFilter.setAccessible(true);
		selectedFilter.set(null, -1L);
		Field redeemUrl = BuyBundleDialog.class.getDeclaredField("redeemUrl");
		redeemUrl.setAccessible(true);
		redeemUrl.set(null, null);
		EventBus.getDefault().register(new SubscriberErrors());
		RequestManager.BASE_SCHEME = "http";
		RequestManager.BASE_URL_DEV = server.authority();
		GaldanoApiClient.createInstance(RuntimeEnvironment.getApplication());
	}

	/** Runs the main thread, its clock moving a frame at a time, until the condition holds (or 10 s pass). */
	public static void await(Check check) throws Exception {
		for (int i = 0; i < 1000 && !check.done(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		if (!subscriberErrors.isEmpty()) {
			throw new AssertionError("a subscriber failed", subscriberErrors.get(0));
		}
	}

	public static class SubscriberErrors {
		public void onEvent(SubscriberExceptionEvent event) {
			subscriberErrors.add(event.throwable);
		}
	}

	public interface Check {
		boolean done() throws Exception;
	}

	/** Collects every reply posted on EventBus. */
	public static class Replies {
		public final List<BaseResponse> all = new ArrayList<>();

		public Replies() {
			EventBus.getDefault().register(this);
		}

		public void onEvent(BaseResponse response) {
			synchronized (all) {
				all.add(response);
			}
		}

		/** Waits for the next reply of that class after the ones already taken. */
		public <T extends BaseResponse> T next(final Class<T> type) throws Exception {
			final T[] found = (T[]) new BaseResponse[1];
			await(new Check() {
				public boolean done() {
					synchronized (all) {
						for (BaseResponse r : all) {
							if (r.getClass() == type) {
								all.remove(r);
								found[0] = (T) r;
								return true;
							}
						}
						return false;
					}
				}
			});
			return found[0];
		}
	}

	/** Starts the host activity as Android would, and lets its first replies arrive. */
	public static GaldanoActivity startHost() throws Exception {
		controller = Robolectric.buildActivity(GaldanoActivity.class).setup();
		host = controller.get();
		await(() -> server.log.size() > 0);
		return host;
	}

	/** Signs in as the user (null: nobody), starts the host and waits for the drawer's server items. */
	public static GaldanoActivity startAs(String login) throws Exception {
		if (login != null) {
			signIn(new Replies(), login, login + "-pass");
			restart();
		}
		GaldanoActivity activity = startHost();
		final ListView menu = (ListView) activity.findViewById(R.id.menuList);
		await(() -> menuTexts(menu).contains("Tournaments"));
		return activity;
	}

	/** Takes the step while the server holds its replies, then leaves the app (the host stops) and comes back. */
	public static void leaveAndReturnWhileTheServerWaits(Step step) throws Exception {
		synchronized (server) {
			step.run();
			controller.pause().stop();
		}
		controller.restart().start().resume();
	}

	public interface Step {
		void run() throws Exception;
	}

	/** The drawer menu's items, as their texts. */
	public static List<String> menuTexts(ListView menu) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; menu.getAdapter() != null && i < menu.getAdapter().getCount(); i++) {
			texts.add(((MenuItem) menu.getAdapter().getItem(i)).getText());
		}
		return texts;
	}

	/** Whether the game's frame shows (else the SDK's screens do). */
	public static boolean gameShowing() {
		return host.findViewById(R.id.gameFrame).getVisibility() == View.VISIBLE;
	}

	/** The SDK screen showing. */
	public static Fragment screen() {
		return FrameManager.getInstance().getCurrentFragment();
	}

	/** The texts the screen shows, top to bottom: each shown TextView's (buttons' too). */
	public static List<String> shownTexts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The body of the dialog showing on top (DialogHelper's), or null when none shows. */
	public static String dialogBody() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView body = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.body);
		return body == null ? null : body.getText().toString();
	}

	/** Presses a button of the dialog showing on top. */
	public static void pressDialogButton(int which) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		await(() -> true);
	}

	public static boolean loaderShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof ProgressDialog && dialog.isShowing();
	}

	/** Signs in through RequestManager and keeps the session the reply carries, as the sign-in screen does. */
	public static Session signIn(Replies replies, String login, String password) throws Exception {
		RequestManager.getInstance(RuntimeEnvironment.getApplication()).signIn(login, password, RequestManager.ENDPOINT_SIGN_IN);
		Session session = BaseModel.gson.fromJson(replies.next(SignInResponse.class).getMessage(), Session.class);
		SessionManager.getInstance().saveSession(session);
		return session;
	}
}
