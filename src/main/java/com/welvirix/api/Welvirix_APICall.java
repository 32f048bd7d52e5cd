/*
 * Sends every server call as an HTTP request built from the call's id description and its
 * parameters, signs it with OAuth, and hands back the answer text. The GET and POST bases add
 * their own parameters and parsing on top of send. The query always starts with clientId and udid
 * from Welvirix_Constants and Welvirix_OpenUDID_manager, so both must be set up before the first
 * call. Recoverable calls that fail to connect go to Welvirix_RecoverySystem. Parse failures from
 * any subclass become the one formatting exception through formatError.
 */
package com.welvirix.api;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.infoManagement.recoverySystem.Welvirix_RecoverySystem;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier.APICalls;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_OpenUDID_manager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.exception.OAuthException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one place where every call reaches the Welvirix server: an HTTP request to the server URL
 * with the call's id description as endpoint, carrying the client id and the player's OpenUDID,
 * signed with OAuth 1.0 from the consumer key and secret.
 */
public abstract class Welvirix_APICall {

	/**
	 * Builds a call's parameters from key, value pairs.
	 */
	protected static Map<String, String> params(Object... keyValues) {
		// A LinkedHashMap keeps the pairs in the order given, which is their order in the query
		// string. String.valueOf turns an int 5 into "5" and a null into "null".
		Map<String, String> params = new LinkedHashMap<String, String>();
		// The arguments must come in pairs. With an odd count the last key has no value, and
		// keyValues[i + 1] throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(String.valueOf(keyValues[i]), String.valueOf(keyValues[i + 1]));
		}
		return params;
	}

	/**
	 * Sends a call and returns the text of the server's answer. A recoverable call that cannot
	 * reach the server is kept by the recovery system before the exception is thrown.
	 * @throws Welvirix_BadRequestException on a non-2xx answer, or when the server can't be reached
	 */
	public static String send(APICalls call, String method, Map<String, String> params) throws Welvirix_BadRequestException {
		try {
			// The id description goes in unencoded, so a slash in it makes separate path segments.
			// GET_LEADERBOARD_BY_ID with leaderboardId 5 gives
			// <server>/leaderboard?clientId=...&udid=...&leaderboardId=5&format=json.
			StringBuilder url = new StringBuilder(Welvirix_Constants.getServerUrl()).append('/').append(call.getIdDescription())
					.append("?clientId=").append(encode(Welvirix_Constants.getClientId()))
					.append("&udid=").append(encode(Welvirix_OpenUDID_manager.getOpenUDID()));
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Each key and value is form-encoded, so a space becomes + and an & or = inside a
				// value cannot split the query.
				url.append('&').append(encode(param.getKey())).append('=').append(encode(param.getValue()));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
			connection.setRequestMethod(method);
			// Signing adds the OAuth header to the connection. It must come after the method is
			// set and before anything opens the connection.
			new DefaultOAuthConsumer(Welvirix_Constants.getConsumerKey(), Welvirix_Constants.getConsumerSecret()).sign(connection);
			// The parameters already travel in the URL, so a POST writes an empty body.
			if ("POST".equals(method)) {
				connection.setDoOutput(true);
				connection.getOutputStream().close();
			}
			// getResponseCode sends the request and waits for the answer; a failure to connect
			// surfaces here as an IOException.
			int status = connection.getResponseCode();
			// Integer division keeps only the status class. 200 and 204 give 2 and pass; 301 gives
			// 3 and 404 gives 4, and both are refused.
			if (status / 100 != 2) {
				// This is not an IOException, so it skips the recovery branch: a call the server
				// refused is never kept.
				throw new Welvirix_BadRequestException(call.getIdDescription() + " answered HTTP " + status);
			}
			InputStream body = connection.getInputStream();
			try {
				return new String(body.readAllBytes(), StandardCharsets.UTF_8);
			} finally {
				body.close();
			}
		} catch (IOException e) {
			// The kept params are the caller's own, without clientId and udid, which are added
			// again when the call is resent.
			if (call.isRecoverable()) {
				Welvirix_RecoverySystem.keep(call, params);
			}
			throw new Welvirix_BadRequestException(call.getIdDescription() + " could not reach the server: " + e);
		} catch (OAuthException e) {
			throw new Welvirix_BadRequestException(call.getIdDescription() + " could not be signed: " + e.getMessage());
		}
	}

	/**
	 * Parses an answer that must be a JSON object.
	 */
	public static JSONObject toJSONObject(String answer) throws Welvirix_ResponseFormatingErrorException {
		try {
			return new JSONObject(answer);
		} catch (JSONException e) {
			throw formatError(e);
		}
	}

	/**
	 * Every parse failure passes through here, so all of them share one message prefix and carry
	 * the trace of the failed JSON read.
	 */
	protected static Welvirix_ResponseFormatingErrorException formatError(JSONException e) {
		return new Welvirix_ResponseFormatingErrorException("Response formating error: " + e.getMessage(), e.getStackTrace());
	}

	private static String encode(String value) throws IOException {
		// Every Java platform supports UTF-8, so the UnsupportedEncodingException (an IOException)
		// declared here does not occur in practice.
		return URLEncoder.encode(value, "UTF-8");
	}
}
