/*
 * Keeps a call and its key, value pairs from construction. Each runCall posts them and reads the
 * success flag; subclasses only choose the call and the pairs.
 */
package com.welvirix.api.post.event;

import com.welvirix.api.post.Welvirix_PostCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier.APICalls;

/**
 * Base of the event calls: the server answers whether it took the event.
 */
public abstract class Welvirix_PostEventCall extends Welvirix_PostCall {

	private final APICalls call;
	private final Object[] keyValues;

	protected Welvirix_PostEventCall(APICalls call, Object... keyValues) {
		this.call = call;
		// The array is kept as passed, so every runCall on the same object sends the same values.
		this.keyValues = keyValues;
	}

	/**
	 * @return true when the server took the event
	 */
	public boolean runCall() throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
		// optBoolean gives false when success is missing or can't be read as a boolean, so such an
		// answer counts as not taken rather than as a format error.
		return post(call, keyValues).optBoolean("success");
	}
}
