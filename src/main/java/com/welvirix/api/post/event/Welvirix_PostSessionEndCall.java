/*
 * Posts the session-end event with no extra parameters. If the server can't be reached, the event
 * is kept for the next start.
 */
package com.welvirix.api.post.event;

import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier.APICalls;

/**
 * Tells the server that the session ends.
 */
public class Welvirix_PostSessionEndCall extends Welvirix_PostEventCall {

	public Welvirix_PostSessionEndCall() {
		super(APICalls.POST_SESSION_END);
	}
}
