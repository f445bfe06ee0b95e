package com.solvedex.wimb;

/**
 * A type of stops to show
 */

public enum StopType {
    BUS,
    TRAIN;
}
