/*
 * Walks through a secret chat under Robolectric with the stub server, on a tall screen. The peer
 * first sends a text so a chat exists. The user starts the secret chat from the chat menu, and the
 * test polls KeyExchangeManager's status for the peer until the server's acceptance moves it to
 * EXCHANGED. A text sent afterwards is checked at the server and in the list. Then the peer's
 * profile is opened and its Encryption row is searched for through the whole fragment tree. That
 * row leads to EncryptionKeyFragment, whose key text must have four lines.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.KeyExchangeManager;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.encryption.EncryptionKeyFragment;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/**
 * A secret chat: the user starts it from the chat menu in a chat the peer began, the peer accepts,
 * a text sent then is shown in the chat and reaches the peer encrypted with the agreed key, and the
 * peer's profile shows the key screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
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
        // Once the user starts the exchange, its status for this peer is expected to be
        // AWAITING_FOLLOWER_SELF.
        assertTrue(waitFor(() -> KeyExchangeManager.getExchangeStatus(KeyExchangeManager.getFieldParams(omid))
                == KeyExchangeManager.ExchangeStatus.AWAITING_FOLLOWER_SELF));
        // The server's acceptance completes the exchange; the status must then reach EXCHANGED
        // before any text is sent.
        server.acceptSecretChat(omid, me);
        assertTrue(waitFor(() -> KeyExchangeManager.getExchangeStatus(KeyExchangeManager.getFieldParams(omid))
                == KeyExchangeManager.ExchangeStatus.EXCHANGED));

        ((EditText) root.findViewById(R.id.fragment_chat_editText)).setText("Our secret");
        root.findViewById(R.id.fragment_chat_send).performClick();
        // server.secretTexts lists the user's secret texts to the peer; exactly one is expected:
        // the text sent after the exchange.
        assertTrue(waitFor(() -> !server.secretTexts(me, omid).isEmpty()));
        assertEquals(Collections.singletonList("Our secret"), server.secretTexts(me, omid));
        assertTrue(waitFor(() -> ChatScreen.row(chat, "Our secret") != null));

        // A tap on the toolbar area opens the peer's profile.
        root.findViewById(R.id.toolbar_parent).performClick();
        String encryption = chat.getString(R.string.Encryption);
        // The label is searched for in every fragment and its child fragments, so it is found
        // wherever the profile places it.
        assertTrue(waitFor(() -> labelled(main.getSupportFragmentManager().getFragments(), encryption) != null));
        View row = labelled(main.getSupportFragmentManager().getFragments(), encryption);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        assertTrue(waitFor(() -> keyScreen(main.getSupportFragmentManager().getFragments()) != null));
        TextView key = keyScreen(main.getSupportFragmentManager().getFragments()).getView().findViewById(R.id.key_text);
        // The key screen shows its key text as four lines separated by newlines.
        assertEquals(4, key.getText().toString().split("\n").length);
    }

    /**
     * Depth-first search of a view tree. It returns the first shown TextView whose whole text
     * equals the given text; hidden views never match, and it returns null when nothing matches.
     */
    private static View labelled(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = labelled(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Searches each fragment's view first, then its child fragments. A fragment without a view is
     * skipped, but its children are still searched.
     */
    private static View labelled(List<Fragment> fragments, String text) {
        for (Fragment fragment : fragments) {
            View found = fragment.getView() == null ? null : labelled(fragment.getView(), text);
            if (found == null) found = labelled(fragment.getChildFragmentManager().getFragments(), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Depth-first search of a fragment list and every child manager for the first
     * EncryptionKeyFragment, or null if there is none.
     */
    private static Fragment keyScreen(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof EncryptionKeyFragment) return fragment;
            Fragment nested = keyScreen(fragment.getChildFragmentManager().getFragments());
            if (nested != null) return nested;
        }
        return null;
    }
}
