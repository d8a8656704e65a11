package com.selrovik.data.models.responses;

import java.util.List;

/**
 * A general server response carrying a list as its data
 */
public class GeneralArrayResponse<T> {

    /**
     * Gson fills these fields by name, so each must match its JSON key. Callers read status before
     * using data.
     */
    public final boolean status; /*whether the request succeeded*/

    public final String message; /*the server's message*/

    public final List<T> data; /*the returned list*/

    public GeneralArrayResponse(boolean status, String message, List<T> data) {
        this.status = status;
        this.message = message;
        this.data = data;
    }
}
