/*
 * Small system helpers. They read Android system properties through reflection, report whether the
 * current process name contains a colon by reading /proc, take the max or min of the Integer
 * arguments, and read the first line of a file. Each lookup catches its own exceptions and returns
 * an empty or default value.
 */
package com.obratix.android.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class MiscHelper {
    /**
     * 获取系统属性
     */
    public static String getprop(String key) {
        // SystemProperties is a hidden platform class, so it is reached by reflection. An unset
        // key, a null result or any failure gives "", and other values are trimmed.
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class);
            String val = (String) method.invoke(null, key);
            if (val == null) {
                val = "";
            } else {
                val = val.trim();
            }
            return val;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 判断当前进程是否是后台服务进程
     */
    public static boolean isMeService() {
        // /proc/<pid>/cmdline holds the process name, and Android names secondary processes as
        // package:suffix, so a colon marks a process other than the main one. An unreadable file
        // leaves sb empty and gives false.
        int pid = android.os.Process.myPid();
        StringBuffer sb = new StringBuffer();
        InputStream is = null;
        try {
            is = new FileInputStream("/proc/" + pid + "/cmdline");
            int datum;
            while ((datum = is.read()) >= 0) {
                sb.append((char) datum);
            }
        } catch (Exception e) {
            // ignored
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return sb.indexOf(":", 0) != -1;
    }

    /**
     * True when the system property ro.cm.version is set to a non-empty value.
     */
    public static boolean isCyanogenMod() {
        return MiscHelper.getprop("ro.cm.version").length() > 0;
    }

    public static boolean isMIUI() {
        return MiscHelper.getprop("").length() > 0;
    }

    /**
     * Arguments that are not Integer, including null, are skipped. max(3, "x", 7) returns 7, and
     * with no Integer at all the result is Integer.MIN_VALUE.
     */
    public static int max(Object... array) {
        int r = Integer.MIN_VALUE;
        for (int i = 0; i < array.length; i++) {
            Object obj = array[i];
            if (obj instanceof Integer) {
                Integer v = (Integer) obj;
                r = v > r ? v : r;
            }
        }
        return r;
    }

    /**
     * Works like max, and returns Integer.MAX_VALUE when no Integer is given.
     */
    public static int min(Object... array) {
        int r = Integer.MAX_VALUE;
        for (int i = 0; i < array.length; i++) {
            Object obj = array[i];
            if (obj instanceof Integer) {
                Integer v = (Integer) obj;
                r = v < r ? v : r;
            }
        }
        return r;
    }

    /**
     * Returns the trimmed first line, or "" when the file is missing, empty or unreadable; a
     * missing file is also logged.
     */
    public static String fileGetLine(File f) {
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = new FileInputStream(f.getAbsolutePath());
            reader = new BufferedReader(new InputStreamReader(is));
            String s = reader.readLine();
            if (s != null) {
                s = s.trim();
                return s;
            }
        } catch (FileNotFoundException e) {
            LogUtils.d(f.getName()+"not exist");
        } catch (IOException e) {
        }finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }

            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return "";
    }

}
