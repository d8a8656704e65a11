package com.selrovik.data.models;

/**
 * A location data class
 */
public class LocationData {

    public final Integer id; /*the assignment id*/

    public final String phone; /*the field customer's phone number*/

    public final String name; /*the field customer's name*/

    public final Location location; /*the field customer's location*/

    /**
     * All fields null, giving an empty instance for code that builds objects without arguments.
     */
    public LocationData(){
        this.id = null;
        this.phone = null;
        this.name = null;
        this.location = null;
    }

    /**
     * The int id is autoboxed, so this constructor always gives a non-null id.
     */
    public LocationData(int id, String phone, String name, Location location){
        this.id = id;
        this.phone = phone;
        this.name = name;
        this.location = location;
    }

    /**
     * Boxed Double allows an all-null location from the no-argument constructor.
     */
    public static class Location{

        public final Double lat, lng;

        public Location(){
            this.lat = null;
            this.lng = null;
        }

        public Location(double lat, double lng){
            this.lat = lat;
            this.lng = lng;
        }
    }
}
