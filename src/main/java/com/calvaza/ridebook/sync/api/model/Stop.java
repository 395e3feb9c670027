/*
 * One entry in the lists that setFavorites and markStopsAsRead post. On the wire it is an object
 * with the keys poi_id and lastmodified.
 */
package com.calvaza.ridebook.sync.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Stop {
    @SerializedName("poi_id")
    public String poiId;

    @SerializedName("lastmodified")
    public Date lastModified;

    public Stop(String poiId, Date lastModified) {
        this.poiId = poiId;
        this.lastModified = lastModified;
    }
}
