package com.selrovik.data.models;

import java.io.Serializable;
import java.util.List;

/**
 * An assignment model class
 */

public class Assignment implements Serializable {

    /**
     * The assignment table _id
     */
    public final int _id;

    /**
     * The assignment _id
     */
    public final int id;

    /**
     * The assignment meter
     */
    public final String meter;

    /**
     * The assignment meter type
     */
    public final int meterType;

    /**
     * The assignment meter type description
     */
    public final String meterTypeDesc;

    /**
     * The assignment coordinates
     */
    public final String coordinates;

    /**
     * The assignment more information
     */
    public final String moreInfo;

    /**
     * The assignment date and time
     */
    public final String dateTime;

    /**
     * The assignment tasks
     */
    public final List<String> tasks;

    /**
     * Determines whether or not the assignment has been submitted to the server
     */
    public final boolean submitted;

    /**
     * Stores references as given; tasks is kept as the same list object, so later changes to that
     * list show through here.
     */
    public Assignment(int _id, int id, String meter, int meterType, String meterTypeDesc, String coordinates,
                      String moreInfo, String dateTime, List<String> tasks, boolean submitted) {
        this._id = _id;
        this.id = id;
        this.meter = meter;
        this.meterType = meterType;
        this.meterTypeDesc = meterTypeDesc;
        this.coordinates = coordinates;
        this.moreInfo = moreInfo;
        this.dateTime = dateTime;
        this.tasks = tasks;
        this.submitted = submitted;
    }
}
