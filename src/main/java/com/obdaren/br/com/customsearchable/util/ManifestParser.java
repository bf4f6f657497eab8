package com.obdaren.br.com.customsearchable.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the search set-up from the app's own manifest: its content providers and the activity
 * that takes android.intent.action.SEARCH with android.app.searchable meta-data.
 */
public class ManifestParser {

    /**
     * @return fully qualified provider class name mapped to its authority, in manifest order
     */
    public static Map<String, String> getProviderNameAndAuthority(Context context) {
        Map<String, String> providers = new LinkedHashMap<>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    providers.put(provider.name, provider.authority);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return providers;
    }

    /**
     * @return fully qualified name of the searchable activity, or null when none is declared
     */
    public static String getSearchableActivity(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    if (activity.metaData != null && activity.metaData.containsKey("android.app.searchable")) {
                        return activity.name;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
