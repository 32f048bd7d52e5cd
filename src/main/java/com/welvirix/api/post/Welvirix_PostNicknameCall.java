/*
 * Posts a wanted nickname and turns the answer into a Welvirix_NicknameResponse.
 */
package com.welvirix.api.post;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier.APICalls;
import com.welvirix.service.Welvirix_NicknameResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for a nickname; a taken one is answered with a suggestion.
 */
public class Welvirix_PostNicknameCall extends Welvirix_PostCall {

	public Welvirix_NicknameResponse runCall(String nickname) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
		JSONObject answer = post(APICalls.POST_NICKNAME, "nickname", nickname);
		try {
			boolean available = answer.getBoolean("available");
			// When available is true, the suggestion is not read and is set to "none". When it is
			// false, a missing suggestedNickname throws, as does a missing available, and both end
			// as the formatting exception.
			return new Welvirix_NicknameResponse(available, available ? "none" : answer.getString("suggestedNickname"));
		} catch (JSONException e) {
			throw formatError(e);
		}
	}
}
