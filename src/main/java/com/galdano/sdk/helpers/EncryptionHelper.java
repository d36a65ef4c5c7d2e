package com.galdano.sdk.helpers;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptionHelper {

    /** The signing secret shared with the server. None ships with this code: null. */
    public static String getSecret() {
        return null;
    }

    /** The plain MD5 hex digest of the text. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The developer payload of a purchase: the digest of the text, so the payload carries no secret. */
    public static String encrypt(String text) {
        return md5(text);
    }
}
