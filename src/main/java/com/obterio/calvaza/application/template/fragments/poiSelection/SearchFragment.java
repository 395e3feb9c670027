/*
 * Finds a stop by its identifier, either typed into a text field or read from a QR code scan, and
 * hands it to the host activity. Both inputs go through findPoiByIdentifier, which looks the value
 * up in the "identification" property set. A found stop goes to a StopSelectableListener host
 * through stopSelected; a missing one produces a not-found toast. onResume focuses the field, and
 * the focus listener then posts a request to show the keyboard.
 */
package com.obterio.calvaza.application.template.fragments.poiSelection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.obterio.module.databinding.results.Stop;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.listeners.StopSelectableListener;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

public class SearchFragment extends Fragment {

    private static final String TAG = SearchFragment.class.getSimpleName();

    private EditText mSearchField;
    private Button mScanButton;
    private View mRootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_search, container, false);

        // Set search edit field listener for action enter click
        mSearchField = (EditText) mRootView.findViewById(R.id.search_edit_field);
        mSearchField.setOnEditorActionListener(mSearchFieldListener);
        // The keyboard is requested on every focus change, including loss of focus, and only while
        // the fragment is attached.
        mSearchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Show the keyboard once the field is laid out
                mSearchField.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mSearchField, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                });
            }
        });

        // Set qr code scan button
        mScanButton = (Button) mRootView.findViewById(R.id.search_scan);
        // The scan button is shown only when the has_qr_code_scanner flag (default true) and the
        // search toggle are both on; otherwise it is hidden.
        boolean QRCodeScannerActivation = ResTools.getToggle("ihmdata_search_qrcode_activation", true, getActivity());
        if (ResTools.getBool("has_qr_code_scanner", true, getActivity()) && QRCodeScannerActivation) {
            mScanButton.setVisibility(View.VISIBLE);
            mScanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 0 is the one onActivityResult checks; the SCAN_MODE extra
                    // limits the scanner to QR codes.
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                    startActivityForResult(intent, 0);
                }
            });
        } else {
            mScanButton.setVisibility(View.GONE);
        }


        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focusing fires the focus listener, so the keyboard is requested each time the fragment
        // resumes.
        if (mSearchField != null) {
            mSearchField.requestFocus();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results for the scan request are handled; scanned text takes the same lookup path
        // as typed text, and other result codes are ignored.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                findPoiByIdentifier(contents);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.w(TAG, "scan canceled");
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Internal methods
    //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    private TextView.OnEditorActionListener mSearchFieldListener = new TextView.OnEditorActionListener() {
        // Only the Done action starts a search and is reported as handled; other actions return
        // false, so the default handling runs.
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    findPoiByIdentifier(v.getText().toString());
                    handled = true;
                    break;
            }
            return handled;
        }
    };

    /**
     * Empty input shows a toast and skips the lookup, and a value that is not found shows a toast
     * with the value put into the message. A found stop is passed on only when the host implements
     * StopSelectableListener; otherwise nothing happens.
     */
    private void findPoiByIdentifier(String value) {
        if (getActivity() != null) {
            if (!value.isEmpty()) {
                // Find POI by identifier within "identification" Property set
                Stop stop = WZData.with(getActivity()).getStopByPropertySetAndProperty("identification", "identifier", value);
                if (stop != null) {
                    if (getActivity() != null && getActivity() instanceof StopSelectableListener) {
                        ((StopSelectableListener) getActivity()).stopSelected(stop);
                    }
                } else {
                    Toast.makeText(getActivity(), String.format(getString(R.string.search_not_found), value), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), R.string.search_empty, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
