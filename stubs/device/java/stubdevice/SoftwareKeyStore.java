// Stand-in for the device's key store (a device): the "AndroidKeyStore" provider, in software, for the host here.
package stubdevice;

import android.security.keystore.KeyGenParameterSpec;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * The "AndroidKeyStore" JCA provider that Robolectric lacks, in software: an EC key pair made with a
 * KeyGenParameterSpec is kept under its alias with a self-signed certificate, as the device's key store does,
 * so the app's own key-store code runs unchanged.
 */
public final class SoftwareKeyStore extends Provider {
    /**
     * Entries live only in these static maps, shared by every Store instance and emptied by
     * install, whereas the device's key store keeps them across runs.
     */
    public static final Map<String, Key> keys = new HashMap<>();
    public static final Map<String, Certificate> certificates = new HashMap<>();

    private SoftwareKeyStore() {
        super("AndroidKeyStore", "1.0", "software key store");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.EC", EcGenerator.class.getName());
    }

    /** An empty key store, installed in place of any earlier one. */
    public static void install() {
        keys.clear();
        certificates.clear();
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new SoftwareKeyStore());
    }

    public static final class EcGenerator extends KeyPairGeneratorSpi {
        private String alias;

        @Override
        public void initialize(int keysize, SecureRandom random) {
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(256);
                KeyPair pair = generator.generateKeyPair();
                X500Name name = new X500Name("CN=" + alias);
                keys.put(alias, pair.getPrivate());
                // The certificate always has the alias as subject, serial one and a one-day
                // validity from now, whatever the spec sets; the device's key store takes these
                // from the spec.
                certificates.put(alias, new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                        BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86_400_000L), name, pair.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate()))));
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return keys.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return certificates.containsKey(alias) ? new Certificate[]{certificates.get(alias)} : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return certificates.get(alias);
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Gives the current time on every call, whereas the device's key store gives the time
            // the entry was made.
            return new Date();
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            keys.put(alias, key);
            certificates.put(alias, chain[0]);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate certificate) {
            certificates.put(alias, certificate);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            keys.remove(alias);
            certificates.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(certificates.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return certificates.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return certificates.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return !keys.containsKey(alias) && certificates.containsKey(alias);
        }

        @Override
        public String engineGetCertificateAlias(Certificate certificate) {
            // Always null here, even for a stored certificate; the device's key store returns the
            // alias whose certificate matches.
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
