/*
 * Checked exception raised when the configuration file in the assets cannot be opened or loaded.
 */
package com.welvirix.error;

/**
 * Thrown when the configuration file cannot be read.
 */
public class Welvirix_ConfigurationErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	public Welvirix_ConfigurationErrorException(String message) {
		super(message);
	}
}
