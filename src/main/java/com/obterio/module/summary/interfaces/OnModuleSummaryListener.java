/*
 * Callback interface that receives a ModuleSummaryItem when an item click is reported.
 */
package com.obterio.module.summary.interfaces;

import com.obterio.module.summary.item.ModuleSummaryItem;

public interface OnModuleSummaryListener {
	public void onModuleSummaryItemClick(ModuleSummaryItem _moduleSummaryItem);
}
