/*
 * Posts the first-session event with no parameters beyond clientId and udid. It is recoverable, so
 * it is kept when the server can't be reached.
 */
package com.welvirix.api.post.event;

import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier.APICalls;

/**
 * Tells the server that the first session on this device starts.
 */
public class Welvirix_PostFirstSessionStartCall extends Welvirix_PostEventCall {

	public Welvirix_PostFirstSessionStartCall() {
		super(APICalls.POST_FIRST_SESSION_START);
	}
}
