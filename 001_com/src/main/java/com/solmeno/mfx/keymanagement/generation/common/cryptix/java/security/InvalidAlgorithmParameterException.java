package com.solmeno.mfx.keymanagement.generation.common.cryptix.java.security;

import java.security.GeneralSecurityException;

/**
 * Thrown when a cipher is given algorithm parameters it cannot use, such as a missing IV.
 */
public class InvalidAlgorithmParameterException extends GeneralSecurityException {

	/**
	 * Carries only a message; there is no constructor that takes a cause.
	 */
	public InvalidAlgorithmParameterException(String msg) {
		super(msg);
	}
}
