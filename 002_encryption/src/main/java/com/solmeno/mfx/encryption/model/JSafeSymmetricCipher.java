/*
 * Wraps a JSAFE symmetric cipher behind this package's Cipher API and maps JSAFE exceptions onto
 * java.security exceptions and this package's exceptions. The constructor gets the JSAFE cipher
 * for the transformation. Initialisation must go through an overload that takes an
 * AlgorithmParameterSpec. That overload sets the IV, loads the raw SecretKeySpec bytes into a
 * JSAFE key and starts encryption or decryption. The mode it records then drives the update and
 * doFinal calls, which run on the same JSAFE object in that order.
 */
package com.solmeno.mfx.encryption.model;

import com.rsa.jsafe.JSAFE_Exception;
import com.rsa.jsafe.JSAFE_IVException;
import com.rsa.jsafe.JSAFE_InputException;
import com.rsa.jsafe.JSAFE_InvalidKeyException;
import com.rsa.jsafe.JSAFE_InvalidUseException;
import com.rsa.jsafe.JSAFE_PaddingException;
import com.rsa.jsafe.JSAFE_SecretKey;
import com.rsa.jsafe.JSAFE_SymmetricCipher;
import com.solmeno.mfx.encryption.Utils.Constants;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class JSafeSymmetricCipher extends Cipher {
    /**
     * Built once in the constructor; init sets its IV and key, and then update and doFinal pass
     * data through it.
     */
    private JSAFE_SymmetricCipher encryptor;
    /**
     * Written by the parameter-spec init overloads; update and doFinal switch on it, and it is 0
     * until one of them runs.
     */
    private int mode;

    public JSafeSymmetricCipher(String transformation)
            throws NoSuchAlgorithmException {
        // A JSAFE failure to create the cipher for this transformation is reported as
        // NoSuchAlgorithmException.
        try {
            this.encryptor = JSAFE_SymmetricCipher.getInstance(
                transformation, "Java");
        } catch (JSAFE_Exception e) {
            throw new NoSuchAlgorithmException(e.getMessage());
        }
    }

    /**
     * Always rejects the call, leaving mode and JSAFE state untouched; only the overloads taking
     * an AlgorithmParameterSpec can initialise this cipher.
     */
    @Override
    public void init(int mode, Key key, SecureRandom random)
            throws InvalidKeyException {
        throw new IllegalArgumentException("This encryptor requires an IV");
    }

    @Override
    public void init(int mode, Key key) throws InvalidKeyException {
        // Rejects the call for the same reason, without recording the mode.
        throw new IllegalArgumentException("This encryptor requires an IV");
    }

    /**
     * Handles both ENCRYPT_MODE and DECRYPT_MODE; params must be an IvParameterSpec and key a
     * SecretKeySpec.
     */
    @Override
    public void init(int mode, Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        // Stored before any check, so a failed call still changes the mode that later update and
        // doFinal calls dispatch on.
        this.mode = mode;
        try {
            IvParameterSpec spec;

            try {
                // Parameters of any other class are reported as
                // InvalidAlgorithmParameterException.
                spec = (IvParameterSpec)params;
            } catch (ClassCastException e) {
                throw new InvalidAlgorithmParameterException(e.getMessage());
            }
            byte[] ivBytes = spec.getIV();
            // The IV is set first, so it is already on the JSAFE cipher when encryptInit or
            // decryptInit runs below.
            this.encryptor.setIV(ivBytes, 0, ivBytes.length);
            SecretKeySpec skey;
            try {
                // Only SecretKeySpec is accepted; other key classes become InvalidKeyException.
                skey = (SecretKeySpec)key;
            } catch (ClassCastException e) {
                throw new InvalidKeyException(e.getMessage());
            }
            byte[] skeyBytes = skey.getEncoded();
            // A blank key obtained from this same JSAFE cipher receives the raw bytes from
            // getEncoded, giving JSAFE a key object to initialise with.
            JSAFE_SecretKey jkey = this.encryptor.getBlankKey();
            jkey.setSecretKeyData(skeyBytes, 0, skeyBytes.length);
            switch (mode) {

                case Constants.ENCRYPT_MODE:
                    this.encryptor.encryptInit(jkey);
                    break;
                case Constants.DECRYPT_MODE:
                    this.encryptor.decryptInit(jkey);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown encryption mode "
                            + mode);
            }
        } catch (JSAFE_InvalidUseException e) {
            throw new IllegalStateException(e.getMessage());
        } catch (JSAFE_IVException e) {
            throw new InvalidAlgorithmParameterException(e.getMessage());
        } catch (JSAFE_InvalidKeyException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    /**
     * Output is written from index 0 of output. IV errors at this stage become IllegalStateException.
     */
    public int update(byte[] input, int inputOffset, int inputLen, byte[] output)
            throws ShortBufferException {
        try {
            // Chooses encryptUpdate or decryptUpdate from the stored mode and returns the number
            // of bytes JSAFE wrote.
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
        } catch (JSAFE_IVException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Same as the four-argument update, but output starts at outputOffset.
     */
    public int update(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException {
        try {
            // Any mode other than the two constants, including the 0 left when init never ran,
            // falls to the default branch.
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
        } catch (JSAFE_IVException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Writes the final output into output at outputOffset. Input errors become
     * ShortBufferException and padding failures become BadPaddingException.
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
        } catch (JSAFE_IVException e) {
            throw new IllegalStateException(e.getMessage());
        } catch (JSAFE_InputException e) {
            throw new ShortBufferException(e.getMessage());
        } catch (JSAFE_PaddingException e) {
            throw new BadPaddingException(e.getMessage());
        }
    }

    /**
     * Processes the whole input in one call by running JSAFE update and then final, each returning
     * its own array, and joining them.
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
            // When one part is empty, the other array is returned directly; for example, 0 update
            // bytes and 16 final bytes return the final array itself.
            if (updateBytes.length == 0) {
                return finalBytes;
            }
            if (finalBytes.length == 0) {
                return updateBytes;
            }
            // If both parts have bytes, for example 32 and 16, a 48-byte array holds the update
            // bytes first and the final bytes from index 32.
            byte[] result = new byte[updateBytes.length + finalBytes.length];
            System.arraycopy(updateBytes, 0, result, 0, updateBytes.length);
            System.arraycopy(finalBytes, 0, result, updateBytes.length, finalBytes.length);
            return result;
        } catch (JSAFE_InvalidUseException e) {
            throw new IllegalStateException(e.getMessage());
        } catch (JSAFE_IVException e) {
            throw new IllegalStateException(e.getMessage());
        } catch (JSAFE_InputException e) {
            throw new RuntimeException(e.getMessage());
        } catch (JSAFE_PaddingException e) {
            throw new BadPaddingException(e.getMessage());
        }
    }

    /**
     * Delegates to JSAFE's output-buffer size for that many input bytes, which callers can use to
     * size output arrays.
     */
    public int getOutputSize(int length) {
        return this.encryptor.getOutputBufferSize(length);
    }

    /**
     * Unlike the asymmetric wrapper, this reports the cipher's own block size from JSAFE.
     */
    public int getBlockSize() {
        return this.encryptor.getBlockSize();
    }

    /**
     * Runs the same steps as the three-argument init: the transformation argument is never read,
     * and mode, IV and key are applied in the same order.
     */
    public void init(int opmode, Key key, AlgorithmParameterSpec params, String transformation) throws InvalidAlgorithmParameterException, InvalidKeyException {
        this.mode = opmode;
        try {
            IvParameterSpec spec;

            try {
                spec = (IvParameterSpec)params;
            } catch (ClassCastException e) {
                throw new InvalidAlgorithmParameterException(e.getMessage());
            }
            byte[] ivBytes = spec.getIV();
            this.encryptor.setIV(ivBytes, 0, ivBytes.length);
            SecretKeySpec skey;
            try {
                skey = (SecretKeySpec)key;
            } catch (ClassCastException e) {
                throw new InvalidKeyException(e.getMessage());
            }
            byte[] skeyBytes = skey.getEncoded();
            JSAFE_SecretKey jkey = this.encryptor.getBlankKey();
            jkey.setSecretKeyData(skeyBytes, 0, skeyBytes.length);
            switch (opmode) {

                case Constants.ENCRYPT_MODE:
                    this.encryptor.encryptInit(jkey);
                    break;
                case Constants.DECRYPT_MODE:
                    this.encryptor.decryptInit(jkey);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown encryption mode "
                            + opmode);
            }
        } catch (JSAFE_InvalidUseException e) {
            throw new IllegalStateException(e.getMessage());
        } catch (JSAFE_IVException e) {
            throw new InvalidAlgorithmParameterException(e.getMessage());
        } catch (JSAFE_InvalidKeyException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }
}
