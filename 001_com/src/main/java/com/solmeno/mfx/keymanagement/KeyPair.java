package com.solmeno.mfx.keymanagement;

/**
 * A private key record and its public key record, as KeyGenerator creates them.
 */
public class KeyPair {

	private PrivateKey privateKey;
	private PublicKey publicKey;

	/**
	 * Both halves are kept exactly as passed; null is accepted and returned as-is by the getters.
	 */
	public KeyPair(PrivateKey _privateKey, PublicKey _publicKey) {
		this.privateKey = _privateKey;
		this.publicKey = _publicKey;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}
}
