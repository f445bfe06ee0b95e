/*
 * Holds one vehicle journey for arrival listings: line and operator ids, destination, live
 * location, the monitored call with its expected arrival time, and a route of stops, kept in
 * nested value classes with getters and setters. getArrivalTimeInMinutes turns the expected
 * arrival into whole minutes from now. compareTo puts favorite journeys first and then orders by
 * expected arrival. Both need MonitoredCall and its ExpectedArrivalTime to be set, or they throw a
 * NullPointerException.
 */
package com.solvedex.wimb;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class VehicleJourney implements Comparable<VehicleJourney>
{
    FramedVehicleJourneyRef FramedVehicleJourneyRef;
    MonitoredCall MonitoredCall;
    String LineRef;
    String PublishedLineName;
    String OperatorRef;
    int DestinationRef;
    String DestinationName;
    VehicleLocation VehicleLocation;
    /**
     * Only a getter is declared; the field is package-visible and is filled directly.
     */
    ArrayList<Stop> Route;

    public ArrayList<Stop> getRoute()
    {
        return Route;
    }

    public String getDestinationName()
    {
        return DestinationName;
    }

    public void setDestinationName(String destinationName)
    {
        DestinationName = destinationName;
    }

    public VehicleLocation getVehicleLocation()
    {
        return VehicleLocation;
    }

    public void setVehicleLocation(VehicleLocation vehicleLocation)
    {
        VehicleLocation = vehicleLocation;
    }

    public String getLineRef()
    {
        return LineRef;
    }

    public void setLineRef(String lineRef)
    {
        LineRef = lineRef;
    }

    public String getPublishedLineName()
    {
        return PublishedLineName;
    }

    public void setPublishedLineName(String publishedLineName)
    {
        PublishedLineName = publishedLineName;
    }

    public String getOperatorRef()
    {
        return OperatorRef;
    }

    public void setOperatorRef(String operatorRef)
    {
        OperatorRef = operatorRef;
    }

    public int getDestinationRef()
    {
        return DestinationRef;
    }

    public void setDestinationRef(int destinationRef)
    {
        DestinationRef = destinationRef;
    }

    /**
     * These nested classes are inner, not static, so an instance can only be created through an
     * enclosing VehicleJourney.
     */
    public class FramedVehicleJourneyRef
    {
        private String DataFrameRef;
        private String DatedVehicleJourneyRef;

        public String getDataFrameRef()
        {
            return DataFrameRef;
        }

        public void setDataFrameRef(String dataFrameRef)
        {
            DataFrameRef = dataFrameRef;
        }

        public String getDatedVehicleJourneyRef()
        {
            return DatedVehicleJourneyRef;
        }

        public void setDatedVehicleJourneyRef(
                String datedVehicleJourneyRef)
        {
            DatedVehicleJourneyRef = datedVehicleJourneyRef;
        }
    }

    public class VehicleLocation
    {
        /**
         * Boxed Doubles stay null until set, so unboxing an unset coordinate throws.
         */
        private Double Longitude;
        private Double Latitude;

        public Double getLat()
        {
            return Latitude;
        }

        public void setLat(Double latitude)
        {
            Latitude = latitude;
        }

        public void setLon(Double longitude)
        {
            Longitude = longitude;
        }

        public Double getLon()
        {
            return Longitude;
        }
    }

    public class MonitoredCall
    {
        /**
         * Boxed Boolean, so an unset value reads as null, not false.
         */
        private Boolean VehicleAtStop;
        private Date ExpectedArrivalTime;

        public Boolean getVehicleAtStop()
        {
            return VehicleAtStop;
        }

        public void setVehicleAtStop(Boolean vehicleAtStop)
        {
            VehicleAtStop = vehicleAtStop;
        }

        public Date getExpectedArrivalTime()
        {
            return ExpectedArrivalTime;
        }

        public void setExpectedArrivalTime(Date expectedArrivalTime)
        {
            ExpectedArrivalTime = expectedArrivalTime;
        }
    }

    public int getArrivalTimeInMinutes()
    {
        return getArrivalTimeInMinutes(new Date());
    }

    private int getArrivalTimeInMinutes(Date time)
    {
        // Integer division truncates toward zero: 90 seconds ahead gives 1, 30 seconds ahead gives
        // 0, and 90 seconds past gives -1.
        long diffInMs = MonitoredCall.getExpectedArrivalTime().getTime() - time.getTime();
        return (int) TimeUnit.MILLISECONDS.toMinutes(diffInMs);
    }

    @Override
    public int compareTo(VehicleJourney another)
    {
        // The favorite state of both journeys is looked up again on every comparison during a
        // sort.
        FavoriteJourneyManager mgr = FavoriteJourneyManager.getInst(null);
        boolean thisFav = mgr.isJourneyFavorite(this);
        boolean otherFav = mgr.isJourneyFavorite(another);

        // A favorite sorts before a non-favorite whatever their arrival times.
        if(thisFav && !otherFav)
            return -1;
        else if (!thisFav && otherFav)
            return 1;

        // When both or neither are favorites, the earlier expected arrival sorts first, even when
        // the two are less than a minute apart.
        return MonitoredCall.getExpectedArrivalTime().compareTo(another.MonitoredCall.getExpectedArrivalTime());
    }
}
