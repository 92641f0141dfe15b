/*
 * Checked exception for invalid key input or failed key operations, with an optional message.
 */
package com.solmeno.mfx.keymanagement;

public class KeyException extends Exception {

	public KeyException() {	}
	
	public KeyException(String theString) {
		super(theString);
	}


}
