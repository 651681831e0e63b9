/*
 * Reads the first line of the USB gadget iSerial file in sysfs and turns an empty line into null.
 */
package com.obratix.android.utils;

import java.io.File;

public class UsbId {
    private static final String SERIAL_PATH = "/sys/class/android_usb/android0/iSerial";

    /**
     * The USB gadget serial number from sysfs, or null when it cannot be read.
     */
    public static String getMyUsbId() {
        String serial = MiscHelper.fileGetLine(new File(SERIAL_PATH));
        return serial.length() > 0 ? serial : null;
    }
}
