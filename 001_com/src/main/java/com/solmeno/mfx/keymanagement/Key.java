/*
 * Read-only view shared by public and private keys: an ID, the key bytes in raw and hex form, and
 * header options.
 */
package com.solmeno.mfx.keymanagement;

import com.solmeno.mfx.keymanagement.generation.KeyOptions;

public interface Key {
	public String getKeyID();
	public byte[] getEncodedKey();
	public String getHexEncodedKey();
	public KeyOptions getKeyOptions();
}
