package com.rsa.jsafe;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Stand-in for JSAFE's symmetric cipher (see the README's stubs): the JDK's cipher of the same
 * transformation, e.g. "AES/CBC/PKCS5Padding", with the IV set before encryptInit or decryptInit.
 * The device name is not used.
 */
public class JSAFE_SymmetricCipher extends JCECipher {

	private byte[] iv;

	private JSAFE_SymmetricCipher(String transformation) throws JSAFE_UnimplementedException {
		super(transformation);
	}

	public static JSAFE_SymmetricCipher getInstance(String transformation, String device) throws JSAFE_UnimplementedException {
		return new JSAFE_SymmetricCipher(transformation);
	}

	public void setIV(byte[] iv, int offset, int length) throws JSAFE_IVException {
		if (length != getBlockSize()) {
			throw new JSAFE_IVException("The IV must be " + getBlockSize() + " bytes");
		}
		this.iv = Arrays.copyOfRange(iv, offset, offset + length);
	}

	public JSAFE_SecretKey getBlankKey() {
		return new JSAFE_SecretKey(cipher.getAlgorithm().split("/")[0]);
	}

	public void encryptInit(JSAFE_SecretKey key) throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException {
		init(Cipher.ENCRYPT_MODE, key);
	}

	public void decryptInit(JSAFE_SecretKey key) throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException {
		init(Cipher.DECRYPT_MODE, key);
	}

	private void init(int mode, JSAFE_SecretKey key) throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException {
		if (iv == null) {
			throw new JSAFE_InvalidUseException("setIV must come before the cipher's init");
		}
		init(mode, key.getSecretKeySpec(), new IvParameterSpec(iv), null);
	}

	public int encryptUpdate(byte[] input, int offset, int length, byte[] output, int outputOffset)
			throws JSAFE_InvalidUseException, JSAFE_IVException {
		return update(input, offset, length, output, outputOffset);
	}

	public int decryptUpdate(byte[] input, int offset, int length, byte[] output, int outputOffset)
			throws JSAFE_InvalidUseException, JSAFE_IVException {
		return update(input, offset, length, output, outputOffset);
	}

	public byte[] encryptUpdate(byte[] input, int offset, int length) throws JSAFE_InvalidUseException, JSAFE_IVException {
		return update(input, offset, length);
	}

	public byte[] decryptUpdate(byte[] input, int offset, int length) throws JSAFE_InvalidUseException, JSAFE_IVException {
		return update(input, offset, length);
	}

	public int encryptFinal(byte[] output, int outputOffset)
			throws JSAFE_InvalidUseException, JSAFE_IVException, JSAFE_InputException, JSAFE_PaddingException {
		return doFinal(output, outputOffset);
	}

	public int decryptFinal(byte[] output, int outputOffset)
			throws JSAFE_InvalidUseException, JSAFE_IVException, JSAFE_InputException, JSAFE_PaddingException {
		return doFinal(output, outputOffset);
	}

	public byte[] encryptFinal() throws JSAFE_InvalidUseException, JSAFE_IVException, JSAFE_InputException, JSAFE_PaddingException {
		return doFinal();
	}

	public byte[] decryptFinal() throws JSAFE_InvalidUseException, JSAFE_IVException, JSAFE_InputException, JSAFE_PaddingException {
		return doFinal();
	}

	public int getOutputBufferSize(int inputLength) {
		return cipher.getOutputSize(inputLength);
	}

	public int getBlockSize() {
		return cipher.getBlockSize();
	}
}
