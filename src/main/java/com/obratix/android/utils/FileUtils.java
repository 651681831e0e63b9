/*
 * Reads and writes small text files in the app's private storage, closes streams quietly, reads
 * the first APK entry whose path contains META-INF/hotfix, and checks whether a string fits in a
 * cache file. Every method swallows its exceptions and returns a fallback, so callers get an empty
 * string or a default boolean instead of an error. writeFileData and readFileData work on the same
 * file name, and both release their stream through close.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.util.EncodingUtils;

public class FileUtils {
    public static void writeFileData(Context context, String fileName, String message) {
        FileOutputStream fout = null;
        try {
            // MODE_PRIVATE replaces any existing content of the file rather than appending to it.
            fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // getBytes uses the platform default charset, which on Android is UTF-8, the same
            // charset readFileData decodes with.
            byte[] bytes = message.getBytes();
            fout.write(bytes);
        } catch (Exception e) {
        }finally {
            close(fout);
        }
    }

    public static String readFileData(Context context, String fileName) {
        String res = "";
        FileInputStream fin = null;
        try {
            fin = context.openFileInput(fileName);
            // The buffer is sized from available() and filled by a single read; a missing file or
            // any failure leaves res as the empty string.
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = EncodingUtils.getString(buffer, "utf-8");
        } catch (Exception e) {
        } finally {
            close(fin);
        }
        return res;
    }

    /**
     * Accepts any object and closes it only if it is one of the four stream kinds; null and other
     * types are ignored, and a failing close is swallowed.
     */
    public static void close(Object obj) {
        if (obj == null) {
            return;
        }
        try {
            if (obj instanceof InputStream) {
                ((InputStream) obj).close();
            } else if (obj instanceof OutputStream) {
                ((OutputStream) obj).close();
            } else if (obj instanceof Writer) {
                ((Writer) obj).close();
            } else if (obj instanceof Reader) {
                ((Reader) obj).close();
            }
        } catch (IOException e) {
        }
    }

    public static String checkHotFixDebug(Context context) {
        ZipFile zipFile = null;
        String str="";
        try {
            // sourceDir is the path of the installed APK, which is opened as a zip so its entries
            // can be scanned.
            zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // contains matches the text anywhere in the entry name, and only the first match
                // is read before the loop breaks; with no match str stays empty.
                if (entry.getName().contains("META-INF/hotfix")) {
                    InputStream inputStream = zipFile.getInputStream(entry);
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    str = EncodingUtils.getString(buffer, "utf-8");
                    inputStream.close();
                    break;
                }
            }
        } catch (IOException e) {
        } finally {
            if (null != zipFile) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
        return str;
    }

    /**
     * Returns false when content is larger than 5,242,880 bytes, or when it is larger than the
     * free space in the files directory plus the current size of the cache file, which is counted
     * as usable space.
     */
    public static boolean isEnoughToStore(Context context,String content) {
        File appDir = context.getFilesDir();
        File file = new File(appDir,"collectApi_params_cache");
        // length() is 0 when the cache file does not exist, so a first write is compared against
        // free space alone.
        long current = file.length();
        long contentSize = content.getBytes().length;
        // at most 5 MB
        if (contentSize > 5242880L) {
            return false;
        }
        try {
            // If StatFs throws IllegalArgumentException, the free-space check is skipped and the
            // method returns true.
            StatFs fs = new StatFs(appDir.getPath());
            long size = fs.getBlockSize();
            long count = fs.getAvailableBlocks();
            // Example: 1000 available blocks of 4096 bytes each give 4,096,000 bytes free.
            long free = count * size;
            if (contentSize > free + current) {
                return false;
            }
        } catch (IllegalArgumentException e) {
        }
        return true;
    }

}
