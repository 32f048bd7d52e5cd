/*
 * Checked exception whose message names the refused call, for example "postScore: the Welvirix
 * service is not initialized, call initService first".
 */
package com.welvirix.error;

/**
 * Describes a platform call made while the service is not initialized.
 */
public class Welvirix_NotInitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param methodName the call that was refused
	 */
	public Welvirix_NotInitializationException(String methodName) {
		super(methodName + ": the Welvirix service is not initialized, call initService first");
	}
}
