package com.welvirix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvirix.error.Welvirix_ConfigurationErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.storedInfo.Welvirix_PropertiesManager;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;

/**
 * This class is the class containing all the constants used through all the SDK. It also saves some important configuration parameters of the SDK.
 *
 */
public class Welvirix_Constants {

	//-----------------------------------//
	//			Static Variables
	//-----------------------------------//

	public static final String SDK_VERSION = "0.3.1";

	/**
	 * Public and assigned only by init(); shutDown() and getLocalPlayer() read it, so init() has
	 * to run before shutDown() or shutDown() throws NullPointerException.
	 */
	public static Welvirix_LocalPlayer localPlayer;

	/**
	 * Gates the Log.d output in the call stack methods and in Welvirix_View.
	 */
	private static boolean DEBUG = false;

	private static boolean DEBUGSERVER = false;

	private static boolean SERVICEACTIVE = false;

	private static boolean LOCATIONSERVICEACTIVE = false;

	/**
	 * Welvirix_View builds its WebView and close button from this context, so it must be set
	 * before that activity is opened.
	 */
	private static Context serviceContext;

	/**
	 * Stays null until setServerUrl() runs; Welvirix_View uses it as the base URL for loaded
	 * HTML.
	 */
	private static String SERVERURL;

	/**
	 * Count of pending calls. It is set to 0 at class load and by cleanStackCall(), and
	 * eraseStackCall() never takes it below 0.
	 */
	private static int CALLSTACKCOUNTER;

	private static Activity currentActivity;

	private static String clientId;

	private static String consumerKey;

	private static String consumerSecret;

	/**
	 * The optional serverUrl entry of the configuration file; when set, it replaces the built-in
	 * URLs in setServerUrl().
	 */
	private static String configuredServerUrl;

	public static RunningSource runningSource;

	/**
	 * Configuration file parameters
	 *
	 */
	public static String clientIdTag = "clientId";
	public static String consumerKeyTag = "consumerKey";
	public static String consumerSecretTag = "consumerSecret";
	public static String serverUrlTag = "serverUrl";
	private static String propertiesFilename = "geosophicsdk.properties";
	/**
	 * Starts as the bare file name; it is public, so callers may point it elsewhere before the
	 * configuration is read.
	 */
	public static String propertiesPath = propertiesFilename;

	//-----------------------------------//
	//			Constants
	//-----------------------------------//

	public static final String NULLSTRING = "null";
	
	public static final String SYSTEM_OS = "ANDROID";

	public static final String GPCSHAREDPREFS = "WelvirixSharedPreferences";

	/**
	 * Marker for an unset configuration value: checkConfigValues() treats any value equal to it as
	 * missing.
	 */
	private static final String NOTINITVALUE = "";

	static{

		/**
		 * On the static initialization of the Constants class the call stack counter is set to 0
		 */
		setCALLSTACKCOUNTER(0);
	}

	/**
	 * Enumeration for the description of the two SDK running sources, namely from a native Android application or from an
	 * application using the Unity SDK.
	 *
	 */	
	public static enum RunningSource{
		NATIVE,
		UNITY;
	};

	/**
	 * This method initializes the the SDK:
	 * 	1. Establishes the running source
	 * 	2. Establishes the server URL
	 * 	3. Creates the player and updates it
	 * @param source The running source
	 */
	public static void init(RunningSource source){
		// The running source and server URL are set before the player is created, so both are in
		// place when updateFromServer() runs.
		setRunningSource(source);
		setServerUrl();
		
		localPlayer = new Welvirix_LocalPlayer();
		localPlayer.updateFromServer();
	}
	
	/**
	 * This method calls all the shutdown operations for stopping all SDK services.
	 */
	public static void shutDown(){
		
		localPlayer.storeData();
		
	}

	/**
	 * This method establishes the current application context
	 * @param context Current application context.
	 */
	public static void setContext(Context context) {
		Welvirix_Constants.serviceContext = context;
	}

	/**
	 * Retrieves the current application context.
	 * @return The application Context
	 */
	public static Context getServiceContext() {
		return serviceContext;
	}

	/**
	 * Retrieves the SERVER URL
	 * @return The SERVER URL
	 */
	public static String getServerUrl() {
		return SERVERURL;
	}
	
	/**
	 * Checks the configuration values set in the config file
	 * @return True is values are set. False otherwise.
	 * @throws Welvirix_ConfigurationErrorException If an error occurred while checking the values.
	 */
	public static boolean checkConfigValues() throws Welvirix_ConfigurationErrorException{
		Welvirix_PropertiesManager.getConfigurationValues();
		// The values are read only after getConfigurationValues() runs. Each is dereferenced, so a
		// null value throws NullPointerException here instead of returning false.
		return (!getClientId().equals(NOTINITVALUE) && !getConsumerKey().equals(NOTINITVALUE) && !getConsumerSecret().equals(NOTINITVALUE));
	}

	/**
	 * This method sets the SERVER URL, which depends on the build type. There is a debug mode, so a debug server can be used.
	 */
	public static void setServerUrl() {
		// The flag is read only when this runs, so changing DEBUGSERVER after init() needs another
		// call to take effect.
		if (Welvirix_Constants.DEBUGSERVER == true)
			SERVERURL = "https://labs.service.example";
		else
			SERVERURL = "https://api.service.example";
		if (configuredServerUrl != null && !configuredServerUrl.equals(NOTINITVALUE))
			SERVERURL = configuredServerUrl;
	}

	/**
	 * Sets the server URL read from the configuration file, or null when it has none.
	 * @param serverUrl The configured server URL.
	 */
	public static void setConfiguredServerUrl(String serverUrl) {
		configuredServerUrl = serverUrl;
	}

	/**
	 * This method returns the APICall object of the relative call
	 * @param call The call string
	 * @return A APICall object considering the call string passed
	 */
	public static Welvirix_APICallsIdentifier.APICalls getAPICallFromString(String call){

		// Linear scan over every APICalls value that returns the first match. A null call throws
		// NullPointerException at compareTo; no match returns null.
		for(Welvirix_APICallsIdentifier.APICalls auxCall: Welvirix_APICallsIdentifier.APICalls.values()){

			// compareTo() == 0 means an exact, case-sensitive match on the id description.
			if(call.compareTo(auxCall.getIdDescription()) == 0)
				return auxCall;

		}

		return null;
	}

	/**
	 * This method checks wether the service is running on background or not.
	 * @return True if the service is running, false otherwise
	 */
	public static boolean isServiceActive() {
		return SERVICEACTIVE;
	}

	/**
	 * This method sets the service status
	 * @param isActive The status.
	 */
	public static void setServiceActive(boolean isActive) {
		SERVICEACTIVE = isActive;
	}

	/**
	 * This method checks wether the location service is enabled or not.
	 * @return True if the location service is enabled, false otherwise.
	 */
	public static boolean isLocationServiceActive() {
		return LOCATIONSERVICEACTIVE;
	}

	/**
	 * This method sets the Location service current status.
	 * @param locationServiceActive
	 */
	public static void setLocationServiceActive(boolean locationServiceActive) {
		LOCATIONSERVICEACTIVE = locationServiceActive;
	}

	/**
	 * Adds the call into the call Stack.
	 */
	public static void addStackCall(){
		// Every call adds one, with no upper bound.
		setCALLSTACKCOUNTER(getCALLSTACKCOUNTER() + 1);
		if(Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_Constants.class.toString(), "Stack size: " + getCALLSTACKCOUNTER());
	}

	/**
	 * Removes a call into the call Stack.
	 */
	public static void eraseStackCall(){
		// The guard makes erasing from an empty stack a no-op, so the counter stays at 0 or above.
		if(CALLSTACKCOUNTER > 0)
			setCALLSTACKCOUNTER(getCALLSTACKCOUNTER() - 1);
		if(Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_Constants.class.toString(), "Stack size: " + getCALLSTACKCOUNTER());
	}

	/**
	 * This method cleans the current call stack.
	 */
	public static void cleanStackCall(){
		setCALLSTACKCOUNTER(0);
		if(Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_Constants.class.toString(), "Stack size: " + getCALLSTACKCOUNTER());
	}

	/**
	 * Retrieves the call stack current size.
	 * @return The call stack size.
	 */
	public static int getCALLSTACKCOUNTER() {
		return CALLSTACKCOUNTER;
	}

	/**
	 * This method sets the call stack size.
	 * @param callStackCounter The call stack size.
	 */
	public static void setCALLSTACKCOUNTER(int callStackCounter) {
		CALLSTACKCOUNTER = callStackCounter;
	}

	/**
	 * This method checks wether the call stack is size is 0 or not.
	 * @return True if the call stack size is 0, false otherwise.
	 */
	public static boolean isCallStackEmpty(){
		return (getCALLSTACKCOUNTER() == 0);
	}

	/**
	 * This method retrieves the DEBUG flag.
	 * @return True if DEBUG mode is on, false otherwise.
	 */
	public static boolean isDEBUG() {
		return DEBUG;
	}

	/**
	 * Sets DEBUG flag.
	 * @param debug Flag value.
	 */
	public static void setDEBUG(boolean debug) {
		DEBUG = debug;
	}

	/**
	 * Retrieves the current Activity context
	 * @return The current Activity context
	 */
	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * Sets the current Activity
	 * @param currentActivity Activity to set.
	 */
	public static void setCurrentActivity(Activity currentActivity) {
		Welvirix_Constants.currentActivity = currentActivity;
	}

	/**
	 * Retrieves the client id.
	 * @return The client id.
	 */
	public static String getClientId() {
		return clientId;
	}

	/**
	 * Sets the client id.
	 * @param clientId Client id to set.
	 */
	public static void setClientId(String clientId) {
		Welvirix_Constants.clientId = clientId;
	}

	/**
	 * Retrieves the consumer key.
	 * @return The consumer key.
	 */
	public static String getConsumerKey() {
		return consumerKey;
	}

	/**
	 * Sets the consumer key.
	 * @param consumerKey Consumer key to set.
	 */
	public static void setConsumerKey(String consumerKey) {
		Welvirix_Constants.consumerKey = consumerKey;
	}

	/**
	 * Retrieves the consumer secret.
	 * @return The consumer secret.
	 */
	public static String getConsumerSecret() {
		return consumerSecret;
	}

	/**
	 * Sets The consumer secret
	 * @param consumerSecret Consumer secret to set.
	 */
	public static void setConsumerSecret(String consumerSecret) {
		Welvirix_Constants.consumerSecret = consumerSecret;
	}

	/**
	 * Retrieves the running source (NATIVE or UNITY).
	 * @return The typeof running source.
	 */
	public static RunningSource getRunningSource() {
		return runningSource;
	}

	/**
	 * Sets the running source (NATIVE or UNITY)
	 * @param runningSource Running source to set.
	 */
	public static void setRunningSource(RunningSource runningSource) {
		Welvirix_Constants.runningSource = runningSource;
	}

	public static Welvirix_LocalPlayer getLocalPlayer() {
		return localPlayer;
	}

	/**
	 * Retrieves the SDK's shared preferences, where the device's data and the kept calls are stored.
	 * @return The shared preferences named GPCSHAREDPREFS.
	 */
	public static SharedPreferences getSharedPreferences() {
		return serviceContext.getSharedPreferences(GPCSHAREDPREFS, Context.MODE_PRIVATE);
	}
}
