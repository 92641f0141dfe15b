package com.rsa.jsafe;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

/**
 * Stand-in for JSAFE's RSA private key (see the README's stubs), read by the JDK from its PKCS#8
 * encoding. Key data: modulus, public and private exponent, p, q, the two prime exponents and the
 * CRT coefficient; "RSAPrivateKeyBER": the PKCS#8 encoding.
 */
public class JSAFE_PrivateKey {

	final RSAPrivateCrtKey key;

	private JSAFE_PrivateKey(RSAPrivateCrtKey key) {
		this.key = key;
	}

	public static JSAFE_PrivateKey getInstance(byte[] keyBER, int offset, String device) throws JSAFE_UnimplementedException {
		try {
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Arrays.copyOfRange(keyBER, offset, keyBER.length));
			return new JSAFE_PrivateKey((RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(spec));
		} catch (GeneralSecurityException | ClassCastException e) {
			throw new JSAFE_UnimplementedException(e.getMessage());
		}
	}

	public byte[][] getKeyData() {
		return new byte[][] { key.getModulus().toByteArray(), key.getPublicExponent().toByteArray(),
				key.getPrivateExponent().toByteArray(), key.getPrimeP().toByteArray(), key.getPrimeQ().toByteArray(),
				key.getPrimeExponentP().toByteArray(), key.getPrimeExponentQ().toByteArray(),
				key.getCrtCoefficient().toByteArray() };
	}

	public byte[][] getKeyData(String format) throws JSAFE_UnimplementedException {
		if (!format.equals("RSAPrivateKeyBER")) {
			throw new JSAFE_UnimplementedException("Unknown key data format " + format);
		}
		return new byte[][] { key.getEncoded() };
	}
}
