package com.solmeno.mfx.keymanagement.generation.common.cryptix.jce.util;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

// XXX allow for larger mpi's?
public final class MPIOutputStream {

    private final OutputStream os;

    /**
     * The stream is used as given and is closed or flushed only through this wrapper's close and
     * flush.
     */
    public MPIOutputStream(OutputStream os_) {
        this.os = os_;
    }

    public void close() throws IOException {
        os.close();
    }

    public void flush() throws IOException {
        os.flush();
    }

    /**
     * Writes the value as an MPI: its length in bits as two big-endian bytes, then its magnitude
     * without a sign byte.
     */
    public void write(BigInteger bi_) throws IOException {
        byte[] tmp = bi_.toByteArray();

        int bitLength = bi_.bitLength();
        // The bit length must fit the two-byte prefix, so values of 65536 bits or more are
        // rejected, as are negative values.
        if (bi_.signum() < 0 || bitLength > 0xFFFF) {
            throw new IOException("bi: unsupported value");
        }
        os.write(bitLength >> 8);
        os.write(bitLength);
        // toByteArray may add a leading zero sign byte, which is skipped here. For example, 128
        // gives {0x00, 0x80} with bitLength 8, so one byte is skipped and 0x80 is written. Zero
        // writes a length of 0 and no bytes.
        int signBytes = tmp.length - (bitLength + 7) / 8;
        os.write(tmp, signBytes, tmp.length - signBytes);
    }
}
