/*
 * Holds the layout and display settings of one home tile: fixed column and row span, drawable id
 * and action string, plus title, subtitle and colors set afterwards. getActionTourId extracts a
 * tour id from the action's query-style parameters.
 */
package com.obterio.calvaza.application.template.activities.home.managers;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

public class HomeItem
{
    private final int mColSpan;
    private final int mRowSpan;
    private final String mAction;
    private final int mDrawableId;
    private BitmapDrawable mDrawable;
    private String mTitle;
    private String mSubtitle;
    private int mContainerBGColor;
    /**
     * Boxed so that null means no title color was set and the layout's default text color is kept.
     */
    private Integer mTitleColor;
    
    
    public HomeItem(int colSpan, int rowSpan, int drawableId, String action)
    {
        mColSpan = colSpan;
        mRowSpan = rowSpan;
        mDrawableId = drawableId;
        mAction = action;
    }
    
    public void setTitle(String title)
    {
        mTitle = title;
    }
    
    public void setSubtitle(String subtitle)
    {
        mSubtitle = subtitle;
    }
    
    
    
    public void setTitleBackgroundColor(int color, float alpha)
    {
        // alpha runs from 0 to 1 and replaces the color's own alpha; 0.5 with 0xFF336699 gives
        // (int)127.5 = 127, so 0x7F336699.
        mContainerBGColor = Color.argb((int)(alpha * 255f), Color.red(color), Color.green(color), Color.blue(color));
    }
    
    public void setTitleColor(Integer color)
    {
        mTitleColor = color;
    }
    
    
    
    public int getColumnSpan()
    {
        return mColSpan;
    }
    
    public int getRowSpan()
    {
        return mRowSpan;
    }
    
    public String getAction()
    {
        return mAction;
    }
    public int getDrawableId()
    {
        return mDrawableId;
    }
    
    
    
    public BitmapDrawable getDrawable()
    {
        return mDrawable;
    }
    
    public String getTitle()
    {
        return mTitle;
    }
    
    public String getSubtitle()
    {
        return mSubtitle;
    }
    
    public int getContainerBGColor()
    {
        return mContainerBGColor;
    }
    
    public Integer getTitleColor()
    {
        return mTitleColor;
    }
    
    public String getActionTourId()
    {
        if (mAction != null)
        {
            final String[] query = mAction.split("&");
            if (query != null)
            {
                for (int i = 0; i < query.length; i++)
                {
                    // For "tour?x=1&scenario_pid=42" the segments are "tour?x=1" and
                    // "scenario_pid=42", so it returns "42". A parameter placed first, right after
                    // '?', does not match because its segment does not start with the key. Only
                    // the first match is returned.
                    if (query[i].startsWith("scenario_pid="))
                    {
                        return query[i].substring("scenario_pid=".length());
                    }
                }
            }
        }
        return null;
    }
}
