/*
 * Runs the same end-to-end key-management scenario with a FileLocalKeyStore, built with no
 * arguments, as the local store. The remote store again comes from the testRemoteKeyStoreURL
 * system property. A public key is seeded remotely under "sampleJPublicKey" and a pair for
 * "sampleUserJ" is created through both stores. The seeded key is fetched, copied locally, and
 * invalidated there after the pair. Private helpers wrap each KeyService call, so a KeyException
 * or KeyStoreException becomes Assert.fail and stops the test at that step.
 */
package test;

import com.solmeno.mfx.keymanagement.Key;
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

import org.testng.Assert;
import org.testng.annotations.Test;

public class KeyGeneratorTest {

	@Test
	public void basicFileLocalKeyStoreTest() {
		// keystores configurations
		RemoteKeyStore remoteKeyStore = new RemoteKeyStore(
				System.getProperty("testRemoteKeyStoreURL"));

		KeyStore localKeyStore = new FileLocalKeyStore();
		
		// creation of fake public remote key for server.
		createRemotePublicKeyForTest("sampleJPublicKey", remoteKeyStore);
		
		// key info generation
		KeyInfo keyInfoDefault = new KeyInfo();

		// The default KeyInfo must carry the user.name system property as its key ID, or the test
		// stops here.
		Assert.assertEquals(keyInfoDefault.getKeyID(), System.getProperties()
				.getProperty("user.name"),
				"Fail creating Default Key Info");

		KeyInfo keyInfo = new KeyInfo("sampleUserJ");

		// key options creation
		KeyOptions keyOptions = new KeyOptions();
		keyOptions.addTotalLength(true);
		keyOptions.setRecordVersion((short) 1);
		keyOptions.setCookie(0xDEADBABE);
		keyOptions.setSoftwareVersion((short) 1);
		keyOptions.setKeyVersion((short) 1);
		// Seconds since the epoch narrowed to int; for example 1700000000999 ms divides down to
		// 1700000000.
		keyOptions.setCreationDate((int) (System.currentTimeMillis() / 1000));

		KeyService keyService = new KeyService();

		// keypair creation test.
		KeyPair keyPair = createKeyPairTest(keyService, keyInfo, keyOptions,
				localKeyStore, remoteKeyStore);

		// get public remote key from server and delete after test
		KeyInfo keyInfo2 = new KeyInfo();
		// Points at the key seeded at the start, not at "sampleUserJ", so the fetch checks the
		// remote store's copy of the seeded public key.
		keyInfo2.setKeyID("sampleJPublicKey");
		PublicKey remotePublicKey = getKeyTest(keyService, keyInfo2, remoteKeyStore);
		
		// Saves the fetched key with the third argument true; the last step removes it from this
		// same local store.
		localStoreKeyTest(keyService, remotePublicKey, localKeyStore);

		// delete keys
		invalidateKeyPair(keyService, keyPair, localKeyStore, remoteKeyStore);
		
		// Must follow the local save above, since the key is invalidated in the local store rather
		// than the remote one.
		cleanRemotePublicKeyForTest(remotePublicKey, localKeyStore);
	}

	/**
	 * Creates a throwaway pair with the three-argument create, which is given no stores. Only its
	 * public half is pushed into the given store, and the pair is not kept.
	 */
	private void createRemotePublicKeyForTest(String KeyID, KeyStore remoteFakeKeyStore) {

		KeyInfo keyInfo = new KeyInfo(KeyID);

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
			keyPair = keyService.create("<pass-phrase>", keyInfo, keyOptions);

			// store key in remote server
			keyService.storeKey(keyPair.getPublicKey(), remoteFakeKeyStore, true);
			

		} catch (KeyException e) {
			e.printStackTrace();
			Assert.fail("Fail creating Key Pair: " + e.getMessage());
		} catch (KeyStoreException e) {
			e.printStackTrace();
			Assert.fail("Fail creating Key Pair: " + e.getMessage());
		}

	}
	
	/**
	 * Uses a new KeyService and invalidates the key only in the store passed in.
	 */
	private void cleanRemotePublicKeyForTest(Key key, KeyStore localKeyStore) {

		KeyService keyService = new KeyService();

		try {

			// delete keys
			keyService.invalidateKey(key, localKeyStore);

		} catch (KeyException e) {
			e.printStackTrace();
			Assert.fail("Fail to delete Key: " + e.getMessage());
		} catch (KeyStoreException e) {
			e.printStackTrace();
			Assert.fail("Fail to delete Key: " + e.getMessage());
		}

	}

	/**
	 * Checks in turn that the pair, the private key, its encoded bytes, the public key and its
	 * encoded bytes exist and are non-empty. Assert.fail throws AssertionError, which the catch
	 * clauses do not take, so each check ends the test before the next dereference.
	 */
	private KeyPair createKeyPairTest(KeyService keyService, KeyInfo keyInfo,
			KeyOptions keyOptions, KeyStore localKeyStore,
			RemoteKeyStore remoteKeyStore) {

		KeyPair keyPair;
		try {
			// test createKeyPair
			keyPair = keyService.create("<pass-phrase>", keyInfo,
					keyOptions, localKeyStore, remoteKeyStore);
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
			// A byte[] in string concatenation prints as its type and identity hash, not its
			// contents.
			System.out.println("Private Byte[]: "
					+ privateKey.getEncodedKey());

			PublicKey publicKey = keyPair.getPublicKey();
			if (publicKey == null) {
				Assert.fail("Invalid Public Key");
			}
			if (publicKey.getEncodedKey().length < 1) {
				Assert.fail("Invalid Public Encrypted Key");
			}

			System.out
					.println("Public Byte[]: " + publicKey.getEncodedKey());
			System.out.println("****** ********** ******");

			return keyPair;

		} catch (KeyException e) {
			e.printStackTrace();
			Assert.fail("Fail creating Key Pair: " + e.getMessage());
		} catch (KeyStoreException e) {
			e.printStackTrace();
			Assert.fail("Fail creating Key Pair: " + e.getMessage());
		}
		
		// Needed only for the compiler, which cannot tell that Assert.fail always throws.
		return null;
	}

	/**
	 * Accepts any KeyStore; the caller passes the remote store. The catch clauses report failures
	 * without printing a stack trace.
	 */
	private PublicKey getKeyTest(KeyService keyService, KeyInfo keyInfo, KeyStore remoteKeyStore) {
		PublicKey key;
		try {
			
			// The cast assumes a PublicKey comes back; another Key subtype would throw
			// ClassCastException, which escapes the catch clauses.
			key = (PublicKey) keyService.getKey(keyInfo, remoteKeyStore, false, true);

			if (key == null) {
				Assert.fail("Invalid Public Key");
			}
			if (key.getEncodedKey().length < 1) {
				Assert.fail("Invalid Public Encrypted Key");
			}

			System.out.println("****** GET Key ******");
			System.out.println("Byte[]: " + key.getEncodedKey());
			System.out.println("****** ********** ******");

			return key;

		} catch (KeyException e) {
			Assert.fail("Fail Getting Key from remote Key Store Server: "
					+ e.getMessage());
		} catch (KeyStoreException e) {
			Assert.fail("Fail Getting Key from remote Key Store Server: "
					+ e.getMessage());
		}

		return null;
	}

	private void localStoreKeyTest(KeyService keyService, PublicKey key, KeyStore localKeyStore) {
		try {
			keyService.storeKey(key, localKeyStore, true);
		} catch (KeyException e) {
			Assert.fail("Fail to store Key on Local Key Store: "
					+ e.getMessage());
		} catch (KeyStoreException e) {
			Assert.fail("Fail to store Key on Local Key Store: "
					+ e.getMessage());
		}
	}

	/**
	 * One invalidateKeyPair call receives the pair along with the local and remote stores; the
	 * message prints only if it returns normally.
	 */
	private void invalidateKeyPair(KeyService keyService, KeyPair keyPair,
			KeyStore localKeyStore, RemoteKeyStore remoteKeyStore) {
		try {

			// delete keys
			keyService.invalidateKeyPair(keyPair, localKeyStore, remoteKeyStore);
			System.out.println("******* Key Invalidated *********");
		} catch (KeyException e) {
			Assert.fail("Fail to invalidate Key Pair: " + e.getMessage());
		} catch (KeyStoreException e) {
			Assert.fail("Fail to invalidate Key Pair: " + e.getMessage());
		}
	}
}
