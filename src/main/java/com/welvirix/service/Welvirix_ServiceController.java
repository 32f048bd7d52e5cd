package com.welvirix.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.api.get.Welvirix_GetHierarchyLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetNearestLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetUserRankCall;
import com.welvirix.api.post.Welvirix_PostNicknameCall;
import com.welvirix.api.post.Welvirix_PostScoreCall;
import com.welvirix.api.post.event.Welvirix_PostFirstSessionStartCall;
import com.welvirix.api.post.event.Welvirix_PostSessionEndCall;
import com.welvirix.api.post.event.Welvirix_PostSessionStartCall;
import com.welvirix.api.post.event.Welvirix_PostUserEventCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ConfigurationErrorException;
import com.welvirix.error.Welvirix_NotInitializationException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.infoManagement.recoverySystem.Welvirix_RecoverySystem;
import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.storedInfo.Welvirix_SessionManager;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_OpenUDID_manager;
import com.welvirix.view.Welvirix_View;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Welvirix_ServiceController {

	/**
	 * Initializes the service controller. In order to use platform calls, you must initialize the controller.
	 * 
	 * @param runningSource	source from which the service has been initialized
	 * @return true if the configuration values are valid and init was successful
	 */
	public static boolean initService(Welvirix_Constants.RunningSource runningSource) {

		boolean success = true;
		try {
			// Invalid configuration returns false without starting anything and without counting
			// this call.
			if(!Welvirix_Constants.checkConfigValues()){
				return false;
			}
			else if(! Welvirix_Constants.isServiceActive()){

				Welvirix_OpenUDID_manager.sync(Welvirix_Constants.getServiceContext());
				Welvirix_ListenerManager.init(Welvirix_Constants.getServiceContext());
				Welvirix_Constants.init(runningSource);

				// The session start event is sent off the calling thread, so initService returns
				// before the server sees it. The setup calls above finish first, so this task
				// never runs ahead of them.
				new AsyncTask<Void, Void, Void>(){

					@Override
					protected Void doInBackground(Void... params) {
						Welvirix_RecoverySystem.init();
						
						// Start count here
						try {
							if(Welvirix_SessionManager.isFirstServiceSession()){
								new Welvirix_PostFirstSessionStartCall().runCall();
							}
							else{
								new Welvirix_PostSessionStartCall().runCall();
							}
						} catch (Welvirix_BadRequestException e) {
							if(Welvirix_Constants.isDEBUG()){
								Log.d(Welvirix_ServiceController.class.toString(), "Failure to send session start event: " + e.getMessage());
							}
						} catch (Welvirix_ResponseFormatingErrorException e) {
							if(Welvirix_Constants.isDEBUG()){
								Log.d(Welvirix_ServiceController.class.toString(), "Failure to send session start event: " + e.getMessage());
							}
						}
						
						return null;
					}
				}.execute();
					

				if(Welvirix_Constants.isDEBUG()){
					Log.d(Welvirix_ServiceController.class.toString(), "Welvirix service initialized");
				}

				// This is set right after the task is queued, not when it completes. Platform
				// calls are accepted at once even though the session start may still be in flight.
				Welvirix_Constants.setServiceActive(true);
			}

			// Runs on every successful call, even when the service was already active, so repeated
			// inits are counted. stopService tears down only when isCallStackEmpty reports true.
			Welvirix_Constants.addStackCall();

		} catch (Welvirix_ConfigurationErrorException e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}
	
	
	/**
	 * Stops the service controller. After calling this method, you must call init again in order to use the platform.
	 */
	public static void stopService(){

		// When the call stack is not empty, this method does nothing and logs nothing.
		if(Welvirix_Constants.isCallStackEmpty()){
			if(Welvirix_Constants.isServiceActive()){
				// The flag is cleared before the session end event is sent, so other calls are
				// refused from this point on.
				Welvirix_Constants.setServiceActive(false);
				Welvirix_ListenerManager.stop();
				
				new AsyncTask<Void, Void, Void>(){

					@Override
					protected Void doInBackground(Void... params) {
						// Stop count here.
						try {
							new Welvirix_PostSessionEndCall().runCall();
						} catch (Welvirix_BadRequestException e) {
							if(Welvirix_Constants.isDEBUG()){
								Log.d(Welvirix_ServiceController.class.toString(), "Failure to send session end event: " + e.getMessage());
							}
						} catch (Welvirix_ResponseFormatingErrorException e) {
							if(Welvirix_Constants.isDEBUG()){
								Log.d(Welvirix_ServiceController.class.toString(), "Failure to send session end event: " + e.getMessage());
							}
						}
						
						return null;
					}				
				}.execute();
					

				// shutDown runs on the calling thread without waiting for the session end task to
				// finish.
				Welvirix_Constants.shutDown();
			}
			else{
				// Stopping an inactive service only prints a trace. Nothing is thrown.
				Welvirix_NotInitializationException problemBecauseNotInit = 
						new Welvirix_NotInitializationException("stopService");
				problemBecauseNotInit.printStackTrace();
			}

		}
	}
	
	
	/**
	 * Get if the service controller is running or not.
	 * 
	 * @return true if the controller is running
	 */
	public static boolean isServiceActive(){
		
		return Welvirix_Constants.isServiceActive();
	}
	

	/**
	 * Get the JSON data of a given leaderboard's hierarchy based on its id.
	 * 
	 * @param leaderboardId the leaderboard id
	 * @return the JSON data, or an empty object if the service is not initialized or the call failed
	 */
	public static JSONObject getLeaderboardStructureRawDataById(int leaderboardId){
		
		JSONObject returned = new JSONObject();
		
		try {
			if(Welvirix_Constants.isServiceActive()){
				String jsonResponse = new Welvirix_GetHierarchyLeaderboardByIdCall().runCall(leaderboardId, Welvirix_GetCall.Format.JSON);
				returned = new JSONObject(jsonResponse);
			}
			else{
				Welvirix_NotInitializationException problemBecauseNotInit = 
						new Welvirix_NotInitializationException("getLeaderboardStructureRawDataById");
				problemBecauseNotInit.printStackTrace();
			}
		} catch (JSONException e) {
			// A malformed response is wrapped only so its trace can be printed. The caller still
			// receives the empty object.
			Welvirix_ResponseFormatingErrorException problemrunningCall = 
					new Welvirix_ResponseFormatingErrorException
					("Response formating error: " + e.getMessage(), e.getStackTrace());
			problemrunningCall.printStackTrace();
		} catch (Welvirix_BadRequestException e) {
			e.printStackTrace();
		} catch (Welvirix_ResponseFormatingErrorException e) {
			e.printStackTrace();
		}
		
		return returned;
	}
	
	
	/**
	 * Get the JSON data of the nearest leaderboard for a given schema id.
	 * 
	 * @param schemaId the leaderboard schema id
	 * @return the JSON data, or an empty object if the service is not initialized or the call failed
	 */
	public static JSONObject getLeaderboardStructureRawDataBySchemaId(int schemaId) 
			throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException{
		
		JSONObject returned = new JSONObject();
		

		try {
			if(Welvirix_Constants.isServiceActive()){
				String jsonResponse = new Welvirix_GetNearestLeaderboardByIdCall().runCall(schemaId, Welvirix_GetCall.Format.JSON);
				returned = new JSONObject(jsonResponse);
			}
			else{
				Welvirix_NotInitializationException problemBecauseNotInit = 
						new Welvirix_NotInitializationException("getLeaderboardStructureRawDataBySchemaId");
				problemBecauseNotInit.printStackTrace();
			}
		} catch (JSONException e) {
			Welvirix_ResponseFormatingErrorException problemrunningCall = 
					new Welvirix_ResponseFormatingErrorException
					("Response formqting error: " + e.getMessage(), e.getStackTrace());
			problemrunningCall.printStackTrace();
		} catch (Welvirix_BadRequestException e) {
			e.printStackTrace();
		} catch (Welvirix_ResponseFormatingErrorException e) {
			e.printStackTrace();
		}
		
		return returned;
	}

	
	/**
	 * Get the JSON data of a given leaderboard based on its id.
	 * 
	 * @param id the leaderboard id
	 * @return the JSON data, or an empty object if the service is not initialized or the call failed
	 */
	public static JSONObject getLeaderboardById(int id){
		
		JSONObject returned = new JSONObject();
		
		try {
			if(Welvirix_Constants.isServiceActive()){
				String leaderboardRaw = new Welvirix_GetLeaderboardByIdCall().runCall(id, Welvirix_GetCall.Format.JSON);
				returned = new JSONObject(leaderboardRaw);
			}
			else{
				Welvirix_NotInitializationException problemBecauseNotInit = 
						new Welvirix_NotInitializationException("getLeaderboardById");
				problemBecauseNotInit.printStackTrace();
			}
		} catch (JSONException e) {
			Welvirix_ResponseFormatingErrorException problemrunningCall = 
					new Welvirix_ResponseFormatingErrorException
					("Error with post score response: " + e.getMessage(), e.getStackTrace());
			problemrunningCall.printStackTrace();
		} catch (Welvirix_BadRequestException e) {
			e.printStackTrace();
		} catch (Welvirix_ResponseFormatingErrorException e) {
			e.printStackTrace();
		}
		
		return returned;
	}
	
	
	
	/**
	 * Sends the score corresponding to a player for a given leaderboard.
	 * 
	 * @param leaderboardId the leaderboard id
	 * @param score the current player score on this leaderboard
	 */
	public static Welvirix_ScoreResponse postScore(int leaderboardId, int score){
		
		// This default response is returned when the service is inactive or the call fails.
		Welvirix_ScoreResponse scoreResponse = new Welvirix_ScoreResponse();
		try {
			if(Welvirix_Constants.isServiceActive()){
				scoreResponse = new Welvirix_PostScoreCall().runCall(leaderboardId, score);
				// Update Local Player nickname and highscore
				if(scoreResponse.isHighScore()){
					Welvirix_LocalPlayer player = Welvirix_Constants.getLocalPlayer();
					player.updateFromServer();
				}
			}
			else{
				Welvirix_NotInitializationException problemBecauseNotInit = 
						new Welvirix_NotInitializationException("postScore");
				problemBecauseNotInit.printStackTrace();
			}
		} catch (Welvirix_BadRequestException e) {
			e.printStackTrace();
		} catch (Welvirix_ResponseFormatingErrorException e) {
			e.printStackTrace();
		}
		
		return scoreResponse;
	}

	public static boolean postUserEvent(String eventName, HashMap<String, Object> eventData) {
		
		// The data is serialized before the active check. A null map becomes the JSON text "null".
		Gson gson = new Gson();
		String jsonEventData = gson.toJson(eventData);
		
		// Stays false when the service is inactive or the call fails.
		boolean success = false;
		try {
			if(Welvirix_Constants.isServiceActive()){
				success = new Welvirix_PostUserEventCall(eventName, jsonEventData).runCall();
			}
			else{
				Welvirix_NotInitializationException problemBecauseNotInit = 
						new Welvirix_NotInitializationException("postUserEvent");
				problemBecauseNotInit.printStackTrace();
			}
		} catch (Welvirix_BadRequestException e) {
			e.printStackTrace();
		} catch (Welvirix_ResponseFormatingErrorException e) {
			e.printStackTrace();
		}

		return success;
	}
	
	
	/**
	 * Pops up the HTML view of the selected leaderboard.
	 * @param leaderboardId the leaderboard id
	 * @param leaderboardSchema the leaderboard schema id
	 */	
	public static void showHTMLView(int leaderboardId, int leaderboardSchema) 
			throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
		
		// There is no isServiceActive check here. This depends only on a current activity being
		// set, and the body throws neither declared exception.
		Intent intent = new Intent(Welvirix_Constants.getCurrentActivity(), Welvirix_View.class);
		// Welvirix_View receives the two ids under these extra keys.
		intent.putExtra("LBIDPARAM", leaderboardId);
		intent.putExtra("LBSCHEMAPARAM", leaderboardSchema);
		Welvirix_Constants.getCurrentActivity().startActivity(intent);
	}
	
	
	//===========================================================================
	//  UNITY BRIDGE
	//===========================================================================
	public static void invokeJavaFacade(String methodname, ArrayList<Object> parameters)
	{
		Welvirix_UnityJavaFacade.invokeJava(methodname,parameters);		
	}
	
	
	//===========================================================================
	//  UNITY BRIDGE SERVICE STUFF
	//===========================================================================
	
	
	public static Welvirix_NicknameResponse updateUserNickname(String nickname){
		
		Welvirix_NicknameResponse nickResponse = new Welvirix_NicknameResponse();
		
		try {
			// Unlike the other calls, this runs without an isServiceActive check.
			nickResponse = new Welvirix_PostNicknameCall().runCall(nickname);
			// The cached nickname changes only when the server reports the name as available.
			if(nickResponse.isNicknameAvailable()){
				if(Welvirix_Constants.isDEBUG()){
					Log.d(Welvirix_ServiceController.class.toString(), "Update nickname done");
				}
				Welvirix_LocalPlayer player = Welvirix_Constants.getLocalPlayer();
				player.setNickname(nickname);
			}
			else{
				if(Welvirix_Constants.isDEBUG()){
					Log.d(Welvirix_ServiceController.class.toString(), "Update nickname fail");
				}
			}
		} catch (Welvirix_BadRequestException e) {
			e.printStackTrace();
		} catch (Welvirix_ResponseFormatingErrorException e) {
			e.printStackTrace();
		}
		
		return nickResponse;
	}
	
	
	public static JSONArray getPlayerRank(int leaderboardSchemaId, int neighbours){
		
		JSONArray rankTarget = new JSONArray();
		
		try {
			if(Welvirix_Constants.isServiceActive()){
				rankTarget = new Welvirix_GetUserRankCall().runCall(leaderboardSchemaId, neighbours, Welvirix_GetCall.Format.JSON);
				
				if(Welvirix_Constants.isDEBUG()){
					Log.d(Welvirix_ServiceController.class.toString(), "Returns: " + rankTarget);
				}
			}
			else{
				Welvirix_NotInitializationException problemBecauseNotInit = 
						new Welvirix_NotInitializationException("getPlayerRank");
				problemBecauseNotInit.printStackTrace();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return rankTarget;
	}
	
	
	/**
	 * Reads the cached local player only, with no network call and no active check.
	 */
	public static String getPlayerNickname(){
		Welvirix_LocalPlayer player = Welvirix_Constants.getLocalPlayer();
		return player.getNickname();
	}
	
	
	/**
	 * Returns the cached high score of the local player, last refreshed by postScore on a high
	 * score.
	 */
	public static JSONArray getPlayerGlobalHighscore(){
		Welvirix_LocalPlayer player = Welvirix_Constants.getLocalPlayer();
		return player.getHighscore();
	}
}
