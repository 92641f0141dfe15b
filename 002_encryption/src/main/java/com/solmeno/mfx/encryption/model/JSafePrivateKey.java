/*
 * Presents a JSAFE RSA private key through the RSAPrivateCrtKey interface. The key is either
 * parsed from the PKCS#8 bytes in a key spec or wrapped from an existing JSAFE key. Both
 * constructors keep encoded bytes for getEncoded and cache the JSAFE key data array, from which
 * each CRT getter reads one component at a fixed index. The public key field is what the
 * asymmetric cipher passes to JSAFE for decryption.
 */
package com.solmeno.mfx.encryption.model;

import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.jsafe.JSAFE_UnimplementedException;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

public class JSafePrivateKey implements RSAPrivateCrtKey {
    /**
     * Public so JSafeAsymmetricCipher can hand it directly to JSAFE decryptInit.
     */
    public JSAFE_PrivateKey key;
    /**
     * Components are indexed as the getters read them: 0 modulus, 1 public exponent, 2 private
     * exponent, 3 and 4 primes, 5 and 6 prime exponents, 7 CRT coefficient.
     */
    private byte[][] keyData;
    private byte[] encodedKey;

    public JSafePrivateKey(KeySpec keySpec)
            throws InvalidKeySpecException {
        PKCS8EncodedKeySpec spec;
        try {
            // Only PKCS8EncodedKeySpec is accepted; any other spec class becomes
            // InvalidKeySpecException.
            spec = (PKCS8EncodedKeySpec)keySpec;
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
            // The first element of the BER key data becomes the encoded form that getEncoded
            // returns.
            byte[][] alts = key.getKeyData("RSAPrivateKeyBER");
            this.encodedKey = alts[0];
        } catch (JSAFE_UnimplementedException e) {
            throw new InvalidKeyException(e.getMessage());
        }
        this.keyData = key.getKeyData();
    }

    /**
     * Returns the stored array itself, so a caller's changes to it reach this key's encoding.
     */
    public byte[] getEncoded() {
        return this.encodedKey;
    }

    public String getFormat() {
        return "PKCS#8";
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public BigInteger getModulus() {
        // Signum 1 reads the bytes as unsigned big-endian, so a leading byte with its high bit set
        // still gives a positive value; for example, a single 0x80 byte gives 128.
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
