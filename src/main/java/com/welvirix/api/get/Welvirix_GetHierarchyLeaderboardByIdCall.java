/*
 * Asks for a leaderboard and its parents by leaderboardId in the chosen format, and returns the
 * answer text unparsed.
 */
package com.welvirix.api.get;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier.APICalls;

/**
 * Gets a leaderboard and its parents.
 */
public class Welvirix_GetHierarchyLeaderboardByIdCall extends Welvirix_GetCall {

	public String runCall(int leaderboardId, Format format) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
		return get(APICalls.GET_HIERARCHY_LEADERBOARD_BY_ID, format, "leaderboardId", leaderboardId);
	}
}
