/*
 * Produces random bytes by first taking output from a JSAFE MD5Random generator and then XORing
 * that output with MD5 digests chained through a 1024-byte pool. Every seeding or reading round
 * hashes the previous digest, the current pool slice and the input, XORs the new digest back into
 * that slice, and advances a shared index that wraps around the pool.
 */
package com.solmeno.mfx.keymanagement.generation.keycreator.rsa;

import com.rsa.jsafe.JSAFE_SecureRandom;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

/**
 * An interim SecureRandom object. provides a pretend new generator on top of MD5Random.
 */
public class MySecureRandom extends SecureRandom {

	private boolean inited = false;
	private byte[] state;
	private int stateIndex;
	private int readCount;
	private int writeCount;
	private byte[] md;
	private MessageDigest digester;

	private SecureRandom backupRandom;

	public MySecureRandom() throws NoSuchAlgorithmException,
			NoSuchProviderException {
		backupRandom = JSAFE_SecureRandom.getInstance("MD5Random", "Java");
		digester = MessageDigest.getInstance("MD5", "CryptixCrypto");

		// Initialize the state
		md = digester.digest();
		digester.reset();
		// Rounds 1024 up to a whole number of digests so that a digest-sized slice starting at
		// stateIndex never runs past the end; with MD5's 16-byte digest this gives 1024.
		state = new byte[(1024 + md.length - 1) / md.length * md.length];

		stateIndex = 0;
		super.nextBytes(state);

		backupRandom.setSeed(state);

		digester.update(state);
		md = digester.digest();
		digester.reset();

		readCount = 0;
		writeCount = 0;

		inited = true;
	}

	public void setSeed(byte[] seed) {
		backupRandom.setSeed(seed);

		// The seed is consumed in digest-sized blocks, so an 8-byte seed takes one round and a
		// 20-byte seed takes two rounds, of 16 and 4 bytes.
		int nBytes = seed.length;
		int seedIndex = 0;
		int stirred = 0;
		while (nBytes > 0) {
			int blockLen = Math.min(md.length, nBytes);

			digester.update(md);
			digester.update(state, stateIndex, md.length);
			digester.update(seed, seedIndex, blockLen);
			backupRandom.nextBytes(md);
			digester.update(md);
			digester.update((byte) readCount);
			digester.update((byte) writeCount);
			md = digester.digest();
			digester.reset();

			for (int i = 0; i < md.length; i++) {
				state[stateIndex + i] ^= md[i];
			}
			stirred += md.length;
			writeCount++;
			stateIndex = (stateIndex + md.length) % state.length;

			nBytes -= blockLen;
			seedIndex += blockLen;
		}

		// Make sure the whole state is stirred at least once,
		// so do a little dummy stirring.
		int stateIndex2 = stateIndex;
		// Runs extra rounds until at least state.length bytes have been XORed; an 8-byte seed
		// stirs 16, so 63 more rounds follow. A separate index leaves stateIndex where seeding
		// stopped.
		while (stirred < state.length) {
			digester.update(md);
			digester.update(state, stateIndex2, md.length);
			digester.update((byte) readCount);
			digester.update((byte) writeCount);
			md = digester.digest();
			digester.reset();

			for (int i = 0; i < md.length; i++) {
				state[stateIndex2 + i] ^= md[i];
			}
			stirred += md.length;
			writeCount++;
			stateIndex2 = (stateIndex2 + md.length) % state.length;
		}
	}

	
	public void setSeed(long seed) {
		// inited is only set at the end of the constructor, so any earlier call returns before
		// touching backupRandom, which is still null then.
		if (!inited) {
			return; // Ignore call from super constructor
		}
		byte[] bytes = new byte[8];
		// Writes the long big-endian, with bytes[7] taking the lowest byte.
		for (int i = 0; i < 8; i++) {
			bytes[7 - i] = (byte) seed;
			seed >>= 8;
		}
		setSeed(bytes);
	}

	public void nextBytes(byte[] bytes) {
		backupRandom.nextBytes(bytes);

		int nBytes = bytes.length;
		int bytesIndex = 0;
		// With a 16-byte digest, each round releases 8 bytes (half a digest, rounded up), so a
		// request for 20 bytes takes rounds of 8, 8 and 4.
		int step = (md.length + 1) / 2;
		while (nBytes > 0) {
			int blockLen = Math.min(step, nBytes);

			digester.update(md);
			digester.update(state, stateIndex, md.length);
			digester.update(bytes, bytesIndex, blockLen);
			digester.update((byte) readCount);
			digester.update((byte) writeCount);
			md = digester.digest();
			digester.reset();

			for (int i = 0; i < md.length; i++) {
				state[stateIndex + i] ^= md[i];
			}
			for (int i = 0; i < blockLen; i++) {
				bytes[bytesIndex + i] ^= md[i];
			}

			readCount++;
			stateIndex = (stateIndex + md.length) % state.length;

			nBytes -= blockLen;
			bytesIndex += blockLen;
		}
	}

}
