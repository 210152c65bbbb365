/*
 * Checks a request message's encode and decode round trip, its fixed type code and its presence in
 * the message registry. It then checks that a message missing a required field is refused both
 * when built and when decoded.
 */
package com.pelratia.bisphoneplus.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelratia.bisphoneplus.core.protocol.MessageRegistry;

import core.mems.func.EnterVerifFlow;
import core.mems.func.GetContacts;
import core.mems.func.SetPushToken;
import core.mems.type.PushTokenType;
import core.mems.type.VerifTokenTrans;

import org.junit.Test;

public class ProtocolTest {

    @Test
    public void requestRoundTripsUnderItsRegisteredCode() throws Exception {
        EnterVerifFlow request = new EnterVerifFlow.Builder().countryCode("98").phoneNumber("9120000000")
                .verifReceipt("receipt").tokenTransport(VerifTokenTrans.CALL).build();

        byte[] bytes = EnterVerifFlow.ADAPTER.encode(request);

        // The builder fills every field, so equality after decoding shows that none was lost or
        // altered on the wire.
        assertEquals(request, EnterVerifFlow.ADAPTER.decode(bytes));
        Short code = MessageTypeRegistry.getTypeCode(EnterVerifFlow.class);
        // Pins the exact code, so any change to the registered number fails here.
        assertEquals(Short.valueOf((short) 21202), code);
        assertTrue(MessageRegistry.getInstance().messageCodes.contains(code));

        // A first page leaves the optional cursor unset, and it must stay unset.
        GetContacts firstPage = new GetContacts.Builder().limit(50).build();
        // Message equality compares each field, so a cursor decoded to a default value instead of
        // null would fail this check.
        assertEquals(firstPage, GetContacts.ADAPTER.decode(GetContacts.ADAPTER.encode(firstPage)));
    }

    @Test
    public void missingRequiredFieldIsRefused() throws Exception {
        try {
            // Setting only the type leaves the required token missing, so build() must throw
            // IllegalStateException; reaching fail means it did not.
            new SetPushToken.Builder().type(PushTokenType.FCM).build();
            fail("built without its token");
        } catch (IllegalStateException expected) {
        }
        // Tag 1 (type) as a varint holding FCM, and no tag 2.
        byte[] withoutToken = {0x08, 0x02};
        try {
            SetPushToken.ADAPTER.decode(withoutToken);
            fail("decoded without its token");
        } catch (IllegalStateException expected) {
        }
    }
}
