/*
 * Response body of createBook. Its id is the ridebookId used in the later per-book paths.
 */
package com.calvaza.ridebook.sync.api.model;

public class NewRideBook {
    private String id;

    public String getId() {
        return id;
    }
}
