/*
 * Shows a visual fingerprint of a key in a dialog: a hexadecimal SHA-256 digest laid out in
 * groups, plus an image rendered from the key. The message id is passed through the arguments from
 * newInstance and read in onCreate. onViewCreated looks up that message through ChatManager, takes
 * the sender name of its subscriber as the key text, hashes it with sha and formats the digest
 * into the text view. The image comes from ImageRenderer parsing the same unhashed key text and
 * rendering it to a bitmap.
 */
package com.pelratia.bisphoneplus.ui.encryption;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.image2.ImageRenderer;
import com.pelratia.bisphoneplus.image2.nibble.EncodedCode;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public final class EncryptionKeyFragment extends BaseDialogFragment {

    static public String SHA512_ALGORITHM = "SHA-512";
    static public String SHA256_ALGORITHM = "SHA-256";
    static public String MD5_ALGORITHM = "md5";
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    private static String ARG_ID = "iid";
    private long keyId;
    private FragmentManager fragmentManager;

    // UI objects
    public Toolbar toolbar;
    TextView keyText;
    ImageView keyImage;

    /**
     * Returns the digest of the UTF-8 bytes of plainText as uppercase hex, two characters per
     * byte, so SHA-256 gives 64 characters; an unknown algorithm name yields an empty string.
     */
    private static String sha(final String plainText, final String algorithm) {
        try {
            final MessageDigest digest = MessageDigest.getInstance(algorithm);
            try {
                digest.update(plainText.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            final byte[] messageDigest = digest.digest();
            final char[] hexChars = new char[messageDigest.length * 2];
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255 so both nibbles index
                // HEX_DIGITS in range; e.g. byte -1 becomes 255, giving F and F, and 0x3A gives 3
                // and A.
                int v = messageDigest[i] & 0xFF;
                hexChars[i * 2] = HEX_DIGITS[v >>> 4];
                hexChars[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
            }

            return new String(hexChars);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static EncryptionKeyFragment newInstance(final long keyId) {

        final Bundle args = new Bundle();
        args.putLong(ARG_ID, keyId);

        final EncryptionKeyFragment fragment = new EncryptionKeyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        fragmentManager = getChildFragmentManager();

        final Bundle arguments = getArguments();
        // Without the argument keyId stays 0, which onViewCreated treats as nothing to show.
        if (arguments != null && arguments.containsKey(ARG_ID)) {
            keyId = arguments.getLong(ARG_ID);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_encryption_key_visualization, container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setTitle(getString(R.string.Encryption));

        keyText = (TextView) view.findViewById(R.id.key_text);
        keyImage = (ImageView) view.findViewById(R.id.key_image);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (keyId != 0) {
            final String originalKey = ChatManager.getInstance().getMessage(keyId).subscriber.senderName;
            String encryptionKey = originalKey;
            // An empty or missing key leaves the text and image views as inflated.
            if (encryptionKey == null || encryptionKey.length() <= 0) {
                return;
            }

            encryptionKey = sha(encryptionKey, SHA256_ALGORITHM); // SHA-256 hash of the key

            int groupCount = 0;
            final List<String> list = new ArrayList<>();
            StringBuilder keyStringBuilder = new StringBuilder();
            // Cuts the 64-character digest into groups of four, adding a newline after every
            // fourth group and three spaces after the others; the loop stops with four characters
            // left because 4 > 4 fails, so it takes 15 groups and the 16th is appended below,
            // giving four rows of four with no trailing newline.
            while (encryptionKey.length() > 4) {
                groupCount++;
                list.add(encryptionKey.substring(0, 4));
                keyStringBuilder.append(encryptionKey.substring(0, 4));
                encryptionKey = encryptionKey.substring(4);
                if ((groupCount % 4) == 0) {
                    keyStringBuilder.append("\n");
                } else {
                    keyStringBuilder.append("   ");
                }
            }
            // Pads a short remainder with zeros; a full digest gets nothing added, while the empty
            // string from a failed hash becomes 0000.
            while (encryptionKey.length() < 4) {
                encryptionKey += "0";
            }
            keyStringBuilder.append(encryptionKey);
            encryptionKey = keyStringBuilder.toString();
            encryptionKey = encryptionKey.toUpperCase();
            keyText.setText(encryptionKey);

            final ImageRenderer imageRenderer = new ImageRenderer(getContext());
            byte[] code = new byte[14];
            byte[] original = originalKey.getBytes();
            System.arraycopy(original, 0, code, 0, Math.min(code.length, original.length));
            for (int i = 0; i < code.length; i++) {
                final int value = code[i];
                if (value > 15) {
                    code[i] = 15;
                }
            }

            // The image is built from the unhashed key text, not from the digest shown in the text
            // view.
            EncodedCode encodedCode = ImageRenderer.parseCode(originalKey);

            try {
                final Bitmap renderedImage = imageRenderer.render(encodedCode);
                keyImage.setImageBitmap(renderedImage);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
