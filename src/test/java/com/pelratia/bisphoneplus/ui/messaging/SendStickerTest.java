/*
 * Sends a sticker under Robolectric with the stub server. openFirstPack goes from the chat's
 * sticker panel into the store and opens the first pack's page; addButton adds that pack, and the
 * store is dismissed. The stickers helper then waits for a visible sticker page whose first image
 * has loaded, and a tap on it must produce one STICKER message. The find and list helpers search
 * nested child fragment managers, because the panel and the store build their screens from child
 * fragments.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.EmojiPagerFragment;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.StickerDetailsFragment;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.StickerMarketFragment;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.StickerPageFragment;

import core.comn.type.MsgType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Sending a sticker: a pack added from the store shows in the chat's sticker panel, and a tap on
 * one of its stickers sends it to the peer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
@LazyApplication(LazyLoad.ON)
public class SendStickerTest {

    @Test
    public void aStickerOfAnAddedPackReachesThePeer() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121232852", "Reza");
        MainActivity main = MediaDownloadTest.register("9121232851");
        long me = server.userId("989121232851");

        ChatFragment chat = MediaDownloadTest.openChat(main, peer);
        StickerMarketFragment store = openFirstPack(chat);
        addButton(store).performClick();
        // Runs the add button's posted work before the store is dismissed.
        ShadowLooper.idleMainLooper();
        store.dismiss();

        // The panel lists the pack once the store has saved it and its stickers' images are in.
        assertTrue(waitFor(() -> stickers(chat) != null) || waitFor(() -> stickers(chat) != null));
        stickers(chat).getChildAt(0).performClick();
        assertTrue(waitFor(() -> server.bodies(me, peer, MsgType.STICKER).size() == 1));
        // The first sticker of the pack is expected to have sticker ID 1.
        assertEquals(1, (int) server.bodies(me, peer, MsgType.STICKER).get(0).stickerMsg.stickerID);
    }

    /**
     * Opens the store from the chat's sticker panel and its first pack's page; returns the store
     * once the page shows the pack's stickers, when its button takes taps.
     */
    static StickerMarketFragment openFirstPack(ChatFragment chat) throws InterruptedException {
        // The view with id fragment_emoji_backspace_image_view is the one that opens the store
        // from this panel.
        chat.getView().findViewById(R.id.fragment_chat_sticker).performClick();
        assertTrue(waitFor(() -> find(chat.getChildFragmentManager(), EmojiPagerFragment.class) != null
                && find(chat.getChildFragmentManager(), EmojiPagerFragment.class).getView() != null));
        find(chat.getChildFragmentManager(), EmojiPagerFragment.class).getView().findViewById(R.id.fragment_emoji_backspace_image_view).performClick();
        assertTrue(waitFor(() -> find(chat.getChildFragmentManager(), StickerMarketFragment.class) != null));
        StickerMarketFragment store = find(chat.getChildFragmentManager(), StickerMarketFragment.class);
        // Waits for the pack list inside the store's child fragments to have at least one row.
        assertTrue(waitFor(() -> store.getView() != null && list(store, R.id.fragment_sticker_list_recyclerView) != null
                && list(store, R.id.fragment_sticker_list_recyclerView).getChildCount() > 0));
        list(store, R.id.fragment_sticker_list_recyclerView).getChildAt(0).performClick();
        // The pack page counts as ready only when its sticker list has rows.
        assertTrue(waitFor(() -> list(store, R.id.fragment_details_sticker_recyclerView) != null
                && list(store, R.id.fragment_details_sticker_recyclerView).getChildCount() > 0));
        return store;
    }

    /**
     * The Add or Remove button of the store's pack page.
     */
    static View addButton(StickerMarketFragment store) {
        // The details fragment is found anywhere under the store's child fragments.
        return find(store.getChildFragmentManager(), StickerDetailsFragment.class).getView()
                .findViewById(R.id.fragment_details_sticker_add_flatButton);
    }

    /**
     * Only a visible StickerPageFragment with a view counts. Its grid must show a drawable in the
     * first cell's image; a BitmapDrawable whose bitmap is null counts as not loaded, while other
     * drawable types are accepted. Returns null while nothing has loaded.
     */
    private static RecyclerView stickers(ChatFragment chat) {
        EmojiPagerFragment panel = find(chat.getChildFragmentManager(), EmojiPagerFragment.class);
        for (Fragment page : panel.getChildFragmentManager().getFragments()) {
            if (page instanceof StickerPageFragment && page.getView() != null && page.isVisible()) {
                RecyclerView grid = page.getView().findViewById(R.id.fragment_sticker_page_recyclerView);
                Drawable shown = grid.getChildCount() == 0 ? null
                        : ((ImageView) grid.getChildAt(0).findViewById(R.id.emoji_photo_grid_item_image)).getDrawable();
                if (shown != null && !(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() == null)) return grid;
            }
        }
        return null;
    }

    /**
     * Looks only in the host's direct child fragments and returns the first match for the id, cast
     * to RecyclerView.
     */
    static RecyclerView list(Fragment host, int id) {
        for (Fragment child : host.getChildFragmentManager().getFragments()) {
            View found = child.getView() == null ? null : child.getView().findViewById(id);
            if (found != null) return (RecyclerView) found;
        }
        return null;
    }

    /**
     * Pre-order depth-first search of a manager and every child manager. It returns the first
     * fragment of the given type, or null if there is none.
     */
    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }
}
