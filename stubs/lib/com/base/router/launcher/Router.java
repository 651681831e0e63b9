// Stand-in for the maker's router (com.base.router): build("/group/Name").navigation() starts the
// activity declared in the app's own manifest whose simple class name is Name.
package com.base.router.launcher;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class Router {

    private static final String TAG = "Router";
    private static final Router INSTANCE = new Router();

    private volatile Application application;

    private Router() {
    }

    public static void init(Application application) {
        INSTANCE.application = application;
    }

    public static Router getInstance() {
        return INSTANCE;
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    /** One route, ready to be started. */
    public class Postcard {
        private final String path;

        Postcard(String path) {
            this.path = path;
        }

        public void navigation() {
            Application app = application;
            if (app == null) {
                Log.w(TAG, "not initialized, cannot open " + path);
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            String className = findActivity(app, name);
            if (className == null) {
                Log.w(TAG, "no activity for path " + path);
                return;
            }
            Intent intent = new Intent();
            intent.setClassName(app.getPackageName(), className);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
        }
    }

    private static String findActivity(Application app, String simpleName) {
        if (simpleName.isEmpty()) {
            return null;
        }
        try {
            PackageInfo info = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities == null) {
                return null;
            }
            for (ActivityInfo activity : info.activities) {
                String name = activity.name;
                int start = Math.max(name.lastIndexOf('.'), name.lastIndexOf('$')) + 1;
                if (name.substring(start).equals(simpleName)) {
                    return name;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "package not found", e);
        }
        return null;
    }
}
