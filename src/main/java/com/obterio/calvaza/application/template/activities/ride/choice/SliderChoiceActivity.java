/*
 * Shows the tour choice with the inherited image carousel. onCreate sets up the left drawer and
 * the activity_ride_choice layout, then runs handleIntent and initializeRides, which either load
 * the carousel, open a single tour's detail, or finish.
 */
package com.obterio.calvaza.application.template.activities.ride.choice;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obterio.calvaza.application.template.R;

public class SliderChoiceActivity<T> extends AbstractRideChoiceActivity<T> implements View.OnClickListener, ViewPager.OnPageChangeListener
{
    private final static String TAG = SliderChoiceActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initializeLeftNavigationDrawer(true);
        navigation.start(leftModuleNavigationDrawerMenu, R.layout.activity_ride_choice);

        super.handleIntent(getIntent());

        initializeRides();
    }
}
