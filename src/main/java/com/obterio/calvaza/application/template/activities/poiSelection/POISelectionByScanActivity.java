/*
 * Opens a QR scanner and turns its result into a stop, then starts the activity that the current
 * tour type gives for that stop. A scan starts on its own only when the screen is first created;
 * after that, onScanClick starts each new scan, and onActivityResult handles only its own request
 * code.
 */
package com.obterio.calvaza.application.template.activities.poiSelection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.obterio.module.databinding.results.Stop;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

/**
 * POI selection of a scan tour (TourType.SCAN): the QR scanner opens at once, and the scanned
 * code opens the stop whose "identification" property set has that "identifier", as the search
 * tab does. The scan button scans again.
 */
public class POISelectionByScanActivity<T> extends SuperActivity<T> {

    private static final int SCAN_REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navigation.start(R.layout.activity_poi_selection_by_scan);

        // The saved state is null only on first creation, so a recreated activity does not launch
        // the scanner a second time.
        if (savedInstanceState == null) {
            onScanClick(null);
        }
    }

    /**
     * The View argument is ignored, which is why onCreate can pass null.
     */
    public void onScanClick(View view) {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        startActivityForResult(intent, SCAN_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SCAN_REQUEST_CODE) {
            // A cancelled scan leaves this screen open without a message.
            if (resultCode == Activity.RESULT_OK) {
                openStop(data.getStringExtra("SCAN_RESULT"));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void openStop(String identifier) {
        Stop stop = WZData.with(this).getStopByPropertySetAndProperty("identification", "identifier", identifier);
        if (stop != null) {
            // The activity class comes from the current tour type, given this stop.
            Intent intent = new Intent(this, WZData.with(this).getCurrentTourType().getPOIStartActivity(this, stop));
            intent.putExtra("intent_node", stop.getId());
            startActivity(intent);
        } else {
            // The scanned text goes into the not-found message, so the user sees which code
            // matched no stop.
            Toast.makeText(this, String.format(getString(R.string.search_not_found), identifier), Toast.LENGTH_SHORT).show();
        }
    }
}
