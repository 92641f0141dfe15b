/*
 * Turns a private key into bytes and back; KeyGenerator stores these bytes after the 32-byte
 * record header.
 */
package com.solmeno.mfx.keymanagement.generation;

import com.solmeno.mfx.keymanagement.KeyException;

import java.security.PrivateKey;

public interface IPrivateKeyEncoder {
	public byte[] encode (PrivateKey _key) throws KeyException ;
	public PrivateKey decode (byte[] encodedKey) throws KeyException;
}
