/*
 * Drives the key service and the encryption service end to end against files under test_dir. Both
 * entry points create key pairs for two users with the same options, storing them through a local
 * file store and the remote store at EncryptionConfig.testRemoteKeyStoreURL. They then encrypt a
 * file with the first user's public and private key. decryption, the only JUnit test here,
 * decrypts that output with the same pair, while encryption writes an XML request that describes
 * the decryption. The key, encrypt and decrypt helpers turn any failure into Assert.fail, so a
 * broken step ends the test there.
 */
package com.solmeno.mfx.encryption;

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
import java.io.FileWriter;

import org.junit.Assert;
import org.junit.Test;

public class AppletEncryptDecrypt {

	/**
	 * Every path below is this directory plus a suffix, so the source file is
	 * D:\shared\2gbfile.rar.
	 */
	private static String test_dir = "D:\\shared\\";
	
	public void encryption() {
		RemoteKeyStore remoteKeyStore = new RemoteKeyStore(EncryptionConfig.testRemoteKeyStoreURL);
		FileLocalKeyStore localKeyStore = new FileLocalKeyStore();
		
		KeyInfo userKeyInfo1 = new KeyInfo("demouser1");
		KeyPair keyPairUse1 = createKeyFlow(userKeyInfo1, localKeyStore, remoteKeyStore);
		
		KeyInfo userKeyInfo2 = new KeyInfo("demouser2");
		// The second user's pair is created with a separate call, but its return value is not
		// kept.
		createKeyFlow(userKeyInfo2, localKeyStore, remoteKeyStore);

		// encrypt
		encryptData(test_dir + "2gbfile.rar", test_dir + "\\MFXencryptedFile", keyPairUse1.getPublicKey(), keyPairUse1.getPrivateKey());

		// Keys are passed as the bytes of their hex encodings; generateDecryptFile turns them back
		// into text with new String.
		generateDecryptFile("demouser1", test_dir + "\\MFXencryptedFile\\2gbfile.rar.encrypted", test_dir + "\\MFXencryptedFile\\D2gbfile.rar", keyPairUse1.getPublicKey().getHexEncodedKey().getBytes(), keyPairUse1.getPrivateKey().getHexEncodedKey().getBytes());
	}

	@Test
	public void decryption() {
		RemoteKeyStore remoteKeyStore = new RemoteKeyStore(EncryptionConfig.testRemoteKeyStoreURL);
		FileLocalKeyStore localKeyStore = new FileLocalKeyStore();
		
		KeyInfo userKeyInfo1 = new KeyInfo("demouser1");
		KeyPair keyPairUse1 = createKeyFlow(userKeyInfo1, localKeyStore, remoteKeyStore);
		
		KeyInfo userKeyInfo2 = new KeyInfo("demouser2");
		createKeyFlow(userKeyInfo2, localKeyStore, remoteKeyStore);

		// encrypt
		encryptData(test_dir + "2gbfile.rar", test_dir + "\\MFXencryptedFile", keyPairUse1.getPublicKey(), keyPairUse1.getPrivateKey());

		// The input path is the source name with .encrypted added, inside the output folder that
		// encryption used.
		decryptData(test_dir + "\\MFXencryptedFile\\2gbfile.rar.encrypted", test_dir + "\\MFXencryptedFile", keyPairUse1.getPublicKey(), keyPairUse1.getPrivateKey());
	}

	/**
	 * Fails the test when creation throws KeyException or KeyStoreException.
	 */
	private static KeyPair createKeyFlow(KeyInfo userKeyInfo, KeyStore localKeyStore, RemoteKeyStore remoteKeyStore) {
		// Every key made here gets the same options except the creation time.
		KeyOptions keyOptions = new KeyOptions();
		keyOptions.addTotalLength(true);
		keyOptions.setRecordVersion((short) 1);
		keyOptions.setCookie(0xdeadbabe);
		keyOptions.setSoftwareVersion((short) 1);
		keyOptions.setKeyVersion((short) 1);
		// Milliseconds divided by 1000 give whole seconds, cast to int; 1,234,567 ms becomes
		// 1,234.
		keyOptions.setCreationDate((int) (System.currentTimeMillis() / 1000));

		KeyService keyService = new KeyService();
		KeyPair keyPair;
		try {
			keyPair = keyService.create("secretPassPhrase", userKeyInfo, keyOptions, localKeyStore, remoteKeyStore);
			return keyPair;
		} catch (KeyException e) {
			e.printStackTrace();
			// Assert.fail throws, so the return null at the end is there only for the compiler.
			Assert.fail("Could not create the key pair: " + e.getMessage());
		} catch (KeyStoreException e) {
			e.printStackTrace();
			Assert.fail("Could not create the key pair: " + e.getMessage());
		}
		return null;
	}
	
	private static void encryptData(String _filePath, String _outputPath, PublicKey publicKey, PrivateKey privateKey) {
		File inputFile = new File(_filePath);
		String outputPath = _outputPath;
		CryptoData data = new CryptoData(inputFile, outputPath);
		EncryptionService encryptionService = new EncryptionService();

		try {
			File encryptedFile = encryptionService.encrypt(publicKey, privateKey, data);
			System.out.println("Encrypted file: " + encryptedFile.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from the service, checked or not, fails the test with the file path in
			// the message.
			Assert.fail("Could not encrypt " + _filePath + ": " + e.getMessage());
		}
	}

	private static void decryptData(String _filePath, String _outputPath, PublicKey publicKey, PrivateKey privateKey) {
		File inputFile = new File(_filePath);
		String outputPath = _outputPath;
		CryptoData data = new CryptoData(inputFile, outputPath);
		EncryptionService encryptionService = new EncryptionService();

		try {
			File decryptedFile = encryptionService.decrypt(publicKey, privateKey, data);
			System.out.println("Decrypted file: " + decryptedFile.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail("Could not decrypt " + _filePath + ": " + e.getMessage());
		}
	}
	
	private static void generateDecryptFile(String userID, String encryptedFileName, String decryptedFileName, byte[] senderPublicKey, byte[] receiverPrivateKey) {
		// One FILE entry pairs the encrypted input with the decrypted output. The receiver's user
		// id and private key sit under RECEIVER/METADATA, the sender's public key is at the top
		// level, and SENDER and TRANSID are fixed values.
		String xmlStr=
	    "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
	    "<ROOT>" + 
	    "<ACTION>Decryption</ACTION>" +
	    "<RECEIVER>" +
		    "<METADATA>" +
		    "<RECEIVERUSERID>" +userID+ "</RECEIVERUSERID>" + 
		    "<RECEIVERPRIVATEKEY>" + new String(receiverPrivateKey)+"</RECEIVERPRIVATEKEY>" +
		    "</METADATA>" +
	    "</RECEIVER>" +
	    "<SENDER>1</SENDER>" + 
	    "<SENDERPUBLICKEY>" + new String(senderPublicKey)+"</SENDERPUBLICKEY>" +
	    "<TRANSID>23e53078-b76d-46a8-af5e-8a7f38871610</TRANSID>" +
	    "<FILELIST>" + 
		    "<FILE>" +
		    	"<INPUTFILE>"+ encryptedFileName+"</INPUTFILE>"+ 
		    	"<OUTPUTFILE>" +decryptedFileName+"</OUTPUTFILE>" + 
		    "</FILE>" + 
	    "</FILELIST>" +   
	    "</ROOT>";
		try {
			// Written next to the encrypted file; a write failure is only printed and does not
			// fail the test.
			FileWriter fw=new FileWriter(test_dir + "\\MFXencryptedFile\\Decrypt.xml");
			fw.write(xmlStr);
			fw.close();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
