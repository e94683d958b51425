/*
 * Encrypts and decrypts strings with AES-CBC. Both directions turn the key string into an AES key
 * through secretKey, so decrypt needs exactly the same key string. encryptWithByteResult puts a
 * new random IV in front of each cipher text, and decrypt splits the array back at that 16-byte
 * boundary.
 */
package com.xs.jyxt.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) under a 128-bit key derived from the key string by MD5. The result
 * starts with the 16-byte random IV, followed by the cipher text.
 */
public class Crypto {
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    /**
     * The AES block size. It is also where the IV ends and the cipher text begins in the combined
     * array.
     */
    private static final int IV_LENGTH = 16;

    public byte[] encryptWithByteResult(String key, String text) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV on every call makes the same text under the same key encrypt to different
        // bytes each time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // copyOf keeps the IV in the first 16 bytes and zero-fills the rest, which the body then
        // overwrites. For example, 5 UTF-8 bytes pad to a 16-byte body, giving 32 bytes in total.
        byte[] result = Arrays.copyOf(iv, IV_LENGTH + body.length);
        System.arraycopy(body, 0, result, IV_LENGTH, body.length);
        return result;
    }

    public String decrypt(String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER);
        // The data must hold at least the 16 IV bytes. With a wrong key or altered bytes, the
        // padding check usually throws, but it can also pass and return garbled text.
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, IV_LENGTH));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        // An MD5 digest is always 16 bytes, so any key string, of any length, gives an AES-128
        // key.
        byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}
