/*
 * Simple XML mapping of an RSS root element that holds one channel with an inline list of item
 * elements. getItems returns an empty list when the channel is missing, and otherwise returns the
 * channel's own list.
 */
package com.obterio.calvaza.application.template.data.diary.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Rss {

    @Element
    private Channel channel = null;

    public List<Item> getItems() {
        return channel == null ? Collections.<Item>emptyList() : channel.items;
    }

    @Root(strict = false)
    private static class Channel {

        /**
         * With inline = true the item elements sit directly inside the channel, with no wrapper
         * element.
         */
        @ElementList(entry = "item", inline = true, required = false)
        private ArrayList<Item> items = new ArrayList<>();
    }
}
