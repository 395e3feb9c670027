/*
 * Lists the languages it is given, one row per Language with its image and label, and gives the
 * default language a light grey background. The list is kept as it was passed in. Rows reuse a
 * ViewHolder stored as the view's tag.
 */
package com.obterio.calvaza.application.template.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.tools.i18n.Language;

import java.util.List;

public class LanguageAdapter extends BaseAdapter {

	private final List<Language> mLanguages;

	public LanguageAdapter(List<Language> languages) {
		mLanguages = languages;
	}

	@Override
	public int getCount() {
		return mLanguages.size();
	}

	@Override
	public Language getItem(int position) {
		return mLanguages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.language_item, null, false);
			// The holder's constructor stores the holder as the view's tag, so no local variable
			// is needed; getTag below reads it back.
			new ViewHolder(convertView);
		}

		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		final Language language = getItem(position);
		viewHolder.mImageView.setImageResource(language.getImageId());
		viewHolder.mLabelView.setText(language.getLabel());
		// Both branches set the background, so a recycled row never keeps the grey of an earlier
		// default language.
		if (language.isDefault()) {
			convertView.setBackgroundColor(Color.LTGRAY);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	private static class ViewHolder {

		private final ImageView mImageView;
		private final TextView mLabelView;

		public ViewHolder(View convertView) {
			this.mImageView = (ImageView) convertView.findViewById(R.id.image);
			this.mLabelView = (TextView) convertView.findViewById(R.id.label);
			convertView.setTag(this);
		}
	}

}
