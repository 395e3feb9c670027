/*
 * Applies resource-driven styling to a footer's tagged items. For each of six tags it reads an
 * optional title color and a text-transform keyword through ResTools and writes them back. For the
 * next and previous navigation buttons it also sets a typeface and a pixel text size. Each setting
 * depends only on its own resource names, so a missing resource leaves that item's default in
 * place. The footer must already have its titles set, because each transform reads the current
 * title and writes the result back.
 */
package com.obterio.calvaza.application.template.tools.template;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Button;

import com.obterio.module.footer.ModuleFooter;
import com.obterio.calvaza.application.template.tools.resources.ResTools;

public class WZTemplate {
    private static final String TAG = WZTemplate.class.getSimpleName();

    public static void customizeFooter(ModuleFooter footer, Context context) {
        Log.i(TAG, context.toString() + ": Footer customization");
        /*tag="Poi.list"  textTransform, titleColor*/
        int customizeColor = ResTools.getColor("ihmdata_theme_list_icon_text_color", 0, context);
        if (customizeColor != 0) {
            footer.setTitleColor("Poi.list", customizeColor);
        }
        // Reads the current title and writes it back, upper-cased only when the transform resource
        // says "uppercase". setViewTitle runs even when nothing changed.
        String customizeContent = ResTools.getTextTransform(footer.getViewTitleByTag("Poi.list"), "ihmdata_theme_list_icon_text_texttransform", context);
        footer.setViewTitle("Poi.list", customizeContent);

        /*tag="Poi.map"  textTransform, titleColor*/
        customizeColor = ResTools.getColor("ihmdata_theme_map_icon_text_color", 0, context);
        if (customizeColor != 0) {
            footer.setTitleColor("Poi.map", customizeColor);
        }
        customizeContent = ResTools.getTextTransform(footer.getViewTitleByTag("Poi.map"), "ihmdata_theme_map_icon_text_texttransform", context);
        footer.setViewTitle("Poi.map", customizeContent);

        /*tag="POINavigation.next" titleColor, textTransform, font*/
        customizeColor = ResTools.getColor("ihmdata_common_bt_next_text_color", 0, context);
        if (customizeColor != 0) {
            footer.setTitleColor("POINavigation.next", customizeColor);
        }
        customizeContent = ResTools.getTextTransform(footer.getViewTitleByTag("POINavigation.next"), "ihmdata_common_bt_next_text_texttransform", context);
        footer.setViewTitle("POINavigation.next", customizeContent );
        Button button = footer.getButtonByTag("POINavigation.next");
        // With a null font name, getTypeFace returns DEFAULT or DEFAULT_BOLD and never null. So
        // the null check below always passes, and the button's typeface is set to the default even
        // when no weight resource exists.
        Typeface customizeTypeFace = ResTools.getTypeFace(null, "ihmdata_common_bt_next_text_fontweight", context);
        // The size is in pixels from getDimensionPixelSize, hence COMPLEX_UNIT_PX below, so it is
        // not scaled again as sp. A value of 0 means the dimension is missing, and the button
        // keeps its current size.
        int customizeFontSize = ResTools.getDimensInPixel("ihmdata_common_bt_next_text_fontsize", context);
        if (customizeTypeFace != null) {
            button.setTypeface(customizeTypeFace);
        }
        if (customizeFontSize != 0) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, customizeFontSize);
        }

        /*tag=POINavigation.previous titleColor, textTransform, font*/
        customizeColor = ResTools.getColor("ihmdata_common_bt_previous_text_color", 0, context);
        if (customizeColor != 0) {
            footer.setTitleColor("POINavigation.previous", customizeColor);
        }
        customizeContent = ResTools.getTextTransform(footer.getViewTitleByTag("POINavigation.previous"), "ihmdata_common_bt_previous_text_texttransform", context);
        footer.setViewTitle("POINavigation.previous", customizeContent);
        // Repeats the next button's steps, reading this button's own color, transform, weight and
        // size resources.
        button = footer.getButtonByTag("POINavigation.previous");
        customizeTypeFace = ResTools.getTypeFace(null, "ihmdata_common_bt_previous_text_fontweight", context);
        customizeFontSize = ResTools.getDimensInPixel("ihmdata_common_bt_next_previous_fontsize", context);
        if (customizeTypeFace != null) {
            button.setTypeface(customizeTypeFace);
        }
        if (customizeFontSize != 0) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, customizeFontSize);
        }

        /*tag="Poi.search" titleColor, textTransform*/
        customizeColor = ResTools.getColor("ihmdata_theme_keypad_icon_text_color", 0, context);
        if (customizeColor != 0) {
            footer.setTitleColor("Poi.search", customizeColor);
        }
        customizeContent = ResTools.getTextTransform(footer.getViewTitleByTag("Poi.search"), "ihmdata_theme_keypad_icon_text_texttransform", context);
        footer.setViewTitle("Poi.search", customizeContent);

        /*tag="POINavigation.discover" titleColor, textTransform*/
        customizeColor = ResTools.getColor("ihmdata_common_bt_more_text_color", 0, context);
        if (customizeColor != 0) {
            footer.setTitleColor("POINavigation.discover", customizeColor);
        }
        customizeContent = ResTools.getTextTransform(footer.getViewTitleByTag("POINavigation.discover"), "ihmdata_common_bt_more_text_texttransform", context);
        footer.setViewTitle("POINavigation.discover", customizeContent);
    }
}
