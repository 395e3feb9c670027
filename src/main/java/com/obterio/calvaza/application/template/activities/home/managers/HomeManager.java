/*
 * Common interface for home layouts, which init fills from items.
 */
package com.obterio.calvaza.application.template.activities.home.managers;

import java.util.List;

public interface HomeManager
{
    void init(List<HomeItem> items);
    void recycle();
}
