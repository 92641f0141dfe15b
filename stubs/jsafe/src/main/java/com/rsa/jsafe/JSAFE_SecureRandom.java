package com.rsa.jsafe;

import java.security.SecureRandom;

/**
 * Stand-in for JSAFE's random generator (see the README's stubs): the JDK has no "MD5Random", so
 * every name gives the JDK's default SecureRandom. The device name is not used.
 */
public class JSAFE_SecureRandom extends SecureRandom {

	public static JSAFE_SecureRandom getInstance(String algorithm, String device) {
		return new JSAFE_SecureRandom();
	}
}
