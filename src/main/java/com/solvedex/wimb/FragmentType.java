package com.solvedex.wimb;

/**
 * What ListMapFragmentManager shows in R.id.list_frame.
 */
public enum FragmentType {
    LIST,
    MAP
}
