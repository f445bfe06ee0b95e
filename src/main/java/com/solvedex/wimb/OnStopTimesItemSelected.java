/*
 * Callback for a chosen VehicleJourney together with its search type.
 */
package com.solvedex.wimb;

public interface OnStopTimesItemSelected {
    void onStopTimesItemSelected(SearchType searchType, VehicleJourney vehicleJourney);
}
