/*
 * Checked GeneralSecurityException subclass; the JSAFE cipher wrappers throw it when JSAFE rejects
 * input.
 */
package com.solmeno.mfx.encryption.model;

import java.security.GeneralSecurityException;

public class ShortBufferException extends GeneralSecurityException {
    public ShortBufferException() {
    }

    public ShortBufferException(String msg) {
        super(msg);
    }
}
