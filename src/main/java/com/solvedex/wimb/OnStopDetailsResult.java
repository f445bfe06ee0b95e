/*
 * Callback that receives a Stop once its details are loaded.
 */
package com.solvedex.wimb;

public interface OnStopDetailsResult {
    void onStopDetailsResult(Stop stop);
}
