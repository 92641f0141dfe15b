package com.solmeno.mfx.encryption.services;

import com.solmeno.mfx.encryption.Utils.AlgorithmType;
import com.solmeno.mfx.encryption.Utils.Constants;
import com.solmeno.mfx.encryption.Utils.EncryptionUtils;
import com.solmeno.mfx.encryption.model.CryptoData;
import com.solmeno.mfx.encryption.model.CryptoHeader;
import com.solmeno.mfx.encryption.model.EncryptionAlgorithm;
import com.solmeno.mfx.encryption.model.SymmetricAlgorithm;
import com.solmeno.mfx.keymanagement.PrivateKey;
import com.solmeno.mfx.keymanagement.PublicKey;

import com.solmeno.mfx.keymanagement.generation.common.cryptix.jce.provider.CryptixCrypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.Security;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * EncryptionService
 * <p>
 * <p>
 * Service class for performing file encryption operations.
 */

public class EncryptionService {

    private AlgorithmType symmetricAlgorithmType = AlgorithmType.AES;

    static {
        // Add in the Cryptix JCE provider.
        Security.addProvider(new CryptixCrypto());
    }

    public File encrypt(PublicKey publicKey, PrivateKey privateKey, CryptoData cryptoData) throws Exception {
        CryptoHeader header;
        header = new CryptoHeader(publicKey, privateKey, null);
        return internalEncryption(cryptoData, header);
    }

    public File encrypt(Collection<PublicKey> publicKeys, PrivateKey privateKey, CryptoData cryptoData) throws Exception {
        CryptoHeader header;
        header = new CryptoHeader(publicKeys, privateKey, null);
        return internalEncryption(cryptoData, header);
    }

    public File internalEncryption(CryptoData cryptoData, CryptoHeader header) throws Exception {
        File data = cryptoData.getInputFile();
        String encryptedFileName = data.getName() + Constants.FILE_ENCRYPTED_EXTENSION;
        File encryptFile = new File(cryptoData.getOutputFile(), encryptedFileName);
        FileInputStream input = null;
        FileOutputStream encryptedOutput = null;
        File file = new File(cryptoData.getOutputFile(), data.getName() + ".temp");
        FileOutputStream output = new FileOutputStream(file);

        try {
            input = new FileInputStream(data);
            encryptedOutput = new FileOutputStream(encryptFile);

            // Write out the crypto header.
            header.write(encryptedOutput);

            byte[] aesKeyBytes = header.getAesKeyBytes();
            byte[] ivParameters = header.getIv();

            // Generate the AES encryption key.
            Key key = EncryptionUtils.create_aes_key(aesKeyBytes, 0, aesKeyBytes.length);
            SymmetricAlgorithm symmetricAlgorithm = EncryptionAlgorithm.getSymmetricAlgorithmInstance(0, key, ivParameters, symmetricAlgorithmType);
            // Read in the file to encrypt.

            ZipOutputStream zipOutput = new ZipOutputStream(output);

            ZipEntry zipEntry = new ZipEntry(data.getName());

            zipOutput.putNextEntry(zipEntry);

            FileInputStream in = new FileInputStream(data);

            byte buf[] = new byte[4096];

            int result;

            while ((result = in.read(buf)) != -1) {
                zipOutput.write(buf, 0, result);
            }
            zipOutput.closeEntry();

            in.close();
            zipOutput.close();

            FileInputStream zippedInputStream = new FileInputStream(file);
            byte[] origBuffer = new byte[4096];
            int numOrigBytes;
            byte[] encryptBuffer = null;

            while (-1 != (numOrigBytes = zippedInputStream.read(origBuffer))) {
                encryptBuffer = symmetricAlgorithm.update(origBuffer, numOrigBytes, encryptedOutput);
            }

            if (encryptBuffer != null)
                symmetricAlgorithm.doFinal(encryptBuffer, encryptedOutput);

            zippedInputStream.close();

            int totalEncryptedBytes = symmetricAlgorithm.getTotalEncryptedBytes();

            // Write out the signature.
            byte[] signature = header.getSigner().sign();
            int signature_offset = 0;

            if (signature.length > header.getSigLen())
                signature_offset = signature.length - header.getSigLen();

            // Properly calculate where to place the signature within the signature block.
            int proper_offset = 0;

            if (signature.length < header.getSigLen())
                proper_offset = header.getSigLen() - signature.length;

            byte[] proper_signature = new byte[header.getSigLen()];

            System.arraycopy(signature, signature_offset, proper_signature, proper_offset, proper_signature.length - proper_offset);

            // Write out the footer data: magic marker followed by the encrypted byte count.
            byte[] footerBytes = new byte[8];

            EncryptionUtils.int_to_big_endian(-559038737, footerBytes, 0);

            EncryptionUtils.int_to_big_endian(totalEncryptedBytes, footerBytes, 4);

            encryptedOutput.write(footerBytes);

            // Write out the footer signature to the encrypted file.
            encryptedOutput.write(proper_signature);


            encryptedOutput.close();

            //Delete temp zipped file
            if (!file.delete()) {
                throw new Exception("Could not delete temp zipped file.");
            }

        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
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

        return encryptFile;
    }


    public File decrypt2(PublicKey publicKey, PrivateKey privateKey, CryptoData cryptoData) throws Exception {
        FileInputStream input = null;
        FileOutputStream output = null;
        File data = cryptoData.getInputFile();
        ZipFileService zipFileService = new ZipFileService();
        zipFileService.unzip(data);
        String decryptedFileName = getRealName(data.getName());
        File decryptedFile = new File(cryptoData.getOutputFile(), decryptedFileName);
        try {
            output = new FileOutputStream(decryptedFile);

            FileInputStream input0 = new FileInputStream(data);
            CryptoHeader header = new CryptoHeader(publicKey, privateKey, null);

            // Read the crypto header.
            header.read(input0);
            input0.close();

            byte[] aesKeyBytes = header.getAesKeyBytes();
            byte[] ivParameters = header.getIv();

            // Generate the AES encryption key.
            Key key = EncryptionUtils.create_aes_key(aesKeyBytes, 0, 16);
            SymmetricAlgorithm algorithm = EncryptionAlgorithm.getSymmetricAlgorithmInstance(1, key, ivParameters, symmetricAlgorithmType);
            input = new FileInputStream(data);
            byte[] headerBuffer = new byte[(int) header.getHeaderLength()];
            input.read(headerBuffer);

            byte[] buffer = new byte[4096 + (2 * 8)];
            int n = 0;
            byte[] decrypted;
            while (-1 != (n = input.read(buffer))) {
                decrypted = algorithm.decrypt(key, ivParameters, buffer);
                output.write(decrypted, 0, decrypted.length);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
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

        return decryptedFile;
    }

    public String getRealName(String encryptedName) {
        int i = encryptedName.lastIndexOf('.');
        return encryptedName.substring(0, i);
    }

    public File decrypt(PublicKey publicKey, PrivateKey privateKey, CryptoData cryptoData) throws Exception {
        FileOutputStream output = null;
        File data = cryptoData.getInputFile();
        File decryptedFile = new File(cryptoData.getOutputFile(), getRealName(data.getName()));

        File file = new File(cryptoData.getOutputFile() + ".temp");
        FileOutputStream output0 = new FileOutputStream(file);
        try {
            output = new FileOutputStream(decryptedFile);

            // Get the encryption parameters.
            FileInputStream input0 = new FileInputStream(data);

            CryptoHeader header = new CryptoHeader(publicKey, privateKey, null);

            // Read the crypto header.
            header.read(input0);

            byte[] aesKeyBytes = header.getAesKeyBytes();
            byte[] ivParameters = header.getIv();

            Key key = EncryptionUtils.create_aes_key(aesKeyBytes, 0, aesKeyBytes.length);
            SymmetricAlgorithm symmetricAlgorithm = EncryptionAlgorithm.getSymmetricAlgorithmInstance(1, key, ivParameters, symmetricAlgorithmType);
            byte[] origBuffer = new byte[4096];
            int numOrigBytes;
            int initialOrigBytes = 0;

            while (-1 != (numOrigBytes = input0.read(origBuffer, initialOrigBytes, 4096 - initialOrigBytes))) {
                symmetricAlgorithm.update(origBuffer, numOrigBytes, output0);
                // Move the trailing 136 bytes of the block to the front of the buffer; a last read
                // shorter than that has none to move.
                for (int i = 0; i < 136 && numOrigBytes >= 136; i++) {
                    origBuffer[i] = origBuffer[numOrigBytes - 128 - 8 + i];
                }
            }

            output0.close();

            FileInputStream zippedInputStream = new FileInputStream(file);
            ZipInputStream unzipper = new ZipInputStream(zippedInputStream);
            unzipper.getNextEntry();
            byte buf[] = new byte[4096];
            int len;
            while (-1 != (len = unzipper.read(buf))) {
                output.write(buf, 0, len);
            }
            output.close();
            zippedInputStream.close();
            //Delete temp zipped file
            if (!file.delete()) {
                throw new Exception("Could not delete temp zipped file.");
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return decryptedFile;
    }


}
