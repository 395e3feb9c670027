/*
 * Hosts a web game in a webview that always opens the same loader page from the app assets, then
 * hands that page the game's data. onCreate finds the tour id and the game id, takes the game id
 * from the "intent_game" extra or from the stop named by "intent_node", and builds the webview
 * only when both ids are known. The page talks back through jsNativeInterface. On "event.ready"
 * the activity sends the locale and the TourML path, on "event.complete" it reads an optional
 * score and finishes, and on "event.cancel" it runs the default back behaviour. jsNativeInterface
 * is a field initializer, so it exists before onCreate registers it.
 */
package com.obterio.calvaza.application.template.activities.game;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.obterio.module.databinding.results.Stop;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.obterio.calvaza.application.template.activities.game.jsinterface.JsNativeInterface;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.obterio.calvaza.application.template.views.webview.CustomWebView;
import com.obterio.calvaza.application.template.views.webview.UrlLoadableView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CalvazaGameActivity extends SuperActivity {

    private static final String TAG = CalvazaGameActivity.class.getCanonicalName();

    private static final String GAME_INIT_URL = "file:///android_asset/games/gameLoader/index.html";

    private FrameLayout frameLayout = null;

    private String tourId;
    private String gameId;
    private String gameTourMLPath;
    /**
     * Stays null when either id is missing, and onDestroy checks this before touching frameLayout,
     * which is also only set in initializeWebView.
     */
    private UrlLoadableView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //------------------- Views initialization ------------------
        navigation.start(R.layout.activity_game);

        //------------------- Tour ID ------------------
        tourId = WZData.with(this).getCurrentTour().getId();
        // An explicit game id wins. Only when the extra is absent is the id derived from the
        // stop's asset reference.
        gameId = this.getIntent().getStringExtra("intent_game");

        if (gameId == null) {
            String stopId = this.getIntent().getStringExtra("intent_node");
            Stop gameStop = WZData.with(this).getStop(stopId);
            // The reference's id has every ':' turned into '-', e.g. "a:b" becomes "a-b", and the
            // result is used to locate the game's local TourML file.
            gameId = WZData.with(this).getAssetRefByUsage(gameStop, "game/0").getId().replace(':', '-');
        }

        Log.i(TAG, "Game Id: " + gameId);
        if (tourId != null && gameId != null) {
            File gameTourMLFile = Tools.getLocalAssetTourMLFile(this, tourId, gameId);
            // Kept in a field because it is sent to the page later, only after the page reports
            // "event.ready".
            gameTourMLPath = gameTourMLFile.getAbsolutePath();
            Log.i(TAG, "File game TourML: " + gameTourMLPath);

            initializeWebView();

        } else {
            Log.e(TAG, "GameId is NULL !! Intent need to have an StringExtra 'intent_game' to find the game !");
        }

    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    private void initializeWebView() {
        //------------------- FrameLayout ------------------
        frameLayout = (FrameLayout) findViewById(R.id.layout);

        //------------------- WebView ------------------
        webView = new CustomWebView(this, null, android.R.attr.webViewStyle);

        // The bridge is attached before the URL is loaded, so it is in place for the loader page
        // from the start.
        webView.addJavascriptInterface(jsNativeInterface);

        // KitKat (API 19)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This is a static switch and affects every WebView in the app process, not just this
            // one.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        //------------------- Loading Url ------------------
        // LOADING URL !
        webView.loadUrl(GAME_INIT_URL);
        // Adding to display
        frameLayout.addView(webView.getMainView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            // The view added in initializeWebView is the wrapper's main view, so that same view is
            // removed here.
            frameLayout.removeView(webView.getMainView());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The score is only logged. A missing or unreadable score arrives as 0.
     */
    public void onGameComplete(int score) {
        Log.i(TAG, "Score: " + score);

        finish();
    }


    // ---------------------------------------------------------------------------------------
    // Handles the messages sent by the game page
    // ---------------------------------------------------------------------------------------

    JsNativeInterface jsNativeInterface = new JsNativeInterface() {
        @Override
        protected void onReceive(Type type, String name, String data) {
            // Only SEND messages are handled. Every other type falls through and is ignored.
            switch (type) {
                case SEND:
                    if ("event.ready".equals(name)) {
                        Log.d(TAG, "WebView -> Android | documentReady");

                        String lang = I18N.getCurrentWzLocale(CalvazaGameActivity.this);
                        Log.i(TAG, "Current LANG sent to WEBVIEW is '" + lang + "'");

                        // Replies are sent in a fixed order, language then TourML path.
                        send(webView, Type.SET, "data.lang", lang);
                        send(webView, Type.SET, "data.path", gameTourMLPath);

                    } else if ("event.complete".equals(name)) {
                        // The score stays 0 when data is null, is not JSON, or has no usable
                        // "score" field. For example, {"score":12} yields 12.
                        int score = 0;
                        if (data != null) {
                            try {
                                JSONObject dataJson = new JSONObject(data);
                                score = dataJson.getInt("score");

                            } catch (JSONException ex) {
                                Log.e(TAG, "Error parsing received data", ex);
                            }
                        }

                        onGameComplete(score);
                    } else if ("event.cancel".equals(name)) {
                        // Calls the superclass back handling directly, posted to the UI thread.
                        // The result is the same as this class's onBackPressed, which only
                        // delegates.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CalvazaGameActivity.super.onBackPressed();
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }

    };

}
