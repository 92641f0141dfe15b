/*
 * Exercises the key service end to end through TestNG: creating key pairs, storing and fetching
 * them in file-backed key stores, turning stored keys into standard Java key objects, rebuilding
 * keys from hex and binary encodings, reading header options back from an encoded key, and backing
 * up and restoring a private key. Some tests build their own keys and stores at run time. Others
 * read fixture keys already present under src\test\TestKeys in the working directory, so those
 * tests pass only when the fixtures exist. Every check fails through Assert.fail, which throws and
 * ends the test at that point.
 */
package test;

import com.solmeno.mfx.keymanagement.Key;
import com.solmeno.mfx.keymanagement.KeyException;
import com.solmeno.mfx.keymanagement.KeyPair;
import com.solmeno.mfx.keymanagement.KeyService;
import com.solmeno.mfx.keymanagement.PublicKey;
import com.solmeno.mfx.keymanagement.generation.KeyGenerationFactory;
import com.solmeno.mfx.keymanagement.generation.KeyGenerator;
import com.solmeno.mfx.keymanagement.generation.KeyInfo;
import com.solmeno.mfx.keymanagement.generation.KeyOptions;
import com.solmeno.mfx.keymanagement.keystore.FileLocalKeyStore;
import com.solmeno.mfx.keymanagement.keystore.KeyStore;
import com.solmeno.mfx.keymanagement.keystore.KeyStoreException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.util.Arrays;

import org.testng.Assert;
import org.testng.annotations.Test;

public class KeyManagementTest {

	/**
	 * Runs one ordered scenario. It publishes a public key to the remote store and creates two key
	 * pairs by two different routes. It then fetches the published key and copies it into the
	 * local store, invalidates both pairs, and finally removes the local copy. Each later step
	 * needs state left by an earlier one, so the calls cannot be reordered.
	 */
	@Test
	public void fakeKeyManagementTest()
	{
		// A file store under the user's home directory serves as the remote store, so the whole
		// exchange runs on local disk.
		KeyStore remoteFakeKeyStore = new FileLocalKeyStore(System.getProperties().getProperty("user.home") + "/ServerMFXKeyTest");
		KeyStore localKeyStore = new FileLocalKeyStore();
		
		// Must run before getKeyTest below, which fetches this same key ID from the remote store.
		createRemotePublicKeyForTest("sampleJPublicKey", remoteFakeKeyStore);
				
		KeyInfo keyInfoDefault = new KeyInfo();
		// Checks that a KeyInfo built with no arguments takes the operating-system user name as
		// its key ID.
		Assert.assertEquals( keyInfoDefault.getKeyID(), System.getProperties().getProperty("user.name"), "fail creating Default Key Info");
		
		KeyInfo keyInfo = new KeyInfo("testuserJTest");
					
		KeyOptions keyOptions = new KeyOptions();  
		keyOptions.addTotalLength(true);
		keyOptions.setRecordVersion((short)0x01);   
		keyOptions.setCookie(0xdeadbabe);  
		keyOptions.setSoftwareVersion((short)0x01);  
		keyOptions.setKeyVersion((short)0x01);
		// Creation time is whole seconds since the epoch. For example, 1,700,000,000,000 ms
		// divided by 1000 gives 1,700,000,000 s, which still fits the int range.
		keyOptions.setCreationDate((int)(System.currentTimeMillis() / 1000L));
		
		KeyService keyService = new KeyService();
		// This route hands both stores to create itself.
		KeyPair keyPair = createKeyPairTest(keyService, keyInfo, keyOptions, localKeyStore, remoteFakeKeyStore);
		
		
		KeyInfo keyInfoH = new KeyInfo("testuserJH");
		// This second pair is created without stores, and the helper stores each half itself, so
		// both creation routes are exercised.
		KeyPair keyPairH = createKeyPairPrivateHEXTest(keyService, keyInfoH, keyOptions, localKeyStore, remoteFakeKeyStore);
		
		
		KeyInfo keyInfo2 = new KeyInfo();
		keyInfo2.setKeyID("sampleJPublicKey");
		
		// Reads back the public key that createRemotePublicKeyForTest placed in the remote store.
		PublicKey remotePublicKey =  getKeyTest(keyService, keyInfo2, remoteFakeKeyStore);
		
		// The copy stored here is the one that cleanRemotePublicKeyForTest removes at the end.
		localStoreKeyTest(keyService, remotePublicKey, localKeyStore);
		
		
		invalidateKeyPair(keyService, keyPair, localKeyStore, remoteFakeKeyStore);

		invalidateKeyPair(keyService, keyPairH, localKeyStore, remoteFakeKeyStore);
		
		// Only the local copy is passed here. The local store is the one given as the target.
		cleanRemotePublicKeyForTest(remotePublicKey, localKeyStore);
		
	}
	
	/**
	 * Creates a pair, then converts its private and public halves to java.security key objects,
	 * failing if either conversion returns null.
	 */
	@Test
	public void getCleanKey()
	{		
		KeyStore remoteFakeKeyStore = new FileLocalKeyStore(System.getProperties().getProperty("user.home") + "/ServerMFXKeyTest");
		KeyStore localKeyStore = new FileLocalKeyStore();
				
		KeyInfo keyInfo = new KeyInfo("testuserJava");
					
		KeyOptions keyOptions = new KeyOptions();  
		keyOptions.addTotalLength(true);
		keyOptions.setRecordVersion((short)0x01);   
		keyOptions.setCookie(0xdeadbabe);  
		keyOptions.setSoftwareVersion((short)0x01);  
		keyOptions.setKeyVersion((short)0x01);
		keyOptions.setCreationDate((int)(System.currentTimeMillis() / 1000L));
		
		KeyService keyService = new KeyService();
				
		try
		{
			KeyPair keyPair = keyService.create("allvarsPassPhrase", keyInfo, keyOptions, localKeyStore, remoteFakeKeyStore);
			
			PrivateKey privateKey = keyService.getCleanPrivateKey(keyPair.getPrivateKey() );
			if (privateKey == null) Assert.fail("Could not get Clean Private Key");
						
			java.security.PublicKey publicKey = keyService.getCleanPublicKey(keyPair.getPublicKey());
			if (publicKey == null) Assert.fail("Could not get Clean Public Key");
			
			// This sits inside the try, so it is skipped if any earlier step throws. Assert.fail
			// throws AssertionError, which is an Error rather than an Exception, so it is not
			// caught by the catch below.
			keyService.invalidateKeyPair(keyPair, localKeyStore, remoteFakeKeyStore);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Assert.fail("fail Getting Cleaning JAVA Keys: " + e.getMessage());
		}
		
	}	
	
	/**
	 * Loads a public key fixture from the test key directory rather than creating one. It checks
	 * that the key converts to a Java public key and that its header options parse.
	 */
	@Test
	public void getDotNetCleanKey()
	{
		KeyStore remoteFakeKeyStore = new FileLocalKeyStore(System.getProperty("user.dir") + "\\src\\test\\TestKeys");		
				
		KeyInfo keyInfo = new KeyInfo("sampleNetPublicKey");
					
		KeyService keyService = new KeyService();
		
		try
		{
			// With the flag pair false, true, the result is cast to PublicKey. getPrivateKey uses
			// true, false and casts to the private key type.
			PublicKey publicKeyDotNet = (PublicKey)keyService.getKey(keyInfo, remoteFakeKeyStore, false, true);			
			java.security.PublicKey publicKey = keyService.getCleanPublicKey(publicKeyDotNet);
			if (publicKey == null) Assert.fail("Could not create Public Key From Dot Net");
			
			// Options are parsed from the encoded bytes alone, with no key store involved.
			KeyOptions keyOptions = keyService.getKeyOptions(publicKeyDotNet.getEncodedKey());
		
			if (keyOptions == null) Assert.fail("Could not create Key Options From Dot Net Public Key");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Assert.fail("fail Cleaning .NET Public Key: " + e.getMessage());
		}
	}
	
	/**
	 * Reads the fixture private key stored under the ID testuserJTest in the test key directory
	 * and fails if none is returned.
	 */
	@Test
	public void getPrivateKey()
	{		
		KeyInfo keyInfo = new KeyInfo("testuserJTest");
		KeyService keyService = new KeyService();
		FileLocalKeyStore localKeyStore =  new FileLocalKeyStore(System.getProperty("user.dir") + "\\src\\test\\TestKeys");
		try {
			com.solmeno.mfx.keymanagement.PrivateKey privateKey = (com.solmeno.mfx.keymanagement.PrivateKey)keyService.getKey(keyInfo, localKeyStore,true,false);
			if (privateKey == null) Assert.fail("Could not get clean Private Key");
		} catch (KeyException e) {
			e.printStackTrace();
			Assert.fail("Could not get clean Private Key");
		} catch (KeyStoreException e) {
			e.printStackTrace();
			Assert.fail("Could not get clean Private Key");
		}
	}
	
	/**
	 * Like getPrivateKey but for the fixture under the ID pepper. It also requires that the stored
	 * key converts to a java.security PrivateKey.
	 */
	@Test
	public void getOldPrivateKey()
	{		
		KeyInfo keyInfo = new KeyInfo("pepper");
		KeyService keyService = new KeyService();
		FileLocalKeyStore localKeyStore =  new FileLocalKeyStore(System.getProperty("user.dir") + "\\src\\test\\TestKeys");
		try {
			com.solmeno.mfx.keymanagement.PrivateKey privateKey = (com.solmeno.mfx.keymanagement.PrivateKey)keyService.getKey(keyInfo, localKeyStore,true,false);
			if (privateKey == null) Assert.fail("Could not get Private Key");
			
			PrivateKey jPriveKey = keyService.getCleanPrivateKey(privateKey);
			
			if (jPriveKey == null) Assert.fail("Could not get clean Private Key");
		} catch (KeyException e) {
			e.printStackTrace();
			Assert.fail("Could not get clean Private Key");
		} catch (KeyStoreException e) {
			e.printStackTrace();
			Assert.fail("Could not get clean Private Key");
		}
	}
	

	/**
	 * The backup is written to the same directory the store reads from. The restore then reads it
	 * back from there, so the two try blocks must run in this order.
	 */
	@Test
	public void backupRestoreKeyTest()
	{
		KeyInfo keyInfo = new KeyInfo("testuserJTest");
		KeyService keyService = new KeyService();
		FileLocalKeyStore localKeyStore =  new FileLocalKeyStore(System.getProperty("user.dir") + "\\src\\test\\TestKeys");
		
		try
		{
			keyService.backup(keyInfo, localKeyStore, System.getProperty("user.dir") + "\\src\\test\\TestKeys", false);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Assert.fail("Could not backup Private Key: testuserJTest");
		}
		
		try
		{
			com.solmeno.mfx.keymanagement.PrivateKey privateKey = keyService.restore(keyInfo, System.getProperty("user.dir") + "\\src\\test\\TestKeys");
			if (privateKey == null) Assert.fail("Could not restore Private Key: testuserJTest");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Assert.fail("Could not restore Private Key: testuserJTest");
		}
	}
	
	/**
	 * No backup is written first, so this passes only if the directory already holds a restorable
	 * backup for this key ID.
	 */
	@Test
	public void restoreOldKeyTest()
	{
		KeyInfo keyInfo = new KeyInfo("legacyuser");
		KeyService keyService = new KeyService();
		
		try
		{
			com.solmeno.mfx.keymanagement.PrivateKey privateKey = keyService.restore(keyInfo, System.getProperty("user.dir") + "\\src\\test\\TestKeys");
			if (privateKey == null) Assert.fail("Could not restore Private Key: testuserJTest");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Assert.fail("Could not restore Private Key: testuserJTest");
		}
	}
	
	/**
	 * Builds a public key from a fixed hex fixture, then rebuilds it from that key's binary
	 * encoding. The two encodings must match byte for byte.
	 */
	@Test
	public void createPublicKeyTest()
	{
		KeyService keyService = new KeyService();
		
		String hexPublicKey = "00C20001DEADBABE000100015310B29C6166786C6F63616C000000000000000030819F300D06092A864886F70D010101050003818D0030818902818100B871B8181F5E3491326F17C4C1CD1C72E72A42FE2C6AD43F7052D7A21498DD179C9746C2682E43B7AB6141AD5F8216A944F1C75D2C6F2E371DD419180FCF82E8570B42873D6CDD730FE7B7F8FC2B5159EA8655A17923F1CE4A55B0ECEB4D693A7DD8135B82DAA782ED5FCA14F9ABF8E75D4C8087D5387638B3AF2824F701D9450203010001";		

		PublicKey publicKey = null;
		try
		{
			publicKey = keyService.createPublicKey("afx", hexPublicKey);
		}
		catch (KeyException e) {
			e.printStackTrace();
			Assert.fail("Could not create Public Key from a HEX String");	
		}
		
		if (publicKey == null) Assert.fail("Could not create Public Key from a HEX String");
	

	
		// Feeding the encoding back in checks that the hex and binary constructors agree on the
		// same bytes.
		byte[] binaryPublicKey = publicKey.getEncodedKey();
		
		PublicKey publicKey2 = null;
		
		try
		{
			publicKey2 = keyService.createPublicKey("afx", binaryPublicKey);
		}
		catch (KeyException e) {
			e.printStackTrace();
			Assert.fail("Could not create Public Key from a HEX String");
		}
		
		if (publicKey2 == null) Assert.fail("Could not create Public Key from a HEX String");
		
		// Arrays.equals compares contents. The two arrays are distinct objects, so == would not
		// work here.
		if ( ! Arrays.equals(publicKey.getEncodedKey(), publicKey2.getEncodedKey())) 
			Assert.fail("fail When Creating Public Key From HEX Format");

	}
	
	/**
	 * Loads an encrypted private key file, then rebuilds the key twice from hex with the flag set
	 * to true and then false. Each rebuilt key must have the same encoded bytes as the previous
	 * one.
	 */
	@Test
	public void createPrivateKeyTest()
	{
		KeyService keyService = new KeyService();
		
		byte[] encryptedKey = null;	

		String filePath = System.getProperty("user.dir") + "\\src\\test\\TestKeys\\NgpPrivateafxlocal.key";
		File keyFile = new File(filePath);
		// If the file is missing or the read throws, encryptedKey stays null and the check below
		// fails the test.
		if(keyFile.exists()) {
			try (FileInputStream encryptedWithEncKeyFile = new FileInputStream(keyFile)) {
		        // The buffer is sized from the file length, cast to int.
		        byte[] _encryptedKey = new byte[(int)keyFile.length()];
		        encryptedWithEncKeyFile.read(_encryptedKey);
		        encryptedKey = _encryptedKey;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (encryptedKey == null || encryptedKey.length <= 0) Assert.fail("File NgpPrivateafxlocal.key not loaded");


		com.solmeno.mfx.keymanagement.PrivateKey privateKey = null;
		try
		{
			privateKey = keyService.createPrivateKey("afxlocal", encryptedKey);
		}
		catch (KeyException e) {
			e.printStackTrace();	
		}		
		
		if (privateKey == null) Assert.fail("Could not create Private Key from a HEX String");

		
		// The hex text starts with the key ID, followed by the hex from getHexEncodedKey. This
		// form is paired with the true flag.
		String hexPrivateKey = "afxlocal" + privateKey.getHexEncodedKey();
		com.solmeno.mfx.keymanagement.PrivateKey privateKey2 = null;	
		try
		{
			privateKey2 = keyService.createPrivateKey("afxlocal", hexPrivateKey, true);
		}
		catch (KeyException e) {
			e.printStackTrace();
		}
		
		if (privateKey2 == null) Assert.fail("Could not create Public Key from a HEX String");
			

		if ( ! Arrays.equals(privateKey.getEncodedKey(), privateKey2.getEncodedKey())) 
			Assert.fail("fail When Creating Private Key From HEX Format");		
		
		
		byte[] encodedKey = privateKey2.getEncodedKey();
		
		KeyGenerator keyGenerator = null;
		try
		{
			// The generator is needed only for its HexEncode, which makes the second hex form from
			// the raw encoded bytes.
			keyGenerator = KeyGenerationFactory.createDefault("afxlocal");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		String hexPrivateKeyDecrypted = "afxlocal" + keyGenerator.HexEncode(encodedKey);
		
		com.solmeno.mfx.keymanagement.PrivateKey privateKey3 = null;
		
		try
		{
			// This form, HexEncode of getEncodedKey, is paired with the false flag. It must give
			// the same bytes as the true-flag form above.
			privateKey3 = keyService.createPrivateKey("afxlocal", hexPrivateKeyDecrypted, false);
		}
		catch (KeyException e) {
			e.printStackTrace();
		}
		
		if (privateKey3 == null) Assert.fail("Could not create Public Key from a HEX not Encrypted String");

		if ( ! Arrays.equals(privateKey2.getEncodedKey(), privateKey3.getEncodedKey())) 
			Assert.fail("fail When Creating Private Key From HEX Format");
	}
	
	/**
	 * Round trip of header fields. Every option set here must come back equal when parsed from the
	 * generated public key's encoding.
	 */
	@Test
	public void getKeyOptions()
	{
		KeyInfo keyInfo = new KeyInfo();
							
		KeyOptions keyOptions = new KeyOptions();
		
		keyOptions.addTotalLength(true);
		keyOptions.setRecordVersion((short)0x01);   
		keyOptions.setCookie(0xdeadbabe);  
		keyOptions.setSoftwareVersion((short)0x01);  
		keyOptions.setKeyVersion((short)0x01);
		keyOptions.setCreationDate((int)(System.currentTimeMillis() / 1000L));
		KeyService keyService = new KeyService();
		KeyPair keyPair = null;
		try {
			// This overload takes no stores, so nothing is written anywhere.
			keyPair = keyService.create("allvarsPassPhrase", keyInfo, keyOptions);
			
			KeyOptions keyOptions2 = keyService.getKeyOptions(keyPair.getPublicKey().getEncodedKey());
			Assert.assertEquals(keyOptions.addTotalLength(), keyOptions2.addTotalLength(), "AddTotalLength is not Equal");
			Assert.assertEquals(keyOptions.getRecordVersion(), keyOptions2.getRecordVersion(), "RecordVersion is not Equal");
			Assert.assertEquals(keyOptions.getCookie(), keyOptions2.getCookie(), "Cookie is not Equal");
			Assert.assertEquals(keyOptions.getSoftwareVersion(), keyOptions2.getSoftwareVersion(), "SoftwareVersion is not Equal");
			Assert.assertEquals(keyOptions.getKeyVersion(), keyOptions2.getKeyVersion(), "KeyVersion is not Equal");
			Assert.assertEquals(keyOptions.getCreationDate(), keyOptions2.getCreationDate(), "CreationDate is not Equal");
		} catch (KeyException e) {
			e.printStackTrace();
			Assert.fail("Could not create the Key Pair: " + e.getMessage());
		} catch (KeyStoreException e) {
			e.printStackTrace();
			Assert.fail("Could not create the Key Pair: " + e.getMessage());
		}
	}
	
	/**
	 * Creates a pair but keeps only its public half, storing it in the given store. The private
	 * half is not stored.
	 */
	private void createRemotePublicKeyForTest(String KeyID, KeyStore remoteFakeKeyStore)
	{
		KeyInfo keyInfo = new KeyInfo(KeyID);
		
		KeyOptions keyOptions = new KeyOptions();  
		keyOptions.addTotalLength(true);
		keyOptions.setRecordVersion((short)0x01);   
		keyOptions.setCookie(0xdeadbabe);  
		keyOptions.setSoftwareVersion((short)0x01);  
		keyOptions.setKeyVersion((short)0x01);
		keyOptions.setCreationDate((int)(System.currentTimeMillis() / 1000L));
		
		KeyService keyService = new KeyService();
				
		try
		{
			KeyPair keyPair = keyService.create("allvarsPassPhrase", keyInfo, keyOptions);
			/***Store Key On Remote Key Store**/
			keyService.storeKey(keyPair.getPublicKey(), remoteFakeKeyStore, true);
		}
		catch(KeyException e)
		{
			e.printStackTrace();
			Assert.fail("fail creating Key Pair: " + e.getMessage());	
		}
		catch(KeyStoreException e)
		{
			e.printStackTrace();
			Assert.fail("fail creating Key Pair: " + e.getMessage());
		}
	}
	
	/**
	 * Removes one key from the store it is given, turning either key exception into a test
	 * failure.
	 */
	private void cleanRemotePublicKeyForTest(Key key, KeyStore localKeyStore)
	{	
		KeyService keyService = new KeyService();
		try
		{
			keyService.invalidateKey(key, localKeyStore);
		}
		catch(KeyException e)
		{
			e.printStackTrace();
			Assert.fail("fail to delete Key: " + e.getMessage());	
		}
		catch(KeyStoreException e)
		{
			e.printStackTrace();
			Assert.fail("fail to delete Key: " + e.getMessage());
		}
	}
	
	/**
	 * Creates a pair through the overload that takes both stores. It checks that both halves are
	 * present and have non-empty encodings, then returns the pair for later invalidation.
	 */
	private KeyPair createKeyPairTest(KeyService keyService, KeyInfo keyInfo, KeyOptions keyOptions, KeyStore localKeyStore, KeyStore remoteKeyStore)
	{
		try {
			
			KeyPair keyPair = keyService.create("allvarsPassPhrase", keyInfo, keyOptions, localKeyStore, remoteKeyStore);
			
			if (keyPair == null) Assert.fail("fail creating Key Pair");
			
			com.solmeno.mfx.keymanagement.PrivateKey privateKey = keyPair.getPrivateKey();
			if (privateKey == null) Assert.fail("Invalid Private Key");
			
			if (privateKey.getEncodedKey().length < 1) Assert.fail("Invalid Private Encrypted Key");
			
			System.out.println("****** CREATE Keys ******");
			System.out.println("Private Byte[]: " + privateKey.getEncodedKey());
						
			PublicKey publicKey = keyPair.getPublicKey();
			if (publicKey == null) Assert.fail("Invalid Public Key");
			
			if (publicKey.getEncodedKey().length < 1) Assert.fail("Invalid Public Encrypted Key");
			
			System.out.println("Public Byte[]: " + publicKey.getEncodedKey());
			System.out.println("****** ********** ******");
			
			return keyPair;
		}
		
		catch(KeyException e)
		{
			e.printStackTrace();
			Assert.fail("fail creating Key Pair: " + e.getMessage());
		}
		catch(KeyStoreException e)
		{
			e.printStackTrace();
			Assert.fail("fail creating Key Pair: " + e.getMessage());
		}
		
		// Assert.fail always throws, so this return is reached only in form. The compiler needs it
		// because the catch blocks do not return.
		return null;
	}
	
	
	/**
	 * Creates a pair with no stores, then stores the private half locally and the public half
	 * remotely. The true flag is used for both, as at every storeKey call here.
	 */
	private KeyPair createKeyPairPrivateHEXTest(KeyService keyService, KeyInfo keyInfo, KeyOptions keyOptions, KeyStore localKeyStore, KeyStore remoteKeyStore)
	{
		try {
			
			KeyPair keyPair = keyService.create("allvarsPassPhrase", keyInfo, keyOptions);
			
			if (keyPair == null) Assert.fail("fail creating Key Pair");
			
			com.solmeno.mfx.keymanagement.PrivateKey privateKey = keyPair.getPrivateKey();
			if (privateKey == null) Assert.fail("Invalid Private Key");
			
			if (privateKey.getEncodedKey().length < 1) Assert.fail("Invalid Private Encrypted Key");
			
			System.out.println("****** CREATE Keys ******");
			System.out.println("Private Byte[]: " + privateKey.getEncodedKey());
			
			keyService.storeKey(privateKey, localKeyStore, true);
						
			PublicKey publicKey = keyPair.getPublicKey();
			if (publicKey == null) Assert.fail("Invalid Public Key");
			
			if (publicKey.getEncodedKey().length < 1) Assert.fail("Invalid Public Encrypted Key");
			
			System.out.println("Public Byte[]: " + publicKey.getEncodedKey());
			System.out.println("****** ********** ******");
			
			// Stored after the prints, so a failed check above stops before anything reaches the
			// remote store.
			keyService.storeKey(publicKey, remoteKeyStore, true);
			
			return keyPair;
		}
		
		catch(KeyException e)
		{
			e.printStackTrace();
			Assert.fail("fail creating Key Pair: " + e.getMessage());
		}
		catch(KeyStoreException e)
		{
			e.printStackTrace();
			Assert.fail("fail creating Key Pair: " + e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * Fetches a public key by ID from the given store and requires a non-empty encoding. Key and
	 * store exceptions become failures without a stack trace.
	 */
	private PublicKey getKeyTest(KeyService keyService, KeyInfo keyInfo, KeyStore remoteKeyStore)		
	{
		try
		{
			PublicKey publicKey = (PublicKey)keyService.getKey(keyInfo, remoteKeyStore, false, true);
			if (publicKey == null) Assert.fail("Invalid Public Key");
			
			if (publicKey.getEncodedKey().length < 1) Assert.fail("Invalid Public Encrypted Key");
			
			System.out.println("****** GET Key ******");
			System.out.println("Byte[]: " + publicKey.getEncodedKey());
			System.out.println("****** ********** ******");
			
			return publicKey;
		}
		
		catch(KeyException e)
		{
			Assert.fail("fail Getting Key from remote Key Store Server: " + e.getMessage());		
		}
		catch(KeyStoreException e)
		{
			Assert.fail("fail Getting Key from remote Key Store Server: " + e.getMessage());
		}
		return null;
	}
	
	/**
	 * Stores one public key in the given store, turning either exception type into a test failure.
	 */
	private void localStoreKeyTest(KeyService keyService, PublicKey key, KeyStore localKeyStore)
	{
		try
		{
			keyService.storeKey(key, localKeyStore, true);
		}
		catch (KeyException e) 
		{
			Assert.fail("fail to store Key on Local Key Store: " + e.getMessage());
		}
		catch (KeyStoreException e) 
		{
			Assert.fail("fail to store Key on Local Key Store: " + e.getMessage());
		}		
	}
	
	/**
	 * Invalidates a whole pair against both stores and prints a marker line only if no exception
	 * was thrown.
	 */
	private void invalidateKeyPair(KeyService keyService, KeyPair keyPair, KeyStore localKeyStore, KeyStore remoteKeyStore)
	{
		try
		{
			keyService.invalidateKeyPair(keyPair, localKeyStore, remoteKeyStore);
			
			System.out.println("******* Key Invalidated *********");
		}
		catch(KeyException e)
		{
			Assert.fail("fail to invalidate Key Pair: " + e.getMessage());
		}			
		catch(KeyStoreException e)
		{
			Assert.fail("fail to invalidate Key Pair: " + e.getMessage());
		}
	}
}
