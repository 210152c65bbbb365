/*
 * Renders a chat row for a membership or board-change event by decoding the message body into an
 * action record, looking up the names of the users it involves and writing one sentence into the
 * title view. bind runs in three stages. First it resets the name fields and the title on the
 * calling thread. Then it passes the user ids to the contact manager. Finally, through the result
 * callback, it posts work to the main handler, which picks a string by conversation type (channel
 * or group) and by action type. A counter taken at each bind lets the posted work tell whether the
 * holder has since been bound to another message. Long presses on the row are consumed.
 */
package com.pelratia.bisphoneplus.ui.messaging.chatrow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.util.AppUtils;

import core.bord.type.BoardInfoChanges;
import core.comn.type.ActionMsg;
import core.comn.type.MsgBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads rootLayout, row and messageItem, which this class does not declare, and registers itself
 * as the long-click listener of the root layout.
 */
public final class ActionMessageViewHolder extends BaseRowHolder implements View.OnLongClickListener {

    /**
     * Receives the finished sentence; it is looked up once here and reused across binds.
     */
    TextView titleView;

    /**
     * Name of the acting user; it stays null when no contact for the subject is found, and null
     * selects the generic fallback sentence in every branch that reads it.
     */
    String subjectName;
    /**
     * Reset to the localized "new member" text on each bind, so a sentence that needs an object
     * still reads when only the subject's name is resolved.
     */
    String objectName;

    /** Counts binds so that a lookup result from an earlier bind is not shown on this row. */
    private int bindToken;

    /**
     * Only the title view and the long-click wiring are set up here; all text is produced in bind.
     */
    public ActionMessageViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.row_chat_action_message_title);

        // The listener is attached only when the root layout exists.
        if (rootLayout != null) {
            rootLayout.setOnLongClickListener(this);
        }
    }

    @Override
    public void bind(final Context context, boolean groupedWithPrevious) {
        // Pre-increment gives each bind a fresh value that the closures capture and later compare
        // with the field. For example, bind A takes 1 and bind B takes 2; when A's late lookup
        // result arrives, 1 differs from 2 and A's sentence is dropped.
        final int token = ++bindToken;

        // A row grouped with the previous one gets a smaller top margin: 2dp instead of 4dp.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) rootLayout.getLayoutParams();

        if (groupedWithPrevious) {
            params.topMargin = (int) AppUtils.dpToPx(2);
        } else {
            params.topMargin = (int) AppUtils.dpToPx(4);
        }

        // Setting the params again is what applies the changed margin to the view.
        rootLayout.setLayoutParams(params);

        try {
            // Malformed body bytes throw IOException into the outer catch before the title is
            // cleared, so the title then keeps the text it had.
            final ActionMsg actionMsg = MsgBody.ADAPTER.decode(row.message.bodyBytes).actionMsg;


            // Cleared before the lookup so names and text from an earlier message never show in
            // this row while the result is pending.
            subjectName = null;
            objectName = context.getString(R.string.group_new_member);
            titleView.setText("");

            // With both ids the object id goes first and the subject id second. With only a
            // subject the list holds one id. Without a subject the method returns here, leaving
            // the title empty and starting no lookup.
            List<Long> userIdList = new ArrayList<>();
            if (actionMsg.objectIID != null && actionMsg.subjectIID != null) {
                userIdList.add(actionMsg.objectIID);
                userIdList.add(actionMsg.subjectIID);
            } else if (actionMsg.subjectIID != null) {
                userIdList.add(actionMsg.subjectIID);
            } else {
                return;
            }


            // The callback may arrive off the main thread, so all view work inside it is posted to
            // the main handler.
            ContactManager.getInstance().loadContactsByIds(userIdList, new Callback2() {
                @Override
                public void onResult(Object contactList) {
                    // The result is cast to a list of contacts without a check.
                    final List<ContactEntity> members = (List<ContactEntity>) contactList;
                    Main.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // With no conversation or no board, the title stays empty. The board
                            // owner is dereferenced below once board is known to be present.
                            // A result that belongs to an earlier bind of this holder is ignored.
                            if (token == bindToken && messageItem != null && messageItem.board != null) {

                                // Roles are matched by id, not by position in the result. With two
                                // results, if the first id equals objectIID it is the object. For
                                // example, with object 7, subject 9 and results [9, 7], the first
                                // id 9 differs from 7, so the object name comes from index 1 and
                                // the subject name from index 0. Any count other than one or two
                                // leaves the defaults, so subjectName stays null.
                                int count = members.size();
                                if (count == 2) {
                                    if (actionMsg.objectIID != null && members.get(0).userId.longValue() == actionMsg.objectIID.longValue()) {
                                        objectName = members.get(0).getName();
                                        subjectName = members.get(1).getName();
                                    } else {
                                        objectName = members.get(1).getName();
                                        subjectName = members.get(0).getName();
                                    }
                                } else if (count == 1) {
                                    // A single result becomes the object only when its id matches
                                    // objectIID; otherwise it is taken as the subject.
                                    if (actionMsg.objectIID != null && members.get(0).userId.longValue() == actionMsg.objectIID.longValue()) {
                                        objectName = members.get(0).getName();
                                    } else {
                                        subjectName = members.get(0).getName();
                                    }
                                }

                                // Channel and group branches use separate string sets; other
                                // conversation types leave the title empty.
                                if (messageItem.type == Conversation2.ConversationType.CHANNEL) {

                                    // For JOIN, LEAVE and KICK, a null subject selects the generic
                                    // "member changed" text instead of a named sentence.
                                    switch (actionMsg.type) {
                                        case JOIN:
                                            if (subjectName == null) {
                                                titleView.setText(context.getString(R.string.channel_member_changed));
                                            } else {
                                                titleView.setText(String.format(Locale.getDefault(), context.getString(R.string.group_subject_invited_object), subjectName, objectName));
                                            }
                                            break;
                                        case LEAVE:
                                            if (subjectName == null) {
                                                titleView.setText(context.getString(R.string.channel_member_changed));
                                            } else {
                                                titleView.setText(String.format(Locale.getDefault(), context.getString(R.string.channel_subject_left_the_channel), subjectName));
                                            }

                                            break;
                                        case KICK:
                                            if (subjectName == null) {
                                                titleView.setText(context.getString(R.string.channel_member_changed));
                                            } else {
                                                titleView.setText(String.format(Locale.getDefault(), context.getString(R.string.group_subject_kicked_object), subjectName, objectName));
                                            }
                                            break;

                                        case INFO_CHANGE:
                                            try {
                                                // The info field carries an encoded change record;
                                                // if decoding it fails, the error is logged and the
                                                // title stays empty.
                                                BoardInfoChanges changes = BoardInfoChanges.ADAPTER.decode(actionMsg.info.toByteArray());
                                                List<String> list = new ArrayList<>();

                                                // Labels are collected in a fixed order (name,
                                                // description, avatar, cover), and that order sets
                                                // their order in the sentence.
                                                if (changes.name) {
                                                    list.add(context.getString(R.string.channel_name));
                                                }

                                                if (changes.description) {
                                                    list.add(context.getString(R.string.channel_description));
                                                }

                                                if (changes.avatar) {
                                                    list.add(context.getString(R.string.channel_avatar));
                                                }

                                                if (changes.cover) {
                                                    list.add(context.getString(R.string.channel_cover));
                                                }

                                                // Channel sentences are built only from the change
                                                // labels. subjectName is not a format argument here,
                                                // but a null subject still selects the generic text.
                                                if (subjectName == null || list.size() == 0) {
                                                    titleView.setText(R.string.channel_info_has_been_changed);
                                                } else if (list.size() == 1) {
                                                    titleView.setText(String.format(Locale.getDefault(), context.getString(R.string.channel_subject_change_channel_object), list.get(0)));
                                                } else {
                                                    // SET FORMAT
                                                    StringBuilder builder = new StringBuilder();
                                                    // Joins the labels with commas and puts the "and"
                                                    // string before the last one. For [name, avatar,
                                                    // cover] the loop appends name, comma, avatar, and,
                                                    // cover. For two labels only the "and" string goes
                                                    // between them.
                                                    int itemCount = list.size();
                                                    for (int i = 0; i < itemCount; i++) {
                                                        builder.append(list.get(i));
                                                        if (i != itemCount - 1) {
                                                            if (i == itemCount - 2) {
                                                                builder.append(context.getString(R.string.channel_and));
                                                            } else {
                                                                builder.append(context.getString(R.string.channel_comma));
                                                            }
                                                        }
                                                    }

                                                    titleView.setText(String.format(Locale.getDefault(), context.getString(R.string.channel_subject_change_channel_object), builder));
                                                }
                                            } catch (IOException e) {
                                                Main.logger.error(e);
                                            }
                                            break;

                                        // GENERAL_CHANGE and any unlisted action type both get the
                                        // generic info-changed text.
                                        case GENERAL_CHANGE:
                                            titleView.setText(R.string.channel_info_has_been_changed);
                                            break;

                                        case CLOSE:
                                            titleView.setText(R.string.channel_has_been_closed);
                                            break;

                                        case REOPEN:
                                            titleView.setText(R.string.channel_has_been_reopened);
                                            break;
                                        default:
                                            titleView.setText(R.string.channel_info_has_been_changed);
                                            break;

                                    }


                                } else if (messageItem.type == Conversation2.ConversationType.GROUP) {

                                    // For LEAVE and KICK, a null subject selects the generic group
                                    // "member changed" text, as in the channel branch.
                                    switch (actionMsg.type) {
                                        case JOIN:

                                            // The JOIN text is set in a second post, so it runs
                                            // after the current runnable. The token is checked
                                            // again because the holder may be rebound in between.
                                            Main.mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (token != bindToken) {
                                                        return;
                                                    }
                                                    // Any exception while composing the JOIN sentence
                                                    // falls back to the generic "member changed" text.
                                                    try {
                                                        if (subjectName == null) {
                                                            titleView.setText(context.getString(R.string.group_member_changed));
                                                        } else {
                                                            // When the subject and object ids are equal, the
                                                            // user added themself, and the row reads as a join
                                                            // by link. Otherwise it reads as the subject
                                                            // inviting the object.
                                                            if (actionMsg != null && actionMsg.subjectIID != null && (actionMsg.subjectIID != null & actionMsg.subjectIID.longValue() == actionMsg.objectIID.longValue())) {
                                                                titleView.setText(String.format(Locale.getDefault(), context.getString(R.string.group_joined_by_link), subjectName));
                                                            } else {

                                                                titleView.setText(String.format(Locale.getDefault(), context.getString(R.string.group_subject_invited_object), subjectName, objectName));
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        titleView.setText(context.getString(R.string.group_member_changed));
                                                    }


                                                }
                                            });
                                            break;
                                        case LEAVE:
                                            if (subjectName == null) {
                                                titleView.setText(context.getString(R.string.group_member_changed));
                                            } else {
                                                titleView.setText(String.format(Locale.getDefault(), context.getString(R.string.group_subject_left_group), subjectName));
                                            }
                                            break;
                                        case KICK:
                                            if (subjectName == null) {
                                                titleView.setText(context.getString(R.string.group_member_changed));
                                            } else {
                                                titleView.setText(String.format(Locale.getDefault(), context.getString(R.string.group_subject_kicked_object), subjectName, objectName));
                                            }
                                            break;

                                        case INFO_CHANGE:
                                            try {
                                                // Groups collect three labels (no cover) and reuse
                                                // the channel label strings.
                                                BoardInfoChanges changes = BoardInfoChanges.ADAPTER.decode(actionMsg.info.toByteArray());
                                                List<String> list = new ArrayList<>();

                                                if (changes.name) {
                                                    list.add(context.getString(R.string.channel_name));
                                                }

                                                if (changes.description) {
                                                    list.add(context.getString(R.string.channel_description));
                                                }

                                                if (changes.avatar) {
                                                    list.add(context.getString(R.string.channel_avatar));
                                                }

                                                // Unlike the channel form, the group sentence takes
                                                // subjectName as its first format argument and the
                                                // labels as its second.
                                                if (subjectName == null || list.size() == 0) {
                                                    titleView.setText(R.string.group_info_has_been_changed);
                                                } else if (list.size() == 1) {
                                                    titleView.setText(String.format(Locale.getDefault(), context.getString(R.string.group_subject_change_group_object), subjectName, list.get(0)));
                                                } else {
                                                    // SET FORMAT
                                                    StringBuilder builder = new StringBuilder();
                                                    // Same label joining as the channel branch: "and"
                                                    // before the last label, commas between the others.
                                                    int itemCount = list.size();
                                                    for (int i = 0; i < itemCount; i++) {
                                                        builder.append(list.get(i));
                                                        if (i != itemCount - 1) {
                                                            if (i == itemCount - 2) {
                                                                builder.append(context.getString(R.string.channel_and));
                                                            } else {
                                                                builder.append(context.getString(R.string.channel_comma));
                                                            }
                                                        }
                                                    }

                                                    titleView.setText(String.format(Locale.getDefault(), context.getString(R.string.group_subject_change_group_object), subjectName, builder));
                                                }
                                            } catch (IOException e) {
                                                Main.logger.error(e);
                                            }
                                            break;
                                        case GENERAL_CHANGE:

                                            // GENERAL_CHANGE and the default case share the
                                            // generic group info-changed text.
                                            titleView.setText(R.string.group_info_has_been_changed);
                                            break;

                                        case CLOSE:
                                            titleView.setText(R.string.group_has_been_closed);
                                            break;

                                        case REOPEN:
                                            titleView.setText(R.string.group_has_been_reopened);
                                            break;

                                        default:
                                            titleView.setText(R.string.group_info_has_been_changed);
                                            break;
                                    }


                                }
                            }
                        }
                    });
                }
            }, true);

        } catch (IOException e) {
            // Only the body decode throws IOException at this level; errors raised inside the
            // posted runnables are not caught here.
            Main.logger.error(e);
        }
    }

    /**
     * Both paths return true, so the long press is always consumed whether or not any messages are
     * selected, and no other long-click handling runs for this row.
     */
    @Override
    public boolean onLongClick(View view) {


        if (ChatRowHolder.selectedMessages.size() > 0) {
            return true;
        }

        return true;
    }
}
