/*
 * Wraps an RSA public key from the JSAFE library in the standard RSAPublicKey interface, built
 * either from an existing library key or from X.509-encoded bytes; both constructors store the
 * encoded form returned by getEncoded and the key data that getModulus and getPublicExponent read.
 */
package com.solmeno.mfx.keymanagement.generation.privatekeycipher.aes;

import com.rsa.jsafe.JSAFE_PublicKey;
import com.rsa.jsafe.JSAFE_UnimplementedException;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

class JSafePublicKey implements RSAPublicKey {
	public JSAFE_PublicKey key;
	private byte[] encodedKey;
	private byte[][] keyData;

	public JSafePublicKey(JSAFE_PublicKey key) throws InvalidKeyException {
		this.key = key;
		try {
			// The first element of the BER data becomes the encoded key; a library key that cannot
			// supply this format is reported as InvalidKeyException.
			keyData = key.getKeyData("RSAPublicKeyBER");
			encodedKey = keyData[0];
		} catch (JSAFE_UnimplementedException e) {
			throw new InvalidKeyException(e.getMessage());
		}
		// Replaces the BER data with the default key data, whose elements 0 and 1 the getters read
		// as unsigned modulus and exponent.
		keyData = key.getKeyData();
	}

	public JSafePublicKey(KeySpec spec) throws InvalidKeySpecException {
		X509EncodedKeySpec x509spec;
		try {
			x509spec = (X509EncodedKeySpec) spec;
		} catch (ClassCastException e) {
			throw new InvalidKeySpecException(e.getMessage());
		}
		encodedKey = x509spec.getEncoded();
		try {
			key = JSAFE_PublicKey.getInstance(encodedKey, 0, "Java");
		} catch (JSAFE_UnimplementedException e) {
			throw new InvalidKeySpecException(e.getMessage());
		}
		keyData = key.getKeyData();
	}

	public byte[] getEncoded() {
		return (encodedKey);
	}

	public String getFormat() {
		return ("X.509");
	}

	public String getAlgorithm() {
		return ("RSA");
	}

	public BigInteger getModulus() {
		return (new BigInteger(1, keyData[0]));
	}

	public BigInteger getPublicExponent() {
		return (new BigInteger(1, keyData[1]));
	}
}
