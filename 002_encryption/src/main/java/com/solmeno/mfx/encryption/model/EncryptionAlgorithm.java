/*
 * Builds algorithm objects from an AlgorithmType, returning null for any type it does not handle.
 */
package com.solmeno.mfx.encryption.model;

import com.solmeno.mfx.encryption.Utils.AlgorithmType;

import java.security.GeneralSecurityException;
import java.security.Key;

/**
 * Class for creating instances of Asymmetric and Symmetric Algorithm
 *
 */
public class EncryptionAlgorithm {
	/**
	 * Types other than RSA return null.
	 */
	public static AsymmetricAlgorithm getAsymmetricAlgorithmInstance(AlgorithmType asymmetricAlgorithm){
		AsymmetricAlgorithm asymmetric = null;
		if(asymmetricAlgorithm == AlgorithmType.RSA){
			asymmetric = new RSAEncryption();
		}
		return asymmetric;
	}
	
	/**
	 * Only AES yields an instance, whose constructor initializes the cipher with mode, key and IV,
	 * so bad input throws here; other types return null.
	 */
	public static SymmetricAlgorithm getSymmetricAlgorithmInstance(int mode, Key key, byte[] ivParameter, AlgorithmType symmetricAlgorithmType) throws GeneralSecurityException {
		SymmetricAlgorithm symmetric = null;
		if(symmetricAlgorithmType == AlgorithmType.AES){
			symmetric = new AESEncryption(mode, key, ivParameter);
		}
		return symmetric;
	}
	
	
}
