/*
 * Holds one transit stop with its GTFS-style fields. It is built either from a database cursor
 * (id, code, name and description only) or from a JSON object (all fields, with the city taken
 * from the description). Identity is the stop code alone, so collections dedupe stops by code.
 */
package com.solvedex.wimb;

import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Stop implements Serializable {

	private static final long serialVersionUID = -3174432907017509682L;

	String stop_id;

	String stop_code;

	String stop_name;

	String stop_desc;

	StopType stop_type;

	String location_type;

	String parent_station;

	String zone_id;

	Double stop_lon;

	Double stop_lat;

	Integer stop_sequence;

	String stop_city;

	/**
	 * Only the four text columns are read. Type, coordinates, sequence and city stay null.
	 */
	public Stop(Cursor cursor)
	{
		this.stop_id = cursor.getString(cursor.getColumnIndex("stop_id"));
		this.stop_code = cursor.getString(cursor.getColumnIndex("stop_code"));
		this.stop_name = cursor.getString(cursor.getColumnIndex("stop_name"));
		this.stop_desc = cursor.getString(cursor.getColumnIndex("stop_desc"));
	}

	public String getStop_id() {
		return stop_id;
	}

	public String getStop_code() {
		return stop_code;
	}

	public String getStop_name() {
		return stop_name;
	}

	public String getStop_desc() {
		return stop_desc;
	}

	public String getLocation_type() {
		return location_type;
	}

	public String getParent_station() {
		return parent_station;
	}

	public String getZone_id() {
		return zone_id;
	}

	public Double getStop_lon() {
		return stop_lon;
	}

	public Double getStop_lat() {
		return stop_lat;
	}

	public Integer getStop_sequence() {
		return stop_sequence;
	}

	public void setStop_sequence(Integer stop_sequence) {
		this.stop_sequence = stop_sequence;
	}


	/**
	 * The city is worked out lazily: if it is unset, it becomes the second comma-separated part of
	 * the description, trimmed, and is cached. Example: "a, b , c" gives "b". A description
	 * without a comma leaves the city null.
	 */
	public String getStop_city()
	{
		if( stop_city == null || stop_city.equals("") )
		{
			if( stop_desc != null && stop_desc.contains(",") )
			{
				stop_city = stop_desc.split(",")[1].trim();
			}
		}

		return stop_city;
	}

	public StopType getStop_type() {
		return stop_type;
	}

	public void setStop_type(StopType stop_type) {
		this.stop_type = stop_type;
	}

	/**
	 * The first missing or mistyped key throws JSONException, which is printed and swallowed.
	 * Fields after that point keep their defaults, and the object is still returned.
	 */
	public Stop(JSONObject item, StopType stopType) {
		try {
			this.stop_type = stopType;
			stop_id = item.getString("stop_id");
			stop_code = item.getString("stop_code");
			stop_name = item.getString("stop_name");
			// Train stops get a Hebrew prefix on their display name here, so the cursor
			// constructor never adds it.
			if (stopType == StopType.TRAIN) {
				stop_name = "תחנת רכבת " + stop_name;
			}
			stop_desc = item.getString("stop_desc");
			location_type = item.getString("location_type");
			parent_station = item.getString("parent_station");
			zone_id = item.getString("zone_id");
			stop_lon = item.getDouble("stop_lon");
			stop_lat = item.getDouble("stop_lat");
			stop_sequence = item.getInt("stop_sequence");


			if (stop_desc != "" && stop_desc.contains(",")) {
				stop_city = stop_desc.split(",")[1].trim();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Equality uses stop_code only, so two stops with the same code but different ids count as
	 * equal, and have the same hash code.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Stop)) return false;
		Stop other = (Stop) obj;
		return this.stop_code.equals(other.stop_code);
	}

	@Override
	public int hashCode() {
		return stop_code.hashCode();
	}
}
