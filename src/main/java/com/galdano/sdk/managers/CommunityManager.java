/*
 * Sends community requests through RequestManager and turns their replies, which arrive as typed
 * EventBus events, into listener calls. Each method stores its listener in a field for its kind,
 * then sends the request with the tag that DataManager maps to the matching response class. The
 * handler for that class takes the stored listener, clears it and answers. Only one listener per
 * kind is held, so a second call of the same kind made before the reply replaces the earlier
 * listener.
 */
package com.galdano.sdk.managers;

import com.galdano.sdk.interfaces.FriendListener;
import com.galdano.sdk.interfaces.FriendsListPrivateListener;
import com.galdano.sdk.interfaces.GaldanoProfileListener;
import com.galdano.sdk.interfaces.InviteXplayerListener;
import com.galdano.sdk.models.BaseModel;
import com.galdano.sdk.models.FriendsList;
import com.galdano.sdk.models.UserPrivate;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.ConfirmFriendRequestResponse;
import com.galdano.sdk.models.responses.FriendsListResponse;
import com.galdano.sdk.models.responses.InviteXplayerResponse;
import com.galdano.sdk.models.responses.RejectFriendRequestResponse;
import com.galdano.sdk.models.responses.UnfriendResponse;
import com.galdano.sdk.models.responses.UserResponse;

import de.greenrobot.event.EventBus;

/** Users and friend links: each call sends its request and answers its listener when the reply arrives. */
public class CommunityManager {

    /**
     * The instance is registered on EventBus when it is first created, so replies are handled only
     * after the first getInstance.
     */
    private static CommunityManager instance;

    /**
     * Pending listeners, one per request kind, are null when nothing waits, and each handler then
     * skips the reply.
     */
    private InviteXplayerListener inviteListener;
    private FriendsListPrivateListener friendsListener;
    private GaldanoProfileListener profileListener;
    private FriendListener confirmListener;
    private FriendListener rejectListener;
    private FriendListener unfriendListener;

    public static synchronized CommunityManager getInstance() {
        if (instance == null) {
            instance = new CommunityManager();
            EventBus.getDefault().register(instance);
        }
        return instance;
    }

    /**
     * Uses the application context that GaldanoApiClient.createInstance stores, so that method
     * must have run before any request.
     */
    private RequestManager requests() {
        return RequestManager.getInstance(GaldanoApiClient.context);
    }

    public void inviteXplayer(String xplayerName, InviteXplayerListener listener) {
        inviteListener = listener;
        // The tag selects InviteXplayerResponse in DataManager's table, and the handler below
        // receives it.
        requests().inviteXplayer(xplayerName, RequestManager.ENDPOINT_INVITE_FRIEND);
    }

    public void getFriendsPrivate(String nickname, int friendsByPage, int pageId, FriendsListPrivateListener listener) {
        friendsListener = listener;
        requests().getFriendsList(nickname, friendsByPage, pageId, RequestManager.ENDPOINT_GET_FRIENDS_LIST);
    }

    public void getGaldanoUser(String nickname, GaldanoProfileListener listener) {
        profileListener = listener;
        // TAG_PUBLIC_PROFILE maps to UserResponse, so the reply comes back to
        // onEventMainThread(UserResponse).
        requests().getUser(nickname, RequestManager.TAG_PUBLIC_PROFILE);
    }

    public void confirmFriendRequest(String nickname, FriendListener listener) {
        confirmListener = listener;
        requests().confirmFriendRequest(nickname, RequestManager.ENDPOINT_COMMUNITY_CONFIRM_REQUEST);
    }

    public void rejectFriendRequest(String nickname, FriendListener listener) {
        rejectListener = listener;
        requests().rejectFriendRequest(nickname, RequestManager.ENDPOINT_COMMUNITY_REJECT_REQUEST);
    }

    public void unfriend(String nickname, FriendListener listener) {
        unfriendListener = listener;
        requests().unfriend(nickname, RequestManager.ENDPOINT_COMMUNITY_UNFRIEND);
    }

    /**
     * EventBus calls this on the main thread for each InviteXplayerResponse. The listener is
     * cleared before it is called, so one reply answers one call.
     */
    public void onEventMainThread(InviteXplayerResponse response) {
        InviteXplayerListener listener = inviteListener;
        inviteListener = null;
        if (listener == null) {
            return;
        }
        if (BaseResponse.isOkAndWellFormed(response)) {
            listener.onSuccess();
        } else {
            listener.onError(response.getMessage());
        }
    }

    /**
     * Succeeds only when the reply is OK and its message parses into FriendsList; otherwise the
     * raw message goes to onError.
     */
    public void onEventMainThread(FriendsListResponse response) {
        FriendsListPrivateListener listener = friendsListener;
        friendsListener = null;
        FriendsList friends = parse(response, FriendsList.class);
        if (listener != null && friends != null) {
            listener.onSuccess(friends);
        } else if (listener != null) {
            listener.onError(response.getMessage());
        }
    }

    public void onEventMainThread(UserResponse response) {
        GaldanoProfileListener listener = profileListener;
        profileListener = null;
        UserPrivate user = parse(response, UserPrivate.class);
        if (listener != null && user != null) {
            listener.onSuccess(user);
        } else if (listener != null) {
            listener.onError(response.getMessage());
        }
    }

    /**
     * The three friend-link replies share answer(), and each handler clears its own listener after
     * answering.
     */
    public void onEventMainThread(ConfirmFriendRequestResponse response) {
        answer(confirmListener, response);
        confirmListener = null;
    }

    public void onEventMainThread(RejectFriendRequestResponse response) {
        answer(rejectListener, response);
        rejectListener = null;
    }

    public void onEventMainThread(UnfriendResponse response) {
        answer(unfriendListener, response);
        unfriendListener = null;
    }

    /** The reply's message as a model, or null when the reply failed or its message doesn't parse. */
    private static <T> T parse(BaseResponse response, Class<T> type) {
        // Parse errors thrown as RuntimeException are caught, so a malformed message yields null
        // and the caller reports the raw message instead of throwing out of the event handler.
        try {
            return BaseResponse.isOkAndWellFormed(response) ? BaseModel.gson.fromJson(response.getMessage(), type) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Reports success when the reply is OK and well formed, and otherwise passes the reply's
     * message to onError. A null listener means nobody waits, so nothing is called.
     */
    private static void answer(FriendListener listener, BaseResponse response) {
        if (listener == null) {
            return;
        }
        if (BaseResponse.isOkAndWellFormed(response)) {
            listener.onSuccess();
        } else {
            listener.onError(response.getMessage());
        }
    }
}
