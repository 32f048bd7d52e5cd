/*
 * Adds the answer form to a read call's parameters and sends it as a GET, returning the raw text
 * that subclasses return or parse.
 */
package com.welvirix.api.get;

import com.welvirix.api.Welvirix_APICall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier.APICalls;

import java.util.Locale;
import java.util.Map;

/**
 * Base of the calls that read from the server, in the form that the caller picks.
 */
public abstract class Welvirix_GetCall extends Welvirix_APICall {

	/**
	 * The form of the answer: JSON data, or HTML for the web view.
	 */
	public static enum Format {
		JSON,
		HTML;
	}

	protected static String get(APICalls call, Format format, Object... keyValues) throws Welvirix_BadRequestException {
		Map<String, String> params = params(keyValues);
		// This is added after the caller's pairs, so it comes last and replaces any "format" the
		// caller passed. Locale.ROOT gives "json" or "html" on every device.
		params.put("format", format.name().toLowerCase(Locale.ROOT));
		return send(call, "GET", params);
	}
}
