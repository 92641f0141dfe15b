package com.rsa.jsafe;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * Part of the JSAFE stand-in (see the README's stubs): runs a javax.crypto.Cipher for the two
 * JSAFE ciphers and turns its failures into JSAFE exceptions. The JSAFE encrypt and decrypt calls
 * differ only in the mode they init with.
 */
abstract class JCECipher {

	final Cipher cipher;

	JCECipher(String transformation) throws JSAFE_UnimplementedException {
		try {
			cipher = Cipher.getInstance(transformation);
		} catch (GeneralSecurityException e) {
			throw new JSAFE_UnimplementedException(e.getMessage());
		}
	}

	void init(int mode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws JSAFE_InvalidKeyException {
		try {
			cipher.init(mode, key, params, random);
		} catch (GeneralSecurityException e) {
			throw new JSAFE_InvalidKeyException(e.getMessage());
		}
	}

	int update(byte[] input, int offset, int length, byte[] output, int outputOffset) throws JSAFE_InvalidUseException {
		try {
			return cipher.update(input, offset, length, output, outputOffset);
		} catch (ShortBufferException | IllegalStateException e) {
			throw new JSAFE_InvalidUseException(e.getMessage());
		}
	}

	byte[] update(byte[] input, int offset, int length) throws JSAFE_InvalidUseException {
		try {
			byte[] output = cipher.update(input, offset, length);
			return output == null ? new byte[0] : output;
		} catch (IllegalStateException e) {
			throw new JSAFE_InvalidUseException(e.getMessage());
		}
	}

	int doFinal(byte[] output, int outputOffset) throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException {
		try {
			return cipher.doFinal(output, outputOffset);
		} catch (ShortBufferException | IllegalBlockSizeException e) {
			throw new JSAFE_InputException(e.getMessage());
		} catch (BadPaddingException e) {
			throw new JSAFE_PaddingException(e.getMessage());
		} catch (IllegalStateException e) {
			throw new JSAFE_InvalidUseException(e.getMessage());
		}
	}

	byte[] doFinal() throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException {
		byte[] output = new byte[cipher.getOutputSize(0)];
		return Arrays.copyOf(output, doFinal(output, 0));
	}
}
