/*
 * Holds a nickname answer. The default constructor gives "not available" with the suggestion
 * "none".
 */
package com.welvirix.service;

/**
 * The server's answer to a nickname update: whether the nickname was available and, when not, the
 * nickname that the server suggests instead.
 */
public class Welvirix_NicknameResponse {

	private boolean nicknameAvailable = false;
	/**
	 * This field is public and mutable, unlike the availability flag. "none" is also what the
	 * nickname call sets when the name was available.
	 */
	public String suggestedNickname = "none";

	public Welvirix_NicknameResponse() {
	}

	public Welvirix_NicknameResponse(boolean nicknameAvailable, String suggestedNickname) {
		this.nicknameAvailable = nicknameAvailable;
		this.suggestedNickname = suggestedNickname;
	}

	public boolean isNicknameAvailable() {
		return nicknameAvailable;
	}
}
