package com.solmeno.mfx.keymanagement.generation.privatekeycipher.aes;

import com.solmeno.mfx.keymanagement.KeyException;
import com.solmeno.mfx.keymanagement.generation.IPrivateKeyCipher;

import java.security.Key;

import javax.crypto.spec.IvParameterSpec;

public class AESPrivateKeyCipher implements IPrivateKeyCipher {

	/**
	 * Name of the Cryptix provider
	 */
	public static final String PROVIDER_NAME = "CryptixCrypto";
	// static AES cipher name used by the cryptix provider
	public static final String AES_CIPHER_NAME = "AES/CBC/PKCS#7";

	private String plainText;

	// if true the key is derived from plainText, else plainText is used as the key
	private boolean encKey;

	/**
	 * custom constructor
	 */
	public AESPrivateKeyCipher(String _plainText) {
		this.plainText = _plainText;
		this.encKey = true;
	}

	/**
	 * custom constructor
	 */
	public AESPrivateKeyCipher(String _plainText, boolean _encKey) {
		this.plainText = _plainText;
		this.encKey = _encKey;
	}

	public byte[] encrypt(byte[] _key) throws KeyException {
		// create an all-zero IV
		byte[] iv = new byte[16];

		try {
			IvParameterSpec ivspec = new IvParameterSpec(iv);
			
			String encKeyStr = this.plainText;
			if (this.encKey) {
				encKeyStr = getEncryptionKey();
			}

			// getBytes uses the platform default charset, so encryption and decryption need the
			// same default charset to derive the same key.
			Key key = create_aes_key(encKeyStr.getBytes(), 0, encKeyStr
					.length());

			Cipher aesCipher = getAESCipher();
			aesCipher.init(Cipher.ENCRYPT_MODE, key, ivspec,
					"autoweb");

			return aesCipher.doFinal(_key);

		} catch (Exception e) {
			e.printStackTrace();
			throw new KeyException("Could not AES Encrypt KEY");
		}

	}

	public byte[] decrypt(byte[] _key) throws KeyException {

		// create an all-zero IV
		byte[] iv = new byte[16];

		try {
			IvParameterSpec ivspec = new IvParameterSpec(iv);
			String encKeyStr = this.plainText;
			if (this.encKey) {
				encKeyStr = getEncryptionKey();
				
			}
			Key key = create_aes_key(encKeyStr.getBytes(), 0, encKeyStr
					.length());

			Cipher aesCipher = getAESCipher();
			aesCipher.init(Cipher.DECRYPT_MODE, key, ivspec,
					"autoweb");

			return aesCipher.doFinal(_key);
		} catch (Exception e) {
			e.printStackTrace();
			throw new KeyException("Could not AES Encrypt KEY");
		}
	}

	/*
	 * get an instance of the AES cipher object from the cryptix symmetric
	 * provider.
	 */
	public Cipher getAESCipher() throws Exception {
		// Cipher.getInstance ignores the provider name and maps this name to a JSAFE
		// AES/CBC/PKCS5Padding cipher.
		return Cipher.getInstance(AES_CIPHER_NAME, PROVIDER_NAME);
	}

	/*
	 * Creates a secret key from a user supplied (or generated) passphrase. The
	 * resulting key is 16 or 32 bytes long. Any characters after the first 32
	 * are ignored. If the passphrase is less than 16 characters, then it is
	 * copied repeatedly until 16 bytes are filled.
	 * 
	 * @param keyBytes the passphrase of at least one byte
	 * 
	 * @param offset is the beginning character offset from the passphrase
	 * 
	 * @param length is the number of characters to use for the encryption
	 * key
	 */
	public Key create_aes_key(byte[] keyBytes, int offset, int length) {
		byte[] aesKeyBytes;

		// An empty passphrase ends here, so with encKey set an empty plainText fails encryption
		// with a KeyException.
		if (length <= 0)
			throw new IllegalArgumentException("length must be positive");
		// Lengths of 16 to 31 are cut to 16. For example, 20 characters use only the first 16.
		if (length >= 32)
			length = 32;
		else if (length >= 16)
			length = 16;

		// The key length is either 16 or 32 bytes.
		aesKeyBytes = new byte[length < 32 ? 16 : 32];

		// keyBytes must hold offset + length bytes, otherwise arraycopy throws.
		System.arraycopy(keyBytes, offset, aesKeyBytes, 0, length);

		// The copy reads bytes that are already filled, so short input repeats. For example,
		// "abcde" becomes "abcdeabcdeabcdea". For a length of 16 or more, the loop does not run.
		for (int i = length; i < 16; i++)
			aesKeyBytes[i] = aesKeyBytes[i - length];

		return new SecretKeySpec(aesKeyBytes, "AES");
	}

	/*
	 * Builds the key string by appending each character of plainText
	 * followed by its successor (wrapping around to the first character).
	 * 
	 * @return a string twice the length of plainText.
	 */
	public String getEncryptionKey() throws Exception {
		// For example, "abc" gives "abbcca". A single character c gives "cc", and empty text gives
		// "".
		String retStr = "";
		int textLen = this.plainText.length();

		for (int i = 0; i < textLen; i++) {
			if (i < (textLen - 1)) {
				retStr = retStr + this.plainText.charAt(i)
						+ this.plainText.charAt(i + 1);
			} else {
				retStr = retStr + this.plainText.charAt(i)
						+ this.plainText.charAt(0);
			}

		}

		return retStr;
	}

}
