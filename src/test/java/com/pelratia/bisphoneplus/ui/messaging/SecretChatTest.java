package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.KeyExchangeManager;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * A secret chat: the user starts it from the chat menu in a chat the peer began, the peer accepts,
 * and a text sent then is shown in the chat and reaches the peer encrypted with the agreed key.
 */
@RunWith(RobolectricTestRunner.class)
public class SecretChatTest {

    @Test
    public void textAfterTheKeyExchangeGoesEncrypted() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121232422", "Omid");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121232421"), server.verificationCode("989121232421"), "Sara")).setup().get();
        long me = server.userId("989121232421");
        server.sendText(omid, me, "Salam");
        ChatFragment chat = ChatScreen.openOnlyChat(main);
        View root = chat.getView();

        ((Toolbar) root.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_chat_secret_chat, 0);
        assertTrue(waitFor(() -> KeyExchangeManager.getExchangeStatus(KeyExchangeManager.getFieldParams(omid))
                == KeyExchangeManager.ExchangeStatus.AWAITING_FOLLOWER_SELF));
        server.acceptSecretChat(omid, me);
        assertTrue(waitFor(() -> KeyExchangeManager.getExchangeStatus(KeyExchangeManager.getFieldParams(omid))
                == KeyExchangeManager.ExchangeStatus.EXCHANGED));

        ((EditText) root.findViewById(R.id.fragment_chat_editText)).setText("Our secret");
        root.findViewById(R.id.fragment_chat_send).performClick();
        assertTrue(waitFor(() -> !server.secretTexts(me, omid).isEmpty()));
        assertEquals(Collections.singletonList("Our secret"), server.secretTexts(me, omid));
        assertTrue(waitFor(() -> ChatScreen.row(chat, "Our secret") != null));
    }
}
