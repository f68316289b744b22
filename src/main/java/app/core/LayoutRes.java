/*
 * Constants that copy layout ids from com.calrenor.R for the remote-authorisation screens.
 */
package app.core;

import com.calrenor.R;

/**
 * Layouts of the remote-authorisation screens.
 */
public final class LayoutRes {

    public static final int FINGERPRINT_LAYOUT = R.layout.fingerprint_layout;
    public static final int OTP_LAYOUT = R.layout.otp_layout;
    public static final int SIGNING_LAYOUT = R.layout.signing_layout;
    /**
     * Camel-case names repeat R.layout values just like the upper-case ones.
     */
    public static final int qrScan = R.layout.qr_scan;
    public static final int signingAuthorisation = R.layout.signing_authorisation;
    public static final int signingLoading = R.layout.signing_loading;
}
