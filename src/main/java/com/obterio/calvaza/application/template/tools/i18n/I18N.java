/*
 * Builds the list of selectable languages, either from the "available_languages" string array
 * resource or from a tour set's comma-separated language codes, and flags the entry that best
 * matches the JVM default locale. It stores the user's chosen locale as language and country in
 * private shared preferences and keeps a copy in a static field. It applies that locale to the JVM
 * default and to an activity's resource configuration. Callers normally call setLocale or init in
 * each activity so resources pick up the saved choice, and reset clears it.
 */
package com.obterio.calvaza.application.template.tools.i18n;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.StrictMode;

import com.obterio.module.databinding.results.TourSet;
import com.obterio.calvaza.application.template.tools.resources.ResTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class I18N
{
    /**
     * Preferences file named after this class; language and country are stored under separate
     * keys.
     */
    private static final String PREF_NAME = I18N.class.getSimpleName();
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_COUNTRY = "country";

    /**
     * Shared cache for every method here: null means not yet read from preferences, or cleared by
     * reset, and it is filled lazily by initCurrentLocale.
     */
    private static Locale currentLocale;

    /**
     * Liste des locales disponibles.
     */
    public static List<Language> getAvailableLanguage(Context context)
    {
        List<Language> languages = new ArrayList<Language>();
        List<String> locales = ResTools.getStringArray("available_languages", context);

        // The JVM default may already be the saved choice, because setDefaultLocale replaces it.
        Locale defaultLocale = Locale.getDefault();

        Language defaultLanguage = null;

        // Creation des Objets
        if (locales != null)
        {
            for (String iLocale : locales)
            {
                Language iLanguage = Language.from(context, iLocale);

                // The first entry with the default's language wins, and a later one replaces it
                // only when the first's country differs from the default's and the later one's
                // matches; with default fr_CA, the list fr_FR, fr_CA ends on fr_CA, while fr_CA,
                // fr_FR keeps fr_CA.
                if (defaultLocale.getLanguage().equals(iLanguage.getLocale().getLanguage()))
                {
                    if (defaultLanguage == null)
                    {
                        defaultLanguage = iLanguage;
                    }
                    else
                    {
                        if (!defaultLocale.getCountry().equals(defaultLanguage.getLocale().getCountry()) &&
                            defaultLocale.getCountry().equals(iLanguage.getLocale().getCountry()))
                        {
                            defaultLanguage = iLanguage;
                        }
                    }
                }

                // Every entry is kept in source order, whether or not it matches.
                languages.add(iLanguage);
            }
        }

        // When no entry shares the default's language, no entry is flagged.
        if (defaultLanguage != null)
        {
            defaultLanguage.isDefault(true);
        }

        return languages;
    }


    public static List<Language> getAvailableLanguagesFromTourset(Context context, TourSet tourSet)
    {
        List<Language> languages = new ArrayList<Language>();
        // Each piece of the split goes to Language.from exactly as it is, and the default is
        // chosen by the same rule as getAvailableLanguage.
        String[] locales = tourSet.getLanguages().split(",");

        Locale defaultLocale = Locale.getDefault();

        Language defaultLanguage = null;

        // Creation des Objets
        if (locales != null)
        {
            for (String iLocale : locales)
            {
                Language iLanguage = Language.from(context, iLocale);

                if (defaultLocale.getLanguage().equals(iLanguage.getLocale().getLanguage()))
                {
                    if (defaultLanguage == null)
                    {
                        defaultLanguage = iLanguage;
                    }
                    else
                    {
                        if (!defaultLocale.getCountry().equals(defaultLanguage.getLocale().getCountry()) &&
                                defaultLocale.getCountry().equals(iLanguage.getLocale().getCountry()))
                        {
                            defaultLanguage = iLanguage;
                        }
                    }
                }

                languages.add(iLanguage);
            }
        }

        if (defaultLanguage != null)
        {
            defaultLanguage.isDefault(true);
        }

        return languages;
    }




    //------------------------------------------------------------------------/
// Sets
//------------------------------------------------------------------------/

    public static void setLocale(Activity activity, Locale locale)
    {
        SharedPreferences preferences = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // apply() writes in the background; the cache is set right away so init does not need to
        // read the file back.
        preferences.edit().putString(KEY_LANGUAGE, locale.getLanguage()).putString(KEY_COUNTRY, locale.getCountry()).apply();
        currentLocale = locale;
        // Only this activity's resources are updated here; others pick the locale up through their
        // own init call.
        init(activity);
    }


    public static void reset(Context context)
    {
        // Disk writes are allowed only while the preferences are cleared, then the caller's policy
        // is restored.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(oldPolicy).permitDiskWrites().build());

        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        preferences.edit().clear().apply();
        currentLocale = null;

        StrictMode.setThreadPolicy(oldPolicy);
    }


    public static void init(Activity activity)
    {
        // When nothing is cached or saved, the configuration is left alone and the system locale
        // stays in effect.
        if (currentLocale == null)
        {
            if (initCurrentLocale(activity))
            {
                setDefaultLocale(activity, currentLocale);
            }
        }
        else
        {
            setDefaultLocale(activity, currentLocale);
        }
    }

    //------------------------------------------------------------------------/
// Helpers
//------------------------------------------------------------------------/

    private static boolean initCurrentLocale(Context context)
    {
        boolean bSuccess = false;
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String language = preferences.getString(KEY_LANGUAGE, null);
        String country = preferences.getString(KEY_COUNTRY, null);

        // Only the language key decides success; setLocale always writes both keys together.
        if (language != null)
        {
            currentLocale = new Locale(language, country);
            bSuccess = true;
        }

        return bSuccess;
    }


    private static void setDefaultLocale(Activity activity, Locale locale)
    {
        if (locale != null)
        {
            // Both the JVM default, used by Locale.getDefault() elsewhere, and the base context's
            // resources must change for strings to load in the new language.
            Locale.setDefault(locale);
            Configuration configuration = activity.getBaseContext().getResources().getConfiguration();
            configuration.locale = locale;
            activity.getBaseContext().getResources().updateConfiguration(configuration, activity.getBaseContext().getResources().getDisplayMetrics());
        }
    }



    public static String getCurrentWzLocale(Activity activity)
    {
        if (currentLocale == null)
        {
            // When preferences are empty the cache stays null, so createWzLocaleFrom falls back to
            // "fr_FR".
            initCurrentLocale(activity);
        }

        return(createWzLocaleFrom(currentLocale));
    }


    public static String getCurrentLanguage(Context context)
    {
        if (currentLocale == null)
        {
            initCurrentLocale(context);
        }

        // Locale Defaut
        if(currentLocale == null)
        {
            // With nothing saved, the JVM default language is returned, for example "de" on a
            // German device.
            return Locale.getDefault().getLanguage();
        }
        else
        {
            return currentLocale.getLanguage();
        }
    }



    private static String createWzLocaleFrom(Locale localeWz)
    {
        String wzLocale;

        if (localeWz == null)
        {
            wzLocale = "fr_FR";
        }
        else if (localeWz.getLanguage().equalsIgnoreCase("en"))
        {
            // Only the language is checked, so en_US gives "en_EN" and fr_CA gives "fr_FR"; any
            // other locale uses Locale.toString(), such as "de_DE" or just "es".
            wzLocale = "en_EN";
        }
        else if (localeWz.getLanguage().equalsIgnoreCase("fr"))
        {
            wzLocale = "fr_FR";
        }
        else
        {
            wzLocale = localeWz.toString();
        }

        return wzLocale;
    }
}
