/*
 * Declares the callbacks a data-binding run reports to. They cover the start of the whole run, a
 * result for one file with a flag for MD5 checking, overall success and cancellation. Three
 * failure kinds each carry a message and the current WZRequest.
 */
package com.obterio.module.databinding.interfaces;

import com.obterio.module.databinding.ModuleDataBinding;

import java.io.File;

public interface OnModuleDataBindingListener {

	public void onModuleDataBindingStartAll();
	/**
	 * result is typed Object, so implementers cast it to whatever type they expect for that file.
	 */
	public void onModuleDataBindingSuccessFile(Object result, boolean mustVerifyMD5,File file);
	public void onModuleDataBindingSuccessAll();
	public void onModuleDataBindingCancel();
	public void onModuleDataBindingFail(String errorMessage,boolean clearCache,ModuleDataBinding.WZRequest currentWZRequest);
	public void onModuleDataBindingNetworkError(String errorMessage,ModuleDataBinding.WZRequest currentWZRequest);
	public void onModuleDataBindingServerError(String errorMessage,ModuleDataBinding.WZRequest currentWZRequest);
}
