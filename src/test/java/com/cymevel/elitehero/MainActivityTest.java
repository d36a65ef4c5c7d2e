/*
 * Robolectric tests that drive MainActivity through the calls the game makes and check the result
 * mostly in the messages recorded on UnityPlayer. GameHost supplies the helpers: awaitUnity polls
 * for a message, while sent checks once. The tests cover push registration, push and alarm
 * notifications, in-app purchases, the WebView overlay, locale codes, sharing, the quit dialog,
 * file saving and the adcpicdn package checks. Each test starts its own activity after setUp has
 * installed billing.
 */
package com.cymevel.elitehero;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.android.vending.billing.StandInBillingService;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import ad.cpi.cdn.adcpicdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private StandInBillingService billing;
	private Context context;

	@Before
	public void setUp() {
		// The message list is static and outlives each test. Without clearing it, awaitUnity could
		// return a message from an earlier test.
		UnityPlayer.messages.clear();
		context = RuntimeEnvironment.getApplication();
		// Installed before any GameHost.start so the service is already bound-able when the
		// activity starts, which leftoverOwnedItemIsConsumedAtStart depends on.
		billing = GameHost.installBilling();
	}

	@Test
	public void registersForPushAtStartAndGivesTheIdToUnity() throws Exception {
		GameHost.start();
		// Peeks rather than takes, so the intent stays queued for runStartedServices to actually
		// run.
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		String regId = registration.getStringExtra("registration_id");
		GameHost.runStartedServices();

		// A second start on the same device must hand Unity the saved id under getSenderID. The
		// loop then drains the remaining started services and requires each to have no explicit
		// component, so registration was not started again.
		MainActivity second = GameHost.start().get();
		second.getPushID();
		assertEquals(regId, GameHost.awaitUnity("getSenderID"));
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			assertNull("registered once only", started.getComponent());
		}
	}

	@Test
	public void gcmPushBroadcastBecomesANotification() throws Exception {
		GameHost.start();
		// Mimics a GCM delivery carrying Title and Msg extras, limited to the app's package and
		// its C2D_MESSAGE permission.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName())
				.setPackage(context.getPackageName()).putExtra("Title", "RainbowPop").putExtra("Msg", "Come back!");
		context.sendOrderedBroadcast(push, context.getPackageName() + ".permission.C2D_MESSAGE");
		// Idling first delivers the broadcast, so whatever service it starts is queued before
		// runStartedServices drains the queue.
		shadowOf(Looper.getMainLooper()).idle();
		GameHost.runStartedServices();
		// The push notification is expected under id 0; the alarm test below reads id 1.
		Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertNotNull(n);
		assertEquals("RainbowPop", shadowOf(n).getContentTitle().toString());
		assertEquals("Come back!", shadowOf(n).getContentText().toString());
		assertEquals(R.drawable.app_icon, n.getSmallIcon().getResId());
	}

	@Test
	public void paidPurchaseIsReportedThenConsumed() throws Exception {
		MainActivity activity = GameHost.start().get();
		GameHost.runStartedServices();
		// Makes the next buy succeed. purchaseFailuresAnswerCancle runs the same steps without
		// this line and gets cancle.
		billing.setPaid(true);
		activity.BuyItem("gem_pack");
		// The purchase screen never runs under Robolectric, so its result is fed in by hand from
		// the billing service's prepared code and data.
		activity.onActivityResult(MainActivity.RC_REQUEST, billing.buyResultCode(), billing.buyResultData());

		assertEquals("gem_pack", GameHost.awaitUnity("PurchaseSKU"));
		assertEquals("ok", GameHost.awaitUnity("PurchaseResult"));
		assertEquals("", GameHost.awaitUnity("resetPurchase"));
		// API version 3 with a null continuation token. An empty owned list proves the bought item
		// was consumed.
		assertTrue("consumed", billing.getPurchases(3, context.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
	}

	@Test
	public void purchaseFailuresAnswerCancle() throws Exception {
		MainActivity activity = GameHost.start().get();
		GameHost.runStartedServices();
		activity.BuyItem("gem_pack");
		activity.onActivityResult(MainActivity.RC_REQUEST, billing.buyResultCode(), billing.buyResultData());
		assertEquals("cancle", GameHost.awaitUnity("PurchaseResult"));
		// sent checks once without waiting, so negative checks do not spend the full awaitUnity
		// timeout.
		assertNull(GameHost.sent("restorePurchase"));

		// Buying an item already owned must skip the purchase flow and report the SKU under
		// restorePurchase.
		billing.setOwned("sword");
		activity.BuyItem("sword");
		assertEquals("already owned", "sword", GameHost.awaitUnity("restorePurchase"));
		assertNull(GameHost.sent("PurchaseSKU"));
	}

	@Test
	public void leftoverOwnedItemIsConsumedAtStart() throws Exception {
		// Owned before the activity starts, so only the startup path can be what consumes it.
		billing.setOwned("IAB_item_ID");
		GameHost.start();
		assertEquals("", GameHost.awaitUnity("resetPurchase"));
		assertTrue(billing.getPurchases(3, context.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
	}

	@Test
	public void alarmPostsItsNotificationAtTheGivenTime() {
		MainActivity activity = GameHost.start().get();
		// The time string is slash-separated year, month, day, hour and minute. The month field 03
		// must come out as Calendar.MARCH, which is 2, because Calendar months count from zero.
		// The checks read the trigger time in the default time zone.
		activity.pushAlram("2027/03/04/05/06", "Energy full", "Play now");

		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Calendar when = Calendar.getInstance();
		when.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(2027, when.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, when.get(Calendar.MONTH));
		assertEquals(4, when.get(Calendar.DAY_OF_MONTH));
		assertEquals(5, when.get(Calendar.HOUR_OF_DAY));
		assertEquals(6, when.get(Calendar.MINUTE));

		// Robolectric does not fire alarms, so the receiver is called directly with the intent
		// saved in the alarm's PendingIntent.
		new BroadcastD().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
		Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Energy full", shadowOf(n).getContentTitle().toString());
		assertEquals("Play now", shadowOf(n).getContentText().toString());
		assertTrue(n.getSmallIcon() != null);
	}

	@Test
	public void webViewOverlayLoadsShowsAndPassesPageMessages() throws Exception {
		MainActivity activity = GameHost.start().get();
		WebView web = findWebView(activity.getWindow().getDecorView());
		// The overlay exists from startup but stays GONE until updateWebView is called.
		assertEquals(View.GONE, web.getVisibility());

		activity.updateWebView("http://127.0.0.1/page.html", false, true, 1, 2, 3, 4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://127.0.0.1/page.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
		// Of the four numeric arguments above, only the second, 2, is checked; it must become the
		// top margin.
		assertEquals(2, ((FrameLayout.LayoutParams) web.getLayoutParams()).topMargin);
		activity.makeTransparentWebViewBackground();
		// A background colour of 0 means fully transparent.
		assertEquals(0, shadowOf(web).getBackgroundColor());

		// Reflection is used because only the registered object is at hand. The call runs on its
		// own thread, as a page's script call would, and the test then polls from this one.
		final Object js = shadowOf(web).getJavascriptInterface("UnityInterface");
		new Thread(new Runnable() {
			public void run() {
				try {
					js.getClass().getMethod("pushMessage", String.class).invoke(js, "hello unity");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}).start();
		String polled = null;
		// Gives up after 500 polls of 10 ms, about five seconds; polled stays null then and the
		// assertion fails.
		for (int i = 0; i < 500 && polled == null; i++) {
			Thread.sleep(10);
			polled = activity.pollWebViewMessage();
		}
		assertEquals("hello unity", polled);
	}

	@Test
	@Config(qualifiers = "fr-rCA")
	public void countryAndLanguageCodes() throws Exception {
		MainActivity activity = GameHost.start().get();
		activity.CountryCode();
		activity.LanCode();
		assertEquals("CA", GameHost.awaitUnity("getContryCode"));
		assertEquals("fr", GameHost.awaitUnity("getLanguageCode"));
	}

	@Test
	public void shareOpensAChooserWithTheText() {
		MainActivity activity = GameHost.start().get();
		activity.ShareSNS("http://game/share");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// ShareSNS wraps an ACTION_SEND intent in a chooser; the text travels in EXTRA_TEXT of the
		// inner intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://game/share", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void quitDialogAsksThenTellsUnity() throws Exception {
		MainActivity activity = GameHost.start().get();
		activity.quitApplication();
		// The dialog is shown through the main looper, so the queue must run before
		// getLatestDialog can see it.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative button must send nothing; only the positive one sends ApplicationQuit with
		// an empty message.
		assertNull(GameHost.sent("ApplicationQuit"));

		activity.quitApplication();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("", GameHost.awaitUnity("ApplicationQuit"));
	}

	@Test
	public void fileSaveWritesTheText() throws Exception {
		// fileSave writes to this fixed path. Deleting the file before the call keeps a leftover
		// file from passing the test, and deleting it afterwards cleans up.
		File dir = new File("/sdcard/Test");
		dir.mkdirs();
		File file = new File(dir, "android.txt");
		file.delete();
		GameHost.start().get().fileSave("saved state");
		assertEquals("saved state", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		file.delete();
	}

	@Test
	public void adCpiCdnAnswersPackageChecksAndToasts() throws Exception {
		GameHost.start();
		// A launcher activity registered for the other package makes the package manager report
		// that package as installed. The missing package has no entry, so its check answers false.
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.other.game";
		launcher.activityInfo.name = "com.other.game.Main";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.other.game"), launcher);

		adcpicdn.getName("ignored");
		// getName's argument is ignored; the answer is the running app's own package name.
		assertEquals("com.cymevel.elitehero", GameHost.awaitUnity("getRuntimePackageName"));
		adcpicdn.checkPackage("com.other.game");
		assertEquals("com.other.game", GameHost.awaitUnity("getCheckPackage"));
		adcpicdn.checkInitPackage("com.missing.game");
		assertEquals("false", GameHost.awaitUnity("getInitCheckPackage"));
		adcpicdn.checkPackageCoroutine("com.other.game");
		assertEquals("com.other.game", GameHost.awaitUnity("getCheckPackageCoroutine"));

		adcpicdn.makeToast("Reward ready");
		// The toast appears only after the main looper runs, so the looper is idled on each of up
		// to 500 polls.
		for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Reward ready", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Depth-first search of the view tree that returns the first WebView found, or null if there
	 * is none.
	 */
	private static WebView findWebView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				WebView w = findWebView(g.getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}
}
