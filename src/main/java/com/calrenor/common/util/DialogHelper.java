/*
 * Static helpers that build and show the app's dialogs: a confirm dialog, guarded error dialogs, a
 * title-colored message, a PIN entry dialog and a message fragment. The PIN dialog spans three
 * classes. showPinDialog builds it and adds a text watcher; PinDialogShowListener runs once it is
 * shown and stores its positive button in the shared static field; PinButtonListener checks the
 * entry on click. That field holds the button of the most recently shown PIN dialog, and the
 * watcher toggles whatever it holds.
 */
package com.calrenor.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.calrenor.common.LayoutIds;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.appstate.SessionManager;
import com.calrenor.common.progress.InputCallback;
import com.calrenor.dialogs2.BrandedAlertDialog;
import com.calrenor.dialogs2.MessageDialogFragment;
import com.calrenor.sdk.activities.PackageSigningActivity;

public class DialogHelper {

    /**
     * Written by PinDialogShowListener.onShow and read by the PIN watcher; null until the first
     * PIN dialog is shown.
     */
    static Button positiveButton;

    public static void showConfirmDialog(Activity activity,
                                         String tag,
                                         String text,
                                         boolean cancelable,
                                         String title,
                                         String actionName,
                                         DialogInterface.OnClickListener onClickListener) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);

        // The tag argument becomes the visible title, and title labels the negative button, which
        // only dismisses.
        builder.setTitle(tag);
        builder.setMessage(text);
        builder.setCancelable(cancelable);
        builder.setNegativeButton(title, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.dismiss();
            }
        });
        // The caller's listener handles the confirm action; AlertDialog dismisses the dialog after
        // it runs.
        builder.setPositiveButton(actionName, onClickListener);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showErrorDialog(Activity activity, String error) {
        // Showing a dialog on a finishing or destroyed activity fails with a bad window token, so
        // nothing is shown then.
        if(activity!=null&&!activity.isFinishing()&&!activity.isDestroyed()) {
            BrandedAlertDialog ad = new BrandedAlertDialog(activity, error, activity.getString(ResourceIds.positiveButtonLabel));
            ad.show();
        }
    }

    public static void showErrorDialogWithListener(Activity activity, String error, DialogInterface.OnClickListener onClickListener) {
        if(activity!=null&&!activity.isFinishing()&&!activity.isDestroyed()) {
            BrandedAlertDialog ad = new BrandedAlertDialog(activity, error, activity.getString(ResourceIds.positiveButtonLabel), onClickListener);
            ad.show();
        }
    }


    public static void showTitledMessage(Context context, String title, String message) {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(context);

        SpannableString styledTitle = new SpannableString(title);
        // The header color spans the whole title; a null title throws here.
        styledTitle.setSpan(new ForegroundColorSpan(SessionManager.getHeaderColor()), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setTitle(styledTitle);
        builder.setMessage(message)
                .setPositiveButton(context.getString(ResourceIds.positiveButtonLabel), null);
        builder.create().show();
    }

    public static void showPinDialog(Activity activity, String themePin, InputCallback callback) {


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        String pin = activity.getResources().getString(ResourceIds.pinDialogTitle).toUpperCase();

        SpannableString styledTitle = new SpannableString(pin);
        styledTitle.setSpan(new ForegroundColorSpan(SessionManager.getHeaderColor()), 0, pin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        alertDialogBuilder.setTitle(styledTitle);


        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(LayoutIds.pinDialog, null);
        alertDialogBuilder.setView(dialogView);
        EditText editText = (EditText) dialogView.findViewById(ViewIds.pinInput);


        // A prefilled PIN longer than two characters needs room to be appended. The limit is
        // raised to 3, the value appended, then dropped to 2. Example: "123" goes in whole, then
        // new typing is refused because the text already exceeds 2, while deleting still works.
        // With two or fewer characters, no filter is set here.
        if (themePin.length() > 2)
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        // Appended before the watcher is added, so prefilling never reaches positiveButton.
        editText.append(themePin);
        if (themePin.length() > 2)
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A lone 0 typed first is wiped at once, so a PIN cannot start with 0. Clearing
                // calls this method again with empty text, which falls to the else branch and
                // disables confirm.
                if (start == 0 && s.toString().equals("0")) {
                    editText.setText("");
                } else {
                    // Confirm is enabled only while the field has text, which PinButtonListener
                    // relies on before parsing.
                    if (editText.getText().toString().length() == 0) {
                        positiveButton.setEnabled(false);
                    } else {
                        positiveButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The listener is null here; onShow installs the real handler so a rejected PIN keeps the
        // dialog open instead of the default dismiss-on-click.
        alertDialogBuilder.setPositiveButton(activity.getResources().getString(ResourceIds.pinDialogConfirmLabel).toUpperCase(), null);
        alertDialogBuilder.setNegativeButton(
                ResourceIds.cancelButtonLabel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });


        AlertDialog dialog = alertDialogBuilder.create();
        // Shows the soft keyboard when the dialog opens; the window exists only after create.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);




        // Buttons exist only once the dialog is shown, so wiring waits for onShow, which also
        // disables confirm; a prefilled PIN therefore starts with confirm off until the text is
        // edited.
        dialog.setOnShowListener(new PinDialogShowListener(dialog, editText, activity, callback));

        dialog.show();

    }


    public static void showFragmentDialog(PackageSigningActivity activity, String title, String message, boolean autoUpdateEditElementTextWithPlaceHolder) {

        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        DialogFragment newFragment = new MessageDialogFragment();
        // An earlier message fragment under the same tag is removed in the same transaction, so
        // repeated calls replace it rather than stack.
        Fragment prev = activity.getFragmentManager().findFragmentByTag(MessageDialogFragment.class.getCanonicalName());
        if (prev != null) {
            ft.remove(prev);
        }
        // Back undoes this transaction, which removes the dialog.
        ft.addToBackStack(null);
        Bundle bundle = new Bundle();
        // The fragment gets its content through these argument keys.
        bundle.putString("message", message);
        bundle.putString("title", title);
        bundle.putBoolean("auto_update_place_holder", autoUpdateEditElementTextWithPlaceHolder);
        newFragment.setArguments(bundle);
        // Adds the fragment under the tag and commits the transaction.
        newFragment.show(ft, MessageDialogFragment.class.getCanonicalName());


    }

}
