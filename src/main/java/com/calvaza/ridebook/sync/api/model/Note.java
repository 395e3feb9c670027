/*
 * Request body for createNote and updateNote. Gson writes poiId, tourId and lastModified under the
 * keys poi_id, scenario_id and lastmodified, and writes creationDate and content under their own
 * names.
 */
package com.calvaza.ridebook.sync.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Note {
    @SerializedName("poi_id")
    public String poiId;

    /**
     * The field is named tourId, but on the wire its key is scenario_id. Renaming the field does
     * not change the JSON.
     */
    @SerializedName("scenario_id")
    public String tourId;

    @SerializedName("lastmodified")
    public Date lastModified;

    @SerializedName("creationDate")
    public Date creationDate;

    public String content;

    public Note(String poiId, String tourId, Date lastModified, Date creationDate, String content) {
        this.poiId = poiId;
        this.tourId = tourId;
        this.lastModified = lastModified;
        this.creationDate = creationDate;
        this.content = content;
    }
}
