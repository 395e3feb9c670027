/*
 * Maps one RSS "item" element with the Simple XML framework; strict = false ignores unknown
 * elements. Title and link must be present when the XML is read, while guid, date and description
 * may be absent and then stay null. getDescription returns "" in place of null, so callers can run
 * regexes on it directly.
 */
package com.obterio.calvaza.application.template.data.diary.impl;

import android.support.annotation.NonNull;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Item {

    @Element(required = true)
    private String title = null;

    @Element(required = true)
    private String link = null;

    @Element(required = false)
    private String guid = null;

    @Element(required = false)
    private String date = null;

    @Element(required = false)
    private String description = null;

    @NonNull
    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

}
