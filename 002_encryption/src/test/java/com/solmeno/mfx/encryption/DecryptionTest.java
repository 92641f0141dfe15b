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

/**
 * Needs an existing file at the fixed path below; it does not create its own input, so it only
 * decrypts output left by an earlier encryption run, with the key pair that run stored.
 */
@RunWith(JUnit4.class)
public class DecryptionTest {

	@Test
	public void encryption() throws Exception {

		KeyStore localKeyStore = new FileLocalKeyStore();
		RemoteKeyStore remoteKeyStore = new RemoteKeyStore(EncryptionConfig.testRemoteKeyStoreURL);

		KeyInfo keyInfo = new KeyInfo();
		// The default KeyInfo is expected to take its key ID from the "user.name" system property.
		Assert.assertEquals("Fail creating Default Key Info", keyInfo.getKeyID(), System.getProperties().getProperty("user.name"));

		KeyOptions keyOptions = new KeyOptions();
		keyOptions.addTotalLength(true);
		keyOptions.setRecordVersion((short) 1);
		keyOptions.setCookie(0xdeadbabe);
		keyOptions.setSoftwareVersion((short) 1);
		keyOptions.setKeyVersion((short) 1);
		// Creation date is stored in whole seconds since the epoch, cut to an int; for example
		// 1,700,000,000,123 ms becomes 1,700,000,000.
		keyOptions.setCreationDate((int) (System.currentTimeMillis() / 1000));

		KeyService keyService = new KeyService();

		// The key pair that encrypted the file, as the encryption run stored it.
		KeyPair keyPair = new KeyPair((PrivateKey) keyService.getKey(keyInfo, localKeyStore, true, false), (PublicKey) keyService.getKey(keyInfo, remoteKeyStore, false, true));
		
		StopWatch stopWatch = new StopWatch();
		stopWatch.start();
		// The input file name is the plain name plus ".encrypted", matching what the encryption
		// flow writes.
		File inFile = new File("d:/mfxe/trunk.zip.encrypted");
		String outDirectory = "d:/mfxout";
		CryptoData cryptoData = new CryptoData(inFile, outDirectory);
		EncryptionService encryptionService = new EncryptionService();
		// Decryption takes both halves of the stored pair.
		File outFile = encryptionService.decrypt(keyPair.getPublicKey(), keyPair.getPrivateKey(), cryptoData);
		System.out.println("Decrypted file: " + outFile.getAbsolutePath());
		stopWatch.stop();
		stopWatch.printResults("Decrypt");
	}

	/**
	 * Returns a pair whose private and public keys are non-null and non-empty; any other result
	 * fails the test through Assert.fail.
	 */
	private static KeyPair createKeyPairTest(KeyService keyService, KeyInfo keyInfo, KeyOptions keyOptions, KeyStore localKeyStore,
			RemoteKeyStore remoteKeyStore) {
		KeyPair keyPair = null;
		try {
			keyPair = keyService.create("<PASS_PHRASE>", keyInfo, keyOptions, localKeyStore, remoteKeyStore);
			if (keyPair == null) {
				Assert.fail("Fail creating Key Pair");
			}
			PrivateKey privateKey = keyPair.getPrivateKey();
			if (privateKey == null) {
				Assert.fail("Invalid Private Key");
			}
			// The private key is checked through getEncryptedKey here, not getEncodedKey.
			if (privateKey.getEncryptedKey().length < 1) {
				Assert.fail("Invalid Private Encrypted Key");
			}
			System.out.println("****** CREATE Keys ******");
			// Concatenating a byte array prints its type and identity hash, not its contents.
			System.out.println("Private Byte[]: " + privateKey.getEncryptedKey());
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
			// Assert.fail throws, so this return is never reached; the compiler still needs it.
			return null;
		}
		catch (KeyStoreException e) {
			e.printStackTrace();
			Assert.fail("Fail creating Key Pair: " + e.getMessage());
			return null;
		}
	}

}
