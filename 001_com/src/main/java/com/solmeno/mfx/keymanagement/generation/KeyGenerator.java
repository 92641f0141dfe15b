package com.solmeno.mfx.keymanagement.generation;

import com.solmeno.mfx.keymanagement.KeyException;
import com.solmeno.mfx.keymanagement.KeyPair;
import com.solmeno.mfx.keymanagement.generation.privatekeycipher.aes.AESPrivateKeyCipher;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Builds public and private key records with a 32-byte header and encrypts the private one in two
 * layers.
 */
public class KeyGenerator {
	IKeyCreator keyCreator;
	IPrivateKeyCipher privateKeyCipher;
	IPublicKeyEncoder publicKeyEncoder;
	IPrivateKeyEncoder privateKeyEncoder;
	
	public KeyGenerator(
			IKeyCreator keyCreator,
			IPrivateKeyCipher privateKeyCipher,
			IPublicKeyEncoder publicKeyEncoder,
			IPrivateKeyEncoder privateKeyEncoder		
			) {
		this.keyCreator = keyCreator;
		this.privateKeyCipher = privateKeyCipher;
		this.publicKeyEncoder = publicKeyEncoder;
		this.privateKeyEncoder = privateKeyEncoder;
	}
	
	/**
	 * 
	 * Generate new Key Pair
	 * @param keyInfo
	 * @param keyOptions
	 * @return
	 * @throws KeyException
	 */
	public KeyPair generateNewKeyPair(KeyInfo keyInfo , KeyOptions keyOptions) throws KeyException {
		keyCreator.generatePair();
		PublicKey publicKey = keyCreator.getPublicKey();
		PrivateKey privateKey = keyCreator.getPrivateKey();

		byte[] publicKeyEncoded = publicKeyEncoder.encode(publicKey);
		byte[] privateKeyEncoded = privateKeyEncoder.encode(privateKey);
		
		// Header layout: total length at 0, record version at 2, cookie at 4, software version at
		// 8, key version at 10, creation date at 12, key ID at 16 to 31, key bytes from 32.
		byte[] privateKeyMeta = new byte[32 + privateKeyEncoded.length] ;
		if ( keyOptions.addTotalLength() ) {
			// The length is cast to short, so records longer than 32767 bytes wrap.
			EncryptionUtil.short_to_big_endian( (short) privateKeyMeta.length , privateKeyMeta, 0);
		}
		// Fields whose value is zero or negative stay zero in the header.
		if (keyOptions.getRecordVersion() >  0 ) {
			EncryptionUtil.short_to_big_endian( keyOptions.getRecordVersion() , privateKeyMeta, 2);
			}
		if (keyOptions.getCookie() != 0 ) {
			EncryptionUtil.int_to_big_endian(keyOptions.getCookie() , privateKeyMeta, 4);
		}
		if ( keyOptions.getSoftwareVersion() > 0) {
			EncryptionUtil.short_to_big_endian( keyOptions.getSoftwareVersion() , privateKeyMeta, 8);	
		}
		if ( keyOptions.getKeyVersion() > 0) {
			EncryptionUtil.short_to_big_endian( keyOptions.getKeyVersion() , privateKeyMeta, 10);	
		}
		if (keyOptions.getCreationDate() != 0 ) {
			EncryptionUtil.int_to_big_endian(keyOptions.getCreationDate() , privateKeyMeta, 12);
			}
			
		EncryptionUtil.put_key_id(keyInfo.getKeyID(), privateKeyMeta, 16);
		System.arraycopy(privateKeyEncoded, 0, privateKeyMeta, 32, privateKeyEncoded.length);
				
		byte[] publicKeyMeta = new byte[32+publicKeyEncoded.length] ;
		if ( keyOptions.addTotalLength() ) {
			EncryptionUtil.short_to_big_endian( (short) publicKeyMeta.length , publicKeyMeta, 0);	
		}	
		// Copies bytes 2 to 31, so the public header matches the private one except for its own
		// length.
		System.arraycopy(privateKeyMeta, 2, publicKeyMeta, 2, 30);
		System.arraycopy(publicKeyEncoded, 0, publicKeyMeta, 32, publicKeyEncoded.length);
		
		
		com.solmeno.mfx.keymanagement.PublicKey _publicKey = new com.solmeno.mfx.keymanagement.PublicKey( keyInfo.getKeyID() , publicKeyMeta,  HexEncode(publicKeyMeta), keyOptions);
	
        // Private Key Encryption
		// Layer one uses the upper-cased key ID, layer two uses the factory's cipher; decrypt in
		// reverse order.
		byte[] privateKeyEncryptL1 = encryptPrivateKeyL1(keyInfo.getKeyID(), privateKeyMeta);		
        byte[] privateKeyEncryptL2 = encryptPrivateKeyL2(keyInfo.getKeyID(), privateKeyEncryptL1);
        // The record keeps the plain header plus key, its hex form and the ciphertext.
        com.solmeno.mfx.keymanagement.PrivateKey _privateKey = new com.solmeno.mfx.keymanagement.PrivateKey( keyInfo.getKeyID() , privateKeyMeta, HexEncode(privateKeyMeta) , privateKeyEncryptL2 , keyOptions);
 
        KeyPair keyPair = new KeyPair(_privateKey, _publicKey);
        return keyPair;
	}
  
	/**
	 * 
	 * Encode to Hex encoded String
	 * @param _key
	 * @return
	 */
	public String HexEncode(byte[] _key){
		return Hex.encodeHexString( _key );		 
	}
    
	/**
	 * 
	 * Decode from Hex Encoded String
	 * @param _key
	 * @return
	 * @throws KeyException 
	 */
	public byte[] HexDecode(String _key) throws KeyException {
		 // Odd-length or non-hex input becomes a KeyException.
		 byte[] hexToBytes;
		try {
			hexToBytes = Hex.decodeHex(_key.toCharArray());
		} catch (DecoderException e) {		
			e.printStackTrace();
			throw new KeyException("Could not HEX Decode");
		}
		 return hexToBytes;
	}
	
	/**
	 * 
	 * First level Encryption for the Private Key
	 * @param keyID
	 * @param _key
	 * @return
	 * @throws KeyException
	 */
	public byte[] encryptPrivateKeyL1(String keyID , byte[] _key) throws KeyException{
		// The ID is upper-cased, so IDs differing only in case give the same layer-one cipher.
		AESPrivateKeyCipher aesPrivateKeyCipher = new AESPrivateKeyCipher(keyID.toUpperCase(), false );		
		return aesPrivateKeyCipher.encrypt(_key);	
		
	}
	
	/**
	 * 
	 * Decrypt Private Key L1
	 * @param keyID
	 * @param _key
	 * @return
	 * @throws KeyException
	 */
	public byte[] decryptPrivateKeyL1(String keyID , byte[] _key) throws KeyException{
		AESPrivateKeyCipher aesPrivateKeyCipher = new AESPrivateKeyCipher(keyID.toUpperCase(), false );		
		return aesPrivateKeyCipher.decrypt(_key);			
	}
	
	
	
	/**
	 * 
	 * Encrypt Private Key L2
	 * @param keyID
	 * @param _key
	 * @return
	 * @throws KeyException 
	 */
	public byte[] encryptPrivateKeyL2(String keyID , byte[] _key) throws KeyException {
		// keyID is unused; the cipher fixed at construction decides the result.
		return privateKeyCipher.encrypt(_key);	
		
	}
	
	/**
	 * 
	 * Decrypt Private Key L2
	 * @param keyID
	 * @param _key
	 * @return
	 * @throws KeyException 
	 */
	public byte[] decryptPrivateKeyL2(String keyID, byte[] _key) throws KeyException {	
		return privateKeyCipher.decrypt(_key);		
	}
	
	/**
	 * 
	 * Decode Private Key
	 * @param encodedPrivateKey
	 * @return
	 * @throws KeyException
	 */
	public PrivateKey deCodePrivateKey(byte[] encodedPrivateKey) throws KeyException {
		return privateKeyEncoder.decode(encodedPrivateKey);
	}
	
	/**
	 * 
	 * Decode Public Key
	 * @param encodedPublicKey
	 * @return
	 * @throws KeyException
	 */
	public PublicKey deCodePublicKey(byte[] encodedPublicKey) throws KeyException {
		return publicKeyEncoder.decode(encodedPublicKey);
		
	}
	
	
}
