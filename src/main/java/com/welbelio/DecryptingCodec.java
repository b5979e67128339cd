/*
 * A BytesProcessor whose transform step decrypts: the whole input array goes to ByteUtil.decrypt
 * and that result is returned, with any checked exception from decryption passed on to the caller.
 */
package com.welbelio;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class DecryptingCodec extends BytesProcessor {
    public DecryptingCodec() {
    }

    /**
     * Passes next to BytesProcessor so this step can be built with a following processor.
     */
    public DecryptingCodec(BytesProcessor next) {
        super(next);
    }

    @Override
    protected final byte[] transform(byte[] input) throws CertificateException, NoSuchAlgorithmException,
            IOException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            InvalidKeyException, InvalidKeySpecException {
        return ByteUtil.decrypt(input);
    }
}
