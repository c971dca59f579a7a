/* Replacement for the search module's cache: the search history lives in the app's preferences. */
package com.jalnelix.android.wdb.search.util;

import android.content.Context;

public final class SearchCacheAgent {

    public static final String PREFS_NAME = "search_history";

    private static final SearchCacheAgent INSTANCE = new SearchCacheAgent();

    public static SearchCacheAgent getInstance() {
        return INSTANCE;
    }

    public void clearAllCache(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
