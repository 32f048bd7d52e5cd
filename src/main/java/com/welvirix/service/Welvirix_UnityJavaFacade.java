/*
 * Forwards calls made from Unity to Welvirix_ServiceController and reports the results back to the
 * Unity side. getMethodIdentifier turns the method name into an integer id, and the switch in
 * invokeJava picks the branch for that id. Most branches first check isServiceActive. Blocking
 * work runs in an AsyncTask, and initialisation is posted to the main looper. The branches share
 * state through Welvirix_Constants: the context, the current activity and a stack-call counter
 * that the dashboard branch adds to and the stop and pause branches erase.
 */
package com.welvirix.service;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.utils.Welvirix_Constants;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bridge between Unity calls and the Welvirix service. Each call is dispatched by its method
 * name. Results go back to the Unity object GPCNativeUnityManager through HandleMessage, as a
 * JSON-array string whose first element is a tag such as "postScore:".
 */
public final class Welvirix_UnityJavaFacade {

    /**
     * Parameters are positional and each branch casts them by index. An (int) cast on an Object
     * element needs a boxed Integer there, so any other type throws ClassCastException inside the
     * branch or the task. A name that matches no constant maps to -1, which has no case, so the
     * call does nothing and Unity gets no reply.
     */
    public static void invokeJava(final String methodname, final ArrayList<Object> parameters) {
        // The debug log looks up the identifier on its own, so a name is resolved twice when
        // debugging is on.
        if(Welvirix_Constants.isDEBUG())
            Log.d(Welvirix_UnityJavaFacade.class.toString(), "invokeJava receive " + methodname + " with id " + getMethodIdentifier(methodname));

        switch (getMethodIdentifier(methodname)) {

            // The dashboard branch never sends a HandleMessage reply, whether it succeeds or
            // fails. Errors only reach the stack trace.
            case gpcMethod_GetDashboardWindowId:
                if (Welvirix_ServiceController.isServiceActive()) {
                    AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // Index 0 is the dashboard id and index 1 is the schema id, in the
                            // same order that showHTMLView takes them.
                            int id = (int)parameters.get(0);
                            int schemaId = (int)parameters.get(1);
                            try {
                                    // The call is recorded before the view is shown, so it is
                                    // counted even if showHTMLView then throws.
                                    Welvirix_Constants.addStackCall();
                                    Welvirix_ServiceController.showHTMLView(id, schemaId);
                            } catch (Welvirix_BadRequestException e) {
                                    e.printStackTrace();
                            } catch (Welvirix_ResponseFormatingErrorException e) {
                                    e.printStackTrace();
                            }
                            return null;
                        }
                    };
                    // On current Android versions a plain execute() queues the task on AsyncTask's
                    // serial executor, so these background calls run one after another, not in
                    // parallel.
                    mTask.execute();
                }
                break;

            case gpcMethod_PostScoreId:
                if (Welvirix_ServiceController.isServiceActive()) {
                    AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // Unlike the other branches, the score comes first and the leaderboard
                            // id second, which is the reverse of postScore(id, score).
                            int score = (int)parameters.get(0);
                            int id = (int)parameters.get(1);
                            Welvirix_ScoreResponse ret = Welvirix_ServiceController.postScore(id, score);
                            // For example, leaderboard 7, a new high score and id 3 give
                            // ["postScore:",7,true,3]. The trailing id lets Unity match the reply
                            // to its request.
                            String strret = "[\"postScore:\"," + ret.getLeaderboardId() + "," + (ret.isHighScore() ? "true" : "false") + "," + id + "]";
                            UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", strret);
                            return null;
                        }
                    };
                    mTask.execute();
                } else {
                    // When the service is inactive, Unity still gets a postScore reply, using -1
                    // and false as markers that nothing was posted.
                    String ret = "[\"postScore:\",-1,false,-1]";
                    UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", ret);
                }
                break;

            case gpcMethod_GetLeaderboardByIdId:
                // No reply is sent when the service is inactive, so Unity has to handle a missing
                // getLeaderboardById message.
                if (Welvirix_ServiceController.isServiceActive()) {
                    AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            int id = (int)parameters.get(0);
                            JSONObject ret = Welvirix_ServiceController.getLeaderboardById(id);
                            // toString() places the object into the array as raw JSON, so Unity
                            // receives it nested and not as a quoted string.
                            String strret = "[\"getLeaderboardById:\"," + ret.toString() + "]";
                            UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", strret);
                            return null;
                        }
                    };
                    mTask.execute();
                }
                break;

            case gpcMethod_GetStructureLeaderboardByIdId:
                if (Welvirix_ServiceController.isServiceActive()) {
                    AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            JSONObject ret;
                            int id = (int)parameters.get(0);
                            int schemaId = (int)parameters.get(1);
                            try {
                                // An id of -1 means "look up by schema". Any other id takes
                                // priority, and the schemaId is then ignored.
                                if (id != -1)
                                    ret = Welvirix_ServiceController.getLeaderboardStructureRawDataById(id);
                                else
                                    ret = Welvirix_ServiceController.getLeaderboardStructureRawDataBySchemaId(schemaId);
                                // The reply tag uses the plural "Leaderboards", matching the
                                // method name Unity sends and not the id constant.
                                String strret = "[\"getStructureLeaderboardsById:\"," + ret.toString() + "]";
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", strret);
                            } catch (Welvirix_BadRequestException e) {
                                e.printStackTrace();
                            } catch (Welvirix_ResponseFormatingErrorException e) {
                                e.printStackTrace();
                            }

                            return null;
                        }
                    };
                    mTask.execute();
                }
                break;

            case gpcMethod_PostUserEventId:
                if (Welvirix_ServiceController.isServiceActive()) {
                    AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            String event = (String) parameters.get(0);
                            String meta = (String) parameters.get(1);
                            Gson gson = new Gson();
                            // Gson parses the meta JSON string into a raw map. With Gson's default
                            // handling, JSON numbers arrive as Double values, and JSON null meta
                            // gives a null map.
                            HashMap<String, Object> metaObject = gson.fromJson(meta, HashMap.class);
                            boolean ret = Welvirix_ServiceController.postUserEvent(event, metaObject);
                            // Concatenating the boolean writes the JSON literal true or false.
                            String strret = "[\"postUserEvent:\"," + ret + "]";
                            UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", strret);
                            return null;
                        }
                    };
                    mTask.execute();
                }
                break;

            case gpcMethod_InitServiceId:
                // Initialisation is posted to the main thread, so it runs after invokeJava returns
                // and not during this call.
                Handler mHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The context and activity are stored in Welvirix_Constants before
                        // initService runs, because initService reads them from there.
                        Welvirix_Constants.setContext(UnityPlayer.currentActivity.getBaseContext());
                        Welvirix_Constants.setCurrentActivity(UnityPlayer.currentActivity);
                        Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.UNITY);
                    }};
                mHandler.post(myRunnable);
                break;

            case gpcMethod_StopServiceId:
                // Stop is not gated by isServiceActive, so it runs even if the service was never
                // started.
                if (Welvirix_Constants.isDEBUG())
                    Log.d(Welvirix_UnityJavaFacade.class.toString(), "Enter in stop service with stack " + Welvirix_Constants.getCALLSTACKCOUNTER());

                // The stack-call record is erased before stopService, the same order the pause
                // branch uses.
                Welvirix_Constants.eraseStackCall();
                Welvirix_ServiceController.stopService();
                break;

            case gpcMethod_PauseServiceId:
                // Pause acts as a toggle: an active service is stopped, and an inactive one is
                // started again exactly as in the init branch.
                if (Welvirix_ServiceController.isServiceActive()){
                    Welvirix_Constants.eraseStackCall();
                    Welvirix_ServiceController.stopService();
                } else {
                    Handler mHandler1 = new Handler(Looper.getMainLooper());
                    Runnable myRunnable1= new Runnable() {
                        @Override
                        public void run() {
                            Welvirix_Constants.setContext(UnityPlayer.currentActivity.getBaseContext());
                            Welvirix_Constants.setCurrentActivity(UnityPlayer.currentActivity);
                            Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.UNITY);
                        }};
                    mHandler1.post(myRunnable1);
                }
                break;

            case gpcMethod_UpdateNicknameId:
                if (Welvirix_ServiceController.isServiceActive()) {
                    AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {

                            // The reply echoes this requested nickname as its last element so
                            // Unity can tell which request it answers.
                            String nickname = (String)parameters.get(0);
                            Welvirix_NicknameResponse nickresp = Welvirix_ServiceController.updateUserNickname(nickname);
                            // If the name is available, the reply is, for example,
                            // ["updateNickname:","none",true,"alice"]. Otherwise the second
                            // element is the suggested name, and a null suggestion becomes the
                            // string "null". JSONObject.quote escapes quotes so the array stays
                            // valid JSON.
                            String strret = "[\"updateNickname:\"," + JSONObject.quote((nickresp.isNicknameAvailable()) ? "none" :String.valueOf(nickresp.suggestedNickname)) + "," + ((nickresp.isNicknameAvailable()) ? "true" :"false") + "," + JSONObject.quote(nickname) + "]";
                            UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", strret);
                            return null;
                        }
                    };
                    mTask.execute();
                } else {
                    // The inactive reply uses "none" in both string positions and false, which
                    // matches the shape of the active reply.
                    String strret = "[\"updateNickname:\",\"none\",false,\"none\"]";
                    UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", strret);
                }
                break;

            case gpcMethod_GetNicknameId:
                if (Welvirix_ServiceController.isServiceActive()) {
                    // This branch and the highscore branch call the controller on the caller's
                    // thread, with no AsyncTask.
                    String nickname = Welvirix_ServiceController.getPlayerNickname();
                    // String.valueOf turns a null nickname into the quoted text "null", which
                    // Unity can tell apart from the "unknown" sent when the service is inactive.
                    String strret = "[\"getNickname:\"," + JSONObject.quote(String.valueOf(nickname)) + "]";
                    UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", strret);
                } else {
                    String strret = "[\"getNickname:\",\"unknown\"]";
                    UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", strret);
                }
                break;

            case gpcMethod_GetHighscoreId:
                if (Welvirix_ServiceController.isServiceActive()) {
                    JSONArray retArray = Welvirix_ServiceController.getPlayerGlobalHighscore();
                    // The JSONArray's text is placed directly, so the result is a nested array
                    // inside the reply.
                    String strret = "[\"getHighscore:\"," + retArray + "]";
                    UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", strret);
                } else {
                    // The inactive reply carries only the tag, with no data elements.
                    String strret = "[\"getHighscore:\"]";
                    UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", strret);
                }
                break;

            case gpcMethod_GetRankId:
                if (Welvirix_ServiceController.isServiceActive()) {
                    AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // Index 0 is the schema id and index 1 is the neighbors count, both
                            // passed unchanged to getPlayerRank.
                            int schemaId = (int)parameters.get(0);
                            int neighbors = (int) parameters.get(1);
                            JSONArray retArray = Welvirix_ServiceController.getPlayerRank(schemaId, neighbors);
                            String strret;
                            // An empty result is reported as a service error object instead of an
                            // empty list. For example, schema 4 gives ["getRank:",4,{"error":
                            // ...}], so Unity always receives either data or an error object.
                            if (retArray.length() == 0)
                                strret = "[\"getRank:\"," + schemaId + ",{\"error\": \"Something is going wrong in the Welvirix service right now. Try again in a few minutes.\"}]";
                            else
                                strret = "[\"getRank:\"," + schemaId + "," + retArray + "]";
                            UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", strret);
                            return null;
                        }
                    };
                    mTask.execute();
                } else {
                    // When the service is inactive, -1 stands in the schema position because the
                    // requested schema id is never read here.
                    String strret = "[\"getRank:\",-1,{\"error\": \"Welvirix service not initialized.\"}]";
                    UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", strret);
                }

                break;
        }

	}
	
	/**
	 * Matching is exact and case-sensitive, since compareTo returns 0 only for identical strings.
	 * A null methodName throws NullPointerException on the first comparison.
	 */
	private static int getMethodIdentifier(String methodName)
    {
        // -1 matches none of the id constants, so the switch in invokeJava falls through without a
        // branch.
        int   methodId = -1;    //-1 is error

        if (methodName.compareTo(gpcMethod_GetDashboardWindowName) == 0) methodId = gpcMethod_GetDashboardWindowId;
        else if (methodName.compareTo(gpcMethod_PostScoreName) == 0) methodId = gpcMethod_PostScoreId;
        else if (methodName.compareTo(gpcMethod_GetLeaderboardByIdName) == 0) methodId = gpcMethod_GetLeaderboardByIdId;
        else if (methodName.compareTo(gpcMethod_GetStructureLeaderboardsByIdName) == 0) methodId = gpcMethod_GetStructureLeaderboardByIdId;
        else if (methodName.compareTo(gpcMethod_PostUserEventName) == 0) methodId = gpcMethod_PostUserEventId;
        else if (methodName.compareTo(gpcMethod_InitServiceName) == 0) methodId = gpcMethod_InitServiceId;
        else if (methodName.compareTo(gpcMethod_StopServiceName) == 0) methodId = gpcMethod_StopServiceId;
        else if (methodName.compareTo(gpcMethod_PauseServiceName) == 0) methodId = gpcMethod_PauseServiceId;
        else if (methodName.compareTo(gpcMethod_UpdateNicknameName) == 0) methodId = gpcMethod_UpdateNicknameId;
        else if (methodName.compareTo(gpcMethod_GetNicknameName) == 0) methodId = gpcMethod_GetNicknameId;
        else if (methodName.compareTo(gpcMethod_GetHighscoreName) == 0) methodId = gpcMethod_GetHighscoreId;
        else if (methodName.compareTo(gpcMethod_GetRankName) == 0) methodId = gpcMethod_GetRankId;

        return methodId;
    }
	
	public static void resumeUnity()
  {
	  
      // Uses the same tag-first JSON-array format as the invokeJava replies, with the tag
      // "resume:" and a single 0.
      UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"resume:\", 0]");

  }

    /**
     * Each name below must equal the string Unity passes as methodname. Each id must be distinct,
     * because the ids are switch labels and getMethodIdentifier returns them.
     */
    private static final String gpcMethod_GetDashboardWindowName = "showDashboard";
    private static final int gpcMethod_GetDashboardWindowId = 0;

    private static final String gpcMethod_PostScoreName = "postScore";
    private static final int gpcMethod_PostScoreId = 1;

    private static final String gpcMethod_GetLeaderboardByIdName = "getLeaderboardById";
    private static final int gpcMethod_GetLeaderboardByIdId = 2;

    /**
     * The name constant is plural while the id constant is singular. Only this name string is
     * matched against Unity's input.
     */
    private static final String gpcMethod_GetStructureLeaderboardsByIdName = "getStructureLeaderboardsById";
    private static final int gpcMethod_GetStructureLeaderboardByIdId = 3;

    private static final String gpcMethod_PostUserEventName = "postUserEvent";
    private static final int gpcMethod_PostUserEventId = 4;

    private static final String gpcMethod_InitServiceName = "initService";
    private static final int gpcMethod_InitServiceId = 5;

    private static final String gpcMethod_StopServiceName = "stopService";
    private static final int gpcMethod_StopServiceId = 6;

    private static final String gpcMethod_PauseServiceName = "pauseService";
    private static final int gpcMethod_PauseServiceId = 7;

    private static final String gpcMethod_UpdateNicknameName = "updateNickname";
    private static final int gpcMethod_UpdateNicknameId = 8;

    private static final String gpcMethod_GetNicknameName = "getNickname";
    private static final int gpcMethod_GetNicknameId = 9;

    private static final String gpcMethod_GetHighscoreName = "getHighscore";
    private static final int gpcMethod_GetHighscoreId = 10;

    private static final String gpcMethod_GetRankName = "getRank";
    private static final int gpcMethod_GetRankId = 11;
}
