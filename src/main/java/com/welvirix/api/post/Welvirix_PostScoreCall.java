/*
 * Posts a score for a leaderboard and reads back the leaderboard that took it and whether it is a
 * new best.
 */
package com.welvirix.api.post;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier.APICalls;
import com.welvirix.service.Welvirix_ScoreResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the player's score on a leaderboard.
 */
public class Welvirix_PostScoreCall extends Welvirix_PostCall {

	public Welvirix_ScoreResponse runCall(int leaderboardId, int score) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
		JSONObject answer = post(APICalls.POST_SCORE, "leaderboardId", leaderboardId, "score", score);
		try {
			// Both keys are required. If either is missing or of the wrong type, the JSONException
			// becomes the formatting exception, so the caller never gets a half-filled response.
			return new Welvirix_ScoreResponse(answer.getInt("leaderboardId"), answer.getBoolean("highScore"));
		} catch (JSONException e) {
			throw formatError(e);
		}
	}
}
