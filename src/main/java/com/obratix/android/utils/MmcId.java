/*
 * Reads the first line of the eMMC CID file in sysfs and turns an empty line into null.
 */
package com.obratix.android.utils;

import java.io.File;

public class MmcId {
    private static final String CID_PATH = "/sys/block/mmcblk0/device/cid";

    /**
     * The eMMC card's CID from sysfs, or null when it cannot be read.
     */
    public static String getMyMmmcId() {
        String cid = MiscHelper.fileGetLine(new File(CID_PATH));
        return cid.length() > 0 ? cid : null;
    }
}
