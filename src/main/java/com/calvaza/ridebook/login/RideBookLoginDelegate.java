/*
 * Single callback its implementer uses to show a ridebook login prompt.
 */
package com.calvaza.ridebook.login;

public interface RideBookLoginDelegate {

    void askRideBookLogin();
}
