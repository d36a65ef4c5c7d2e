package com.galdano.sdk.managers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdano.sdk.R;

/** The error panel a screen shows when its content can't load: a message and a retry. */
public class ErrorManager {

    public interface ErrorListener {
        void proceed();
    }

    private final Context context;

    private ErrorManager(Context context) {
        this.context = context;
    }

    public static ErrorManager getInstance(Context context) {
        return new ErrorManager(context);
    }

    /** Fills and shows the panel; its retry hides it and calls the listener. */
    public void displayErrorScreen(final RelativeLayout errorScreen, final ErrorListener listener) {
        errorScreen.removeAllViews();
        View panel = LayoutInflater.from(context).inflate(R.layout.error_screen, errorScreen, true);
        ((TextView) panel.findViewById(R.id.errorMessage)).setText(PrivateManager.isOnline
                ? R.string.error_request_failed : R.string.error_no_internet_signal);
        panel.findViewById(R.id.tryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorScreen.setVisibility(View.GONE);
                listener.proceed();
            }
        });
        errorScreen.setVisibility(View.VISIBLE);
    }
}
