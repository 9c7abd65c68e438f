/*
 * Resolves array resource ids by name; an unknown name gives 0.
 */
package com.talnora.core.tools;

import android.content.Context;

/**
 * Stand-in for the maker's core resource helper: resource ids looked up by name in the app's
 * package.
 */
public class EfunResourceUtil {

    public static int findArrayIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }
}
