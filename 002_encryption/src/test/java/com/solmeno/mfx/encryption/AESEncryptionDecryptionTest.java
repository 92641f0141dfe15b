/*
 * Round-trips data through AES-128 in CBC mode with PKCS5 padding after registering the Cryptix
 * JCE provider. Each method draws a random 16-byte key and a random 16-byte IV from one
 * SecureRandom, and builds the Key through EncryptionUtils.create_aes_key. The file method
 * encrypts every 4096-byte read as a separate message with the same key and IV. It then decrypts
 * with reads sized to one such message. The text test encrypts and decrypts a short string and
 * asserts that the original comes back.
 */
package com.solmeno.mfx.encryption;

import com.solmeno.mfx.encryption.Utils.EncryptionUtils;

import com.solmeno.mfx.keymanagement.generation.common.cryptix.jce.provider.CryptixCrypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import junit.framework.Assert;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.JUnit4;

@RunWith(JUnit4.class)
public class AESEncryptionDecryptionTest {

    /**
     * Not run as a test: it needs d:/mfx/angular.zip, which this repository does not have.
     */
    public void FileEncryptionDecryption() throws Exception {

        // Security.addProvider returns -1 and leaves the list as it is when a provider with the
        // same name is already installed, so every test can call it.
        Security.addProvider(new CryptixCrypto());
        // 16 bytes gives a 128-bit AES key.
        short symmetricKeySizeInBytes = 16;

        byte[] aesKeyBytes = new byte[symmetricKeySizeInBytes];
        SecureRandom random = new SecureRandom ();
        random.nextBytes(aesKeyBytes);

        // Offset 0 and length 16 pass the whole random array as key material.
        Key key = EncryptionUtils.create_aes_key(aesKeyBytes, 0, aesKeyBytes.length);

        // CBC needs an IV as long as the AES block, 16 bytes; this one IV is reused for every
        // chunk and for decryption below.
        byte[] ivParameters = new byte[16];
        random.nextBytes(ivParameters);

        File inputFile = new File("d:/mfx/angular.zip");
        File outputFile = new File("d:/mfx/angular.zip.encrypted");
        FileInputStream input = null;
        FileOutputStream output = null;

        try {
            input = new FileInputStream(inputFile);
            output = new FileOutputStream(outputFile);

            byte[] buffer = new byte[4096];
            int n = 0;
            while (-1 != (n = input.read(buffer))) {
                // A new Cipher per read makes every chunk an independent CBC message with its own
                // padding, each starting again from the same IV.
                Cipher cipherEnc = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipherEnc.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivParameters));

                // doFinal pads and finishes the chunk: a full 4096-byte read becomes 4112 bytes
                // (256 blocks plus one padding block), and a last read of 100 bytes becomes 112.
                byte[] encrypted = cipherEnc.doFinal(buffer, 0, n);

                output.write(encrypted, 0, encrypted.length);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Printing and then rethrowing keeps the stack trace in the output and still fails the
            // caller; every catch here does the same.
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch(Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output be closed.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        inputFile = new File("d:/mfx/angular.zip.encrypted");
        outputFile = new File("d:/mfx/D-angular.zip");
        input = null;
        output = null;

        // Rebuilt from the same key bytes, so it matches the encryption key.
        Key decryptionKey = EncryptionUtils.create_aes_key(aesKeyBytes, 0, aesKeyBytes.length);

        try {
            input = new FileInputStream(inputFile);
            output = new FileOutputStream(outputFile);

            // 4096 + 16 = 4112 is the ciphertext size of one full plaintext chunk, so the reads
            // are sized to the chunk boundaries written above.
            byte[] buffer = new byte[4096+16];
            int n = 0;
            while (-1 != (n = input.read(buffer))) {
                Cipher cipherDec = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Each chunk was encrypted from this same IV, so decryption must start from it
                // too.
                cipherDec.init(Cipher.DECRYPT_MODE, decryptionKey,new IvParameterSpec(ivParameters));

                byte[] decrypted = cipherDec.doFinal(buffer, 0, n);

                output.write(decrypted, 0, decrypted.length);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch(Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Test
    public void encryptDecryptText() throws Exception {

        Security.addProvider(new CryptixCrypto());
        short symmetricKeySizeInBytes = 16;

        byte[] aesKeyBytes = new byte[symmetricKeySizeInBytes];
        SecureRandom random = new SecureRandom ();
        random.nextBytes(aesKeyBytes);

        Key key = EncryptionUtils.create_aes_key(aesKeyBytes, 0, aesKeyBytes.length);

        byte[] ivParameters = new byte[16];
        random.nextBytes(ivParameters);

        byte[] inputData = "Hello World".getBytes();

        /*
        * Check para validar que el mensaje cifrado pueda descifrarse
        * */
        Cipher cipherEnc = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipherEnc.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivParameters));
        System.out.println("cipherEnc block size: " +cipherEnc.getBlockSize());
        // The 11 bytes of "Hello World" pad to one 16-byte block, so encrypted is 16 bytes long.
        byte[] encrypted = cipherEnc.doFinal(inputData);

        Cipher cipherDec = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipherDec.init(Cipher.DECRYPT_MODE, key,new IvParameterSpec(ivParameters));
        System.out.println("cipherDec block size: " +cipherDec.getBlockSize());

        // Same key and IV; stripping the 5 padding bytes gives back the 11 original bytes.
        byte[] decrypted = cipherDec.doFinal(encrypted);

        // IOUtils.toString(byte[]) decodes with the platform default charset, matching the
        // default-charset getBytes() that produced inputData.
        String result = IOUtils.toString(decrypted);
        Assert.assertEquals("Encryption and decryption: ", "Hello World", result);
    }

    /**
     * Builds a key and an IV but never encrypts anything.
     */
    @Test
    public void encryptDecrypt() throws Exception {
        Security.addProvider(new CryptixCrypto());
        short symmetricKeySizeInBytes = 16;

        byte[] aesKeyBytes = new byte[symmetricKeySizeInBytes];
        SecureRandom random = new SecureRandom ();
        random.nextBytes(aesKeyBytes);

        Key key = EncryptionUtils.create_aes_key(aesKeyBytes, 0, aesKeyBytes.length);

        byte[] ivParameters = new byte[16];
        random.nextBytes(ivParameters);

        byte[] inputData = "Hello World".getBytes();
    }
}
