package com.rsa.jsafe;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for JSAFE's message digest (see the README's stubs): the JDK's MessageDigest of the
 * same name, e.g. "MD5". The device name is not used.
 */
public class JSAFE_MessageDigest {

	private final MessageDigest digest;

	private JSAFE_MessageDigest(MessageDigest digest) {
		this.digest = digest;
	}

	public static JSAFE_MessageDigest getInstance(String algorithm, String device)
			throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
		try {
			return new JSAFE_MessageDigest(MessageDigest.getInstance(algorithm));
		} catch (NoSuchAlgorithmException e) {
			throw new JSAFE_UnimplementedException(e.getMessage());
		}
	}

	public void digestInit() {
		digest.reset();
	}

	public void digestUpdate(byte[] input, int offset, int length) throws JSAFE_InvalidUseException {
		digest.update(input, offset, length);
	}

	public byte[] digestFinal() throws JSAFE_InvalidUseException {
		return digest.digest();
	}
}
