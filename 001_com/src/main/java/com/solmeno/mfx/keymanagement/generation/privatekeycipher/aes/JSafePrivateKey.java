/*
 * Exposes a JSAFE RSA private key through the RSAPrivateCrtKey interface, built either by decoding
 * PKCS#8 bytes or by wrapping an existing JSAFE key. Both constructors keep the JSAFE object, an
 * encoded form and the key's component arrays, which the getters read by fixed index.
 */
package com.solmeno.mfx.keymanagement.generation.privatekeycipher.aes;

import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.jsafe.JSAFE_UnimplementedException;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

class JSafePrivateKey implements RSAPrivateCrtKey {
    public JSAFE_PrivateKey key;

    private byte[][] keyData;

    private byte[] encodedKey;

    public JSafePrivateKey(KeySpec keySpec) throws InvalidKeySpecException {
	PKCS8EncodedKeySpec spec;
	try {
	    // Any KeySpec other than PKCS8EncodedKeySpec fails the cast and becomes an
	    // InvalidKeySpecException.
	    spec = (PKCS8EncodedKeySpec) keySpec;
	} catch (ClassCastException e) {
	    throw new InvalidKeySpecException(e.getMessage());
	}

	this.encodedKey = spec.getEncoded();
	try {
	    this.key = JSAFE_PrivateKey.getInstance(this.encodedKey, 0, "Java");
	} catch (JSAFE_UnimplementedException e) {
	    throw new InvalidKeySpecException(e.getMessage());
	}
	this.keyData = this.key.getKeyData();
    }

    public JSafePrivateKey(JSAFE_PrivateKey key) throws InvalidKeyException {
	this.key = key;
	try {
	    // On this path the encoded bytes come from the first array of the JSAFE RSAPrivateKeyBER
	    // key data, not from a key spec.
	    byte[][] keyData = key.getKeyData("RSAPrivateKeyBER");
	    this.encodedKey = keyData[0];
	} catch (JSAFE_UnimplementedException e) {
	    throw new InvalidKeyException(e.getMessage());
	}
	this.keyData = key.getKeyData();
    }

    public byte[] getEncoded() {
	// Returns the stored array itself, so changes made by the caller alter this key's encoding.
	return this.encodedKey;
    }

    public String getFormat() {
	return "PKCS#8";
    }

    public String getAlgorithm() {
	return "RSA";
    }

    public BigInteger getModulus() {
	// Signum 1 reads each component as an unsigned magnitude, so a leading byte of 0x80 or above
	// still gives a positive number.
	return new BigInteger(1, this.keyData[0]);
    }
    public BigInteger getPublicExponent() {
	return new BigInteger(1, this.keyData[1]);
    }
    public BigInteger getPrivateExponent() {
	return new BigInteger(1, this.keyData[2]);
    }
    public BigInteger getPrimeP() {
	return new BigInteger(1, this.keyData[3]);
    }
    public BigInteger getPrimeQ() {
	return new BigInteger(1, this.keyData[4]);
    }
    public BigInteger getPrimeExponentP() {
	return new BigInteger(1, this.keyData[5]);
    }
    public BigInteger getPrimeExponentQ() {
	return new BigInteger(1, this.keyData[6]);
    }
    public BigInteger getCrtCoefficient() {
	return new BigInteger(1, this.keyData[7]);
    }
}
