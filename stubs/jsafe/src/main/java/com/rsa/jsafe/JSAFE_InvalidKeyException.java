package com.rsa.jsafe;

/**
 * Stand-in for JSAFE's exception of this name: a key that the cipher refuses.
 */
public class JSAFE_InvalidKeyException extends JSAFE_Exception {

	public JSAFE_InvalidKeyException(String message) {
		super(message);
	}
}
