/*
 * Resolves app resources by their string names at run time rather than by compiled R ids. Each
 * lookup goes through Resources.getIdentifier in the app's own package, and a returned id of 0
 * means "not defined". Most getters take a fallback that is returned when the name is absent, so
 * look and text can be overridden just by adding resources. The tour and tag variants first build
 * a scoped name, optionally remapped through a string resource, and fall back to the unscoped
 * name. The typeface, gravity and text-transform helpers read string resources and treat their
 * values as simple keywords.
 */
package com.obterio.calvaza.application.template.tools.resources;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ResTools {
    private static final String TAG = ResTools.class.getSimpleName();

    /**
     * Reads an integer resource as a flag: any nonzero value gives true and 0 gives false, so an
     * integer of 2 yields true. A missing resource returns defaultValue unchanged.
     */
    public static boolean getToggle(String resName, boolean defaultValue, Context context) {
        int resId = context.getResources().getIdentifier(resName, "integer", context.getPackageName());
        if (resId > 0) {
            int toggle = context.getResources().getInteger(resId);
            defaultValue = toggle != 0 ? true : false;
        }
        return defaultValue;
    }

    public static boolean getBool(String resName, boolean defaultValue, Context context) {
        int resId = context.getResources().getIdentifier(resName, "bool", context.getPackageName());
        return resId > 0 ? context.getResources().getBoolean(resId) : defaultValue;
    }

    public static Drawable getDrawable(String resName, Context context) {
        return getDrawable(resName, 0, context);
    }

    /**
     * Returns 0 when the dimension is missing, so absence cannot be told apart from a dimension
     * defined as 0. getDimensionPixelSize has already converted the value to whole pixels.
     */
    public static int getDimensInPixel(String resName, Context context) {
        int resId = context.getResources().getIdentifier(resName, "dimen", context.getPackageName());
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
    public static int getDimensInPixel(String resName, int defaultValue, Context context) {
        int resId = context.getResources().getIdentifier(resName, "dimen", context.getPackageName());
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : defaultValue;
    }

    /**
     * Falls back to the compiled defaultDrawableId when the name is missing, and returns null when
     * that fallback is 0.
     */
    public static Drawable getDrawable(String resName, int defaultDrawableId, Context context) {
        int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        return resId > 0 ? context.getResources().getDrawable(resId) : defaultDrawableId == 0 ? null : context.getResources().getDrawable(defaultDrawableId);
    }

    /**
     * Returns null when neither the tour-scoped drawable nor the plain one exists;
     * getTourDrawableId resolves the name.
     */
    public static Drawable getTourDrawable(String tourId, String resName, Context context) {
        int resId =getTourDrawableId(tourId, resName, context);
        return resId > 0 ? context.getResources().getDrawable(resId) : null;
    }

    public static int getDrawableId(String resName, Context context) {
        return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }

    public static int getLayoutId(String resName, Context context) {
        return context.getResources().getIdentifier(resName, "layout", context.getPackageName());
    }

    /**
     * Returns null for a null name or a missing resource; getGravity, getTextTransform and
     * getTypeFace rely on that null to keep their defaults.
     */
    public static String getString(String resName, Context context) {
        int resId;
        String s = null;
        if (resName != null) {
            resId = context.getResources().getIdentifier(resName, "string", context.getPackageName());
            if(resId > 0) {
                s = context.getString(resId);
            }
        }
        return s;
    }

    /**
     * Returns null when the array is missing, unlike getTagStringArray, which returns an empty
     * list. The list wraps the array through Arrays.asList, so it is fixed-size.
     */
    public static List<String> getStringArray(String resName, Context context) {
        int resId = context.getResources().getIdentifier(resName, "array", context.getPackageName());
        return resId > 0 ? Arrays.asList(context.getResources().getStringArray(resId)) : null;
    }

    public static int getColor(String resName, int defaultColor, Context context) {
        int resId = context.getResources().getIdentifier(resName, "color", context.getPackageName());
        return resId > 0 ? context.getResources().getColor(resId) : defaultColor;
    }

    /**
     * Strips the prefix by its length alone, so tourId must be non-null and at least as long as
     * the prefix, or substring throws. The rest, for example "12" from "wzobj:scenario_12", is
     * looked up as the string "ride_12". If that string exists with the value "bike", the color
     * name becomes "ride_bike_" + resName; otherwise it is "ride_12_" + resName. The scoped color
     * wins, then the plain resName color, then defaultColor.
     */
    public static Integer getTourColor(String tourId, String resName, Integer defaultColor, Context context) {
        String s = tourId.substring("wzobj:scenario_".length());
        int resId;
        resId = context.getResources().getIdentifier("ride_" + s, "string", context.getPackageName());
        String type = null;
        if (resId > 0) {
            type = context.getString(resId);
        }
        String tourResName = "ride_" + (type != null ? type : s) + "_" + resName;
        int tourResId = context.getResources().getIdentifier(tourResName, "color", context.getPackageName());
        int resId2 = context.getResources().getIdentifier(resName, "color", context.getPackageName());
        if (tourResId > 0) {
            defaultColor = context.getResources().getColor(tourResId);
        } else if (resId2 > 0) {
            defaultColor = context.getResources().getColor(resId2);
        }
        return defaultColor;
    }

    /**
     * Resolves like getTourColor but with a "tag_" prefix and no stripping. Tag "x" becomes
     * "tag_x_" + resName, with the value of the string "tag_x" used in place of "x" when that
     * string exists.
     */
    public static Integer getTagColor(String tag, String resName, Integer defaultColor, Context context) {
        int resId;
        resId = context.getResources().getIdentifier("tag_" + tag, "string", context.getPackageName());
        String poiTag = null;
        if (resId > 0) {
            poiTag = context.getString(resId);
        }
        String tourResName = "tag_" + (poiTag != null ? poiTag : tag) + "_" + resName;
        int tourResId = context.getResources().getIdentifier(tourResName, "color", context.getPackageName());
        int resId2 = context.getResources().getIdentifier(resName, "color", context.getPackageName());
        if (tourResId > 0) {
            defaultColor = context.getResources().getColor(tourResId);
        } else if (resId2 > 0) {
            defaultColor = context.getResources().getColor(resId2);
        }
        return defaultColor;
    }

    /**
     * Resolves the name like getTagColor but for arrays. It returns an empty list, not null, when
     * neither the scoped array nor the plain array exists.
     */
    public static List<String> getTagStringArray(String tag, String resName, Context context) {
        int resId;
        resId = context.getResources().getIdentifier("tag_" + tag, "string", context.getPackageName());
        String poiTag = null;
        if (resId > 0) {
            poiTag = context.getString(resId);
        }
        String tourResName = "tag_" + (poiTag != null ? poiTag : tag) + "_" + resName;
        int tourResId = context.getResources().getIdentifier(tourResName, "array", context.getPackageName());
        int resId2 = context.getResources().getIdentifier(resName, "array", context.getPackageName());
        return tourResId > 0 ? Arrays.asList(context.getResources().getStringArray(tourResId)) : resId2 > 0 ? Arrays.asList(context.getResources().getStringArray(resId2)) : Collections.<String>emptyList();
    }

    public static String getTourString(String tourId, String resName, Context context) {
        // Without a tour (the all-stops map before any is chosen) there is only the plain one.
        if (tourId == null) {
            return getString(resName, context);
        }
        // Uses the same prefix stripping and "ride_" remapping as getTourColor. If the string is
        // missing in both the scoped and the plain form, the result is null.
        String s = tourId.substring("wzobj:scenario_".length());
        int resId = context.getResources().getIdentifier("ride_" + s, "string", context.getPackageName());
        String type = null;
        if(resId > 0) {
            type = context.getString(resId);
        }
        String tourResName = "ride_" + (type != null ? type : s) + "_" + resName;
        int tourResId = context.getResources().getIdentifier(tourResName, "string", context.getPackageName());
        int resId2 = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        return tourResId > 0 ? context.getString(tourResId) : resId2 > 0 ? context.getString(resId2) : null;
    }

    /**
     * Resolves like getTourColor but returns an id: the scoped drawable first, then the plain
     * resName drawable, then 0. It needs the same non-null tourId, at least as long as the prefix.
     */
    public static int getTourDrawableId(String tourId, String resName, Context context) {
        String s = tourId.substring("wzobj:scenario_".length());
        int resId = context.getResources().getIdentifier("ride_" + s, "string", context.getPackageName());
        String type = null;
        if(resId > 0) {
            type = context.getString(resId);
        }
        String tourResName = "ride_" + (type != null ? type : s) + "_" + resName;
        int tourResId = context.getResources().getIdentifier(tourResName, "drawable", context.getPackageName());
        int resId2 = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        if (tourResId <= 0) {
            if (resId2 > 0) {
                tourResId = resId2;
            } else {
                tourResId = 0;
            }
        }
        return tourResId;
    }

    public static int getId(String resName, Context context) {
        return context.getResources().getIdentifier(resName, "id", context.getPackageName());
    }

    /**
     * Maps LEFT, CENTER or RIGHT, in any letter case, to the matching Gravity constant. Any other
     * value, or a missing resource, keeps defaultGravity.
     */
    public static int getGravity(String resName, int defaultGravity, Context context) {
        String res = getString(resName, context);
        if(res != null) {
            switch (res.toUpperCase(Locale.ROOT)) {
                case "LEFT":
                    defaultGravity = Gravity.LEFT;
                    break;
                case "CENTER":
                    defaultGravity = Gravity.CENTER;
                    break;
                case "RIGHT":
                    defaultGravity = Gravity.RIGHT;
                    break;
            }
        }
        return defaultGravity;
    }

    /**
     * Upper-cases text only when the resource holds "uppercase" in any letter case; otherwise text
     * comes back unchanged.
     */
    public static String getTextTransform(String text, String resName, Context context) {
        String res = getString(resName, context);
        if(res != null && res.toUpperCase().equals("UPPERCASE")) {
            text = text.toUpperCase();
        }
        return text;
    }

    /**
     * The font resource holds a file name, and only an exact match in the assets/fonts listing is
     * loaded. A missing font, a null fontResName, or an IOException while listing falls through to
     * the weight check. There, "bold" in any letter case picks DEFAULT_BOLD and anything else
     * picks DEFAULT, so this fallback path never returns null.
     */
    public static Typeface getTypeFace(String fontResName, String weightResName, Context context) {
        String fontname = getString(fontResName, context);
        if (fontname != null) {
            try {
                if (Arrays.asList(context.getAssets().list("fonts")).contains(fontname)) {
                    return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontname);
                }
            }
            catch (IOException ex) {
                Log.e(TAG, ex.getLocalizedMessage(), ex);
            }
        }
        boolean isBold = false;
        String boldRes = getString(weightResName, context);
        if(boldRes != null && boldRes.toUpperCase().equals("BOLD")) {
            isBold = true;
        }
        return isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
    }

    /**
     * Returns null when the id name is missing, instead of calling findViewById with 0.
     */
    public static View findViewById(String resName, Activity activity) {
        int resId = getId(resName, activity);
        return resId > 0 ? activity.findViewById(resId) : null;
    }

    /**
     * Returns 0 for a missing integer, which cannot be told apart from a defined 0; getToggle is
     * the variant with a default chosen by the caller.
     */
    public static int getInteger(String resName, Context context) {
        int resId = context.getResources().getIdentifier(resName, "integer", context.getPackageName());
        return resId > 0 ? context.getResources().getInteger(resId) : 0;
    }
}
