/*
 * Stand-in for the Estimote SDK's Region (the SDK is not served): a beacon region named by an
 * identifier, with an optional proximity UUID, major and minor (null matches any).
 */
package com.estimote.sdk;

public class Region {

    private final String identifier;
    private final String proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }
}
