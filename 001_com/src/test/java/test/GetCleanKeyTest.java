/*
 * Checks the key service's clean conversions. One test creates a fresh pass-phrase-protected pair,
 * passing both stores. It runs each half through getCleanPrivateKey or getCleanPublicKey, then
 * invalidates the private key in the local file store. The other test converts a public key that
 * the remote store already holds, and also parses KeyOptions from its encoded bytes. The remote
 * address comes from the testRemoteKeyStoreURL system property.
 */
package test;

import com.solmeno.mfx.keymanagement.KeyPair;
import com.solmeno.mfx.keymanagement.KeyService;
import com.solmeno.mfx.keymanagement.PublicKey;
import com.solmeno.mfx.keymanagement.generation.KeyInfo;
import com.solmeno.mfx.keymanagement.generation.KeyOptions;
import com.solmeno.mfx.keymanagement.keystore.FileLocalKeyStore;
import com.solmeno.mfx.keymanagement.keystore.KeyStore;
import com.solmeno.mfx.keymanagement.keystore.RemoteKeyStore;

import org.testng.Assert;
import org.testng.annotations.Test;

public class GetCleanKeyTest {
	
	@Test
	public void getCleanKey() {
		KeyStore localKeyStore = new FileLocalKeyStore();
		
		RemoteKeyStore remoteKeyStore = new RemoteKeyStore(
				System.getProperty("testRemoteKeyStoreURL"));
		
		KeyInfo keyInfo = new KeyInfo("sampleUserJava");

		KeyOptions keyOptions = new KeyOptions();
		keyOptions.addTotalLength(true);
		keyOptions.setRecordVersion((short) 1);
		keyOptions.setCookie(0xDEADBABE);
		keyOptions.setSoftwareVersion((short) 1);
		keyOptions.setKeyVersion((short) 1);
		keyOptions.setCreationDate((int) (System.currentTimeMillis() / 1000));

		KeyService keyService = new KeyService();

		KeyPair keyPair;
		try {
			// test createKeyPair
			keyPair = keyService.create("<pass-phrase>", keyInfo,
					keyOptions, localKeyStore, remoteKeyStore);
			
			// Both results are discarded, so this passes as long as neither conversion throws.
			keyService.getCleanPrivateKey(keyPair.getPrivateKey());

			keyService.getCleanPublicKey(keyPair.getPublicKey());

			// delete keys
			keyService.invalidateKey(keyPair.getPrivateKey(), localKeyStore);
		} catch (Exception e) {
			e.printStackTrace();
			// Assert.fail throws AssertionError, an Error rather than an Exception, so failures
			// raised inside the try block pass through this catch untouched.
			Assert.fail("Could not create or clean the keys: " + e.getMessage());
		}
		
	}
	
	@Test
	public void getDotNetCleanKey() {

		RemoteKeyStore remoteKeyStore = new RemoteKeyStore(
				System.getProperty("testRemoteKeyStoreURL"));
		KeyInfo keyInfo = new KeyInfo("sampleUserNet");

		KeyService keyService = new KeyService();

		PublicKey publicKee;

		try {

			// Nothing in this test creates "sampleUserNet", so the remote store must already hold
			// that key; the cast assumes getKey yields a PublicKey here.
			publicKee = (PublicKey) keyService.getKey(keyInfo,
					remoteKeyStore, false, true);

			java.security.PublicKey pubKey = keyService
					.getCleanPublicKey(publicKee);

			if (pubKey == null) {
				Assert.fail("Could not create Public Key From Dot Net");
			}

			KeyOptions kO = keyService.getKeyOptions(publicKee
					.getEncodedKey());

			if (kO == null) {
				Assert.fail("Could not create Key Options From Dot Net Public Key");
			}

		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail("Could not get the Dot Net key: " + e.getMessage());
		}

	}
	
}
