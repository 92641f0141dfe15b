package com.rsa.jsafe;

/**
 * Stand-in for JSAFE's exception of this name: input that does not fit the cipher's blocks.
 */
public class JSAFE_InputException extends JSAFE_Exception {

	public JSAFE_InputException(String message) {
		super(message);
	}
}
