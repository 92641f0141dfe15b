package com.solmeno.mfx.keymanagement.keystore;

/**
 * Store for encrypted key bytes addressed by an ID, with a flag for private keys.
 */
public interface KeyStore {
	
	/**
	 * store the key.
	 * @param keyID key identifier.
	 * @param encryptedKey key to be stored.
	 * @param isPrivate True if saving a private key.
	 * @throws KeyStoreException if the key cannot be stored
	 */
	public void store (String keyID, byte[] encryptedKey, boolean isPrivate) throws KeyStoreException;
	
	/**
	 * get the key.
	 * @return Encrypted version of the key.
	 */
	public byte[] get (String keyID, boolean isPrivate) throws KeyStoreException;
	
	
	/**
	 * Delete the key
	 * @throws KeyStoreException if the key cannot be deleted
	 */
	public void delete(String keyID, boolean isPrivate) throws KeyStoreException;

}
