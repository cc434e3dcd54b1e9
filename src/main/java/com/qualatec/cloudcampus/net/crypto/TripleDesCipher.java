/*
 * Encrypts and decrypts byte arrays with Triple DES using the JCA Cipher API in ECB mode with
 * PKCS5 padding. Both directions share a key spec that is built lazily from the fixed key string
 * and then reused, while each call gets its own Cipher instance.
 */
package com.qualatec.cloudcampus.net.crypto;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3重DES加密方法
 */
public class TripleDesCipher implements Codec
{
    private static final String transformation = "DESede/ECB/PKCS5Padding";
    private static final String key = "";
    private SecretKeySpec keySpec = null;

    @Override public byte[] encrypt(byte[] bytes)
    {
        byte[] out = null;
        try
        {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, getKey());
            out = cipher.doFinal(bytes);
        } catch(Exception e)
        {
            // A failure is only printed here, and the method then returns null, so callers must be
            // ready for a null result rather than an exception.
            e.printStackTrace();
        }
        return out;
    }

    @Override public byte[] decrypt(byte[] bytes)
    {
        byte[] out = null;
        try
        {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, getKey());
            out = cipher.doFinal(bytes);
        } catch(Exception e)
        {
            e.printStackTrace();
        }
        return out;
    }

    private SecretKeySpec getKey() throws UnsupportedEncodingException
    {
        if(keySpec == null)
        {
            keySpec = new SecretKeySpec(padKey(key), "DESede");
        }
        return keySpec;
    }
    /**
     * Fits the key's UTF-8 bytes into the 24 bytes DESede needs. A shorter key is zero-filled at
     * the end, and a longer one keeps only its first 24 bytes, so a 30-byte key loses its last 6.
     */
    private static byte[] padKey(String key) throws UnsupportedEncodingException
    {
        byte[] padded = new byte[24];
        final byte[] keyBytes = key.getBytes("UTF-8");
        if(padded.length > keyBytes.length)
        {
            System.arraycopy(keyBytes, 0, padded, 0, keyBytes.length);
        } else
        {
            System.arraycopy(keyBytes, 0, padded, 0, padded.length);
        }
        return padded;
    }
}
