/*
 * Turns a Serializable object graph into one Base64 line and back; both directions log failures
 * and return null instead of throwing.
 */
package com.obratix.android.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization carried as a Base64 string, the form the preference stores keep.
 */
public class SerializeUtils {

    /**
     * Null when the object (or anything it holds) cannot be serialized.
     */
    public static String serialize(Object obj) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            // Closing flushes the stream's buffered data before the bytes are taken; taking them
            // first could give a truncated stream.
            out.close();
            // NO_WRAP keeps the text on one line; deSerialization decodes it with the same flag.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            LogUtils.printExceptionStackTrace(e);
            return null;
        }
    }

    /**
     * Null for a null or empty string, and for one that does not hold a readable object (e.g. a
     * class that changed since it was stored).
     */
    public static Object deSerialization(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
            Object obj = in.readObject();
            in.close();
            return obj;
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            LogUtils.printExceptionStackTrace(e);
            return null;
        }
    }
}
