/*
 * Builds a device identifier from hardware values: the Wi-Fi MAC, a Bluetooth address property,
 * and the MmcId and UsbId values, joined with '|' separators. Each source is looked up once and
 * kept in a static field under the class lock. getHwId scrambles the joined text with a running
 * XOR and Base64-encodes it. getUdid falls back to a random UUID kept by UUIDModel when that
 * result has fewer than four characters.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.obratix.android.model.UUIDModel;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class HwIdHelper {
    /**
     * Static caches shared by all callers; null means the value has not been looked up yet or the
     * lookup failed.
     */
    private static String sWifiMac;
    private static String sMmcId;
    private static String sUsbId;

    private synchronized static String getWifiMacAddr(Context ctx) {
        try {
            if (null != sWifiMac) {
                return sWifiMac;
            }

            // Tries a system property first, then WifiManager, then the wlan0 interface. getprop
            // returns an empty string rather than null, so an early return here still caches that
            // empty value, and a call with a null context stops later calls from reaching
            // WifiManager.
            sWifiMac = MiscHelper.getprop("wlan.lge.wifimac");
            if (sWifiMac.length() > 0) {
                return sWifiMac;
            }

            if (null == ctx) {
                return sWifiMac;
            }

            WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            if (null == wifi) {
                return sWifiMac;
            }
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            if (null == wifiInfo) {
                return sWifiMac;
            }
            sWifiMac = wifiInfo.getMacAddress();
            if (!TextUtils.isEmpty(sWifiMac) && !"".equals(sWifiMac)) {
                return sWifiMac;
            }
            sWifiMac = getSupportWifiMacAdd();
        } catch (Exception e) {
        }
        return sWifiMac;
    }

    /**
     * A null result is not cached, so the lookup is retried on the next call; the same holds for
     * getUsbId.
     */
    private synchronized static String getMmcId() {
        if (null != sMmcId) {
            return sMmcId;

        }
        sMmcId = MmcId.getMyMmmcId();
        return sMmcId;
    }

    private synchronized static String getUsbId() {
        if (null != sUsbId) {
            return sUsbId;
        }

        sUsbId = UsbId.getMyUsbId();
        return sUsbId;
    }

    /**
     * Accepts only 12-character strings whose characters are not all the same, so "000000000000"
     * is rejected, as is any length other than 12.
     */
    private static boolean isValidMac(String mac) {
        if (null != mac && mac.length() == 12) {
            char prev = mac.charAt(0);
            for (int i = 1; i < mac.length(); i++) {
                if (prev != mac.charAt(i)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getUdid(Context context) {
        String hwId = getHwId(context);
        if (hwId.length() < 4) {// no usable hardware id, fall back to a cached uuid
            String new_uuid;
            UUIDModel uuidModel = new UUIDModel(context);
            String cache_uuid = uuidModel.getCachedUUID();
            LogUtils.d("UUID","cache_uuid:"+cache_uuid);
            // A UUID is generated and saved only when none is cached, so the fallback stays the
            // same across calls for as long as UUIDModel keeps it.
            if (TextUtils.isEmpty(cache_uuid)) {
                new_uuid = UUID.randomUUID().toString();
                LogUtils.d("UUID","new_uuid:"+new_uuid);
                uuidModel.saveUUID(new_uuid);
            } else {
                new_uuid = cache_uuid;
            }
            hwId = new_uuid;
        }
        return hwId;
    }

    public static String getHwId(Context ctx) {
        StringBuffer rawId = new StringBuffer();

        String s = getWifiMacAddr(ctx);
        if (null != s) {
            s = s.replaceAll("", "").toLowerCase();
            if (isValidMac(s)) {
                rawId.append(s);
            }
        }

        // Separators are appended even when a source is missing, which keeps each value in its
        // slot.
        rawId.append('|');

        s = MiscHelper.getprop("persist.service.bdroid.bdaddr");
        if (s.length() > 0) {
            s = s.replaceAll("", "").toLowerCase();
            if (isValidMac(s)) {
                rawId.append(s);
            }
        }

        rawId.append('|');

        s = getMmcId();
        if (null != s) {
            rawId.append(s.toLowerCase());
        }

        rawId.append('|');

        s = getUsbId();
        if (null != s) {
            rawId.append(s.toLowerCase());
        }

        // With every source missing, rawId is "|||" (3 characters) and is returned unscrambled,
        // which is what makes getUdid switch to a UUID.
        if (rawId.length() < 4) {
            return rawId.toString();
        }

        byte[] raw = rawId.toString().getBytes();
        {
            // The first byte is XORed with the byte length, then each later byte with the
            // already-changed byte before it. Example: with length 4 and bytes 0x61, 0x62, the
            // first becomes 0x61^0x04 = 0x65 and the second 0x62^0x65 = 0x07.
            byte len = (byte) (raw.length & 0xFF);
            raw[0] ^= len;
            for (int i = 1; i < raw.length; i++) {
                raw[i] ^= raw[i - 1];
                raw[i] &= 0xFF;
            }
        }

        try {
            // Base64.DEFAULT ends the output with a line break; if encoding throws, the joined
            // text is returned unscrambled.
            return new String(android.util.Base64.encode(raw, android.util.Base64.DEFAULT));
        } catch (Exception e) {
        }
        return rawId.toString();
    }


    /**
     * Reads the hardware address of the interface named wlan0. It returns "" when that interface
     * has no address, and "can't get wifimac" when no such interface exists or enumeration fails.
     */
    public static String getSupportWifiMacAdd() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    mac.append(String.format("", b));
                }

                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception e) {
        }

        return "can't get wifimac";
    }

}
