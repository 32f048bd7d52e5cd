/*
 * Carries the leaderboard id and high-score flag read from a score answer, or the defaults when no
 * answer was read.
 */
package com.welvirix.service;

/**
 * The server's answer to a posted score. Without an answer it holds leaderboard -1 and no high
 * score.
 */
public class Welvirix_ScoreResponse {

	/**
	 * -1 marks "no answer read"; the two-argument constructor replaces it with the answer's
	 * leaderboardId.
	 */
	private int leaderboardId = -1;
	private boolean highScore = false;

	public Welvirix_ScoreResponse() {
	}

	public Welvirix_ScoreResponse(int leaderboardId, boolean highScore) {
		this.leaderboardId = leaderboardId;
		this.highScore = highScore;
	}

	public int getLeaderboardId() {
		return leaderboardId;
	}

	/**
	 * @return true when the score is the player's new best on the leaderboard
	 */
	public boolean isHighScore() {
		return highScore;
	}
}
