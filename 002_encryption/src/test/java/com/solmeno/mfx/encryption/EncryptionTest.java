/*
 * Creates a fresh key pair, passing a file-based local store and a remote store at the configured
 * URL, then encrypts a fixed file under the working directory and times the run. getKeyPair
 * repeats the same key setup without encrypting and is not run as a test. Both paths build key
 * options the same way and share createKeyPairTest for creation and checks.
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
public class EncryptionTest {

	@Test
	public void encryption() throws Exception {

		KeyStore localKeyStore = new FileLocalKeyStore();
		RemoteKeyStore remoteKeyStore = new RemoteKeyStore(EncryptionConfig.testRemoteKeyStoreURL);

		KeyInfo keyInfo = new KeyInfo();
		// Assumes that a default KeyInfo carries the OS user name as its key ID.
		Assert.assertEquals("Fail creating Default Key Info", keyInfo.getKeyID(), System.getProperties().getProperty("user.name"));

		KeyOptions keyOptions = new KeyOptions();
		keyOptions.addTotalLength(true);
		keyOptions.setRecordVersion((short) 1);
		keyOptions.setCookie(0xdeadbabe);
		keyOptions.setSoftwareVersion((short) 1);
		keyOptions.setKeyVersion((short) 1);
		// The creation time is whole seconds since the epoch, narrowed to int.
		keyOptions.setCreationDate((int) (System.currentTimeMillis() / 1000));

		KeyService keyService = new KeyService();

		// Returns only a pair whose two keys are present and non-empty; otherwise the test has
		// already failed.
		KeyPair keyPair = createKeyPairTest(keyService, keyInfo, keyOptions, localKeyStore, remoteKeyStore);
		
		StopWatch stopWatch = new StopWatch();
		stopWatch.start();
		// The backslash separators make these paths Windows-style, and the input must already
		// exist at user.dir/MFXinFile/trunk.zip.
		File inFile = new File(System.getProperty("user.dir") + "\\MFXinFile\\trunk.zip");
		// Nothing in this test creates this directory.
		String outDirectory = System.getProperty("user.dir") + "\\MFXencryptedFile";
		CryptoData cryptoData = new CryptoData(inFile, outDirectory);
		EncryptionService encryptionService = new EncryptionService();
		// Only encryption runs here; the output is not checked beyond printing its path.
		File outFile = encryptionService.encrypt(keyPair.getPublicKey(), keyPair.getPrivateKey(), cryptoData);
		System.out.println("Encrypted file: " + outFile.getAbsolutePath());
		stopWatch.stop();
		stopWatch.printResults("Crypt");
	}

	public KeyPair getKeyPair() {
		KeyStore localKeyStore = new FileLocalKeyStore();
		RemoteKeyStore remoteKeyStore = new RemoteKeyStore(EncryptionConfig.testRemoteKeyStoreURL);

		KeyInfo keyInfo = new KeyInfo();
		// A failure here throws AssertionError out of this helper to its caller.
		Assert.assertEquals("Fail creating Default Key Info", keyInfo.getKeyID(), System.getProperties().getProperty("user.name"));

		KeyOptions keyOptions = new KeyOptions();
		keyOptions.addTotalLength(true);
		keyOptions.setRecordVersion((short) 1);
		keyOptions.setCookie(0xdeadbabe);
		keyOptions.setSoftwareVersion((short) 1);
		keyOptions.setKeyVersion((short) 1);
		keyOptions.setCreationDate((int) (System.currentTimeMillis() / 1000));

		KeyService keyService = new KeyService();

		KeyPair keyPair = createKeyPairTest(keyService, keyInfo, keyOptions, localKeyStore, remoteKeyStore);
		// This line is reached only when createKeyPairTest returned without failing.
		System.out.println("Key created successfully...");
		return keyPair;
	}
	
	private static KeyPair createKeyPairTest(KeyService keyService, KeyInfo keyInfo, KeyOptions keyOptions, KeyStore localKeyStore,
			RemoteKeyStore remoteKeyStore) {
		KeyPair keyPair = null;
		try {
			// Both stores are passed to create; its KeyException and KeyStoreException are caught
			// below and turned into test failures.
			keyPair = keyService.create("<PASS_PHRASE>", keyInfo, keyOptions, localKeyStore, remoteKeyStore);
			if (keyPair == null) {
				Assert.fail("Fail creating Key Pair");
			}
			PrivateKey privateKey = keyPair.getPrivateKey();
			if (privateKey == null) {
				Assert.fail("Invalid Private Key");
			}
			// A zero-length encoded key fails the test just as a null key does.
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
			// Assert.fail throws AssertionError, so this return never runs and exists only for the
			// compiler.
			return null;
		}
		catch (KeyStoreException e) {
			e.printStackTrace();
			Assert.fail("Fail creating Key Pair: " + e.getMessage());
			return null;
		}
	
	}

}
