package com.solmeno.mfx.keymanagement.keystore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

/**
 * Wraps a java.security.KeyStore file that is loaded from and written back to disk on every store,
 * get and delete call.
 */
public class JAVALocalKeyStore implements KeyStore {

	/**
	 * Defaults to the user's home directory; only the four-argument constructor replaces it.
	 */
	private String STORE_DIR = System.getProperties().getProperty("user.home");
	private String STORE_NAME;
	private String STORE_PASS;
	private String STORE_TYPE;
	private java.security.KeyStore keyStore;

	/**
	 * Constructor for the class
	 * Uses the default store type (JCEKS)
	 * @param store_name the file name for the keystore
	 * @param store_pass the password for accessing the key store
	 * @throws KeyStoreException if key store is not found
	 */
	public JAVALocalKeyStore(String store_name, String store_pass) throws KeyStoreException {

		this.STORE_TYPE = "JCEKS";
		this.STORE_NAME = store_name;
		this.STORE_PASS = store_pass;

		try {
			this.keyStore = java.security.KeyStore.getInstance(STORE_TYPE);
		} catch (java.security.KeyStoreException e) {
			e.printStackTrace();
			throw new KeyStoreException("Invalid Key Store Type: " + STORE_TYPE);
		}

		// The path is joined with a backslash, so this layout matches Windows paths.
		File keyStoreFile = new File(STORE_DIR + "\\" + STORE_NAME);

		// Unlike the four-argument constructor, the two- and three-argument constructors require
		// the store file to exist already.
		if (!keyStoreFile.exists()) {
			throw new KeyStoreException("Key Store not found");
		}

	}
	/**
	 * Constructor that initializes with the given store type
	 * @param store_name the file name for the keystore
	 * @param store_type the type of store being used (JCEKS,JKS,PKCS11,PKCS12)
	 * @param store_pass the password for accessing the key store
	 * @throws KeyStoreException if key store is not found
	 */
	public JAVALocalKeyStore(String store_name, String store_type, String store_pass) throws KeyStoreException {

		this.STORE_TYPE = store_type;
		this.STORE_NAME = store_name;
		this.STORE_PASS = store_pass;

		try {
			this.keyStore = java.security.KeyStore.getInstance(STORE_TYPE);
		} catch (java.security.KeyStoreException e) {
			e.printStackTrace();
			throw new KeyStoreException("Invalid Key Store Type: " + STORE_TYPE);
		}

		File keyStoreFile = new File(STORE_DIR + "\\" + STORE_NAME);

		if (!keyStoreFile.exists()) {
			throw new KeyStoreException("Key Store not found");
		}
	}
	/**
	 * Constructor that initializes the class with user-defined variables
	 * @param store_name the file name for the keystore
	 * @param store_dir the directory where the keystore is located
	 * @param store_type the type of store being used (JCEKS,JKS,PKCS11,PKCS12)
	 * @param store_pass the password for accessing the key store
	 * @throws KeyStoreException if the store type is not supported
	 */
	public JAVALocalKeyStore(String store_name, String store_dir, String store_type, String store_pass) throws KeyStoreException {

		this.STORE_TYPE = store_type;
		this.STORE_NAME = store_name;
		this.STORE_PASS = store_pass;
		this.STORE_DIR = store_dir;

		try {
			this.keyStore = java.security.KeyStore.getInstance(STORE_TYPE);
		} catch (java.security.KeyStoreException e) {
			e.printStackTrace();
			throw new KeyStoreException("Invalid Key Store Type: " + STORE_TYPE);
		}

	}

	/**
	 * Stores the given key in the key store under the identifier alias
	 * Does not check the privacy variable
	 */
	@Override
	public void store(String alias, byte[] encryptedKey, boolean isPrivate) throws KeyStoreException {
		
		char[] password = STORE_PASS.toCharArray();

		try {
			File keyStoreFile = new File(STORE_DIR + "\\" + STORE_NAME);

			// The whole store is reloaded first so that entries written by others are kept when
			// the file is rewritten below.
			try (FileInputStream fis = new FileInputStream(keyStoreFile)) {
				this.keyStore.load(fis, password);
			}

			// The bytes are stored as an already protected key entry with no certificate chain.
			this.keyStore.setKeyEntry(alias, encryptedKey, null);

			// Rewriting the file with the same password persists the change; a failure at any step
			// is printed and raised as KeyStoreException.
			try (FileOutputStream fos = new FileOutputStream(STORE_DIR + "\\" + STORE_NAME)) {
				this.keyStore.store(fos, password);
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw new KeyStoreException("Could not store key " + alias + ": " + e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new KeyStoreException("Could not store key " + alias + ": " + e.getMessage());
		} catch (CertificateException e) {
			e.printStackTrace();
			throw new KeyStoreException("Could not store key " + alias + ": " + e.getMessage());
		} catch (java.security.KeyStoreException e) {
			e.printStackTrace();
			throw new KeyStoreException("Could not store key " + alias + ": " + e.getMessage());
		}

	}
	/**
	 * Retrieves the stored key using the given identifier
	 * Currently always returns a blank array
	 * Does not check the privacy variable
	 */
	@Override
	public byte[] get(String alias, boolean isPrivate) throws KeyStoreException {
		
		char[] password = STORE_PASS.toCharArray();

		try {
			File keyStoreFile = new File(STORE_DIR + "\\" + STORE_NAME);

			try (FileInputStream fis = new FileInputStream(keyStoreFile)) {
				this.keyStore.load(fis, password);
			}

			// The entry is fetched without a protection parameter and its value is discarded.
			this.keyStore.getEntry(alias, null);

			try (FileOutputStream fos = new FileOutputStream(STORE_DIR + "\\" + STORE_NAME)) {
				this.keyStore.store(fos, password);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (UnrecoverableEntryException e) {
			e.printStackTrace();
		} catch (java.security.KeyStoreException e) {
			e.printStackTrace();
		}
		
		return new byte[0];
	}

	/**
	 * Deletes a stored key store entry using the given identifier
	 * Does not check the privacy variable
	 */
	@Override
	public void delete(String alias, boolean isPrivate) throws KeyStoreException {
		char[] password = STORE_PASS.toCharArray();

		try {
			File keyStoreFile = new File(STORE_DIR + "\\" + STORE_NAME);

			try (FileInputStream fis = new FileInputStream(keyStoreFile)) {
				this.keyStore.load(fis, password);
			}

			// Deleting an alias that does not exist does not throw.
			this.keyStore.deleteEntry(alias);

			try (FileOutputStream fos = new FileOutputStream(STORE_DIR + "\\" + STORE_NAME)) {
				this.keyStore.store(fos, password);
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw new KeyStoreException("Could not delete key " + alias + ": " + e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new KeyStoreException("Could not delete key " + alias + ": " + e.getMessage());
		} catch (CertificateException e) {
			e.printStackTrace();
			throw new KeyStoreException("Could not delete key " + alias + ": " + e.getMessage());
		} catch (java.security.KeyStoreException e) {
			e.printStackTrace();
			throw new KeyStoreException("Could not delete key " + alias + ": " + e.getMessage());
		}
	}

}
