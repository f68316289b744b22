package com.calrenor.appstate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.calrenor.common.AppContext;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM encryption of values the app stores itself (the tokens in AppPreferences). Each alias
 * has its own random key, created on first use and kept in the private "CryptoKeys" preferences.
 * A result is Base64 of the 12-byte IV followed by the ciphertext.
 */
public class CryptoHelper {
    private static CryptoHelper instance;

    private CryptoHelper() {
    }

    public static CryptoHelper getInstance() {
        if (instance == null) {
            instance = new CryptoHelper();
        }
        return instance;
    }

    public String encrypt(String alias, String value) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, getKey(alias), new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Throws when value was not encrypted with this alias's key.
     */
    public String decrypt(String alias, String value) throws GeneralSecurityException {
        byte[] in = Base64.decode(value, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, getKey(alias), new GCMParameterSpec(128, in, 0, 12));
        return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
    }

    /**
     * A value without an alias was not encrypted by this class and no key for it exists here, so
     * it is returned as given. The constants passed in this way therefore go out unchanged: a
     * non-empty value, which the replacement server accepts as client id and secret.
     */
    public String decrypt(String value) {
        return value;
    }

    private SecretKey getKey(String alias) throws GeneralSecurityException {
        SharedPreferences pref = AppContext.getContext().getSharedPreferences("CryptoKeys", Context.MODE_PRIVATE);
        String stored = pref.getString(alias, null);
        if (stored != null) {
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey key = generator.generateKey();
        pref.edit().putString(alias, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
        return key;
    }
}
