package com.pelratia.bisphoneplus.util;

import com.pelratia.bisphoneplus.EncryptingOutputStream;
import com.pelratia.bisphoneplus.messaging.KeyExchangeManager;
import com.pelratia.bisphoneplus.messaging.MessageRepository;

import core.conv.type.DFFieldParams;
import core.conv.type.DFState;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.crypto.stream.CryptoInputStream;

/**
 * Encryption constants and helper methods.
 */
public final class CryptoUtil {
    public static String algorithm = "AES";
    public static String digestAlgorithm = "SHA-256";

    public static String charsetName = "UTF-8";

    /**
     * For {@link javax.crypto.Cipher} API
     */
    public static String cipherTransformation = "AES/CBC/PKCS7Padding";
    /**
     * For the encrypting and decrypting stream wrappers.
     */
    public static String streamTransformation = "AES/CBC/PKCS7Padding";
    public static int ivLength = 16;
    public static int keyLength = 32;

    /**
     * Derives a key from password.
     *
     * @param password a {@code String} for generating a key.
     * @return a {@link SecretKeySpec} object, or {@code null} on failure.
     */
    private static SecretKeySpec deriveKey(String password) {
        SecretKeySpec secretKeySpec = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm);
            messageDigest.update(password.getBytes(charsetName));

            byte[] key = new byte[keyLength];
            byte[] digestedKey = messageDigest.digest();
            System.arraycopy(digestedKey, 0, key, 0, key.length);

            secretKeySpec = new SecretKeySpec(key, algorithm);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return secretKeySpec;
    }

    /**
     * Generates an Initialization Vector and stores it in the given array.
     *
     * @param iv a {@code byte} array where the IV will be stored.
     * @return a {@link IvParameterSpec} of the input {@code byte} array.
     */
    public static IvParameterSpec randomIv(byte[] iv) {
        SecureRandom randomSecureRandom = new SecureRandom();
        randomSecureRandom.nextBytes(iv);
        return new IvParameterSpec(iv);
    }

    public static String generateRandomHex() {
        DFFieldParams fieldParams = KeyExchangeManager.getInstance()
                .getFieldParams(MessageRepository.getInstance().userIid);
        String sessionKey = null;
        if (fieldParams != null && fieldParams.state == DFState.KEY_PART_EXCHANGED) {
            SecureRandom random = new SecureRandom();
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            sessionKey = new BigInteger(1, bytes).toString(16);
        }
        return sessionKey;
    }

    /**
     * Wraps an input stream with a decrypting stream.
     *
     * @param inputStream a {@link InputStream} to wrap with the decrypting stream.
     * @param iv          {@link IvParameterSpec} passed from outside to use for decrypting.
     * @return a {@link InputStream}, or {@code null} on failure.
     */
    public static InputStream wrapDecryptingStream(InputStream inputStream, String password,
                                                   IvParameterSpec iv) {

        CryptoInputStream decryptingInputStream = null;
        try {

            SecretKeySpec sks = deriveKey(password);
            Properties properties = new Properties();

            decryptingInputStream = new CryptoInputStream(streamTransformation, properties, inputStream, sks, iv);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return decryptingInputStream;
    }

    /**
     * Wraps an output stream with an encrypting stream.
     *
     * @param outputStream a {@link OutputStream} to wrap with the encrypting stream.
     * @param iv           {@link IvParameterSpec} passed from outside to use for encrypting.
     * @return a {@link OutputStream}, or {@code null} on failure.
     */
    public static OutputStream wrapEncryptingStream(OutputStream outputStream, String password,
                                                    IvParameterSpec iv) {

        EncryptingOutputStream encryptingOutputStream = null;
        try {

            SecretKeySpec sks = deriveKey(password);
            Properties properties = new Properties();

            encryptingOutputStream = new EncryptingOutputStream(streamTransformation,
                    properties, outputStream, sks, iv);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptingOutputStream;
    }

    /**
     * Output layout: version byte (3), one zero byte, IV, cipher text, 32 zero bytes.
     */
    public static byte[] encrypt(byte[] rawText, String password) throws Exception {
        byte[] iv = new byte[ivLength];
        IvParameterSpec ivParams = randomIv(iv);

        SecretKeySpec sks = deriveKey(password);
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        cipher.init(Cipher.ENCRYPT_MODE, sks, ivParams);
        byte[] cipherText = cipher.doFinal(rawText);

        byte[] message = new byte[ivLength + cipherText.length + 2 + 32];

        System.arraycopy(iv, 0, message, 2, ivLength);
        System.arraycopy(cipherText, 0, message, ivLength + 2, cipherText.length);
        byte[] macArray = new byte[32];
        System.arraycopy(macArray, 0, message, ivLength + 2 + cipherText.length, 32);
        message[0] = 3;

        return message;
    }

    public static byte[] decrypt(byte[] cipherText, String password) throws Exception {
        byte[] iv = new byte[ivLength];
        System.arraycopy(cipherText, 2, iv, 0, iv.length);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        int cipherTextLength = cipherText.length - 18 - 32;
        byte[] encryptedText = new byte[cipherTextLength];
        System.arraycopy(cipherText, 18, encryptedText, 0, cipherTextLength);

        SecretKeySpec sks = deriveKey(password);

        Cipher cipher = Cipher.getInstance(cipherTransformation);
        cipher.init(Cipher.DECRYPT_MODE, sks, ivSpec);

        return cipher.doFinal(encryptedText);
    }
}
