/*
 * Builds an HTTPS URL and, for POST calls, a JSON body for each SDK server call, then hands them
 * to HttpManager and returns the OkHttpClient it gives back so callers can later cancel by tag.
 * getInstance creates one RequestManager that keeps the first Context passed in. Its constructor
 * picks BASE_URL from GaldanoApiClient.isDevelopmentMode(), and every request method reads that
 * shared static field. Each method builds its URL through buildURL or an inline Uri.Builder with
 * placeholder substitution, runs it through urlDecode, and then either POSTs a JSONObject string
 * or passes just the URL and tag. Any exception is logged and answered with HttpManager's
 * getOkHttp() client instead, except in validateUsernameSync, which returns null.
 */
package com.galdano.sdk.managers;

import android.content.Context;
import android.net.Uri;
import android.net.Uri.Builder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.okhttp.OkHttpClient;
import com.galdano.sdk.helpers.DataHelper;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.utils.CLog;
import com.galdano.sdk.utils.PrefsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Every endpoint and code field below is public, static and not final, so any code can reassign
 * it, and the change is seen by all later requests; BASE_URL in particular is overwritten whenever
 * the constructor runs.
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class RequestManager {

    // API connection fields
    public static String BASE_SCHEME = "https";
    // Host plus base path for production. It is passed to Uri.Builder.authority, which escapes the
    // slash inside it, so every URL builder here depends on urlDecode to turn that escape back
    // into a path separator.
    public static String BASE_URL_PRO = "mbws.gamesdk.example/gameplay";
    // Development counterpart of BASE_URL_PRO, chosen when GaldanoApiClient.isDevelopmentMode() is
    // true at the moment the singleton is constructed.
    public static String BASE_URL_DEV = "mbwstst.gamesdk.example/gameplay";
    // Null until the first getInstance call runs the constructor; instance methods can only be
    // reached through that call, so they always see it set.
    public static String BASE_URL;
    // Login / Device fields
    public static String ENDPOINT_DEVICE_ACTIVATION = "device/activate";
    // Templates with braces hold placeholders that the methods fill with String.replace before the
    // path is appended. replace swaps every occurrence, and a null replacement value throws inside
    // the method's try, which leads to the fallback client.
    public static String ENDPOINT_VALIDATE_USERNAME = "user/{username}/validateusername";
    public static String ENDPOINT_VALIDATE_EMAIL = "user/{usermail}/validateusermail";
    public static String ENDPOINT_SIGN_UP = "user/signup";
    public static String ENDPOINT_SIGN_IN = "user/login";
    public static String ENDPOINT_FACEBOOK_SIGN_IN = "user/loginbyfacebook";
    public static String ENDPOINT_FACEBOOK_SIGN_UP_AND_SIGN_IN = "user/signupandloginbyfacebook";
    public static String ENDPOINT_GOOGLE_SIGN_IN = "user/loginbygoogle";
    public static String ENDPOINT_GOOGLE_SIGN_UP_AND_SIGN_IN = "user/signupandloginbygoogle";
    public static String ENDPOINT_RECOVER_PASSWORD_WITH_EMAIL = "user/userrecoveryurl";
    public static String ENDPOINT_RECOVER_PASSWORD_WITH_USERNAME = "user/passwordrecoveryurl";
    // Response codes fields
    public static int RESPONSE_OK = 1;
    public static int RESPONSE_ACCOUNT_NOT_EXISTS = -101;
    public static int RESPONSE_ACOUNT_ALREADY_EXISTS = -103;
    public static int RESPONSE_PERMISSIONS_REVOKED = -1023;
    // User info fields
    public static String TAG_OWN_PROFILE = "own-profile";
    public static String TAG_PUBLIC_PROFILE = "public-profile";
    // Used as a bare segment: getUser may append a username after it, giving user alone or user
    // followed by the name.
    public static String ENDPOINT_GET_USER = "user";
    public static String ENDPOINT_GET_MENU_ITEMS = "content/menu-items";
    public static String ENDPOINT_GET_MENU_NOTIFICATIONS = "content/notificationstatus";
    public static String ENDPOINT_GET_NEWS = "content/newsurl";
    public static String ENDPOINT_ABOUT = "content/about";
    public static String ENDPOINT_DISCLAIMER = "content/disclaimer";
    // Store fields
    public static String ENDPOINT_GET_PENDING_CREDITS = "credits";
    public static String ENDPOINT_TRANSFER_PENDING_CREDITS = "credits/ok";
    // The {countryIsoCode} placeholder here and in the purchase template is filled from
    // GaldanoApiClient.countryCode when the call is made, not from a method parameter.
    public static String ENDPOINT_GET_GALDANO_BUNDLES = "credits/bundles/walletbundles/{countryIsoCode}";
    public static String ENDPOINT_PURCHASE_BUNDLE_WITH_AXC = "credits/bundles/purchase/{countryIsoCode}";
    public static String ENDPOINT_LOG_SALE = "credits/logsale";
    public static String ENDPOINT_GET_REDEEM_URL = "credits/redeempinurl";
    public static String ENDPOINT_USER_BALANCE = "user/balance";
    // Suggested Xplayers fields
    public static String ENDPOINT_GET_FRIENDS_TO_INVITE = "user/friendstoinvite";
    public static String ENDPOINT_INVITE_FRIEND = "user/invitetogame";
    // Games fields
    public static String ENDPOINT_GET_FILTERS = "games/filters";
    public static String ENDPOINT_GET_GAMES_OVERVIEW = "games/overview";
    public static String ENDPOINT_GET_GAMES_POPULAR_AMONG_FRIENDS = "games/popularamongfriends";
    public static String ENDPOINT_GET_GAME_DETAIL = "games/{gameId}";
    public static String ENDPOINT_GET_GAMES_BY_FILTER = "games/search/{filterId}";
    // Community / Friends fields
    public static String TAG_FRIENDS_PRIVATE = "friends-list-private";
    public static String TAG_FRIENDS_PUBLIC = "friends-list-public";
    // Three placeholders, all filled in getFriendsList; the two counts go through String.valueOf
    // before substitution.
    public static String ENDPOINT_GET_FRIENDS_LIST = "user/friends/{loginId}/{friendsByPage}/{pageId}";
    public static String ENDPOINT_GET_FRIENDS_BY_GAME = "user/friendsbygame/{gameId}/{friendsByPage}/{pageId}";
    public static String ENDPOINT_SEND_MESSAGE = "user/sendmessage";
    public static String ENDPOINT_GET_COMMUNITY = "community/overview";
    public static String ENDPOINT_GET_PENDING_FRIEND_REQUESTS = "community/getpendinglinx/{friendsByPage}/{pageId}";
    public static String ENDPOINT_COMMUNITY_SEND_REQUEST = "community/addlinx";
    public static String ENDPOINT_COMMUNITY_CONFIRM_REQUEST = "community/confirmlinx";
    public static String ENDPOINT_COMMUNITY_REJECT_REQUEST = "community/rejectlinx";
    public static String ENDPOINT_COMMUNITY_UNFRIEND = "community/deletelinx";
    public static String ENDPOINT_COMMUNITY_SEARCH = "community/search/{loginId}";
    // Push fields
    public static String ENDPOINT_TEST_PUSH = "push/test";
    // Created on the first getInstance call and never reset by this class, so later calls keep
    // returning that same object.
    private static RequestManager mInstance;
    // The Context from the first getInstance call. Contexts passed to later calls are ignored, and
    // this one is handed to HttpManager.getInstance and PrefsUtil on every request.
    private Context mContext;


    private RequestManager(Context context) {
        this.mContext = context;
        // The mode is read only here, so switching development mode after the singleton exists
        // leaves the host unchanged for all later requests.
        BASE_URL = GaldanoApiClient.isDevelopmentMode() ? BASE_URL_DEV : BASE_URL_PRO;
    }

    // Returns the single instance and creates it on first use; the context argument matters only
    // on that first call.
    public static RequestManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RequestManager(context);
        }
        return mInstance;
    }

    /** DEVICE / LOGIN **/

    public OkHttpClient activateDevice(String tag) {
        // Posts the push registration id stored by PrefsUtil. When none has been saved, the
        // empty-string default is used, so the request still goes out with an empty registrationId
        // rather than failing.
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_DEVICE_ACTIVATION);
            JSONObject params = new JSONObject();
            params.put("registrationId", PrefsUtil.readString(mContext, "PREFS_GALDANO", "PREF_KEY_GCM_REG_ID", ""));
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, "POST", params.toString(), tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            // On any failure in the try, such as a JSONException from put or a null placeholder
            // value, the error is logged and the caller still gets HttpManager's client back; a
            // returned client therefore does not prove a request was queued. The same fallback
            // closes every async method below.
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    // Sends the same body as activateDevice, read from the same preference key, but posts it to
    // the push test endpoint.
    public OkHttpClient testPush(String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_TEST_PUSH);
            JSONObject params = new JSONObject();
            params.put("registrationId", PrefsUtil.readString(mContext, "PREFS_GALDANO", "PREF_KEY_GCM_REG_ID", ""));
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, "POST", params.toString(), tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    // Builds the path inline rather than through buildURL so it can add an optional extra segment.
    // With request set to x, the path ends validateusername/x/, because the empty segment appended
    // after it leaves a trailing slash.
    public OkHttpClient validateUsername(@NonNull String username, @Nullable String request, @NonNull String tag) {
        OkHttpClient okHttpClient;
        try {
            Builder builder = new Builder();
            builder.scheme(BASE_SCHEME)
                    .authority(BASE_URL)
                    .appendPath(ENDPOINT_VALIDATE_USERNAME.replace("{username}", username));
            if (request != null) {
                builder.appendPath(request);
                // An empty segment adds only its separator. Without it the URL would end at the
                // request segment with no closing slash.
                builder.appendPath("");
            }
            // The username is substituted unescaped, and appendPath escapes it together with the
            // template's slashes. Decoding restores both, so a name such as a b reaches
            // HttpManager with a literal space in the path.
            String requestURL = urlDecode(builder.build().toString());
            CLog.i("GameSdk", "--- Request: " + requestURL);
            // This is the two-argument doAsyncRequest, given only URL and tag, unlike the POST
            // calls, which also pass a method and a body string.
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    // Blocking version of validateUsername without the optional segment. It returns HttpManager's
    // BaseResponse directly and returns null when anything in the try throws, so callers must
    // check for null.
    public BaseResponse validateUsernameSync(String username, String tag) {
        BaseResponse response;
        try {
            Builder builder = new Builder();
            builder.scheme(BASE_SCHEME)
                    .authority(BASE_URL)
                    .appendPath(ENDPOINT_VALIDATE_USERNAME.replace("{username}", username));
            String requestURL = urlDecode(builder.build().toString());
            CLog.i("GameSdk", "--- Request: " + requestURL);
            response = HttpManager.getInstance(mContext).doSyncRequest(requestURL, tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            response = null;
        }
        return response;
    }

    // Same flow as validateUsername for the mail template. The address is substituted unescaped,
    // and after decoding an @ or + in it appears in the URL as typed, because their %40 and %2B
    // escapes are undone.
    public OkHttpClient validateEmail(String email, String tag) {
        OkHttpClient okHttpClient;
        try {
            Builder builder = new Builder();
            builder.scheme(BASE_SCHEME)
                    .authority(BASE_URL)
                    .appendPath(ENDPOINT_VALIDATE_EMAIL.replace("{usermail}", email));
            String requestURL = urlDecode(builder.build().toString());
            CLog.i("GameSdk", "--- Request: " + requestURL);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    // Sends the password exactly as passed, whereas signIn sends the DataHelper.md5 result
    // instead.
    public OkHttpClient signUp(String username, String password, String email, String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_SIGN_UP);
            JSONObject params = new JSONObject();
            // JSONObject.put with a null value removes the key rather than storing JSON null, so
            // any null argument here or in the other POST builders leaves that field out of the
            // body.
            params.put("loginId", username);
            params.put("password", password);
            params.put("email", email);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, "POST", params.toString(), tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    public OkHttpClient signIn(String username, String password, String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_SIGN_IN);
            JSONObject params = new JSONObject();
            params.put("loginId", username);
            // Whatever md5 returns is put as-is; if it returned null, the rule above would drop
            // the password key from the body.
            params.put("password", DataHelper.md5(password));
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, "POST", params.toString(), tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    // Social sign-in posts only the provider token and id. facebookSignUpAndSignIn adds a loginId
    // so the account is created and signed in by one call.
    public OkHttpClient facebookSignIn(String facebookToken, String facebookId, String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_FACEBOOK_SIGN_IN);
            JSONObject params = new JSONObject();
            params.put("facebookToken", facebookToken);
            params.put("facebookId", facebookId);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, "POST", params.toString(), tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    public OkHttpClient facebookSignUpAndSignIn(String username, String facebookToken, String facebookId, String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_FACEBOOK_SIGN_UP_AND_SIGN_IN);
            JSONObject params = new JSONObject();
            params.put("loginId", username);
            params.put("facebookToken", facebookToken);
            params.put("facebookId", facebookId);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, "POST", params.toString(), tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    // Google counterpart of facebookSignIn, with the same body shape under google-prefixed keys.
    public OkHttpClient googleSignIn(String googleToken, String googleId, String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_GOOGLE_SIGN_IN);
            JSONObject params = new JSONObject();
            params.put("googleToken", googleToken);
            params.put("googleId", googleId);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, "POST", params.toString(), tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    // Same three fields as facebookSignUpAndSignIn, with loginId first and the provider pair under
    // google-prefixed keys.
    public OkHttpClient googleSignUpAndSignIn(String username, String googleToken, String googleId, String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_GOOGLE_SIGN_UP_AND_SIGN_IN);
            JSONObject params = new JSONObject();
            params.put("loginId", username);
            params.put("googleToken", googleToken);
            params.put("googleId", googleId);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, "POST", params.toString(), tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    // The endpoint string is used both as the path and as the tag. Cancelling this request
    // therefore means calling cancelRequest with that same endpoint string, and any path passed in
    // is accepted, not just the two recovery constants.
    public OkHttpClient recoverPassword(String endpoint) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(endpoint);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, endpoint);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    /** USER INFO **/

    public OkHttpClient getMenuItems(String tag) {
        // This is the plain fetch used by the content getters that follow: buildURL, then the
        // two-argument doAsyncRequest with no body.
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_GET_MENU_ITEMS);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    public OkHttpClient getMenuNotifications(String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_GET_MENU_NOTIFICATIONS);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    public OkHttpClient getNews(String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_GET_NEWS);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    // With a null username the URL ends at user. Otherwise appendEncodedPath adds the name without
    // escaping it, so a name containing a slash becomes extra path segments.
    public OkHttpClient getUser(@Nullable String username, String tag) {
        OkHttpClient okHttpClient;
        try {
            Builder builder = new Builder();
            builder.scheme(BASE_SCHEME)
                    .authority(BASE_URL)
                    .appendPath(ENDPOINT_GET_USER);
            if (username != null) {
                builder.appendEncodedPath(username);
            }
            // Decoding runs after the unescaped name is in place, so a percent sequence typed in
            // the name is decoded too; for example, %41 becomes A.
            String requestURL = urlDecode(builder.build().toString());
            CLog.i("GameSdk", "--- Request: " + requestURL);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    public OkHttpClient about(String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_ABOUT);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    public OkHttpClient disclaimer(String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_DISCLAIMER);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    /** STORE **/

    public OkHttpClient getPendingCredits(String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_GET_PENDING_CREDITS);
            // POSTs with a null body. How a body-less POST is formed is left to doAsyncRequest.
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, "POST", null, tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    public OkHttpClient transferPendingCredits(long idPendingCredits, String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_TRANSFER_PENDING_CREDITS);
            JSONObject params = new JSONObject();
            // The id is put as a JSON number, so 42 is sent as {"transactionId":42}, while logSale
            // sends its transactionId as a string.
            params.put("transactionId", idPendingCredits);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, "POST", params.toString(), tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }

        return okHttpClient;
    }

    // The country code comes from the static GaldanoApiClient.countryCode. If it is null, replace
    // throws and the fallback client is returned without any request being made.
    public OkHttpClient getGaldanoBundles(String tag) {
        OkHttpClient okHttpClient;
        try {
            Builder builder = new Builder();
            builder.scheme(BASE_SCHEME)
                    .authority(BASE_URL)
                    .appendPath(ENDPOINT_GET_GALDANO_BUNDLES.replace("{countryIsoCode}", GaldanoApiClient.countryCode));
            String requestURL = urlDecode(builder.build().toString());
            CLog.i("GameSdk", "--- Request: " + requestURL);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    // The country goes into the URL and the bundle id travels in the body as productId, so both
    // must be set for the purchase to be formed.
    public OkHttpClient purchaseBundleWithAxc(String galdanoBundleId, String tag) {
        OkHttpClient okHttpClient;
        try {
            Builder builder = new Builder();
            builder.scheme(BASE_SCHEME)
                    .authority(BASE_URL)
                    .appendPath(ENDPOINT_PURCHASE_BUNDLE_WITH_AXC.replace("{countryIsoCode}", GaldanoApiClient.countryCode));
            String requestURL = urlDecode(builder.build().toString());
            CLog.i("GameSdk", "--- Request: " + requestURL);
            JSONObject params = new JSONObject();
            params.put("productId", galdanoBundleId);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, "POST", params.toString(), tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    public OkHttpClient getUserBalance(String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_USER_BALANCE);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    public OkHttpClient logSale(long galdanoAmount, float fiatAmount, String transactionID, String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_LOG_SALE);
            JSONObject params = new JSONObject();
            params.put("credits", galdanoAmount);
            // JSONObject has no float overload, so the float widens to double and its binary value
            // shows; for example, 0.99f is written as 0.9900000095367432.
            params.put("price", fiatAmount);
            // Sent as a string, unlike the numeric transactionId in transferPendingCredits.
            params.put("transactionId", transactionID);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, "POST", params.toString(), tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    public OkHttpClient getRedeemUrl(String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_GET_REDEEM_URL);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    /** SUGGESTED XPLAYERS **/

    public OkHttpClient getXplayersToInvite(String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_GET_FRIENDS_TO_INVITE);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    // The invited player's name goes in the body under friend, not loginId as in the community
    // calls.
    public OkHttpClient inviteXplayer(String xplayerName, String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_INVITE_FRIEND);
            JSONObject params = new JSONObject();
            params.put("friend", xplayerName);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, "POST", params.toString(), tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    /** GAMES **/

    public OkHttpClient getGameFilters(@NonNull String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_GET_FILTERS);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    public OkHttpClient getGamesOverview(@NonNull String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_GET_GAMES_OVERVIEW);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    public OkHttpClient getGamesPopularAmongFriends(@NonNull String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_GET_GAMES_POPULAR_AMONG_FRIENDS);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    public OkHttpClient getGameDetail(int gameId, @NonNull String tag) {
        OkHttpClient okHttpClient;
        try {
            Builder builder = new Builder();
            builder.scheme(BASE_SCHEME)
                    .authority(BASE_URL)
                    .appendPath(ENDPOINT_GET_GAME_DETAIL.replace("{gameId}", String.valueOf(gameId)));
            String requestURL = urlDecode(builder.build().toString());
            CLog.i("GameSdk", "--- Request: " + requestURL);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    public OkHttpClient getGamesByFilter(String filterId, @NonNull String tag) {
        OkHttpClient okHttpClient;
        try {
            Builder builder = new Builder();
            builder.scheme(BASE_SCHEME)
                    .authority(BASE_URL)
                    .appendPath(ENDPOINT_GET_GAMES_BY_FILTER.replace("{filterId}", filterId));
            String requestURL = urlDecode(builder.build().toString());
            CLog.i("GameSdk", "--- Request: " + requestURL);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    /** COMMUNITY / FRIENDS **/

    public OkHttpClient getFriendsList(String loginId, int friendsByPage, int pageId, String tag) {
        // For example, loginId bob with 20 per page and page 0 gives user/friends/bob/20/0 after
        // decoding.
        OkHttpClient okHttpClient;
        try {
            Builder builder = new Builder();
            builder.scheme(BASE_SCHEME)
                    .authority(BASE_URL)
                    .appendPath(ENDPOINT_GET_FRIENDS_LIST.replace("{loginId}", loginId)
                            .replace("{friendsByPage}", String.valueOf(friendsByPage))
                            .replace("{pageId}", String.valueOf(pageId)));
            String requestURL = urlDecode(builder.build().toString());
            CLog.i("GameSdk", "--- Request: " + requestURL);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    // Same paging scheme as getFriendsList, keyed by numeric game id instead of login id, so every
    // placeholder becomes digits.
    public OkHttpClient getFriendsByGame(int gameId, int friendsByPage, int pageId, String tag) {
        OkHttpClient okHttpClient;
        try {
            Builder builder = new Builder();
            builder.scheme(BASE_SCHEME)
                    .authority(BASE_URL)
                    .appendPath(ENDPOINT_GET_FRIENDS_BY_GAME.replace("{gameId}", String.valueOf(gameId))
                            .replace("{friendsByPage}", String.valueOf(friendsByPage))
                            .replace("{pageId}", String.valueOf(pageId)));
            String requestURL = urlDecode(builder.build().toString());
            CLog.i("GameSdk", "--- Request: " + requestURL);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    // The recipient goes under loginId, the subject under GCMMessage and the message text under
    // HTMLMessage.
    public OkHttpClient sendMessage(String xplayerName, String subject, String message, String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_SEND_MESSAGE);
            JSONObject params = new JSONObject();
            params.put("loginId", xplayerName);
            params.put("GCMMessage", subject);
            params.put("HTMLMessage", message);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, "POST", params.toString(), tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    // Built inline even though the path has no placeholders; the result is the same URL buildURL
    // would produce, including the log line.
    public OkHttpClient getCommunityOverview(String tag) {
        OkHttpClient okHttpClient;
        try {
            Builder builder = new Builder();
            builder.scheme(BASE_SCHEME)
                    .authority(BASE_URL)
                    .appendPath(ENDPOINT_GET_COMMUNITY);
            String requestURL = urlDecode(builder.build().toString());
            CLog.i("GameSdk", "--- Request: " + requestURL);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    // The four friend-request actions that follow all post the same body, the other player's name
    // as loginId, and differ only in endpoint.
    public OkHttpClient sendFriendRequest(String xplayerName, String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_COMMUNITY_SEND_REQUEST);
            JSONObject params = new JSONObject();
            params.put("loginId", xplayerName);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, "POST", params.toString(), tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    public OkHttpClient confirmFriendRequest(String xplayerName, String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_COMMUNITY_CONFIRM_REQUEST);
            JSONObject params = new JSONObject();
            params.put("loginId", xplayerName);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, "POST", params.toString(), tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    public OkHttpClient rejectFriendRequest(String xplayerName, String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_COMMUNITY_REJECT_REQUEST);
            JSONObject params = new JSONObject();
            params.put("loginId", xplayerName);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, "POST", params.toString(), tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    public OkHttpClient unfriend(String xplayerName, String tag) {
        OkHttpClient okHttpClient;
        try {
            String requestURL = buildURL(ENDPOINT_COMMUNITY_UNFRIEND);
            JSONObject params = new JSONObject();
            params.put("loginId", xplayerName);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, "POST", params.toString(), tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    // Fills only the two paging placeholders; the user is not part of this path.
    public OkHttpClient getPendingFriendRequests(int friendsByPage, int pageId, String tag) {
        OkHttpClient okHttpClient;
        try {
            Builder builder = new Builder();
            builder.scheme(BASE_SCHEME)
                    .authority(BASE_URL)
                    .appendPath(ENDPOINT_GET_PENDING_FRIEND_REQUESTS.replace("{friendsByPage}", String.valueOf(friendsByPage))
                            .replace("{pageId}", String.valueOf(pageId)));
            String requestURL = urlDecode(builder.build().toString());
            CLog.i("GameSdk", "--- Request: " + requestURL);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    public OkHttpClient searchUser(String xplayerName, String tag) {
        OkHttpClient okHttpClient;
        try {
            Builder builder = new Builder();
            builder.scheme(BASE_SCHEME)
                    .authority(BASE_URL)
                    .appendPath(ENDPOINT_COMMUNITY_SEARCH.replace("{loginId}", Uri.encode(xplayerName)));
            String requestURL = urlDecode(builder.build().toString());
            CLog.i("GameSdk", "--- Request: " + requestURL);
            okHttpClient = HttpManager.getInstance(mContext).doAsyncRequest(requestURL, tag);
        } catch (Exception e) {
            CLog.e("GameSdk", e.getMessage());
            okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        }
        return okHttpClient;
    }

    /** COMMON **/

    public void cancelRequest(final String tag) {
        // The client is fetched here only to check that it is non-null. The thread fetches it
        // again, so the cancel acts on whatever getOkHttp returns at that moment.
        OkHttpClient okHttpClient = HttpManager.getInstance(mContext).getOkHttp();
        if (okHttpClient != null) {
            // The cancel runs on a new thread, so this method returns before it finishes. OkHttp
            // 2's cancel(tag) stops every queued or running call that carries that tag.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpManager.getInstance(mContext).getOkHttp().cancel(tag);
                }
            }).start();
        }
    }

    /* PRIVATE */

    private String buildURL(String api) {
        String URL;
        // Shared builder for endpoints without placeholders. The slashes in the authority and
        // endpoint come out escaped, for example ...%2Fgameplay/user%2Flogin, and decoding turns
        // that back into .../gameplay/user/login before it is logged and returned.
        Builder builder = new Builder();
        builder.scheme(BASE_SCHEME)
                .authority(BASE_URL)
                .appendPath(api);
        URL = urlDecode(builder.build().toString());
        CLog.i("GameSdk", "--- Request: " + URL);
        return URL;
    }


    private static String urlDecode(String temp) {
        String url;
        try {
            // Decodes every percent escape in the whole URL and also turns + into a space, as
            // URLDecoder does for form data. UTF-8 support is guaranteed by Java, so the null
            // branch below is not reached for this charset.
            url = URLDecoder.decode(temp, "utf-8");
        } catch (UnsupportedEncodingException e) {
            CLog.e("GameSdk", e.toString());
            url = null;
        }
        return url;
    }

    @SuppressWarnings("SameParameterValue")
    private static String urlEncoder(String temp) {
        String url;
        try {
            // Form-encodes with UTF-8, writing a space as + rather than %20, and returns null only
            // if the charset were unavailable.
            url = URLEncoder.encode(temp, "utf-8");
        } catch (UnsupportedEncodingException e) {
            CLog.e("GameSdk", e.toString());
            url = null;
        }
        return url;
    }

}
