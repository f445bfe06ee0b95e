/*
 * Orders stops by city and, within the same city, by name, both with String.compareTo, so a null
 * city or name throws.
 */
package com.solvedex.wimb;

import java.util.Comparator;

public class TrainStopComparator implements Comparator<Stop> {

    @Override
    public int compare(Stop stopA, Stop stopB) {
        if (stopA.getStop_city().equals(stopB.getStop_city())) {
            return stopA.getStop_name().compareTo(stopB.getStop_name());
        } else {
            return stopA.getStop_city().compareTo(stopB.getStop_city());
        }
    }

    @Override
    public boolean equals(Object object) {
        return false;
    }
}
