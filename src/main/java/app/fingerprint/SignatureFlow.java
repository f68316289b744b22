/*
 * Runs on-device signing of a pending authorization, either through a fingerprint dialog or
 * through the system screen-lock prompt, and registers the device with a certificate when it is
 * not yet registered. A single shared instance keeps the current activity in a static field and
 * the device settings passed to onDeviceSettings. startFlow picks between two paths:
 * continueSigning then fetchSigningRequest for a registered device, or fetchDeviceSettings then
 * onDeviceSettings then startAuthentication for a new one. requestCertificate and
 * onCertificateCreated record the device ID and registration. Every server call first refreshes an
 * expired token through SessionManager and only then runs its background task.
 */
package app.fingerprint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import app.core.AboutInfoStore;
import app.core.MessageIds;
import app.core.ViewIds;
import app.core.task.AuthTask;
import app.core.task.signing.CreateCertificateTask;
import app.core.task.signing.GetDeviceSettingsTask;
import app.core.task.signing.GetSigningTask;
import app.core.task.signing.ProcessAuthorizationTask;
import app.core.util.DeviceUtils;
import app.core.util.DialogHelper;
import app.auth.ui.FingerprintDialog;

import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.activities.ThemedActivity;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.apis.ras.CreateCertificate;
import com.fenmevex.sdk.apis.ras.GetDeviceSettings;
import com.fenmevex.sdk.apis.ras.GetSigningRequest;
import com.fenmevex.sdk.apis.ras.ProcessAuthorizationRequest;
import com.fenmevex.sdk.apis.ras.requests.CreateCertificateRequest;
import com.fenmevex.sdk.apis.ras.responses.CreateCertificateResponse;
import com.fenmevex.sdk.apis.ras.responses.GetAuthorizedSigningResponse;
import com.fenmevex.sdk.apis.ras.responses.GetDeviceSettingsResponse;
import com.fenmevex.sdk.apis.ras.responses.GetRegisteredDevicesResponse;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateException;

import org.spongycastle.pkcs.PKCS10CertificationRequest;

public class SignatureFlow {
    /**
     * Created lazily on the first getInstance call, with no synchronization, so it is meant for
     * use from one thread.
     */
    private static SignatureFlow instance = null;
    /**
     * Static and replaced on every getInstance call, so all dialogs, tasks and casts use the most
     * recently passed activity. The casts to PendingAuthorizationRequest and ThemedActivity
     * require that activity to implement or extend those types.
     */
    private static Activity activity;
    /**
     * Set only by onDeviceSettings and null until then. startAuthentication, startFingerprintAuth,
     * startCredentialAuth and requestCertificate all dereference it, so they must run after
     * settings arrive.
     */
    private GetDeviceSettingsResponse deviceSettings;

    private SignatureFlow() {

    }

    /**
     * provide your current activity
     * @param activity
     * @return
     */
    public static SignatureFlow getInstance(Activity activity) {
        // Assigned even when the instance already exists, so passing a new activity moves all
        // later UI work of the shared instance to it.
        SignatureFlow.activity = activity;
        if (instance == null) {
            instance = new SignatureFlow();
        }
        return instance;
    }

    /**
     * Reads settings from AboutInfoStore rather than the field. On API 21 and 22, or on API 23 and
     * up without required biometrics, it may override the algorithm with the pending request's
     * hash. For example, "SHA512" with key type "RSA" gives "SHA512withRSA" instead of
     * "SHA256withRSA". Below API 21 it does nothing.
     */
    public void authenticate() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        GetDeviceSettingsResponse ds = AboutInfoStore.getDeviceSettings();
        // Null for any key type other than ECDSA or RSA; that value then goes to isSupported
        // unchanged.
        String deviceKeyType = getSignatureAlgorithm(ds.getDeviceKeyType());
        int sdkVersion = Build.VERSION.SDK_INT;
        if(sdkVersion == 21 || sdkVersion == 22) {
            if(((PendingAuthorizationRequest) activity).getAuthorizedSigning().getHashAlgorithm() != null) {
                deviceKeyType = ((PendingAuthorizationRequest) activity).getAuthorizedSigning().getHashAlgorithm() + "with" + ds.getDeviceKeyType();
            }
            if(SessionState.get().isSupported(deviceKeyType)) {
                // Request code 30 marks a prompt launched from here, as opposed to 25 from
                // startCredentialAuth.
                showDeviceCredentialPrompt(30);
            }
        } else if (sdkVersion >= Build.VERSION_CODES.M) {
            // When biometrics are required, only an enrolled fingerprint pauses the authorization.
            // Otherwise an error is shown and no credential fallback is offered.
            if (ds.isBiometricRequired()) {
                if (hasFingerprintEnrolled()) {
                    ((PendingAuthorizationRequest) activity).pauseAuthorization();
                } else {
                    DialogHelper.showError(activity, activity.getString(MessageIds.fingerprintNotEnrolled));
                }
            } else {
                if(((PendingAuthorizationRequest) activity).getAuthorizedSigning().getHashAlgorithm() != null) {
                    deviceKeyType = ((PendingAuthorizationRequest) activity).getAuthorizedSigning().getHashAlgorithm() + "with" + ds.getDeviceKeyType();
                }
                // Without required biometrics, an enrolled fingerprint pauses the authorization
                // and anything else falls back to the screen-lock prompt with code 30.
                if(SessionState.get().isSupported(deviceKeyType)) {
                    if (hasFingerprintEnrolled()) {
                        ((PendingAuthorizationRequest) activity).pauseAuthorization();
                    } else {
                        showDeviceCredentialPrompt(30);
                    }
                }
            }
        }
    }

    /**
     * Uses the field settings and the OS level to choose a path. On API 21/22, required biometrics
     * are refused because fingerprint APIs start at API 23. On API 23 and up, required biometrics
     * need hardware plus enrolment, otherwise a warning. Optional biometrics use the fingerprint
     * when possible, else the device credential.
     */
    public void startAuthentication() {
        if(Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {
            if(deviceSettings.isBiometricRequired()) {
                DialogHelper.showWarning(activity, activity.getString(MessageIds.fingerprintUnsupported));
            } else {
                startCredentialAuth();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (deviceSettings.isBiometricRequired()) {
                if (isFingerprintHardwareDetected() && hasFingerprintEnrolled()) {
                    startFingerprintAuth();
                } else if (isFingerprintHardwareDetected() && !hasFingerprintEnrolled()) {
                    DialogHelper.showWarning(activity, activity.getString(MessageIds.fingerprintNotEnrolled));
                } else {
                    DialogHelper.showWarning(activity, activity.getString(MessageIds.fingerprintUnsupported));
                }
            } else {
                if (isFingerprintHardwareDetected() && hasFingerprintEnrolled()) {
                    startFingerprintAuth();
                } else {
                    startCredentialAuth();
                }
            }
        }
    }

    public void startFingerprintAuth() {
        // The second argument is true exactly when biometrics are optional, matching
        // startCredentialAuth which always passes true.
        new AuthTask((ThemedActivity)activity, !deviceSettings.isBiometricRequired(), deviceSettings, new Callback() {
            @Override
            public void onReady() {
                try {
                    // getSignatureAlgorithm only maps the key type here; the hash override in
                    // authenticate is not applied on this path.
                    String sigAlgorithm = getSignatureAlgorithm(deviceSettings.getDeviceKeyType());
                    if(SessionState.get().isSupported(sigAlgorithm)) {
                        FingerprintDialog fragment = new FingerprintDialog();
                        // The CryptoObject wraps the session Signature so that the fingerprint
                        // authentication is bound to that signing object.
                        fragment.setCryptoObject(new FingerprintManager.CryptoObject(SessionState.get().getSignature()));
                        // The fragment is new, so this check passes on every call here.
                        if (!fragment.isAdded()) {
                            fragment.show(activity.getFragmentManager(), "Finger Print");
                        }
                    }
                } catch (Exception ex) {
                    // Any failure in preparing the dialog is reported to the user as fingerprint
                    // being unsupported.
                    ex.printStackTrace();
                    DialogHelper.showError(activity, activity.getString(MessageIds.fingerprintUnsupported));
                }
            }
        }).execute();
    }

    public void startCredentialAuth() {
        // Credential path: always passes true, and on readiness opens the screen-lock prompt with
        // code 25.
        new AuthTask((ThemedActivity)activity, true, deviceSettings, new Callback() {
            @Override
            public void onReady() {
                try {
                    String sigAlgorithm = getSignatureAlgorithm(deviceSettings.getDeviceKeyType());
                    if(SessionState.get().isSupported(sigAlgorithm)) {
                        showDeviceCredentialPrompt(25);
                    }
                } catch (Exception ex) {
                    // Failures here are only logged; no dialog is shown.
                    ex.printStackTrace();
                }
            }
        }).execute();
    }

    /**
     * Builds a CSR and takes the device ID from the second RDN of its subject. For example,
     * "CN=Phone,SERIALNUMBER=ABC123" splits on "," to "SERIALNUMBER=ABC123", and on "=" to
     * "ABC123". A subject with fewer than two RDNs, or no "=" in the second, throws
     * ArrayIndexOutOfBoundsException.
     */
    public void requestCertificate() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        PKCS10CertificationRequest csr = CertificateHelper.instance().createCsr();
        String serialNumber = csr.getSubject().toString().split(",")[1];
        String[] ar = serialNumber.split("=");
        serialNumber = ar[1];

        String base64Csr = CertificateHelper.instance().encode((csr).getEncoded());

        CreateCertificateRequest ccr = new CreateCertificateRequest();
        ccr.setCsr(base64Csr);
        GetRegisteredDevicesResponse.RegisteredDevices rd = new GetRegisteredDevicesResponse.RegisteredDevices();
        rd.setDeviceId(serialNumber);
        rd.setDeviceName(DeviceUtils.getDeviceName());
        // Both the biometric and secure-element flags come from fingerprint hardware detection
        // alone.
        rd.setBiometric(isFingerprintHardwareDetected());
        rd.setSecureElement(isFingerprintHardwareDetected());
        ccr.setDevice(rd);

        // Shared pattern: for an expired token, SessionManager is prepared with the
        // "refresh_token" grant. On success the new authentication is saved before the request is
        // sent, and on error the response goes to the activity's handler. A valid token sends the
        // request at once.
        if(DeviceUtils.isTokenExpired(AboutInfoStore.getToken())) {
            SessionManager.getInstance().prepare(activity, "refresh_token");
            SessionManager.getInstance().authenticate(new SessionManager.ResponseCallback() {
                @Override
                public void onSuccess(Response response) {
                    ((ThemedActivity)activity).saveAuthentication((AuthenticationResponse) response);

                    CreateCertificate request = new CreateCertificate(ccr);
                    CreateCertificateTask task = new CreateCertificateTask(activity);
                    // THREAD_POOL_EXECUTOR lets this task run in parallel with others, unlike
                    // AsyncTask's default serial executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                }

                @Override
                public void onError(Response response) {
                    ((ThemedActivity)activity).handleResponse(response);
                }
            }, activity);
        } else {
            final CreateCertificate request = new CreateCertificate(ccr);
            CreateCertificateTask task = new CreateCertificateTask(activity);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }
        // Runs right after the request is started, without waiting for the reply, so the field
        // already holds the ID when onCertificateCreated persists it.
        deviceSettings.setDeviceID(serialNumber);
    }

    /**
     * The dialog's button hands the activity and the failed response to the retry listener, if one
     * is registered. A null response or empty description shows the generic certificate error text
     * instead.
     */
    public void showCreateError(final CreateCertificateResponse response) {
        DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(SessionManager.getInstance().getRetryListener() != null) {
                    SessionManager.getInstance().getRetryListener()
                            .onRetry(activity, response);
                }
            }
        };

        if(response != null && response.getErrorDescription() != null && !response.getErrorDescription().isEmpty()) {
            DialogHelper.showDialog(activity, response.getErrorDescription(), buttonClickListener);
        } else {
            DialogHelper.showDialog(activity, activity.getString(MessageIds.certificateError), buttonClickListener);
        }
    }

    /**
     * Same token-refresh pattern as requestCertificate, sending a device-settings request.
     */
    public void fetchDeviceSettings() {
        if(DeviceUtils.isTokenExpired(AboutInfoStore.getToken())) {
            SessionManager.getInstance().prepare(activity, "refresh_token");
            SessionManager.getInstance().authenticate(new SessionManager.ResponseCallback() {
                @Override
                public void onSuccess(Response response) {
                    ((ThemedActivity)activity).saveAuthentication((AuthenticationResponse) response);

                    final GetDeviceSettings request = new GetDeviceSettings();
                    GetDeviceSettingsTask task = new GetDeviceSettingsTask(activity);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                }

                @Override
                public void onError(Response response) {
                    ((ThemedActivity)activity).handleResponse(response);
                }
            }, activity);
        } else {
            final GetDeviceSettings request = new GetDeviceSettings();
            GetDeviceSettingsTask task = new GetDeviceSettingsTask(activity);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }
    }

    /**
     * Maps "ECDSA" to "SHA256withECDSA" and "RSA" to "SHA256withRSA"; any other string returns
     * null. A null argument throws NullPointerException, since a switch on a String dereferences
     * it.
     */
    public String getSignatureAlgorithm(String deviceKeyType) {
        String algorithm = null;
        switch (deviceKeyType) {
            case "ECDSA":
                algorithm = "SHA256withECDSA";
                break;
            case "RSA":
                algorithm = "SHA256withRSA";
                break;
            default:
                break;
        }
        return algorithm;
    }

    /**
     * Stores the settings for later steps, then starts authentication only when a secure screen
     * lock exists.
     */
    public void onDeviceSettings(GetDeviceSettingsResponse deviceSettings) {
        this.deviceSettings = deviceSettings;
        if(!isDeviceSecure()) {
            DialogHelper.showWarning(activity, activity.getString(MessageIds.screenLockRequired));
        } else {
            try {
                // getInstance(activity) returns this same instance with the same activity, so this
                // amounts to calling startAuthentication on it.
                getInstance(activity).startAuthentication();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * begins the signature flow
     */
    public void startFlow() {
        // A registered device goes straight to signing; otherwise settings are fetched to begin
        // registration.
        if(AboutInfoStore.isRegistered()) {
            continueSigning();
        } else {
            fetchDeviceSettings();
        }
    }

    /**
     * isKeyguardSecure is true only when a PIN, pattern or password protects the lock screen.
     */
    public boolean isDeviceSecure() {
        KeyguardManager keyguardManager = (KeyguardManager)activity.getSystemService(Context.KEYGUARD_SERVICE);
        if (!keyguardManager.isKeyguardSecure()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Requires API 23, so its callers reach it only in their API 23+ branches. Enrolment is
     * queried only after hardware is confirmed.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasFingerprintEnrolled() {
        FingerprintManager fingerprintManager = activity.getSystemService(FingerprintManager.class);
        boolean isAvailable = fingerprintManager.isHardwareDetected();
        return isAvailable && fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Returns false below API 23 and when the lookup throws.
     */
    public boolean isFingerprintHardwareDetected() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintManager fingerprintManager= activity.getSystemService(FingerprintManager.class);
                return fingerprintManager.isHardwareDetected();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * The prompt has an empty title and description. createConfirmDeviceCredentialIntent returns
     * null when no secure lock is set, so startActivityForResult then throws, and the catch shows
     * the screen-lock-required error.
     */
    public void showDeviceCredentialPrompt(int requestCode) {
        Intent intent = null;
        try {
            KeyguardManager km = (KeyguardManager)activity.getSystemService(Context.KEYGUARD_SERVICE);
            intent = km.createConfirmDeviceCredentialIntent("", "");
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            DialogHelper.showError(activity, activity.getString(MessageIds.screenLockRequired));
        }
    }

    public void processAuthorization(final GetAuthorizedSigningResponse signing) throws IOException, KeyStoreException, NoSuchAlgorithmException, SignatureException, CertificateException {
        // Decodes with the platform default charset. Both the self-closing and the empty DeviceID
        // forms are filled with the stored device ID.
        String request = new String(Base64.decode(signing.getRequest(), Base64.NO_WRAP));
        request = request.replace("<DeviceID/>", "<DeviceID>" + AboutInfoStore.getDeviceSettings().getDeviceID() + "</DeviceID>");
        request = request.replace("<DeviceID></DeviceID>", "<DeviceID>" + AboutInfoStore.getDeviceSettings().getDeviceID() + "</DeviceID>");
        // Now sign it here
        String signed = Base64.encodeToString(SessionState.get().sign(request.getBytes()), Base64.NO_WRAP);
        // Signed bytes cover the filled request including its closing tag; the tag is then removed
        // and re-added after the appended Signature. For example,
        // "<AuthorisationData><DeviceID/></AuthorisationData>" with ID "D1" becomes
        // "<AuthorisationData><DeviceID>D1</DeviceID><Signature>…</Signature></AuthorisationData>".
        request = request.replace("</AuthorisationData>", "");
        String hashAlgorithm = ((PendingAuthorizationRequest)activity).getAuthorizedSigning().getHashAlgorithm();
        // DigestMethod falls back to "SHA256" when the pending request names no hash algorithm.
        request += "<Signature><DigestMethod>" + (hashAlgorithm != null ? hashAlgorithm : "SHA256") + "</DigestMethod><SignatureValue>" + signed + "</SignatureValue></Signature></AuthorisationData>";

        // The whole signed XML is Base64 encoded again and sent with the transaction ID, using the
        // same token-refresh pattern as the other server calls.
        final String base64Sign = Base64.encodeToString(request.getBytes(), Base64.NO_WRAP);

        if(DeviceUtils.isTokenExpired(AboutInfoStore.getToken())) {
            SessionManager.getInstance().prepare(activity, "refresh_token");
            SessionManager.getInstance().authenticate(new SessionManager.ResponseCallback() {
                @Override
                public void onSuccess(Response response) {
                    ((ThemedActivity)activity).saveAuthentication((AuthenticationResponse) response);

                    final ProcessAuthorizationRequest par = new ProcessAuthorizationRequest(signing.getTransactionID(), base64Sign);
                    ProcessAuthorizationTask task = new ProcessAuthorizationTask(activity);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, par);
                }

                @Override
                public void onError(Response response) {
                    ((ThemedActivity)activity).handleResponse(response);
                }
            }, activity);
        } else {
            final ProcessAuthorizationRequest par = new ProcessAuthorizationRequest(signing.getTransactionID(), base64Sign);
            ProcessAuthorizationTask task = new ProcessAuthorizationTask(activity);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, par);
        }
    }

    /**
     * Same token-refresh pattern, requesting the pending signing request.
     */
    public void fetchSigningRequest() {
        if(DeviceUtils.isTokenExpired(AboutInfoStore.getToken())) {
            SessionManager.getInstance().prepare(activity, "refresh_token");
            SessionManager.getInstance().authenticate(new SessionManager.ResponseCallback() {
                @Override
                public void onSuccess(Response response) {
                    ((ThemedActivity)activity).saveAuthentication((AuthenticationResponse) response);

                    final GetSigningRequest request = new GetSigningRequest();
                    GetSigningTask task = new GetSigningTask(activity);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                }

                @Override
                public void onError(Response response) {
                    ((ThemedActivity)activity).handleResponse(response);
                }
            }, activity);
        } else {
            final GetSigningRequest request = new GetSigningRequest();
            GetSigningTask task = new GetSigningTask(activity);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }
    }

    /**
     * Signing is refused with an error dialog unless a secure screen lock is set.
     */
    public void continueSigning() {
        if(!isDeviceSecure()) {
            DialogHelper.showError(activity, activity.getString(MessageIds.screenLockRequired));
        } else {
            fetchSigningRequest();
        }
    }

    /**
     * Persists the field settings, including the device ID set by requestCertificate, and marks
     * the device registered. A failed certificate store is only logged and does not undo the
     * registration.
     */
    public void onCertificateCreated(final CreateCertificateResponse response) {
        // Save the registration and certificate, then resume signing once the dialog is confirmed
        AboutInfoStore.setDeviceSettings(deviceSettings);
        AboutInfoStore.setDeviceRegistered(true);
        try {
            CertificateHelper.instance().storeCertificate(response.getAlias(), response.getCertificate());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if(activity instanceof PendingAuthorizationRequest) {
            ((PendingAuthorizationRequest) activity).getToolbar().setTitle(activity.getString(MessageIds.pendingAuthorizationTitle).toUpperCase());
        }
        // The confirm button first notifies the retry listener, if any, and then resumes signing
        // through continueSigning.
        DialogHelper.showConfirm(activity, activity.getString(MessageIds.deviceRegistered), ViewIds.viewBodyRes, SessionManager.getContext(),
                activity.getString(MessageIds.continueLabel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(SessionManager.getInstance().getRetryListener() != null) {
                    SessionManager.getInstance().getRetryListener()
                            .onDeviceRegistered(activity);
                }
                continueSigning();
            }
        });
    }

    /**
     * Passed to AuthTask. The fingerprint and credential paths put their dialog or prompt launch
     * in onReady.
     */
    public static interface Callback {
        void onReady();
    }
}
