/*
 * Turns each raw API reply into a typed event and posts it on the default EventBus, where managers
 * such as CommunityManager subscribe by event class. A static table maps request tags to
 * BaseResponse subclasses. sendAsyncResponse looks up the tag, builds that subclass from the
 * reply's status and message, and posts it. Failures that a screen must see can instead go out as
 * an app-local broadcast carrying the message.
 */
package com.galdano.sdk.managers;

import android.content.Context;
import android.content.Intent;

import com.galdano.sdk.models.responses.*;
import com.galdano.sdk.utils.CLog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/** Hands each reply of the API to its subscribers: the response class its request's tag maps to, posted on EventBus. */
public class DataManager {

    /**
     * Extra key under which onResponseErrorBroadcast puts the message.
     */
    public static final String EXTRA_MESSAGE = "com.galdano.sdk.EXTRA_MESSAGE";

    /**
     * Filled once in the static block, and a tag missing here is posted as the plain reply.
     * Several tags share a class: for example, the five sign-in endpoints all map to
     * SignInResponse, so its subscriber can't tell which endpoint answered.
     */
    private static final Map<String, Class<? extends BaseResponse>> RESPONSES = new HashMap<>();

    static {
        RESPONSES.put(RequestManager.ENDPOINT_SIGN_IN, SignInResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_FACEBOOK_SIGN_IN, SignInResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_FACEBOOK_SIGN_UP_AND_SIGN_IN, SignInResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_GOOGLE_SIGN_IN, SignInResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_GOOGLE_SIGN_UP_AND_SIGN_IN, SignInResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_RECOVER_PASSWORD_WITH_EMAIL, RecoverPasswordResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_RECOVER_PASSWORD_WITH_USERNAME, RecoverPasswordResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_GET_MENU_ITEMS, MenuItemsResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_GET_MENU_NOTIFICATIONS, MenuNotificationsResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_ABOUT, AboutResponse.class);
        RESPONSES.put(RequestManager.TAG_PUBLIC_PROFILE, UserResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_GET_GALDANO_BUNDLES, GaldanoBundlesResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_PURCHASE_BUNDLE_WITH_AXC, PurchasedBundleWithAxcResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_LOG_SALE, LogSaleResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_USER_BALANCE, UserBalanceResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_GET_REDEEM_URL, RedeemUrlResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_INVITE_FRIEND, InviteXplayerResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_GET_FILTERS, FiltersResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_GET_GAMES_OVERVIEW, GamesResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_GET_GAMES_POPULAR_AMONG_FRIENDS, GamesPopularAmongFriendsResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_GET_GAMES_BY_FILTER, GamesByFilterResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_GET_GAME_DETAIL, GameDetailResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_GET_FRIENDS_LIST, FriendsListResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_GET_COMMUNITY, CommunityResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_GET_PENDING_FRIEND_REQUESTS, PendingFriendRequestsResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_COMMUNITY_CONFIRM_REQUEST, ConfirmFriendRequestResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_COMMUNITY_REJECT_REQUEST, RejectFriendRequestResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_COMMUNITY_UNFRIEND, UnfriendResponse.class);
        RESPONSES.put(RequestManager.ENDPOINT_COMMUNITY_SEARCH, SearchUserResponse.class);
    }

    /** Posts the reply as the response class mapped from the tag; a tag no handler waits for posts it as it is. */
    public static void sendAsyncResponse(String tag, String url, BaseResponse response) {
        CLog.i("GameSdk", "Response for " + tag + " (" + url + "): " + response.getStatus() + " " + response.getMessage());
        // Example: tag ENDPOINT_INVITE_FRIEND gives InviteXplayerResponse, which is built from the
        // reply's status and message and delivered to CommunityManager's handler for that class.
        Class<? extends BaseResponse> responseClass = RESPONSES.get(tag);
        BaseResponse event = response;
        if (responseClass != null) {
            try {
                // Each mapped class needs a public (int, String) constructor. Without one,
                // reflection fails and the IllegalStateException surfaces at the first reply
                // carrying that tag.
                event = responseClass.getConstructor(int.class, String.class).newInstance(response.getStatus(), response.getMessage());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // EventBus dispatches by the event's class, so an unmapped tag reaches only subscribers of
        // BaseResponse or its supertypes.
        EventBus.getDefault().post(event);
    }

    public static void onResponseErrorBroadcast(Context context, String action, String message) {
        // setPackage limits delivery to receivers in this app's own package.
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtra(EXTRA_MESSAGE, message));
    }
}
