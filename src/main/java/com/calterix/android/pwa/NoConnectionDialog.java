package com.calterix.android.pwa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Dialog telling the user that the app info service could not be reached
 */
public class NoConnectionDialog {

    /**
     * Shows the dialog; "Retry" informs the listener
     * @param activity the main activity
     * @param listener called when the user clicks "Retry"
     */
    public void show(Activity activity, final RetryConnectionListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.no_connection_title)
                .setMessage(R.string.no_connection_message)
                .setCancelable(false)
                .setPositiveButton(R.string.no_connection_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.retryConnection();
                    }
                })
                .show();
    }
}
