/*
 * Builds the signature string for requests from a content string and a key.
 */
package com.obratix.android.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class MD5 {

    /**
     * Request sign: lower-case hex MD5 of the UTF-8 bytes of content followed by key.
     */
    public static String sign(String content, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Content and key are joined with no separator, so only their concatenation counts; a
            // null content becomes the text "null" by string concatenation.
            byte[] digest = md.digest((content + key).getBytes(StandardCharsets.UTF_8));
            return AESUtil.parseByte2HexStr(digest).toLowerCase(Locale.ROOT);
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has MD5
            throw new IllegalStateException(e);
        }
    }
}
