/*
 * Pairs a channel with a count and orders items by channel. Items with a null channel sort before
 * all others, and two null channels compare equal. compareTo casts its argument, so comparing
 * against anything other than a ChannelItem throws ClassCastException.
 */
package com.pelratia.bisphoneplus.ui.group;

import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

public final class ChannelItem implements Comparable {

    public SubscriberInfo channel;

    Integer count;

    public ChannelItem(SubscriberInfo channel, Integer count) {
        this.channel = channel;
        this.count = count;
    }

    @Override
    public final int compareTo(Object other) {
        return this.compareChannel((ChannelItem) other);
    }

    public final int compareChannel(ChannelItem other) {
        if (channel == null) return other.channel == null ? 0 : -1;
        if (other.channel == null) return 1;

        return channel.compareWith(other.channel);
    }
}
