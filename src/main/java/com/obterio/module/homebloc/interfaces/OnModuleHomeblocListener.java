/*
 * Callback through which the host receives the homebloc item that was tapped.
 */
package com.obterio.module.homebloc.interfaces;

import com.obterio.module.homebloc.item.ModuleHomeblocItem;

public interface OnModuleHomeblocListener {
	void onModuleHomeblocItemClick(final ModuleHomeblocItem item);
}
