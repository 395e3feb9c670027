/*
 * Holds the CalvazaApplication in a static field, so every instance of this class sees the same
 * value. The setter must run before the getter, which otherwise throws a RuntimeException.
 */
package com.obterio.calvaza.application.template;

public class CalvazaApplicationReference {

    private static CalvazaApplication calvazaApplication;

    public synchronized CalvazaApplication getCalvazaApplication() {
        if (calvazaApplication == null) {
            throw new RuntimeException("CalvazaApplication not set");
        }
        return calvazaApplication;
    }

    public synchronized void setShazamApplication(CalvazaApplication calvazaApplication) {
        CalvazaApplicationReference.calvazaApplication = calvazaApplication;
    }
}
