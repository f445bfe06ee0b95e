/*
 * Callback that receives a ScheduledTimesAdapter once scheduled times are ready.
 */
package com.solvedex.wimb;

public interface OnScheduledTimesResult {
    void onScheduledTimesResult(ScheduledTimesAdapter searchResults);
}
