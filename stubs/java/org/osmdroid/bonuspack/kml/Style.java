package org.osmdroid.bonuspack.kml;

/**
 * Stand-in for osmbonuspack's KML Style (osmbonuspack is not served). KML styles are not read
 * here (the callers pass none); lines and points are styled through a KmlFeature.Styler.
 */
public class Style {
}
