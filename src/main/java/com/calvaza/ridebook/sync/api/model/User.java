/*
 * Response body of createUser. Gson fills token, created and duration from keys with the same
 * names.
 */
package com.calvaza.ridebook.sync.api.model;

import java.util.Date;

public class User {
    private String token;
    private Date created;
    private long duration;

    public String getToken() {
        return token;
    }

    public Date getCreated() {
        return created;
    }

    public long getDuration() {
        return duration;
    }
}
