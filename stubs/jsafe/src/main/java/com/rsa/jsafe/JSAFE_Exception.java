package com.rsa.jsafe;

/**
 * Stand-in for JSAFE's base exception (see the README's stubs): the cipher, key and digest
 * stand-ins raise its subclasses.
 */
public class JSAFE_Exception extends Exception {

	public JSAFE_Exception(String message) {
		super(message);
	}
}
