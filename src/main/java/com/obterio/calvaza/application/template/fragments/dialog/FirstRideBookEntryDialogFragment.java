package com.obterio.calvaza.application.template.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obterio.calvaza.application.template.R;

/**
 * Dialog shown once, when the first POI is added to the ride book from the footer icon: tells
 * the user what the ride book is.
 */
public class FirstRideBookEntryDialogFragment extends DialogFragment {

    public static FirstRideBookEntryDialogFragment newInstance() {
        return new FirstRideBookEntryDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ride_book_first_add_title)
                .setMessage(R.string.ride_book_first_add_text)
                .setPositiveButton(R.string.button_ok, null)
                .create();
    }
}
