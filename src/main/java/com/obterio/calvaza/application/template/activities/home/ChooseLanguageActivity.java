/*
 * Lists the available languages and, once one is tapped, applies its locale and continues to the
 * screen chosen by the caller. That screen arrives as a parcelable Intent extra named
 * intent_next_screen. It is started after the locale is set, and then this activity finishes.
 */
package com.obterio.calvaza.application.template.activities.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.obterio.calvaza.application.template.adapter.LanguageAdapter;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.calvaza.application.template.tools.i18n.Language;

import java.util.List;

public class ChooseLanguageActivity extends SuperActivity implements AdapterView.OnItemClickListener {
    private Intent mNextIntent;
    private List<Language> mLanguages;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mNextIntent = (Intent) getIntent().getParcelableExtra("intent_next_screen");
        
        navigation.hideLeftButton(true);
        navigation.start(R.layout.activity_choose_language);
        
        // The same list backs the adapter and onItemClick, so a click position maps directly to a
        // Language.
        mLanguages = I18N.getAvailableLanguage(this);
        
        final ListView listview = (ListView) findViewById(R.id.choose_language_listview);
        LanguageAdapter adapter = new LanguageAdapter(mLanguages);
        
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the options menu empty.
        return true;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The locale is applied before the next screen starts, and this screen then finishes so
        // back does not return to it.
        Language language = mLanguages.get(position);
        I18N.setLocale(this, language.getLocale());
        
        startActivity(mNextIntent);
        finish();
    }
}
