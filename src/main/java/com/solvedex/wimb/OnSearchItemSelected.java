/*
 * Callback for a picked item, with its term, search type and map data.
 */
package com.solvedex.wimb;

import java.util.HashMap;

public interface OnSearchItemSelected {
    void onSearchItemSelected(String termToSearch, SearchType searchType, HashMap<String, String> showOnMapMap);
}
