/*
 * Converts RSA public keys to X.509-encoded bytes and back, wrapping spec failures in KeyException
 * with the cause's message. Encoding goes through a KeyFactory bound to the Cryptix provider,
 * while decoding asks for any installed provider's RSA factory.
 */
package com.solmeno.mfx.keymanagement.generation.publickeyencoder.x509;

import com.solmeno.mfx.keymanagement.KeyException;
import com.solmeno.mfx.keymanagement.generation.IPublicKeyEncoder;
import com.solmeno.mfx.keymanagement.generation.common.cryptix.jce.provider.CryptixCrypto;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class X509PublicKeyEncoder implements IPublicKeyEncoder{

	private static final String PROVIDER_NAME = "CryptixCrypto";
	private KeyFactory rsaFactory;
	
	public X509PublicKeyEncoder() throws Exception {
		// The provider must be registered first, because the named lookup below throws if no
		// provider by that name is installed.
		Security.addProvider(new CryptixCrypto());
		rsaFactory = KeyFactory.getInstance("RSA", PROVIDER_NAME);
	}
	
	@Override
	public byte[] encode(PublicKey key) throws KeyException {
		X509EncodedKeySpec spec;
		try {
			spec = rsaFactory.getKeySpec(key, X509EncodedKeySpec.class);
			return spec.getEncoded();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			throw new KeyException(e.getMessage());
		} 
	}

	@Override
	public PublicKey decode(byte[] key) throws KeyException {
		try {
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(key);
			// Not pinned to a provider, so the platform's provider order decides which RSA
			// implementation parses the bytes.
			KeyFactory kf = KeyFactory.getInstance("RSA");
			return kf.generatePublic(keySpec);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new KeyException(e.getMessage());
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			throw new KeyException(e.getMessage());
		}
	}

}
