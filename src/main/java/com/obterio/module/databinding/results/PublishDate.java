/*
 * Simple XML binding for a date element: its text content, written as CDATA, and an optional
 * timestamp attribute kept as a string and parsed only on request.
 */
package com.obterio.module.databinding.results;

import android.util.Log;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict=false)
public class PublishDate implements Serializable {
		
	
	/**
	 * Defaults to "0", so an element without the attribute yields 0 from getTimestamp.
	 */
	@Attribute(name = "timestamp", required = false)
	private String timestamp = "0";
	
	@Text(required = false, data=true)
	private String text = null;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Returns 0 when the text is not a valid long, such as "abc" or "1.5". The exception is logged
	 * rather than thrown.
	 */
	public long getTimestamp() {
		long timestampLong = 0;
		try {
			timestampLong = Long.parseLong(timestamp);
		} catch (Exception e) {
			Log.i("XML", "Error parsing timestamp", e);
		}
		return timestampLong;
	}
	
	@Override
	public String toString() {
		return "PublishDate [text=" + text + "]";
	}
	
	
	
}
