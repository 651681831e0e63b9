// Stand-in for the push library's report hook (com.gs.android.pushlib): the library hands its
// tracking events (such as a notification click) to the app through this interface.
package com.gs.android.pushlib;

import java.util.Map;

public interface IGSPushReport {
    void reportTrackData(String pageName, String eventID, Map<String, String> param);
}
