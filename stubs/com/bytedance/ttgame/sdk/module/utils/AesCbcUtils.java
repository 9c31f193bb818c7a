// Stands in for the game SDK's AES-CBC utility (own fixed key/IV; Base64 text).
package com.bytedance.ttgame.sdk.module.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCbcUtils {
    private static final byte[] KEY = "gsdk-rn-stub-key".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "gsdk-rn-stub-iv!".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String text) {
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Returns null for null; throws IllegalArgumentException for text that is not ours. */
    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
