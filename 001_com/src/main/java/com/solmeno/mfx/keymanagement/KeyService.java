package com.solmeno.mfx.keymanagement;

import com.solmeno.mfx.keymanagement.generation.EncryptionUtil;
import com.solmeno.mfx.keymanagement.generation.KeyGenerationFactory;
import com.solmeno.mfx.keymanagement.generation.KeyGenerator;
import com.solmeno.mfx.keymanagement.generation.KeyInfo;
import com.solmeno.mfx.keymanagement.generation.KeyOptions;
import com.solmeno.mfx.keymanagement.keystore.KeyStore;
import com.solmeno.mfx.keymanagement.keystore.KeyStoreException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class KeyService {

	public static String STORE_PUBLIC_KEY = "STORE PUBLIC KEY";
	public static String STORE_PRIVATE_KEY = "STORE PRIVATE KEY";
	public static String STORE_BOTH = "STORE BOTH";
	
	
	/**
	 * This method will create a key pair information but won't store any key into a key store
	 * @param passPhrase  The passphrase to create the key pair
	 * @param keyInfo The key information such as the keyID and other metadata
	 * @param keyOptions The key options such as cookies...
	 * @return The KeyPair object
	 * @throws KeyException If the key could not be created
	 */
	public KeyPair create(String passPhrase, KeyInfo keyInfo, KeyOptions keyOptions) throws KeyException, KeyStoreException {
		
		// Pass phrase is checked but not handed to the generator.
		if (StringUtils.isBlank(passPhrase)) throw new KeyException("Invalid Pass Phrase");
		if (keyInfo == null) throw new KeyException("Invalid Key Info");
		if (keyOptions == null) throw new KeyException("Invalid Key Options");
	
		KeyGenerator keyGenerator;
		try {
			keyGenerator = KeyGenerationFactory.createDefault(keyInfo);
		} catch (Exception e) {
			e.printStackTrace();
			throw new KeyException("Invalid Key Generator");
		}
		
		
		KeyPair keyPair = keyGenerator.generateNewKeyPair(keyInfo, keyOptions);
		
		
		return keyPair;
	}
	
	
	/**
	 * This method will create a key pair information but can also store the private key into the local Key Store 
	 * and the public key into the remote Key Store
	 * @param passPhrase  The passphrase to create the key pair
	 * @param keyInfo The key information such as the keyID and other metadata
	 * @param keyOptions The key options such as cookies...
	 * @param localKeyStore The local KeyStore to store the private key
	 * @param remoteKeyStore The remote KeyStore where to store the public key
	 * @return The KeyPair object
	 * @throws KeyException If the key could not be created
	 * @throws KeyStoreException If the local key store is invalid or the keys could not be stored
	 */
	public KeyPair create(String passPhrase, KeyInfo keyInfo, KeyOptions keyOptions, KeyStore localKeyStore, KeyStore remoteKeyStore) throws KeyException, KeyStoreException {
		
		if (StringUtils.isBlank(passPhrase)) throw new KeyException("Invalid Pass Phrase");
		if (keyInfo == null) throw new KeyException("Invalid Key Info");
		if (keyOptions == null) throw new KeyException("Invalid Key Options");
		if (localKeyStore == null) throw new KeyStoreException("Invalid Local Key Store");
		
		
		KeyGenerator keyGenerator;
		try {
			keyGenerator = KeyGenerationFactory.createDefault(keyInfo);
		} catch (Exception e) {
			e.printStackTrace();
			throw new KeyException("Invalid Key Generator");
		}
		
		KeyPair keyPair = keyGenerator.generateNewKeyPair(keyInfo, keyOptions);
		
		// The public key goes to the remote store and the private key to the local one; note the
		// argument order differs from this method's parameters.
		storeKeyPair(keyPair, remoteKeyStore, localKeyStore, STORE_BOTH);
		
		return keyPair;
	}
	
	/**
	 * This method will store either the public key or private key
	 * @param keyPair The key pair to store the private and public key
	 * @param publicKeyStore The store for the Public Key
	 * @param privateKeyStore The store for the Private Key
	 * @param storeOption Which keys of the pair to store
	 * @throws KeyException If the key could not be stored
	 * @throws KeyStoreException If the key store is not available
	 */
	public void storeKeyPair(KeyPair keyPair, KeyStore publicKeyStore, KeyStore privateKeyStore, String storeOption) throws KeyException, KeyStoreException {
		
		if (keyPair == null) throw new KeyException("Invalid Key Pair");
		PublicKey publicKey = null;
		PrivateKey privateKey = null;
		
		// An option that matches none of the three constants stores nothing and raises no error.
		if (storeOption.equals(STORE_PUBLIC_KEY)) {
			publicKey = keyPair.getPublicKey();
		}
		else if (storeOption.equals(STORE_PRIVATE_KEY)) {
			privateKey = keyPair.getPrivateKey();
		}
		else if (storeOption.equals(STORE_BOTH)) {
			publicKey = keyPair.getPublicKey();
			privateKey = keyPair.getPrivateKey();
		}
		
		// The private key is stored before the public one, so if the private store fails the
		// public key is not written.
		if (privateKey != null) {
			System.out.println("************ Storing Private Key to Local Store");
			storeKey(privateKey, privateKeyStore, false);
		}
		if (publicKey != null) {
			System.out.println("************ Storing Public Key to Remote Store");
			storeKey(publicKey, publicKeyStore, true);
		}
		
	}
	
	
	
	
	/**
	 * This method will store the public key inside the store
	 * @param publicKey The key to store
	 * @param publicKeyStore The store to store the key
	 * @param useHex True if the key will be stored hex-encoded, false otherwise
	 * @throws KeyException If the key could not be stored
	 * @throws KeyStoreException If the key store is not available
	 */
	public void storeKey(PublicKey publicKey, KeyStore publicKeyStore, boolean useHex) throws KeyException, KeyStoreException {
		if (publicKey==null) throw new KeyException("Invalid Public Key");
		if (publicKeyStore == null) throw new KeyStoreException("Invalid Key Store");
		byte[] finalKey = publicKey.getEncodedKey(); 
		if (useHex) {
			// In hex mode the store receives the hex string's bytes in the platform default
			// charset, not the raw key bytes.
			finalKey = publicKey.getHexEncodedKey().getBytes();
		}
		// The false flag marks this entry as a public key; storeKey for private keys passes true,
		// and getKey and delete use the same flag to pick the entry.
		publicKeyStore.store(publicKey.getKeyID(), finalKey, false);
	}
	
	/**
	 * This method will store the private key, prefixed with its key ID
	 * @param privateKey The key to store
	 * @param privateKeyStore The store for the Private Key
	 * @param useHex True if the key will be stored hex-encoded, false otherwise
	 * @throws KeyException If the key could not be stored
	 * @throws KeyStoreException If the key store is not available
	 */
	public void storeKey(PrivateKey privateKey, KeyStore privateKeyStore, boolean useHex) throws KeyException, KeyStoreException {
		if (privateKey==null) throw new KeyException("Invalid Private Key");
		if (privateKeyStore == null) throw new KeyStoreException("Invalid Key Store");
		
		byte[] preFinalPrivateKey;
		
		if (useHex) {
			// The hex field of a restored or imported key holds L2-encrypted bytes, while getKey
			// reads hex as the plain record, so the record itself is hex encoded here.
			preFinalPrivateKey = Hex.encodeHexString(privateKey.getEncodedKey()).getBytes();
		}
		else {
			preFinalPrivateKey = privateKey.getEncryptedKey();
		}

		// Stored layout is key ID bytes followed by the key bytes; getKey and createPrivateKey
		// strip the same number of leading bytes.
		byte[] keyIDArray = privateKey.getKeyID().getBytes(); 		
		byte[] finalPrivateKey = new byte[preFinalPrivateKey.length + keyIDArray.length];

		System.arraycopy(keyIDArray, 0, finalPrivateKey, 0, keyIDArray.length);
		System.arraycopy(preFinalPrivateKey, 0, finalPrivateKey, keyIDArray.length, preFinalPrivateKey.length);
		
		privateKeyStore.store(privateKey.getKeyID(), finalPrivateKey, true);
		
	}
	
	/**
	 * This method will get a key from a Key Store
	 * @param keyInfo The key info to fetch the key
	 * @param keyStore The store to fetch the key from
	 * @param isPrivate True if the key is a private key, false otherwise
	 * @param isHex True if the key will be fetched hex-encoded, false otherwise
	 * @return The fetched key
	 * @throws KeyException If the key could not be fetched
	 * @throws KeyStoreException If the key store is not available
	 */
	public Key getKey(KeyInfo keyInfo, KeyStore keyStore, boolean isPrivate, boolean isHex) throws KeyException, KeyStoreException {
		
		if (keyInfo==null) throw new KeyException("Invalid Key Info");
		if (keyStore == null) throw new KeyStoreException("Invalid Key Store");
		byte[] encryptedKey;
		Key key;
		
		KeyGenerator keyGenerator;
		try {
			keyGenerator = KeyGenerationFactory.createDefault(keyInfo);
		} catch (Exception e) {
			e.printStackTrace();
			throw new KeyException("Invalid Key Generator");
		}

		byte[] _rawEncryptedKey = keyStore.get(keyInfo.getKeyID(), isPrivate);

		
		if (isPrivate) {
			byte[] keyIDArray = keyInfo.getKeyID().getBytes();
		    // Private keys are stored with the key ID bytes in front of the payload, so skip
		    // exactly that many bytes; this relies on the ID having the same byte form now as when
		    // stored.
		    encryptedKey = ArrayUtils.subarray(_rawEncryptedKey, keyIDArray.length, _rawEncryptedKey.length);
		}
		else {
			encryptedKey = _rawEncryptedKey;
		}
		byte[] encodedKey;
		String hexEncodedKey; 
		
		if (isPrivate) {
			if (isHex) {
				// Hex mode: the stored bytes are the hex text, so decode them, then rebuild the
				// layered encrypted form (L1 then L2) for the returned key.
				hexEncodedKey = new String(encryptedKey);
				encodedKey = keyGenerator.HexDecode(hexEncodedKey);
				byte[] privateKeyEncryptL1 = keyGenerator.encryptPrivateKeyL1(keyInfo.getKeyID(), encodedKey);
				encryptedKey = keyGenerator.encryptPrivateKeyL2(keyInfo.getKeyID(), privateKeyEncryptL1);
			}
			else {
				// Binary mode: layers come off in reverse order of encryption, L2 first, then L1.
				byte[] privateKeyEncryptL2 = keyGenerator.decryptPrivateKeyL2(keyInfo.getKeyID(), encryptedKey);
				encodedKey = keyGenerator.decryptPrivateKeyL1(keyInfo.getKeyID(), privateKeyEncryptL2);
				hexEncodedKey = keyGenerator.HexEncode(encodedKey);
			}
			// Options are always read from the decoded key, never from the stored or encrypted
			// bytes.
			KeyOptions keyOptions = getKeyOptions(encodedKey);
			key = new PrivateKey(keyInfo.getKeyID(), encodedKey, hexEncodedKey, encryptedKey, keyOptions);
		}
		else {
			encodedKey = encryptedKey;
			if (isHex) {
				hexEncodedKey = new String(encryptedKey);
				encodedKey = keyGenerator.HexDecode(hexEncodedKey);
			}
			else {
				hexEncodedKey = keyGenerator.HexEncode(encodedKey);	
			}
			KeyOptions keyOptions = getKeyOptions(encodedKey);
			key = new PublicKey(keyInfo.getKeyID(), encodedKey, hexEncodedKey, keyOptions);
		}
		
		
		return key;
		
	}
	
	/**
	 * This method will invalidate both public and private key
	 * @param keyPair The key pair to invalidate
	 * @throws KeyException If the key could not be fetched
	 * @throws KeyStoreException If the key store is not available
	 */
	public void invalidateKeyPair(KeyPair keyPair, KeyStore privateKeyStore, KeyStore publicKeyStore) throws KeyException, KeyStoreException {
		
		if (keyPair==null) throw new KeyException("Invalid Key Pair");
		
		PublicKey publicKey = keyPair.getPublicKey();
		if (publicKey != null) {
			invalidateKey(publicKey, publicKeyStore);
		}
		PrivateKey privateKey = keyPair.getPrivateKey();
		if (privateKey != null) {
			invalidateKey(privateKey, privateKeyStore);
		}
		
		
	}
	
	
	/**
	 * This method will invalidate a key
	 * @param key The key to invalidate
	 * @param keyStore The store where the key lives
	 * @throws KeyException If the key could not be fetched
	 * @throws KeyStoreException If the key store is not available
	 */
	public void invalidateKey(Key key, KeyStore keyStore) throws KeyException, KeyStoreException {
		
		if (key==null) throw new KeyException("Invalid Key");
		if (keyStore == null) throw new KeyStoreException("Invalid Key Store");
		
		boolean isPrivate = false;
		if (key instanceof PrivateKey) {
			isPrivate = true;
		}

		keyStore.delete(key.getKeyID(), isPrivate);
		
	}
	
	/**
	 * This method will return a java.security private key object from a MFX private key
	 * @param key The key to transform
	 * @return The transformed key
	 * @throws KeyException If the key could not be transformed or if the key is invalid
	 */
	public java.security.PrivateKey getCleanPrivateKey(PrivateKey key) throws KeyException {

		byte[] metadataPrivateKey = key.getEncodedKey();
		// The first 32 bytes of the encoded key are skipped before decoding; only the rest is
		// handed to the generator.
		byte[] encodedPrivateKey = Arrays.copyOfRange(metadataPrivateKey, 32, metadataPrivateKey.length);
		
		KeyGenerator keyGenerator;
		try {
			keyGenerator = KeyGenerationFactory.createDefault(key.getKeyID());
		} catch (Exception e) {
			e.printStackTrace();
			throw new KeyException("Invalid Key Generator");
		}
		java.security.PrivateKey cleanPrivateKey = keyGenerator.deCodePrivateKey(encodedPrivateKey);
		return cleanPrivateKey;
	}
	
	
	/**
	 * This method will return a java.security public key object from a MFX public key
	 * @param key The key to transform
	 * @return The transformed key
	 * @throws KeyException If the key could not be transformed or if the key is invalid
	 */
	public java.security.PublicKey getCleanPublicKey(PublicKey key) throws KeyException {
		
		byte[] metadataPublicKey = key.getEncodedKey();
		// Same 32-byte skip as for private keys before decoding the public key.
		byte[] encodedPublicKey = Arrays.copyOfRange(metadataPublicKey, 32, metadataPublicKey.length);
		
		KeyGenerator keyGenerator;
		try {
			keyGenerator = KeyGenerationFactory.createDefault(key.getKeyID());
		} catch (Exception e) {
			e.printStackTrace();
			throw new KeyException("Invalid Key Generator");
		}
		java.security.PublicKey cleanPublicKey = keyGenerator.deCodePublicKey(encodedPublicKey);
		return cleanPublicKey;
	}
	
	
	/**
	 * Reads the key options from the big-endian header fields at the start of the encoded key
	 */
	public KeyOptions getKeyOptions(byte[] encodedPrivateKey) throws KeyException {

		KeyOptions keyOptions = new KeyOptions();
		// Header layout, big-endian: length at 0, record version at 2, cookie at 4 (4 bytes),
		// software version at 8, key version at 10, creation date at 12 (4 bytes); the array must
		// hold at least 16 bytes.
		keyOptions.setTotalLength(EncryptionUtil.big_endian_to_short(encodedPrivateKey, 0));
		// Only a positive length marks the total-length field as present.
		if (keyOptions.getTotalLength() > 0) {
			keyOptions.addTotalLength(true);
		}
		keyOptions.setRecordVersion(EncryptionUtil.big_endian_to_short(encodedPrivateKey, 2));
		keyOptions.setCookie(EncryptionUtil.big_endian_to_int(encodedPrivateKey, 4));
		keyOptions.setSoftwareVersion(EncryptionUtil.big_endian_to_short(encodedPrivateKey, 8));
		keyOptions.setKeyVersion(EncryptionUtil.big_endian_to_short(encodedPrivateKey, 10));
		keyOptions.setCreationDate(EncryptionUtil.big_endian_to_int(encodedPrivateKey, 12));
		return keyOptions;
		
	}
	
	/**
	 * This method will store a KEY in a local BACKUP directory
	 * @param keyInfo The key information with the KEY and the KEY ID
	 * @param keyStore The KeyStore where we can retrieve the private key
	 * @param key_backup_dir The local backup directory
	 * @param useHex Indicates the encryption format
	 * @throws KeyException If the key could not be backed up
	 * @throws KeyStoreException If the key store is invalid
	 */
	public void backup(KeyInfo keyInfo, KeyStore keyStore, String key_backup_dir, boolean useHex) throws KeyException, KeyStoreException {
		
		PrivateKey privateKey = (PrivateKey) getKey(keyInfo, keyStore, true, useHex);
		
		if (privateKey==null) throw new KeyException("Invalid Private Key");

		KeyGenerator keyGenerator;
		try {
			keyGenerator = KeyGenerationFactory.createDefault(privateKey.getKeyID()); 
		} catch (Exception e) {
			e.printStackTrace();
			throw new KeyException("Invalid Key Generator");
		}
		
		// Backups carry only the L1 layer, not L2, so restore and getPrivateKeyFromBackup decrypt
		// L1 alone.
		byte[] encryptedPrivateKey = keyGenerator.encryptPrivateKeyL1(keyInfo.getKeyID(), privateKey.getEncodedKey());

		// The ID prefix is upper-cased here, while restore strips keyInfo's ID length; both have
		// the same byte length only when case changes keep the length.
		byte[] keyIDArray = privateKey.getKeyID().toUpperCase().getBytes(); 		
		byte[] finalPrivateKey = new byte[encryptedPrivateKey.length + keyIDArray.length];
		System.arraycopy(keyIDArray, 0, finalPrivateKey, 0, keyIDArray.length);
		System.arraycopy(encryptedPrivateKey, 0, finalPrivateKey, keyIDArray.length, encryptedPrivateKey.length);
		
		
		FileOutputStream encryptedWithEncKeyFile = null;
		try {
			File backupDir = new File(key_backup_dir);
			if (!backupDir.exists()) {
				// Only the last directory level is created; parent directories must already exist.
				backupDir.mkdir();
			}
			
			String filePath = key_backup_dir + "/" + keyInfo.getKeyID() + ".key";
			encryptedWithEncKeyFile = new FileOutputStream(new File(filePath));
			encryptedWithEncKeyFile.write(finalPrivateKey);
		}	catch(Exception e) {
			System.out.println(e.getMessage());
			throw new KeyStoreException("Could not write backup key to " + key_backup_dir + ": " + e.getMessage());
		}
		finally {   
			if (encryptedWithEncKeyFile!=null) {
				try {
					encryptedWithEncKeyFile.flush();
					encryptedWithEncKeyFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * This method will restore a Private Key from a local backup directory
	 * @param keyInfo The key information with the KEY and the KEY ID
	 * @param key_backup_dir The local backup directory
	 * @return The Private Key
	 * @throws KeyException If the key could not be restored
	 * @throws KeyStoreException If the backup file is invalid
	 */
	public PrivateKey restore(KeyInfo keyInfo, String key_backup_dir) throws KeyException, KeyStoreException {
		
		String filePath = key_backup_dir + "/" + keyInfo.getKeyID() + ".key";
		File keyFile = new File(filePath);
		
		byte[] encryptedKeyKeyID;

		if (keyFile.exists()) {
			try (FileInputStream encryptedWithEncKeyFile = new FileInputStream(keyFile)) {
				// The whole file is read into one array in a single read call, so file length must
				// fit in an int.
				encryptedKeyKeyID = new byte[(int)keyFile.length()];
				encryptedWithEncKeyFile.read(encryptedKeyKeyID);
			}	catch(IOException e) {
				e.printStackTrace();
				throw new KeyStoreException("Error Reading Backup Key: " + filePath);
			}
		}
		else {
			throw new KeyStoreException("Backup Key Not Found: " + filePath);
		}

		KeyGenerator keyGenerator;
		try {
			keyGenerator = KeyGenerationFactory.createDefault(keyInfo.getKeyID());
		} catch (Exception e) {
			e.printStackTrace();
			throw new KeyException("Invalid Key Generator");
		}

		byte[] keyIDArray = keyInfo.getKeyID().getBytes();
	    byte[] encryptedKey = ArrayUtils.subarray(encryptedKeyKeyID, keyIDArray.length, encryptedKeyKeyID.length);
	    
		
		byte[] encodedPrivateKey = keyGenerator.decryptPrivateKeyL1(keyInfo.getKeyID(), encryptedKey);
		
		// The key is re-encrypted with L1 and then L2 to get the form held by keys loaded from a
		// store.
		byte[] privateKeyEncryptL1 = keyGenerator.encryptPrivateKeyL1(keyInfo.getKeyID(), encodedPrivateKey);
		byte[] privateKeyEncryptL2 = keyGenerator.encryptPrivateKeyL2(keyInfo.getKeyID(), privateKeyEncryptL1);
		// The hex field is built from L2 applied directly to the decoded key, without L1, unlike
		// the encrypted field.
		byte[] privateKeyHEX = keyGenerator.encryptPrivateKeyL2(keyInfo.getKeyID(), encodedPrivateKey);
		
		KeyOptions keyOptions = getKeyOptions(encodedPrivateKey);
		
		PrivateKey key = new PrivateKey(keyInfo.getKeyID(), encodedPrivateKey, keyGenerator.HexEncode(privateKeyHEX), privateKeyEncryptL2, keyOptions);
		
		if (key == null) {
			throw new KeyException("Could not restore private key");
		}
		

		return key;
		
		
	}

	
	/**
	 * This method will create a Public Key from a raw decoded certificate
	 * @param keyID The KEY ID
	 * @param rawkey The raw decoded public key certificate
	 * @return The public key
	 * @throws KeyException if the key is invalid
	 */
	public PublicKey createPublicKey(String keyID, byte[] rawkey) throws KeyException {
		if (rawkey.length < 0) {
			throw new KeyException("Invalid source key");
		}
		
		PublicKey key = null;
		try {
			KeyGenerator keyGenerator = KeyGenerationFactory.createDefault(keyID);
			
			KeyOptions keyOptions = getKeyOptions(rawkey);

			key = new PublicKey(keyID, rawkey, keyGenerator.HexEncode(rawkey), keyOptions);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new KeyException("Could not create Public Key");
		}
		
		return key;	
		
	}

	/**
	 * This method will create a Public Key from a HEX encoded certificate
	 * @param keyID The KEY ID
	 * @param rawHexKey The HEX encoded public key certificate
	 * @return The public key
	 * @throws KeyException if the key is invalid
	 */
	public PublicKey createPublicKey(String keyID, String rawHexKey) throws KeyException {
		if (StringUtils.isBlank(rawHexKey)) {
			throw new KeyException("Invalid hex source key");
		}
		
		PublicKey key = null;
		try {
			KeyGenerator keyGenerator = KeyGenerationFactory.createDefault(keyID);

			byte[] encodedkey = keyGenerator.HexDecode(rawHexKey);

			KeyOptions keyOptions = getKeyOptions(encodedkey);

			key = new PublicKey(keyID, encodedkey, rawHexKey, keyOptions);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new KeyException("Could not create Public Key");
		}
		
		return key;	
		
	}

	/**
	 * This method will create a Private Key from a raw decoded certificate
	 * @param keyID The KEY ID
	 * @param _encryptedkey The raw decoded and encrypted private key certificate
	 * @return The private key
	 * @throws KeyException if the key is invalid
	 */
	public PrivateKey createPrivateKey(String keyID, byte[] _encryptedkey) throws KeyException {
		
		if (_encryptedkey.length < 0) {
			throw new KeyException("Invalid source encrypted key");
		}

		byte[] encryptedkey;
		byte[] encodedkey;
		byte[] keyIDArray = keyID.getBytes();
	    // The input starts with the key ID bytes; they are skipped before both decryption layers
	    // are removed.
	    encryptedkey = ArrayUtils.subarray(_encryptedkey, keyIDArray.length, _encryptedkey.length);
	    
		KeyGenerator keyGenerator;
		try {
			keyGenerator = KeyGenerationFactory.createDefault(keyID);
		} catch (Exception e) {
			e.printStackTrace();
			throw new KeyException("Error creating generator");
		}

		byte[] encryptedkeyL2;
		
		encryptedkeyL2 = keyGenerator.decryptPrivateKeyL2(keyID, encryptedkey);
		
		encodedkey = keyGenerator.decryptPrivateKeyL1(keyID, encryptedkeyL2);
		// The hex field gets L2 over the decoded key, while the encrypted field keeps the input
		// without its ID prefix.
		byte[] encryptedkeyHEX = keyGenerator.encryptPrivateKeyL2(keyID, encodedkey);

		KeyOptions keyOptions = getKeyOptions(encodedkey);
		return new PrivateKey(keyID, encodedkey, keyGenerator.HexEncode(encryptedkeyHEX), encryptedkey, keyOptions);
		
	}

	/**
	 * This method will create a Private Key from a HEX encoded certificate
	 * @param keyID The KEY ID
	 * @param rawHexKey The HEX encoded pub/pri key certificate
	 * @param encrypted true if the HEX encoded key is encrypted, false otherwise
	 * @return The Private key
	 * @throws KeyException if the key is invalid
	 */
	public PrivateKey createPrivateKey(String keyID, String rawHexKey, boolean encrypted) throws KeyException {
		
		if (StringUtils.isBlank(rawHexKey)) {
			throw new KeyException("Invalid hex source key");
		}

			KeyGenerator keyGenerator;
			try {
				keyGenerator = KeyGenerationFactory.createDefault(keyID);
			} catch (Exception e) {
				e.printStackTrace();
				throw new KeyException("Invalid Key Generator");
			}

			byte[] encodedkey = keyGenerator.HexDecode(rawHexKey);
			
			if (encrypted) {
				// Encrypted input carries only the L2 layer here; it is removed before L1 and L2
				// are applied again.
				encodedkey = keyGenerator.decryptPrivateKeyL2(keyID, encodedkey);
			}
			byte[] encryptedkeyL1 = keyGenerator.encryptPrivateKeyL1(keyID, encodedkey);
			byte[] encryptedkey = keyGenerator.encryptPrivateKeyL2(keyID, encryptedkeyL1);
			
			KeyOptions keyOptions = getKeyOptions(encodedkey);
			
			// The hex field keeps the caller's original string, encrypted or not.
			PrivateKey key = new PrivateKey(keyID, encodedkey, rawHexKey, encryptedkey, keyOptions);
			

			return key;	
	}

	/**
	 * This method will return an array of bytes to store the key in binary format inside a backup key system
	 * @param privateKey The private key to backup
	 * @return The backup key
	 * @throws KeyException If the key could not be backed-up
	 */
	public byte[] convertKeyForBackup(PrivateKey privateKey) throws KeyException {
		if (privateKey==null) throw new KeyException("Invalid Private Key");
		
		KeyGenerator keyGenerator;
		try {
			keyGenerator = KeyGenerationFactory.createDefault(privateKey.getKeyID()); 
		} catch (Exception e) {
			e.printStackTrace();
			throw new KeyException("Invalid Key Generator");
		}

		
		byte[] encodedkey = privateKey.getEncodedKey();
		
		byte[] encryptedPrivateKey = keyGenerator.encryptPrivateKeyL1(privateKey.getKeyID(), encodedkey);

		// Same layout as backup(): upper-cased key ID bytes, then the L1-encrypted key.
		byte[] keyIDArray = privateKey.getKeyID().toUpperCase().getBytes(); 		
		byte[] finalPrivateKey = new byte[encryptedPrivateKey.length + keyIDArray.length];
		System.arraycopy(keyIDArray, 0, finalPrivateKey, 0, keyIDArray.length);
		System.arraycopy(encryptedPrivateKey, 0, finalPrivateKey, keyIDArray.length, encryptedPrivateKey.length);
		
		return finalPrivateKey;
		
	}
	
	
	/**
	 * This method will create a private key from a backup key array
	 * @param keyID The KEY ID
	 * @param backupKey The encrypted key array of bytes
	 * @return The Private Key 
	 * @throws KeyException If the key is invalid
	 */
	public PrivateKey getPrivateKeyFromBackup(String keyID, byte[] backupKey) throws KeyException {
		if (backupKey.length < 0) {
			throw new KeyException("Invalid backup Key");
		}
		
		KeyGenerator keyGenerator;
		try {
			keyGenerator = KeyGenerationFactory.createDefault(keyID);
		} catch (Exception e) {
			e.printStackTrace();
			throw new KeyException("Invalid Key Generator");
		}

		byte[] keyIDArray = keyID.getBytes();
	    // Expects the convertKeyForBackup layout: strip the ID prefix, then remove the single L1
	    // layer.
	    byte[] encryptedKey = ArrayUtils.subarray(backupKey, keyIDArray.length, backupKey.length);
	    
		
		byte[] encodedPrivateKey = keyGenerator.decryptPrivateKeyL1(keyID, encryptedKey);
		
		byte[] privateKeyEncryptL1 = keyGenerator.encryptPrivateKeyL1(keyID, encodedPrivateKey);
		byte[] privateKeyEncryptL2 = keyGenerator.encryptPrivateKeyL2(keyID, privateKeyEncryptL1);
		byte[] privateKeyHEX = keyGenerator.encryptPrivateKeyL2(keyID, encodedPrivateKey);
		
		KeyOptions keyOptions = getKeyOptions(encodedPrivateKey);
		
		PrivateKey key = new PrivateKey(keyID, encodedPrivateKey, keyGenerator.HexEncode(privateKeyHEX), privateKeyEncryptL2, keyOptions);
		
		if (key == null) {
			throw new KeyException("Could not restore private key");
		}
		

		return key;
		
		
	}
	
	
}
