package com.obterio.calvaza.application.template.activities.poi.rideBook;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.calvaza.ridebook.R;
import com.calvaza.ridebook.RideBookManager;
import com.calvaza.ridebook.managers.UserManager;
import com.obterio.module.navigation.ModuleNavigation;

/**
 * The ride-book login prompt of the dialog drawer, shown by the RideBookLoginDelegate screens:
 * Yes opens the email form, Validate gives the current user that email, starts the sync and shows
 * the success message before the drawer closes; Not now and Cancel close the drawer.
 */
public class RideBookLoginDrawer {

    public static void show(final Context context, final ModuleNavigation<?> navigation) {
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigation.closeDialogDrawer();
            }
        };
        View ask = navigation.showDialogDrawer(R.layout.inc_ask_ridebook_login);
        ask.findViewById(R.id.ridebook_message_not_now).setOnClickListener(close);
        ask.findViewById(R.id.ridebook_message_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View login = navigation.showDialogDrawer(R.layout.inc_ridebook_login);
                login.findViewById(R.id.ridebook_message_validate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserManager.setCurrentUserEmail(context, ((EditText) login.findViewById(R.id.ridebook_email)).getText().toString());
                        RideBookManager.startSync(context);
                        navigation.showDialogDrawer(R.layout.inc_ridebook_login_success);
                        navigation.closeDialogDrawer(2000);
                    }
                });
                login.findViewById(R.id.ridebook_message_not_cancel).setOnClickListener(close);
            }
        });
    }
}
