/*
 * Converts a cursor from the chat, contact and setting join into ConversationItem objects, one per
 * row that converts without error. For each row it builds a message-state builder, a contact
 * builder and a mute setting, then combines them. Every column index is resolved once by alias
 * before the rows are walked. A non-null cursor is closed here on both the empty and the normal
 * path. A row whose values fail to convert is logged and skipped, and the rest of the list is
 * still built.
 */
package com.pelratia.bisphoneplus.database.store;

import android.database.Cursor;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.contact.entity.Message2;
import com.pelratia.bisphoneplus.contact.entity.MuteSetting;

import core.comn.type.MsgType;
import core.comn.type.MutePolicy;

import java.util.ArrayList;
import java.util.List;

public final class ConversationReader {

    /**
     * Never returns null: a null cursor or a cursor with no rows yields an empty list.
     */
    public static List<ConversationItem> readConversations(Cursor cursor) {

        List<ConversationItem> result = new ArrayList<>();
        if (cursor == null) return result;
        if (!cursor.moveToFirst()) {
            cursor.close();
            return result;
        }

        // Indices are looked up once, before the loop, so each row is read by position rather than
        // by name.
        int ccId = cursor.getColumnIndex("ccId");
        int cUiid = cursor.getColumnIndex("cUIId");
        int cunreadcount = cursor.getColumnIndex("cUnreadCount");
        int cmydelseq = cursor.getColumnIndex("cMyDelSeq");
        int cmyseenseq = cursor.getColumnIndex("cMySeenSeq");
        int cmyfirstseq = cursor.getColumnIndex("cMyFirstSeq");
        int cuserdelseq = cursor.getColumnIndex("cUserDelSeq");
        int cuserseenseq = cursor.getColumnIndex("cUserSeenSeq");
        int cmbody = cursor.getColumnIndex("cMBody");
        int cmtype = cursor.getColumnIndex("cMType");
        int cmstatus = cursor.getColumnIndex("cMStatus");
        int cshared = cursor.getColumnIndex("cSharedKey");
        int csecret = cursor.getColumnIndex("cSecret");
        int csecurestate = cursor.getColumnIndex("cSecureState");
        int cfieldparams = cursor.getColumnIndex("cFieldParams");
        int cmtimestamp = cursor.getColumnIndex("cMTimestamp");
        int uiid = cursor.getColumnIndex("uIId");
        int cpid = cursor.getColumnIndex("cPId");
        int cname = cursor.getColumnIndex("cName");
        int clphoto = cursor.getColumnIndex("cLPhoto");
        int cphoto = cursor.getColumnIndex("cPhoto");
        int ctype = cursor.getColumnIndex("cType");
        int cnog = cursor.getColumnIndex("cNOG");
        int sccid = cursor.getColumnIndex("scId");
        int scledcolor = cursor.getColumnIndex("sledColor");
        int scnotifpolicy = cursor.getColumnIndex("snotifPolicy");
        int scnotifpriority = cursor.getColumnIndex("snotifPriority");

        do {

            // The try wraps a single row, so an exception drops only that row and the loop moves
            // on to the next one.
            try {

                // State
                Message2.MessageBuilder state = new Message2.MessageBuilder();
                // Each chat column fills the builder field on the same line; for example, cUIId
                // fills seq, which later keys the mute setting.
                state.parentId = cursor.getLong(ccId);
                state.seq = cursor.getLong(cUiid);
                state.sentAt = cursor.getLong(cunreadcount);
                state.readAt = cursor.getLong(cmydelseq);
                state.deliveredAt = cursor.getLong(cmyseenseq);
                state.expiresAt = cursor.getLong(cmyfirstseq);
                state.editedAt = cursor.getLong(cuserdelseq);
                state.pinnedAt = cursor.getLong(cuserseenseq);
                state.text = cursor.getString(cmbody);
                state.type = MsgType.fromValue(cursor.getInt(cmtype));
                // The stored int is used as an ordinal into Status.values(), so it must be in
                // range. If cMStatus is 5 and Status has fewer than six values, this throws and
                // the row is dropped.
                state.state = ChatMessage.Status.values()[cursor.getInt(cmstatus)];
                state.senderName = cursor.getString(cshared);
                state.senderPno = cursor.getString(csecret);
                // cSecureState is likewise used as an index into the array from copyKinds(), with
                // the same range rule.
                state.retryCount = Message2.MessageKind.copyKinds()[cursor.getInt(csecurestate)];
                state.payload = cursor.getBlob(cfieldparams);
                state.fileSize = cursor.getLong(cmtimestamp);
                // Contact
                ContactEntity.ContactBuilder contact = new ContactEntity.ContactBuilder();
                contact.userId = cursor.getLong(uiid);
                contact.phoneId = cursor.getString(cpid);
                contact.name = cursor.getString(cname);
                contact.localAvatarId = cursor.getInt(clphoto);
                contact.avatarUrl = cursor.getString(cphoto);
                contact.type = cursor.getInt(ctype);
                contact.groupCount = cursor.getInt(cnog);
                // Mute
                MuteSetting mute = new MuteSetting(state.seq);

                // The joined setting row only applies when it belongs to this chat
                if (cursor.getLong(sccid) == state.seq){
                    // Example: for a chat with cUIId 42 and a joined setting row with scId 42,
                    // timestamp becomes 42 and the three setting columns are read. ledColor and
                    // notifPriority are used as array indices here.
                    mute.timestamp = cursor.getLong(sccid);
                    mute.notifyScope = MuteSetting.NotifyScope.copyValues()[(cursor.getInt(scledcolor))];
                    mute.policy = MutePolicy.fromValue(cursor.getInt(scnotifpolicy));
                    mute.notifyLevel = MuteSetting.NotifyLevel.copyValues()[(cursor.getInt(scnotifpriority))];
                }
                // ConversationItem
                ConversationItem.ConversationItemBuilder conversation = new ConversationItem.ConversationItemBuilder(contact,state,mute);

                // Only the builders' three fields are passed on, so the builder object itself is
                // not kept.
                result.add(new ConversationItem(conversation.stateBuilder, conversation.contactBuilder, conversation.mute));

            } catch (Exception ex) {
                Main.logger.error(ex);
            }

        } while (cursor.moveToNext());
        // The cursor is closed once the last row has been read, so callers must not read from it
        // after this method returns.
        cursor.close();

        return result;
    }
}
