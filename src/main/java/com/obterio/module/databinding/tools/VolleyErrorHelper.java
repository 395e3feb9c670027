/*
 * Turns a Volley error into a localized message by testing its type in a fixed order: timeout,
 * then server or auth failure, then network, then parsing, with an unknown-error string as the
 * fallback. Server problems are further split by HTTP status.
 */
package com.obterio.module.databinding.tools;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.obterio.module.databinding.R;

/**
 * Sorts Volley's errors into network and server problems and gives each a readable message from
 * the module_databinding_error_* strings.
 */
public class VolleyErrorHelper {

	public static boolean isNetworkProblem(VolleyError error) {
		return error instanceof NetworkError || error instanceof NoConnectionError;
	}

	public static boolean isServerProblem(VolleyError error) {
		return error instanceof ServerError || error instanceof AuthFailureError;
	}

	public static String handleServerError(VolleyError error, Context context) {
		// networkResponse is checked for null because an error may carry no response. A 401 or 403
		// status picks the auth message; any other status, or no response, gives the generic
		// server message.
		if (error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403))
			return context.getString(R.string.module_databinding_error_auth);
		return context.getString(R.string.module_databinding_error_server);
	}

	public static String getMessage(VolleyError error, Context context) {
		if (error instanceof TimeoutError)
			return context.getString(R.string.module_databinding_error_timeout);
		// For example, a ServerError with status 500 lands here and returns the server message.
		if (isServerProblem(error))
			return handleServerError(error, context);
		if (isNetworkProblem(error))
			return context.getString(R.string.module_databinding_error_network);
		if (error instanceof ParseError)
			return context.getString(R.string.module_databinding_error_parsing);
		// Reached by a plain VolleyError or any subclass that none of the checks above match.
		return context.getString(R.string.module_databinding_error_unknown);
	}
}
