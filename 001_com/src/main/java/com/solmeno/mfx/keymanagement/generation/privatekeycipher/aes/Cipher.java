/*
 * Declares a small cipher API of factory, two mode constants, init, update and doFinal, with
 * JSAFE-backed implementations chosen by name.
 */
package com.solmeno.mfx.keymanagement.generation.privatekeycipher.aes;

import com.solmeno.mfx.keymanagement.generation.common.cryptix.java.security.InvalidAlgorithmParameterException;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

abstract class Cipher {
    /**
     * The provider argument is not consulted; the algorithm name alone picks the implementation,
     * so "AES/CBC/PKCS#7" yields a JSAFE AES/CBC/PKCS5Padding cipher, and any other unknown name
     * fails with NoSuchAlgorithmException.
     */
    public static Cipher getInstance(String algorithm, String provider) throws Exception {
        if (algorithm.equals("RSA/ECB/PKCS#1"))
            return new JSafeAsymmetricCipher("RSA/PKCS1Block02Pad");
        else if (algorithm.equals("AES/CBC/PKCS#7"))
            return new JSafeSymmetricCipher("AES/CBC/PKCS5Padding");
        else
            throw new NoSuchAlgorithmException("Unknown algorithm " + algorithm);
    }

    /**
     * JSafeAsymmetricCipher switches on these two values and rejects any other opmode.
     */
    public static final int ENCRYPT_MODE = 0;
    public static final int DECRYPT_MODE = 1;

    public abstract void init(int opmode, Key key, SecureRandom random)
    throws InvalidKeyException;

    public abstract void init(int opmode, Key key)
    throws InvalidKeyException;

    public abstract void init(int opmode, Key key, AlgorithmParameterSpec params, String value)
    throws InvalidKeyException, InvalidAlgorithmParameterException;

    public abstract void init(int opmode, Key key, AlgorithmParameterSpec params)
    throws InvalidKeyException, InvalidAlgorithmParameterException;

    public abstract int update(byte[] origBuffer, int start, int length, byte[] outputBuffer)
    throws Exception ;

    public abstract int update(byte[] origBuffer, int start, int length,
            byte[] outputBuffer,int offset)
    throws Exception ;

    public abstract int doFinal(byte[] outputBuffer, int offset)
    throws Exception ;

    /**
     * In JSafeAsymmetricCipher the argument is the input despite its name, and the result joins
     * the update output and the final output.
     */
    public abstract byte[] doFinal(byte[] outputBuffer)
    throws Exception ;

    public abstract int getOutputSize(int size);

    public abstract int getBlockSize();
}
