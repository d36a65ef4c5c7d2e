/*
 * Host activity of the SDK. onCreate creates the SDK singletons, registers for the unauthorized
 * broadcast, binds the Play billing service into IabManager and asks for a push registration id.
 * On first creation it shows either the game or the landing screen, depending on the stored
 * session. Back presses go first to the registered back-button observers. Purchase results from
 * the Play dialog are read here and handed to IabManager's listener, and onDestroy removes the
 * receiver and undoes the billing bind.
 */
package com.galdano.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.galdano.sdk.fragments.DrawerMenuFragment;
import com.galdano.sdk.gcm.GcmUtil;
import com.galdano.sdk.helpers.ScreenHelpers;
import com.galdano.sdk.interfaces.observers.ObserverBackButton;
import com.galdano.sdk.managers.DataManager;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.GaldanoApiClient;
import com.galdano.sdk.managers.GameManager;
import com.galdano.sdk.managers.IabManager;
import com.galdano.sdk.managers.PrivateManager;
import com.galdano.sdk.managers.ScreenManager;
import com.galdano.sdk.managers.SessionManager;
import com.galdano.sdk.models.BaseModel;
import com.galdano.sdk.models.IabBundle;

/**
 * The SDK's host: a toolbar with the games filter, the drawer menu, a frame for the SDK's screens and one for
 * the game. It starts the SDK; without a session it shows the landing screen, with one the game.
 */
public class GaldanoActivity extends AppCompatActivity {

    /**
     * Action of the broadcast that ends the session; its intent carries the message shown before
     * the logout.
     */
    public static final String BROADCAST_UNAUTHORIZED = "com.galdano.sdk.BROADCAST_UNAUTHORIZED";
    /**
     * The purchase flow must use this request code for onActivityResult to pick up its result.
     */
    public static final int REQUEST_PURCHASE = 1001;

    private final BroadcastReceiver unauthorizedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(GaldanoActivity.this, intent.getStringExtra(DataManager.EXTRA_MESSAGE), Toast.LENGTH_LONG).show();
            SessionManager.getInstance().logout(GaldanoActivity.this, false);
        }
    };

    /**
     * Records whether bindService succeeded, so onDestroy unbinds only a connection that was
     * bound; unbinding one that was never bound throws.
     */
    private boolean billingBound;

    private final ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // IabManager's service is set only while the connection is up, so it is null before
            // the first connect and after a disconnect.
            IabManager.getInstance().mService = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            IabManager.getInstance().mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.galdano_activity);
        // The client and FrameManager are created first, because the code below calls
        // FrameManager.getInstance().
        GaldanoApiClient.createInstance(this);
        ScreenHelpers.initImageLoader(getApplicationContext());
        FrameManager.createInstance(this);
        registerReceiver(unauthorizedReceiver, new IntentFilter(BROADCAST_UNAUTHORIZED));

        // IabManager holds the same connection object that this activity binds and unbinds.
        IabManager.getInstance().mServiceConn = billingConnection;
        billingBound = bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                billingConnection, Context.BIND_AUTO_CREATE);

        // Push registration is requested only when the Play services check passes.
        if (GcmUtil.getInstance().checkPlayServices(this)) {
            GcmUtil.getInstance().requestGcmRegistrationId(getApplicationContext());
        }

        // Runs only on first creation; after a recreation the fragment manager restores the
        // fragments, and replacing them again would reset the screens.
        if (savedInstanceState == null) {
            // commitNow attaches the drawer synchronously, so it is in place before the game or
            // landing screen loads.
            getSupportFragmentManager().beginTransaction().replace(R.id.drawerFrame, DrawerMenuFragment.newInstance(null)).commitNow();
            if (SessionManager.getInstance().isSessionValid()) {
                FrameManager.getInstance().loadGame(false);
            } else {
                ScreenManager.loadFragment(this, ScreenManager.ScreenItem.SCREEN_LANDING, null, false);
                // With no session, game play is stopped and the drawer is closed and locked.
                GameManager.stopGamePlay(FrameManager.ActiveFrame.GALDANO, DrawerMenuFragment.DrawerAction.CLOSED_LOCKED);
            }
        }
    }

    /** The started screens take a back press first; when none does, the activity's own handling runs. */
    @Override
    public void onBackPressed() {
        for (ObserverBackButton observer : PrivateManager.backButtonSubject.getObservers()) {
            if (observer.managedBackButton()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /** The Play purchase dialog's answer goes to IabManager: the purchase read from it, or the error. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IabManager iab = IabManager.getInstance();
        if (requestCode == REQUEST_PURCHASE && iab.iabPurchaseItemListener != null) {
            // Success needs RESULT_OK, an intent and a RESPONSE_CODE of 0, where a missing extra
            // also counts as 0; RESULT_OK with code 1, for example, goes to onError.
            if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", 0) == 0) {
                // The parsed purchase is stored on IabManager before onSuccess so the listener can
                // read it there.
                iab.iabBundle = BaseModel.gson.fromJson(data.getStringExtra("INAPP_PURCHASE_DATA"), IabBundle.class);
                iab.iabPurchaseItemListener.onSuccess();
            } else {
                iab.iabPurchaseItemListener.onError(getString(R.string.error_iab_purchasing_item));
            }
            // A purchase result ends here and is not passed to super; other results reach super,
            // which dispatches them to fragments.
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onCreate; the billing unbind depends on billingBound.
        unregisterReceiver(unauthorizedReceiver);
        if (billingBound) {
            unbindService(billingConnection);
        }
        super.onDestroy();
    }
}
