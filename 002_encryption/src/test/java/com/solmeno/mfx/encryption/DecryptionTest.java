package com.solmeno.mfx.encryption;

import com.solmeno.mfx.encryption.Utils.StopWatch;
import com.solmeno.mfx.encryption.model.CryptoData;
import com.solmeno.mfx.encryption.services.EncryptionService;
import com.solmeno.mfx.keymanagement.KeyPair;
import com.solmeno.mfx.keymanagement.KeyService;
import com.solmeno.mfx.keymanagement.PrivateKey;
import com.solmeno.mfx.keymanagement.PublicKey;
import com.solmeno.mfx.keymanagement.generation.KeyInfo;
import com.solmeno.mfx.keymanagement.keystore.FileLocalKeyStore;
import com.solmeno.mfx.keymanagement.keystore.KeyStore;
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

}
