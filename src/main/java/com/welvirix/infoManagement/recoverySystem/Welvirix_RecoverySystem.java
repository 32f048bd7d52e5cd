/*
 * Stores the parameters of recoverable calls that could not reach the server, as one JSON array of
 * objects per call. init takes them all out and sends each again through Welvirix_APICall.send. A
 * resend that fails to connect goes back through keep(), so the call is retried at every start
 * until it gets through or the server refuses it. Both methods take the class lock while they read
 * and write the preferences.
 */
package com.welvirix.infoManagement.recoverySystem;

import android.content.SharedPreferences;
import android.util.Log;

import com.welvirix.api.Welvirix_APICall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier.APICalls;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the calls that could not reach the server, under their id description in the SDK's shared
 * preferences, and sends them again at the next start.
 */
public class Welvirix_RecoverySystem {

	/**
	 * Keeps a call's parameters to send it again later.
	 */
	public static synchronized void keep(APICalls call, Map<String, String> params) {
		SharedPreferences preferences = Welvirix_Constants.getSharedPreferences();
		// This appends to the call's existing list; two failed scores give
		// [{"leaderboardId":"5","score":"10"},{...}], with every value kept as a string. commit
		// writes synchronously before the lock is released.
		JSONArray kept = read(preferences, call.getIdDescription());
		kept.put(new JSONObject(params));
		preferences.edit().putString(call.getIdDescription(), kept.toString()).commit();
	}

	/**
	 * Sends every kept call again. Those that still can't reach the server are kept again; the
	 * others are forgotten.
	 */
	public static void init() {
		Map<APICalls, JSONArray> pending = new LinkedHashMap<APICalls, JSONArray>();
		synchronized (Welvirix_RecoverySystem.class) {
			SharedPreferences preferences = Welvirix_Constants.getSharedPreferences();
			SharedPreferences.Editor editor = preferences.edit();
			// Keys that getAPICallFromString maps to no call, such as the player's own stored
			// data, are left in place.
			for (String key : preferences.getAll().keySet()) {
				APICalls call = Welvirix_Constants.getAPICallFromString(key);
				if (call != null) {
					pending.put(call, read(preferences, key));
					editor.remove(key);
				}
			}
			// The lists are removed and committed under the lock before any send. A resend that
			// fails again is then stored fresh by keep() instead of piling onto the old list.
			editor.commit();
		}
		// Sending happens outside the lock, so keep() on other threads isn't held up by the
		// network.
		for (Map.Entry<APICalls, JSONArray> calls : pending.entrySet()) {
			for (int i = 0; i < calls.getValue().length(); i++) {
				JSONObject kept = calls.getValue().optJSONObject(i);
				// A HashMap loses the stored order, so the resent query may list the parameters in
				// another order.
				Map<String, String> params = new HashMap<String, String>();
				for (Iterator<String> keys = kept.keys(); keys.hasNext();) {
					String key = keys.next();
					params.put(key, kept.optString(key));
				}
				try {
					// Every recoverable call is a POST, so the method is fixed. A refusal from the
					// server is only logged, and that entry is gone for good.
					Welvirix_APICall.send(calls.getKey(), "POST", params);
				} catch (Welvirix_BadRequestException e) {
					Log.d(Welvirix_RecoverySystem.class.toString(), "Failure to resend a kept call: " + e.getMessage());
				}
			}
		}
	}

	private static JSONArray read(SharedPreferences preferences, String key) {
		try {
			return new JSONArray(preferences.getString(key, "[]"));
		} catch (JSONException e) {
			// A stored value that can't be read counts as an empty list, so keep() overwrites it
			// and init() sends nothing for it.
			return new JSONArray();
		}
	}
}
