package com.solmeno.mfx.keymanagement.generation.keycreator.rsa;

import com.rsa.jsafe.JSAFE_InvalidParameterException;
import com.rsa.jsafe.JSAFE_InvalidUseException;
import com.rsa.jsafe.JSAFE_MessageDigest;
import com.rsa.jsafe.JSAFE_UnimplementedException;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * Wraps a JSAFE MD5 digest behind a small part of the java.security.MessageDigest interface. Every
 * instance is MD5.
 */
class MessageDigest {
	private JSAFE_MessageDigest md;

	private MessageDigest() throws NoSuchAlgorithmException {
		try {
			md = JSAFE_MessageDigest.getInstance("MD5", "Java");
			// The digest is initialized here so the first update can follow at once.
			md.digestInit();
		} catch (JSAFE_UnimplementedException e) {
			throw new NoSuchAlgorithmException(e.getMessage());
		} catch (JSAFE_InvalidParameterException e) {
			throw new NoSuchAlgorithmException(e.getMessage());
		}
	}

	// dummy for now as all JSAFE_MessageDigest objects are created the same.
	public static MessageDigest getInstance(String algorithm, String provider)throws NoSuchAlgorithmException, NoSuchProviderException {
		return new MessageDigest();
	}

	/**
	 * Updates the digest with the specified byte.
	 * 
	 */
	public final void update(byte buf) {
		update(new byte[] { buf }, 0, 1);
	}

	/**
	 * Updates the digest with the specified array of bytes.
	 * 
	 */
	public final void update(byte[] buf) {
		update(buf, 0, buf.length);
	}

	/**
	 * Updates the digest with len bytes starting at offset in buf.
	 * 
	 */
	public final void update(byte[] buf, int offset, int len) {
		try {
			md.digestUpdate(buf, offset, len);
		} catch (JSAFE_InvalidUseException e) {
			// JSAFE's checked misuse exception is rethrown unchecked so that update keeps a
			// signature without checked exceptions.
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * Completes the hash and returns the hash value. As well as returning the
	 * value, this method resets the MessageDigest object to its default state.
	 * On completion, the message digest is reset.
	 * 
	 */
	public final byte[] digest() {
		try {
			byte[] ret = md.digestFinal();
			// The digest is reinitialized so the same object can hash the next message with no
			// explicit reset.
			md.digestInit();
			return ret;
		} catch (JSAFE_InvalidUseException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * Resets the message digest object (removes any stored state information).
	 * 
	 */
	public final void reset() {
		md.digestInit();
	}
}
