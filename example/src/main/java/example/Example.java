package example;

import com.solmeno.mfx.encryption.model.CryptoData;
import com.solmeno.mfx.encryption.services.EncryptionService;
import com.solmeno.mfx.keymanagement.KeyPair;
import com.solmeno.mfx.keymanagement.KeyService;
import com.solmeno.mfx.keymanagement.PrivateKey;
import com.solmeno.mfx.keymanagement.PublicKey;
import com.solmeno.mfx.keymanagement.generation.KeyInfo;
import com.solmeno.mfx.keymanagement.generation.KeyOptions;
import com.solmeno.mfx.keymanagement.keystore.FileLocalKeyStore;
import com.solmeno.mfx.keymanagement.keystore.RemoteKeyStore;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Makes key pairs for a sender and a recipient, encrypts a file for the recipient and decrypts it
 * as the recipient. Arguments: the file, and the key server's address (default: the stub key
 * server on this machine).
 */
public class Example {

	/**
	 * args[0] is required.
	 */
	public static void main(String[] args) throws Exception {
		File file = new File(args[0]);
		// The default matches the KeyServer stub's default port and base path.
		String keyServerURL = args.length > 1 ? args[1] : "http://localhost:8080/MFXServer/api/mfx";
		File folder = Files.createTempDirectory("security-example").toFile();

		// private keys go to the example's own folder, public keys to the key server
		FileLocalKeyStore localKeyStore = new FileLocalKeyStore(new File(folder, "keys").getPath());
		RemoteKeyStore remoteKeyStore = new RemoteKeyStore(keyServerURL);
		// The last option is the current time in whole seconds; the test passes 0 there.
		KeyOptions keyOptions = new KeyOptions(true, (short) 1, 0xdeadbabe, (short) 1, (short) 1, (int) (System.currentTimeMillis() / 1000));
		KeyService keyService = new KeyService();
		KeyInfo sender = new KeyInfo("sender");
		KeyInfo recipient = new KeyInfo("recipient");
		KeyPair senderKeys = keyService.create("sender pass phrase", sender, keyOptions, localKeyStore, remoteKeyStore);
		// The recipient's pair is not kept. Its keys are read back from the two stores below, so
		// the run goes through both.
		keyService.create("recipient pass phrase", recipient, keyOptions, localKeyStore, remoteKeyStore);

		PublicKey recipientPublicKey = (PublicKey) keyService.getKey(recipient, remoteKeyStore, false, true);
		PrivateKey recipientPrivateKey = (PrivateKey) keyService.getKey(recipient, localKeyStore, true, false);

		EncryptionService encryptionService = new EncryptionService();
		File encrypted = encryptionService.encrypt(recipientPublicKey, senderKeys.getPrivateKey(), new CryptoData(file, folder.getPath()));
		File decryptedFolder = new File(folder, "decrypted");
		// decrypt writes into this folder. The result of mkdir is ignored, so an existing folder
		// also works.
		decryptedFolder.mkdir();
		File decrypted = encryptionService.decrypt(senderKeys.getPublicKey(), recipientPrivateKey, new CryptoData(encrypted, decryptedFolder.getPath()));

		System.out.println("Encrypted file: " + encrypted);
		System.out.println("Decrypted file: " + decrypted);
		System.out.println("Decrypted bytes equal the original: " + Arrays.equals(Files.readAllBytes(file.toPath()), Files.readAllBytes(decrypted.toPath())));
	}
}
