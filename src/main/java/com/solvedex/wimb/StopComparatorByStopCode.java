/*
 * Puts the stop whose code equals the given code first, and sorts the rest by lexical code order.
 * Example: with code "20", stops "30", "20", "10" sort to "20", "10", "30".
 */
package com.solvedex.wimb;

import java.util.Comparator;

public class StopComparatorByStopCode implements Comparator<Stop> {

    private String stopCode;

    public StopComparatorByStopCode(String stopCode) {
        this.stopCode = stopCode;
    }

    @Override
    public int compare(Stop o1, Stop o2) {
        if (o1.getStop_code().equals(o2.getStop_code())) {
            return 0;
        } else if (o1.getStop_code().equals(stopCode)) {
            return -1;
        } else if (o2.getStop_code().equals(stopCode)) {
            return 1;
        } else {
            return o1.getStop_code().compareTo(o2.getStop_code());
        }
    }

    @Override
    public boolean equals(Object obj) {
        return false;
    }
}
