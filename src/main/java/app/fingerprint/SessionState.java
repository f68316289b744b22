package app.fingerprint;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * The device signing key (made by AuthTask) and the signature being prepared with it.
 * isSupported picks the algorithm (for example "SHA256withECDSA"); getSignature prepares a new
 * signature, which a fingerprint prompt can unlock; sign uses that one (or a fresh one) once. A
 * locked state (after deregistration) refuses the key until a new one is made.
 */
public class SessionState {

    public static final String KEY_STORE = "AndroidKeyStore";
    public static final String KEY_ALIAS = "ras_device_key";

    private static final SessionState instance = new SessionState();
    String algorithm;
    private Signature signature;
    private boolean locked;

    public static SessionState get() {
        return instance;
    }

    public static SessionState getInstance() {
        return instance;
    }

    public boolean isSupported(String algorithm) {
        try {
            Signature.getInstance(algorithm);
            this.algorithm = algorithm;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isAlgorithmSupported(String algorithm) {
        return isSupported(algorithm);
    }

    public Signature getSignature() throws GeneralSecurityException, IOException {
        if (locked) {
            throw new KeyStoreException("session locked");
        }
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        keyStore.load(null);
        signature = Signature.getInstance(algorithm);
        signature.initSign((PrivateKey) keyStore.getKey(KEY_ALIAS, null));
        return signature;
    }

    public byte[] sign(byte[] data) throws KeyStoreException, SignatureException {
        try {
            Signature prepared = signature != null ? signature : getSignature();
            signature = null;
            prepared.update(data);
            return prepared.sign();
        } catch (KeyStoreException | SignatureException e) {
            throw e;
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            throw new KeyStoreException(e);
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isBusy() {
        return locked;
    }

    /**
     * True when the key is gone or was invalidated (for example by a new fingerprint enrolment).
     */
    public boolean isKeyInvalidated() {
        try {
            getSignature();
            return false;
        } catch (InvalidKeyException e) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
