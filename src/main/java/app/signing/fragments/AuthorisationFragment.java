/*
 * Shows one pending signing request and reports how it ended. SignatureFlow fetches the request
 * and hands it to displayAuthorisation. That method decodes the Base64 XML payload into
 * AuthorisationData and renders its display text in a TextView and in a WebView sized from the
 * text's measured height. The outcome callbacks (cancelled, expired, denied, aborted) record a
 * result code, set resultPending and refetch. When a later fetch brings no request and a result is
 * pending, the activity finishes with that code. confirmCancelSigning refreshes the access token
 * when needed before running CancelSigningTask.
 */
package app.signing.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.auth.ui.SigningDialog;
import app.core.AboutInfoStore;
import app.core.IdRes;
import app.core.LayoutRes;
import app.core.MessageIds;
import app.core.ViewIds;
import app.core.task.signing.CancelSigningTask;
import app.core.util.DeviceUtils;
import app.core.util.DialogHelper;
import app.fingerprint.SessionManager;
import app.fingerprint.SessionState;
import app.fingerprint.SignatureFlow;

import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.apis.ras.CancelAuthorisedSigningRequest;
import com.fenmevex.sdk.apis.ras.responses.GetAuthorizedSigningResponse;
import com.fenmevex.sdk.parser.authorization.AuthorisationData;
import com.stanfy.gsonxml.GsonXmlBuilder;
import com.stanfy.gsonxml.XmlParserCreator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Several methods cast the inherited activity to PendingAuthorizationRequest to toggle menu items,
 * so the host activity must implement that interface.
 */
public class AuthorisationFragment extends BaseFragment {
    private View rootView;
    private TextView displayTextView;
    /**
     * Set only by displayAuthorisation, and only for a non-null response that carries a request;
     * the cancel path and showDetailsDialog read it from here.
     */
    private GetAuthorizedSigningResponse signingResponse;
    private AuthorisationData authorisationData;
    /**
     * Set by every outcome callback; once true, the next displayAuthorisation call without a
     * request finishes the activity with resultCode instead of staying on the empty state.
     */
    private boolean resultPending;
    private int resultCode = Activity.RESULT_CANCELED;

    @Override
    public void bindViews(View rootView) {
        // Every view lookup in this class goes through this field, so bindViews must run before
        // any display or state method.
        this.rootView = rootView;
    }

    @Override
    public void initButtons(View rootView) {
        ((Button) rootView.findViewById(IdRes.primaryButton))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            // Without a network the dialog's button finishes the activity rather
                            // than offering a retry.
                            if (!DeviceUtils.isNetworkAvailable(getActivity())) {
                                DialogHelper.showMessageDialog(getActivity(), getString(MessageIds.noNetworkMessage), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.finish();
                                    }
                                });
                            } else {
                                SignatureFlow.getInstance(activity).authenticate();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

        ((Button) rootView.findViewById(IdRes.secondaryButton))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The same listener serves both labels that showSignButton and
                        // showCancelState put on this button; either way it restarts the flow.
                        SignatureFlow.getInstance(activity).startFlow();
                    }
                });
    }

    public void onRequestCancelled() {
        ((PendingAuthorizationRequest) activity).hideContinueMenuItem();
        ((PendingAuthorizationRequest) activity).showDeregisterMenuItem();
        rootView.findViewById(IdRes.requestContainer).setVisibility(View.GONE);
        rootView.findViewById(IdRes.emptyContainer).setVisibility(View.VISIBLE);

        Toast.makeText(activity, getString(MessageIds.requestCancelledMessage), Toast.LENGTH_LONG).show();
        // A cancelled request is reported as RESULT_OK, while expired, denied and aborted requests
        // record RESULT_CANCELED.
        resultCode = Activity.RESULT_OK;
        resultPending = true;

        // If the refetch returns no request, displayAuthorisation sees resultPending and finishes
        // the activity with RESULT_OK.
        SignatureFlow.getInstance(activity).fetchSigningRequest();
    }

    public void onRequestExpired() {
        resultCode = Activity.RESULT_CANCELED;
        resultPending = true;

        // Unlike the other outcomes, expiry waits for the user to dismiss the dialog before
        // refetching.
        DialogHelper.showIconDialog(activity, getString(MessageIds.requestExpiredMessage), ViewIds.viewBodyRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SignatureFlow.getInstance(activity).fetchSigningRequest();
            }
        });
    }

    public void confirmCancelSigning() {
        DialogHelper.showConfirmDialog(activity, "", getString(MessageIds.cancelConfirmMessage), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // While the session is busy, a confirmed cancel does nothing and no task is
                    // started.
                    if (!SessionState.getInstance().isBusy()) {
                        if (DeviceUtils.needsRefresh(AboutInfoStore.getAccessToken())) {
                            // The grant type is set before refreshSession, so the refresh asks for
                            // a refresh-token grant; the cancel request is built only after the
                            // new authentication is saved.
                            SessionManager.getInstance().setGrantType(activity, "refresh_token");

                            SessionManager.getInstance().refreshSession(new SessionManager.ResponseCallback() {
                                @Override
                                public void onSuccess(Response response) {
                                    activity.saveAuthentication((AuthenticationResponse) response);

                                    // signingResponse must already be set by displayAuthorisation,
                                    // or getTransactionID throws and the outer catch only prints
                                    // it.
                                    CancelAuthorisedSigningRequest request = new CancelAuthorisedSigningRequest(signingResponse.getTransactionID());

                                    // THREAD_POOL_EXECUTOR lets the task run in parallel with
                                    // other AsyncTasks instead of queuing on the serial default
                                    // executor.
                                    new CancelSigningTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                                }

                                @Override
                                public void onError(Response errorResponse) {
                                    activity.handleResponse(errorResponse);
                                }
                            }, activity);
                        } else {
                            CancelAuthorisedSigningRequest request = new CancelAuthorisedSigningRequest(signingResponse.getTransactionID());

                            new CancelSigningTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void onAuthorisationDenied() {
        resultCode = Activity.RESULT_CANCELED;
        resultPending = true;

        SignatureFlow.getInstance(activity).fetchSigningRequest();
    }

    public void onAuthorisationAborted() {
        resultCode = Activity.RESULT_CANCELED;
        resultPending = true;

        SignatureFlow.getInstance(activity).fetchSigningRequest();
    }

    public void displayAuthorisation(GetAuthorizedSigningResponse signingResponse) {
        // A null response, or one without a request payload, means nothing is pending and takes
        // the empty-state branch below.
        if (signingResponse != null && signingResponse.getRequest() != null) {
            this.signingResponse = signingResponse;

            ((PendingAuthorizationRequest) activity).showContinueMenuItem();
            ((PendingAuthorizationRequest) activity).hideDeregisterMenuItem();
            rootView.findViewById(IdRes.requestContainer).setVisibility(View.VISIBLE);
            rootView.findViewById(IdRes.emptyContainer).setVisibility(View.GONE);

            displayTextView = (TextView) rootView.findViewById(IdRes.displayText);

            try {
                // The payload is Base64-encoded XML; the decoded bytes are turned into text with
                // the platform default charset.
                String utf8XML = new String(Base64.decode(signingResponse.getRequest(), Base64.DEFAULT));

                XmlParserCreator parserCreator = new XmlParserCreator() {
                    public XmlPullParser createParser() {
                        try {
                            return XmlPullParserFactory.newInstance().newPullParser();
                        } catch (Exception e) {
                            // Parser creation failures are rethrown unchecked so they land in the
                            // outer catch, which hides the request container.
                            throw new RuntimeException(e);
                        }
                    }
                };

                // setSameNameLists maps repeated sibling elements of one name onto a list field,
                // and setPrimitiveArrays lets primitive arrays be read from XML.
                authorisationData = new GsonXmlBuilder()
                        .setXmlParserCreator(parserCreator)
                        .setSameNameLists(true)
                        .setPrimitiveArrays(true)
                        .create()
                        .fromXml(utf8XML, AuthorisationData.class);

                // The display text may itself be Base64; it is decoded in place only when the
                // whole string matches isBase64, and a failed decode leaves the text unchanged. A
                // null display text throws here and ends in the outer catch.
                if (isBase64(authorisationData.getMetaData().getDisplayText())) {
                    try {
                        Base64.decode(authorisationData.getMetaData().getDisplayText().getBytes(), Base64.DEFAULT);
                        String htmlString = new String(Base64.decode(authorisationData.getMetaData().getDisplayText()
                                .getBytes("utf-8"), Base64.DEFAULT));
                        authorisationData.getMetaData().setDisplayText(htmlString);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // The same string goes to the TextView as plain text and to the WebView as HTML,
                // and the TextView's measured height later sets the WebView height.
                String htmlString = authorisationData.getMetaData().getDisplayText();

                displayTextView.setText(htmlString);

                final WebView webView = (WebView) rootView.findViewById(IdRes.displayWebView);

                webView.loadData(htmlString, "text/html; charset=utf-8", "UTF-8");

                // Sizing must wait for a layout pass, because the TextView has no measured height
                // until then.
                displayTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int minHeight = (int) DeviceUtils.dpToPx(115, activity);
                        int maxHeight = (int) DeviceUtils.dpToPx(300, activity);

                        // The 20 dp is added to the text height before it is clamped. Examples:
                        // text of 90 dp gives 110 dp and the minimum 115 dp is used; 200 dp gives
                        // 220 dp, used as is; 290 dp gives 310 dp, which is cut to 300 dp.
                        int textViewHeight = displayTextView.getMeasuredHeight() + (int) DeviceUtils.dpToPx(20, activity);

                        // Size the web view after the measured text, kept between min and max height
                        if (textViewHeight <= minHeight) {
                            webView.getLayoutParams().height = minHeight;
                        } else if (textViewHeight > minHeight && textViewHeight < maxHeight) {
                            webView.getLayoutParams().height = textViewHeight;
                        } else {
                            webView.getLayoutParams().height = maxHeight;
                        }

                        // Removing the listener makes the sizing run once; otherwise every later
                        // layout pass would reset the height.
                        displayTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The WebView is made visible only after its height is set, so it never
                        // appears at its unsized height.
                        webView.setVisibility(View.VISIBLE);
                        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    }
                });
            } catch (Exception ex) {
                // Any decode or parse failure clears the request area and shows a generic error;
                // signingResponse keeps the new response all the same.
                ex.printStackTrace();
                onRequestFinished();
                DialogHelper.showError(activity, getString(MessageIds.genericError));
            }
        } else {
            rootView.findViewById(IdRes.requestContainer).setVisibility(View.GONE);
            rootView.findViewById(IdRes.emptyContainer).setVisibility(View.VISIBLE);
            ((PendingAuthorizationRequest) activity).showDeregisterMenuItem();
            // Without a pending result the screen just stays on the empty state with the
            // deregister item shown.
            if (resultPending) {
                activity.setResult(resultCode);
                activity.finish();
            }
        }
    }

    /**
     * A finished fetch clears the shown request; setAuthorizedSigning then shows the new one, if
     * any.
     */
    public void onRequestFinished() {
        rootView.findViewById(IdRes.requestContainer).setVisibility(View.GONE);
        rootView.findViewById(IdRes.emptyContainer).setVisibility(View.VISIBLE);
    }

    /**
     * Back to the start after the device registration was abandoned: nothing shown, and the
     * secondary button offers to start the flow again.
     */
    public void reset() {
        // Reuses onRequestFinished to swap in the empty container, then restores the sign label
        // and hint.
        onRequestFinished();
        showSignButton();
    }

    public GetAuthorizedSigningResponse getSigningResponse() {
        return signingResponse;
    }

    public boolean isBase64(String str) {
        // Accepts only whole groups of four Base64 characters, with an optional padded final
        // group: "QUJD" and "QUI=" match, while "QUJ" fails because three characters need a
        // trailing "=". A null argument throws NullPointerException.
        return str.matches("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)?$");
    }

    public void showDetailsDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        DialogFragment dialog = SigningDialog.newInstance(signingResponse);

        // Any dialog already shown under the same tag is removed in the same transaction, so only
        // one details dialog is on screen at a time.
        Fragment prev = getFragmentManager().findFragmentByTag(dialog.getClass().getCanonicalName());
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding the transaction to the back stack lets Back pop it and close the dialog.
        ft.addToBackStack(null);

        if (!dialog.isAdded()) {
            dialog.show(ft, dialog.getClass().getCanonicalName());
        }
    }

    public void showSignButton() {
        rootView.findViewById(IdRes.secondaryButton).setVisibility(View.VISIBLE);
        ((Button) rootView.findViewById(IdRes.secondaryButton))
                .setText(getString(MessageIds.signButtonText));
        // The hint appears only with the sign label; showCancelState hides it again.
        activity.setTextViewResource(IdRes.hintText, MessageIds.signHint);
        rootView.findViewById(IdRes.hintText).setVisibility(View.VISIBLE);
    }

    public void showCancelState() {
        rootView.findViewById(IdRes.secondaryButton).setVisibility(View.VISIBLE);
        rootView.findViewById(IdRes.hintText).setVisibility(View.GONE);
        ((Button) rootView.findViewById(IdRes.secondaryButton))
                .setText(getString(MessageIds.cancelButtonText));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flow starts as soon as the fragment is created, before its view exists, so its
        // results arrive through the callbacks above.
        SignatureFlow.getInstance(activity).startFlow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.signingAuthorisation, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        activity.setTextViewText(IdRes.displayNameText, SessionManager.getInstance().getDisplayName());
        activity.setButtonText(IdRes.primaryButton, MessageIds.primaryButtonText);
        activity.styleButton(IdRes.primaryButton);

        // Only in standalone mode does the fragment set the secondary label, the uppercased title
        // and the home button itself.
        if (AboutInfoStore.isStandalone()) {
            activity.setButtonText(IdRes.secondaryButton, MessageIds.signButtonText);
            showSignButton();
            activity.getToolbar().setTitle(activity.getString(MessageIds.signingTitle).toUpperCase());
            activity.enableHomeButton();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
