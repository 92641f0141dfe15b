package com.solmeno.mfx.keymanagement.generation.common.cryptix.jce.util;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

// XXX allow for larger mpi's?
public final class MPIOutputStream {

    private final OutputStream os;

    public MPIOutputStream(OutputStream os_) {
        this.os = os_;
    }

    public void close() throws IOException {
        os.close();
    }

    public void flush() throws IOException {
        os.flush();
    }

    public void write(BigInteger bi_) throws IOException {
        byte[] tmp = bi_.toByteArray();

        short upperTwo = (short) (tmp[0] << 8 | tmp[1]);
        if (upperTwo != 0) {
            throw new IOException("bi: unsupported value");
        }
        os.write(tmp, 2, tmp.length - 2);
    }
}
