/*
 * Static helpers that read and write big- and little-endian ints and shorts, and a 16-byte key ID
 * field, at an offset in a byte array. KeyGenerator uses the writers to fill the 32-byte header of
 * each key record.
 */
package com.solmeno.mfx.keymanagement.generation;

public class EncryptionUtil {
	
	public static int big_endian_to_int(byte bytes[], int offset) {
		int result = 0;
		for (int i = 0 ; i < 4 ; i++) {
			int t = bytes[offset + i];
			// Java bytes are signed, so 0xFF reads as -1 and adding 256 restores 255. For example,
			// bytes 01 02 03 04 give ((1*256+2)*256+3)*256+4 = 16909060.
			if (t < 0) 
				t = t + 256;
			result = result * 256 + t;
		}

		return result;
	}
   
	public static String get_key_id(byte keyID[], int offset) {
		// Counts bytes up to the first zero, reading at most 16, so a full 16-byte ID needs no
		// terminator. The bytes are decoded with the platform default charset.
		int length = 0;
		while (length < 16 && keyID[length + offset] != 0)
			length++;
		return new String(keyID, offset, length);
	}	

	public static int little_endian_to_int(byte bytes[], int offset) {
		int result = 0;
		for (int i = 0 ; i < 4 ; i++) {
			// Walks from offset+3 down to offset, so the bytes 04 03 02 01 also give 16909060.
			int t = bytes[offset + 3 - i];
			if (t < 0) 
				t = t + 256;
			result = result * 256 + t;
		}

		return result;
	}
	
	public static short big_endian_to_short(byte bytes[], int offset) {
		short result = 0;
		for (int i = 0 ; i < 2 ; i++) {
			int t = bytes[offset + i];
			if (t < 0) 
				t = t + 256;
			// The short cast wraps results above 32767, so FF FF yields -1.
			result = (short) (result * 256 + t);
		}

		return result;
	}
	
	public static short little_endian_to_short(byte bytes[], int offset) {
		short result = 0;
		for (int i = 0 ; i < 2 ; i++) {
			int t = bytes[offset + 1 - i];
			if (t < 0) 
				t = t + 256;
			result = (short) (result * 256 + t);
		}

		return result;
	}	
	
	
	public static void short_to_big_endian(short num, byte bytes[], int offset) {
		for (int i = 0 ; i < 2 ; i++) {			
			// Writes the low byte at offset+1, then shifts the next byte down for offset.
			bytes[offset + 1 - i] = (byte) num;
			num >>= 8;			
		}		
	}
		
	public static void int_to_big_endian(int num, byte bytes[], int offset) {
		for (int i = 0 ; i < 4 ; i++) {			
			bytes[offset + 3 - i] = (byte) num;
			num >>= 8;			
		}		
	}
	
	public static void put_key_id(String keyID, byte bytes[], int offset) {
		byte[] keyIDBytes = keyID.getBytes();
		// The limit applies to the encoded byte count, not the character count.
		if (keyIDBytes.length > 16)
			throw new IllegalArgumentException("Key ID is too long (" + keyID + ")");
		System.arraycopy(keyIDBytes, 0, bytes, offset, keyIDBytes.length);
		// Pads shorter IDs with zeros so every byte of the 16-byte field is written.
		for (int i = keyIDBytes.length; i < 16; i++)
			bytes[i + offset] = 0;
	}
}
