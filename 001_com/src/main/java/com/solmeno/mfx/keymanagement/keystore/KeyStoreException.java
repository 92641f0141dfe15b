/*
 * Checked exception the key stores raise when storing, getting or deleting fails.
 */
package com.solmeno.mfx.keymanagement.keystore;

public class KeyStoreException extends Exception{

	public KeyStoreException() {
		super();
	}
	public KeyStoreException(String message) {
		super(message);
	}
}
