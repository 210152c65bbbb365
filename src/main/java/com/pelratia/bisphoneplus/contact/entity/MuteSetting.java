/*
 * Mute state of a conversation: policy, optional duration in hours, notify level and scope, and a
 * timestamp. The static helpers turn a setting or a policy-and-hours pair into label text for the
 * UI. In the Parcel, level and scope are stored as zero-based indexes and mapped back through the
 * value tables in NotifyLevel and NotifyScope.
 */
package com.pelratia.bisphoneplus.contact.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelratia.bisphoneplus.R;

import core.comn.type.MutePolicy;

import java.util.Locale;

public class MuteSetting implements Parcelable {
    public long timestamp;
    public MutePolicy policy;
    public int notifyScope;
    public int notifyLevel;
    public int muteHours;

    /**
     * New settings start unmuted at level second and scope first, with -1 meaning no duration.
     */
    public MuteSetting(long timestamp) {
        this.timestamp = timestamp;
        this.notifyLevel = NotifyLevel.second;
        this.policy = MutePolicy.UNMUTE;
        this.notifyScope = NotifyScope.first;
        this.muteHours = -1;
    }

    public static String getMuteLabel(Context context, MuteSetting muteSetting) {
        // A null setting reads as unmuted.
        return muteSetting == null ? context.getString(R.string.profile_un_mute) :
                formatMuteLabel(context, muteSetting.policy, muteSetting.muteHours);
    }

    /**
     * MUTE_UNTIL with hours of 0 or less shows the unmute label; otherwise the hours are formatted
     * into the template, so 3 yields the template filled with 3. MUTE_UNTIL with null hours throws
     * on unboxing, a null policy throws in the switch, and any other policy returns null.
     */
    public static String formatMuteLabel(Context context, MutePolicy policy, Integer hours)
    {
        switch (policy)
        {
            case MUTE: return context.getString(R.string.profile_mute);
            case MUTE_UNTIL: return hours <= 0 ? context.getString(R.string.profile_un_mute) :
                    String.format(Locale.getDefault(), context.getString(R.string.profile_mute_until), hours);
            case UNMUTE: return context.getString(R.string.profile_un_mute);
        }
        return null;
    }

    protected MuteSetting(Parcel in) {
        this.timestamp = in.readLong();
        this.muteHours = in.readInt();
        // The read order timestamp, hours, policy, level, scope must match writeToParcel.
        this.policy = MutePolicy.fromValue(in.readInt());
        // level and scope are written as zero-based indexes into their value lists
        this.notifyLevel = NotifyLevel.copyValues()[in.readInt()];
        this.notifyScope = NotifyScope.copyValues()[in.readInt()];
    }

    public static final Creator<MuteSetting> CREATOR = new Creator<MuteSetting>() {
        @Override
        public MuteSetting createFromParcel(Parcel in) {
            return new MuteSetting(in);
        }

        @Override
        public MuteSetting[] newArray(int size) {
            return new MuteSetting[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.timestamp);
        dest.writeInt(this.muteHours);
        dest.writeInt(this.policy.getValue());
        // Level 2 is written as 1 and read back as NotifyLevel's values[1], which is 2. A level
        // outside 1..3 or a scope outside 1..6 cannot be read back, because the index falls
        // outside the table.
        dest.writeInt(this.notifyLevel - 1);
        dest.writeInt(this.notifyScope - 1);
    }

    public static final class NotifyScope
    {
        public static final int first = 1;
        public static final int second = 2;
        public static final int third = 3;
        public static final int fourth = 4;
        public static final int fifth = 5;
        public static final int sixth = 6;

        private static final int[] allValues = new int[] {first, second, third, fourth, fifth, sixth};

        public static int[] copyValues() {
            // Returns a clone so callers cannot alter the shared table.
            return NotifyScope.allValues.clone();
        }
    }

    public static final class NotifyLevel
    {
        public static final int first = 1;
        public static final int second = 2;
        public static final int third = 3;

        private static final int[] allValues = new int[] {first, second, third};

        public static int[] copyValues() {
            return NotifyLevel.allValues.clone();
        }
    }
}
