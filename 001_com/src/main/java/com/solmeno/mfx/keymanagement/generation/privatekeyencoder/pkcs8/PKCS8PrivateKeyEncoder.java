/*
 * Converts RSA private keys to and from PKCS#8 DER bytes for the key management layer. Encoding
 * goes through an RSA KeyFactory from the Cryptix provider that the constructor registers;
 * decoding uses the default RSA KeyFactory. Checked failures are printed and rethrown as
 * KeyException carrying the original message.
 */
package com.solmeno.mfx.keymanagement.generation.privatekeyencoder.pkcs8;

import com.solmeno.mfx.keymanagement.KeyException;
import com.solmeno.mfx.keymanagement.generation.IPrivateKeyEncoder;
import com.solmeno.mfx.keymanagement.generation.common.cryptix.jce.provider.CryptixCrypto;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

public class PKCS8PrivateKeyEncoder implements IPrivateKeyEncoder
{
	private static final String PROVIDER_NAME = "CryptixCrypto";
	
	KeyFactory rsaFactory;
	
	public PKCS8PrivateKeyEncoder() throws Exception
	{
	    //add Cryptix Crypto Provider
	    Security.addProvider(new CryptixCrypto()); 
	    rsaFactory = KeyFactory.getInstance("RSA", PROVIDER_NAME);
	}

	@Override
	public byte[] encode(PrivateKey privateKey) throws KeyException 
	{
		try 
		{
			// Asking the factory for a PKCS8EncodedKeySpec yields the DER encoding of the key; a
			// key this factory cannot convert raises InvalidKeySpecException.
			PKCS8EncodedKeySpec spec =
			rsaFactory.getKeySpec(privateKey, PKCS8EncodedKeySpec.class);
			return spec.getEncoded();
		} 
		catch (InvalidKeySpecException e) 
		{
			e.printStackTrace();
			throw new KeyException(e.getMessage());
		}
	}

	@Override
	public PrivateKey decode(byte[] input) throws KeyException 
	{
		try 
		{
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(input);
		    // Takes the first installed provider offering RSA rather than the Cryptix factory held
		    // in rsaFactory.
		    KeyFactory kf = KeyFactory.getInstance("RSA");
		    return kf.generatePrivate(keySpec);
		} 
		catch(NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			throw new KeyException(e.getMessage());
		}
		catch (InvalidKeySpecException e) 
		{
			e.printStackTrace();
			throw new KeyException(e.getMessage());
		}
	}
}
