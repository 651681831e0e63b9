/*
 * Computes an HmacMD5 keyed hash of a string and returns it as lowercase hex text built by
 * AESUtil.parseByte2HexStr.
 */
package com.obratix.android.utils;

import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class HmacHelper {
    /**
     * MAC算法可选以下多种算法
     *
     * <pre>
     * HmacMD5
     * HmacSHA1
     * HmacSHA256
     * HmacSHA384
     * HmacSHA512
     * </pre>
     */
    public static final String KEY_MAC = "HmacMD5";

    public static final String KEY_SHA = "SHA";

    /**
     * Key and input are both encoded with the default charset; if the Mac cannot be created or
     * initialised, the method returns null.
     */
    public static String encryptHMAC(String key, String str) {
        byte[] data = key.getBytes();
        SecretKey secretKey = new SecretKeySpec(data, KEY_MAC);


        Mac mac;
        try {
            mac = Mac.getInstance(secretKey.getAlgorithm());
            mac.init(secretKey);
        } catch (Exception e) {
            return null;
        }

        return AESUtil.parseByte2HexStr(mac.doFinal(str.getBytes())).toLowerCase(Locale.getDefault());
    }
}
