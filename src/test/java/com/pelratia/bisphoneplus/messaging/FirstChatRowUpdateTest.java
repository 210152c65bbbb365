/*
 * Saves a chat row for a first outgoing text under a temporary id, then runs the update that
 * applies the server's answer to that row. It reads the conversations back and checks that the
 * single row now carries the server's id and times while keeping its preview fields.
 */
package com.pelratia.bisphoneplus.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.contact.entity.Message2;
import com.pelratia.bisphoneplus.database.store.ChatStore;
import com.pelratia.bisphoneplus.database.store.ConversationReader;
import com.pelratia.bisphoneplus.database.store.ConversationReader$1;
import com.pelratia.bisphoneplus.database.store.UpdateChatRunnable;

import core.comn.type.MsgType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A first text sent before the server named the chat: once the NewConv answer comes, the stored
 * chat row takes the server's id and seqs and keeps the text, type and status of its preview.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstChatRowUpdateTest {

    @Test
    public void theChatRowKeepsItsPreviewUnderTheServerId() throws Exception {
        Message2.MessageBuilder local = new Message2.MessageBuilder();
        long tempCid = System.currentTimeMillis();
        local.parentId = tempCid;
        local.seq = 100001;
        local.text = "Hello Ali";
        local.type = MsgType.TEXT;
        local.state = ChatMessage.Status.SENDING;
        local.fileSize = tempCid;
        Message2 chat = local.build();
        // saveChat reports through its callback, so the latch holds the test until the row is
        // written, for at most ten seconds.
        CountDownLatch saved = new CountDownLatch(1);
        ChatStore.saveChat(chat, result -> saved.countDown());
        assertTrue(saved.await(10, TimeUnit.SECONDS));

        chat.parentId = 1125899906842624L;
        // Each time field gets a different value, so any two fields swapped in the update would
        // fail the checks below.
        chat.sentAt = 7;
        chat.deliveredAt = 6;
        chat.readAt = 5;
        chat.expiresAt = 4;
        chat.pinnedAt = 3;
        chat.editedAt = 2;
        // Runs on this thread and is given the old temporary id, which identifies the stored row.
        new UpdateChatRunnable(chat, tempCid).run();

        List<ConversationItem> rows = new ArrayList<>();
        new ConversationReader$1(cursor -> rows.addAll(ConversationReader.readConversations(cursor))).run();
        // A single row shows that the update changed the saved row instead of adding one beside
        // it.
        assertEquals(1, rows.size());
        Message2 stored = rows.get(0).subscriber;
        assertEquals(1125899906842624L, stored.parentId.longValue());
        assertEquals("Hello Ali", stored.text);
        assertEquals(MsgType.TEXT, stored.type);
        assertEquals(ChatMessage.Status.SENDING, stored.state);
        assertEquals(tempCid, stored.fileSize);
        assertEquals(7, stored.sentAt);
        assertEquals(6, stored.deliveredAt);
        assertEquals(5, stored.readAt);
        assertEquals(4, stored.expiresAt);
        assertEquals(3, stored.pinnedAt);
        assertEquals(2, stored.editedAt);
    }
}
