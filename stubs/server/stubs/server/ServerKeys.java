package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in key material for the messaging server stand-in: a self-signed RSA key for 127.0.0.1,
 * made once with the JDK's keytool in a PKCS12 file that also holds the certificate as a trusted
 * entry, so the same file is the trust store of the app's JVM (javax.net.ssl.trustStore).
 */
final class ServerKeys {
    static final String PASSWORD = "stubserver";
    static final String TYPE = "PKCS12";

    private ServerKeys() {
    }

    /**
     * The key store file named by the property stub.server.keystore, else target/stub-server.p12,
     * made by keytool when it does not exist yet.
     */
    static File keyStoreFile() throws IOException {
        File file = new File(System.getProperty("stub.server.keystore", "target/stub-server.p12")).getAbsoluteFile();
        if (file.isFile()) {
            return file;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // Unique names, so that JVMs starting at once do not share the files they make.
        File temporary = File.createTempFile(file.getName(), ".tmp", parent);
        File certificate = new File(temporary.getPath() + ".pem");
        temporary.delete();
        keytool("-genkeypair", "-alias", "stub-server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-storetype", TYPE, "-keystore", temporary.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-rfc", "-alias", "stub-server", "-file", certificate.getPath(),
                "-storetype", TYPE, "-keystore", temporary.getPath(), "-storepass", PASSWORD);
        keytool("-importcert", "-noprompt", "-alias", "stub-server-trusted", "-file", certificate.getPath(),
                "-storetype", TYPE, "-keystore", temporary.getPath(), "-storepass", PASSWORD);
        certificate.delete();
        if (!file.isFile() && !temporary.renameTo(file)) {
            throw new IOException("cannot move " + temporary + " to " + file);
        }
        temporary.delete();
        return file;
    }

    /**
     * Runs the JDK's keytool with the arguments and waits for it to succeed.
     */
    private static void keytool(String... arguments) throws IOException {
        String[] command = new String[arguments.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(arguments, 0, command, 1, arguments.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                output.write(buffer, 0, n);
            }
        }
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool " + arguments[0] + " failed: " + output);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    /**
     * Run by the build: makes the key store when missing and writes its certificate to the file
     * named by the argument, a PKCS12 store with the password the card SDK opens its key.pfx
     * asset with, so the SDK encrypts to this stand-in.
     */
    public static void main(String[] args) throws Exception {
        KeyStore asset = KeyStore.getInstance(TYPE);
        asset.load(null, null);
        asset.setCertificateEntry("stub-server", load(keyStoreFile()).getCertificate("stub-server"));
        File file = new File(args[0]);
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            asset.store(out, "KEYSTORE_PASSWORD".toCharArray());
        }
    }

    static KeyStore load(File keyStore) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance(TYPE);
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    /**
     * The server's private key; the card-payment stand-in also unwraps payment keys with it.
     */
    static PrivateKey privateKey(File keyStore) throws IOException, GeneralSecurityException {
        return (PrivateKey) load(keyStore).getKey("stub-server", PASSWORD.toCharArray());
    }

    static SSLContext serverContext(File keyStore) throws IOException, GeneralSecurityException {
        KeyStore store = load(keyStore);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
