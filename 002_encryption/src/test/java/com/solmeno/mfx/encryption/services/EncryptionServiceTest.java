/*
 * Encrypts files with EncryptionService, always signed by one sender's private key, and decrypts
 * them as recipients with the sender's public key. The checks cover the file header, multiple
 * recipients, tampering and the buffer boundary in decrypt. Failed decryption shows up as null,
 * not as an exception.
 */
package com.solmeno.mfx.encryption.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solmeno.mfx.encryption.Utils.AlgorithmType;
import com.solmeno.mfx.encryption.model.AsymmetricAlgorithm;
import com.solmeno.mfx.encryption.model.BadPaddingException;
import com.solmeno.mfx.encryption.model.CryptoData;
import com.solmeno.mfx.encryption.model.EncryptionFactory;
import com.solmeno.mfx.keymanagement.KeyPair;
import com.solmeno.mfx.keymanagement.KeyService;
import com.solmeno.mfx.keymanagement.PublicKey;
import com.solmeno.mfx.keymanagement.generation.KeyInfo;
import com.solmeno.mfx.keymanagement.generation.KeyOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Encrypts files with EncryptionService for key pairs made by KeyService and decrypts them again.
 */
public class EncryptionServiceTest {

	private static KeyPair sender, alice, bob, eve;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final EncryptionService service = new EncryptionService();

	@BeforeClass
	public static void createKeys() throws Exception {
		sender = keyPair("sender");
		alice = keyPair("alice");
		bob = keyPair("bob");
		eve = keyPair("eve");
	}

	/**
	 * Every pair uses the same options, with a creation date of 0.
	 */
	private static KeyPair keyPair(String keyID) throws Exception {
		return new KeyService().create("passPhrase", new KeyInfo(keyID), new KeyOptions(true, (short) 1, 0xdeadbabe, (short) 1, (short) 1, 0));
	}

	private static byte[] content(int length) {
		byte[] content = new byte[length];
		// Seeding with the length makes the content the same for the same length on every run.
		new Random(length).nextBytes(content);
		return content;
	}

	private CryptoData input(byte[] content) throws Exception {
		// The input is always data.bin in the root folder, overwritten on each call, while each
		// output goes to a new folder so results never collide.
		File input = new File(folder.getRoot(), "data.bin");
		Files.write(input.toPath(), content);
		return new CryptoData(input, folder.newFolder().getPath());
	}

	private File encrypt(Collection<PublicKey> recipients, byte[] content) throws Exception {
		return service.encrypt(recipients, sender.getPrivateKey(), input(content));
	}

	private byte[] decrypt(File encrypted, KeyPair reader) throws Exception {
		File decrypted = service.decrypt(sender.getPublicKey(), reader.getPrivateKey(), new CryptoData(encrypted, folder.newFolder().getPath()));
		// A null from decrypt means the file was rejected; the helper passes that null on.
		return decrypted == null ? null : Files.readAllBytes(decrypted.toPath());
	}

	@Test
	public void oneRecipientGetsTheFileBack() throws Exception {
		byte[] content = content(5000);
		CryptoData data = input(content);
		File encrypted = service.encrypt(bob.getPublicKey(), sender.getPrivateKey(), data);
		assertEquals("data.bin.encrypted", encrypted.getName());
		// Every encrypted file starts with the int 0xdeadbeef.
		assertEquals(0xdeadbeef, ByteBuffer.wrap(Files.readAllBytes(encrypted.toPath())).getInt());
		assertArrayEquals(content, decrypt(encrypted, bob));
		// A plain file without that header is rejected with null rather than an exception.
		assertNull(decrypt(data.getInputFile(), bob));
		assertThrows(FileNotFoundException.class, () -> service.encrypt(bob.getPublicKey(), sender.getPrivateKey(), new CryptoData(new File(folder.getRoot(), "missing"), folder.getRoot().getPath())));
	}

	@Test
	public void senderKeyIDIsWrittenWhole() throws Exception {
		// Where the default charset is UTF-8, ü takes two bytes, so "jürgen" is 7 bytes for 6
		// characters; all 7 must be found at offset 36.
		KeyPair jurgen = keyPair("j\u00fcrgen");
		File encrypted = service.encrypt(bob.getPublicKey(), jurgen.getPrivateKey(), input(content(100)));
		byte[] keyID = "j\u00fcrgen".getBytes();
		assertArrayEquals(keyID, Arrays.copyOfRange(Files.readAllBytes(encrypted.toPath()), 36, 36 + keyID.length));
	}

	@Test
	public void tamperedFilesGiveNull() throws Exception {
		byte[] file = Files.readAllBytes(encrypt(List.of(bob.getPublicKey()), content(5000)).toPath());
		// a recipient's key ID, which the signature covers, and the last byte of the padded body
		for (int offset : new int[] { 60, file.length - 136 - 17 }) {
			byte[] tampered = file.clone();
			tampered[offset] ^= 1;
			File encrypted = folder.newFile();
			Files.write(encrypted.toPath(), tampered);
			// Each single flipped bit must make the whole decryption fail.
			assertNull(decrypt(encrypted, bob));
		}
	}

	@Test
	public void everyRecipientDecryptsAndOthersGetNull() throws Exception {
		byte[] content = content(10000);
		File encrypted = encrypt(List.of(alice.getPublicKey(), bob.getPublicKey()), content);
		assertArrayEquals(content, decrypt(encrypted, alice));
		assertArrayEquals(content, decrypt(encrypted, bob));
		// eve is not among the recipients, so she cannot decrypt the file and gets null.
		assertNull(decrypt(encrypted, eve));
	}

	@Test
	public void lastReadShorterThanFooterAndSignatureDecrypts() throws Exception {
		// The length is chosen so that the short last read occurs; if the assertion below fails,
		// the length no longer tests that case.
		byte[] content = content(3885);
		File encrypted = encrypt(List.of(bob.getPublicKey()), content);
		// after the 208-byte header, decrypt reads 4096 bytes at a time: the last read is short
		assertTrue((encrypted.length() - 208) % 4096 < 136);
		assertArrayEquals(content, decrypt(encrypted, bob));
	}

	@Test
	public void rsaDecryptsOnlyWithTheMatchingKey() throws Exception {
		KeyService keyService = new KeyService();
		AsymmetricAlgorithm rsa = EncryptionFactory.createAsymmetricAlgorithm(AlgorithmType.RSA);
		// 64 random bytes stand in for the data that a recipient's public key encrypts.
		byte[] envelope = content(64);
		byte[] encrypted = rsa.encrypt(keyService.getCleanPublicKey(bob.getPublicKey()), envelope);
		assertArrayEquals(envelope, rsa.decrypt(keyService.getCleanPrivateKey(bob.getPrivateKey()), encrypted));
		// The RSA algorithm throws on a wrong key instead of returning null.
		assertThrows(BadPaddingException.class, () -> rsa.decrypt(keyService.getCleanPrivateKey(eve.getPrivateKey()), encrypted));
	}
}
