package com.solmeno.mfx.keymanagement.keystore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;

/**
 * Each key is one file in KEY_DIR named by its ID plus ".key", with PRIVATE_KEY_PREFIX in front
 * for private keys, so a public and a private key may share an ID.
 */
public class FileLocalKeyStore implements KeyStore{

	private String KEY_DIR;
	private String PRIVATE_KEY_PREFIX;
	
	/**
	 * Constructor for the class
	 * Initializes the default key dir and filename prefixes
	 */
	public FileLocalKeyStore() {
		// Default layout: keys live in an "MFXKey" directory under the user's home directory.
		this.KEY_DIR = System.getProperties().getProperty("user.home") + "/MFXKey";
		this.PRIVATE_KEY_PREFIX = "NgpPrivate";
	}
	/**
	 * Constructor for the class
	 * Initializes the KEY_DIR with the passed string
	 * @param key_dir the new key storage directory
	 */
	public FileLocalKeyStore(String key_dir) {
		this.KEY_DIR = key_dir;
		this.PRIVATE_KEY_PREFIX = "NgpPrivate";
	}
	/**
	 * Constructor for the class
	 * Initializes the class with the passed in strings
	 * @param key_dir the new key storage directory
	 * @param private_key_prefix private key prefix for the file name
	 */
	public FileLocalKeyStore(String key_dir, String private_key_prefix) {
		this.KEY_DIR = key_dir;
		this.PRIVATE_KEY_PREFIX = private_key_prefix;
	}
	
	/**
	 * Stores the given key in a file with the identifier keyID
	 * If the key is for the private key, prefixes the name with PRIVATE_KEY_PREFIX
	 * Otherwise, only the given name is used
	 */
	@Override
	public void store(String keyID, byte[] encryptedKey, boolean isPrivate) throws KeyStoreException {
		
		// A null key is rejected here; the key ID itself is checked only by resolveKeyFile.
		if(encryptedKey == null){
			throw new KeyStoreException("Invalid Key File Name");
		}
		
		// Example: keyID "abc" gives "NgpPrivateabc.key" when private under the default prefix,
		// and "abc.key" otherwise.
		if(isPrivate) //set private key prefix if passing in PrivateKey
			createKeyFile(PRIVATE_KEY_PREFIX + keyID + ".key",encryptedKey);
		else
			createKeyFile(keyID + ".key",encryptedKey);
	
	}

	/**
	 * Gets a key from a previously stored file using its identifier keyID
	 * If the key being retrieved is a private key, prefixes the name with PRIVATE_KEY_PREFIX
	 * Otherwise, only the given keyID is used
	 */
	@Override
	public byte[] get(String keyID, boolean isPrivate) throws KeyStoreException {
		// Blank IDs are refused so that no bare ".key" or prefix-only name is read.
		if(StringUtils.isBlank(keyID)){
			throw new KeyStoreException("Invalid Key File Name");
		}
		
		if(isPrivate)
			return readKeyFile(PRIVATE_KEY_PREFIX + keyID + ".key");
		else
			return readKeyFile(keyID + ".key");
	}

	/**
	 * Deletes the key stored with the identifier keyID
	 * If the key being retrieved is a private key, prefixes the name with PRIVATE_KEY_PREFIX
	 * Otherwise, only the given keyID is used
	 */
	@Override
	public void delete(String keyID, boolean isPrivate) throws KeyStoreException {
		if(StringUtils.isBlank(keyID)){
			throw new KeyStoreException("Invalid Key File Name");
		}
		
		if(isPrivate)
			deleteKeyFile(PRIVATE_KEY_PREFIX + keyID + ".key");
		else
			deleteKeyFile(keyID + ".key");
		
	}

	/**
	 * Creates a new key file in the default location (KEY_DIR) using the given name and encrypted key
	 * Errors during file creation or writing are printed and raised as KeyStoreException
	 * @param keyFileName the identifier for the generated file
	 * @param encryptedKey byte array for the written key
	 */
	private void createKeyFile(String keyFileName, byte[] encryptedKey) throws KeyStoreException{
		// Resolving first means a name that escapes KEY_DIR throws before any directory or file is
		// created.
		File targetFile = resolveKeyFile(keyFileName);
		FileOutputStream encryptedWithEncKeyFile = null;
		try{
			// creating key directory
			File keyDir = new File(KEY_DIR);
			if(!keyDir.exists()){
				// mkdir makes only the last directory level, so the parent of KEY_DIR must already
				// exist.
				keyDir.mkdir();
			}
			// generating enc/key file
			encryptedWithEncKeyFile = new FileOutputStream(targetFile);
			encryptedWithEncKeyFile.write(encryptedKey);
		}catch(Exception e){
			System.out.println(e.getMessage());
			throw new KeyStoreException("Could not write Key: " + targetFile.getPath());
		}finally{
			if(encryptedWithEncKeyFile != null){
				try {
					encryptedWithEncKeyFile.flush();
					encryptedWithEncKeyFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private byte[] readKeyFile(String keyFileName) throws KeyStoreException{
		String filePath = KEY_DIR+"/"+keyFileName;
		File keyFile = resolveKeyFile(keyFileName);
		if(keyFile.exists()){
			try (FileInputStream encryptedWithEncKeyFile = new FileInputStream(keyFile)) {
				// The buffer is sized from the file length and filled with one read; the cast to
				// int limits files to Integer.MAX_VALUE bytes.
				byte[] encryptedKey = new byte[(int)keyFile.length()];
				encryptedWithEncKeyFile.read(encryptedKey);
				return encryptedKey;
			} catch (IOException e) {
				e.printStackTrace();
				throw new KeyStoreException("Error Reading Key: " + filePath);
			}
		}
		throw new KeyStoreException("Key Not Found: "+filePath);
	}

	private void deleteKeyFile(String keyFileName) throws KeyStoreException{
		String filePath = KEY_DIR+"/"+keyFileName;
		File keyFile = resolveKeyFile(keyFileName);
		// A missing file is reported as not found rather than ignored, so deleting twice throws
		// the second time.
		if(keyFile != null && keyFile.exists()){
			if(!keyFile.delete()){
				throw new KeyStoreException("Key " + filePath + " could not be deleted");
			}
		}else{
			throw new KeyStoreException("Key Not Found: "+filePath);
		}
	}

	/**
	 * Guards against path traversal: after normalizing, the target must lie strictly inside
	 * KEY_DIR, so names such as "../x" or one resolving to KEY_DIR itself are refused.
	 */
	private File resolveKeyFile(String keyFileName) throws KeyStoreException{
		String filePath = KEY_DIR+"/"+keyFileName;
		try {
			Path base = new File(KEY_DIR + "/").toPath().toAbsolutePath().normalize();
			Path target = new File(filePath).toPath().toAbsolutePath().normalize();
			if(!target.startsWith(base) || target.equals(base)){
				throw new KeyStoreException("Invalid Key File Name");
			}
		} catch (InvalidPathException e) {
			// Characters the file system cannot represent in a path are reported the same way as
			// an out-of-directory name.
			throw new KeyStoreException("Invalid Key File Name");
		}
		return new File(filePath);
	}

}
