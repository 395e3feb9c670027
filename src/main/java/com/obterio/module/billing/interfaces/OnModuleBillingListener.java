/*
 * Callback contract for billing events: setup stages, problems with the API key, whether an item
 * is owned (with JSON details when it is not), and the success or error of a billing result.
 */
package com.obterio.module.billing.interfaces;

import org.json.JSONObject;

public interface OnModuleBillingListener {

	public void onModuleBillingInitializing();
	public void onModuleBillingConnected();
	public void onModuleBillingNoApiKey(String errorMessage);
	public void onModuleBillingWrongApiKey(String errorMessage);
	public void onModuleBillingItemAlreadyOwned();
	public void onModuleBillingItemNotOwned(JSONObject json);
	public void onModuleBillingFailure(String errorMessage);
	public void onModuleBillingResultSuccess();
	public void onModuleBillingResultError(String errorMessage);
	
}
