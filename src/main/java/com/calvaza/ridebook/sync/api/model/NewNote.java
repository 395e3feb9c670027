/*
 * Response body of createNote. Gson fills id from the JSON key noteid.
 */
package com.calvaza.ridebook.sync.api.model;

import com.google.gson.annotations.SerializedName;

public class NewNote {
    @SerializedName("noteid")
    private String id;

    public String getId() {
        return id;
    }
}
