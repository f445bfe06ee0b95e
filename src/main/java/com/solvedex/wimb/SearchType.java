/*
 * Search kinds passed to SearchTask and switched on by SearchManager.
 */
package com.solvedex.wimb;

public enum SearchType {
	ROUTE_NUM,
	LOCATION,
	ROUTE,
	STATION,
	STOP_TIME,
	SCHEDULED_TIME,
	TRAIN_STATION
}
