/*
 * Adapts a JSAFE symmetric cipher to the Cipher base class so callers can encrypt or decrypt with
 * an IV-based algorithm through familiar init, update and doFinal calls. The constructor picks the
 * algorithm; one of the IV-taking init methods must then run before any update or doFinal, because
 * it loads the IV and key into the library cipher and records the mode that every later call
 * branches on. Library exceptions are translated into standard security or state exceptions, so
 * callers never see JSAFE types.
 */
package com.solmeno.mfx.keymanagement.generation.privatekeycipher.aes;

import com.rsa.jsafe.JSAFE_Exception;
import com.rsa.jsafe.JSAFE_IVException;
import com.rsa.jsafe.JSAFE_InvalidKeyException;
import com.rsa.jsafe.JSAFE_InvalidUseException;
import com.rsa.jsafe.JSAFE_SecretKey;
import com.rsa.jsafe.JSAFE_SymmetricCipher;
import com.solmeno.mfx.keymanagement.generation.common.cryptix.java.security.InvalidAlgorithmParameterException;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

class JSafeSymmetricCipher extends Cipher {

	private JSAFE_SymmetricCipher encryptor;
	// 0 = encrypt, 1 = decrypt
	private int mode;

	public JSafeSymmetricCipher(String algorithm) throws NoSuchAlgorithmException {
		try {
			encryptor = JSAFE_SymmetricCipher.getInstance(algorithm, "Java");
		} catch (JSAFE_Exception e) {
			throw new NoSuchAlgorithmException(e.getMessage());
		}
	}

	/**
	 * Both inits without a parameter spec always fail, since this adapter has no way to supply an
	 * IV.
	 */
	public void init(int mode, Key key, SecureRandom random) throws InvalidKeyException {
		throw new IllegalArgumentException("This encryptor requires an IV");
	}

	public void init(int mode, Key key) throws InvalidKeyException {
		throw new IllegalArgumentException("This encryptor requires an IV");
	}

	public void init(int mode, Key key, AlgorithmParameterSpec spec) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		// The mode is stored before any check, so a failed init still leaves the new mode in
		// place.
		this.mode = mode;
		try {
			IvParameterSpec realspec;
			try {
				// A spec of any other type turns the ClassCastException into
				// InvalidAlgorithmParameterException.
				realspec = (IvParameterSpec) spec;
			} catch (ClassCastException e) {
				throw new InvalidAlgorithmParameterException(e.getMessage());
			}
			byte[] iv = realspec.getIV();
			// The IV is set on the library cipher before the key, and encryptInit or decryptInit
			// below then starts the operation with it.
			encryptor.setIV(iv, 0, iv.length);

			SecretKeySpec realkey;
			try {
				// Only this package's SecretKeySpec is accepted; its raw bytes are copied into a
				// blank library key of the cipher's own type.
				realkey = (SecretKeySpec) key;
			} catch (ClassCastException e) {
				throw new InvalidKeyException(e.getMessage());
			}
			byte[] keydata = realkey.getEncoded();
			JSAFE_SecretKey jkey = encryptor.getBlankKey();
			jkey.setSecretKeyData(keydata, 0, keydata.length);
			if (mode == ENCRYPT_MODE) {
				encryptor.encryptInit(jkey);
			} else if (mode == DECRYPT_MODE) {
				encryptor.decryptInit(jkey);
			} else {
				throw new IllegalArgumentException("Unknown encryption mode " + mode);
			}
		} catch (JSAFE_InvalidUseException e) {
			throw new IllegalStateException(e.getMessage());
		} catch (JSAFE_IVException e) {
			throw new InvalidAlgorithmParameterException(e.getMessage());
		} catch (JSAFE_InvalidKeyException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	public int getBlockSize() {
		return (encryptor.getBlockSize());
	}

	/**
	 * Output is always written from index 0 of outBuffer; the return value is the number of bytes
	 * written.
	 */
	public int update(byte origBuffer[], int origOffset, int origLength, byte outBuffer[]) throws Exception {
		try {
			if (mode == ENCRYPT_MODE) {
				return (encryptor.encryptUpdate(origBuffer, origOffset, origLength, outBuffer, 0));
			} else if (mode == DECRYPT_MODE) {
				return (encryptor.decryptUpdate(origBuffer, origOffset, origLength, outBuffer, 0));
			} else {
				throw new IllegalStateException("Unknown encryption mode " + mode);
			}
		} catch (JSAFE_InvalidUseException e) {
			throw new IllegalStateException(e.getMessage());
		} catch (JSAFE_IVException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * Runs the whole input through update and then final, and joins the two outputs.
	 */
	public byte[] doFinal(byte origBuffer[]) throws Exception {
		try {
			byte[] buf1;
			byte[] buf2;
			if (mode == ENCRYPT_MODE) {
				buf1 = encryptor.encryptUpdate(origBuffer, 0, origBuffer.length);
				buf2 = encryptor.encryptFinal();
			} else if (mode == DECRYPT_MODE) {
				buf1 = encryptor.decryptUpdate(origBuffer, 0, origBuffer.length);
				buf2 = encryptor.decryptFinal();
			} else {
				throw new IllegalStateException("Unknown encryption mode " + mode);
			}
			// When either part is empty the other array is returned as it is, with no copy; for
			// example, 16 update bytes and 16 final bytes give a new 32-byte array with the update
			// bytes first.
			if (buf1.length == 0) {
				return (buf2);
			} else if (buf2.length == 0) {
				return (buf1);
			} else {
				byte[] buf = new byte[buf1.length + buf2.length];
				System.arraycopy(buf1, 0, buf, 0, buf1.length);
				System.arraycopy(buf2, 0, buf, buf1.length, buf2.length);
				return (buf);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Same as the four-argument update, but the output starts at outOffset.
	 */
	public int update(byte origBuffer[], int origOffset, int origLength, byte outBuffer[], int outOffset) throws Exception {
		try {
			if (mode == ENCRYPT_MODE) {
				return (encryptor.encryptUpdate(origBuffer, origOffset, origLength, outBuffer, outOffset));
			} else if (mode == DECRYPT_MODE) {
				return (encryptor.decryptUpdate(origBuffer, origOffset, origLength, outBuffer, outOffset));
			} else {
				throw new IllegalStateException("Unknown encryption mode " + mode);
			}
		} catch (JSAFE_InvalidUseException e) {
			throw new IllegalStateException(e.getMessage());
		} catch (JSAFE_IVException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * Flushes whatever the library cipher still holds into outBuffer at outOffset and returns the
	 * byte count.
	 */
	public int doFinal(byte outBuffer[], int outOffset) throws Exception {
		try {
			if (mode == ENCRYPT_MODE) {
				return (encryptor.encryptFinal(outBuffer, outOffset));
			} else if (mode == DECRYPT_MODE) {
				return (encryptor.decryptFinal(outBuffer, outOffset));
			} else {
				throw new IllegalStateException("Unknown encryption mode " + mode);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Lets callers size outBuffer before calling update or doFinal.
	 */
	public int getOutputSize(int inputLen) {
		return (encryptor.getOutputBufferSize(inputLen));
	}

	/**
	 * Follows the same steps and exception mapping as the three-argument init.
	 */
	public void init(int mode, Key key, AlgorithmParameterSpec spec, String str) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		this.mode = mode;
		try {
			IvParameterSpec realspec;
			try {
				realspec = (IvParameterSpec) spec;
			} catch (ClassCastException e) {
				throw new InvalidAlgorithmParameterException(e.getMessage());
			}
			byte iv[] = realspec.getIV();
			encryptor.setIV(iv, 0, iv.length);
			SecretKeySpec realkey;
			try {
				realkey = (SecretKeySpec) key;
			} catch (ClassCastException e) {
				throw new InvalidKeyException(e.getMessage());
			}
			byte[] keydata = realkey.getEncoded();
			JSAFE_SecretKey jkey = encryptor.getBlankKey();
			jkey.setSecretKeyData(keydata, 0, keydata.length);
			if (mode == ENCRYPT_MODE) {
				encryptor.encryptInit(jkey);
			} else if (mode == DECRYPT_MODE) {
				encryptor.decryptInit(jkey);
			} else {
				throw new IllegalArgumentException("Unknown encryption mode " + mode);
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
