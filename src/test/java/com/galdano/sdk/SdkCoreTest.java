/*
 * Runs the SDK's request layer under Robolectric against the test server that SdkTestHost starts
 * before each test and stops after it. Most tests call a RequestManager method and then read the
 * resulting event from a SdkTestHost.Replies collector by its response class, checking its status
 * and message. Others go through the CommunityManager and IabManager listeners: the callback
 * writes into a one-element array, and SdkTestHost.await polls until the array is filled.
 * Server-side effects are checked through the server's request log. The session and the online
 * flag live in shared static state, so within a test the order of sign-ins and requests decides
 * what each reply holds.
 */
package com.galdano.sdk;

import android.content.Context;
import android.content.Intent;

import com.galdano.sdk.interfaces.FriendListener;
import com.galdano.sdk.interfaces.FriendsListPrivateListener;
import com.galdano.sdk.interfaces.OnPurchaseListener;
import com.galdano.sdk.managers.CommunityManager;
import com.galdano.sdk.managers.DataManager;
import com.galdano.sdk.managers.IabManager;
import com.galdano.sdk.managers.PrivateManager;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.managers.SessionManager;
import com.galdano.sdk.models.FriendsList;
import com.galdano.sdk.models.GaldanoBundle;
import com.galdano.sdk.models.UserPrivate;
import com.galdano.sdk.models.responses.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

	/**
	 * The application context from Robolectric, used to read the SDK's string resources that the
	 * offline and failure replies are compared with.
	 */
	private Context context;
	/**
	 * The manager fetched after SdkTestHost.start in setUp; every request in these tests goes
	 * through it.
	 */
	private RequestManager requests;
	/**
	 * A new collector is made for each test, so the offline and unauthorized tests can read its
	 * all list as holding only their own replies.
	 */
	private SdkTestHost.Replies replies;

	@Before
	public void setUp() throws Exception {
		// Starts the host before the manager is fetched. The server-stop test relies on the server
		// running at the start of each test.
		SdkTestHost.start();
		context = RuntimeEnvironment.getApplication();
		requests = RequestManager.getInstance(context);
		replies = new SdkTestHost.Replies();
	}

	@After
	public void tearDown() {
		SdkTestHost.stop();
	}

	@Test
	public void signUpThenSignInGivesASessionWhoseTokenIsSent() throws Exception {
		// Signs up a login that none of the later sign-ins in this file use, so the server answers
		// RESPONSE_OK rather than the already-exists status tested below.
		requests.signUp("newbie", "s3cret", "newbie@example.com", RequestManager.ENDPOINT_SIGN_UP);
		assertEquals(RequestManager.RESPONSE_OK, replies.next(BaseResponse.class).getStatus());

		// Signing in with the credentials just registered must leave a valid session. The next
		// request then succeeds only because that session is sent.
		SdkTestHost.signIn(replies, "newbie", "s3cret");
		assertTrue(SessionManager.getInstance().isSessionValid());
		requests.getUserBalance(RequestManager.ENDPOINT_USER_BALANCE);
		UserBalanceResponse balance = replies.next(UserBalanceResponse.class);
		assertTrue(BaseResponse.isOkAndWellFormed(balance));
		// A just-created account reports its balance as the text "0" in the reply's message.
		assertEquals("0", balance.getMessage());
	}

	@Test
	public void everyRequestReachesTheServerAndArrivesAsItsMappedEvent() throws Exception {
		SdkTestHost.signIn(replies, "alice", "alice-pass");
		// The log length is taken after sign-in, so the final count covers only the requests made
		// in this test.
		int logBefore = SdkTestHost.server.log.size();
		final RequestManager r = requests;
		// Each row pairs a request with the response class its reply must arrive as. A request
		// whose tag maps to the wrong class leaves no event of the expected class, so replies.next
		// returns no matching reply.
		Object[][] calls = {
				{(Runnable) () -> r.activateDevice(RequestManager.ENDPOINT_DEVICE_ACTIVATION), BaseResponse.class},
				{(Runnable) () -> r.testPush(RequestManager.ENDPOINT_TEST_PUSH), BaseResponse.class},
				{(Runnable) () -> r.validateUsername("freename", null, RequestManager.ENDPOINT_VALIDATE_USERNAME), BaseResponse.class},
				{(Runnable) () -> r.validateEmail("free@example.com", RequestManager.ENDPOINT_VALIDATE_EMAIL), BaseResponse.class},
				{(Runnable) () -> r.recoverPassword(RequestManager.ENDPOINT_RECOVER_PASSWORD_WITH_EMAIL), RecoverPasswordResponse.class},
				{(Runnable) () -> r.getMenuItems(RequestManager.ENDPOINT_GET_MENU_ITEMS), MenuItemsResponse.class},
				{(Runnable) () -> r.getMenuNotifications(RequestManager.ENDPOINT_GET_MENU_NOTIFICATIONS), MenuNotificationsResponse.class},
				{(Runnable) () -> r.getUser("bob", RequestManager.TAG_PUBLIC_PROFILE), UserResponse.class},
				{(Runnable) () -> r.about(RequestManager.ENDPOINT_ABOUT), AboutResponse.class},
				{(Runnable) () -> r.disclaimer(RequestManager.ENDPOINT_DISCLAIMER), BaseResponse.class},
				{(Runnable) () -> r.getPendingCredits(RequestManager.ENDPOINT_GET_PENDING_CREDITS), BaseResponse.class},
				{(Runnable) () -> r.transferPendingCredits(9001, RequestManager.ENDPOINT_TRANSFER_PENDING_CREDITS), BaseResponse.class},
				{(Runnable) () -> r.getGaldanoBundles(RequestManager.ENDPOINT_GET_GALDANO_BUNDLES), GaldanoBundlesResponse.class},
				{(Runnable) () -> r.purchaseBundleWithAxc("bundle_small", RequestManager.ENDPOINT_PURCHASE_BUNDLE_WITH_AXC), PurchasedBundleWithAxcResponse.class},
				{(Runnable) () -> r.logSale(1000, 0.99f, "order-1", RequestManager.ENDPOINT_LOG_SALE), LogSaleResponse.class},
				{(Runnable) () -> r.getRedeemUrl(RequestManager.ENDPOINT_GET_REDEEM_URL), RedeemUrlResponse.class},
				{(Runnable) () -> r.getXplayersToInvite(RequestManager.ENDPOINT_GET_FRIENDS_TO_INVITE), BaseResponse.class},
				{(Runnable) () -> r.inviteXplayer("carol", RequestManager.ENDPOINT_INVITE_FRIEND), InviteXplayerResponse.class},
				{(Runnable) () -> r.getGameFilters(RequestManager.ENDPOINT_GET_FILTERS), FiltersResponse.class},
				{(Runnable) () -> r.getGamesOverview(RequestManager.ENDPOINT_GET_GAMES_OVERVIEW), GamesResponse.class},
				{(Runnable) () -> r.getGamesPopularAmongFriends(RequestManager.ENDPOINT_GET_GAMES_POPULAR_AMONG_FRIENDS), GamesPopularAmongFriendsResponse.class},
				{(Runnable) () -> r.getGameDetail(2, RequestManager.ENDPOINT_GET_GAME_DETAIL), GameDetailResponse.class},
				{(Runnable) () -> r.getGamesByFilter("3", RequestManager.ENDPOINT_GET_GAMES_BY_FILTER), GamesByFilterResponse.class},
				{(Runnable) () -> r.getFriendsList("alice", 20, 1, RequestManager.ENDPOINT_GET_FRIENDS_LIST), FriendsListResponse.class},
				{(Runnable) () -> r.getFriendsByGame(1, 20, 0, RequestManager.ENDPOINT_GET_FRIENDS_BY_GAME), BaseResponse.class},
				{(Runnable) () -> r.sendMessage("bob", "Hi", "<b>Hi</b>", RequestManager.ENDPOINT_SEND_MESSAGE), BaseResponse.class},
				{(Runnable) () -> r.getCommunityOverview(RequestManager.ENDPOINT_GET_COMMUNITY), CommunityResponse.class},
				{(Runnable) () -> r.confirmFriendRequest("carol", RequestManager.ENDPOINT_COMMUNITY_CONFIRM_REQUEST), ConfirmFriendRequestResponse.class},
				{(Runnable) () -> r.rejectFriendRequest("dave", RequestManager.ENDPOINT_COMMUNITY_REJECT_REQUEST), RejectFriendRequestResponse.class},
				{(Runnable) () -> r.unfriend("erin", RequestManager.ENDPOINT_COMMUNITY_UNFRIEND), UnfriendResponse.class},
				{(Runnable) () -> r.sendFriendRequest("dave", RequestManager.ENDPOINT_COMMUNITY_SEND_REQUEST), BaseResponse.class},
				{(Runnable) () -> r.getPendingFriendRequests(20, 0, RequestManager.ENDPOINT_GET_PENDING_FRIEND_REQUESTS), PendingFriendRequestsResponse.class},
				{(Runnable) () -> r.searchUser("play", RequestManager.ENDPOINT_COMMUNITY_SEARCH), SearchUserResponse.class},
				{(Runnable) () -> r.facebookSignUpAndSignIn("fbuser", "fb-token", "fb-new", RequestManager.ENDPOINT_FACEBOOK_SIGN_UP_AND_SIGN_IN), SignInResponse.class},
				{(Runnable) () -> r.facebookSignIn("fb-token", "fb-new", RequestManager.ENDPOINT_FACEBOOK_SIGN_IN), SignInResponse.class},
				{(Runnable) () -> r.googleSignUpAndSignIn("guser", "g-token", "g-new", RequestManager.ENDPOINT_GOOGLE_SIGN_UP_AND_SIGN_IN), SignInResponse.class},
				{(Runnable) () -> r.googleSignIn("g-token", "g-bob", RequestManager.ENDPOINT_GOOGLE_SIGN_IN), SignInResponse.class},
		};
		// Requests run one at a time and each reply is read before the next request is sent. A
		// fault therefore fails on its own row, and the failure message includes the server log.
		for (Object[] call : calls) {
			((Runnable) call[0]).run();
			// The cast is unchecked because the array holds Object. The second element of every
			// row is a BaseResponse subclass literal.
			BaseResponse reply = replies.next((Class<? extends BaseResponse>) call[1]);
			assertNotNull("no " + ((Class<?>) call[1]).getSimpleName() + " after " + SdkTestHost.server.log, reply);
			assertEquals(((Class<?>) call[1]).getSimpleName() + ": " + reply.getMessage() + " " + SdkTestHost.server.log, RequestManager.RESPONSE_OK, reply.getStatus());
		}
		// The synchronous variant returns its reply directly instead of posting an event, so it is
		// checked here and not through replies.
		assertEquals(RequestManager.RESPONSE_OK, requests.validateUsernameSync("freename", RequestManager.ENDPOINT_VALIDATE_USERNAME).getStatus());
		// For example, 37 rows plus this one synchronous call must add exactly 38 log entries. A
		// request sent twice, or never sent, changes the count.
		assertEquals(calls.length + 1, SdkTestHost.server.log.size() - logBefore);
	}

	@Test
	public void wrongPasswordAndUnknownUserGiveTheirStatus() throws Exception {
		// No sign-in happens in this test. A known login with a bad password gives a reply that
		// fails isOkAndWellFormed and carries the server's message.
		requests.signIn("alice", "wrong", RequestManager.ENDPOINT_SIGN_IN);
		SignInResponse wrong = replies.next(SignInResponse.class);
		assertFalse(BaseResponse.isOkAndWellFormed(wrong));
		assertEquals("Wrong password", wrong.getMessage());

		requests.signIn("nobody", "x", RequestManager.ENDPOINT_SIGN_IN);
		// An unknown login has its own status, distinct from the wrong-password case.
		assertEquals(RequestManager.RESPONSE_ACCOUNT_NOT_EXISTS, replies.next(SignInResponse.class).getStatus());
		// After two failed sign-ins there is still no valid session.
		assertFalse(SessionManager.getInstance().isSessionValid());

		requests.signUp("alice", "x", "a@example.com", RequestManager.ENDPOINT_SIGN_UP);
		// Signing up an existing login answers RESPONSE_ACOUNT_ALREADY_EXISTS.
		assertEquals(RequestManager.RESPONSE_ACOUNT_ALREADY_EXISTS, replies.next(BaseResponse.class).getStatus());
	}

	@Test
	public void friendRequestGoesPendingThenConfirmed() throws Exception {
		SdkTestHost.signIn(replies, "bob", "bob-pass");
		requests.sendFriendRequest("dave", RequestManager.ENDPOINT_COMMUNITY_SEND_REQUEST);
		assertEquals(RequestManager.RESPONSE_OK, replies.next(BaseResponse.class).getStatus());

		// Signs in as the request's receiver. The pending list then comes back as JSON inside the
		// reply's message and is parsed with UserPrivate.gson.
		SdkTestHost.signIn(replies, "dave", "dave-pass");
		requests.getPendingFriendRequests(20, 0, RequestManager.ENDPOINT_GET_PENDING_FRIEND_REQUESTS);
		FriendsList pending = UserPrivate.gson.fromJson(replies.next(PendingFriendRequestsResponse.class).getMessage(), FriendsList.class);
		assertEquals("bob", pending.getFriends().get(0).getGaldanoNickname());

		// A one-element array lets the anonymous listener hand its result back. await polls until
		// a callback writes into it.
		final String[] answer = new String[1];
		CommunityManager.getInstance().confirmFriendRequest("bob", new FriendListener() {
			public void onSuccess() {
				answer[0] = "confirmed";
			}

			public void onError(String errorMessage) {
				answer[0] = errorMessage;
			}
		});
		SdkTestHost.await(() -> answer[0] != null);
		assertEquals("confirmed", answer[0]);

		final FriendsList[] friends = new FriendsList[1];
		// Reading dave's own friends after the confirmation shows that the accepted request turned
		// into a friendship with bob.
		CommunityManager.getInstance().getFriendsPrivate("dave", 20, 0, new FriendsListPrivateListener() {
			public void onSuccess(FriendsList response) {
				friends[0] = response;
			}

			public void onError(String errorMessage) {
			}
		});
		SdkTestHost.await(() -> friends[0] != null);
		assertEquals(1, friends[0].getFriendsNumber());
		assertEquals("bob", friends[0].getFriends().get(0).getGaldanoNickname());

		CommunityManager.getInstance().confirmFriendRequest("bob", new FriendListener() {
			public void onSuccess() {
				answer[0] = "confirmed twice";
			}

			public void onError(String errorMessage) {
				answer[0] = errorMessage;
			}
		});
		// Cleared after the second confirm is sent, so the await below waits for this call's
		// answer and not the first one's. Confirming a request that is already confirmed reaches
		// onError with the server's message.
		answer[0] = null;
		SdkTestHost.await(() -> answer[0] != null);
		assertEquals("There is no such request", answer[0]);
	}

	@Test
	public void purchaseWithTheBalanceLowersIt() throws Exception {
		SdkTestHost.signIn(replies, "alice", "alice-pass");
		// A bundle built by hand: 1000 credits priced at 500. Only its product id changes between
		// the two purchases.
		GaldanoBundle bundle = new GaldanoBundle();
		bundle.setProductId("bundle_small");
		bundle.setCredits(1000);
		bundle.setAxPrice(500);
		final Object[] result = new Object[1];
		IabManager.getInstance().purchaseItemUsingBalance(bundle, new OnPurchaseListener() {
			public void onSuccess(GaldanoBundle item) {
				result[0] = item;
			}

			public void onError(String message) {
				result[0] = message;
			}
		});
		SdkTestHost.await(() -> result[0] != null);
		// onSuccess hands back the same bundle object that was passed in.
		assertEquals(bundle, result[0]);
		// The balance is checked in the session's user and then again on the server through a
		// fresh balance request. Both must read 1000.
		assertEquals(1000, SessionManager.getInstance().getSession().getUser().getBalance());
		requests.getUserBalance(RequestManager.ENDPOINT_USER_BALANCE);
		assertEquals("1000", replies.next(UserBalanceResponse.class).getMessage());

		// The same bundle under another product id is refused with the server's balance message,
		// delivered through onError.
		bundle.setProductId("bundle_big");
		IabManager.getInstance().purchaseItemUsingBalance(bundle, new OnPurchaseListener() {
			public void onSuccess(GaldanoBundle item) {
				result[0] = item;
			}

			public void onError(String message) {
				result[0] = message;
			}
		});
		// Reset so the await waits for the second purchase's answer.
		result[0] = null;
		SdkTestHost.await(() -> result[0] != null);
		assertEquals("Your balance is not enough", result[0]);
	}

	@Test
	public void offlineAnswers408AtOnce() {
		// Switched off before the request, so the reply is read from replies.all at once, with no
		// await: it is already there when the call returns.
		PrivateManager.setIsOnline(false);
		requests.getUserBalance(RequestManager.ENDPOINT_USER_BALANCE);
		BaseResponse r = replies.all.get(0);
		assertTrue(r instanceof UserBalanceResponse);
		// The offline reply keeps the class mapped to its tag, but it carries status 408 and the
		// no-internet string.
		assertEquals(408, r.getStatus());
		assertEquals(context.getString(R.string.error_no_internet_signal), r.getMessage());
	}

	@Test
	public void syncRequestThatCannotReachTheServerAnswersAFailure() {
		// With the server stopped, the synchronous call answers a 400 whose message is the SDK's
		// request-failed string.
		SdkTestHost.server.stop();
		BaseResponse r = requests.validateUsernameSync("freename", RequestManager.ENDPOINT_VALIDATE_USERNAME);
		assertEquals(400, r.getStatus());
		assertEquals(context.getString(R.string.error_request_failed), r.getMessage());
	}

	@Test
	public void unauthorizedReplySendsTheBroadcastAndNoEvent() throws Exception {
		// No sign-in happens in this test, so the server answers unauthorized. The SDK then sends
		// the broadcast checked below.
		requests.getUserBalance(RequestManager.ENDPOINT_USER_BALANCE);
		// Polls Robolectric's record of sent broadcasts until one appears.
		SdkTestHost.await(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.galdano.sdk.BROADCAST_UNAUTHORIZED", sent.get(0).getAction());
		assertNotNull(sent.get(0).getStringExtra(DataManager.EXTRA_MESSAGE));
		// The unauthorized reply produces no event in the collector.
		assertTrue(replies.all.isEmpty());
	}

	@Test
	public void tagWithNoHandlerArrivesAsABaseResponse() throws Exception {
		// No sign-in is needed here. The news tag has no mapped class, so its reply arrives as a
		// plain BaseResponse whose message is a page address ending in /pages/news.
		requests.getNews(RequestManager.ENDPOINT_GET_NEWS);
		BaseResponse news = replies.next(BaseResponse.class);
		assertTrue(BaseResponse.isOkAndWellFormed(news));
		assertTrue(news.getMessage(), news.getMessage().endsWith("/pages/news"));
	}
}
