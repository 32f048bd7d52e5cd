/*
 * Checked exception for a call that got no usable answer. send puts the call's id description
 * first in every message.
 */
package com.welvirix.error;

/**
 * Thrown when the server answers a call with a non-2xx status, or cannot be reached.
 */
public class Welvirix_BadRequestException extends Exception {

	private static final long serialVersionUID = 1L;

	public Welvirix_BadRequestException(String message) {
		super(message);
	}
}
