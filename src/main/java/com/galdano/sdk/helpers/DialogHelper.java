/*
 * Shows modal alert dialogs, either with a single OK button or with Yes and No buttons, inside a
 * custom inflated layout whose header, separator and body colours follow a style constant. The
 * public overloads fill in defaults such as icon 0 and cancelable true, then route to showMessage
 * or showConfirmationDialog. Each of those builds the content with buildMessageView and then
 * attaches its buttons. Title and message are rendered as HTML. A null activity or message makes
 * every entry point return without showing anything.
 */
package com.galdano.sdk.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdano.sdk.R;
import com.galdano.sdk.interfaces.ConfirmationDialogListener;

public class DialogHelper {

    /**
     * Style codes passed to the colour getters; any value other than these three falls through to
     * the info colours.
     */
    public static final int DIALOG_STYLE_ERROR = 0x0;
    public static final int DIALOG_STYLE_WARNING = 0x1;
    public static final int DIALOG_STYLE_INFO = 0x2;

    // OK Dialogs

    public static void showInfoMessage(Activity activity, @Nullable String title, String message, boolean cancelable) {
        // Icon 0 is the "no icon" marker that buildMessageView checks for.
        showMessage(activity, 0, title, message, cancelable, DIALOG_STYLE_INFO);
    }

    public static void showInfoMessage(Activity activity, @Nullable String title, String message) {
        showMessage(activity, 0, title, message, true, DIALOG_STYLE_INFO);
    }

    public static void showInfoMessage(Activity activity, int icon, @Nullable String title, String message) {
        showMessage(activity, icon, title, message, true, DIALOG_STYLE_INFO);
    }

    public static void showWarningMessage(Activity activity, @Nullable String title, String message) {
        showMessage(activity, 0, title, message, true, DIALOG_STYLE_WARNING);
    }

    public static void showWarningMessage(Activity activity, int icon, @Nullable String title, String message) {
        showMessage(activity, icon, title, message, true, DIALOG_STYLE_WARNING);
    }

    public static void showErrorMessage(Activity activity, @Nullable String title, String message) {
        showMessage(activity, 0, title, message, true, DIALOG_STYLE_ERROR);
    }

    public static void showErrorMessage(Activity activity, int icon, @Nullable String title, String message) {
        showMessage(activity, icon, title, message, true, DIALOG_STYLE_ERROR);
    }

    private static void showMessage(final Activity activity, final int icon, @Nullable String title, @NonNull String message, boolean cancelable
            , final int style) {
        // Returns silently rather than failing, so callers get no signal that nothing was shown.
        if (activity == null || message == null) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        View view = buildMessageView(activity, title, icon, message, style);
        dialog.setView(view);
        // The empty handler still closes the dialog, because AlertDialog dismisses itself after
        // any button click.
        dialog.setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        // When cancelable is true, the back key or a touch outside closes the dialog as well as
        // the OK button.
        dialog.setCancelable(cancelable);
        dialog.create().show();
    }

    /**
     * setCancelable is not called here, so the builder default (cancelable) applies, and
     * dismissing by back or outside touch closes the dialog without calling the listener. The
     * listener must be non-null, because it is invoked directly on OK.
     */
    public static void showMessage(final Activity activity, final int icon, @Nullable String title, @NonNull String message
            , final int style, final ConfirmationDialogListener listener) {
        if (activity == null || message == null) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        View view = buildMessageView(activity, title, icon, message, style);
        dialog.setView(view);
        dialog.setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                listener.proceed();
            }
        });
        dialog.create().show();
    }

    // Confirmation dialog

    public static void showConfirmationDialog(Activity activity, @NonNull String message, boolean cancelable
            , final int style, final ConfirmationDialogListener listener) {
        // Passes a null title, which makes buildMessageView hide the whole header, icon included.
        showConfirmationDialog(activity, 0, null, message, cancelable, style, listener);
    }

    public static void showConfirmationDialog(Activity activity, final int icon, @Nullable String title, @NonNull String message
            , boolean cancelable, final int style, final ConfirmationDialogListener listener) {
        if (activity == null || message == null) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        View view = buildMessageView(activity, title, icon, message, style);
        dialog.setView(view);
        dialog.setPositiveButton(R.string.generic_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Here the listener is optional; with null, both buttons only close the
                        // dialog.
                        if (listener != null) {
                            listener.proceed();
                        }
                    }
                })
                .setNegativeButton(R.string.generic_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (listener != null) {
                            listener.cancel();
                        }
                    }
                });

        // If cancelable, closing by back or outside touch calls neither proceed nor cancel, so
        // callers cannot rely on exactly one callback.
        dialog.setCancelable(cancelable);
        dialog.create().show();
    }

    // Layout builder

    private static View buildMessageView(Activity activity, String title, int icon, String message, final int style) {

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent, so the root layout params are dropped and the AlertDialog sizes
        // the view itself.
        View vi = inflater.inflate(R.layout.dialog_info, null);


        // Colours are applied before the title check, so a header that is later hidden still gets
        // its colour.
        vi.findViewById(R.id.header).setBackgroundColor(getHeaderColor(activity.getApplicationContext(), style));
        vi.findViewById(R.id.separator).setBackgroundColor(getSeparatorColor(activity.getApplicationContext(), style));
        vi.findViewById(R.id.body).setBackgroundColor(getBodyColor(activity.getApplicationContext(), style));

        // A null or empty title hides the header, and the icon argument is then ignored entirely.
        if (title == null || title.isEmpty()) {
            vi.findViewById(R.id.header).setVisibility(View.GONE);
        } else {

            // A nonzero icon is treated as a drawable resource id; 0 hides the icon view but keeps
            // the title.
            if (icon != 0) {
                ((ImageView) vi.findViewById(R.id.icon)).setImageDrawable(activity.getResources().getDrawable(icon));
            } else {
                vi.findViewById(R.id.icon).setVisibility(View.GONE);
            }

            ((TextView) vi.findViewById(R.id.title)).setText(Html.fromHtml(title));
        }


        ((TextView) vi.findViewById(R.id.body)).setText(Html.fromHtml(message));

        return vi;
    }

    /**
     * For example, style 1 gives the warning header, 0 gives the error header, and 2 or any
     * unknown value gives the info header.
     */
    private static int getHeaderColor(Context context, int style) {
        return style == DIALOG_STYLE_WARNING ?
                context.getResources().getColor(R.color.dialog_warning_header) :
                style == DIALOG_STYLE_ERROR ?
                        context.getResources().getColor(R.color.dialog_error_header)
                        : context.getResources().getColor(R.color.dialog_info_header);
    }

    /**
     * Uses the same three-way selection as getHeaderColor, applied to the separator colour
     * resources.
     */
    private static int getSeparatorColor(Context context, int style) {
        return style == DIALOG_STYLE_WARNING ?
                context.getResources().getColor(R.color.dialog_warning_separator) :
                style == DIALOG_STYLE_ERROR ?
                        context.getResources().getColor(R.color.dialog_error_separator)
                        : context.getResources().getColor(R.color.dialog_info_separator);
    }

    /**
     * Uses the same three-way selection, applied to the body colour resources.
     */
    private static int getBodyColor(Context context, int style) {
        return style == DIALOG_STYLE_WARNING ?
                context.getResources().getColor(R.color.dialog_warning_body) :
                style == DIALOG_STYLE_ERROR ?
                        context.getResources().getColor(R.color.dialog_error_body)
                        : context.getResources().getColor(R.color.dialog_info_body);
    }
}
