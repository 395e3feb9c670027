/*
 * Base screen for the help activities. It reads a tutorial flag from the launching intent, offers
 * a check for a bundled help video and handles the skip button. In tutorial mode the action bar is
 * turned off. Skipping starts the intent carried in the extras, if there is one, and then closes
 * this screen.
 */
package com.obterio.calvaza.application.template.activities.misc.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obterio.calvaza.application.template.activities.SuperActivity;

public class AbstractHelpActivity extends SuperActivity {

    /**
     * Extra key for a parcelable Intent that onSkipClick starts before finishing.
     */
    public final static String INTENT_NEXT_SCREEN = "INTENT_NEXT_SCREEN";
    public final static String INTENT_IS_TUTORIAL = "INTENT_IS_TUTORIAL";

    /**
     * Name of the raw resource that hasVideo looks up and that VideoHelpActivity plays as its
     * fallback video.
     */
    protected final static String VIDEO_RAW_FILE = "help";

    /**
     * Stays false unless the launching intent carries INTENT_IS_TUTORIAL; subclasses read it after
     * calling super.onCreate.
     */
    protected boolean mIsTutorial = false;

    //=============================================================================================================================================================================
    // LIFE CYCLE
    //=============================================================================================================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra(INTENT_IS_TUTORIAL)) {
            mIsTutorial = getIntent().getBooleanExtra(INTENT_IS_TUTORIAL, false);
            // Tutorial mode hides the action bar, and a false flag turns it back on.
            navigation.setActionBarEnable(!mIsTutorial);
        }
    }

    //=============================================================================================================================================================================
    // PUBLIC
    //=============================================================================================================================================================================

    public static boolean hasVideo(Context context)
    {
        // getIdentifier returns 0 when no raw resource named "help" exists, so any positive id
        // means a video is bundled.
        int id = context.getResources().getIdentifier(VIDEO_RAW_FILE, "raw", context.getPackageName());
        return (id > 0);
    }

    //=============================================================================================================================================================================
    // CALLBACKS
    //=============================================================================================================================================================================

    public void onSkipClick(View v) {

        // Without a next-screen extra nothing is started and the screen only closes.
        if (getIntent().hasExtra(INTENT_NEXT_SCREEN)) {
            Intent nextScreen = (Intent)getIntent().getParcelableExtra(INTENT_NEXT_SCREEN);
            startActivity(nextScreen);
        }

        finish();
    }
}
