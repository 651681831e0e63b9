/*
 * A Serializable holder of two String-to-UserParcelable maps that start as empty HashMaps. The
 * two-argument constructor replaces both with the caller's map references, so changes through
 * either side are shared.
 */
package com.obratix.android.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UserinfoCache implements Serializable {
    /**
     * Kept fixed so that serialized caches still deserialize after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1703718200488885454L;
    public Map<String, UserParcelable> mUserinfoList = new HashMap<String, UserParcelable>();
    public Map<String, UserParcelable> mUserinfoUidList = new HashMap<String, UserParcelable>();

    public UserinfoCache() {
    }

    public UserinfoCache(Map<String, UserParcelable> userinfoList,
                         Map<String, UserParcelable> userinfoUidList) {
        mUserinfoList = userinfoList;
        mUserinfoUidList = userinfoUidList;
    }
}
