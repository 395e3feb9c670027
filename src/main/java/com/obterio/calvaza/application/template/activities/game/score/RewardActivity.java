/*
 * Shows a reward code, fetching it once from a remote service and keeping it in local preferences.
 * On each resume a stored code is displayed directly. If no code is stored, a POST request is sent
 * with a millisecond timestamp both in the URL and as the d parameter, with Basic authorization
 * when that resource exists. The success callback stores the result and displays it, and each
 * failure callback hides the spinner and leaves the code empty. The request is cancelled on pause,
 * so a new one is sent on the next resume if nothing was stored.
 */
package com.obterio.calvaza.application.template.activities.game.score;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.obterio.module.databinding.ModuleDataBinding;
import com.obterio.module.databinding.interfaces.OnModuleDataBindingListener;
import com.obterio.module.datastorage.ModuleDataStorage;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.obterio.calvaza.application.template.tools.resources.ResTools;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

public class RewardActivity extends SuperActivity implements OnModuleDataBindingListener {
    /**
     * Same tag is given to performRequest and cancel, so onPause cancels the request started in
     * onResume.
     */
    private static final String REWARD_REQUEST_TAG = "REWARD_REQUEST_TAG";
    /**
     * Preference key holding the fetched code; once it is set, onResume makes no further network
     * request.
     */
    private static final String SCORE_REWARD_SCORE = "pref_SCORE_REWARD_SCORE";
    private ModuleDataBinding mModuleDataBinding;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        navigation.start(R.layout.activity_reward);
        
        final TextView list = (TextView) this.findViewById(R.id.score_list);
        list.setPaintFlags(list.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        
        mModuleDataBinding = new ModuleDataBinding(this);
        // JSON format lets the response body be mapped onto CodeDTO.
        mModuleDataBinding.setFormat(ModuleDataBinding.Format.JSON);
    };
    
    @Override
    protected void onResume() {
        super.onResume();
        
        String code = ModuleDataStorage.getInstance(this).getPreference(SCORE_REWARD_SCORE, (String) null);
        if (code == null) {
            // Milliseconds since the epoch, reused for the URL and the d parameter so both carry
            // the same value.
            final long token = new Date().getTime();
            String url = this.getString(R.string.reward_score_code_url, token);
            // AUTHORIZATION
            final HashMap<String, String> headers = new HashMap<String, String>();
            String rewardHttpAuth = ResTools.getString("reward_basic_http_auth", this);
            if (rewardHttpAuth != null) {
                // NO_WRAP keeps the Base64 output on one line, since a line break inside a header
                // value would break the header.
                headers.put("Authorization", "Basic "+ Base64.encodeToString(rewardHttpAuth.getBytes(), Base64.NO_WRAP));
            }
            // PARAMS
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("d", String.valueOf(token));
            
            mModuleDataBinding.performRequest(new ModuleDataBinding.WZRequest(url, REWARD_REQUEST_TAG), CodeDTO.class, ModuleDataBinding.Method.POST, headers, params);
        } else {
            this.setCode(code);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // Cancels the request tagged in onResume; as no code was stored, the next onResume sends
        // it again.
        mModuleDataBinding.cancel(REWARD_REQUEST_TAG);
    }
    
    public void onListClick(View view) {
        String rewardRetailersUrl = ResTools.getString("reward_retailers_url", this);
        if (rewardRetailersUrl != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rewardRetailersUrl)));
        }
    }
    
    /**
     * Hides the loading spinner and shows the code; the failure callbacks pass null, which hides
     * the spinner and leaves the text empty.
     */
    private void setCode(String code) {
        View spinner = findViewById(R.id.reward_code_spinner);
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
        
        TextView display = (TextView) findViewById(R.id.reward_code);
        if (display != null) {
            display.setText(code);
        }
    };
    
    @Override
    public void onModuleDataBindingSuccessFile(Object target, boolean isResponseFromCache, File responseFile) {
        // The code is saved before it is displayed, so later resumes read it from preferences and
        // skip the request.
        String code = ((CodeDTO) target).result;
        ModuleDataStorage.getInstance(this).addPreference(SCORE_REWARD_SCORE, code);
        
        this.setCode(code);
    }
    
    @Override
    public void onModuleDataBindingFail(String message, boolean isResponseFromCache, ModuleDataBinding.WZRequest request) {
        this.setCode(null);
    }
    
    @Override
    public void onModuleDataBindingNetworkError(String message, ModuleDataBinding.WZRequest request) {
        this.setCode(null);
    }
    
    @Override
    public void onModuleDataBindingServerError(String message, ModuleDataBinding.WZRequest request) {
        this.setCode(null);
    }
    
    @Override
    public void onModuleDataBindingStartAll() {}
    
    @Override
    public void onModuleDataBindingSuccessAll() {}
    
    @Override
    public void onModuleDataBindingCancel() {}
    
    private static class CodeDTO {
        @SuppressWarnings("unused")
        public String status;
        /**
         * Only this field is read, by onModuleDataBindingSuccessFile.
         */
        public String result;
    }
}
