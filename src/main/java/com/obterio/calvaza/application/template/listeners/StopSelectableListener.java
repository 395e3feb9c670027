/*
 * Callbacks an activity receives when a map stop is selected or clicked.
 */
package com.obterio.calvaza.application.template.listeners;

import com.obterio.module.databinding.results.Stop;

public interface StopSelectableListener {
    void stopSelected(Stop stop);

    boolean stopClicked(Stop stop, String parentStopId);
}
