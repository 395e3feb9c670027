/*
 * Response body of createTempToken. Gson fills it from the keys created, remaining and token, plus
 * a nested user object.
 */
package com.calvaza.ridebook.sync.api.model;

import java.util.Date;

public class TempToken {
    private Date created;
    private long remaining;
    private String token;
    private Details user;

    public Date getCreated() {
        return created;
    }

    public long getRemaining() {
        return remaining;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns null when the response had no user object. Otherwise it returns the id inside that
     * object, which can itself be null.
     */
    public String getUserId() {
        return user == null ? null : user.id;
    }

    private static class Details {
        private String id;
    }
}
