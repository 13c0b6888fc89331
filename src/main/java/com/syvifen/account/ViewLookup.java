/*
 * Finds a view in the activity from its resource name and type, looked up in the activity's
 * package at run time.
 */
package com.syvifen.account;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

public class ViewLookup {
    public static View findViewByName(Activity activity, Resources aResources, String name, String defType) {
        int id = aResources.getIdentifier(name, defType, activity.getPackageName());
        return activity.findViewById(id);
    }
}
