/*
 * Posts a named player event whose data is already JSON text, sent as the name and data query
 * parameters.
 */
package com.welvirix.api.post.event;

import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier.APICalls;

/**
 * Posts a named event of the player with its data as JSON text.
 */
public class Welvirix_PostUserEventCall extends Welvirix_PostEventCall {

	public Welvirix_PostUserEventCall(String eventName, String jsonEventData) {
		super(APICalls.POST_USER_EVENT, "name", eventName, "data", jsonEventData);
	}
}
