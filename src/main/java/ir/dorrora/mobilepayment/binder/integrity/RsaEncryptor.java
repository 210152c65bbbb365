package ir.dorrora.mobilepayment.binder.integrity;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;

import ir.dorrora.mobilepayment.binder.card.CardHelper;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * <p>
 * The purpose of this class is to encrypt the authentication data.
 * The key(cert) required to encrypt the data is loaded from a bundled asset.
 * </p>
 * <p>
 * Filename: RsaEncryptor.java
 * </p>
 */
public final class RsaEncryptor {

    /**
     * These fields keep the key, cipher and output of the last call, so concurrent calls on one
     * instance overwrite each other.
     */
    private RSAPublicKey publicKey;
    private Cipher cipher;
    private byte[] encryptedBuffer;


    /**
     * Package-private: only classes in this package can create an instance.
     */
    RsaEncryptor() {
    }

    /**
     * loads the encryption key(cert), encrypts the data and returns base64 encoded result in string format
     * @param context calling context
     * @param data data to be encrypted
     * @return base64Encoded data
     * @throws InvalidKeyException if a problem occurs
     * @throws NoSuchAlgorithmException if a problem occurs
     * @throws BadPaddingException if a problem occurs
     * @throws IllegalBlockSizeException if a problem occurs
     * @throws NoSuchPaddingException if a problem occurs
     */
    public final String encrypt(final Context context,
                                final byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        AssetManager assetManager = context.getResources().getAssets();

        try (InputStream inputStream = assetManager.open(CardHelper.getKeyFileName())) {

            java.security.cert.Certificate certificate;
            KeyStore ks = KeyStore.getInstance("pkcs12");
            ks.load(inputStream, "KEYSTORE_PASSWORD".toCharArray());
            Enumeration e = ks.aliases();

            // Every alias is visited and each one overwrites publicKey, so the certificate of the
            // last enumerated alias is used. Its key must be RSA, or the cast throws
            // ClassCastException.
            while (e.hasMoreElements()){
                String alias = (String)e.nextElement();
                certificate = ks.getCertificate(alias);
                publicKey = (RSAPublicKey) certificate.getPublicKey();
            }

        } catch (IOException | KeyStoreException | CertificateException e) {
            throw new InvalidKeyException("Unable to load encryption key", e);
        }

        // With PKCS#1 v1.5 padding the input can be at most the key size minus 11 bytes, which is
        // 245 bytes for a 2048-bit key. Longer data makes doFinal throw IllegalBlockSizeException.
        cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        encryptedBuffer = cipher.doFinal(data);

        // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, which the receiver
        // must accept.
        return Base64.encodeToString(encryptedBuffer, Base64.DEFAULT);

    }


}
