/*
 * Builds a request for the message statistics of one group or channel and queues it for the
 * network layer. It registers a MessagesStatListener that keeps this task and the timeline it
 * sent, so the reply can be checked and stored. The result arrives only through that listener;
 * call itself always returns null.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.model.Conversation2.ConversationType;

import core.comn.type.Channel;
import core.comn.type.Group;
import core.comn.type.Timeline;
import core.stat.func.GetMessagesStatByTimeline;
import core.stat.type.Device;
import core.stat.type.Viewer;

import java.util.List;
import java.util.concurrent.Callable;

final class MessagesStatTask implements Callable {
    final com.pelratia.bisphoneplus.messaging.MessageSender sender;
    final ConversationType conversationType;
    final long conversationId;
    final Viewer viewer;
    final List statKeys;

    MessagesStatTask(final com.pelratia.bisphoneplus.messaging.MessageSender messageSender,
                     final ConversationType
                             type, final
                     long id, final
                     Viewer viewer, final List list) {
        sender = messageSender;
        conversationType = type;
        conversationId = id;
        this.viewer = viewer;
        statKeys = list;
    }

    @Override
    public final
    Object call() throws Exception {
        final Timeline timeline;
        // The conversation id goes in the group slot for GROUP and in the channel slot for
        // CHANNEL, the same field the listener compares later. Any other type is logged and
        // nothing is sent.
        switch (conversationType) {

            case GROUP:
                timeline = new Timeline(null, null, new Group(conversationId));
                break;

            case CHANNEL:
                timeline = new Timeline(null, new Channel(conversationId), null);
                break;

            default:
                Main.logger.warn(new IllegalArgumentException("This must not happen"));
                return null;
        }

        // The current time in milliseconds, the Android device value and the stat keys are passed
        // unchanged into the request.
        GetMessagesStatByTimeline request = new GetMessagesStatByTimeline(
                System.currentTimeMillis(), timeline, viewer, Device.ANDROID, statKeys);

        // The outbound message is tagged with the registered type code of
        // GetMessagesStatByTimeline, narrowed to a short.
        NetworkManager.getInstance().requestQueue.put(new OutboundMessage(request, MessageTypeRegistry.getTypeCode(GetMessagesStatByTimeline.class).shortValue(), (new MessagesStatListener(this, timeline)) ));

        return null;
    }
}
