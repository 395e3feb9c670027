/*
 * Displays a zipped HTML asset in a WebView. handleIntent turns the intent_asset extra into a
 * locale-specific zip asset id, finds that id's source path among the zhtml/ app resources and
 * stores it in zipPath. onResume shows the progress view. When zipPath names an archive, it
 * extracts it under the local files path in the background and loads the resulting URI; otherwise
 * it just hides the progress view. The same extra also picks the navigation bar colour through the
 * asset's tags.
 */
package com.obterio.calvaza.application.template.activities.misc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obterio.module.databinding.results.Asset;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.obterio.calvaza.application.template.activities.misc.help.HelpContext;
import com.obterio.calvaza.application.template.async.UnzipHtmlFolderAsyncTask;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

import java.util.ArrayList;
import java.util.List;

public class HtmlActivity<T> extends SuperActivity<T> {

    //=========================================== VARIABLES ========================================

    private final static String TAG = HtmlActivity.class.getCanonicalName();

    private String assetId = null;
    /**
     * Filled by handleIntent. It is reset to null only when an asset id resolves, so an intent
     * without one keeps the previous path.
     */
    private String zipPath = null;
    private String htmlIndex = null;

    private WebView webView = null;
    private WebSettings webSettings = null;
    private View progressView;

    //============================================ LIFE CYCLE ======================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Update navigation
        navigation.start(R.layout.activity_html);

        handleIntent(getIntent());

        // Views
        webView = (WebView) findViewById(R.id.html_webview);
        progressView = findViewById(R.id.html_progress_bar);

        // Web settings
        webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // JavaScript is enabled so scripts in the extracted pages run. LOAD_NO_CACHE makes each
        // load read the files rather than cached copies.
        webSettings.setJavaScriptEnabled(true);

        // A transparent WebView background lets the views behind it show through empty parts of
        // the page.
        webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // setIntent must come first: handleIntent reads getIntent() rather than its parameter, so
        // swapping the calls would load the previous asset.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Returns the bg_custom_navbar_color of the first of the asset's tags that defines one, in tag
     * order. Returns null when there is no asset extra, no tags or no colour.
     */
    @Override
    protected Integer getCustomNavigationBarBackgroundColor() {
        final Intent intent = getIntent();
        String assetIdparam = intent.getStringExtra("intent_asset");
        if (assetIdparam != null) {
            List<String> tags = WZData.with(this).getTags(WZData.with(this).getAssetFromTourset(assetIdparam));
            if (tags != null) {
                for (String tag : tags) {
                    Integer color = ResTools.getTagColor(tag,
                            "bg_custom_navbar_color",
                            null,
                            this);
                    if (color != null) {
                        return color;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the default help intent, or null when the current intent is flagged intent_is_help,
     * so a page opened as help gets no help intent.
     */
    protected Intent getHelpIntent() {
        Intent i = null;

        // Handle on help intent
        if ((getIntent() == null) || (! getIntent().getBooleanExtra("intent_is_help", false))) {
            i = super.getHelpIntent(HelpContext.DEFAULT);
        }

        return i;
    }

    /**
     * Resolves the extra in two steps: the locale lookup maps it to a zip asset id, then the loop
     * scans every zhtml/ resource. The loop never stops early, so with duplicate ids the last
     * match wins.
     */
    private void handleIntent(final Intent intent) {
        // Load asset and call context
        assetId = getIntent().getStringExtra("intent_asset");

        // Find ZIP
        assetId = WZData.with(this).getTourSetZipAssetIdUsingLocale(assetId);

        if (assetId != null) {
            ArrayList<Asset> assetList = WZData.with(this).getTourSetAppResourcesByUsage("zhtml/");

            // Find asset path from resource id
            zipPath = null;
            for (Asset asset : assetList) {
                if (asset.getId().equals(assetId)) {
                    zipPath = asset.getSource().getUri();
                }
            }

            // zipPath stays null when no resource matches.
            if (zipPath == null) {
                Log.e(TAG, "assetId \"" + assetId +  "\" not found in assetList...");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigation.setLeftActiveView(this.getClass().getSimpleName());

        // Begin loading again
        progressView.setVisibility(View.VISIBLE);

        // Load html
        if (WZData.with(this).isArchiveFile(zipPath)) {
            // Unzip folder
            new UnzipHtmlFolderAsyncTask(Tools.getLocalFilesPath(this) + zipPath) {
                // Runs after each extraction, which onResume starts on every resume, so returning
                // to the screen reloads the page. The progress view is hidden before the load
                // begins.
                @Override
                protected void folderUnzipped(final String uri) {
                    progressView.setVisibility(View.GONE);

                    webView.loadUrl(uri);
                }
            }.execute();
        } else {
            progressView.setVisibility(View.GONE);
        }
    }
}
