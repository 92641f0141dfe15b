/*
 * Runs one end-to-end key-management scenario against a JAVALocalKeyStore opened with a store name
 * and pass phrase, plus a remote store at the testRemoteKeyStoreURL system property. It seeds the
 * remote store with a public key under "sampleJPublicKey" and creates a pair for "sampleUserJ"
 * through both stores. It then fetches the seeded key back and copies it locally. Last, it
 * invalidates the pair and then the fetched key. Each private helper wraps one KeyService call and
 * turns a KeyException or KeyStoreException into Assert.fail, so the first failing step ends the
 * test.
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
import com.solmeno.mfx.keymanagement.keystore.JAVALocalKeyStore;
import com.solmeno.mfx.keymanagement.keystore.KeyStore;
import com.solmeno.mfx.keymanagement.keystore.KeyStoreException;
import com.solmeno.mfx.keymanagement.keystore.RemoteKeyStore;

import org.testng.Assert;
import org.testng.annotations.Test;

public class KeyGeneratorJAVATest {

	@Test
	public void basicJAVALocalKeyStoreTest() {
		// keystores configurations
		RemoteKeyStore remoteKeyStore = new RemoteKeyStore(
				System.getProperty("testRemoteKeyStoreURL"));

		KeyStore localKeyStore = null;
		try {

			// If opening the store throws, Assert.fail ends the test here, so localKeyStore is
			// never used while still null.
			localKeyStore = new JAVALocalKeyStore("clientkeystore",
					"somesecretphrase");

		} catch (KeyStoreException e) {
			Assert.fail("Fail creating Java Local Key Store: " + e.getMessage());
		}

		// creation of fake public remote key for server.
		createRemotePublicKeyForTest("sampleJPublicKey", remoteKeyStore);

		// key info generation
		KeyInfo keyInfoDefault = new KeyInfo();

		// The no-argument KeyInfo is expected to take its key ID from the user.name system
		// property.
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
		// Whole seconds since the epoch, cast to int; 1700000000123 ms becomes 1700000000.
		keyOptions.setCreationDate((int) (System.currentTimeMillis() / 1000));

		KeyService keyService = new KeyService();

		// keypair creation test.
		KeyPair keyPair = createKeyPairTest(keyService, keyInfo, keyOptions,
				localKeyStore, remoteKeyStore);

		// get public remote key from server and delete after test
		KeyInfo keyInfo2 = new KeyInfo();
		// This is the ID seeded into the remote store at the start, so the lookup finds that key
		// rather than the pair just created.
		keyInfo2.setKeyID("sampleJPublicKey");
		PublicKey remotePublicKey = getKeyTest(keyService, keyInfo2,
				remoteKeyStore);

		// The fetched key saved here is the same one the final cleanup invalidates in this local
		// store.
		localStoreKeyTest(keyService, remotePublicKey, localKeyStore);

		// delete keys
		invalidateKeyPair(keyService, keyPair, localKeyStore, remoteKeyStore);

		// The fetched remote key is invalidated in the local store where the previous steps saved
		// it, after the pair itself is gone.
		cleanRemotePublicKeyForTest(remotePublicKey, localKeyStore);
	}

	/**
	 * Uses its own KeyService and the three-argument create, which takes no stores, then puts only
	 * the public half into the given store. The private half is dropped when the method returns.
	 */
	private void createRemotePublicKeyForTest(String KeyID,
			KeyStore remoteFakeKeyStore) {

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
			keyPair = keyService.create("<pass-phrase>", keyInfo,
					keyOptions);

			// store key in remote server
			keyService.storeKey(keyPair.getPublicKey(), remoteFakeKeyStore,
					true);

		} catch (KeyException e) {
			e.printStackTrace();
			Assert.fail("Fail creating Key Pair: " + e.getMessage());
		} catch (KeyStoreException e) {
			e.printStackTrace();
			Assert.fail("Fail creating Key Pair: " + e.getMessage());
		}

	}

	/**
	 * Invalidates the key against the single store passed in, using a fresh KeyService.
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
	 * Returns the created pair only after checking that the pair, both halves and their encoded
	 * bytes are present and non-empty. Assert.fail throws AssertionError, which neither catch
	 * clause handles, so each failed check stops the test at once.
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
			// Concatenating a byte[] prints its type and identity hash, not the key bytes.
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

		// The compiler needs this return because it cannot see that Assert.fail always throws, so
		// it is reached only if fail returned.
		return null;
	}

	private PublicKey getKeyTest(KeyService keyService, KeyInfo keyInfo,
			RemoteKeyStore remoteKeyStore) {
		PublicKey key;
		try {

			// The cast assumes getKey yields a PublicKey for this lookup; any other Key subtype
			// would raise ClassCastException, which the catch clauses do not handle.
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

	private void localStoreKeyTest(KeyService keyService, PublicKey key,
			KeyStore localKeyStore) {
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
	 * Passes the whole pair and both stores to one invalidateKeyPair call.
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
