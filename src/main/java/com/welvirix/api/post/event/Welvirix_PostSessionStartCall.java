/*
 * Posts the session-start event with no extra parameters. A failed attempt to connect is kept and
 * resent.
 */
package com.welvirix.api.post.event;

import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier.APICalls;

/**
 * Tells the server that a session starts.
 */
public class Welvirix_PostSessionStartCall extends Welvirix_PostEventCall {

	public Welvirix_PostSessionStartCall() {
		super(APICalls.POST_SESSION_START);
	}
}
