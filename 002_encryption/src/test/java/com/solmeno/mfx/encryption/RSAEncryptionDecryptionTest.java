/*
 * Runs RSA round trips with 1024-bit key pairs from the CryptixCrypto provider, which each method
 * registers before asking for it by name. encryptDecrypt goes through RSAEncryption, and
 * encryptDecryptText drives a javax.crypto Cipher directly on a short string. encDec2 streams a
 * file through RSA in fixed-size chunks and then decrypts it back to a second file. Every method
 * draws its key-generation randomness from getSecureRandom.
 */
package com.solmeno.mfx.encryption;

import com.solmeno.mfx.encryption.Utils.Constants;
import com.solmeno.mfx.encryption.model.RSAEncryption;
import com.solmeno.mfx.keymanagement.generation.keycreator.rsa.MySecureRandom;

import com.solmeno.mfx.keymanagement.generation.common.cryptix.jce.provider.CryptixCrypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;

import junit.framework.Assert;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.JUnit4;

@RunWith(JUnit4.class)
public class RSAEncryptionDecryptionTest {

	private static final String PROVIDER_NAME = "CryptixCrypto";

	/**
	 * Encrypts with the public key through RSAEncryption and decrypts with the private key. The
	 * assertions check only that each result is non-empty, and the decrypted text is printed.
	 */
	@Test
	public void encryptDecrypt() throws Exception {

		byte[] inputData = null;
		//KeyPair
		KeyPair key = null;

		//Add crypto provider
		Security.addProvider(new CryptixCrypto());

		KeyPairGenerator rsaKeyGenerator = KeyPairGenerator.getInstance("RSA", "CryptixCrypto");

		// The returned factory is discarded, so the call only confirms that the provider offers an
		// RSA KeyFactory, and it throws if not.
		KeyFactory.getInstance("RSA", "CryptixCrypto");

		//Initialize the key generator
		rsaKeyGenerator.initialize(1024, getSecureRandom());

		//Generate the key pair
		key = rsaKeyGenerator.genKeyPair();

		//Input data
		inputData = "Hola Mundo".getBytes();

		//Use RSA Encryption
		RSAEncryption rsaEncryption = new RSAEncryption();

		byte result[];

		//Encrypt
		result = rsaEncryption.encrypt(key.getPublic(), inputData);
		Assert.assertTrue("Encryption successfully", result.length > 0);

		//decrypt
		result = rsaEncryption .decrypt(key.getPrivate(), result);

		Assert.assertTrue("Decryption successfully", result.length > 0);
		System.out.println("result=" + new String(result, 0, result.length));
	}
	
	/**
	 * Cipher.getInstance here names no provider, so JCA picks the first installed provider that
	 * supports the transformation. The printed block sizes show what that provider reports.
	 */
	public void encryptDecryptText() throws Exception {

		KeyPair key = null;
		Cipher cipherDec = null;
		Cipher cipherEnc = null;
		Security.addProvider(new CryptixCrypto());
		KeyPairGenerator rsaKeyGenerator = KeyPairGenerator.getInstance("RSA", "CryptixCrypto");
		KeyFactory.getInstance("RSA", "CryptixCrypto");
		rsaKeyGenerator.initialize(1024, getSecureRandom());

		//Generate the key pair
		key = rsaKeyGenerator.genKeyPair();
		byte []inputData;
		byte []outputData;
		
		inputData = "Hola Mundo".getBytes();
		
		cipherEnc = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipherEnc.init(Cipher.ENCRYPT_MODE, key.getPublic());
		System.out.println("cipherEnc block size: " + cipherEnc.getBlockSize());
		outputData = cipherEnc.doFinal(inputData);
		
		cipherDec = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipherDec.init(Cipher.DECRYPT_MODE, key.getPrivate());
		System.out.println("cipherDec block size: " + cipherDec.getBlockSize());
		inputData = cipherDec.doFinal(outputData);
		
		// IOUtils.toString(byte[]) decodes with the platform default charset.
		String result = IOUtils.toString(inputData);
		Assert.assertTrue("Encryption and decryption: ", !result.isEmpty());
	}	

	/**
	 * Encrypts a fixed file chunk by chunk, with each chunk of up to 117 bytes becoming one
	 * 128-byte RSA block. It then reads that output back in 128-byte pieces to decrypt it. For
	 * example, a 300-byte file splits into 117, 117 and 66 bytes and encrypts to 384 bytes.
	 */
	public void encDec2() throws Exception {

		KeyPair key = null;
		Cipher cipherEnc = null;
		Security.addProvider(new CryptixCrypto());
		KeyPairGenerator rsaKeyGenerator = KeyPairGenerator.getInstance("RSA", "CryptixCrypto");
		KeyFactory.getInstance("RSA", "CryptixCrypto");
		rsaKeyGenerator.initialize(1024, getSecureRandom());

		//Generate the key pair
		key = rsaKeyGenerator.genKeyPair();
		File inputFile = new File("d:/mfx/001.jpg");
		File outputFile = new File("d:/mfx/001.jpg.encrypted");
		FileInputStream in = null;
		FileOutputStream out = null;
		
		cipherEnc = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		
		try
		{
			byte []buffer;
			int n;
			byte []encryptedData;
			
			in = new FileInputStream(inputFile);
			out = new FileOutputStream(outputFile);

			buffer = new byte[Constants.RSA_ENCRYPT_BUFFER_SIZE];
			
			while(-1 != (n = in.read(buffer)))
			{
				// The cipher is initialised again with the public key before every chunk, so each
				// chunk is encrypted as a separate single-block operation.
				cipherEnc.init(Cipher.ENCRYPT_MODE, key.getPublic());
				// Passing n instead of the buffer length keeps the final short chunk from
				// including stale bytes left over from the previous read.
				encryptedData = cipherEnc.doFinal(buffer, 0, n);
				out.write(encryptedData, 0, encryptedData.length);
			}
		} 
		catch (FileNotFoundException e ) 
		{
			e.printStackTrace();
			throw e;
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			throw e;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			throw e;
		} 
		finally 
		{
			// Close failures are printed rather than thrown, so an exception already propagating
			// from the try block is not replaced.
			if (in != null) 
			{
				try 
				{
					in.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}

			if (out != null) 
			{
				try 
				{
					out.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		// The second phase reads the file the first phase just wrote.
		inputFile = new File("d:/mfx/001.jpg.encrypted");
		outputFile = new File("d:/mfx/D-001.jpg");
		in = null;
		out = null;
		
		Cipher cipherDec = null;
		
		cipherDec = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		
		try
		{
			byte []buffer;
			int n;
			byte []decryptedData;
			
			in = new FileInputStream(inputFile);
			out = new FileOutputStream(outputFile);
			
			buffer = new byte[Constants.RSA_DECRYPT_BUFFER_SIZE];
			
			while(-1 != (n = in.read(buffer)))
			{
				cipherDec.init(Cipher.DECRYPT_MODE, key.getPrivate());
				// The whole 128-byte buffer is decrypted, matching the fixed block size that each
				// encrypted chunk has with a 1024-bit key.
				decryptedData = cipherDec.doFinal(buffer);
				out.write(decryptedData, 0, decryptedData.length);
			}
		} 
		catch (FileNotFoundException e ) 
		{
			e.printStackTrace();
			throw e;
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			throw e;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			throw e;
		} 
		finally 
		{
			if (in != null) 
			{
				try 
				{
					in.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}

			if (out != null) 
			{
				try 
				{
					out.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns a MySecureRandom seeded with the current time in milliseconds, for use by the key
	 * generators.
	 */
	private static SecureRandom getSecureRandom()
			throws NoSuchAlgorithmException, NoSuchProviderException {

		SecureRandom sr = new MySecureRandom();
		sr.setSeed(System.currentTimeMillis());
		return sr;
	}
}
