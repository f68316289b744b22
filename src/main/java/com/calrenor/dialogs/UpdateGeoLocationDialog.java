/*
 * Asks whether to move the account's country and time zone to a location from a GeoIP lookup. The
 * response travels serialized in the arguments. The message names both the detected and the
 * current profile country. A "don't show" checkbox saves an app setting as soon as it is toggled,
 * whichever answer follows. Yes dismisses the dialog and runs updateLocale, which refreshes the
 * token first if its saved expiry has passed; No dismisses and calls the host's emptyHook. The
 * host must be a BrandedActivity, and a DashBoard for No.
 */
package com.calrenor.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.activities.BrandedActivity;
import com.calrenor.activities.DashBoard;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.UpdateLocale;
import com.calrenor.sdk.apis.v3.global.responses.GeoIPResponse;
import com.calrenor.tasks.UpdateLocaleTask;

public class UpdateGeoLocationDialog extends DialogFragment {

    /**
     * The GeoIPResponse is stored with putSerializable, so it must be Serializable, and
     * onCreateDialog reads it back under the same key.
     */
    public static UpdateGeoLocationDialog newInstance(GeoIPResponse location) {
        UpdateGeoLocationDialog frag = new UpdateGeoLocationDialog();

        Bundle args = new Bundle();
        args.putSerializable("location", location);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so the user has to answer Yes or No.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        //inject primary color to dialog title
        final int primaryColor = ((BrandedActivity) getActivity()).getLevelTwoColor();
        SpannableString s = new SpannableString(getString(R.string.DIALOG_TITLE_UPDATE_GEOLOCATION).toUpperCase());
        s.setSpan(new ForegroundColorSpan(primaryColor), 0, getString(R.string.DIALOG_TITLE_UPDATE_GEOLOCATION).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(s);

        final View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_update_geo_location, null);
        builder.setView(rootView);


        // Kept final so the Yes listener can pass it to updateLocale.
        final GeoIPResponse geoIpResponse = (GeoIPResponse) getArguments().getSerializable("location");
        // Without a TagHandler, Html.fromHtml drops the unknown header_flag tags and keeps the
        // country text inside them.
        String newCountry = "<header_flag>"+ geoIpResponse.getCountry() +"</header_flag>";
        String oldCountry = "<header_flag>" + AppPreferences.getUserProfile(getActivity()).getLocale().getCountry() + "</header_flag>";

        // $0 and $2 take the detected country and $1 the current one. With detected DE and current
        // FR, $1 becomes <b><header_flag>FR</header_flag></b>. String.replace swaps every literal
        // occurrence.
        String messageTemplate = getString(R.string.DIALOG_DESCRIPTION_UPDATE_GEOLOCATION);
        messageTemplate = messageTemplate.replace("$0", "<b>" + newCountry + "</b>");
        messageTemplate = messageTemplate.replace("$1", "<b>" + oldCountry + "</b>");
        messageTemplate = messageTemplate.replace("$2", "<b>" + newCountry + "</b>");

        TextView note = (TextView) rootView.findViewById(R.id.note);
        note.setText(Html.fromHtml(messageTemplate));

        final CheckBox dontShowChkbox = (CheckBox) rootView.findViewById(R.id.dont_show);
        dontShowChkbox.setButtonTintList(ColorStateList.valueOf(((BrandedActivity) getActivity()).getLevelTwoColor()));
        dontShowChkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box means "don't show", so the setting becomes false. It is saved
                // on each toggle, independent of the Yes or No answer.
                AppSettings2.updateGeoLocation = !isChecked;
                AppSettings2.saveSettings(getActivity());
            }

        });

        builder.setPositiveButton(R.string.COMMON_YES, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses before starting the update so the dialog does not stay open during the
                // request.
                dismiss();
                updateLocale(geoIpResponse);
            }
        });
        // No leaves the locale unchanged and calls emptyHook on the host, a cast that fails unless
        // the host is a DashBoard.
        builder.setNegativeButton(R.string.COMMON_NO, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                ((DashBoard) getActivity()).emptyHook();
            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();

        return alertDialog;
    }

    /**
     * The activity is captured before the asynchronous refresh so the callback still has one to
     * use. The request carries the detected country and time zone plus the two system flags that
     * allow changing them. Both paths run UpdateLocaleTask on the thread pool with progress
     * display turned off.
     */
    @SuppressWarnings("unchecked")
    private void updateLocale(GeoIPResponse geoIpResponse) {
        final Activity activity = getActivity();

        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0))) {
            TokenManager.getInstance().removeToken(getActivity(), "refresh_token");
            TokenManager.getInstance().refreshToken(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse token) {
                    final UpdateLocale locale = new UpdateLocale(geoIpResponse.getCountry(), geoIpResponse.getTimeZone(), AppSettings2.getSystemSettings(activity).isAllowChangingCountry(), AppSettings2.getSystemSettings(activity).isAllowChangingTimezone());
                    final UpdateLocaleTask task = new UpdateLocaleTask(activity, false);
                    task.setShowProgress(false);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, locale);
                }

                @Override
                public void onError(AuthenticationResponse response) {
                    ((BrandedActivity) activity).handleUnauthorized(response);
                }
            });
        }
        else {
            final UpdateLocale locale = new UpdateLocale(geoIpResponse.getCountry(), geoIpResponse.getTimeZone(), AppSettings2.getSystemSettings(getActivity()).isAllowChangingCountry(), AppSettings2.getSystemSettings(getActivity()).isAllowChangingTimezone());
            final UpdateLocaleTask task = new UpdateLocaleTask(getActivity(), false);
            task.setShowProgress(false);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, locale);
        }
    }

}
