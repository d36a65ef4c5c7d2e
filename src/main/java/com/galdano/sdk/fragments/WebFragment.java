package com.galdano.sdk.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galdano.sdk.R;
import com.galdano.sdk.helpers.DialogHelper;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.managers.GaldanoApiClient;
import com.galdano.sdk.models.responses.AboutResponse;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.utils.CLog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Shows either a fixed URL from the arguments or, for the About section, a URL fetched from the
 * server and delivered through EventBus. Every page load carries the FROM-WEBVIEW header.
 */
public class WebFragment extends BaseFragment {
    public static final String TAG = WebFragment.class.getSimpleName();

    private String pageTitle;
    private ProgressBar loader;
    private WebView webView;
    private String URL = null;
    private String endpoint = null;
    private View rootView;
    HashMap<String, String> headers = new HashMap<String, String>();

    /**
     * Instantiate a new WebFragment with basic data.
     *
     * @param args Initial arguments to create the new fragment.
     * @return A new instance of WebFragment
     */
    public static WebFragment newInstance(Bundle args) {
        WebFragment myFragment = new WebFragment();
        if (args != null) {
            myFragment.setArguments(args);
        }
        return myFragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The game name is only the fallback; when arguments exist, the title argument replaces
        // it, even with null if that key is missing.
        pageTitle = GaldanoApiClient.getGameName();
        if (getArguments() != null) {
            pageTitle = getArguments().getString("com.galdano.sdk.ARG_PAGE_TITLE");
            URL = getArguments().getString("com.galdano.sdk.ARG_URL");
            endpoint = getArguments().getString("com.galdano.sdk.ARG_SECTION");
        }

        rootView = inflater.inflate(R.layout.webview, container, false);
        webView = (WebView) rootView.findViewById(R.id.webView);
        loader = (ProgressBar)rootView.findViewById(R.id.loader);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        // With the wide viewport, the lowest initial scale opens the page zoomed out to its full
        // width.
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // This must be in the map before the first load, since every later link reuses the same
        // map.
        headers.put("FROM-WEBVIEW", "true");

        if(URL!=null){
            CLog.i("SdkApp", "Load URL: " + URL);
            webView.loadUrl(URL,headers);
        }else{

            // Registration is only needed when the URL comes from the server. The check avoids
            // registering twice when the view is created again.
            if(!EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().register(this);
            }

            // Only the About section starts a request; its reply arrives in onEventMainThread.
            if (RequestManager.ENDPOINT_ABOUT.equals(this.endpoint)) {
                //Send tracking
                AnalyticsManager.trackPageView(this.getActivity().getApplicationContext(), AnalyticsManager.GA_PAGE_ABOUT);
                RequestManager.getInstance(this.getActivity().getApplicationContext()).about(this.endpoint);
            }

        }

        // This stays visible until onPageFinished hides it.
        loader.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        FrameManager.getInstance().setToolbarTitle(pageTitle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering and cancelling with the view keeps a late reply from loading into a
        // destroyed one; a new view registers and requests again.
        EventBus.getDefault().unregister(this);

        if (this.endpoint != null) {
            RequestManager.getInstance(this.getActivity().getApplicationContext()).cancelRequest(this.endpoint);
        }

    }

    /**
     * Handles a back button press: deals with an open drawer first, otherwise goes back in the web view history.
     *
     * @return True if it managed the event, False if not.
     */

    @Override
    public boolean managedBackButton() {
        boolean managed = true;

        if (FrameManager.getInstance().isDrawerOpen()) {
            FrameManager.getInstance().changeDrawerLockMode(0, false, true);
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            // Returning false leaves the back press to the caller.
            managed = false;
        }

        return managed;
    }

    /**
     * Class to manage web view
     */

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Reloading every link through loadUrl makes each navigation carry the headers.
            // Returning true stops the WebView from loading the same URL again on its own.
            view.loadUrl(url,headers);
            return true;
        }

        public void onPageFinished (WebView view, String url){
            super.onPageFinished(view,url);

            loader.setVisibility(View.GONE);
        }
    }


    /**
     * Manages the response of the request and loads the received URL.
     *
     * @param response Response from the server, containing the AboutResponse object.
     */

    public void onEventMainThread(AboutResponse response) {
        // EventBus calls this on the main thread, which the WebView and the dialog need.
        CLog.i("SdkApp", "onEvent callback received: AboutResponse");

        //Check if the response is well formed and it was ok.
        if (BaseResponse.isOkAndWellFormed(response)) {

            CLog.i("SdkApp", "Load URL: " + URL);
            // On success the response message holds the URL to load.
            webView.loadUrl(response.getMessage(),headers);
        } else {
            //Check if we received an error message. If so print that one.
            String message = (response != null) ? (response.getMessage()) : (getString(R.string.error_request_failed));
            DialogHelper.showErrorMessage(getActivity(), null, message);
        }
    }
}
