/*
 * Callback receiving a list of VehicleJourney results once they are ready.
 */
package com.solvedex.wimb;

import java.util.List;

public interface OnStopTimesResult {
    void onStopTimesResult(List<VehicleJourney> vehicleJourneys);
}
