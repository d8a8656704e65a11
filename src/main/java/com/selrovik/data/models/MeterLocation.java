package com.selrovik.data.models;

/** A class that defines the location of the meter, or field officer*/

public class MeterLocation {
    /**
     * Primitive doubles, so a missing location is expressed by a null MeterLocation rather than
     * null fields.
     */
    public final double lat, lon;

    public MeterLocation(double lat, double lon){
        this.lat = lat;
        this.lon = lon;
    }
}
