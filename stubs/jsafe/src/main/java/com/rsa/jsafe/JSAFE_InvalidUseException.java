package com.rsa.jsafe;

/**
 * Stand-in for JSAFE's exception of this name: a call made in the wrong state.
 */
public class JSAFE_InvalidUseException extends JSAFE_Exception {

	public JSAFE_InvalidUseException(String message) {
		super(message);
	}
}
