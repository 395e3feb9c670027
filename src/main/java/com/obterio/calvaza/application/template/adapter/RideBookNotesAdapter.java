/*
 * Shows a list of ride-book note rows, each with its creation time, its text, a delete button and
 * an optional photo or video preview. getView reuses item views through a ViewHolder kept in the
 * view tag, formats the time with calculateReadableTimeFor and chooses the preview source. Photos
 * load through Picasso, while videos come from getVideoThumbFor, which keeps each thumbnail it
 * makes in a map keyed by file path. release recycles those cached bitmaps and drops the map, and
 * a later video row starts a new one.
 */
package com.obterio.calvaza.application.template.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterio.calvaza.application.template.R;
import com.squareup.picasso.Picasso;
import com.calvaza.ridebook.sqlite.entries.NoteEntry.Row;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class RideBookNotesAdapter extends BaseAdapter {
	
	private final List<Row> mItems;
	private final Context mContext;
	private final SimpleDateFormat mDateFormat;
	/**
	 * Created on the first video row and set back to null by release; it can hold null values for
	 * videos whose thumbnail could not be made.
	 */
	private HashMap<String, Bitmap> mVideoThumbDico;
	
	public RideBookNotesAdapter(Context context, List<Row> items) {
		mItems = items;
		mContext = context;
		mDateFormat = new SimpleDateFormat(context.getString(R.string.readable_date_format));
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Row getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever rows shift in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ridebook_note_listitem, null, false);
			
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		
		Row item = getItem(position);
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mDateTextView.setText(calculateReadableTimeFor(item.getCreationDate()));
		holder.mContentTextView.setText(item.getContent());
		// The row is stored on the delete button, and on the preview for rows with media, so code
		// reading these tags gets the note shown in that row.
		holder.mDeleteButton.setTag(item);
		
		String mediaPath = item.getMediaUrl(mContext);
		if(mediaPath == null) {
			// A recycled view may still have a Picasso load pending from an earlier photo row;
			// cancelling it keeps that image out of a row without media.
			Picasso.with(parent.getContext()).cancelRequest(holder.mMediaPreview);
			holder.mMediaPreview.setImageBitmap(null);
			holder.mMediaPreview.setTag(null);
		}
		else {
			// 1 = photo, 2 = video
			if(item.getMediaType() == 1) {
				Picasso.with(parent.getContext()).load(new File(mediaPath)).resize(4096, 4096).centerInside().onlyScaleDown().into(holder.mMediaPreview);
			}
			else if(item.getMediaType() == 2) {
				Picasso.with(parent.getContext()).cancelRequest(holder.mMediaPreview);
				holder.mMediaPreview.setImageBitmap(getVideoThumbFor(mediaPath));
			}
			
			holder.mMediaPreview.setTag(item);
		}
		
		return convertView;
	}
	
	private String calculateReadableTimeFor(long time) {
		String res;
		
		// Elapsed whole seconds, and each division floors. For a note 5,400,000 ms old: 5400 s,
		// then 90 min, then 1 h, which gives the hours_ago text with 1. A creation time in the
		// future gives a negative value and so the moment-ago text.
		long timeSinceNote = (System.currentTimeMillis() - time) / 1000;
		if(timeSinceNote < 2 * 60) {
			res = mContext.getString(R.string.a_moment_ago);
		}
		else {
			timeSinceNote /= 60;
			if(timeSinceNote < 60) {
				res = mContext.getString(R.string.minutes_ago, timeSinceNote);
			}
			else {
				timeSinceNote /= 60;
				// From 18 hours on, the date is shown in the format read from resources.
				if(timeSinceNote < 18) {
					res = mContext.getString(R.string.hours_ago, timeSinceNote);
				}
				else {
					res = mDateFormat.format(new Date(time));
				}
			}
		}
		
		return res;
	}
	
	private Bitmap getVideoThumbFor(String videoPath) {
		if(mVideoThumbDico == null) {
			mVideoThumbDico = new HashMap<String, Bitmap>();
		}
		
		Bitmap thumb;
		// The check uses containsKey rather than testing for null, so a video whose thumbnail came
		// back null is not retried on every bind.
		if(mVideoThumbDico.containsKey(videoPath)) {
			thumb = mVideoThumbDico.get(videoPath);
		}
		else {
			thumb = ThumbnailUtils.createVideoThumbnail(videoPath, Thumbnails.MINI_KIND);
			mVideoThumbDico.put(videoPath, thumb);
		}
		
		return thumb;
	}
	
	public void release() {
		if(mVideoThumbDico != null) {
			Iterator<Entry<String, Bitmap>> it = mVideoThumbDico.entrySet().iterator();
			Entry<String, Bitmap> entry;
			
			while(it.hasNext()) {
				entry = it.next();
				// Each non-null cached bitmap is recycled to free its pixel memory before the map
				// is cleared and dropped.
				if(entry.getValue() != null) {
					entry.getValue().recycle();
				}
			}
			
			mVideoThumbDico.clear();
			mVideoThumbDico = null;
		}
	}
	
	private static class ViewHolder {
		private final TextView mDateTextView;
		private final TextView mContentTextView;
		private final ImageView mMediaPreview;
		private final View mDeleteButton;
		
		public ViewHolder(View parentView) {
			mDateTextView = (TextView) parentView.findViewById(R.id.date_textview);
			mContentTextView = (TextView) parentView.findViewById(R.id.content_textview);
			mMediaPreview = (ImageView) parentView.findViewById(R.id.media_preview);
			mDeleteButton = parentView.findViewById(R.id.delete_button);
		}
	}

}
