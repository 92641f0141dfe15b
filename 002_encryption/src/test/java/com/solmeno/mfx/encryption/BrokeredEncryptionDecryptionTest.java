/*
 * Times a two-party exchange of one file through EncryptionService. Private keys for sampleuser1
 * and sampleuser2 come from two local file key stores. Both users' public keys come from the
 * remote store at EncryptionConfig.testRemoteKeyStoreURL. angular.zip is encrypted for the list of
 * both public keys with sampleuser1's private key, then decrypted as sampleuser2 using
 * sampleuser1's public key, and a StopWatch reports each phase. The two helpers differ in the
 * getKey flags, the cast and the type returned, and both fail the test on error.
 */
package com.solmeno.mfx.encryption;

import com.solmeno.mfx.encryption.Utils.StopWatch;
import com.solmeno.mfx.encryption.model.CryptoData;
import com.solmeno.mfx.encryption.services.EncryptionService;
import com.solmeno.mfx.keymanagement.KeyException;
import com.solmeno.mfx.keymanagement.KeyService;
import com.solmeno.mfx.keymanagement.PrivateKey;
import com.solmeno.mfx.keymanagement.PublicKey;
import com.solmeno.mfx.keymanagement.generation.KeyInfo;
import com.solmeno.mfx.keymanagement.keystore.FileLocalKeyStore;
import com.solmeno.mfx.keymanagement.keystore.KeyStore;
import com.solmeno.mfx.keymanagement.keystore.KeyStoreException;
import com.solmeno.mfx.keymanagement.keystore.RemoteKeyStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.JUnit4;

@RunWith(JUnit4.class)
public class BrokeredEncryptionDecryptionTest {

    @Test
    public void brokeredEncryption() throws Exception {
        // Filled in order, sender then receiver, and handed to encrypt as one list.
        List<PublicKey> publicKeys = new ArrayList<PublicKey>();

        // A local file store, despite its name, asked here for sampleuser1's private key.
        KeyStore remoteFakeKeyStore = new FileLocalKeyStore();
        /**
         * Obtener la llave privada cifrada para la persona que cifra el mensaje
         */
        KeyService keyService = new KeyService();
        KeyInfo keyInfo = new KeyInfo("sampleuser1");
        // The local stores are asked for private keys and the remote one for public keys, through
        // the flags each helper passes to getKey.
        PrivateKey privateKey = getPrivateKey(keyService, keyInfo, remoteFakeKeyStore);

        KeyStore localKeyStore2 = new FileLocalKeyStore();
        KeyService keyService2 = new KeyService();
        KeyInfo keyInfo2 = new KeyInfo("sampleuser2");
        PrivateKey privateKey2 = getPrivateKey(keyService2, keyInfo2, localKeyStore2);

        /**
         * Obtener la llave pública cifrada para la persona que tiene acceso a descifrar el mensaje
         */
        KeyStore remoteKeyStore = new RemoteKeyStore(EncryptionConfig.testRemoteKeyStoreURL);
        KeyService remoteKeyService = new KeyService();
        KeyInfo keyInfo3 = new KeyInfo("sampleuser1");
        PublicKey senderPublicKey = getPublicKey(remoteKeyService, keyInfo3, remoteKeyStore);
        publicKeys.add(senderPublicKey);

        keyInfo3 = new KeyInfo("sampleuser2");
        PublicKey receiverPublicKey = getPublicKey(remoteKeyService, keyInfo3, remoteKeyStore);
        publicKeys.add(receiverPublicKey);


        /**
         * Cifrar el mensaje con la llave pública de la persona que a va a descrifrar y la privada de la persona que está cifrando el mensaje.
         */
        StopWatch stopWatch = new StopWatch();
        // Timing covers only the encryption call and its print; a fresh StopWatch times
        // decryption.
        stopWatch.start();

        File inputFile = new File("d:/mfx/angular.zip");
        String outputPath = "d:/mfxe";
        CryptoData data = new CryptoData(inputFile, outputPath);
        EncryptionService encryptionService = new EncryptionService();
        // This overload takes the list of public keys rather than a single key.
        File encryptedFile = encryptionService.encrypt(publicKeys, privateKey, data);
        System.out.println("Encrypted file: " +encryptedFile.getAbsolutePath());

        stopWatch.stop();
        stopWatch.printResults("Crypt");


        stopWatch = new StopWatch();
        stopWatch.start();
        /**
         * Descifrar el mensaje con la llave privada de la persona que va a descifrar y la pública de la persona que cifró el mensaje.
         */
        File encryptedInputFile = new File("d:/mfxe/angular.zip.encrypted");
        String decryptOutputPath = "d:/mfxout";
        CryptoData decryptInput = new CryptoData(encryptedInputFile, decryptOutputPath);
        EncryptionService decryptionService = new EncryptionService();
        // Decrypts as sampleuser2, with the sender's public key, which checks the signature.
        File decryptedFile = decryptionService.decrypt(senderPublicKey, privateKey2, decryptInput);
        System.out.println("Decrypted file: " +decryptedFile.getAbsolutePath());

        stopWatch.stop();
        stopWatch.printResults("Decrypt");
    }

    /**
     * Fails the test when the key service throws or gives no key.
     */
    private PublicKey getPublicKey(KeyService keyService, KeyInfo keyInfo, KeyStore remoteKeyStore) {
        // Assert.fail throws, so a null key never reaches the length check, and the return null in
        // each catch is never reached.
        PublicKey publicKey;
        try {
            // With flags false, true the result is cast to PublicKey; getPrivateKey passes true,
            // false and casts to PrivateKey.
            publicKey = (PublicKey) keyService.getKey(keyInfo, remoteKeyStore, false, true);
            if (publicKey == null) {
                Assert.fail("Invalid Public Key");
            }
            // An empty encoded key is only printed, not failed, unlike in CreateKeyTest.
            if (publicKey.getEncodedKey().length < 1) {
                System.out.println("Invalid Public Encrypted Key");
            }

            System.out.println("****** GET Key ******");
            // Concatenating a byte[] prints its type and identity hash, not its contents.
            System.out.println("Byte[]: " +publicKey.getEncodedKey());

            System.out.println("****** ********** ******");

        } catch (KeyException e) {
            Assert.fail("Fail Getting Key from remote Key Store Server: " + e.getMessage());
            return null;
        } catch (KeyStoreException e) {
            Assert.fail("Fail Getting Key from remote Key Store Server: " + e.getMessage());
            return null;
        }
        return publicKey;
    }

    private PrivateKey getPrivateKey(KeyService keyService, KeyInfo keyInfo, KeyStore remoteKeyStore) {
        // The local named publicKey holds the PrivateKey this helper returns; otherwise the body
        // matches getPublicKey.
        PrivateKey publicKey;
        try {
            publicKey = (PrivateKey) keyService.getKey(keyInfo, remoteKeyStore, true, false);
            if (publicKey == null) {
                Assert.fail("Invalid Public Key");
            }
            if (publicKey.getEncodedKey().length < 1) {
                System.out.println("Invalid Public Encrypted Key");
            }

            System.out.println("****** GET Key ******");
            System.out.println("Byte[]: " +publicKey.getEncodedKey());

            System.out.println("****** ********** ******");

        } catch (KeyException e) {
            Assert.fail("Fail Getting Key from remote Key Store Server: " + e.getMessage());
            return null;
        } catch (KeyStoreException e) {
            Assert.fail("Fail Getting Key from remote Key Store Server: " + e.getMessage());
            return null;
        }
        return publicKey;
    }
}
