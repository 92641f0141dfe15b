/*
 * Checked GeneralSecurityException subclass whose two constructors pass an optional message to the
 * superclass.
 */
package com.solmeno.mfx.encryption.model;

import java.security.GeneralSecurityException;

public class NoSuchPaddingException extends GeneralSecurityException {
    public NoSuchPaddingException() {
    }

    public NoSuchPaddingException(String msg) {
        super(msg);
    }
}
