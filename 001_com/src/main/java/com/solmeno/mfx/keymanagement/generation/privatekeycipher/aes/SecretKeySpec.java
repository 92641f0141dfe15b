/*
 * Holds raw key bytes and an algorithm name as a Key, the only key type JSafeSymmetricCipher.init
 * accepts.
 */
package com.solmeno.mfx.keymanagement.generation.privatekeycipher.aes;

import java.security.Key;

class SecretKeySpec implements Key {
	private byte[] key;
	private String algorithm;

	public SecretKeySpec(byte[] key, String algorithm) {
		this.key = key;
		this.algorithm = algorithm;
	}

	public byte[] getEncoded() {
		return (key);
	}

	public String getAlgorithm() {
		return (algorithm);
	}

	public String getFormat() {
		return ("RAW");
	}
}
