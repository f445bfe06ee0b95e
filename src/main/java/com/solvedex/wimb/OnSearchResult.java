/*
 * Callback receiving SearchResults; MainActivity implements it and OldFavoriteTask calls it.
 */
package com.solvedex.wimb;

public interface OnSearchResult {
    void onSearchResult(SearchResults searchResults);
}
