/*
 * Builds ACTION_SEND Intents from the POI string resources, aimed at a given component. Its
 * Twitter and general Intents follow the same steps as the app variant. Its Facebook Intent sends
 * either the image or the text, never both.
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

public class PoiShare extends AbstractShare {

	private final String mFacebookMessage;
	private final String mTwitterMessage;
	private final String mGeneralMessage;
	private final String mGeneralSubject;

	public PoiShare(Bundle data, Context context) {
		super(data);
		// All four templates are filled once here from mData's url, hashtag and title entries.
		// Only the image path is read later, each time an Intent is built.
		mFacebookMessage = fillStringParams(context.getString(R.string.poi_share_facebook));
		mTwitterMessage = fillStringParams(context.getString(R.string.poi_share_twitter));
		mGeneralMessage = fillStringParams(context.getString(R.string.poi_share_general));
		mGeneralSubject = fillStringParams(context.getString(R.string.poi_share_genera_subject));
	}

	@Override
	public Intent createFacebookIntent(ComponentName componentName) {
		final Intent facebookIntent = new Intent(Intent.ACTION_SEND);
		facebookIntent.setComponent(componentName);
		if (mData.containsKey("share_data_image_path")) {
			facebookIntent.setType("image/*");
			facebookIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mData.getString("share_data_image_path")));
		} else {
			facebookIntent.setType("text/plain");
			facebookIntent.putExtra(Intent.EXTRA_TEXT, mFacebookMessage);
		}
		return facebookIntent;
	}

	@Override
	public Intent createTwitterIntent(ComponentName componentName) {
		final Intent twitterIntent = new Intent(Intent.ACTION_SEND);
		twitterIntent.setComponent(componentName);
		twitterIntent.setType("text/plain");
		twitterIntent.putExtra(Intent.EXTRA_TEXT, mTwitterMessage);
		// Twitter keeps the "text/plain" type and adds the stream next to the text when a path
		// exists.
		if (mData.containsKey("share_data_image_path")) {
			twitterIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mData.getString("share_data_image_path")));
		}
		return twitterIntent;
	}

	@Override
	public Intent createGeneralIntent(ComponentName componentName) {
		final Intent gmailIntent = new Intent(android.content.Intent.ACTION_SEND);
		gmailIntent.setComponent(componentName);
		gmailIntent.setType("text/plain");
		gmailIntent.putExtra(Intent.EXTRA_SUBJECT, mGeneralSubject);
		// Html.fromHtml turns the template's markup into a styled CharSequence for the body. The
		// subject and the optional stream are added as plain extras.
		gmailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mGeneralMessage));
		if (mData.containsKey("share_data_image_path")) {
			gmailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mData.getString("share_data_image_path")));
		}
		return gmailIntent;
	}
}
