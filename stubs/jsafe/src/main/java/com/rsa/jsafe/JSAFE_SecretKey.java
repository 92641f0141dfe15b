package com.rsa.jsafe;

import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for JSAFE's secret key (see the README's stubs): a blank key from
 * JSAFE_SymmetricCipher.getBlankKey, filled with setSecretKeyData.
 */
public class JSAFE_SecretKey {

	private final String algorithm;
	private byte[] keyData;

	JSAFE_SecretKey(String algorithm) {
		this.algorithm = algorithm;
	}

	public void setSecretKeyData(byte[] data, int offset, int length) {
		keyData = Arrays.copyOfRange(data, offset, offset + length);
	}

	SecretKeySpec getSecretKeySpec() {
		return new SecretKeySpec(keyData, algorithm);
	}
}
