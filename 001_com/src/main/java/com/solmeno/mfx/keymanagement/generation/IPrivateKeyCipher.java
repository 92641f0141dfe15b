/*
 * Encrypts and decrypts private key record bytes, reporting failure as KeyException.
 */
package com.solmeno.mfx.keymanagement.generation;

import com.solmeno.mfx.keymanagement.KeyException;

public interface IPrivateKeyCipher {
	public byte[] encrypt(byte[] _key) throws KeyException;
	public byte[] decrypt(byte[] _key) throws KeyException;
}
