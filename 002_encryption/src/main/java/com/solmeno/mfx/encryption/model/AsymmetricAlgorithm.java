package com.solmeno.mfx.encryption.model;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Interface for Asymmetric encryption algorithms.
 *
 */
public interface AsymmetricAlgorithm {
	/**
	 * Encrypts data with a public key.
	 * @param key is the key used.
	 * @param bytesToEncrypt is the data to encrypt.
	 * @return encrypted data.
	 */
	public byte[] encrypt(PublicKey key, byte[] bytesToEncrypt);
	/**
	 * Decrypts data with a private key.
	 * @param key is the key used to decrypt.
	 * @param encryptedBytes is the data to decrypt.
	 * @return decrypted data.
	 */
	public byte[] decrypt(PrivateKey key, byte[] encryptedBytes) throws InvalidKeyException, BadPaddingException ;

}
