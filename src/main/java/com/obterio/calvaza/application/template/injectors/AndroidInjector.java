/*
 * Static accessors for the running Calvaza application object and its context, each call obtaining
 * a fresh CalvazaApplicationReference.
 */
package com.obterio.calvaza.application.template.injectors;

import android.content.Context;

import com.obterio.calvaza.application.template.CalvazaApplication;
import com.obterio.calvaza.application.template.CalvazaApplicationReference;

public class AndroidInjector {

    /**
     * Builds a new CalvazaApplicationReference on every call; nothing is cached here.
     */
    public static CalvazaApplication calvazaApplication() {
        return new CalvazaApplicationReference().getCalvazaApplication();
    }

    public static Context applicationContext() {
        // Goes through calvazaApplication(), so each call creates another reference first.
        return calvazaApplication().getApplicationContext();
    }
}
