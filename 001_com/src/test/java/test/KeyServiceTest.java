/*
 * Runs KeyService end to end with a fixed KeyOptions and fresh temporary folders. create builds
 * the headed private and public records; the stores, fetching, invalidation, backup and import are
 * then checked against those records. Expected headers are rebuilt by hand in header, so a change
 * to the record layout shows up here first.
 */
package test;

import com.solmeno.mfx.keymanagement.Key;
import com.solmeno.mfx.keymanagement.KeyException;
import com.solmeno.mfx.keymanagement.KeyPair;
import com.solmeno.mfx.keymanagement.KeyService;
import com.solmeno.mfx.keymanagement.PrivateKey;
import com.solmeno.mfx.keymanagement.generation.KeyGenerationFactory;
import com.solmeno.mfx.keymanagement.generation.KeyGenerator;
import com.solmeno.mfx.keymanagement.generation.KeyInfo;
import com.solmeno.mfx.keymanagement.generation.KeyOptions;
import com.solmeno.mfx.keymanagement.keystore.FileLocalKeyStore;
import com.solmeno.mfx.keymanagement.keystore.KeyStoreException;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * Key pairs made, stored, fetched, converted, backed up and imported through KeyService.
 */
public class KeyServiceTest {

	private final KeyService keyService = new KeyService();
	/**
	 * The values 1, cookie, 2, 3 and the creation date reappear, in that order, after the length
	 * field of every record header.
	 */
	private final KeyOptions keyOptions = new KeyOptions(true, (short) 1, 0xdeadbabe, (short) 2, (short) 3, 1700000000);

	/**
	 * Each call makes a new empty folder, so every store and backup in these tests starts empty
	 * and tests do not see each other's files.
	 */
	private static String folder() throws Exception {
		return Files.createTempDirectory("keys").toString();
	}

	/**
	 * Expected 32-byte header: record length as a short, then the KeyOptions values, then the key
	 * ID bytes zero-filled to 16. For "alice" that is 16 bytes of fields, 5 ID bytes and 11 zero
	 * bytes; the length field holds the whole record's length, header included.
	 */
	private static byte[] header(byte[] record, String keyID) {
		return ByteBuffer.allocate(32).putShort((short) record.length).putShort((short) 1).putInt(0xdeadbabe)
				.putShort((short) 2).putShort((short) 3).putInt(1700000000).put(keyID.getBytes()).array();
	}

	@Test
	public void createMakesHeadedRecordsAndEncryptsThePrivateOneInTwoLayers() throws Exception {
		// Without stores, create only returns the pair and writes nothing.
		KeyPair keyPair = keyService.create("passPhrase", new KeyInfo("alice"), keyOptions);
		byte[] privateRecord = keyPair.getPrivateKey().getEncodedKey();
		byte[] publicRecord = keyPair.getPublicKey().getEncodedKey();
		Assert.assertEquals(Arrays.copyOf(privateRecord, 32), header(privateRecord, "alice"));
		Assert.assertEquals(Arrays.copyOf(publicRecord, 32), header(publicRecord, "alice"));

		// A generator for the same key ID removes the layers in reverse order, L2 first and then
		// L1, and the result must equal the plain headed private record.
		KeyGenerator keyGenerator = KeyGenerationFactory.createDefault("alice");
		byte[] layer1 = keyGenerator.decryptPrivateKeyL2("alice", keyPair.getPrivateKey().getEncryptedKey());
		Assert.assertEquals(keyGenerator.decryptPrivateKeyL1("alice", layer1), privateRecord);

		// A pass phrase of only a space is rejected, so whitespace-only input counts as missing.
		Assert.assertThrows(KeyException.class, () -> keyService.create(" ", new KeyInfo("alice"), keyOptions));
		Assert.assertThrows(KeyException.class, () -> keyService.create("passPhrase", new KeyInfo(""), keyOptions));
		// the header holds 16 bytes of key ID
		Assert.assertThrows(IllegalArgumentException.class, () -> keyService.create("passPhrase", new KeyInfo("seventeen-byte-id"), keyOptions));
	}

	@Test
	public void storedKeysComeBackUntilInvalidated() throws Exception {
		FileLocalKeyStore privateStore = new FileLocalKeyStore(folder());
		FileLocalKeyStore publicStore = new FileLocalKeyStore(folder());
		KeyInfo keyInfo = new KeyInfo("bob");
		KeyPair keyPair = keyService.create("passPhrase", keyInfo, keyOptions, privateStore, publicStore);

		// The private record is read from the private store and the public one from the public
		// store; equality with the created records shows the stores keep the bytes unchanged.
		Key privateKey = keyService.getKey(keyInfo, privateStore, true, false);
		Key publicKey = keyService.getKey(keyInfo, publicStore, false, true);
		Assert.assertEquals(privateKey.getEncodedKey(), keyPair.getPrivateKey().getEncodedKey());
		Assert.assertEquals(publicKey.getEncodedKey(), keyPair.getPublicKey().getEncodedKey());
		// The cookie and creation date are parsed back out of the stored record's header.
		Assert.assertEquals(publicKey.getKeyOptions().getCookie(), 0xdeadbabe);
		Assert.assertEquals(privateKey.getKeyOptions().getCreationDate(), 1700000000);

		// Storing the private record in the public store with the flag set to true, and then
		// reading with true, returns the private record, so one store keeps both records of one
		// key ID apart.
		keyService.storeKey(keyPair.getPrivateKey(), publicStore, true);
		Assert.assertEquals(keyService.getKey(keyInfo, publicStore, true, true).getEncodedKey(), privateKey.getEncodedKey());

		// Invalidation removes the key ID's record from both stores, which getKey then reports
		// with a KeyStoreException.
		keyService.invalidateKeyPair(keyPair, privateStore, publicStore);
		Assert.assertThrows(KeyStoreException.class, () -> keyService.getKey(keyInfo, privateStore, true, false));
		Assert.assertThrows(KeyStoreException.class, () -> keyService.getKey(keyInfo, publicStore, false, true));
	}

	@Test
	public void cleanKeysAreAMatchingRSAPair() throws Exception {
		KeyPair keyPair = keyService.create("passPhrase", new KeyInfo("carol"), keyOptions);
		java.security.PublicKey publicKey = keyService.getCleanPublicKey(keyPair.getPublicKey());
		// Signing with the clean private key and verifying with the clean public key succeeds only
		// if the two converted keys form one RSA pair.
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(keyService.getCleanPrivateKey(keyPair.getPrivateKey()));
		signer.update("data".getBytes());
		byte[] signature = signer.sign();
		signer.initVerify(publicKey);
		signer.update("data".getBytes());
		Assert.assertTrue(signer.verify(signature));
		Assert.assertEquals(((RSAPublicKey) publicKey).getModulus().bitLength(), 1024);
	}

	@Test
	public void backupsRestoreTheRecord() throws Exception {
		FileLocalKeyStore store = new FileLocalKeyStore(folder());
		KeyInfo keyInfo = new KeyInfo("dave");
		// One store serves as both private and public store here.
		KeyPair keyPair = keyService.create("passPhrase", keyInfo, keyOptions, store, store);
		byte[] record = keyPair.getPrivateKey().getEncodedKey();

		String backupFolder = folder();
		keyService.backup(keyInfo, store, backupFolder, false);
		// After the first backup, dave.key under the backup folder is a file, so a folder below it
		// cannot be made and the backup fails.
		Assert.assertThrows(KeyStoreException.class, () -> keyService.backup(keyInfo, store, backupFolder + "/dave.key/folder", false));
		Assert.assertEquals(keyService.restore(keyInfo, backupFolder).getEncodedKey(), record);
		// A restored record can be put back into the store and read again unchanged.
		keyService.storeKey(keyService.restore(keyInfo, backupFolder), store, true);
		Assert.assertEquals(keyService.getKey(keyInfo, store, true, true).getEncodedKey(), record);
		// The byte form from convertKeyForBackup, together with the key ID, round-trips to the
		// same record.
		byte[] backup = keyService.convertKeyForBackup(keyPair.getPrivateKey());
		Assert.assertEquals(keyService.getPrivateKeyFromBackup("dave", backup).getEncodedKey(), record);
		Assert.assertThrows(KeyStoreException.class, () -> keyService.restore(new KeyInfo("nobody"), backupFolder));
	}

	@Test
	public void importedKeysMatchTheCreatedRecords() throws Exception {
		String folder = folder();
		KeyPair keyPair = keyService.create("passPhrase", new KeyInfo("erin"), keyOptions, new FileLocalKeyStore(folder), new FileLocalKeyStore(folder()));
		PrivateKey privateKey = keyPair.getPrivateKey();

		// The private store writes the record to a file named "NgpPrivate" + key ID + ".key"; its
		// raw bytes are fed back through createPrivateKey.
		byte[] storedFile = Files.readAllBytes(Paths.get(folder, "NgpPrivateerin.key"));
		Assert.assertEquals(keyService.createPrivateKey("erin", storedFile).getEncodedKey(), privateKey.getEncodedKey());
		Assert.assertEquals(keyService.createPrivateKey("erin", privateKey.getHexEncodedKey(), false).getEncodedKey(), privateKey.getEncodedKey());
		// An empty encoded key is rejected with a KeyException.
		Assert.assertThrows(KeyException.class, () -> keyService.createPublicKey("erin", ""));
	}
}
