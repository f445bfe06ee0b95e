/*
 * Search result contract: raw result, list and map fragments, emptiness, label resource.
 */
package com.solvedex.wimb;

import android.app.Fragment;

public interface SearchResults {
	public Object getResult();
	public Fragment getListFragment();
	public Fragment getMapFragment();
	public boolean isEmpty();
	public int getResultsLabelResourceId();
}
