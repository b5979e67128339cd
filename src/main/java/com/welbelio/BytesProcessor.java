package com.welbelio;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 字节加工器接口
 * 并且链式可扩展，通过嵌套的方式对加工逻辑添加扩展
 *
 */
public abstract class BytesProcessor {
    BytesProcessor parent = null;

    BytesProcessor() {
    }

    BytesProcessor(BytesProcessor parent) {
        this.parent = parent;
    }


    /**
     * process bytes by chain method: the nested processor runs first, then this one's transform
     * @param bytes
     * @return processed bytes
     */
    public byte[] process(byte[] bytes) throws CertificateException, NoSuchAlgorithmException, IOException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException {
        if (parent != null) {
            bytes = parent.process(bytes);
        }

        return transform(bytes);
    }

    /**
     * transform the input bytes to target bytes
     */
    protected abstract byte[] transform(byte[] bytes) throws CertificateException, NoSuchAlgorithmException, IOException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException;
}
