/*
 * Fetches the player's ranks in a schema and parses the answer as a JSON array, whatever format
 * was asked for.
 */
package com.welvirix.api.get;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier.APICalls;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Gets the player's rank in each leaderboard of a schema, with the given number of neighbours on
 * each side.
 */
public class Welvirix_GetUserRankCall extends Welvirix_GetCall {

	public JSONArray runCall(int schemaId, int neighbours, Format format) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
		String answer = get(APICalls.GET_USER_RANK, format, "schemaId", schemaId, "neighbours", neighbours);
		// Any answer that is not JSON array text, including a JSON object, ends as the formatting
		// exception rather than as a bad request.
		try {
			return new JSONArray(answer);
		} catch (JSONException e) {
			throw formatError(e);
		}
	}
}
