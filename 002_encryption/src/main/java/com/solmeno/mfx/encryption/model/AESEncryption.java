package com.solmeno.mfx.encryption.model;

import com.solmeno.mfx.encryption.Utils.Constants;

import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.spec.IvParameterSpec;

/**
 * This class contains the operations for default AES encryption and decryption. 
 *
 */
public class AESEncryption implements SymmetricAlgorithm{
	
	/**
	 * Initialised once in the constructor; every update, doFinal and decrypt call continues the
	 * same cipher state.
	 */
	private Cipher cipherEnc;
	private int _mode;	
	
	/**
	 * Running total of bytes produced by update and doFinal over the life of this instance.
	 */
	private int totalEncryptedBytes = 0;
	
	/**
	 * Method for obtaining the AES Cipher instance
	 * @param mode Cipher mode for encrypting. 
	 * @param key Key SecretKeySpec generated.
	 * @param ivParameter Initial Vector - Different bytes of AES
	 */
	public AESEncryption(int mode, Key key, byte[] ivParameter) throws GeneralSecurityException {
		IvParameterSpec ivSpec = new IvParameterSpec(ivParameter);
		try {
			// This string must match one that Cipher.getInstance accepts exactly, or
			// NoSuchAlgorithmException is thrown.
			cipherEnc = Cipher.getInstance("AES/CBC/PKCS#7", Constants.PROVIDER_NAME);
			cipherEnc.init(mode, key, ivSpec);
			_mode = mode;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw e;
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
			throw e;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			throw e;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			throw e;
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Method for finalizing the encryption process of AES.
	 * @param origBuffer byte array that receives the final encrypted bytes.
	 * @param out OutputStream writing the packing encrypted bytes.
	 * @return number of bytes produced by the final operation.
	 */
	@Override
	public int doFinal(byte[] origBuffer, OutputStream out) throws Exception {
		// The local shadows the field: the method returns only this call's output, while the field
		// keeps the running total.
		int totalEncryptedBytes = 0;
		try {
			int numBytes = cipherEnc.doFinal(origBuffer, 0);
			this.totalEncryptedBytes += numBytes;
			totalEncryptedBytes += numBytes;
			out.write(origBuffer, 0, numBytes);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return totalEncryptedBytes;
	}
	 
	/**
	 * Encrypts data in a cipher while processing with AES
	 * @param origBuffer byte array to encrypt
	 * @param numOrigBytes number of bytes in array
	 * @param out OutputStream writing the packing encrypted bytes.
	 * @return byte array with the result of encryption
	 */
	@Override
	public byte[] update(byte[] origBuffer, int numOrigBytes, OutputStream out){

		try{
			int numBytes;
			// Sized from the whole array length rather than numOrigBytes, plus one block of slack;
			// only the first numBytes of the returned array hold output.
			byte[] encryptedBuffer = new byte[cipherEnc.getOutputSize(origBuffer.length) + cipherEnc.getBlockSize()];
			if(_mode == Constants.ENCRYPT_MODE){
				numBytes = cipherEnc.update(origBuffer, 0, numOrigBytes, encryptedBuffer);
			}else{
				numBytes = cipherEnc.update(origBuffer, 0, numOrigBytes, encryptedBuffer, 0);
			}
			
			totalEncryptedBytes += numBytes;

			out.write(encryptedBuffer, 0, numBytes);

			return encryptedBuffer;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solmeno.mfx.encryption.model.SymmetricAlgorithm#decrypt(java.security.Key, byte[], byte[])
	 */
	@Override
	public byte[] decrypt(Key key, byte[] ivParameter, byte[] inputData) throws Exception {
		// The key and IV arguments are not used; the cipher configured in the constructor does the
		// work.
		byte[] decryptedBytes = new byte[0];
		try {
			decryptedBytes = cipherEnc.doFinal(inputData);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return decryptedBytes;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solmeno.mfx.encryption.model.SymmetricAlgorithm#getTotalEncryptedBytes()
	 */
	@Override
	public int getTotalEncryptedBytes(){
		return totalEncryptedBytes;
	}

}
