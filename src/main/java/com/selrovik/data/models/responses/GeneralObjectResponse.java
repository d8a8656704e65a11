package com.selrovik.data.models.responses;

import com.google.gson.JsonElement;

/**
 * A general server response carrying one object as its data
 */
public class GeneralObjectResponse {

    /**
     * Gson fills these fields by name, so each must match its JSON key. When status is false,
     * message holds the text LoginActivity shows.
     */
    public final boolean status; /*whether the request succeeded*/

    public final String message; /*the server's message*/

    /**
     * data stays a JsonElement so each caller converts it to its own model, such as FieldOfficer
     * on sign-in.
     */
    public final JsonElement data; /*the returned object, read with Gson into its model*/

    public GeneralObjectResponse(boolean status, String message, JsonElement data) {
        this.status = status;
        this.message = message;
        this.data = data;
    }
}
