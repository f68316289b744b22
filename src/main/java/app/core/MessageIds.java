/*
 * Constants that copy string ids from com.calrenor.R for the remote-authorisation screens.
 * Upper-case and camel-case names both hold plain R.string values, and several entries with
 * similar meanings point at separate resources, so changing one text leaves the others as they
 * were.
 */
package app.core;

import com.calrenor.R;

/**
 * Strings of the remote-authorisation screens.
 */
public final class MessageIds {

    /**
     * CANCEL and cancelButtonText are two different string resources, so editing one does not
     * change the other.
     */
    public static final int CANCEL = R.string.cancel;
    public static final int DEREGISTER_MESSAGE = R.string.deregister_message;
    public static final int EMAIL_SENT_TO = R.string.email_sent_to;
    /**
     * ERROR_GENERIC, genericError and genericErrorRes name three separate resources; a wording
     * change has to be made in each resource the screens show.
     */
    public static final int ERROR_GENERIC = R.string.error_generic;
    public static final int FIELD_REQUIRED = R.string.field_required;
    public static final int SMS_SENT_TO = R.string.sms_sent_to;
    public static final int TITLE_AUTHORIZATION = R.string.title_authorization;
    public static final int TITLE_OTP = R.string.title_otp;
    public static final int VERIFY = R.string.verify;
    public static final int cancelButtonText = R.string.cancel_button_text;
    public static final int cancelConfirmMessage = R.string.cancel_confirm_message;
    /**
     * AuthTask shows this text when creating the device key in the key store fails.
     */
    public static final int certificateError = R.string.certificate_error;
    public static final int continueLabel = R.string.continue_label;
    public static final int deviceRegistered = R.string.device_registered;
    public static final int fingerprintNotEnrolled = R.string.fingerprint_not_enrolled;
    public static final int fingerprintUnsupported = R.string.fingerprint_unsupported;
    public static final int genericError = R.string.generic_error;
    public static final int genericErrorRes = R.string.generic_error_res;
    public static final int loadingRes = R.string.loading_res;
    public static final int loadingTitle = R.string.loading_title;
    public static final int noNetworkMessage = R.string.no_network_message;
    public static final int pendingAuthorizationTitle = R.string.pending_authorization_title;
    public static final int primaryButtonText = R.string.primary_button_text;
    public static final int requestCancelledMessage = R.string.request_cancelled_message;
    public static final int requestExpiredMessage = R.string.request_expired_message;
    public static final int screenLockRequired = R.string.screen_lock_required;
    public static final int signButtonText = R.string.sign_button_text;
    public static final int signHint = R.string.sign_hint;
    public static final int signingTitle = R.string.signing_title;
    /**
     * timeoutRes and loadingRes are ordinary string ids despite the Res suffix.
     */
    public static final int timeoutRes = R.string.timeout_res;
    public static final int title = R.string.title;
}
