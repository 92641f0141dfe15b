/*
 * Adapts a JSAFE asymmetric cipher (RSA with PKCS#1 block type 2 padding when built by
 * Cipher.getInstance) to the Cipher API. An init call records the mode and starts the JSAFE
 * object, either for encryption with a public key and a random source or for decryption with a
 * private key; update and doFinal then dispatch on that recorded mode. JSAFE exceptions are turned
 * into IllegalStateException or InvalidKeyException.
 */
package com.solmeno.mfx.keymanagement.generation.privatekeycipher.aes;

import com.rsa.jsafe.JSAFE_AsymmetricCipher;
import com.rsa.jsafe.JSAFE_Exception;
import com.rsa.jsafe.JSAFE_InvalidKeyException;
import com.rsa.jsafe.JSAFE_InvalidUseException;
import com.solmeno.mfx.keymanagement.generation.common.cryptix.java.security.InvalidAlgorithmParameterException;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

class JSafeAsymmetricCipher extends Cipher {
    private JSAFE_AsymmetricCipher encryptor;

    /**
     * Starts at 0, which equals ENCRYPT_MODE, so update or doFinal called before any init take the
     * encrypt path.
     */
    private int mode;

    /**
     * A JSAFE_Exception from getInstance surfaces as a NoSuchAlgorithmException carrying its
     * message.
     */
    public JSafeAsymmetricCipher(String algorithm) throws NoSuchAlgorithmException {
        try {
            this.encryptor = JSAFE_AsymmetricCipher.getInstance(algorithm, "Java");
        } catch (JSAFE_Exception e) {
            throw new NoSuchAlgorithmException(e.getMessage());
        }
    }

    public void init(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        // The mode is recorded before validation, so it stays changed even when this call throws.
        this.mode = opmode;

        try {
            switch (opmode) {
            case ENCRYPT_MODE:
                JSafePublicKey jkey;
                try {
                    // Only a JSafePublicKey can be used; any other Key type fails the cast and is
                    // reported as InvalidKeyException.
                    jkey = (JSafePublicKey) key;
                } catch (ClassCastException e) {
                    throw new InvalidKeyException(e.getMessage());
                }
                this.encryptor.encryptInit(jkey.key, random);
                break;
            case DECRYPT_MODE:
                throw new IllegalArgumentException("DECRYPT_MODE doesn't use a SecureRandom object");
            default:
                throw new IllegalArgumentException("Unknown encryption mode " + opmode);
            }
        } catch (JSAFE_InvalidUseException e) {
            throw new IllegalStateException(e.getMessage());
        } catch (JSAFE_InvalidKeyException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    public void init(int opmode, Key key) throws InvalidKeyException {
        this.mode = opmode;

        // Decryption is started here without a random source, so ENCRYPT_MODE through this
        // overload is rejected.
        try {
            switch (opmode) {
            case ENCRYPT_MODE:
                throw new IllegalArgumentException("ENCRYPT_MODE must use a SecureRandom object");
            case DECRYPT_MODE:
                JSafePrivateKey jkey;
                try {
                    jkey = (JSafePrivateKey) key;
                } catch (ClassCastException e) {
                    throw new InvalidKeyException(e.getMessage());
                }
                this.encryptor.decryptInit(jkey.key);
                break;
            default:
                throw new IllegalArgumentException("Unknown encryption mode " + opmode);
            }
        } catch (JSAFE_InvalidUseException e) {
            throw new IllegalStateException(e.getMessage());
        } catch (JSAFE_InvalidKeyException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    /**
     * IV-based parameters are refused for every mode; callers must use one of the two key-only
     * overloads.
     */
    public void init(int opmode, Key key, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException {
        throw new IllegalArgumentException("This encryptor cannot use an IV");
    }

    public void init(int opmode, Key key, 
                     AlgorithmParameterSpec params,
                     String value) throws InvalidKeyException, InvalidAlgorithmParameterException {
    }


    /**
     * Writes output starting at index 0 of outputBuffer and returns the JSAFE count of bytes
     * written.
     */
    public int update(byte[] origBuffer, int start, int length, byte[] outputBuffer)throws Exception {
        try {
            switch (this.mode) {
            case ENCRYPT_MODE:
                return this.encryptor.encryptUpdate(origBuffer, start, length, outputBuffer, 0);
            case DECRYPT_MODE:
                return this.encryptor.decryptUpdate(origBuffer, start, length, outputBuffer, 0);
            default:
                throw new IllegalStateException("Unknown encryption mode " + this.mode);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    public int update(byte[] origBuffer, int start, int length,byte[] outputBuffer,int offset)throws Exception {
        try {
            switch (this.mode) {
            case ENCRYPT_MODE:
                return this.encryptor.encryptUpdate(origBuffer, start, length, outputBuffer, offset);
            case DECRYPT_MODE:
                return this.encryptor.decryptUpdate(origBuffer, start, length, outputBuffer,offset);
            default:
                throw new IllegalStateException("Unknown encryption mode " + this.mode);
            }
        } catch (Exception e) {
            throw e;
        }

    }

    public int doFinal(byte[] outputBuffer, int offset)throws Exception {
        try {
            switch (this.mode) {
            case ENCRYPT_MODE:
                return this.encryptor.encryptFinal(outputBuffer, offset);
            case DECRYPT_MODE:
                return this.encryptor.decryptFinal(outputBuffer, offset);
            default:
                throw new IllegalStateException("Unknown encryption mode " + this.mode);
            }
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Runs the whole buffer through update and then through final, and joins the two outputs.
     */
    public byte[] doFinal(byte[] origBuffer)throws Exception {
        try {
            byte[] out1;
            byte[] out2;
            switch (this.mode) {
            case ENCRYPT_MODE:
                out1 = this.encryptor.encryptUpdate(origBuffer, 0, origBuffer.length);
                out2 = this.encryptor.encryptFinal();
                break;
            case DECRYPT_MODE:
                out1 = this.encryptor.decryptUpdate(origBuffer, 0, origBuffer.length);
                out2 = this.encryptor.decryptFinal();
                break;
            default:
                throw new IllegalStateException("Unknown encryption mode " + this.mode);
            }

            // When either part is empty, the other array is returned as is; for example, an empty
            // update result with a 128-byte final block returns that 128-byte array directly.
            if (out1.length == 0)
                return out2;
            else if (out2.length == 0)
                return out1;

            // Otherwise both parts are copied in order into one array of their combined length.
            byte[] out = new byte[out1.length + out2.length];
            System.arraycopy(out1, 0, out, 0, out1.length);
            System.arraycopy(out2, 0, out, out1.length, out2.length);
            return out;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Delegates to JSAFE for the output buffer size needed for size input bytes.
     */
    public int getOutputSize(int size) {
        return this.encryptor.getOutputBufferSize(size);
    }

    /**
     * Reports the JSAFE output block size, not the input block size.
     */
    public int getBlockSize() {
        return this.encryptor.getOutputBlockSize();
    }

}
