package com.rsa.jsafe;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

/**
 * Stand-in for JSAFE's RSA public key (see the README's stubs), read by the JDK from its X.509
 * encoding. Key data: modulus and public exponent; "RSAPublicKeyBER": the X.509 encoding.
 */
public class JSAFE_PublicKey {

	final RSAPublicKey key;

	private JSAFE_PublicKey(RSAPublicKey key) {
		this.key = key;
	}

	public static JSAFE_PublicKey getInstance(byte[] keyBER, int offset, String device) throws JSAFE_UnimplementedException {
		try {
			X509EncodedKeySpec spec = new X509EncodedKeySpec(Arrays.copyOfRange(keyBER, offset, keyBER.length));
			return new JSAFE_PublicKey((RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(spec));
		} catch (GeneralSecurityException e) {
			throw new JSAFE_UnimplementedException(e.getMessage());
		}
	}

	public byte[][] getKeyData() {
		return new byte[][] { key.getModulus().toByteArray(), key.getPublicExponent().toByteArray() };
	}

	public byte[][] getKeyData(String format) throws JSAFE_UnimplementedException {
		if (!format.equals("RSAPublicKeyBER")) {
			throw new JSAFE_UnimplementedException("Unknown key data format " + format);
		}
		return new byte[][] { key.getEncoded() };
	}
}
