/*
 * Creates a key pair for sampleuser1 with a fixed pass phrase, storing it through a file key store
 * in the user's home directory and the remote store at EncryptionConfig.testRemoteKeyStoreURL. The
 * helper fails the test if the service throws or returns no pair. It also fails if the private or
 * public key is null or has an empty encoding.
 */
package com.solmeno.mfx.encryption;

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

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.JUnit4;

@RunWith(JUnit4.class)
public class CreateKeyTest {

    @Test
    public void createKey() {
        // Keys go to a ServerMFXKeyTest folder under the user.home system property.
        KeyStore localKeyStore = new FileLocalKeyStore(System.getProperties().getProperty("user.home") + "/ServerMFXKeyTest");
        RemoteKeyStore remoteKeyStore = new  RemoteKeyStore(EncryptionConfig.testRemoteKeyStoreURL);
        KeyInfo keyInfo = new KeyInfo("sampleuser1");
        KeyOptions keyOptions = new KeyOptions();
        keyOptions.addTotalLength(true);
        keyOptions.setRecordVersion((short) 1);
        keyOptions.setCookie(0xdeadbabe);
        keyOptions.setSoftwareVersion((short) 1);
        keyOptions.setKeyVersion((short) 1);
        // Creation time in whole seconds since the epoch, narrowed to int.
        keyOptions.setCreationDate((int) (System.currentTimeMillis() / 1000));

        KeyService keyService = new KeyService();
        // The returned pair is not used; all checks happen inside the helper.
        KeyPair keyPair = createKeyPairTest(keyService, keyInfo, keyOptions, localKeyStore, remoteKeyStore);
    }

    private static KeyPair createKeyPairTest(KeyService keyService, KeyInfo keyInfo, KeyOptions keyOptions, KeyStore localKeyStore, RemoteKeyStore remoteKeyStore) {
        try {
            KeyPair keyPair = keyService.create("samplePassPhrase", keyInfo, keyOptions, localKeyStore, remoteKeyStore);
            // Assert.fail throws, so each null check stops before the next dereference and the
            // final return null is never reached.
            if (keyPair == null) {
                Assert.fail("Fail creating Key Pair");
            }
            PrivateKey privateKey = keyPair.getPrivateKey();
            if (privateKey == null) {
                Assert.fail("Invalid Private Key");
            }
            // An empty encoding fails here, whereas BrokeredEncryptionDecryptionTest only prints
            // it.
            if (privateKey.getEncodedKey().length < 1) {
                Assert.fail("Invalid Private Encrypted Key");
            }


            System.out.println("****** CREATE Keys ******");
            // Prints the array's type and identity hash, not the key bytes.
            System.out.println("Private Byte[]: " +privateKey.getEncodedKey());

            PublicKey publicKey = keyPair.getPublicKey();
            if (publicKey == null) {
                Assert.fail("Invalid Public Key");
            }
            if (publicKey.getEncodedKey().length < 1) {
                Assert.fail("Invalid Public Encrypted Key");
            }

            System.out.println("Public Byte[]: " +publicKey.getEncodedKey());
            System.out.println("****** ********** ******");
            return keyPair;

        } catch (KeyException e) {
            e.printStackTrace();
            Assert.fail("Fail creating Key Pair: " + e.getMessage());
        } catch (KeyStoreException e) {
            e.printStackTrace();
            Assert.fail("Fail creating Key Pair: " + e.getMessage());
        }
        return null;
    }

}
