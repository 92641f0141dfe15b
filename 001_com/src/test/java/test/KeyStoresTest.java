/*
 * Exercises the three key stores through store, get and delete. The file store works in a
 * temporary folder, the Java store in a JCEKS file that the test creates first, and the remote
 * store against a server whose URL comes from a system property.
 */
package test;

import com.solmeno.mfx.keymanagement.keystore.FileLocalKeyStore;
import com.solmeno.mfx.keymanagement.keystore.JAVALocalKeyStore;
import com.solmeno.mfx.keymanagement.keystore.KeyStoreException;
import com.solmeno.mfx.keymanagement.keystore.RemoteKeyStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * The file, Java and remote key stores.
 */
public class KeyStoresTest {

	/**
	 * The same three bytes are stored by every test; the stores treat them as opaque.
	 */
	private final byte[] key = { 1, 2, 3 };

	@Test
	public void fileStoreKeepsKeysInsideItsFolder() throws Exception {
		File folder = Files.createTempDirectory("keys").toFile();
		FileLocalKeyStore store = new FileLocalKeyStore(folder.getPath());
		// A key ID that leads out of the store's folder is rejected.
		Assert.assertThrows(KeyStoreException.class, () -> store.store("../x", key, false));
		Assert.assertThrows(KeyStoreException.class, () -> store.get("missing", false));
		// A store whose folder does not exist fails on store, so it does not create the folder.
		Assert.assertThrows(KeyStoreException.class, () -> new FileLocalKeyStore(folder + "/no/folder").store("frank", key, false));

		store.store("frank", key, true);
		Assert.assertEquals(store.get("frank", true), key);
		store.delete("frank", true);
		// Deleting a key that is no longer present throws.
		Assert.assertThrows(KeyStoreException.class, () -> store.delete("frank", true));
	}

	@Test
	public void javaStoreAddsAndDeletesEntries() throws Exception {
		String folder = Files.createTempDirectory("keys").toString();
		// the store joins folder and file name with a backslash
		File file = new File(folder + "\\store.jceks");
		// The JCEKS file must exist and open with the store's password, so an empty one is written
		// first with "secret".
		java.security.KeyStore keyStore = java.security.KeyStore.getInstance("JCEKS");
		keyStore.load(null, "secret".toCharArray());
		try (FileOutputStream output = new FileOutputStream(file)) {
			keyStore.store(output, "secret".toCharArray());
		}

		JAVALocalKeyStore store = new JAVALocalKeyStore("store.jceks", folder, "JCEKS", "secret");
		store.store("grace", key, true);
		Assert.assertTrue(load(file).containsAlias("grace"));
		store.delete("grace", true);
		Assert.assertFalse(load(file).containsAlias("grace"));
		// A wrong password fails both store and delete, since each must open the file.
		JAVALocalKeyStore wrongPassword = new JAVALocalKeyStore("store.jceks", folder, "JCEKS", "wrong");
		Assert.assertThrows(KeyStoreException.class, () -> wrongPassword.store("grace", key, true));
		Assert.assertThrows(KeyStoreException.class, () -> wrongPassword.delete("grace", true));

		// With this constructor a missing file already fails when the store is built.
		Assert.assertThrows(KeyStoreException.class, () -> new JAVALocalKeyStore("missing.jceks", "secret"));
	}

	/**
	 * Loads the file afresh, so the assertions see what the store wrote to disk.
	 */
	private static java.security.KeyStore load(File file) throws Exception {
		java.security.KeyStore keyStore = java.security.KeyStore.getInstance("JCEKS");
		try (FileInputStream input = new FileInputStream(file)) {
			keyStore.load(input, "secret".toCharArray());
		}
		return keyStore;
	}

	@Test
	public void remoteStoreKeepsKeysUntilDeleted() throws Exception {
		// This test needs a running key server at the URL given in testRemoteKeyStoreURL.
		RemoteKeyStore store = new RemoteKeyStore(System.getProperty("testRemoteKeyStoreURL"));
		// A URL below the server's address that the server does not know makes store fail.
		Assert.assertThrows(KeyStoreException.class, () -> new RemoteKeyStore(store.getURL() + "/unknown").store("henry", key, false));
		store.store("henry", key, false);
		Assert.assertEquals(store.get("henry", false), key);
		store.delete("henry", false);
		Assert.assertThrows(KeyStoreException.class, () -> store.get("henry", false));
		Assert.assertThrows(KeyStoreException.class, () -> store.delete("henry", false));
	}
}
