/*
 * Callbacks told when a module alert opens, is clicked, or closes.
 */
package com.obterio.module.alert.interfaces;

import com.obterio.module.alert.Alert;

public interface OnModuleAlertListener {

    void onModuleAlertOpened();

    void onModuleAlertClicked(Alert alert);

    void onModuleAlertClosed();

}
