/*
 * Shows a group talking message as a chat row with a join or leave button, mic and speaker toggles
 * and an info link. bind fills in the text with mentions, the edited mark and the time, then
 * checks the body's expirationTime: an expired row shows only the expiry text, and an active row
 * calls refresh. refresh marks the row as joined when CallManager's peer id equals the message
 * sequence, and setTalkingState then switches icons, colours and visibility. needsRefresh makes
 * register repeat refresh after an unregister or after a bind that did not run it. Clicks go to
 * the listener, and the talk button stays disabled until the listener's callback returns.
 */
package com.pelratia.bisphoneplus.ui.messaging.chatrow;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.CallManager;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.MentionParser;
import com.pelratia.bisphoneplus.util.TimeFormatter;

import core.comn.type.MsgBody;

import java.io.IOException;

public final class GroupTalkingRow extends ChatRowHolder {

    private TextView messageText;
    private TextView timeStampView;
    private FloatingActionButton talkButton;
    private ImageView speakerIcon;
    private ImageView micIcon;
    private TextView expireText;
    private LinearLayout answerLayout;
    private View talkingInfoView;
    private View talkingParent;
    private ProgressBar talkingProgress;
    private View editedView;
    private final RelativeLayout bubbleLayout;

    /**
     * True when the message's modifiedTime equals the signed-in account's contact user id; it
     * picks between the two icon sets.
     */
    private boolean isMine;
    /**
     * Local toggles flipped by the speaker and mic icons and then reported to the listener.
     */
    private boolean speakerOn = false;
    private boolean micMuted = false;
    /**
     * Set by bind and unregister and cleared by refresh; register calls refresh only while it is
     * set.
     */
    private boolean needsRefresh;
    /**
     * Last value given to setTalkingState; it picks the tint shown while the talk button is busy.
     */
    private boolean joined = false;


    public GroupTalkingRow(View itemView) {
        super(itemView);
        messageText = itemView.findViewById(R.id.row_chat_text);
        // Text size comes from the textSize setting, 14 when unset; TextView.setTextSize(float)
        // treats the value as sp.
        messageText.setTextSize(PreferenceScope.SETTING.getInt("textSize", 14));
        timeStampView = itemView.findViewById(R.id.chat_mine_time_stamp);
        bubbleLayout = itemView.findViewById(R.id.row_chat_bubble);
        editedView = itemView.findViewById(R.id.item_view_edited);
        talkButton = itemView.findViewById(R.id.row_chat_group_talking_button);
        speakerIcon = itemView.findViewById(R.id.row_chat_group_talking_speaker_imageView);
        micIcon = itemView.findViewById(R.id.row_chat_group_talking_mic_imageView);
        answerLayout = itemView.findViewById(R.id.row_chat_mine_group_talking_answer_linear);
        expireText = itemView.findViewById(R.id.row_chat_group_talking_expire_textView);
        talkingInfoView = itemView.findViewById(R.id.row_group_talking_info);
        talkingProgress = itemView.findViewById(R.id.row_chat_group_talking_progress);
        talkingParent = itemView.findViewById(R.id.row_group_talking_parent);
    }

    @Override
    public void bind(Context context, boolean groupedWithPrevious) {
        super.bind(context, groupedWithPrevious);
        needsRefresh = true;
        // Null or empty text hides the text view; otherwise mentions are applied to it.
        if (row.message.text != null && row.message.text.length() > 0) {
            messageText.setVisibility(View.VISIBLE);
            MentionParser mentionParser = MentionParser.getInstance();
            mentionParser.applyMentions(row.message.text, messageText, true);
        } else
            messageText.setVisibility(View.GONE);
        // The edited mark shows whenever changeBytes is non-null.
        if (row.message.changeBytes != null)
            editedView.setVisibility(View.VISIBLE);
        else
            editedView.setVisibility(View.GONE);

        // Listeners are set on every bind; the parent's listener makes its clicks end in the empty
        // case of onClick.
        messageText.setOnClickListener(this);
        messageText.setOnLongClickListener(this);
        talkButton.setOnClickListener(this);
        speakerIcon.setOnClickListener(this);
        micIcon.setOnClickListener(this);
        talkingInfoView.setOnClickListener(this);
        talkingParent.setOnClickListener(this);

        timeStampView.setText(TimeFormatter.formatHourMinute(row.message.timestamp));
        // isMine has to be set before the icon updates below, because they choose drawables by it.
        isMine = row.message.modifiedTime == UserAccount.getInstance().myContact.userId;

        // The initial icons follow CallManager's ended and busy flags.
        updateMicIcon(CallManager.getInstance().ended);
        updateSpeakerIcon(CallManager.getInstance().busy);
        // Stays 0 when the body cannot be decoded or has no groupTalking part, and a value of 0
        // never counts as expired.
        long expirationTime = 0;
        try {
            MsgBody msgBody = MsgBody.ADAPTER.decode(row.message.bodyBytes);
            if (msgBody.groupTalking != null)
                expirationTime = msgBody.groupTalking.expirationTime;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // expiration time is given in minutes
        if (expirationTime > 0 && row.message.timestamp + expirationTime * 60 * 1000 - System.currentTimeMillis() < 0) {
            // For example, an expirationTime of 30 gives 30 × 60 × 1000 = 1,800,000 ms, so a
            // message stamped T counts as expired once the current time passes T + 1,800,000; the
            // answer controls and info are then hidden.
            expireText.setVisibility(View.VISIBLE);
            answerLayout.setVisibility(View.GONE);
            talkingInfoView.setVisibility(View.GONE);
        } else {
            expireText.setVisibility(View.GONE);
            answerLayout.setVisibility(View.VISIBLE);
            talkingInfoView.setVisibility(View.VISIBLE);
            // Only active rows call refresh; on the expired path needsRefresh stays true, so a
            // later register still runs refresh.
            refresh();
        }
    }

    @Override
    public void register() {
        super.register();
        // Catches up after an unregister, or after a bind that did not refresh.
        if (needsRefresh)
            refresh();
    }

    @Override
    public void unregister() {
        super.unregister();
        // Call state changes missed while the row was unregistered are picked up on the next
        // register.
        needsRefresh = true;
    }

    /**
     * Status true gives the mute-enable drawable and false the mute-disable one, each taken from
     * the call set when isMine and from the group talking set otherwise.
     */
    private void updateMicIcon(boolean status) {

        if (status) {
            if (isMine)
                micIcon.setImageResource(R.drawable.ic_call_mute_enable);
            else
                micIcon.setImageResource(R.drawable.ic_group_talking_mute_enable);
        } else {
            if (isMine)
                micIcon.setImageResource(R.drawable.ic_call_mute_disable);
            else
                micIcon.setImageResource(R.drawable.ic_group_talking_mute_disable);
        }
    }

    /**
     * Same selection as updateMicIcon, applied to the speaker drawables.
     */
    private void updateSpeakerIcon(Boolean status) {

        if (status) {
            if (isMine)
                speakerIcon.setImageResource(R.drawable.ic_call_speaker_enable);
            else
                speakerIcon.setImageResource(R.drawable.ic_group_talking_speaker_enable);
        } else {
            if (isMine)
                speakerIcon.setImageResource(R.drawable.ic_call_speaker_disable);
            else
                speakerIcon.setImageResource(R.drawable.ic_group_talking_speaker_disable);
        }
    }

    @Override
    public void refresh() {
        // Cleared first so that register does not repeat the work.
        needsRefresh = false;
        Long callId = CallManager.getInstance().getPeerId();
        // The row counts as joined only when CallManager reports a peer id and it equals this
        // message's sequence; a null id means not joined.
        setTalkingState(callId != null && callId == row.message.sequence);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.row_chat_group_talking_button:
                if (listener != null) {
                    // The button becomes unclickable and tinted until the listener's callback
                    // re-enables it; the tint is red while joined and green otherwise.
                    setTalkButtonBusy(true);
                    listener.onMessageAction(row, isMine, new Callback2() {
                        @Override
                        public void onResult(Object result) {
                            setTalkButtonBusy(false);
                        }
                    });
                }
                break;
            case R.id.row_chat_group_talking_mic_imageView:
                if (listener != null) {
                    // The flag is flipped and the icon redrawn before the listener gets the new
                    // value; without a listener nothing changes.
                    micMuted = !micMuted;
                    updateMicIcon(micMuted);
                    listener.onMicMuteChanged(micMuted);
                }
                break;
            case R.id.row_chat_group_talking_speaker_imageView:
                if (listener != null) {
                    speakerOn = !speakerOn;
                    updateSpeakerIcon(speakerOn);
                    listener.onSpeakerChanged(speakerOn);
                }
                break;
            case R.id.row_group_talking_info:
                if (listener != null) {
                    try {
                        MsgBody msgBody = MsgBody.ADAPTER.decode(row.message.bodyBytes);
                        // The body is decoded again on each click; a decode failure or a missing
                        // groupTalking part is printed, and the click does nothing more.
                        listener.onTalkingInfoClicked(row.message.modifiedTime, msgBody.groupTalking.RID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.row_group_talking_parent:
                // Consumed here so that clicks on the parent do not reach the superclass handler.
                break;
            default:
                super.onClick(v);
                break;
        }

    }

    private void setTalkButtonBusy(final boolean busy) {
        // The change runs as a posted Runnable on Main.mainHandler, so it applies after the
        // current call returns; busy false only restores clickability and leaves the tint to
        // setTalkingState.
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (busy) {
                    talkButton.setClickable(false);
                    if (joined)
                        talkButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red_700)));
                    else
                        talkButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.light_green_500)));
                } else {
                    talkButton.setClickable(true);
                }
            }
        });
    }

    @Override
    public void refreshContent() {
        // Only the mentioned text and the edited mark are applied again; visibility and expiry
        // stay as bind left them.
        super.refreshContent();
        MentionParser mentionParser = MentionParser.getInstance();
        mentionParser.applyMentions(row.message.text, messageText, true);
        if (row.message.changeBytes != null)
            editedView.setVisibility(View.VISIBLE);
        else
            editedView.setVisibility(View.GONE);
    }

    @Override
    public void setTalkingState(boolean joined) {
        // The parameter shadows the field and is stored so that setTalkButtonBusy knows which tint
        // to use.
        super.setTalkingState(joined);
        this.joined = joined;
        // Also queues re-enabling of the talk button.
        setTalkButtonBusy(false);
        if (joined) {
            // Joined: mic and speaker appear, and the button shows the leave icon with the primary
            // tint.
            speakerIcon.setVisibility(View.VISIBLE);
            micIcon.setVisibility(View.VISIBLE);
            talkButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)));
            talkButton.setRippleColor(ContextCompat.getColor(context, R.color.red_700));
            talkButton.setImageResource(R.drawable.ic_group_talking_leave);
        } else {
            // Not joined: the toggles become INVISIBLE and keep their layout space, their icons
            // reset to the disable drawables, and the button shows the join icon in green.
            speakerIcon.setVisibility(View.INVISIBLE);
            micIcon.setVisibility(View.INVISIBLE);
            updateMicIcon(false);
            updateSpeakerIcon(false);
            talkButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.light_green_400)));
            talkButton.setRippleColor(ContextCompat.getColor(context, R.color.light_green_500));
            talkButton.setImageResource(R.drawable.ic_group_talking_join);
        }
    }
}
