package com.solmeno.mfx.encryption.model;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Methods for encrypting and decrypting operations.
 *
 */
abstract class Cipher {
	
	/**
	 * Obtain the instance of the requested algorithm (AES, RSA)
	 * @param transformation algorithm (AES, RSA)
	 * @param provider name
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws NoSuchPaddingException
	 */
	public static Cipher getInstance(String transformation, String provider) 
		throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
		
		// Only these two exact, case-sensitive strings are accepted, and the provider argument is
		// not consulted. PKCS#7 maps to PKCS5Padding, which pads 16-byte AES blocks identically.
		if (transformation.equals("RSA/ECB/PKCS#1"))
			return new JSafeAsymmetricCipher("RSA/PKCS1Block02Pad");
		else if (transformation.equals("AES/CBC/PKCS#7"))
			return new JSafeSymmetricCipher("AES/CBC/PKCS5Padding");
		// Any other spelling, including differently cased or spaced names, ends here.
		throw new NoSuchAlgorithmException("Unknown algorithm " + transformation); 
	}
	
	/**
	 * Initialize Cipher methods.
	 * @param mode is the encryption mode.
	 * @param key is the key used.
	 * @throws InvalidKeyException
	 */
	public abstract void init(int mode, Key key) throws InvalidKeyException;
	/**
	 * Initialize Cipher methods.
	 * @param mode is the encryption mode.
	 * @param key is the key used.
	 * @param algParam is the initial vector.
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 */
	public abstract void init(int mode, Key key, AlgorithmParameterSpec algParam)
		throws InvalidKeyException, InvalidAlgorithmParameterException;
	/**
	 * Initialize Cipher methods.
	 * @param mode is the encryption mode.
	 * @param key is the key used.
	 * @param algParam is the initial vector.
	 * @param provider is the provider of algorithm.
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 */
	public abstract void init(int mode, Key key, AlgorithmParameterSpec algParam, String provider)
		throws InvalidKeyException, InvalidAlgorithmParameterException;
	/**
	 * Initialize Cipher methods.
	 * @param mode is the encryption mode.
	 * @param key is the key used.
	 * @param random is the random source.
	 * @throws InvalidKeyException
	 */
	public abstract void init(int mode, Key key, SecureRandom random) throws InvalidKeyException;
	
	/**
	 * Update the StreamCipher
	 * @param input is the input memory block.
	 * @param inputOffset is the offset in this place.
	 * @param inputLen is the length to encrypt.
	 * @param output is the output memory block.
	 * @returns bytes encrypted.
	 * @throws ShortBufferException
	 */
	public abstract int update(byte[] input, int inputOffset, int inputLen, byte[] output) 
		throws ShortBufferException, ShortBufferException;
	/**
	 * Updates a StreamCipher.
	 * @param input is the input memory block.
	 * @param inputOffset
	 * @param inputLen is the number of bytes to read.
	 * @param output is the output memory block.
	 * @param outputOffset is the offset in output memory block .
	 * @returns bytes encrypted.
	 * @throws ShortBufferException
	 */
	public abstract int update(byte[] input, int inputOffset, int inputLen, byte[] output, 
		int outputOffset) throws ShortBufferException;
	/**
	 * 	Finish the StreamCipher operation and encrypt bytes remaining 
	 * 	and return the total bytes encrypted. Also save last bytes encrypted 
	 * 	in the output parameter.
	 * @param output is the last encrypted data memory block.
	 * @param outputOffset is the offset in output memory block.
	 * @returns the bytes encrypted in this function.
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws ShortBufferException
	 */
	public abstract int doFinal(byte[] output, int outputOffset)
		throws IllegalBlockSizeException, BadPaddingException, ShortBufferException;
	/**
	 * 	Finish the StreamCipher operation and encrypt bytes remaining 
	 * 	and return the result betwen all StreamCipher instance.
	 * @param input is the input of the memory block.
	 * @returns result between all the block ciphers update.
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public abstract byte[] doFinal(byte[] input)
		throws IllegalBlockSizeException, BadPaddingException;
	
	/**
	 * Return the output size that the method will resturn if you invoke the doFinal method.
	 * @param inputLen
	 * @return the maximum length of the data that you can receive in the doFinal method 
	 */
	public abstract int getOutputSize(int inputLen);
	/**
	 * Gets the block size of the Cipher instance
	 * @return block size 
	 */
	public abstract int getBlockSize();
}
