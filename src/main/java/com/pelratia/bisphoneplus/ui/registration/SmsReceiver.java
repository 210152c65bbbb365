package com.pelratia.bisphoneplus.ui.registration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the verification code from an incoming SMS and hands it to the code screen. EnterCodeFragment
 * registers receiver with filter and unregisters it when it stops.
 */
final class SmsReceiver {
    final IntentFilter filter;
    final BroadcastReceiver receiver;
    final CodeListener listener;

    // The code screen takes four digits, so the first run of exactly four digits is the code.
    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4})(?!\\d)");

    SmsReceiver(CodeListener listener) {
        this.listener = listener;
        this.filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                if (extras == null) return;
                Object[] pdus = (Object[]) extras.get("pdus");
                if (pdus == null) return;
                String format = extras.getString("format");
                StringBuilder body = new StringBuilder();
                for (Object pdu : pdus) {
                    SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
                    if (message != null && message.getMessageBody() != null) {
                        body.append(message.getMessageBody());
                    }
                }
                Matcher matcher = CODE.matcher(body);
                if (matcher.find()) {
                    SmsReceiver.this.listener.setCode(matcher.group(1));
                }
            }
        };
    }

    interface CodeListener {
        void setCode(String code);
    }
}
