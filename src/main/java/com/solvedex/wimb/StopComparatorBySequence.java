/*
 * Orders stops by ascending stop_sequence, comparing the unboxed Integer values.
 */
package com.solvedex.wimb;

import java.util.Comparator;

public class StopComparatorBySequence implements Comparator<Stop> {
	@Override
	public int compare(Stop o1, Stop o2) {
		if (o1.getStop_sequence() > o2.getStop_sequence()) {
			return 1;
		} else if (o1.getStop_sequence() < o2.getStop_sequence()) {
			return -1;
		} else {
			return 0;
		}
	}

	@Override
	public boolean equals(Object obj) {
		return false;
	}
}
