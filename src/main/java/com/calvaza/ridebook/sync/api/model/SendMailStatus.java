/*
 * Response body of sendMail. sent stays false when the JSON has no sent key.
 */
package com.calvaza.ridebook.sync.api.model;

public class SendMailStatus {
    private boolean sent;

    public boolean isSent() {
        return sent;
    }
}
