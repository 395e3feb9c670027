/*
 * Shows the static information layout inside the shared navigation frame and marks its own entry
 * in the left drawer on each resume.
 */
package com.obterio.calvaza.application.template.activities.misc;

import android.os.Bundle;

import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;

public class InfosActivity<T> extends SuperActivity<T> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Update toolbar
        navigation.start(R.layout.activity_infos);
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigation.setLeftActiveView(this.getClass().getSimpleName());
    }
}
