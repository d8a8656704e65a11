package com.selrovik.data.models.notifications;

import com.google.gson.JsonObject;

/**
 * A notification tag data wrapper class
 */
public class NotificationTagData {

    /**
     * Holds the tag and its JSON data as received; neither is checked for null.
     */
    public final String tag; /*the notification tag*/

    public final JsonObject tagData; /*the notification tag data*/

    public NotificationTagData(String tag, JsonObject tagData){
        this.tag = tag;
        this.tagData = tagData;
    }
}
