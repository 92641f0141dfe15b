/*
 * Collects fixed values shared by the encryption code: cipher names, a provider name, buffer
 * sizes, header lengths, a public-key limit and mode flags.
 */
package com.solmeno.mfx.encryption.Utils;

public class Constants {

	/**
	 * One 1024-bit RSA block is 128 bytes, and 117 leaves room for the 11 bytes that PKCS#1 v1.5
	 * padding adds.
	 */
	public final static int RSA_ENCRYPT_BUFFER_SIZE = 117;
	public final static int RSA_DECRYPT_BUFFER_SIZE = 128;
	public final static String FILE_ENCRYPTED_EXTENSION = ".encrypted";
	public final static String PROVIDER_NAME = "CryptixCrypto";
	

	public static final int AES_ENCRYPTED_BUFFER_SIZE = 4096;
	/**
	 * 4112 is 4096 plus one 16-byte AES block, the most that PKCS5 padding can add to a 4096-byte
	 * chunk.
	 */
	public static final int AES_DECRYPTED_BUFFER_SIZE = 4112;

	public static final String RSA_CIPHER_NAME = "RSA/ECB/PKCS#1";
	public static final String AES_CIPHER_NAME = "AES/CBC/PKCS5Padding";

	public static final int ZIP_BUFFER_SIZE = 4096;
	public static final String TEMP_FILE_EXTENSION = ".tmp";
	public static final int MAX_PUBLIC_KEYS_NUMBER = 99;

	public static final int HEADER_MIN_LENGTH = 208;

	public static final int HEADER_PUBLIC_KEY_LENGTH = 152;

	public static final int ENCRYPT_MODE = 0;
	public static final int DECRYPT_MODE = 1;	
}
