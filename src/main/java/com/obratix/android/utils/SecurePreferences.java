/*
 * Wraps one private SharedPreferences file. put encrypts a value and writes it under the stored
 * form of its name, getString reads and decrypts it, and removeValue and clear delete entries.
 * Every call that takes a name goes through toStoredKey. So a name reaches the same entry only
 * while instances are built with the same secureKey and encryptKeys flag.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences file whose values are AES encrypted with a key derived from secureKey
 * (SHA-256). Each value is stored as Base64 of a random IV followed by the cipher text. With
 * encryptKeys the key names are stored as their HMAC-SHA256 under the same key, so a name always
 * maps to the same entry but cannot be read from the file.
 */
public class SecurePreferences {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * The AES block size; the IV fills the first 16 bytes of every stored value.
     */
    private static final int IV_LENGTH = 16;

    private final SharedPreferences preferences;
    private final boolean encryptKeys;
    private final SecretKeySpec secretKey;
    private final SecureRandom random = new SecureRandom();

    public SecurePreferences(Context context, String prefsName, String secureKey, boolean encryptKeys) {
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
        try {
            // The SHA-256 digest is 32 bytes, so the key is AES-256 whatever the length of
            // secureKey.
            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes(StandardCharsets.UTF_8));
            secretKey = new SecretKeySpec(keyBytes, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A null value removes the entry.
     */
    public void put(String key, String value) {
        if (value == null) {
            removeValue(key);
            return;
        }
        // apply writes the file in the background; the in-memory preferences already hold the new
        // value when put returns.
        preferences.edit().putString(toStoredKey(key), encrypt(value)).apply();
    }

    /**
     * Null when absent, or when the stored value cannot be decrypted with this key.
     */
    public String getString(String key) {
        String stored = preferences.getString(toStoredKey(key), null);
        if (stored == null) {
            return null;
        }
        return decrypt(stored);
    }

    public void removeValue(String key) {
        preferences.edit().remove(toStoredKey(key)).apply();
    }

    public void clear() {
        // Empties the whole file, including entries not written through this class.
        preferences.edit().clear().apply();
    }

    private String toStoredKey(String key) {
        if (!encryptKeys) {
            return key;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKey);
            // The 32-byte MAC becomes 44 Base64 characters, and the same name always yields the
            // same text.
            return Base64.encodeToString(mac.doFinal(key.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV for each put, so storing the same value twice gives different text in the
            // file.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // For a 6-byte value such as "p@ss-1", PKCS5 padding gives 16 bytes of cipher text, 32
            // bytes with the IV, which Base64 turns into 44 characters.
            byte[] stored = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, stored, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String stored) {
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(data, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogUtils.printExceptionStackTrace(e);
            return null;
        }
    }
}
