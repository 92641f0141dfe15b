/*
 * Holds one public key record built from a key ID, encoded bytes, an optional hex form and
 * options. The constructor throws KeyException for a blank ID, a null encoded key or null options,
 * but accepts a null hex form.
 */
package com.solmeno.mfx.keymanagement;

import com.solmeno.mfx.keymanagement.generation.KeyOptions;

import org.apache.commons.lang3.StringUtils;

public class PublicKey implements Key {
	
	private byte[] encodedKey;
	private String keyID;
	private KeyOptions keyOptions;
	private String hexEncodedKey;
	
	public PublicKey( String _keyID, byte[] _encodedKey, String _hexEncodedKey, KeyOptions _keyOptions) throws KeyException  {		
 
		if (StringUtils.isBlank( _keyID ) ) {
			throw new KeyException("Invalid Key ID");
		}
		if (_encodedKey == null) {
			throw new KeyException("Invalid Encoded Key");
		}
		if (_keyOptions == null)  {
			throw new KeyException("Invalid Key Options");
		}
		
		this.keyID = _keyID;
		// The array is stored as passed, and getEncodedKey returns this same array, so changes
		// made through either reference show in the other.
		this.encodedKey =  _encodedKey;
		this.keyOptions = _keyOptions;
		this.hexEncodedKey = _hexEncodedKey;  
	}

	@Override
	public String getKeyID() {
		return keyID;
	}
	@Override
	public byte[] getEncodedKey() {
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


	
}
