package net.vallavan.openssl.jni;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the messages between the app and the dispenser, in plain Java (javax.crypto,
 * no native code). The key length picks AES-128, -192 or -256 (16, 24 or 32 bytes).
 * <p>
 * Both variants give one line of Base64 text (no line breaks):
 * <ul>
 * <li>V1 (encryptV1/decryptV1): Base64(IV + AES/CBC/PKCS5Padding(UTF-8 message)), with a random
 * 16-byte IV for every message.</li>
 * <li>Time-based (encrypt/decrypt): the same, but the encrypted plain text starts with the
 * creation time, 8 bytes of big-endian Unix seconds, so that the receiver can drop old messages
 * with {@link AESDecrypt#timedOut(long, TimeUnit)}.</li>
 * </ul>
 * Decrypting takes the text also in its JSON string form, in double quotes, as a PubNub message's
 * toString() gives it. Decrypting text that is not such a message (wrong key, damaged text) throws
 * IllegalArgumentException.
 */
public class NativeOpenSSL {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final int TIME_LENGTH = 8;

    private SecureRandom random;

    /**
     * Prepares the random source of the IVs; the other methods call it when needed.
     */
    public void init() {
        if (random == null)
            random = new SecureRandom();
    }

    /**
     * Time-based encryption, stamped with the current time.
     */
    public AESEncrypt encrypt(byte[] key, String message) {
        byte[] text = message.getBytes(StandardCharsets.UTF_8);
        byte[] plain = ByteBuffer.allocate(TIME_LENGTH + text.length)
                .putLong(nowInSeconds())
                .put(text)
                .array();
        return new AESEncrypt(seal(key, plain));
    }

    /**
     * Decrypts a time-based message; the result tells when it was made.
     */
    public AESDecrypt decrypt(byte[] key, String message) {
        byte[] plain = open(key, message);
        if (plain.length < TIME_LENGTH)
            throw new IllegalArgumentException("Not a time-based message");
        ByteBuffer buffer = ByteBuffer.wrap(plain);
        long createdAt = buffer.getLong();
        return new AESDecrypt(new String(plain, TIME_LENGTH, plain.length - TIME_LENGTH, StandardCharsets.UTF_8), createdAt);
    }

    public String encryptV1(byte[] key, String message) {
        return seal(key, message.getBytes(StandardCharsets.UTF_8));
    }

    public String decryptV1(byte[] key, String message) {
        return new String(open(key, message), StandardCharsets.UTF_8);
    }

    /**
     * "0aFF" gives {0x0a, 0xff}. An odd length or a non-hex digit throws
     * IllegalArgumentException.
     */
    public static byte[] fromHexString(String hex) {
        if (hex.length() % 2 != 0)
            throw new IllegalArgumentException("Odd number of hex digits: " + hex.length());
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0)
                throw new IllegalArgumentException("Not a hex string: " + hex);
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    private String seal(byte[] key, byte[] plain) {
        init();
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain);
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Cannot encrypt: " + e.getMessage(), e);
        }
    }

    private static byte[] open(byte[] key, String message) {
        byte[] in;
        try {
            String text = message.trim();
            if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\""))
                text = text.substring(1, text.length() - 1);
            in = Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Not Base64: " + e.getMessage(), e);
        }
        if (in.length < 2 * IV_LENGTH)
            throw new IllegalArgumentException("Message too short: " + in.length + " bytes");
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(in, 0, IV_LENGTH));
            return cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Cannot decrypt: " + e.getMessage(), e);
        }
    }

    private static long nowInSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * A time-based encrypted message.
     */
    public static class AESEncrypt {
        /**
         * The Base64 text to send.
         */
        public final String data;

        AESEncrypt(String data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "AESEncrypt{data='" + data + "'}";
        }
    }

    /**
     * A decrypted time-based message.
     */
    public static class AESDecrypt {
        /**
         * The plain text.
         */
        public final String data;
        /**
         * When the sender encrypted it, in Unix seconds.
         */
        public final long createdAt;

        AESDecrypt(String data, long createdAt) {
            this.data = data;
            this.createdAt = createdAt;
        }

        /**
         * true when the message was made more than {@code duration} units before now (or, with
         * a clock ahead of ours, that far in the future).
         */
        public boolean timedOut(long duration, TimeUnit unit) {
            return Math.abs(nowInSeconds() - createdAt) > unit.toSeconds(duration);
        }

        @Override
        public String toString() {
            return "AESDecrypt{createdAt=" + createdAt + ", data='" + data + "'}";
        }
    }
}
