/*
 * Generates a 1024-bit RSA key pair through the CryptixCrypto provider, seeding the generator with
 * a MySecureRandom mixed with the current time, and keeps both halves for the getters. The
 * constructor registers the provider, so it must run before generatePair; the getters return null
 * until a pair has been generated.
 */
package com.solmeno.mfx.keymanagement.generation.keycreator.rsa;

import com.solmeno.mfx.keymanagement.KeyException;
import com.solmeno.mfx.keymanagement.generation.IKeyCreator;
import com.solmeno.mfx.keymanagement.generation.common.cryptix.jce.provider.CryptixCrypto;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;

/**
 * Generates 1024 bit RSA key pairs using the Cryptix provider.
 */
public class RSAKeyCreator implements IKeyCreator {

	private PublicKey publicKey;

	private PrivateKey privateKey;

	private static final String PROVIDER_NAME = "CryptixCrypto";

	/**
	 * public no argument constructor
	 */
	public RSAKeyCreator() {
		// init security provider
		Security.addProvider(new CryptixCrypto());

	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	/**
	 * Each call replaces both stored keys with a fresh pair. Both checked lookup failures are
	 * printed and rethrown as KeyException without the original cause.
	 */
	public void generatePair() throws KeyException {
		try {
			KeyPairGenerator rsaKeyPairGenerator = KeyPairGenerator
					.getInstance("RSA", PROVIDER_NAME);
			rsaKeyPairGenerator.initialize(1024, getSecureRandom());

			KeyPair keyPair = rsaKeyPairGenerator.genKeyPair();
			publicKey = keyPair.getPublic();
			privateKey = keyPair.getPrivate();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new KeyException("An error occurred generating key");
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
			throw new KeyException("An error occurred generating key");
		}
	}

	/**
	 * @return a new MySecureRandom, additionally seeded with the current
	 *         time.
	 */
	private static SecureRandom getSecureRandom()
			throws NoSuchAlgorithmException, NoSuchProviderException {

		SecureRandom random = new MySecureRandom();
		// The long is split into 8 big-endian bytes and stirred into the pool.
		random.setSeed(System.currentTimeMillis());
		return random;

	}

}
