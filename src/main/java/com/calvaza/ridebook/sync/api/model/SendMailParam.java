/*
 * Request body for sendMail, written as a JSON object with subject and body keys.
 */
package com.calvaza.ridebook.sync.api.model;

public class SendMailParam {

    public final String subject;
    public final String body;

    public SendMailParam(String subject, String body) {
        this.subject = subject;
        this.body = body;
    }
}
