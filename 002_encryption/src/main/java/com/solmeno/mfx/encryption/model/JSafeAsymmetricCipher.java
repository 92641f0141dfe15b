/*
 * Wraps a JSAFE asymmetric cipher behind this package's Cipher API and turns JSAFE exceptions into
 * java.security exceptions or this package's exceptions. The constructor gets the JSAFE cipher for
 * a transformation. One init overload must then run: the SecureRandom overload with a
 * JSafePublicKey for encryption, or the key-only overload with a JSafePrivateKey for decryption.
 * Each of these records the mode. Later update and doFinal calls read that stored mode to choose
 * between the JSAFE encrypt and decrypt calls, so they depend on a successful init having run
 * first.
 */
package com.solmeno.mfx.encryption.model;

import com.rsa.jsafe.JSAFE_AsymmetricCipher;
import com.rsa.jsafe.JSAFE_Exception;
import com.rsa.jsafe.JSAFE_InputException;
import com.rsa.jsafe.JSAFE_InvalidKeyException;
import com.rsa.jsafe.JSAFE_InvalidUseException;
import com.rsa.jsafe.JSAFE_PaddingException;
import com.solmeno.mfx.encryption.Utils.Constants;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class JSafeAsymmetricCipher extends Cipher {
    /**
     * Created once in the constructor and shared by every init, update and doFinal call on this
     * wrapper.
     */
    private JSAFE_AsymmetricCipher encryptor;
    /**
     * Set by the last init call; update and doFinal switch on it, and before any init it holds the
     * int default 0.
     */
    private int mode;

    public JSafeAsymmetricCipher(String transformation)
            throws NoSuchAlgorithmException {
        // Any JSAFE failure to build a cipher for this transformation is reported as
        // NoSuchAlgorithmException with the same message.
        try {
            this.encryptor = JSAFE_AsymmetricCipher.getInstance(
                transformation, "Java");
        } catch (JSAFE_Exception e) {
            throw new NoSuchAlgorithmException(e.getMessage());
        }
    }

    /**
     * Accepts only ENCRYPT_MODE, starting encryption with the wrapped JSAFE public key and the
     * caller's random source; decryption is refused here because it goes through the two-argument
     * overload.
     */
    @Override
    public void init(int mode, Key key, SecureRandom random)
            throws InvalidKeyException {
        // Stored before the mode is checked, so a call that throws still leaves this value in
        // place for later update and doFinal dispatch.
        this.mode = mode;

        try {
            switch (mode) {
                case Constants.ENCRYPT_MODE:
                    JSafePublicKey jkey;
                    try {
                        // A key of any other class fails the cast and is reported as
                        // InvalidKeyException instead of ClassCastException.
                        jkey = (JSafePublicKey)key;
                    } catch (ClassCastException e) {
                        throw new InvalidKeyException(e.getMessage());
                    }
                    this.encryptor.encryptInit(jkey.key, random);
                    break;
                case Constants.DECRYPT_MODE:
                    throw new IllegalArgumentException(
                            "Constants.DECRYPT_MODE doesn't use a SecureRandom object");
                default:
                    throw new IllegalArgumentException("Unknown encryption mode "
                            + mode);
            }
        } catch (JSAFE_InvalidUseException e) {
            throw new IllegalStateException(e.getMessage());
        } catch (JSAFE_InvalidKeyException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    /**
     * Accepts only DECRYPT_MODE with a JSafePrivateKey; encryption is refused because it needs the
     * SecureRandom overload.
     */
    @Override
    public void init(int mode, Key key) throws InvalidKeyException {
        this.mode = mode;

        try {
            switch (mode) {
                case Constants.ENCRYPT_MODE:
                    throw new IllegalArgumentException(
                            "Constants.ENCRYPT_MODE must use a SecureRandom object");

                case Constants.DECRYPT_MODE:
                    JSafePrivateKey jkey;
                    try {
                        jkey = (JSafePrivateKey)key;
                    } catch (ClassCastException e) {
                        throw new InvalidKeyException(e.getMessage());
                    }
                    // Starts decryption on the shared JSAFE cipher with the wrapped private key;
                    // no random source is involved.
                    this.encryptor.decryptInit(jkey.key);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown encryption mode "
                            + mode);
            }
        } catch (JSAFE_InvalidUseException e) {
            throw new IllegalStateException(e.getMessage());
        } catch (JSAFE_InvalidKeyException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    /**
     * Always rejects the call without touching the stored mode, so parameter-based initialisation
     * is never available on this wrapper.
     */
    @Override
    public void init(int mode, Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        throw new IllegalArgumentException("This encryptor cannot use an IV");
    }

    /**
     * Output is written from index 0 of output. JSAFE input errors are reported as
     * ShortBufferException.
     */
    public int update(byte[] input, int inputOffset, int inputLen, byte[] output)
            throws ShortBufferException {
        try {
            // Chooses encryptUpdate or decryptUpdate from the mode stored by init and returns the
            // byte count JSAFE reports.
            switch (this.mode) {
                case Constants.ENCRYPT_MODE:
                    return this.encryptor.encryptUpdate(input, inputOffset, inputLen, output, 0);
                case Constants.DECRYPT_MODE:
                    return this.encryptor.decryptUpdate(input, inputOffset, inputLen, output, 0);
                default:
                    throw new IllegalStateException("Unknown encryption mode "
                            + this.mode);
            }
        } catch (JSAFE_InvalidUseException e) {
            throw new IllegalStateException(e.getMessage());
        } catch (JSAFE_InputException e) {
            throw new ShortBufferException(e.getMessage());
        }
    }

    /**
     * Same dispatch as the four-argument update, but JSAFE writes from outputOffset instead of
     * index 0.
     */
    public int update(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException {
        try {
            switch (this.mode) {
                case Constants.ENCRYPT_MODE:
                    return this.encryptor.encryptUpdate(input, inputOffset, inputLen, output, outputOffset);

                case Constants.DECRYPT_MODE:
                    return this.encryptor.decryptUpdate(input, inputOffset, inputLen, output, outputOffset);

                default:
                    throw new IllegalStateException("Unknown encryption mode "
                            + this.mode);
            }
        } catch (JSAFE_InvalidUseException e) {
            throw new IllegalStateException(e.getMessage());
        } catch (JSAFE_InputException e) {
            throw new ShortBufferException(e.getMessage());
        }
    }

    /**
     * Writes the final output into output at outputOffset and returns the byte count. Padding
     * failures map to BadPaddingException.
     */
    public int doFinal(byte[] output, int outputOffset)
            throws IllegalBlockSizeException, BadPaddingException,
            ShortBufferException {
        // Completes the operation in the stored mode and returns how many bytes JSAFE wrote at
        // outputOffset.
        try {
            switch (this.mode) {
                case Constants.ENCRYPT_MODE:
                    return this.encryptor.encryptFinal(output, outputOffset);
                case Constants.DECRYPT_MODE:
                    return this.encryptor.decryptFinal(output, outputOffset);
                default:
                    throw new IllegalStateException("Unknown encryption mode "
                            + this.mode);
            }
        } catch (JSAFE_InvalidUseException e) {
            throw new IllegalStateException(e.getMessage());
        } catch (JSAFE_InputException e) {
            throw new ShortBufferException(e.getMessage());
        } catch (JSAFE_PaddingException e) {
            throw new BadPaddingException(e.getMessage());
        }
    }

    /**
     * Processes the whole input in one call: JSAFE update and then final each return their own
     * array, and the two are joined into one result.
     */
    public byte[] doFinal(byte[] input)
            throws IllegalBlockSizeException, BadPaddingException {
        try {
            byte[] updateBytes;
            byte[] finalBytes;
            switch (this.mode) {

                case Constants.ENCRYPT_MODE:
                    updateBytes = this.encryptor.encryptUpdate(input, 0, input.length);
                    finalBytes = this.encryptor.encryptFinal();
                    break;
                case Constants.DECRYPT_MODE:
                    updateBytes = this.encryptor.decryptUpdate(input, 0, input.length);
                    finalBytes = this.encryptor.decryptFinal();
                    break;
                default:
                    throw new IllegalStateException("Unknown encryption mode "
                            + this.mode);
            }
            // When one part is empty, the other array is returned as is without copying; for
            // example, if update yields 0 bytes and final yields 128, the final array comes back
            // directly.
            if (updateBytes.length == 0) {
                return finalBytes;
            }
            if (finalBytes.length == 0) {
                return updateBytes;
            }
            // If both parts have bytes, for example 5 and 11, a 16-byte array holds the update
            // bytes first and the final bytes from index 5.
            byte[] result = new byte[updateBytes.length + finalBytes.length];
            System.arraycopy(updateBytes, 0, result, 0, updateBytes.length);
            System.arraycopy(finalBytes, 0, result, updateBytes.length, finalBytes.length);
            return result;
        } catch (JSAFE_InvalidUseException e) {
            throw new IllegalStateException(e.getMessage());
        } catch (JSAFE_InputException e) {
            throw new RuntimeException(e.getMessage());
        } catch (JSAFE_PaddingException e) {
            throw new BadPaddingException(e.getMessage());
        }
    }

    /**
     * Delegates to JSAFE's output-buffer size for that many input bytes; callers can use it to
     * size the array passed to update or doFinal.
     */
    public int getOutputSize(int length) {
        return this.encryptor.getOutputBufferSize(length);
    }

    /**
     * Reports the JSAFE output block size, not an input block size.
     */
    public int getBlockSize() {
        return this.encryptor.getOutputBlockSize();
    }

    // Does nothing for this cipher.
    public void init(int opmode, Key key, AlgorithmParameterSpec params, String transformation) throws InvalidAlgorithmParameterException, InvalidKeyException {

    }
}
