/*
 * Presents a JSAFE RSA public key through RSAPublicKey, built either from the X.509-encoded bytes
 * in a key spec or by wrapping an existing JSAFE key. Both paths keep encoded bytes for getEncoded
 * and cache the key data array, which is read at index 0 for the modulus and index 1 for the
 * exponent. The asymmetric cipher takes the public key field for encryptInit.
 */
package com.solmeno.mfx.encryption.model;

import com.rsa.jsafe.JSAFE_PublicKey;
import com.rsa.jsafe.JSAFE_UnimplementedException;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

public class JSafePublicKey implements RSAPublicKey {
    /**
     * Public so JSafeAsymmetricCipher can pass it to JSAFE encryptInit.
     */
    public JSAFE_PublicKey key;
    private byte[][] keyData;
    private byte[] encodedKey;

    public JSafePublicKey(KeySpec keySpec)
            throws InvalidKeySpecException {
        X509EncodedKeySpec spec;
        try {
            // Specs that are not X509EncodedKeySpec become InvalidKeySpecException.
            spec = (X509EncodedKeySpec)keySpec;
        } catch (ClassCastException e) {
            throw new InvalidKeySpecException(e.getMessage());
        }
        this.encodedKey = spec.getEncoded();
        try {
            this.key = JSAFE_PublicKey.getInstance(this.encodedKey, 0, "Java");
        } catch (JSAFE_UnimplementedException e) {
            throw new InvalidKeySpecException(e.getMessage());
        }

        this.keyData = this.key.getKeyData();
    }

    public JSafePublicKey(JSAFE_PublicKey key) throws InvalidKeyException {
        this.key = key;
        try {
            // Only the first element of the BER key data is kept as the encoded form.
            byte[][] alts = key.getKeyData("RSAPublicKeyBER");
            this.encodedKey = alts[0];
        } catch (JSAFE_UnimplementedException e) {
            throw new InvalidKeyException(e.getMessage());
        }

        this.keyData = key.getKeyData();
    }

    public byte[] getEncoded() {
        return this.encodedKey;
    }

    public String getFormat() {
        return "X.509";
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public BigInteger getModulus() {
        // Signum 1 keeps the modulus positive whatever the top bit of its first byte.
        return new BigInteger(1, this.keyData[0]);
    }

    public BigInteger getPublicExponent() {
        return new BigInteger(1, this.keyData[1]);
    }
}
