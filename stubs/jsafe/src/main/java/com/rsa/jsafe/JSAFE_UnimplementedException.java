package com.rsa.jsafe;

/**
 * Stand-in for JSAFE's exception of this name: an unknown algorithm, transformation or key format.
 */
public class JSAFE_UnimplementedException extends JSAFE_Exception {

	public JSAFE_UnimplementedException(String message) {
		super(message);
	}
}
