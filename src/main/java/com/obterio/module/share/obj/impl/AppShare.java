/*
 * Turns the app-sharing string resources into ACTION_SEND Intents aimed at a given component. The
 * constructor fills the four templates once. Each create method then builds a fresh Intent and
 * attaches the image stream only when mData holds "share_data_image_path".
 */
package com.obterio.module.share.obj.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import com.obterio.module.share.R;
import com.obterio.module.share.obj.AbstractShare;

public class AppShare extends AbstractShare {

	private final String mFacebookMessage;
	private final String mTwitterMessage;
	private final String mGeneralMessage;
	private final String mGeneralSubject;

	public AppShare(Bundle data, Context context) {
		super(data);
		// The templates are filled only here. Later changes to mData affect only the image-path
		// checks made when each Intent is built.
		mFacebookMessage = fillStringParams(context.getString(R.string.app_share_facebook));
		mTwitterMessage = fillStringParams(context.getString(R.string.app_share_twitter));
		mGeneralMessage = fillStringParams(context.getString(R.string.app_share_general));
		mGeneralSubject = fillStringParams(context.getString(R.string.app_share_genera_subject));
	}

	@Override
	public Intent createFacebookIntent(ComponentName componentName) {
		final Intent facebookIntent = new Intent(Intent.ACTION_SEND);
		facebookIntent.setComponent(componentName);
		facebookIntent.setType("text/plain");
		// Facebook gets the filled text only. An image path in mData is not attached here, unlike
		// the Twitter and general Intents.
		facebookIntent.putExtra(Intent.EXTRA_TEXT, mFacebookMessage);
		return facebookIntent;
	}

	@Override
	public Intent createTwitterIntent(ComponentName componentName) {
		final Intent twitterIntent = new Intent(Intent.ACTION_SEND);
		twitterIntent.setComponent(componentName);
		twitterIntent.setType("text/plain");
		twitterIntent.putExtra(Intent.EXTRA_TEXT, mTwitterMessage);
		// The stream is added on top of the text while the type stays "text/plain", so both travel
		// in one Intent.
		if (mData.containsKey("share_data_image_path")) {
			twitterIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mData.getString("share_data_image_path")));
		}
		return twitterIntent;
	}

	@Override
	public Intent createGeneralIntent(ComponentName componentName) {
		final Intent gmailIntent = new Intent(Intent.ACTION_SEND);
		gmailIntent.setComponent(componentName);
		gmailIntent.setType("text/plain");
		gmailIntent.putExtra(Intent.EXTRA_SUBJECT, mGeneralSubject);
		// The general message is parsed as HTML, so EXTRA_TEXT holds a styled CharSequence. The
		// subject stays a plain filled string.
		gmailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mGeneralMessage));
		if (mData.containsKey("share_data_image_path")) {
			gmailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mData.getString("share_data_image_path")));
		}
		return gmailIntent;
	}
}
