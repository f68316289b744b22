/*
 * Shows a modal dialog with a progress bar, a title, a "current/total" size line and a cancel
 * button. The constructor builds and styles the dialog. updateProgress posts each change to the UI
 * thread, so it can be called from a background transfer thread. show and dismiss do nothing while
 * the activity is finishing or destroyed.
 */
package com.calrenor.fragments2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrenor.common.LayoutIds;
import com.calrenor.common.ViewIds;
import com.calrenor.appstate.SessionManager;
import com.calrenor.common.util.BitmapUtils;

/**
 * Transfer progress dialog
 */
public class TransferProgressDialog {

    private Activity activity;
    private Dialog dialog;
    private TextView cancelButton;
    private TextView titleView;
    private TextView progressText;
    private ProgressBar progressBar;

    public TransferProgressDialog(Activity activity, String title, View.OnClickListener clickListener) {
        this.activity = activity;
        this.dialog = new Dialog(activity);
        // The title feature has to be removed before setContentView, because Android rejects
        // window feature requests once content has been set.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(LayoutIds.dialog_transfer_progress);
        this.progressBar = (ProgressBar) dialog.findViewById(ViewIds.progress_bar);
        this.titleView = (TextView) dialog.findViewById(ViewIds.title_text);
        this.progressText = (TextView) dialog.findViewById(ViewIds.progress_text);
        this.cancelButton = (TextView) dialog.findViewById(ViewIds.cancel_button);

        titleView.setText(title);
        cancelButton.setOnClickListener(clickListener);
        // Neither Back nor a tap outside closes the dialog; it closes only through dismiss(), for
        // example from the caller's cancel listener.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // LightingColorFilter multiplies each colour by its first argument and then adds the
        // second. Multiplying by black zeroes the drawable's RGB, so the bar is drawn in the plain
        // tint colour while its alpha is kept.
        progressBar.getProgressDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, SessionManager.getTintColor()));
    }

    public void dismiss() {
        // Dismissing is skipped when the activity is gone or the dialog is already hidden, so
        // calling this more than once is harmless.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * The three values are captured as finals for the Runnable. The two sizes are shown with
     * BitmapUtils.formatMegabytes, joined as "current/total".
     */
    public void updateProgress(final long percentage,final long currentFileSize, final long allFilesSize) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // percentage is cast to int for the progress bar.
                progressBar.setProgress((int) percentage);
                progressText.setText(BitmapUtils.formatMegabytes(currentFileSize) + "/" + BitmapUtils.formatMegabytes(allFilesSize));
            }
        });
    }

    public void show() {
        // The dialog is shown only when its activity is still alive and it is not already showing.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && dialog != null && !dialog.isShowing())
            dialog.show();
    }
}
