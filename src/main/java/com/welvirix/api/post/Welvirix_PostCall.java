/*
 * Sends a write call as a POST built from key, value pairs and parses the answer as a JSON object.
 * Every subclass gets either that object or one of the two exceptions.
 */
package com.welvirix.api.post;

import com.welvirix.api.Welvirix_APICall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier.APICalls;

import org.json.JSONObject;

/**
 * Base of the calls that send data to the server, which answers with a JSON object.
 */
public abstract class Welvirix_PostCall extends Welvirix_APICall {

	protected static JSONObject post(APICalls call, Object... keyValues) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
		return toJSONObject(send(call, "POST", params(keyValues)));
	}
}
