package com.obdaren.br.com.customsearchable.provider;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the queries submitted on the search screen so they are offered again while typing. It
 * must extend SearchRecentSuggestionsProvider directly, since SearchActivity compares the direct
 * superclass; AUTHORITY must equal the one declared in the manifest.
 */
public class RecentSearchProvider extends SearchRecentSuggestionsProvider {

    public static final String AUTHORITY = "com.obdaren.recentsearch";

    public RecentSearchProvider() {
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }
}
