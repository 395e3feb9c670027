/*
 * Builds a summary screen inside the shared left navigation drawer, with every block defined by
 * resources looked up by name at runtime. onCreate reads the block indexes from the
 * "ihmdata_summary_homebloc" string array and sorts them. For each index it fetches icon, text,
 * text color, action and background resources by prefixed name and adds them to a ModuleSummary
 * before starting it. Tapping a block passes its action string to startAction. When the app's
 * first screen is configured as "#summary", the back key asks for confirmation and the custom logo
 * is replaced.
 */
package com.obterio.calvaza.application.template.activities.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obterio.module.summary.ModuleSummary;
import com.obterio.module.summary.interfaces.OnModuleSummaryListener;
import com.obterio.module.summary.item.ModuleSummaryItem;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class SummaryActivity<T>
    extends SuperActivity<T>    implements OnModuleSummaryListener
{
    private static final String TAG = SummaryActivity.class.getCanonicalName();
    private ModuleSummary summary = null;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The drawer is initialized before navigation.start receives its menu and the summary
        // layout.
        this.initializeLeftNavigationDrawer(true);
        navigation.start(leftModuleNavigationDrawerMenu, R.layout.activity_summary);
        
        
        summary = new ModuleSummary(this, R.id.summary);
        
        // getIdentifier returns 0 when no array of that name exists; then no blocks are added, but
        // the empty summary is still started.
        int arrayId = getResources().getIdentifier("ihmdata_summary_homebloc", "array",getPackageName());
        
        if( arrayId != 0 )
        {
            ArrayList<String> summaryContent = new ArrayList<String>(Arrays.asList(getResources().getStringArray(arrayId)));
            // The sort compares strings, so indexes "1", "2", "10" come out as "1", "10", "2";
            // zero-padded indexes keep numeric order.
            Collections.sort(summaryContent);
            
            for (String index: summaryContent) {
                // For index "1" this gives the prefix "ihmdata_summary_homebloc_1_", so the icon
                // is looked up as "ihmdata_summary_homebloc_1_icon_src".
                String name = "ihmdata_summary_homebloc_" + index + "_";
                summary.addSummaryItem(getIconId(name), getContent(name), getColor(name), getAction(name), getBackground(name));
            }
        }
        
        
        summary.start();
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        
        // The background override is optional; without the color resource the layout keeps its own
        // background. Color.parseColor throws IllegalArgumentException if the string is not a
        // valid color.
        int backgroundColorId = getResources().getIdentifier("ihmdata_summary_background_backgroundcolor", "color", getPackageName());
        if( backgroundColorId != 0 )
        {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.summary_root);
            layout.setBackgroundColor(Color.parseColor(getString(backgroundColorId)));
        }
    }
    
    

    @Override
    protected void onResume()
    {
        super.onResume();
        // Uses the runtime class name, so a subclass marks its own drawer entry as active.
        navigation.setLeftActiveView(SummaryActivity.this.getClass().getSimpleName());
    }
    
    

    private int getIconId(String name)
    {
        return getResources().getIdentifier(name + "icon_src" , "drawable", getPackageName());
    }
    
    private String getContent(String name)
    {
        int contentId = getResources().getIdentifier(name + "text_content" , "string", getPackageName());
        
        // The string lookup helpers return null rather than failing when the resource is absent,
        // so ModuleSummary receives null for that optional field.
        return (contentId != 0) ? getString(contentId) : null;
    }
    
    private String getColor(String name)
    {
        int colorId = getResources().getIdentifier(name + "text_color" , "color", getPackageName());
        
        return (colorId != 0) ? getString(colorId) : null;
    }
    
    private String getAction(String name)
    {
        int actionId = getResources().getIdentifier(name + "goto" , "string", getPackageName());
        
        return (actionId != 0) ? getString(actionId) : null;
    }
    
    private String getBackground(String name)
    {
        int backgroundImageId = getResources().getIdentifier(name + "backgroundimage" , "drawable", getPackageName());
        int backgroundColorId = getResources().getIdentifier(name + "backgroundcolor" , "color", getPackageName());
        
        // The background image wins when both exist; the color is used only when no drawable of
        // that name is found.
        int backgroundId = (backgroundImageId != 0) ? backgroundImageId : backgroundColorId;
        
        return (backgroundId != 0) ? getString(backgroundId) : null;
    }
    
    
    
    @Override
    public void onModuleSummaryItemClick(ModuleSummaryItem item)
    {
        // The action comes from the block's "goto" string; null means that resource was not
        // defined for this block.
        if( item.getAction() != null )
        {
            startAction(item.getAction());
        }
        else
        {
            Log.d(TAG, "Action is missing");
            Toast.makeText(SummaryActivity.this, "Action is missing", Toast.LENGTH_SHORT).show();
        }
    }
    
    
    
    @Override
    public boolean onKeyDown(
            int keycode,
            KeyEvent e)
    {
        // The confirmation applies only when the summary is the configured first screen; otherwise
        // every key, including back, goes to the superclass.
        if (getString(R.string.bundledata_screen1).equals("#summary"))
        {
            switch(keycode)
            {
                case KeyEvent.KEYCODE_BACK:
                {
                    AlertDialog.Builder alertQuitAppli = new AlertDialog.Builder(this);
    
                    alertQuitAppli.setMessage(R.string.msg_confirm_close_appli);
    
                    alertQuitAppli.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(
                                DialogInterface dialog,
                                int which)
                        {
                            // Opens the home screen without finishing this activity, so the app
                            // only moves to the background.
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_HOME);
                            startActivity(i);
                        }
                    });
    
                    alertQuitAppli.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                    {
                        public void onClick(
                                DialogInterface dialog,
                                int which)
                        {
                            dialog.cancel();
                        }
                    });
    
                    alertQuitAppli.setCancelable(true);
    
                    alertQuitAppli.show();
                    // Returning true consumes the back press so the superclass does not also
                    // handle it.
                    return true;
                }
    
                default:
                    break;
               }
           }
       return super.onKeyDown(keycode, e);
   }
    

    @Override
    public int getCustomLogo()
    {
        if (getString(R.string.bundledata_screen1).equals("#summary"))
        {
            // Returns 0 in place of the superclass logo when the summary is the first screen.
            return 0;
        }
        return super.getCustomLogo();
    }
}
