/*
 * Contract for a symmetric algorithm that writes update and final output to an OutputStream,
 * decrypts with a key, and counts encrypted bytes.
 */
package com.solmeno.mfx.encryption.model;

import java.io.OutputStream;
import java.security.Key;

public interface SymmetricAlgorithm {
    int doFinal(byte[] result, OutputStream internalOutputStream) throws Exception;
    byte[] update(byte[] staging, int bufferIndex, OutputStream internalOutputStream);
    byte[] decrypt(Key secretKey, byte[] rawPayload, byte[] encryptedData) throws Exception;
    int getTotalEncryptedBytes();
}
