package com.rsa.jsafe;

/**
 * Stand-in for JSAFE's exception of this name: an invalid algorithm parameter.
 */
public class JSAFE_InvalidParameterException extends JSAFE_Exception {

	public JSAFE_InvalidParameterException(String message) {
		super(message);
	}
}
