/*
 * Checked GeneralSecurityException for padding that does not check out when data is decrypted.
 */
package com.solmeno.mfx.encryption.model;

import java.security.GeneralSecurityException;

public class BadPaddingException extends GeneralSecurityException {
	public BadPaddingException() { }

	public BadPaddingException(String msg) { super(msg); }
}
