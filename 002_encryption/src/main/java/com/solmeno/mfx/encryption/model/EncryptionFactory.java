/*
 * Creates the asymmetric algorithm for a type; every type, RSA or not, gets an RSAEncryption.
 */
package com.solmeno.mfx.encryption.model;

import com.solmeno.mfx.encryption.Utils.AlgorithmType;

public class EncryptionFactory {
	
	public static AsymmetricAlgorithm createAsymmetricAlgorithm(AlgorithmType algorithmType){
		// A null type throws NullPointerException here.
		String algorithm = algorithmType.name();
		if(algorithm.equals(AlgorithmType.RSA.name())){
			return new RSAEncryption();
		}else{
			 return new RSAEncryption();
		}
	}
}
