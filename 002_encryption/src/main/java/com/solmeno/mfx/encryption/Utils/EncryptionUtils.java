/*
 * Provides static, stateless byte-level helpers: big-endian packing and unpacking of ints and
 * shorts, fixed 16-byte key-ID fields, AES keys built from raw bytes, and stream reads that keep
 * reading until the requested length is filled. The writers fill caller-supplied arrays starting
 * at a given offset.
 */
package com.solmeno.mfx.encryption.Utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {

	/**
	 * Writes the lowest byte last, so 0x01020304 lands as 01 02 03 04 at offset through offset+3.
	 */
	public static void int_to_big_endian(int i, byte outputData[], int offset) {
		for (int j = 0; j < 4; ++j) {
			outputData[offset + 3 - j] = (byte) i;
			i >>= 8;
		}
	}

	public static void short_to_big_endian(short i, byte outputData[], int offset) {
		for (int j = 0; j < 2; ++j) {
			outputData[offset + 1 - j] = (byte) i;
			i >>= 8;
		}
	}

	public static void put_key_id(String keyID, byte[] header, int offset) {
		// getBytes() encodes with the platform default charset, so the 16-byte limit counts
		// encoded bytes, not characters.
		byte[] id = keyID.getBytes();
		if (id.length > 16)
			throw new IllegalArgumentException("Key ID is too long (" + keyID
					+ ")");
		System.arraycopy(id, 0, header, offset, id.length);

		// zero-pad the key ID to 16 bytes
		for (int i = id.length; i < 16; ++i)
			header[offset + i] = 0;

	}

	public static Key create_aes_key(byte[] keyBytes, int offset, int length) {
		if (length <= 0)
			throw new IllegalArgumentException("length must be positive");

		// Lengths of 32 or more keep 32 bytes and lengths of 16 to 31 keep 16. For example, length
		// 20 uses only the first 16 bytes, while length 5 is copied and then repeated to fill 16.
		if (length >= 32)
			length = 32;
		else if (length >= 16)
			length = 16;

		byte[] newBytes = new byte[length < 32 ? 16 : 32];

		System.arraycopy(keyBytes, offset, newBytes, 0, length);

		// short keys are filled up to 16 bytes by repeating their bytes
		for (int i = length; i < 16; ++i) {
			newBytes[i] = newBytes[i - length];
		}

		return new SecretKeySpec(newBytes, "AES");
	}

	public static int big_endian_to_int(byte[] buf, int offset) {
		int v = 0;
		for (int i = 0; i < 4; ++i) {
			int t = buf[offset + i];
			// Java bytes are signed, so 0xFF arrives as -1 and is lifted to 255 before it is
			// shifted in.
			if (t < 0)
				t += 256;
			v = v * 256 + t;
		}

		return v;
	}

	public static void readFully(InputStream is, byte[] buf, int offset, int len)
			throws IOException {
		int count = readMaximally(is, buf, offset, len);
		// A short read and a -1 result both differ from len, so both end in EOFException.
		if (count != len)
			throw new EOFException();
	}

	/**
	 * Loops because a single read may return fewer bytes than asked for. Returns the total read,
	 * or -1 only when the stream ends before any byte arrives.
	 */
	public static int readMaximally(InputStream is, byte[] buf, int offset,
			int len) throws IOException {
		int totalRead = 0;
		int bytesNeeded = len;

		while (totalRead < bytesNeeded) {
			int read = is.read(buf, offset, len);
			if (read == -1) {
				if (totalRead > 0)
					return totalRead;
				else
					return -1;
			}

			offset += read;
			len -= read;
			totalRead += read;
		}

		return totalRead;
	}

	public static short big_endian_to_short(byte[] bytes, int offset) {
		short v = 0;

		for (int i = 0; i < 2; ++i) {
			int b = bytes[offset + i];
			if (b < 0)
				b += 256;
			v = (short) (v * 256 + b);
		}

		return v;
	}
}
