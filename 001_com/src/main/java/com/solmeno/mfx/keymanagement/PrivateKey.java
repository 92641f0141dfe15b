/*
 * Holds one private key's ID, plain encoded bytes, hex text, encrypted bytes and header options,
 * exactly as passed to the constructor, which rejects a blank ID or a null encoded key or options.
 */
package com.solmeno.mfx.keymanagement;

import com.solmeno.mfx.keymanagement.generation.KeyOptions;

import org.apache.commons.lang3.StringUtils;

public class PrivateKey implements Key {

	private String keyID;
	private byte[] encodedKey;
	private String hexEncodedKey;
	private byte[] encryptedKey;
	private KeyOptions keyOptions;
	
	public PrivateKey(String _keyID, byte[] _encodedKey, String _hexEncodedKey, byte[] _encryptedKey, KeyOptions _keyOptions) throws KeyException {
		
		if (StringUtils.isBlank(_keyID)) throw new KeyException("Invalid Key ID");
		if (_encodedKey == null) throw new KeyException("Invalid Encoded Key");
		if (_keyOptions == null) throw new KeyException("Invalid Key Options");
		
		keyID = _keyID;
		encodedKey = _encodedKey;
		keyOptions = _keyOptions;
		// The hex and encrypted forms are not checked, so either may be null.
		hexEncodedKey = _hexEncodedKey;
		encryptedKey = _encryptedKey;
	}
	
	@Override
	public String getKeyID() {
		return keyID;
	}

	@Override
	public byte[] getEncodedKey() {
		// Returns the stored array itself, so a caller's changes to it show up in this key.
		return encodedKey;
	}

	@Override
	public KeyOptions getKeyOptions() {
		return keyOptions;
	}

	@Override
	public String getHexEncodedKey() {
		return hexEncodedKey;
	}

	public byte[] getEncryptedKey() {
		return encryptedKey;
	}


	
}
