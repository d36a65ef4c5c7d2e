/*
 * Offers one bundle from the arguments for purchase, either through IabManager's in-app billing at
 * its money price or from the user's stored balance at its AxPrice, and links to a redeem-code web
 * page. While a purchase or balance fetch runs, showLoader() sets isCancelable to false, which
 * blocks the close button and the back key. lockScreenOrientation() pins the current orientation
 * for the same span. The balance and the redeem URL are requested through RequestManager and
 * arrive as EventBus events on the onEventMainThread handlers. dismiss() unregisters, cancels
 * those requests and clears the listener. isCancelable, isBalanceUpdated, redeemUrl and
 * screenOrientation are static, so every instance shares them.
 */
package com.galdano.sdk.dialogs;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdano.sdk.R;
import com.galdano.sdk.fragments.DrawerMenuFragment;
import com.galdano.sdk.helpers.DataHelper;
import com.galdano.sdk.helpers.DialogHelper;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.helpers.ScreenHelpers;
import com.galdano.sdk.interfaces.ConfirmationDialogListener;
import com.galdano.sdk.interfaces.OnPurchaseListener;
import com.galdano.sdk.interfaces.OnSingleClickListener;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.GameManager;
import com.galdano.sdk.managers.IabManager;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.managers.ScreenManager;
import com.galdano.sdk.managers.SessionManager;
import com.galdano.sdk.models.Session;
import com.galdano.sdk.models.UserPrivate;
import com.galdano.sdk.models.GaldanoBundle;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.RedeemUrlResponse;
import com.galdano.sdk.models.responses.UserBalanceResponse;
import com.galdano.sdk.utils.CLog;

import de.greenrobot.event.EventBus;

public class BuyBundleDialog extends DialogFragment {
    /**
     * Static, so shared by all instances; onCreate resets it to true and showLoader sets it to the
     * opposite of the loader's visibility.
     */
    private static boolean isCancelable;
    /**
     * Set after a successful balance response and cleared in unregisterAndCancelRequests; onResume
     * fetches the balance only while it is false.
     */
    private static boolean isBalanceUpdated;
    /**
     * Kept across dialogs: onCreate requests it only while it is null, and a failed response sets
     * it back to null.
     */
    private static String redeemUrl;

    /**
     * Optional caller callback that hears each purchase outcome; it is cleared on dismiss.
     */
    private OnPurchaseListener onPurchaseListener;

    private GaldanoBundle bundle;

    /**
     * Balance shown to the user and compared with the bundle's AxPrice; it starts from the session
     * and is replaced by each successful balance response.
     */
    private long balance;

    private TextView title;
    private ImageButton dismiss;
    private ProgressBar loader;

    private TextView bundlePriceInMoney;
    private Button buyWithGoogle;

    private TextView bundlePriceInAxcash;
    private Button buyWithAxcash;

    private TextView currentBalance;
    private Button redeem;

    /**
     * Orientation read when the screen was last locked; only lockScreenOrientation uses it.
     */
    private static int screenOrientation;

    public static BuyBundleDialog newInstance(Bundle args) {
        BuyBundleDialog myDialog = new BuyBundleDialog();
        if (args != null) {
            myDialog.setArguments(args);
        }

        return myDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Because the flag is static, a new dialog resets it in case an earlier one was dismissed
        // while loading.
        isCancelable = true;

        if (getArguments() != null) {
            bundle = getArguments().getParcelable("com.galdano.sdk.ARG_BUNDLE");

            // The redeem URL is fetched once and then reused by later dialogs for as long as it
            // stays non-null.
            if (redeemUrl == null) {
                requestRedeemUrl();
            }
        } else {
            // Without arguments there is no bundle: the dialog is dismissed at once and
            // onCreateView returns null.
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does nothing, so the dialog closes only through the close button, the
        // back key, a redeem or a caller, and the first two are gated by isCancelable.
        getDialog().setCanceledOnTouchOutside(false);

        // A dialog without arguments has no bundle to show; onCreate has already dismissed it.
        if (bundle == null) {
            return null;
        }

        // Without a valid session the balance is 0, so any bundle with a positive AxPrice is
        // refused until a balance response arrives.
        if (SessionManager.getInstance().isSessionValid()) {
            balance = SessionManager.getInstance().getSession().getUser().getBalance();
        } else {
            balance = 0;
        }

        View view = inflater.inflate(R.layout.dialog_buy_bundle, container, false);

        title = view.findViewById(R.id.title);
        // Html.fromHtml renders markup in the formatted string resources; the bundle description
        // fills the title's placeholder.
        title.setText(Html.fromHtml(getString(R.string.bundles_purchase_dialog_title, bundle.getDescription())));

        dismiss = view.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Ignored while the loader is showing.
                if (isCancelable) {
                    BuyBundleDialog.this.dismiss();
                }
            }
        });

        loader = view.findViewById(R.id.loader);

        currentBalance = view.findViewById(R.id.currentBalance);
        currentBalance.setText(Html.fromHtml(getString(R.string.bundles_purchase_dialog_current_balance, balance)));

        redeem = view.findViewById(R.id.redeem);
        redeem.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Uses the static URL if this or an earlier dialog fetched it; if it has not
                // arrived yet or its fetch failed, an error is shown instead.
                if (redeemUrl != null) {
                    // Gameplay is stopped and the web view screen is loaded with the URL, a title
                    // and a visible toolbar before this dialog closes.
                    GameManager.stopGamePlay(FrameManager.ActiveFrame.GALDANO, DrawerMenuFragment.DrawerAction.CLOSED);

                    Bundle argumentsToSend = new Bundle();
                    argumentsToSend.putString("com.galdano.sdk.ARG_URL", redeemUrl);
                    argumentsToSend.putString("com.galdano.sdk.ARG_PAGE_TITLE", getString(R.string.bundles_purchase_dialog_redeem_code_title));
                    argumentsToSend.putBoolean("com.galdano.sdk.ARG_SHOW_TOOLBAR", true);

                    ScreenManager.loadFragment(getActivity(), ScreenManager.ScreenItem.SCREEN_WEB_VIEW, argumentsToSend, false);

                    BuyBundleDialog.this.dismiss();
                } else {
                    DialogHelper.showErrorMessage(getActivity(), null, getString(R.string.bundles_purchase_dialog_redeem_code_url_not_found));
                }
            }
        });

        bundlePriceInMoney = view.findViewById(R.id.bundlePriceInMoney);
        // The money price is passed through DataHelper.roundFloat and shown together with the
        // bundle's currency.
        bundlePriceInMoney.setText(
                Html.fromHtml(
                        getString(R.string.bundles_purchase_dialog_buy_with_google_play_price,
                                DataHelper.roundFloat(bundle.getPrice()),
                                bundle.getCurrency()
                        )
                )
        );

        buyWithGoogle = view.findViewById(R.id.buyWithGoogle);
        buyWithGoogle.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Both stay on until either listener method runs, and each of those methods turns
                // both off.
                showLoader(true);
                lockScreenOrientation(true);

                // Start the purchase process
                IabManager.getInstance().purchaseItemUsingIab(getActivity(), bundle, new OnPurchaseListener() {
                    @Override
                    public void onSuccess(GaldanoBundle item) {
                        // On success the caller is told before the info message is shown; on error
                        // it is told after.
                        if (onPurchaseListener != null) {
                            onPurchaseListener.onSuccess(item);
                        }

                        DialogHelper.showInfoMessage(
                                getActivity(),
                                null,
                                getString(R.string.bundles_purchase_dialog_purchase_with_google_play_successful, bundle.getTitle())
                        );

                        showLoader(false);
                        lockScreenOrientation(false);
                    }

                    @Override
                    public void onError(String message) {
                        DialogHelper.showErrorMessage(
                                getActivity(),
                                null,
                                getString(R.string.bundles_purchase_dialog_purchase_with_google_play_failed, message)
                        );

                        showLoader(false);
                        lockScreenOrientation(false);

                        if (onPurchaseListener != null) {
                            onPurchaseListener.onError(message);
                        }
                    }
                });
            }
        });

        bundlePriceInAxcash = view.findViewById(R.id.bundlePriceInAxcash);
        bundlePriceInAxcash.setText(Html.fromHtml(getString(R.string.bundles_purchase_dialog_buy_with_galdano_price, bundle.getAxPrice())));

        buyWithAxcash = view.findViewById(R.id.buyWithAxcash);
        buyWithAxcash.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Only a balance at least equal to the price can pay: with a price of 500, a
                // balance of 500 asks for confirmation, while a balance of 499 shows the
                // not-enough-balance error.
                if (bundle.getAxPrice() <= balance) {
                    // The confirmation's proceed() starts the balance purchase, and its cancel()
                    // leaves this dialog as it was.
                    DialogHelper.showConfirmationDialog(
                            getActivity(),
                            0,
                            null,
                            getString(R.string.bundles_purchase_dialog_buy_with_galdano_confirmation),
                            true,
                            DialogHelper.DIALOG_STYLE_WARNING,
                            new ConfirmationDialogListener() {
                                @Override
                                public void proceed() {
                                    showLoader(true);
                                    lockScreenOrientation(true);

                                    IabManager.getInstance().purchaseItemUsingBalance(bundle, new OnPurchaseListener() {
                                        @Override
                                        public void onSuccess(GaldanoBundle item) {
                                            if (onPurchaseListener != null) {
                                                onPurchaseListener.onSuccess(item);
                                            }

                                            DialogHelper.showInfoMessage(
                                                    getActivity(),
                                                    null,
                                                    getString(R.string.bundles_purchase_dialog_purchase_with_galdano_successful, item.getTitle())
                                            );

                                            showLoader(false);
                                            lockScreenOrientation(false);

                                            // A balance purchase changes the stored balance, so it
                                            // is fetched again; requestUserBalance shows the
                                            // loader until that response arrives.
                                            requestUserBalance();
                                        }

                                        @Override
                                        public void onError(String message) {
                                            DialogHelper.showErrorMessage(
                                                    getActivity(),
                                                    null,
                                                    getString(R.string.bundles_purchase_dialog_purchase_with_galdano_failed, message)
                                            );

                                            showLoader(false);
                                            lockScreenOrientation(false);

                                            if (onPurchaseListener != null) {
                                                onPurchaseListener.onError(message);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void cancel() {
                                    // Nothing to do here
                                }
                            }
                    );
                } else {
                    DialogHelper.showErrorMessage(getActivity(), null, getString(R.string.bundles_purchase_dialog_buy_with_galdano_not_enough_balance));
                }
            }
        });

        // Returns true for every key, so all keys are consumed; back closes the dialog only while
        // isCancelable is true, and the other keys have no effect.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (isCancelable) {
                        BuyBundleDialog.this.dismiss();
                    } else {
                        return true;
                    }
                }

                return true;
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Width follows the current orientation on each resume, full in portrait and content-sized
        // in landscape; the height always wraps to content.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ScreenHelpers.isLandscape(getActivity().getApplicationContext()) ?
                ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);

        // The balance is fetched once per dialog, one with a bundle to buy. dismiss() clears the
        // flag so the next dialog fetches again.
        if (!isBalanceUpdated && bundle != null) {
            requestUserBalance();
        }
    }

    @Override
    public void dismiss() {
        // Runs the framework dismissal first, then unregisters from EventBus, cancels the pending
        // requests and resets the shared state so the next dialog starts fresh.
        super.dismiss();

        unregisterAndCancelRequests();
    }

    /**
     * Loader visibility and cancelability are always opposite.
     */
    private void showLoader(boolean show) {
        isCancelable = !show;
        loader.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void requestRedeemUrl() {
        // EventBus rejects a second registration of the same subscriber, so both request methods
        // check first; each response then reaches the matching onEventMainThread handler.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        RequestManager.getInstance(getActivity().getApplicationContext()).getRedeemUrl(RequestManager.ENDPOINT_GET_REDEEM_URL);
    }

    public void requestUserBalance() {
        // The loader also blocks closing, and onEventMainThread(UserBalanceResponse) hides it
        // again on both outcomes.
        showLoader(true);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        RequestManager.getInstance(getActivity().getApplicationContext()).getUserBalance(RequestManager.ENDPOINT_USER_BALANCE);
    }

    public void unregisterAndCancelRequests() {
        // Besides the two fetches, a pending purchase-with-balance request is cancelled too.
        EventBus.getDefault().unregister(this);

        RequestManager.getInstance(getActivity().getApplicationContext()).cancelRequest(RequestManager.ENDPOINT_GET_REDEEM_URL);
        RequestManager.getInstance(getActivity().getApplicationContext()).cancelRequest(RequestManager.ENDPOINT_USER_BALANCE);
        RequestManager.getInstance(getActivity().getApplicationContext()).cancelRequest(RequestManager.ENDPOINT_PURCHASE_BUNDLE_WITH_AXC);

        // Reset so the next dialog's onResume fetches the balance again; dropping the listener
        // stops this dialog's callback from reaching the caller afterwards.
        isBalanceUpdated = false;
        onPurchaseListener = null;
    }

    private void lockScreenOrientation(boolean lock) {
        if (lock) {
            // Only landscape and portrait are pinned; any other configuration value leaves the
            // requested orientation unchanged.
            screenOrientation = getActivity().getResources().getConfiguration().orientation;

            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            // Unlocking does not restore an earlier requested orientation; it always switches to
            // full-sensor rotation.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    public void setOnPurchaseListener(OnPurchaseListener onPurchaseListener) {
        this.onPurchaseListener = onPurchaseListener;
    }

    /**
     * EventBus delivers methods named onEventMainThread on the main thread, so the views can be
     * updated directly here.
     */
    public void onEventMainThread(UserBalanceResponse response) {
        CLog.i("Axeso5", "onEvent callback received: UserBalanceResponse");

        if (BaseResponse.isOkAndWellFormed(response)) {
            CLog.i("Axeso5", "The new user balance is: " + response.getMessage());

            Session session = SessionManager.getInstance().getSession();

            UserPrivate user = session.getUser();
            // The message is parsed as a long and stored in both the field and the session user: a
            // message of "1200" sets balance to 1200, saves the session and relabels the current
            // balance. A non-numeric message makes Long.valueOf throw NumberFormatException.
            user.setBalance(balance = Long.valueOf(response.getMessage()));
            session.setUser(user);

            SessionManager.getInstance().saveSession(session);

            currentBalance.setText(Html.fromHtml(getString(R.string.bundles_purchase_dialog_current_balance, balance)));
            isBalanceUpdated = true;
        } else {
            // On a failed or null response the error shows the response message, or an empty
            // string when there is no response, and the shown balance is kept.
            DialogHelper.showErrorMessage(
                    getActivity(),
                    null,
                    getString(R.string.bundles_purchase_dialog_error_fetching_user_balance, (response != null ? response.getMessage() : ""))
            );
        }

        // Runs on both branches, so every balance response ends the loader and re-allows closing.
        showLoader(false);
    }

    public void onEventMainThread(RedeemUrlResponse response) {
        CLog.i("Axeso5", "onEvent callback received: RedeemUrlResponse");

        // A good response caches the URL for this and later dialogs; a bad one clears it, so
        // redeem then reports it missing.
        if (BaseResponse.isOkAndWellFormed(response)) {
            CLog.i("Axeso5", "Redeem URL: " + response.getMessage());

            redeemUrl = response.getMessage();
        } else {
            redeemUrl = null;
        }
    }
}
