package ir.dorrora.mobilepayment.binder.integrity;

/**
 * <p>
 * Holds the encryptor that wraps the session key of each request with the bundled certificate.
 * </p>
 * <p>
 * Filename: CryptoUtils.java
 * </p>
 */
public final class CryptoUtils {

    public static RsaEncryptor keyWrapper;

    /**
     * Creates the shared encryptor on first use.
     */
    public static synchronized void init() {
        if (keyWrapper == null) {
            keyWrapper = new RsaEncryptor();
        }
    }
}
