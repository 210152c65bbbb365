/*
 * Checks adding and removing a sticker pack through the store. After a chat opens,
 * SendStickerTest.openFirstPack opens the first pack's store page. The test checks the panel's
 * store button before toggling the pack. Each tap of the same button is followed by waits for the
 * server's pack list, then for the sticker panel's page count, and then by a check that the
 * button's label switched between add and remove.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.EmojiPagerFragment;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.StickerMarketFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import stubs.server.StubServer;

/**
 * Managing the sticker store: the chat's sticker panel shows its way into the store, a pack added
 * from its details page is added on the server, and the same page's button then removes it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
@LazyApplication(LazyLoad.ON)
public class StickerStoreTest {

    @Test
    public void aPackIsAddedAndRemovedFromTheStore() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121232892", "Reza");
        MainActivity main = MediaDownloadTest.register("9121232891");
        long me = server.userId("989121232891");

        ChatFragment chat = MediaDownloadTest.openChat(main, peer);
        StickerMarketFragment store = SendStickerTest.openFirstPack(chat);
        // The store button is found by the panel's backspace view id; its content description,
        // checked below, identifies it as the store entry.
        View storeButton = SendStickerTest.find(chat.getChildFragmentManager(), EmojiPagerFragment.class).getView()
                .findViewById(R.id.fragment_emoji_backspace_image_view);
        // The wait requires the button to be shown and laid out with a nonzero width and height,
        // not just attached.
        assertTrue(waitFor(() -> storeButton.isShown() && storeButton.getWidth() > 0 && storeButton.getHeight() > 0));
        assertEquals(chat.getString(R.string.conversation_sticker_market), storeButton.getContentDescription());
        assertTrue(ChatScreen.holds(SendStickerTest.addButton(store), chat.getString(R.string.sticker_add_sticker)));
        SendStickerTest.addButton(store).performClick();
        // The server change is awaited first, then the panel's page count, and only then is the
        // button's label read.
        assertTrue(waitFor(() -> server.stickerPacks(me).size() == 1));
        assertTrue(waitFor(() -> packPages(chat) == 1));
        assertTrue(ChatScreen.holds(SendStickerTest.addButton(store), chat.getString(R.string.sticker_remove_sticker)));
        // The same button now removes the pack, since its label was just checked to read remove.
        SendStickerTest.addButton(store).performClick();
        assertTrue(waitFor(() -> server.stickerPacks(me).isEmpty()));
        assertTrue(waitFor(() -> packPages(chat) == 0));
        assertTrue(ChatScreen.holds(SendStickerTest.addButton(store), chat.getString(R.string.sticker_add_sticker)));
    }

    /**
     * The pages of the chat's sticker panel.
     */
    private static int packPages(ChatFragment chat) {
        EmojiPagerFragment panel = SendStickerTest.find(chat.getChildFragmentManager(), EmojiPagerFragment.class);
        ViewPager pages = panel.getView().findViewById(R.id.fragment_emoji_viewpager);
        // An unset adapter reads as zero pages, the same as an empty one; otherwise the adapter's
        // page count is returned.
        return pages.getAdapter() == null ? 0 : pages.getAdapter().getCount();
    }
}
