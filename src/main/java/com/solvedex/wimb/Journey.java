/*
 * Holds the identifying fields of a VehicleJourney as a serializable value: line ref, published
 * line name, operator and destination. isSameJourney compares it against a VehicleJourney; equals
 * compares two Journeys.
 */
package com.solvedex.wimb;

import java.io.Serializable;

public class Journey implements Serializable {

    private static final long serialVersionUID = -6847599827045891170L;
    String LineRef;
	String PublishedLineName;
	String OperatorRef;
	
	public String getLineRef() {
		return LineRef;
	}

	public void setLineRef(String lineRef) {
		LineRef = lineRef;
	}

	public String getPublishedLineName() {
		return PublishedLineName	;
	}

	public void setPublishedLineName(String PublishedLineName) {
		this.PublishedLineName = PublishedLineName;
	}

	public String getOperatorRef() {
		return OperatorRef;
	}

	public void setOperatorRef(String OperatorRef) {
		this.OperatorRef = OperatorRef;
	}

	public int getDestinationRef() {
		return DestinationRef;
	}

	public void setDestinationRef(int DestinationRef) {
		this.DestinationRef = DestinationRef;
	}

	int DestinationRef;

	public Journey(VehicleJourney vj) {
		PublishedLineName = vj.getPublishedLineName();
		OperatorRef = vj.getOperatorRef();
		LineRef = vj.getLineRef();
		DestinationRef = vj.getDestinationRef();
	}
	
	/**
	 * All four fields must match: the text fields ignoring case and the destination exactly. This
	 * object's text fields must be non-null.
	 */
	public boolean isSameJourney(VehicleJourney vj){
		if(!this.PublishedLineName.equalsIgnoreCase(vj.getPublishedLineName()))
			return false;
		if(!this.OperatorRef.equalsIgnoreCase(vj.getOperatorRef()))
			return false;
		if(!this.LineRef.equalsIgnoreCase(vj.getLineRef()))
			return false;
		if(this.DestinationRef != vj.getDestinationRef())
			return false;
		return true;
	}
	
	/**
	 * Unlike isSameJourney, this does not compare LineRef, so two journeys that differ only in
	 * LineRef count as equal. The argument is cast without a type check.
	 */
	public boolean equals(Object o){
		Journey j = (Journey)o;
		if(!PublishedLineName.equalsIgnoreCase(j.getPublishedLineName()))
			return false;
		if(!OperatorRef.equalsIgnoreCase(j.getOperatorRef()))
			return false;		
		if(DestinationRef != j.getDestinationRef())
			return false;
		return true;
	}

}
