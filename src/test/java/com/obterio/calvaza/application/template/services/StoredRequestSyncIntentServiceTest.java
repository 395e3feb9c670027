/*
 * Stores one PDF request in the sync folder, starts StoredRequestSyncIntentService against a local
 * server, and checks the form fields that the server received and that the folder is empty
 * afterwards.
 */
package com.obterio.calvaza.application.template.services;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.obterio.calvaza.application.template.AppDriver;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.module.databinding.ModuleDataBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import localserver.LocalServer;

/** StoredRequestSyncIntentService sends the stored generatePdf requests to the server. */
@RunWith(RobolectricTestRunner.class)
public class StoredRequestSyncIntentServiceTest {

    @Test
    public void aStoredPdfRequestIsSentAndTheServerHoldsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(Tools.getLocalSyncPath(context));
        // The request is stored before the server starts, so only the folder carries it to the
        // service.
        ModuleDataBinding.storeRequest(StoredRequestSyncIntentService.createRequest(context, "tour:1",
                Arrays.asList("stop:1", "stop:2"), "Ride", "fr", "rider@example.org", 12), folder);
        LocalServer server = LocalServer.start();
        try {
            context.startService(new Intent(context, StoredRequestSyncIntentService.class));
            // The service waits up to 10 s on its own thread before sending.
            long end = System.currentTimeMillis() + 20000;
            // Polls in 200 ms settles for up to 20 s, twice the service's wait, and stops as soon
            // as the server holds a request.
            while (server.rideBook.pdfRequests.isEmpty() && System.currentTimeMillis() < end)
                AppDriver.settle(200);

            assertEquals(1, server.rideBook.pdfRequests.size());
            Map<String, String> pdf = server.rideBook.pdfRequests.get(0);
            assertEquals("rider@example.org", pdf.get("email"));
            assertEquals("tour:1", pdf.get("scenario_pid"));
            // The stop list arrives joined by commas, in the order given.
            assertEquals("stop:1,stop:2", pdf.get("pid_list"));
            // The integer score 12 is sent as the text "12".
            assertEquals("12", pdf.get("score"));
            assertEquals("fr", pdf.get("lang"));
            // An empty folder shows that the request was removed once it had been sent.
            assertEquals(0, folder.list().length);
        } finally {
            // The finally block stops the server even when an assertion fails, as this class has
            // no @After.
            server.stop();
        }
    }
}
