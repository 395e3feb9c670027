/*
 * Remembers, per stop, the last selected tab as a string in a private SharedPreferences file named
 * after this class. Keys come from the stop's depth, so all stops at the same depth share one
 * saved tab, and a null stop uses the key "none". saveTab writes asynchronously with apply, and
 * retrieveLastTabFor returns the default when nothing is stored.
 */
package com.obterio.calvaza.application.template.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obterio.module.databinding.results.Stop;

public class PoiSelectionTabSaver {

    public static String retrieveLastTabFor(@NonNull Context c, Stop stop, @Nullable String defaultValue){
        SharedPreferences pref = getPref(c);
        return pref.getString(keyFor(stop), defaultValue);
    }

    public static void saveTab(@NonNull Context c, Stop stop, @NonNull String tabHtml){
        SharedPreferences pref = getPref(c);
        pref.edit().putString(keyFor(stop), tabHtml).apply();
    }

    private static String keyFor(Stop stop) {
        return stop == null ? "none" : String.valueOf(stop.getDepth());
    }

    private static SharedPreferences getPref(@NonNull Context c) {
        return c.getSharedPreferences(PoiSelectionTabSaver.class.getName(), Context.MODE_PRIVATE);
    }
}
