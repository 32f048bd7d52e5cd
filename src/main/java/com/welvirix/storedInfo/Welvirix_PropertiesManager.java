/*
 * Loads the properties file named by Welvirix_Constants.propertiesPath from the service context's
 * assets and copies four values into Welvirix_Constants. The context and the path must be set
 * before this runs.
 */
package com.welvirix.storedInfo;

import com.welvirix.error.Welvirix_ConfigurationErrorException;
import com.welvirix.utils.Welvirix_Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the SDK's configuration file from the application's assets.
 */
public class Welvirix_PropertiesManager {

	/**
	 * Reads the client id, consumer key and consumer secret (a missing one is empty) and the
	 * optional server URL into Welvirix_Constants.
	 * @throws Welvirix_ConfigurationErrorException If the file can't be read.
	 */
	public static void getConfigurationValues() throws Welvirix_ConfigurationErrorException {
		Properties properties = new Properties();
		try {
			InputStream in = Welvirix_Constants.getServiceContext().getAssets().open(Welvirix_Constants.propertiesPath);
			try {
				// Properties.load reads ISO-8859-1 key=value lines. The finally closes the stream
				// even when loading fails.
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// Nothing is copied until the file has been fully read, so a failure leaves the
			// earlier values in Welvirix_Constants untouched.
			throw new Welvirix_ConfigurationErrorException("Cannot read " + Welvirix_Constants.propertiesPath + ": " + e.getMessage());
		}
		Welvirix_Constants.setClientId(properties.getProperty(Welvirix_Constants.clientIdTag, ""));
		Welvirix_Constants.setConsumerKey(properties.getProperty(Welvirix_Constants.consumerKeyTag, ""));
		Welvirix_Constants.setConsumerSecret(properties.getProperty(Welvirix_Constants.consumerSecretTag, ""));
		// There is no default here, so a missing server URL passes null.
		Welvirix_Constants.setConfiguredServerUrl(properties.getProperty(Welvirix_Constants.serverUrlTag));
	}
}
