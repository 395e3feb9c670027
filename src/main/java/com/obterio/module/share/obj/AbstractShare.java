/*
 * Builds ACTION_SEND share Intents from a Bundle of share data. Subclasses make one Intent per
 * target kind and call fillStringParams to put that Bundle's values into their message templates.
 */
package com.obterio.module.share.obj;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

public abstract class AbstractShare {

	protected final Bundle mData;

	public AbstractShare(Bundle mData) {
		this.mData = mData;
	}

	public abstract Intent createFacebookIntent(ComponentName componentName);

	public abstract Intent createTwitterIntent(ComponentName componentName);

	public abstract Intent createGeneralIntent(ComponentName componentName);

	/**
	 * A key missing from mData becomes an empty string. For example, "Visit $url" with no
	 * "share_data_url" entry yields "Visit ".
	 */
	protected String fillStringParams(String msg) {
		return msg.replace("$url", mData.getString("share_data_url", ""))
				.replace("$hashtag", mData.getString("share_data_hashtag", ""))
				.replace("$poi_title", mData.getString("share_data_title_poi", ""))
				.replace("$app_title", mData.getString("share_data_title_app", ""));
	}

}
