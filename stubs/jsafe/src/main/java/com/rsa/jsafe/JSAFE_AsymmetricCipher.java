package com.rsa.jsafe;

import java.security.SecureRandom;

import javax.crypto.Cipher;

/**
 * Stand-in for JSAFE's asymmetric cipher (see the README's stubs): "RSA/PKCS1Block02Pad" is the
 * JDK's "RSA/ECB/PKCS1Padding". The device name is not used.
 */
public class JSAFE_AsymmetricCipher extends JCECipher {

	private JSAFE_AsymmetricCipher(String transformation) throws JSAFE_UnimplementedException {
		super(transformation);
	}

	/**
	 * JSAFE uses the device name to choose an implementation; this stub ignores it and accepts
	 * only "RSA/PKCS1Block02Pad", which it runs as the JDK's "RSA/ECB/PKCS1Padding".
	 */
	public static JSAFE_AsymmetricCipher getInstance(String transformation, String device) throws JSAFE_UnimplementedException {
		if (!transformation.equals("RSA/PKCS1Block02Pad")) {
			throw new JSAFE_UnimplementedException("Unknown transformation " + transformation);
		}
		return new JSAFE_AsymmetricCipher("RSA/ECB/PKCS1Padding");
	}

	public void encryptInit(JSAFE_PublicKey key, SecureRandom random) throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException {
		init(Cipher.ENCRYPT_MODE, key.key, null, random);
	}

	public void decryptInit(JSAFE_PrivateKey key) throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException {
		init(Cipher.DECRYPT_MODE, key.key, null, null);
	}

	public int encryptUpdate(byte[] input, int offset, int length, byte[] output, int outputOffset)
			throws JSAFE_InvalidUseException, JSAFE_InputException {
		return update(input, offset, length, output, outputOffset);
	}

	public int decryptUpdate(byte[] input, int offset, int length, byte[] output, int outputOffset)
			throws JSAFE_InvalidUseException, JSAFE_InputException {
		return update(input, offset, length, output, outputOffset);
	}

	public byte[] encryptUpdate(byte[] input, int offset, int length) throws JSAFE_InvalidUseException, JSAFE_InputException {
		return update(input, offset, length);
	}

	public byte[] decryptUpdate(byte[] input, int offset, int length) throws JSAFE_InvalidUseException, JSAFE_InputException {
		return update(input, offset, length);
	}

	public int encryptFinal(byte[] output, int outputOffset) throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException {
		return doFinal(output, outputOffset);
	}

	public int decryptFinal(byte[] output, int outputOffset) throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException {
		return doFinal(output, outputOffset);
	}

	public byte[] encryptFinal() throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException {
		return doFinal();
	}

	public byte[] decryptFinal() throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException {
		return doFinal();
	}

	public int getOutputBufferSize(int inputLength) {
		return cipher.getOutputSize(inputLength);
	}

	public int getOutputBlockSize() {
		return cipher.getOutputSize(0);
	}
}
