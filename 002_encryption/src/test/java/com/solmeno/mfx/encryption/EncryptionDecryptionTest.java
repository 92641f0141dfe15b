/*
 * Runs an end-to-end round trip: it creates a fresh key pair, encrypts the configured test file
 * into an "encrypted" sibling directory, then decrypts that result in the same place with the same
 * pair, timing each phase with StopWatch. The paths come from EncryptionConfig, so the properties
 * file must name an existing directory and file. Both phases pass the public and private keys
 * together.
 */
package com.solmeno.mfx.encryption;

import com.solmeno.mfx.encryption.Utils.StopWatch;
import com.solmeno.mfx.encryption.model.CryptoData;
import com.solmeno.mfx.encryption.services.EncryptionService;
import com.solmeno.mfx.keymanagement.KeyException;
import com.solmeno.mfx.keymanagement.KeyPair;
import com.solmeno.mfx.keymanagement.KeyService;
import com.solmeno.mfx.keymanagement.PrivateKey;
import com.solmeno.mfx.keymanagement.PublicKey;
import com.solmeno.mfx.keymanagement.generation.KeyInfo;
import com.solmeno.mfx.keymanagement.generation.KeyOptions;
import com.solmeno.mfx.keymanagement.keystore.FileLocalKeyStore;
import com.solmeno.mfx.keymanagement.keystore.KeyStore;
import com.solmeno.mfx.keymanagement.keystore.KeyStoreException;
import com.solmeno.mfx.keymanagement.keystore.RemoteKeyStore;

import java.io.File;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.JUnit4;

@RunWith(JUnit4.class)
public class EncryptionDecryptionTest {

	@Test
	public void flowTest() throws Exception {

		KeyStore localKeyStore = new FileLocalKeyStore();
		RemoteKeyStore remoteKeyStore = new RemoteKeyStore(EncryptionConfig.testRemoteKeyStoreURL);

		KeyInfo keyInfo = new KeyInfo();
		// The test relies on a default KeyInfo using the current OS user name as its key ID, and
		// checks that before any key is made.
		Assert.assertEquals("Fail creating Default Key Info", keyInfo.getKeyID(), System.getProperties().getProperty("user.name"));

		KeyOptions keyOptions = new KeyOptions();
		keyOptions.addTotalLength(true);
		keyOptions.setRecordVersion((short) 1);
		keyOptions.setCookie(0xdeadbabe);
		keyOptions.setSoftwareVersion((short) 1);
		keyOptions.setKeyVersion((short) 1);
		// The creation date is whole seconds since the epoch, narrowed to int.
		keyOptions.setCreationDate((int) (System.currentTimeMillis() / 1000));

		KeyService keyService = new KeyService();

		// createKeyPairTest fails the test instead of returning null, so keyPair is non-null from
		// here on.
		KeyPair keyPair = createKeyPairTest(keyService, keyInfo, keyOptions, localKeyStore, remoteKeyStore);

		// Encryption section
		StopWatch stopWatch = new StopWatch();
		stopWatch.start();
		File inFile = new File(EncryptionConfig.testMFXDirectory + "/" + EncryptionConfig.testFileName);
		File outDirectoryFile = new File(inFile.getParent(), "encrypted");
		// The result of mkdir is ignored; it returns false when the directory already exists, so
		// reruns still work, and it does not create missing parent directories.
		outDirectoryFile.mkdir();
		String outDirectory = outDirectoryFile.getPath();
		CryptoData cryptoData = new CryptoData(inFile, outDirectory);
		EncryptionService encryptionService = new EncryptionService();
		File outFile = encryptionService.encrypt(keyPair.getPublicKey(), keyPair.getPrivateKey(), cryptoData);
		System.out.println("Encrypted file: " + outFile.getAbsolutePath());
		stopWatch.stop();
		stopWatch.printResults("Crypt");
		
		// Decryption section
		stopWatch = new StopWatch();
		stopWatch.start();
		// Rebuilds the encrypted file's path by appending ".encrypted" to the source name, so this
		// must match the name encrypt writes; for example, data.bin becomes
		// encrypted/data.bin.encrypted.
		inFile = new File(outDirectory + "/" + EncryptionConfig.testFileName + ".encrypted");
		// The decrypted output goes to the same directory that holds the encrypted input.
		cryptoData = new CryptoData(inFile, outDirectory);
		encryptionService = new EncryptionService();
		outFile = encryptionService.decrypt(keyPair.getPublicKey(), keyPair.getPrivateKey(), cryptoData);
		System.out.println("Decrypted file: " + outFile.getAbsolutePath());
		stopWatch.stop();
		stopWatch.printResults("Decrypt");
	}

	private static KeyPair createKeyPairTest(KeyService keyService, KeyInfo keyInfo, KeyOptions keyOptions, KeyStore localKeyStore,
			RemoteKeyStore remoteKeyStore) {
		KeyPair keyPair = null;
		try {
			// Both stores are passed to create; a KeyException or KeyStoreException from it
			// becomes a test failure in the catch blocks below.
			keyPair = keyService.create("<PASS_PHRASE>", keyInfo, keyOptions, localKeyStore, remoteKeyStore);
			if (keyPair == null) {
				Assert.fail("Fail creating Key Pair");
			}
			PrivateKey privateKey = keyPair.getPrivateKey();
			if (privateKey == null) {
				Assert.fail("Invalid Private Key");
			}
			if (privateKey.getEncodedKey().length < 1) {
				Assert.fail("Invalid Private Encrypted Key");
			}
			System.out.println("****** CREATE Keys ******");
			System.out.println("Private Byte[]: " + privateKey.getEncodedKey());
			PublicKey publicKey = keyPair.getPublicKey();
			if (publicKey == null) {
				Assert.fail("Invalid Public Key");
			}
			if (publicKey.getEncodedKey().length < 1) {
				Assert.fail("Invalid Public Encrypted Key");
			}
			System.out.println("Public Byte[]: " + publicKey.getEncodedKey());
			System.out.println("****** ********** ******");
			
			return keyPair;
		}
		catch (KeyException e) {
			e.printStackTrace();
			Assert.fail("Fail creating Key Pair: " + e.getMessage());
			// Assert.fail throws AssertionError, so this return never runs; it is there only to
			// satisfy the compiler.
			return null;
		}
		catch (KeyStoreException e) {
			e.printStackTrace();
			Assert.fail("Fail creating Key Pair: " + e.getMessage());
			return null;
		}
	}

}
