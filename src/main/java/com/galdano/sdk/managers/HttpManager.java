/*
 * Sends the SDK's JSON requests over one shared OkHttp client, either queued on OkHttp's threads
 * or run on the calling thread. Public entry points build a Request through buildRequest, which
 * adds session and device headers and tags it with the caller's identifier, then hand it to the
 * private async or sync runner. The async runner returns no data: outcomes become a BaseResponse
 * passed to DataManager.sendAsyncResponse, keyed by the tag's string and the URL. Cancelled calls
 * are only logged, and 401 replies are broadcast as unauthorized instead. The sync runner returns
 * its BaseResponse directly.
 */
package com.galdano.sdk.managers;

import android.content.Context;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.galdano.sdk.GaldanoActivity;
import com.galdano.sdk.R;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.helpers.ScreenHelpers;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.utils.CLog;
import com.galdano.sdk.utils.Connectivity;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class HttpManager {

    public static final MediaType MEDIA_TYPE_FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * buildRequest gives every POST, PUT and DELETE body this type, so params is expected to be
     * JSON text.
     */
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    public static final String REQUEST_METHOD_GET = "GET";
    public static final String REQUEST_METHOD_POST = "POST";
    public static final String REQUEST_METHOD_PUT = "PUT";
    public static final String REQUEST_METHOD_DELETE = "DELETE";

    /**
     * Each timeout is in seconds and is read only by the constructor when the client is built.
     */
    public final int REQUEST_CONNECT_TIME_OUT = 45;
    public final int REQUEST_WRITE_TIME_OUT = 45;
    public final int REQUEST_READ_TIME_OUT = 45;


    private OkHttpClient okHttpClient;
    private Context mContext;

    private static HttpManager mInstance = null;


    private HttpManager(Context context) {
        mContext = context;
        okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(REQUEST_CONNECT_TIME_OUT, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(REQUEST_WRITE_TIME_OUT, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(REQUEST_READ_TIME_OUT, TimeUnit.SECONDS);
    }

    /**
     * The first caller's Context is kept for the life of the process; later calls ignore their
     * argument and get the same client.
     */
    public static HttpManager getInstance(Context mContext) {

        if (mInstance == null)
            mInstance = new HttpManager(mContext);

        return mInstance;
    }

    /**
     * header() replaces any earlier value with the same name. Authorization is sent only while the
     * session is valid. Any state other than Wi-Fi, including no connection, is reported as
     * MOBILE.
     */
    private Request.Builder addHeaders(Request.Builder requestBuilder) {

        if (SessionManager.getInstance().isSessionValid())
            requestBuilder.header("Authorization", SessionManager.getInstance().getSession().getToken());

        requestBuilder.header("UDID", Helpers.getUid(mContext));
        requestBuilder.header("GAMEID", GaldanoApiClient.getGameId());
        requestBuilder.header("DPI", ScreenHelpers.getDeviceDpi(mContext));
        requestBuilder.header("CONNECTION_TYPE", Connectivity.isConnectedWifi(mContext) ? "WIFI" : "MOBILE");
        requestBuilder.header("Accept-Language", Helpers.getDeviceLocale());
        return requestBuilder;
    }


    /**
     * A method other than the four constants matches neither branch, so the builder keeps its
     * default GET. For POST, PUT and DELETE a null params becomes an empty JSON body, so these
     * always carry a body. The tag is what the async callbacks turn into a routing key through
     * toString().
     */
    public Request buildRequest(String URL, String method, String params, Object requestIdentifier) {

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder = addHeaders( requestBuilder );
        requestBuilder.tag(requestIdentifier);

        if (method.equals(REQUEST_METHOD_POST) || method.equals(REQUEST_METHOD_PUT) || method.equals(REQUEST_METHOD_DELETE))
            requestBuilder.method(method, RequestBody.create(MEDIA_TYPE_JSON, params == null ? "" : params));
        else if (method.equals(REQUEST_METHOD_GET))
            requestBuilder.get();

        return requestBuilder.url(URL).build();
    }

    /**
     * The value returned here is the shared client rather than a handle for this one call.
     */
    public OkHttpClient doAsyncRequest(String URL, Object requestIdentifier) {
        return doAsyncRequest(buildRequest(URL, REQUEST_METHOD_GET, null, requestIdentifier));
    }

    public OkHttpClient doAsyncRequest(String URL, String method, String params, Object requestIdentifier) {
        return doAsyncRequest(buildRequest(URL, method, params, requestIdentifier));
    }

    public BaseResponse doSyncRequest(String URL, Object requestIdentifier) {
        return doSyncRequest(buildRequest(URL, REQUEST_METHOD_GET, null, requestIdentifier));
    }


    private OkHttpClient doAsyncRequest(final Request request) {

        // When offline, no network call is made and the caller's listener gets a 408 reply at
        // once.
        if(!PrivateManager.isOnline) {
            DataManager.sendAsyncResponse(request.tag().toString(), request.urlString(), new BaseResponse(mContext, 408, null));
            return okHttpClient;
        }

        // Callbacks run on an OkHttp worker thread, not on the caller's thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                CLog.e("GameSdk","Request failure");

                // Cancellation is recognised only by the exception text containing "cancel" in any
                // case. Such failures produce no reply, so a cancelled caller hears nothing.
                if (e == null || e.getMessage() == null || e.getMessage().toLowerCase().indexOf("cancel") == -1) {
                    CLog.e("GameSdk",e.getMessage());

                    // Unknown host or socket timeout maps to 408, a refused connection to 500, and
                    // any other I/O failure to 400.
                    if (e instanceof UnknownHostException || e instanceof SocketTimeoutException) {
                        DataManager.sendAsyncResponse(request.tag().toString(), request.urlString(),
                                new BaseResponse(mContext, 408, null));
                    } else if (e instanceof ConnectException) {
                        DataManager.sendAsyncResponse(request.tag().toString(), request.urlString(),
                                new BaseResponse(mContext, 500, null));
                    } else {
                        DataManager.sendAsyncResponse(request.tag().toString(), request.urlString(),
                                new BaseResponse(mContext, 400, null));
                    }
                } else {
                    CLog.w("GameSdk","Request was cancelled by developer");
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    String body = response.body().string();
                    CLog.i("GameSdk","Request (code:" + response.networkResponse().code() + ") response: " + body);

                    // A body that is not a JSON object throws here and is turned into a 400 reply
                    // by the catch below.
                    JSONObject resultJson = new JSONObject(body);

                    // A 401 goes to a broadcast instead of sendAsyncResponse, so the listener
                    // keyed by this tag gets no reply.
                    if(response.networkResponse().code() == 401) {
                        // Falls back to the localized invalid-credentials text when the body has
                        // no description or an empty one.
                        String errorMessage = (resultJson == null || resultJson.optString("description").isEmpty()) ?
                                mContext.getString(R.string.error_invalid_user_credentials) : resultJson.optString("description");
                        DataManager.onResponseErrorBroadcast(mContext, GaldanoActivity.BROADCAST_UNAUTHORIZED, errorMessage);
                    } else {
                        // The HTTP code is dropped and the status comes from the body. For
                        // example, HTTP 500 with {"status":500,"message":"x"} gives
                        // BaseResponse(500,"x"). The isNull check keeps an explicit JSON null from
                        // becoming the text "null".
                        BaseResponse responseObject = new BaseResponse(resultJson.optInt("status"), resultJson.isNull("message") ? null : resultJson.optString("message"));
                        DataManager.sendAsyncResponse(request.tag().toString(), request.urlString(), responseObject);
                    }

                } catch (Exception e) {
                    CLog.e("GameSdk","Request response parsing error: " + e.toString());
                    DataManager.sendAsyncResponse(request.tag().toString(), request.urlString(), new BaseResponse(mContext, 400, null));
                }
            }
        });

        return okHttpClient;
    }

    /**
     * Blocks the calling thread until the call finishes, so on Android it must not run on the main
     * thread.
     */
    private BaseResponse doSyncRequest(Request request) {
        BaseResponse responseObject = null;

        if(!PrivateManager.isOnline) {
            responseObject = new BaseResponse(408, mContext.getString(R.string.error_no_internet_signal));
        } else {
            try {

                Response response = okHttpClient.newCall(request).execute();
                // Only a 2xx reply has its body parsed. Any other code keeps the HTTP code and
                // pairs it with a generic failure message.
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    CLog.i("GameSdk","Request (code:" + response.networkResponse().code() + ") response: " + body);

                    JSONObject resultJson = new JSONObject(body);
                    responseObject = new BaseResponse(resultJson.optInt("status"), resultJson.isNull("message") ? null : resultJson.optString("message"));
                } else {
                    // Closing the unread body releases the connection back to the client.
                    response.body().close();
                    responseObject = new BaseResponse(response.networkResponse().code(), mContext.getString(R.string.error_request_failed));
                }

            } catch (Exception e) {
                CLog.e("GameSdk",e.getMessage());
                // Any exception, including a non-JSON body, becomes a 400 reply, so this method
                // never returns null when online.
                responseObject = new BaseResponse(mContext, 400, null);
            }
        }

        return responseObject;
    }


    public OkHttpClient getOkHttp() {
        return okHttpClient;
    }

}
