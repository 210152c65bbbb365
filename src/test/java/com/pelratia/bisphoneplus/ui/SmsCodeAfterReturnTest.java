/*
 * Brings registration to the code step, then sends the screen to the background and back with
 * Registration.leaveAndReturn. Only then does it broadcast an incoming SMS that holds the server's
 * code as a GSM PDU built by deliverPdu. The code field must fill with that code, and the screen
 * must move on to the profile step.
 */
package com.pelratia.bisphoneplus.ui;

import static com.pelratia.bisphoneplus.ui.Registration.step;
import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.registration.ProfileInfoFragment;
import com.pelratia.bisphoneplus.ui.registration.RegistrationActivity;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * The code screen still reads the code from an SMS that arrives after the user left for another
 * app and came back.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsCodeAfterReturnTest {

    @Test
    public void fillsTheCodeFromAnSmsAfterReturning() throws Exception {
        StubServer server = StubServer.shared();
        RegistrationActivity activity = Registration.enterPhone("9121230651");
        // The SMS is sent only after the round trip, so the code step has to be receiving again
        // once resumed.
        Registration.leaveAndReturn();

        String code = server.verificationCode("989121230651");
        // Uses the platform's incoming-SMS action with the pdus array and the 3gpp format extra,
        // as the system delivers them.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{deliverPdu("Code " + code)});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        EditText codeInput = activity.findViewById(R.id.enterCode_code);
        assertTrue(waitFor(() -> code.equals(codeInput.getText().toString())));
        assertTrue(waitFor(() -> step(activity) instanceof ProfileInfoFragment));
    }

    /**
     * A GSM SMS-DELIVER PDU from +9891200000 holding text in the 7-bit default alphabet.
     */
    private static byte[] deliverPdu(String text) {
        // Writes the fixed header bytes, then the length, then the text packed as 7-bit
        // characters.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] head = {0x00, 0x04, 0x0A, (byte) 0x91, (byte) 0x89, 0x19, 0x02, 0x00, 0x00, 0x00, 0x00,
                0x62, 0x21, 0x71, 0x12, 0x00, 0x00, 0x00};
        pdu.write(head, 0, head.length);
        // For the 7-bit alphabet the user-data length counts characters, not bytes; "Code 1234"
        // gives 9.
        pdu.write(text.length());
        int bits = 0;
        int acc = 0;
        for (char c : text.toCharArray()) {
            // Each character's low 7 bits go in above the bits still pending, and each full byte
            // leaves from the low end; for "Co", 'C' fills bits 0 to 6 and the low bit of 'o'
            // completes the first byte.
            acc |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        // Flushes the leftover bits; 9 characters make 63 bits, which give 7 full bytes plus 7
        // bits, so 8 bytes of text.
        if (bits > 0) {
            pdu.write(acc & 0xFF);
        }
        return pdu.toByteArray();
    }
}
