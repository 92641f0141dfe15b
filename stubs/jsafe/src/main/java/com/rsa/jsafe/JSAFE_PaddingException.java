package com.rsa.jsafe;

/**
 * Stand-in for JSAFE's exception of this name: padding that does not check out on decryption.
 */
public class JSAFE_PaddingException extends JSAFE_Exception {

	public JSAFE_PaddingException(String message) {
		super(message);
	}
}
