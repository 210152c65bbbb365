/*
 * Sends one JSON request to the server and returns the decrypted reply as a string. A fresh
 * AES-128 key is generated for each call. The key is passed to CryptoUtils.keyWrapper.encrypt, and
 * the request body is encrypted with AES/CBC. Both parts are posted as one quoted string, and the
 * reply is decrypted with the same key. Every exception turns into a null return, which ApiClient
 * reports as an error.
 */
package ir.dorrora.mobilepayment.binder.network;

import android.util.Base64;

import ir.dorrora.mobilepayment.binder.SepPaymentService;
import ir.dorrora.mobilepayment.binder.card.CardHelper;
import ir.dorrora.mobilepayment.binder.integrity.CryptoUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

final class EncryptedHttpClient {

    static String postEncrypted(JSONObject request) {
        try {
            // The endpoint is the server address from CardHelper with "5/request" appended
            // directly, so the address must already end with a separator.
            String requestUrl = CardHelper.getServerAddress(SepPaymentService.getInstance()) + "5/request";

            CryptoUtils.init();
            byte[] nonce = CardHelper.generateNonce();
            // A new SecureRandom seeded with a fresh nonce from CardHelper drives the key
            // generator. The resulting key bytes serve for both encrypting the request and
            // decrypting the reply.
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            SecureRandom rnd = new SecureRandom();
            rnd.setSeed(nonce);
            generator.init(128, rnd);
            SecretKey key = generator.generateKey();
            byte[] keyBytes = key.getEncoded();

            CryptoUtils.init();
            SepPaymentService service = SepPaymentService.getInstance();
            String plainData = request.toString();
            // The key bytes go to CryptoUtils.keyWrapper.encrypt together with the service. Its
            // trimmed result is sent ahead of the ciphertext so the receiving side can recover the
            // key.
            String hashedKey = CryptoUtils.keyWrapper.encrypt(service, keyBytes);
            key = new SecretKeySpec(keyBytes, "AES");
            Cipher encrypt = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // The same fixed IV is used for the response below, and both must match for the reply
            // to decrypt.
            encrypt.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00}));
            byte[] encodedBytes = encrypt.doFinal(plainData.getBytes("UTF-8"));
            // Base64.DEFAULT inserts line breaks into the output, and these are kept in the posted
            // body.
            String encodedData = Base64.encodeToString(encodedBytes, Base64.DEFAULT);

            String rawData = hashedKey.trim() + "#" + encodedData;
            // The body has the form 'wrappedKey#base64Ciphertext', wrapped in single quotes, and
            // is sent with a JSON content type.
            String postData = "'" + rawData + "'";
            request.toString();


            String httpsURL = requestUrl;
            URL myurl = new URL(httpsURL);
            HttpsURLConnection con = (HttpsURLConnection) myurl.openConnection();
            try {
                con.setDoOutput(true);
                // Redirects are not followed, so a redirect status reaches the non-200 branch
                // below.
                con.setInstanceFollowRedirects(false);
                con.setDefaultUseCaches(false);
                con.setAllowUserInteraction(false);
                con.setRequestMethod("POST");
                con.setUseCaches(false);

                con.setConnectTimeout(60000);//60 second
                con.setReadTimeout(60000); //60 second
                con.setRequestProperty("Content-Type", "application/json");
                con.connect();

                OutputStreamWriter osw = new OutputStreamWriter(
                        con.getOutputStream());
                try {
                    osw.write(postData);
                } finally {
                    osw.close();
                }

                int HttpResult = con.getResponseCode();
                StringBuilder sb = new StringBuilder();
                // CardHelper.setLimit receives every status code obtained here, including error
                // statuses.
                CardHelper.setLimit(HttpResult);
                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(con.getInputStream(), "utf-8"));
                    String line = null;
                    try {
                        // Each line is re-joined with "\n", so the whole body is Base64-decoded as
                        // one string.
                        while ((line = br.readLine()) != null) {
                            sb.append(line).append("\n");
                        }
                    } finally {
                        br.close();
                    }

                    String encrypted = sb.toString();
                    CryptoUtils.init();
                    byte[] encodedEncrypted = Base64.decode(encrypted, Base64.DEFAULT);
                    SecretKey key2 = new SecretKeySpec(keyBytes, "AES");
                    Cipher decrypt = Cipher.getInstance("AES/CBC/PKCS7Padding");
                    decrypt.init(Cipher.DECRYPT_MODE, key2, new IvParameterSpec(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00}));
                    byte[] decodedBytes = decrypt.doFinal(encodedEncrypted);
                    String decodedData = new String(decodedBytes, "UTF-8");
                    return decodedData;
                } else {
                    // Non-200 replies return the plain status message, which is not encrypted
                    // JSON.
                    return con.getResponseMessage();
                }
            } finally {
                con.disconnect();
            }
        } catch (Exception e) {
            return null;
        }

    }

}
