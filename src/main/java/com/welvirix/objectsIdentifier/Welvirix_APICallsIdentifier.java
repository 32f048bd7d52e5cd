/*
 * Lists every server call with the endpoint path that Welvirix_APICall sends and whether the call
 * is kept for resending.
 */
package com.welvirix.objectsIdentifier;

/**
 * Identifies each call to the Welvirix server. The id description is the call's endpoint and the
 * key under which the recovery system keeps a call that could not reach the server.
 */
public class Welvirix_APICallsIdentifier {

	public static enum APICalls {
		/**
		 * recoverable is true only for the score, user event and three session events, the POST
		 * calls that the recovery system resends. The nickname call and every GET call are never
		 * kept.
		 */
		POST_SCORE("score", true),
		POST_NICKNAME("nickname", false),
		POST_USER_EVENT("event", true),
		POST_FIRST_SESSION_START("session/first", true),
		POST_SESSION_START("session/start", true),
		POST_SESSION_END("session/end", true),
		GET_LEADERBOARD_BY_ID("leaderboard", false),
		/**
		 * Slashes are sent unencoded, so this becomes the two path segments leaderboard and
		 * hierarchy.
		 */
		GET_HIERARCHY_LEADERBOARD_BY_ID("leaderboard/hierarchy", false),
		GET_NEAREST_LEADERBOARD_BY_ID("leaderboard/nearest", false),
		GET_USER_RANK("rank", false),
		GET_PLAYER("player", false);

		private final String idDescription;
		private final boolean recoverable;

		private APICalls(String idDescription, boolean recoverable) {
			this.idDescription = idDescription;
			this.recoverable = recoverable;
		}

		public String getIdDescription() {
			return idDescription;
		}

		/**
		 * @return true for the POST calls that are kept and sent again when the server can't be reached
		 */
		public boolean isRecoverable() {
			return recoverable;
		}
	}
}
