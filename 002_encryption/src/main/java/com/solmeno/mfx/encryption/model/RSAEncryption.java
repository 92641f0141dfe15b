/*
 * RSA-encrypts and decrypts short byte arrays through the cipher named by
 * Constants.RSA_CIPHER_NAME of Constants.PROVIDER_NAME. Each call builds a new cipher and re-wraps
 * the JCA key from its standard encoding.
 */
package com.solmeno.mfx.encryption.model;

import com.solmeno.mfx.encryption.Utils.Constants;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * This class contains the operations for default RSA encryption and decryption.
 *
 */
public class RSAEncryption implements AsymmetricAlgorithm {

	/*
	 * (non-Javadoc)
	 * @see com.solmeno.mfx.encryption.model.AsymmetricAlgorithm#encrypt(java.security.PublicKey, byte[])
	 */
	@Override
	public byte[] encrypt(PublicKey key, byte[] bytesToEncrypt) {
		try {
			Cipher cipher = Cipher.getInstance(Constants.RSA_CIPHER_NAME, Constants.PROVIDER_NAME);
			// key.getEncoded() must be the X.509 form, which is what JDK RSA public keys give; a
			// fresh SecureRandom supplies the randomness for the padding.
			cipher.init(Constants.ENCRYPT_MODE, new JSafePublicKey(new X509EncodedKeySpec(key.getEncoded())), new SecureRandom());
			return cipher.doFinal(bytesToEncrypt);
		} catch (Exception e) {
			// Every failure, a wrong key included, is printed and turned into a null result.
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solmeno.mfx.encryption.model.AsymmetricAlgorithm#decrypt(java.security.PrivateKey, byte[])
	 */
	@Override
	public byte[] decrypt(PrivateKey key, byte[] encryptedBytes) throws InvalidKeyException, BadPaddingException {
		try {
			Cipher cipher = Cipher.getInstance(Constants.RSA_CIPHER_NAME, Constants.PROVIDER_NAME);
			// The private key must encode as PKCS#8, which is what JDK RSA private keys give.
			cipher.init(Constants.DECRYPT_MODE, new JSafePrivateKey(new PKCS8EncodedKeySpec(key.getEncoded())));
			return cipher.doFinal(encryptedBytes);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}
		return null;
	}

}
