/*
 * Checked GeneralSecurityException for input whose length does not suit a cipher's block size.
 */
package com.solmeno.mfx.encryption.model;

import java.security.GeneralSecurityException;

public class IllegalBlockSizeException extends GeneralSecurityException {
	public IllegalBlockSizeException() { }

	public IllegalBlockSizeException(String msg) { super(msg); }
}
