/*
 * Finds resource ids by name at run time: each public method fixes the resource type and passes
 * through getIdentifier, which asks the context's Resources within the context's own package.
 */
package com.obratix.android.userinforbind.utils;

import android.content.Context;

/**
 * Resource ids looked up by name in the context's package (0 when there is none).
 */
public class ResourceUtil {

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // A name that is absent from that package gives 0, so callers must treat 0 as not found.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
