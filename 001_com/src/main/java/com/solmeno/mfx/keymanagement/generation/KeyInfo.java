/*
 * Carries the key ID for a record. The no-argument constructor takes it from the user.name system
 * property.
 */
package com.solmeno.mfx.keymanagement.generation;

public class KeyInfo {
	private String keyID;
 
	
	public KeyInfo( ) {		
		this.keyID = System.getProperties().getProperty("user.name");
	}
	
	public KeyInfo(String _keyID ) {			
		this.keyID = _keyID;
	}
	
	public String getKeyID() {
		return keyID;
	}

	public void setKeyID(String keyID) {
		this.keyID = keyID;
	}
	
	
	
	
}
