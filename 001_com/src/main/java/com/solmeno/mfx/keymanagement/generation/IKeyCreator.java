/*
 * Makes an asymmetric key pair; KeyGenerator calls generatePair before reading both keys.
 */
package com.solmeno.mfx.keymanagement.generation;

import com.solmeno.mfx.keymanagement.KeyException;

import java.security.PrivateKey;
import java.security.PublicKey;

public interface IKeyCreator {

	public void generatePair() throws KeyException;	
	public PrivateKey getPrivateKey(); 
	public PublicKey getPublicKey(); 

}
