/*
 * Shows a download-failure alert with retry and close buttons and reports the user's choice to a
 * callback supplied at construction.
 */
package com.quadeza.campusmap.ux;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quadeza.campusmap.R;

/**
 * MapDownloadFailureDialog.java
 * <p>
 * The dialog shown when a map download fails
 */

public class MapDownloadFailureDialog
{
    private Context mContext;
    private FailureDialogCallback mCallback;

    /**
     * Nothing is displayed until show is called, and each call builds a new dialog.
     */
    public MapDownloadFailureDialog(Context context, FailureDialogCallback callback)
    {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Displays the failure dialog
     */
    public void show()
    {
        // One listener serves both buttons and tells them apart by the which value. AlertDialog
        // dismisses itself after either button, and cancelling with back or an outside touch
        // reaches neither callback.
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        mCallback.onPositiveClick();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        mCallback.onNegativeClick();
                        break;
                }
            }
        };
        //generate the AlertDialog
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.download_failed_title)
                .setMessage(R.string.download_failed_message)
                .setPositiveButton(R.string.download_failed_retry, clickListener)
                .setNegativeButton(R.string.download_failed_close, clickListener)
                .show();
    }

    /**
     * onPositiveClick answers the retry button, and onNegativeClick answers the close button.
     */
    public interface FailureDialogCallback
    {
        void onPositiveClick();
        void onNegativeClick();
    }
}
