/*
 * Holds the player's nickname and high-score array in memory. They are loaded from shared
 * preferences on construction and written back only by storeData. updateFromServer fetches the
 * GET_PLAYER profile on a background thread and replaces the fields under the object's lock, which
 * every accessor also takes. Server changes therefore reach the device's storage only after a
 * later storeData.
 */
package com.welvirix.storedInfo.localPlayer;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.welvirix.api.Welvirix_APICall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier.APICalls;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player on this device: the nickname and the high scores, kept in the SDK's shared
 * preferences between sessions and refreshed from the player's profile on the server.
 */
public class Welvirix_LocalPlayer {

	private static final String NICKNAMETAG = "localPlayer.nickname";
	private static final String HIGHSCORETAG = "localPlayer.highscore";

	private String nickname;
	private JSONArray highscore;

	/**
	 * Loads the data kept by the last storeData().
	 */
	public Welvirix_LocalPlayer() {
		SharedPreferences preferences = Welvirix_Constants.getSharedPreferences();
		// Without a stored nickname, the field takes Welvirix_Constants.NULLSTRING.
		nickname = preferences.getString(NICKNAMETAG, Welvirix_Constants.NULLSTRING);
		try {
			highscore = new JSONArray(preferences.getString(HIGHSCORETAG, "[]"));
		} catch (JSONException e) {
			highscore = new JSONArray();
		}
	}

	public synchronized String getNickname() {
		return nickname;
	}

	public synchronized void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public synchronized JSONArray getHighscore() {
		// This returns the live array, so any change a caller makes to it is what storeData later
		// writes.
		return highscore;
	}

	/**
	 * Keeps the nickname and high scores on the device.
	 */
	public synchronized void storeData() {
		// commit writes synchronously on the calling thread. The lock keeps a refresh from
		// changing the fields in the middle of the write.
		Welvirix_Constants.getSharedPreferences().edit()
				.putString(NICKNAMETAG, nickname)
				.putString(HIGHSCORETAG, highscore.toString())
				.commit();
	}

	/**
	 * Refreshes the nickname and high scores from the player's profile, off the calling thread.
	 */
	public void updateFromServer() {
		// AsyncTask.execute must be called from the main thread; the request itself runs in
		// doInBackground.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The request and the parsing happen outside the lock, so readers are only
					// blocked for the short assignment below.
					JSONObject profile = Welvirix_APICall.toJSONObject(
							Welvirix_APICall.send(APICalls.GET_PLAYER, "GET", new HashMap<String, String>()));
					synchronized (Welvirix_LocalPlayer.this) {
						// A profile without a nickname keeps the current one, and a profile
						// without a highscore array keeps the current scores.
						nickname = profile.optString("nickname", nickname);
						JSONArray scores = profile.optJSONArray("highscore");
						if (scores != null) {
							highscore = scores;
						}
					}
				} catch (Welvirix_BadRequestException e) {
					// On either failure the fields stay as they were, and nothing is stored.
					Log.d(Welvirix_LocalPlayer.class.toString(), "Failure to update the local player: " + e.getMessage());
				} catch (Welvirix_ResponseFormatingErrorException e) {
					Log.d(Welvirix_LocalPlayer.class.toString(), "Failure to update the local player: " + e.getMessage());
				}
				return null;
			}
		}.execute();
	}
}
