/*
 * Holds one selectable language: a Locale parsed from a code such as "pt_BR", a label and a
 * drawable id looked up by naming convention, and a default flag that I18N sets on at most one
 * entry per list.
 */
package com.obterio.calvaza.application.template.tools.i18n;

import android.content.Context;

import com.obterio.calvaza.application.template.tools.resources.ResTools;

import java.util.Locale;

public class Language
{

    private static final String LABEL = "language_label_";
    private static final String IMAGE = "language_image_";

    private final String mLabel;
    private final int mImageId;
    private final Locale mLocale;
    /**
     * Stays false unless I18N picks this entry as closest to the device locale.
     */
    private boolean mIsDefault = false;

    private Language(Context context , String locale)
    {
        // A limit of 2 keeps everything after the first underscore as the country, so "pt_BR"
        // gives language pt and country BR, and "en" alone gives a language-only Locale.
        final String[] locales = locale.split("_",2);

        // Creation Locale
        if (locales.length > 1)
            mLocale = new Locale(locales[0], locales[1]);
        else
            mLocale =  new Locale(locale);

        mLabel = ResTools.getString(LABEL + locale , context);
        // The label key keeps the code's case, but the image key is lowercased, since Android
        // resource names are lowercase: "pt_BR" looks up language_label_pt_BR and
        // language_image_pt_br.
        mImageId = ResTools.getDrawableId(IMAGE + locale.toLowerCase() , context);
    }

    public static Language from(Context context, String locale)
    {
        return new Language(context, locale);
    }

    public Locale getLocale()
    {
        return mLocale;
    }

    public void isDefault(boolean value)
    {
        mIsDefault = value;
    }

    public boolean isDefault()
    {
        return mIsDefault;
    }

    public int getImageId()
    {
        return mImageId;
    }

    public String getLabel()
    {
        return mLabel;
    }
}
