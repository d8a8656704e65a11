package com.selrovik.data.models;

/**
 * An assignment submission data class used to make an assignment submission
 */
public class AssignmentSubmission {

    /**
     * Boxed so it can be null, though this constructor always fills it from an int.
     */
    public final Integer _id; /*The client _id*/

    public final int id; /*The assignment id*/

    public final String meter; /*The meter to be read*/

    /**
     * Null when the assignment has no read task, because the dialog only parses a reading when the
     * reading field is shown.
     */
    public final Integer reading; /*The meter reading*/

    /**
     * Null when no device location was available or the map box was unchecked.
     */
    public final MeterLocation meterLocation; /*The meter's location*/

    public final MeterLocation fieldOfficerLocation; /*The field officer's location*/

    /**
     * The int _id is autoboxed into the Integer field, so it is never null through this
     * constructor.
     */
    public AssignmentSubmission(int _id, int id, String meter, Integer reading, MeterLocation meterLocation,
                                MeterLocation fieldOfficerLocation) {
        this._id = _id;
        this.id = id;
        this.meter = meter;
        this.reading = reading;
        this.meterLocation = meterLocation;
        this.fieldOfficerLocation = fieldOfficerLocation;
    }
}
