/*
 * Encrypts a file into one container and turns such a container back into the plain file.
 * Encryption zips the input as a single entry into a temporary file and writes a CryptoHeader. It
 * then encrypts the zipped bytes with the key bytes and IV taken from that header, and appends an
 * 8-byte footer and the header signer's signature. decrypt reads the header back, decrypts all but
 * the trailing 136 bytes, verifies the signature held in them and unzips the first entry. decrypt2
 * decrypts chunk by chunk and leaves unzipping to ZipFileService. CryptoData supplies the input
 * file and the output directory, and every path uses the algorithm type held in the field.
 */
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

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.Security;
import java.util.Arrays;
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

    /**
     * Passed to each getSymmetricAlgorithmInstance call in this class and never reassigned here,
     * so encryption and both decryption paths use the same algorithm type.
     */
    private AlgorithmType symmetricAlgorithmType = AlgorithmType.AES;

    static {
        // Add in the Cryptix JCE provider.
        Security.addProvider(new CryptixCrypto());
    }

    /**
     * Builds a header for a single recipient key, signed with the private key, then delegates; the
     * third header argument is null here and in every other header built in this class.
     */
    public File encrypt(PublicKey publicKey, PrivateKey privateKey, CryptoData cryptoData) throws Exception {
        CryptoHeader header;
        header = new CryptoHeader(publicKey, privateKey, null);
        return internalEncryption(cryptoData, header);
    }

    /**
     * Same as the single-key form, but the header is built for a collection of recipient keys.
     */
    public File encrypt(Collection<PublicKey> publicKeys, PrivateKey privateKey, CryptoData cryptoData) throws Exception {
        CryptoHeader header;
        header = new CryptoHeader(publicKeys, privateKey, null);
        return internalEncryption(cryptoData, header);
    }

    /**
     * The result is named after the input plus FILE_ENCRYPTED_EXTENSION inside the getOutputFile
     * directory, and the zip temp file sits beside it as the input name plus ".temp". Failures are
     * printed and rethrown, unlike both decrypt methods, which return null.
     */
    public File internalEncryption(CryptoData cryptoData, CryptoHeader header) throws Exception {
        File data = cryptoData.getInputFile();
        String encryptedFileName = data.getName() + Constants.FILE_ENCRYPTED_EXTENSION;
        File encryptFile = new File(cryptoData.getOutputFile(), encryptedFileName);
        FileInputStream input = null;
        FileOutputStream encryptedOutput = null;
        FileInputStream in = null;
        FileInputStream zippedInputStream = null;
        File zippedFile = new File(cryptoData.getOutputFile(), data.getName() + ".temp");
        // Opened before the try, so a failure here propagates without reaching the catch or
        // finally blocks.
        FileOutputStream zippedOutput = new FileOutputStream(zippedFile);

        try {
            input = new FileInputStream(data);
            encryptedOutput = new FileOutputStream(encryptFile);

            // Write out the crypto header.
            header.write(encryptedOutput);

            // Key bytes and IV are read from the header after it has been written; decrypt obtains
            // the same values through header.read.
            byte[] aesKeyBytes = header.getAesKeyBytes();
            byte[] ivParameters = header.getIv();

            // Generate the AES encryption key.
            Key key = EncryptionUtils.create_aes_key(aesKeyBytes, 0, aesKeyBytes.length);
            SymmetricAlgorithm symmetricAlgorithm = EncryptionAlgorithm.getSymmetricAlgorithmInstance(Constants.ENCRYPT_MODE, key, ivParameters, symmetricAlgorithmType);
            // Read in the file to encrypt.

            ZipOutputStream zipOutput = new ZipOutputStream(zippedOutput);

            // The entry keeps the plain input name; decrypt ignores entry names and reads only the
            // first entry.
            ZipEntry zipEntry = new ZipEntry(data.getName());

            zipOutput.putNextEntry(zipEntry);

            in = new FileInputStream(data);

            byte buf[] = new byte[Constants.ZIP_BUFFER_SIZE];

            int result;

            while ((result = in.read(buf)) != -1) {
                zipOutput.write(buf, 0, result);
            }
            zipOutput.closeEntry();

            in.close();
            // Closing the zip stream finishes the archive and closes zippedOutput, so the temp
            // file is complete before it is reopened for reading.
            zipOutput.close();

            zippedInputStream = new FileInputStream(zippedFile);
            byte[] origBuffer = new byte[Constants.AES_ENCRYPTED_BUFFER_SIZE];
            int numOrigBytes;
            byte[] encryptBuffer = null;

            // Each update writes ciphertext to encryptedOutput and returns a buffer; only the
            // buffer from the last call is passed to doFinal. The null check skips doFinal when
            // the zipped file yields no bytes at all.
            while (-1 != (numOrigBytes = zippedInputStream.read(origBuffer))) {
                encryptBuffer = symmetricAlgorithm.update(origBuffer, numOrigBytes, encryptedOutput);
            }

            if (encryptBuffer != null)
                symmetricAlgorithm.doFinal(encryptBuffer, encryptedOutput);

            zippedInputStream.close();

            // Read after doFinal so the count includes the final block; it becomes the second half
            // of the footer.
            int totalEncryptedBytes = symmetricAlgorithm.getTotalEncryptedBytes();

            // Write out the signature.
            byte[] signature = header.getSigner().sign();
            int signature_offset = 0;

            // Fits the signature to exactly getSigLen bytes. With a length of 128, a 129-byte
            // signature loses its first byte (offset 1, 128 bytes copied). A 127-byte signature
            // lands at positions 1 to 127, leaving position 0 zero. Equal lengths copy unchanged.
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

            // Bytes 0 to 3 hold the marker and bytes 4 to 7 the count, both big-endian. decrypt
            // treats these 8 bytes plus 128 signature bytes as its 136-byte trailer.
            EncryptionUtils.int_to_big_endian(0xdeadbeef, footerBytes, 0);

            EncryptionUtils.int_to_big_endian(totalEncryptedBytes, footerBytes, 4);

            encryptedOutput.write(footerBytes);

            // Write out the footer signature to the encrypted file.
            encryptedOutput.write(proper_signature);


            // Closed before the temp delete, so if deletion fails the method throws even though
            // the encrypted file is already complete on disk.
            encryptedOutput.close();

            //Delete temp zipped file
            if (!zippedFile.delete()) {
                throw new Exception("Could not delete temp zipped file.");
            }

        } catch (FileNotFoundException e) {

            e.printStackTrace();
            throw e;
        } catch (IOException e) {

            e.printStackTrace();
            throw e;
        } catch (Exception e) {

            e.printStackTrace();
            throw e;
        } finally {
            // Streams already closed above are closed again, which has no effect for file streams.
            // The ZipOutputStream itself is not listed, but its underlying zippedOutput is.
            for (Closeable stream : new Closeable[] { encryptedOutput, in, zippedInputStream, input, zippedOutput }) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return encryptFile;
    }


    /**
     * Decrypts into a temp zip in the output directory, unzips it and deletes it. Any failure is
     * printed and turned into a null return, so callers must check for null.
     */
    public File decrypt2(PublicKey publicKey, PrivateKey privateKey, CryptoData cryptoData) throws Exception {
        FileInputStream input = null;
        FileOutputStream output = null;
        File data = cryptoData.getInputFile();
        ZipFileService zipFileService = new ZipFileService();
        // Drops the last extension, so "report.pdf.enc" becomes "report.pdf".
        String decryptedFileName = getRealName(data.getName());
        File decryptedFile = new File(cryptoData.getOutputFile(), decryptedFileName);
        // The payload is the zipped file: it is decrypted into a temp file and unzipped from there.
        File zippedFile = new File(cryptoData.getOutputFile(), decryptedFileName + ".temp");
        try {
            output = new FileOutputStream(zippedFile);

            // The header is parsed through its own stream and closed at once; the main stream
            // below skips the header by its reported length instead.
            FileInputStream headerInput = new FileInputStream(data);
            CryptoHeader header = new CryptoHeader(publicKey, privateKey, null);

            // Read the crypto header.
            header.read(headerInput);
            headerInput.close();

            byte[] aesKeyBytes = header.getAesKeyBytes();
            byte[] ivParameters = header.getIv();

            // Generate the AES encryption key.
            Key key = EncryptionUtils.create_aes_key(aesKeyBytes, 0, 16);
            // Unlike the other two paths, the key is built from only the first 16 key bytes.
            SymmetricAlgorithm algorithm = EncryptionAlgorithm.getSymmetricAlgorithmInstance(Constants.DECRYPT_MODE, key, ivParameters, symmetricAlgorithmType);
            input = new FileInputStream(data);
            // A single read of getHeaderLength bytes moves input to the first ciphertext byte.
            byte[] headerBuffer = new byte[(int) header.getHeaderLength()];
            input.read(headerBuffer);

            byte[] buffer = new byte[Constants.AES_DECRYPTED_BUFFER_SIZE];
            int n = 0;
            byte[] decrypted;
            // Each chunk of up to AES_DECRYPTED_BUFFER_SIZE bytes is decrypted on its own with the
            // same key and IV; Arrays.copyOf trims the last, shorter chunk to the bytes actually
            // read.
            while (-1 != (n = input.read(buffer))) {
                decrypted = algorithm.decrypt(key, ivParameters, Arrays.copyOf(buffer, n));
                output.write(decrypted, 0, decrypted.length);
            }
            output.close();
            // Expansion is left to ZipFileService; the returned File is only the path computed
            // from getRealName.
            zipFileService.unzip(zippedFile);
            if (!zippedFile.delete()) {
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

    /**
     * Cuts at the last dot; a name without a dot gives lastIndexOf -1, and substring then throws
     * StringIndexOutOfBoundsException.
     */
    public String getRealName(String encryptedName) {
        int i = encryptedName.lastIndexOf('.');
        return encryptedName.substring(0, i);
    }

    /**
     * Main decryption path: decrypts into a temp zip, verifies the trailing signature, then copies
     * the first zip entry into the output file. Failures are printed and return null.
     */
    public File decrypt(PublicKey publicKey, PrivateKey privateKey, CryptoData cryptoData) throws Exception {
        FileOutputStream output = null;
        FileInputStream encryptedInput = null;
        File data = cryptoData.getInputFile();
        File decryptedFile = new File(cryptoData.getOutputFile(), getRealName(data.getName()));

        // Built by string concatenation of the output directory's path, so directory "out" gives a
        // temp file "out.temp" beside the directory, not inside it.
        File zippedFile = new File(cryptoData.getOutputFile() + ".temp");
        FileOutputStream zippedOutput = new FileOutputStream(zippedFile);
        try {
            // Opening creates or truncates the decrypted file before any check, so it exists even
            // when the method later returns null.
            output = new FileOutputStream(decryptedFile);

            // Get the encryption parameters.
            encryptedInput = new FileInputStream(data);

            CryptoHeader header = new CryptoHeader(publicKey, privateKey, null);

            // Read the crypto header.
            header.read(encryptedInput);

            // The loop below reads from the same stream, so it starts wherever header.read
            // stopped.
            byte[] aesKeyBytes = header.getAesKeyBytes();
            byte[] ivParameters = header.getIv();

            Key key = EncryptionUtils.create_aes_key(aesKeyBytes, 0, aesKeyBytes.length);
            SymmetricAlgorithm symmetricAlgorithm = EncryptionAlgorithm.getSymmetricAlgorithmInstance(Constants.DECRYPT_MODE, key, ivParameters, symmetricAlgorithmType);
            byte[] origBuffer = new byte[Constants.AES_ENCRYPTED_BUFFER_SIZE];
            int numOrigBytes;
            int initialOrigBytes = 0;

            while (-1 != (numOrigBytes = encryptedInput.read(origBuffer, initialOrigBytes, Constants.AES_ENCRYPTED_BUFFER_SIZE - initialOrigBytes))) {
                // Decrypt all but the trailing 136 bytes held so far, the footer and the signature,
                // and move those to the front of the buffer, where the next read appends.
                numOrigBytes += initialOrigBytes;
                // Example: if a read brings the held total to 500, 364 bytes are decrypted and
                // bytes 364 to 499 move to positions 0 to 135. When the total is 136 or less,
                // nothing is decrypted and all bytes are kept. At end of input the buffer front
                // holds the last 136 bytes of the file.
                initialOrigBytes = Math.min(numOrigBytes, 136);
                symmetricAlgorithm.update(origBuffer, numOrigBytes - initialOrigBytes, zippedOutput);
                for (int i = 0; i < initialOrigBytes; i++) {
                    origBuffer[i] = origBuffer[numOrigBytes - initialOrigBytes + i];
                }
            }

            // The signature over the header follows the 8-byte footer.
            if (!header.getSigner().verify(origBuffer, 8, 128)) {
                throw new Exception("Encrypted file has an invalid signature");
            }
            // Runs only after verify succeeds, so a bad signature stops before the final block
            // reaches the temp file.
            symmetricAlgorithm.doFinal(origBuffer, zippedOutput);
            zippedOutput.close();

            FileInputStream zippedInputStream = new FileInputStream(zippedFile);
            ZipInputStream unzipper = new ZipInputStream(zippedInputStream);
            // Only the first entry is read, and its name is ignored; the output takes its name
            // from getRealName.
            unzipper.getNextEntry();
            byte buf[] = new byte[Constants.ZIP_BUFFER_SIZE];
            int len;
            // ZipInputStream.read returns -1 at the end of the current entry, which ends the copy.
            while (-1 != (len = unzipper.read(buf))) {
                output.write(buf, 0, len);
            }
            output.close();
            zippedInputStream.close();
            //Delete temp zipped file
            if (!zippedFile.delete()) {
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
            // Closing the already closed output and zippedOutput again has no effect; on the
            // failure path this is what releases the temp and decrypted files.
            for (Closeable stream : new Closeable[] { encryptedInput, zippedOutput, output }) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return decryptedFile;
    }


}
