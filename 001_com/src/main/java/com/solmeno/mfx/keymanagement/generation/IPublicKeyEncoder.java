/*
 * Turns a public key into bytes and back; KeyGenerator stores these bytes after the 32-byte record
 * header.
 */
package com.solmeno.mfx.keymanagement.generation;

import com.solmeno.mfx.keymanagement.KeyException;

import java.security.PublicKey;

public interface IPublicKeyEncoder {
	public byte[] encode (PublicKey _key) throws KeyException;
	public PublicKey decode(byte[] encodedKey) throws KeyException;	
}
