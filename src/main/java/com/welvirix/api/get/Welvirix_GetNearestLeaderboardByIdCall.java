/*
 * Asks for a schema's nearest leaderboard, adding the coordinates from Welvirix_ListenerManager
 * when a location is known.
 */
package com.welvirix.api.get;

import android.location.Location;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier.APICalls;

/**
 * Gets the leaderboard of a schema nearest to the device's last known location.
 */
public class Welvirix_GetNearestLeaderboardByIdCall extends Welvirix_GetCall {

	public String runCall(int schemaId, Format format) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
		Location location = Welvirix_ListenerManager.getLastLocation();
		// No location exists until the listener gets one or a provider had a last known fix. In
		// that case the call sends schemaId alone.
		if (location == null) {
			return get(APICalls.GET_NEAREST_LEADERBOARD_BY_ID, format, "schemaId", schemaId);
		}
		// The coordinates are doubles turned into text by String.valueOf; for example, 48.85
		// becomes "48.85".
		return get(APICalls.GET_NEAREST_LEADERBOARD_BY_ID, format, "schemaId", schemaId,
				"latitude", location.getLatitude(), "longitude", location.getLongitude());
	}
}
