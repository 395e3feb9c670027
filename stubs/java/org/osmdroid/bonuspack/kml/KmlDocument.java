/*
 * Stand-in for osmbonuspack's KmlDocument (osmbonuspack is not served). Parses a KML file's
 * Placemarks with a Point or a LineString into mKmlRoot, a flat folder (folders, styles and other
 * geometries are not read).
 */
package org.osmdroid.bonuspack.kml;

import android.util.Log;

import org.osmdroid.util.GeoPoint;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

public class KmlDocument {

    private static final String TAG = "KmlDocument";

    public KmlFolder mKmlRoot = new KmlFolder();

    /**
     * @param stream the KML text, closed here
     * @param kmzContainer unused (no KMZ here)
     * @return false when the stream is not readable XML
     */
    public boolean parseKMLStream(InputStream stream, ZipFile kmzContainer) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
            NodeList placemarks = document.getElementsByTagName("Placemark");
            for (int i = 0; i < placemarks.getLength(); i++) {
                Element element = (Element) placemarks.item(i);
                KmlPlacemark placemark = new KmlPlacemark();
                placemark.mName = firstText(element, "name");
                NodeList lines = element.getElementsByTagName("LineString");
                NodeList points = element.getElementsByTagName("Point");
                Element geometry;
                if (lines.getLength() > 0) {
                    placemark.mIsLineString = true;
                    geometry = (Element) lines.item(0);
                } else if (points.getLength() > 0) {
                    geometry = (Element) points.item(0);
                } else {
                    continue;
                }
                String coordinates = firstText(geometry, "coordinates");
                if (coordinates != null) {
                    // "lon,lat[,alt]" tuples separated by white space
                    for (String tuple : coordinates.trim().split("\\s+")) {
                        String[] values = tuple.split(",");
                        if (values.length >= 2) {
                            placemark.mCoordinates.add(new GeoPoint(Double.parseDouble(values[1]), Double.parseDouble(values[0])));
                        }
                    }
                }
                mKmlRoot.mItems.add(placemark);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "KML parsing failed", e);
            return false;
        } finally {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static String firstText(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }
}
