/*
 * Stand-in for osmbonuspack's KML Style (osmbonuspack is not served). KML styles are not read
 * here (the callers pass none); lines and points are styled through a KmlFeature.Styler.
 */
package org.osmdroid.bonuspack.kml;

public class Style {
}
