/*
 * Enumerates the two cipher families, RSA and AES.
 */
package com.solmeno.mfx.encryption.Utils;

public enum AlgorithmType {
	 RSA, AES;
}
