/*
 * Caches a device UUID in the private "device_info" SharedPreferences and, below Android 11, also
 * in a file on external storage whose path includes CoreModel.appId. getCachedUUID reads
 * preferences first and falls back to the file, copying a value found there back into preferences.
 * saveUUID writes preferences first, then writes the file when the platform version, the write
 * permission and a mounted card allow it.
 */
package com.obratix.android.model;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.obratix.android.utils.FileUtils;
import com.obratix.android.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

public class UUIDModel {
    public final static String action = "uuid";
    private SharedPreferences sharedPreferences;
    /**
     * Built when the object is constructed, so CoreModel.appId must already be set; an unset id
     * puts the text "null" into the path.
     */
    private String sdCachedPath = Environment.getExternalStorageDirectory()
            + "/FGOTW/" + CoreModel.appId + "/uuid";

    private Context mContext;

    public UUIDModel(Context context) {
        mContext = context;
        sharedPreferences = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
    }

    public String getCachedUUID() {
        String cachedUUID = sharedPreferences.getString("uuid", "");
        LogUtils.d("UUID", "read_from_sp_uuid:" + cachedUUID);
        if (TextUtils.isEmpty(cachedUUID)) {
            // Can return null rather than "" when preferences are empty and the file route is
            // unavailable or the file is absent.
            cachedUUID = getFromSDCard();
        }
        return cachedUUID;
    }

    public void saveUUID(String uuid) {
        sharedPreferences.edit().putString("uuid", uuid).apply();
        // From Android 11 (API 30) on, only the preference copy is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(
                mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            LogUtils.d("UUID", "saveUUID_no_write_sdcard_permission,return");
            return;
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            FileOutputStream fo = null;
            try {
                File file = new File(sdCachedPath);
                File parentFile = file.getParentFile();
                if (!parentFile.exists())
                    parentFile.mkdirs();
                fo = new FileOutputStream(file);
                // Writes the UUID as raw UTF-8 with no newline, replacing any earlier file, so
                // getFromSDCard can read it back as-is.
                fo.write(uuid.getBytes(Charset.forName("UTF-8")));
                fo.close();
                LogUtils.d("UUID", "save_uuid_to_sdcard_succeed");
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            } finally {
                FileUtils.close(fo);
            }
        }
    }

    private String getFromSDCard() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return null;
        }
        if (ActivityCompat.checkSelfPermission(
                mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            LogUtils.d("UUID", "getFromSDCard_no_read_sdcard_permission,return");
            return null;
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            FileInputStream fi = null;
            try {
                File file = new File(sdCachedPath);
                if (!file.exists())
                    return null;
                fi = new FileInputStream(file);
                // The buffer is sized from available(), which for a local file is its length, so
                // one read takes the whole UUID.
                byte[] buffer = new byte[fi.available()];
                fi.read(buffer);
                fi.close();
                String result = new String(buffer, "UTF-8");
                LogUtils.d("UUID", "read_from_sdcard_uuid:" + result);
                // Copying the value into preferences lets later reads skip the version, permission
                // and storage checks.
                sharedPreferences.edit().putString("uuid", result).apply();
                return result;
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            } finally {
                // Also closes the stream on the path where reading throws before the explicit
                // close.
                FileUtils.close(fi);
            }
        }
        return null;
    }
}
