/*
 * Builds the PKCS#10 request for the device key and stores the certificate the server returns. The
 * request is signed by SessionState.get(): the builder streams the request bytes into a buffer,
 * and getSignature then signs that buffer. Both methods open the SessionState.KEY_STORE key store,
 * and the certificate is stored under the alias the caller supplies.
 */
package app.fingerprint;

import android.util.Base64;

import app.core.AboutInfoStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateFactory;
import java.util.UUID;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * Certificate work for the device key: the PKCS#10 request sent to register the device, and the
 * certificate the server issues for it.
 */
public class CertificateHelper {

    /**
     * Eager single instance, returned by instance().
     */
    private static final CertificateHelper instance = new CertificateHelper();

    public static CertificateHelper instance() {
        return instance;
    }

    /**
     * Subject "CN=<RA user>,SERIALNUMBER=<new device id>"; the request is signed by the session
     * signature (the one a fingerprint prompt may have unlocked).
     */
    public PKCS10CertificationRequest createCsr() throws IOException, KeyStoreException {
        try {
            KeyStore keyStore = KeyStore.getInstance(SessionState.KEY_STORE);
            // The key store must be loaded before any entry can be read; passing null gives no
            // stream or password.
            keyStore.load(null);
            final ByteArrayOutputStream content = new ByteArrayOutputStream();
            // The builder first writes the request info to getOutputStream and then calls
            // getSignature, so content holds exactly the bytes to sign.
            ContentSigner signer = new ContentSigner() {
                public AlgorithmIdentifier getAlgorithmIdentifier() {
                    // The session's algorithm name is mapped to its ASN.1 identifier; it must
                    // match the type of the key stored under KEY_ALIAS.
                    return new DefaultSignatureAlgorithmIdentifierFinder().find(SessionState.get().algorithm);
                }

                public OutputStream getOutputStream() {
                    return content;
                }

                public byte[] getSignature() {
                    try {
                        return SessionState.get().sign(content.toByteArray());
                    } catch (Exception e) {
                        // getSignature cannot throw checked exceptions, so signing failures are
                        // wrapped; the catch below turns them into a KeyStoreException.
                        throw new IllegalStateException(e);
                    }
                }
            };
            // Each call draws a new random UUID, so no two requests share a serial number. A
            // missing RA user id ends up in the name as "CN=null".
            X500Name subject = new X500Name("CN=" + AboutInfoStore.getRaUserId() + ",SERIALNUMBER=" + UUID.randomUUID());
            // The public key is taken from the certificate entry under KEY_ALIAS; with no such
            // entry the null causes an exception, which is reported as a KeyStoreException.
            return new JcaPKCS10CertificationRequestBuilder(subject,
                    keyStore.getCertificate(SessionState.KEY_ALIAS).getPublicKey()).build(signer);
        } catch (KeyStoreException | IOException e) {
            // The declared types are rethrown unchanged; any other failure is wrapped below.
            throw e;
        } catch (Exception e) {
            throw new KeyStoreException(e);
        }
    }

    public String encode(byte[] data) {
        // NO_WRAP gives a single line with no line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Keeps the issued certificate (Base64 DER) in the key store under the server's alias.
     */
    public void storeCertificate(String alias, String certificate) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(SessionState.KEY_STORE);
        keyStore.load(null);
        // Base64.DEFAULT also accepts input containing line breaks; an existing certificate entry
        // with the same alias is replaced.
        keyStore.setCertificateEntry(alias, CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.decode(certificate, Base64.DEFAULT))));
    }
}
