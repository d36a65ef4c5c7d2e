/*
 * Tests buying, push messages, connectivity and analytics of the SDK under Robolectric. setUp
 * binds a StandInBillingService to the billing component name, and startAs signs a user in,
 * restarts the host, then waits until IabManager holds the bound service. bundle fetches the
 * server's bundle list through IabManager and picks one by product id. showDialog opens
 * BuyBundleDialog for that bundle and returns once its balance line is filled, with the purchase
 * outcome written into the caller's one-slot array. The push test also clears GaldanoApiClient's
 * static fields so the push runs as in a fresh process.
 */
package com.galdano.sdk;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.galdano.sdk.dialogs.BuyBundleDialog;
import com.galdano.sdk.fragments.WebFragment;
import com.galdano.sdk.gcm.GcmIntentService;
import com.galdano.sdk.interfaces.GaldanoBundleListener;
import com.galdano.sdk.interfaces.OnPurchaseListener;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.GaldanoApiClient;
import com.galdano.sdk.managers.IabManager;
import com.galdano.sdk.managers.PrivateManager;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.managers.SessionManager;
import com.galdano.sdk.models.GaldanoBundle;
import com.galdano.sdk.models.PurchaseLog;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.RedeemUrlResponse;
import com.galdano.sdk.utils.PrefsUtil;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkStorePushTest {

	private GaldanoActivity activity;
	/**
	 * Set in setUp; tests set it to paid or unpaid and read the purchase result it would return.
	 */
	private StandInBillingService billing;
	private Context context;

	@Before
	public void setUp() throws Exception {
		SdkTestHost.start();
		context = RuntimeEnvironment.getApplication();
		billing = new StandInBillingService(context);
		// Binding to this component name reaches the billing object, so every purchase in these
		// tests goes to it.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
	}

	@After
	public void tearDown() {
		SdkTestHost.stop();
	}

	private void startAs(String login) throws Exception {
		// The password is built from the login: alice signs in with alice-pass.
		SdkTestHost.signIn(new SdkTestHost.Replies(), login, login + "-pass");
		// The host is restarted before startHost so the new activity starts with the session; the
		// wait makes sure the billing service is bound before any purchase.
		SdkTestHost.restart();
		activity = SdkTestHost.startHost();
		SdkTestHost.await(() -> IabManager.getInstance().mService != null);
	}

	private GaldanoBundle bundle(String productId) throws Exception {
		// A one-slot array lets the anonymous listener hand back the list; null means no answer
		// yet, and onError stores an empty list so the wait ends and the lookup gives null.
		final List<GaldanoBundle>[] bundles = new List[1];
		IabManager.getInstance().getGaldanoBundles(new GaldanoBundleListener() {
			public void onSuccess(List<GaldanoBundle> list) {
				bundles[0] = list;
			}

			public void onError(String message) {
				bundles[0] = Collections.emptyList();
			}
		});
		SdkTestHost.await(() -> bundles[0] != null);
		for (GaldanoBundle b : bundles[0]) {
			if (b.getProductId().equals(productId)) {
				return b;
			}
		}
		// Null when the product is not in the list.
		return null;
	}

	/**
	 * result[0] becomes the bought bundle on success or the error message on failure, so callers
	 * check which type they got.
	 */
	private BuyBundleDialog showDialog(GaldanoBundle bundle, final Object[] result) throws Exception {
		GaldanoApiClient.getInstance().showBundlePaymentDialog(activity, bundle, new OnPurchaseListener() {
			public void onSuccess(GaldanoBundle item) {
				result[0] = item;
			}

			public void onError(String message) {
				result[0] = message;
			}
		});
		SdkTestHost.await(() -> true);
		final BuyBundleDialog dialog = (BuyBundleDialog) activity.getSupportFragmentManager().findFragmentByTag("BuyBundleDialog");
		// The balance line is filled in after the dialog shows, so the dialog is returned only
		// once that line starts with Your balance.
		SdkTestHost.await(() -> dialogText(dialog, R.id.currentBalance).startsWith("Your balance"));
		return dialog;
	}

	private static String dialogText(BuyBundleDialog dialog, int id) {
		return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void bundlesComeFromTheServerForTheCountryCode() throws Exception {
		startAs("alice");
		// countryCode is read each time bundles are asked for: US gets bundle_big, while BR gets
		// bundle_small but not bundle_big.
		GaldanoApiClient.countryCode = "US";
		assertNotNull(bundle("bundle_big"));
		GaldanoApiClient.countryCode = "BR";
		assertNull(bundle("bundle_big"));
		assertNotNull(bundle("bundle_small"));
	}

	@Test
	public void buyingWithTheBalanceLowersItAfterConfirmation() throws Exception {
		startAs("alice");
		Object[] result = new Object[1];
		BuyBundleDialog dialog = showDialog(bundle("bundle_small"), result);
		// The dialog shows the bundle's credits, the user's balance, its money price and its price
		// in balance.
		assertEquals("Buy 1000 credits", dialogText(dialog, R.id.title));
		assertEquals("Your balance: 1500", dialogText(dialog, R.id.currentBalance));
		assertEquals("Price: 0.99 USD", dialogText(dialog, R.id.bundlePriceInMoney));
		assertEquals("Balance price: 500", dialogText(dialog, R.id.bundlePriceInAxcash));

		dialog.getDialog().findViewById(R.id.buyWithAxcash).performClick();
		// Paying with the balance asks for confirmation first.
		assertEquals("Pay this bundle with your balance?", SdkTestHost.dialogBody());
		SdkTestHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		// After yes the balance drops by the balance price, 1500 - 500 = 1000, both in the dialog
		// and in the session's user.
		SdkTestHost.await(() -> dialogText(dialog, R.id.currentBalance).equals("Your balance: 1000"));
		assertEquals("Your balance: 1000", dialogText(dialog, R.id.currentBalance));
		assertEquals(1000, SessionManager.getInstance().getSession().getUser().getBalance());
		assertEquals("bundle_small", ((GaldanoBundle) result[0]).getProductId());

		// A dialog made with a null bundle dismisses itself, so it cannot be found by its tag
		// afterwards.
		BuyBundleDialog.newInstance(null).show(activity.getSupportFragmentManager(), "no bundle");
		SdkTestHost.await(() -> true);
		assertNull("a dialog without a bundle closes", activity.getSupportFragmentManager().findFragmentByTag("no bundle"));
	}

	@Test
	public void theDrawersTestBundleNeedsMoreBalanceThanTheUserHas() throws Exception {
		startAs("alice");
		ListView menu = (ListView) activity.findViewById(R.id.menuList);
		SdkTestHost.await(() -> SdkTestHost.menuTexts(menu).contains("Tournaments"));
		// Replies is made before the click so it catches the redeem URL reply that the dialog's
		// opening causes.
		SdkTestHost.Replies replies = new SdkTestHost.Replies();
		menu.performItemClick(null, SdkTestHost.menuTexts(menu).indexOf("bundle dialog"), 0);
		SdkTestHost.await(() -> activity.getSupportFragmentManager().findFragmentByTag("BuyBundleDialog") != null);
		BuyBundleDialog dialog = (BuyBundleDialog) activity.getSupportFragmentManager().findFragmentByTag("BuyBundleDialog");
		SdkTestHost.await(() -> dialogText(dialog, R.id.currentBalance).equals("Your balance: 1500"));
		// The drawer's bundle costs more than the 1500 balance, so paying with the balance gives a
		// not-enough dialog.
		assertEquals("Price: 30.13 USD", dialogText(dialog, R.id.bundlePriceInMoney));
		dialog.getDialog().findViewById(R.id.buyWithAxcash).performClick();
		assertEquals("Your balance is not enough for this bundle.", SdkTestHost.dialogBody());

		assertNotNull("the server answered the redeem URL", replies.next(RedeemUrlResponse.class));
		// Redeem opens a WebFragment on the redeem page.
		dialog.getDialog().findViewById(R.id.redeem).performClick();
		SdkTestHost.await(() -> FrameManager.getInstance().getCurrentFragment() instanceof WebFragment);
		String url = shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/pages/redeem"));
	}

	@Test
	public void googlePlayAnswersUnpaidUnlessTheTestPaysThenTheSaleIsLogged() throws Exception {
		startAs("alice");
		Object[] result = new Object[1];
		BuyBundleDialog dialog = showDialog(bundle("bundle_small"), result);
		dialog.getDialog().findViewById(R.id.buyWithGoogle).performClick();
		// The purchase starts through an intent sender; the test waits for that request, then
		// hands the billing object's result to onActivityResult itself.
		SdkTestHost.await(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
		activity.onActivityResult(GaldanoActivity.REQUEST_PURCHASE, billing.buyResultCode(), billing.buyResultData());
		SdkTestHost.await(() -> result[0] != null);
		// Unpaid, the listener gets the error message, an error dialog shows, the loader hides and
		// the orientation is full sensor.
		assertEquals("The purchase could not be completed.", result[0]);
		assertEquals("The Google Play purchase failed: The purchase could not be completed.", SdkTestHost.dialogBody());
		assertEquals(android.view.View.GONE, dialog.getDialog().findViewById(R.id.loader).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());

		// setPaid makes the next buy succeed; the test waits until the billing object reports
		// RESULT_OK before passing the result on.
		billing.setPaid(true);
		result[0] = null;
		dialog.getDialog().findViewById(R.id.buyWithGoogle).performClick();
		SdkTestHost.await(() -> billing.buyResultCode() == android.app.Activity.RESULT_OK);
		activity.onActivityResult(GaldanoActivity.REQUEST_PURCHASE, billing.buyResultCode(), billing.buyResultData());
		SdkTestHost.await(() -> result[0] != null);
		assertEquals("bundle_small", ((GaldanoBundle) result[0]).getProductId());
		// An empty owned-items list shows the purchase was consumed.
		assertTrue("consumed", billing.getPurchases(3, "", "", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
		// The purchase log stays on the device until the sale is logged with the server, then it
		// is removed, so the test polls for it to be gone.
		SdkTestHost.await(() -> PurchaseLog.getPurchaseLog(context) == null);
		assertNull("the log is removed once the server has it", PurchaseLog.getPurchaseLog(context));
		assertTrue(SdkTestHost.server.log.toString().contains("credits/logsale -> 1"));
	}

	@Test
	public void pushRegistrationActivatesTheDeviceAndAMessageBecomesANotification() throws Exception {
		startAs("alice");
		// Registration stores a non-empty id under PREF_KEY_GCM_REG_ID, and the server log gets a
		// device/activate entry.
		SdkTestHost.await(() -> SdkTestHost.server.log.toString().contains("device/activate -> 1"));
		String regId = PrefsUtil.readString(context, "PREFS_GALDANO", "PREF_KEY_GCM_REG_ID", "");
		assertFalse(regId.isEmpty());
		SdkTestHost.Replies replies = new SdkTestHost.Replies();
		RequestManager.getInstance(context).testPush(RequestManager.ENDPOINT_TEST_PUSH);
		SdkTestHost.await(() -> pushReply(replies) != null);
		// The test push request must come back with status RESPONSE_OK.
		assertEquals(RequestManager.RESPONSE_OK, pushReply(replies).getStatus());

		SdkTestHost.restart();
		SdkTestHost.startHost();
		// After a restart the device is activated again; two device/activate entries split the log
		// into at least 3 pieces, hence the check for more than 2.
		SdkTestHost.await(() -> SdkTestHost.server.log.toString().split("device/activate").length > 2);
		assertEquals("no new registration for the same version", regId, PrefsUtil.readString(context, "PREFS_GALDANO", "PREF_KEY_GCM_REG_ID", ""));

		// The ActivityManager shadow reports no running processes while the push is handled.
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
		// The push starts the app's process anew: the SDK has not been started in it.
		for (java.lang.reflect.Field f : GaldanoApiClient.class.getDeclaredFields()) {
			// Primitive static fields are skipped because Field.set with a null value throws for
			// them.
			if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
		// The intent carries the receive action, the package as category and target, and the
		// message in the alert extra.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName())
				.setPackage(context.getPackageName()).putExtra("alert", "Your friend is online");
		context.sendOrderedBroadcast(push, null);
		SdkTestHost.await(() -> true);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Started services are drained until the GcmIntentService start turns up; other services
		// started meanwhile are skipped, and a null component counts as no match.
		while (started != null && !GcmIntentService.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		// Robolectric does not run started services itself, so the service is built with that
		// intent and its start command is run here.
		Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
		android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		SdkTestHost.await(() -> shadowOf(nm).getNotification(1) != null);
		Notification n = shadowOf(nm).getNotification(1);
		// Notification id 1 carries the game's title and the message; its tap intent opens the
		// game's main activity with the message as an extra.
		assertEquals("Elite Hero", shadowOf(n).getContentTitle().toString());
		assertEquals("Your friend is online", shadowOf(n).getContentText().toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.cymevel.elitehero.MainActivity", tap.getComponent().getClassName());
		assertEquals("Your friend is online", tap.getStringExtra("message"));
	}

	/** The test push's reply; the device activation's reply may arrive among the replies too. */
	private static BaseResponse pushReply(SdkTestHost.Replies replies) {
		// The list is read under its own lock, since replies can be added to it while this loop
		// runs.
		synchronized (replies.all) {
			for (BaseResponse reply : replies.all) {
				if ("Test push sent".equals(reply.getMessage())) {
					return reply;
				}
			}
		}
		return null;
	}

	@Test
	public void connectivityReceiverSetsTheOnlineState() throws Exception {
		startAs("alice");
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
		// With no connection the receiver clears isOnline.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		SdkTestHost.await(() -> !PrivateManager.isOnline);
		assertFalse(PrivateManager.isOnline);
		SdkTestHost.Replies replies = new SdkTestHost.Replies();
		RequestManager.getInstance(context).about(RequestManager.ENDPOINT_ABOUT);
		// While offline, a request comes back with status 408.
		assertEquals(408, replies.next(com.galdano.sdk.models.responses.AboutResponse.class).getStatus());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Connected again, the receiver sets isOnline back.
		SdkTestHost.await(() -> PrivateManager.isOnline);
		assertTrue(PrivateManager.isOnline);
	}

	@Test
	public void analyticsHitsCarryTheGameAndCustomEventsComeFromTheProperties() throws Exception {
		startAs("alice");
		// hits is cleared so that indexes 0 to 4 match the calls below in order.
		GoogleAnalytics.hits.clear();
		AnalyticsManager.trackPageView(context, "Games");
		Map<String, String> view = GoogleAnalytics.hits.get(0);
		// A page view carries the screen name in &cd, with &cd1 expected to be 1 and &cd2 the game
		// name.
		assertEquals("Games", view.get("&cd"));
		assertEquals("1", view.get("&cd1"));
		assertEquals("Elite Hero", view.get("&cd2"));

		AnalyticsManager.trackCustomEvent(context, "purchase", "gems", 5);
		Map<String, String> custom = GoogleAnalytics.hits.get(1);
		// purchase with gems and 5 maps to category Store, action Purchase, label Bundle-gems and
		// value 5, with the game name still in &cd2.
		assertEquals("Store", custom.get("&ec"));
		assertEquals("Purchase", custom.get("&ea"));
		assertEquals("Bundle-gems", custom.get("&el"));
		assertEquals("5", custom.get("&ev"));
		assertEquals("Elite Hero", custom.get("&cd2"));

		AnalyticsManager.trackCustomEvent(context, "level_up", "7", 0);
		// level_up keeps the label as given; an unknown key falls back to category Game with the
		// given label.
		assertEquals("7", GoogleAnalytics.hits.get(2).get("&el"));
		AnalyticsManager.trackCustomEvent(context, "no_such_key", "x", 0);
		assertEquals("Game", GoogleAnalytics.hits.get(3).get("&ec"));
		assertEquals("x", GoogleAnalytics.hits.get(3).get("&el"));

		AnalyticsManager.setGaTrackerUserId(context, "alice");
		AnalyticsManager.trackPageView(context, "Games");
		// Once a user id is set, later hits carry it in &uid.
		assertEquals("alice", GoogleAnalytics.hits.get(4).get("&uid"));
	}
}
