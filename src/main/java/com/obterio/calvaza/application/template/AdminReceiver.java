package com.obterio.calvaza.application.template;

import android.app.admin.DeviceAdminReceiver;

// Simple receiver needed by the Device Admin API
public class AdminReceiver extends DeviceAdminReceiver {
}
