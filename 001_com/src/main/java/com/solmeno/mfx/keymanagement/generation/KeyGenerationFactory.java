/*
 * Assembles KeyGenerator instances from a key creator, a private key cipher and public and private
 * key encoders. Both createDefault variants wire RSA creation, an AES cipher keyed by the key ID,
 * X.509 public encoding and PKCS#8 private encoding. create accepts any four implementations.
 */
package com.solmeno.mfx.keymanagement.generation;

import com.solmeno.mfx.keymanagement.generation.keycreator.rsa.RSAKeyCreator;
import com.solmeno.mfx.keymanagement.generation.privatekeycipher.aes.AESPrivateKeyCipher;
import com.solmeno.mfx.keymanagement.generation.privatekeyencoder.pkcs8.PKCS8PrivateKeyEncoder;
import com.solmeno.mfx.keymanagement.generation.publickeyencoder.x509.X509PublicKeyEncoder;

public class KeyGenerationFactory {

	public static String RSA = "RSA" ;
 
	/**
	 * Reads the ID once, so a later setKeyID on keyInfo does not change this cipher.
	 */
	public static KeyGenerator createDefault (KeyInfo keyInfo) throws Exception {

 		
		return new KeyGenerator(
				new RSAKeyCreator(),
				new AESPrivateKeyCipher(keyInfo.getKeyID()),
				new X509PublicKeyEncoder(),
				new PKCS8PrivateKeyEncoder()
				);
	}
	
	public static KeyGenerator createDefault (String keyID) throws Exception {

 		
		return new KeyGenerator(
				new RSAKeyCreator(),
				new AESPrivateKeyCipher(keyID),
				new X509PublicKeyEncoder(),
				new PKCS8PrivateKeyEncoder()
				);
	}
	
	/**
	 * Passes the parts through unchecked, and the KeyGenerator constructor stores them as given.
	 */
	public static KeyGenerator create(
			IKeyCreator keyCreator,
			IPrivateKeyCipher privateKeyCipher,
			IPublicKeyEncoder publicKeyEncoder,
			IPrivateKeyEncoder privateKeyEncoder
			){
		return new KeyGenerator(
				keyCreator,
				privateKeyCipher,
				publicKeyEncoder,
				privateKeyEncoder
				);
	}
}
