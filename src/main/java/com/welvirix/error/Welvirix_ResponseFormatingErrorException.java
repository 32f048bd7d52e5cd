/*
 * Checked exception for a server answer that does not parse into the expected JSON form.
 */
package com.welvirix.error;

/**
 * Thrown when the server's answer does not have the expected form.
 */
public class Welvirix_ResponseFormatingErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the trace of the parsing error that caused it.
	 */
	public Welvirix_ResponseFormatingErrorException(String message, StackTraceElement[] stackTrace) {
		super(message);
		// The parse error's trace replaces this exception's own, so logs point at the failed JSON
		// read. No cause is set, so getCause() returns null.
		setStackTrace(stackTrace);
	}
}
