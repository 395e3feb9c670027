/*
 * Request body for createUser, which Gson writes as a JSON object with the single key email.
 */
package com.calvaza.ridebook.sync.api.model;

public class CreateUserParams {
    public final String email;

    public CreateUserParams(String email) {
        this.email = email;
    }
}
