/*
 * One entry in the list that setScores posts. poiId and lastModified use annotated keys. Gson also
 * writes the private name and qOperation fields under their field names, because it reads fields
 * directly.
 */
package com.calvaza.ridebook.sync.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Score {
    @SerializedName("poi_id")
    public String poiId;

    @SerializedName("lastmodified")
    public Date lastModified;

    private String name;

    private float qOperation;

    public Score(String poiId, Date lastModified, String name, float qOperation) {
        this.poiId = poiId;
        this.lastModified = lastModified;
        this.name = name;
        this.qOperation = qOperation;
    }
}
