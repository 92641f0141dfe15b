package com.rsa.jsafe;

/**
 * Stand-in for JSAFE's exception of this name: an IV that does not fit the cipher.
 */
public class JSAFE_IVException extends JSAFE_Exception {

	public JSAFE_IVException(String message) {
		super(message);
	}
}
