package com.obterio.calvaza.application.template.tools;

import android.content.Context;
import android.widget.ShareActionProvider;

/**
 * Share action provider of the share menu (R.menu.menu_share, item R.id.action_share) of the
 * games: the screenshot share intent is set with setShareIntent and the choice is reported
 * through setOnShareTargetSelectedListener.
 */
public class CustomShareActionProvider extends ShareActionProvider {

    public CustomShareActionProvider(Context context) {
        super(context);
    }
}
