/*
 * Header toolbar for a chat screen: it inflates a layout holding a title, status line, animated
 * ellipsis writer, avatar and verified badge, and picks a menu by conversation type. The owner
 * must call setComponentId and setComboManagerModel before setType, because setType reads
 * componentId for chats and chatModel.placeholder for groups and channels, and loadAvatar and
 * onClick need chatType. When componentId equals the user's own id, the toolbar acts as the saved
 * messages view: fixed title, no status, cloud avatar. Status updates go through showStatusText,
 * which posts UI changes to Main.mainHandler.
 */
package com.pelratia.bisphoneplus.ui.component;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactFragment2;
import com.pelratia.bisphoneplus.ui.messaging.ChatFragment;
import com.pelratia.bisphoneplus.ui.i.TimedSendEntry;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import core.comn.type.SendingStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Toolbar component of the chat header.
 */
@SuppressWarnings("unused")
public class ChatToolbar extends Toolbar implements View.OnClickListener {
    /**
     * Used for strings and the MainActivity check in onClick; setContext can replace the one given
     * at construction.
     */
    private Context context;

    private TextView titleView;
    private TextView statusView;
    private TextWriter statusWriter;
    public RoundedImageView avatar;
    public ImageView verifiedIcon;
    private Conversation2 chatModel;
    /**
     * Plain status to fall back to once no sending activity is reported.
     */
    private String lastStatusText = null;
    private Conversation2.ConversationType chatType;
    private ChatFragment.ChatListener listener;
    /**
     * Compared against the own user id in most methods; it stays 0 until setComponentId is called.
     */
    private long componentId;


    public ChatToolbar(Context context) {
        super(context);
        init(context);
    }

    public ChatToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    private void init(Context context) {
        this.context = context;
        // Lets this ViewGroup's onDraw run.
        setWillNotDraw(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater no child views are found and every view field stays null.
        if (inflater == null) return;
        inflater.inflate(R.layout.chat_toolbar_view, this);
        titleView = (TextView) findViewById(R.id.chat_toolbar_view_title);
        statusView = (TextView) findViewById(R.id.chat_toolbar_view_status);
        statusWriter = (TextWriter) findViewById(R.id.chat_toolbar_view_status_ect);
        avatar = (RoundedImageView) findViewById(R.id.chat_toolbar_view_avatar);
        verifiedIcon = (ImageView) findViewById(R.id.chat_toolbar_view_verified);
        ((RelativeLayout) findViewById(R.id.toolbar_parent)).setOnClickListener(this);
        // Also clears the avatar bitmap, so this must run after the avatar field is found.
        updateNavigationIcon();
    }

    public void setType(Conversation2.ConversationType type) {
        this.chatType = type;
        // Clearing first stops a repeated call from stacking menus.
        getMenu().clear();
        switch (this.chatType) {
            case CHAT:
                if (UserAccount.getInstance().myContact.userId.equals(componentId))
                    inflateMenu(R.menu.menu_chat_without_call);
                else
                    inflateMenu(R.menu.menu_chat);
                break;
            case GROUP:
                // Placeholder groups and channels get no menu at all.
                if (!chatModel.placeholder)
                    inflateMenu(R.menu.menu_chat_group);
                break;
            case CHANNEL:
                if (!chatModel.placeholder)
                    inflateMenu(R.menu.menu_chat_channel);
                break;
        }
    }

    public final void updateNavigationIcon() {
        avatar.setImageBitmap(null);
        // Tablets get a close icon and phones a back arrow.
        if (AppUtils.isTablet())
            setNavigationIcon(R.drawable.ic_nav_close);
        else
            setNavigationIcon(R.drawable.ic_nav_back);
    }

    public View getToolbarNavigationIcon() {
        // The navigation button is found through its content description; if none is set, a
        // temporary one is set, searched for, then reset to null so the toolbar's state is
        // unchanged.
        boolean isUpdated = false;
        String contentDescription;
        if (!TextUtils.isEmpty(getNavigationContentDescription())) {
            contentDescription = (String) getNavigationContentDescription();
        } else {
            contentDescription = "navigationIcon";
            isUpdated = true;
            setNavigationContentDescription(contentDescription);
        }
        final ArrayList<View> potentialViews = new ArrayList<>();
        findViewsWithText(potentialViews, contentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View navIcon = null;
        if (potentialViews.size() > 0) {
            // Only the first match is returned; null when nothing matched.
            navIcon = potentialViews.get(0);
        }
        if (isUpdated) {
            setNavigationContentDescription(null);
        }
        return navIcon;
    }

    public final void setTitle(String title, boolean isVerified) {
        if (UserAccount.getInstance().myContact.userId.equals(componentId)) {
            // The own-chat title is fixed, and the verified icon is left as it was.
            titleView.setText(getResources().getString(R.string.saved_messages));
            return;
        }
        titleView.setText(title);
        if (isVerified) {
            verifiedIcon.setVisibility(View.VISIBLE);
            return;
        }
        verifiedIcon.setVisibility(View.GONE);
    }

    public final void setStatus(String status, List<TimedSendEntry> typingStatusModels) {
        if (UserAccount.getInstance().myContact.userId.equals(componentId))
            return;
        // A null list shows the status at once with no animation; otherwise it is stored as the
        // fallback and updateStatus picks the text.
        if (typingStatusModels == null) {
            if (!UserAccount.getInstance().myContact.userId.equals(componentId)) {
                lastStatusText = status;
                showStatusText(status, false);
            }
        } else {
            lastStatusText = status;
            updateStatus(typingStatusModels);
        }
    }

    public final void updateStatus(List<TimedSendEntry> typingStatusModels) {
        if (UserAccount.getInstance().myContact.userId.equals(componentId))
            return;
        final TimedSendEntry messageStatus;
        final String statusText;
        boolean writeProcess = true;
        // Null or empty input becomes an inactive CANCELED_TEXTING entry, which falls to the
        // default case and shows lastStatusText without animation.
        if (typingStatusModels == null || typingStatusModels.size() == 0) {
            messageStatus = new TimedSendEntry();
            messageStatus.active = false;
            messageStatus.status = SendingStatus.CANCELED_TEXTING;
        } else {
            // Only the first entry is used, even when several people are active.
            messageStatus = typingStatusModels.get(0);
        }
        // An active entry wins over its status; for example, an inactive PHOTO_SENDING entry shows
        // conversation_sending_photo with the ellipsis.
        if (messageStatus.active) {
            statusText = context.getString(R.string.conversation_sending_text);
        } else {
            switch (messageStatus.status) {
                case AUDIO_SENDING:
                    statusText = context.getString(R.string.conversation_sending_voice);
                    break;
                case FILE_SENDING:
                    statusText = context.getString(R.string.conversation_sending_file);
                    break;
                case PHOTO_SENDING:
                    statusText = context.getString(R.string.conversation_sending_photo);
                    break;
                case VIDEO_SENDING:
                    statusText = context.getString(R.string.conversation_sending_video);
                    break;
                default:
                    statusText = lastStatusText;
                    writeProcess = false;
            }
        }
        // writeProcess is false for the fallback status, so it is shown without the animated
        // ellipsis.
        showStatusText(statusText, writeProcess);
    }

    private void showStatusText(final String status, final boolean writeProcess) {
        // Pending ellipsis steps are removed before the own-chat check, so an old animation stops
        // even when nothing new is shown.
        statusWriter.handler.removeCallbacks(statusWriter.writeRunnable);
        if (UserAccount.getInstance().myContact.userId.equals(componentId))
            return;
        // The view changes run later as a Runnable on Main.mainHandler, not on the calling thread.
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (status == null || TextUtils.equals(status, "")) {
                    // statusWriter's visibility is not changed here, so an ellipsis already shown
                    // stays visible.
                    statusView.setVisibility(GONE);
                    return;
                }
                statusView.setVisibility(VISIBLE);
                statusWriter.setVisibility(GONE);
                statusView.setText(status);

                if (writeProcess) {
                    // restart the typing animation with an ellipsis
                    statusWriter.setVisibility(View.VISIBLE);
                    // The writer restarts from index 0 on "..." with a 230 ms character delay; the
                    // second removeCallbacks keeps at most one writeRunnable pending.
                    statusWriter.setCharacterDelay(230L);
                    statusWriter.text = "...";
                    statusWriter.index = 0;
                    statusWriter.setText("");
                    statusWriter.handler.removeCallbacks(statusWriter.writeRunnable);
                    statusWriter.handler.postDelayed(statusWriter.writeRunnable, statusWriter.characterDelay);
                }
            }
        });
    }

    public final void loadAvatar(String name, Long avatarId, Long lastSeen) {
        if (UserAccount.getInstance().myContact.userId.equals(componentId)) {
            // The own chat shows a centered cloud icon on the primary color, then
            // ImageLoader2.clear is called for the avatar view.
            avatar.setImageResource(R.drawable.ic_cloud);
            avatar.setScaleType(ImageView.ScaleType.CENTER);
            avatar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            ImageLoader2.getInstance().clear(avatar);
        } else {
            switch (chatType) {
                case CHAT:
                    try {
                        // The three types differ only in the default drawable; each loads a 36 dp
                        // square, and errors are logged, not rethrown.
                        ImageLoader2.getInstance().loadContact(avatar, name, avatarId, R.drawable.avatar_contact_default, lastSeen, (int) AppUtils.dpToPx(36), (int) AppUtils.dpToPx(36));
                    } catch (Exception e) {
                        Main.logger.error(e);
                    }
                    break;
                case GROUP:
                    try {
                        ImageLoader2.getInstance().loadContact(avatar, name, avatarId, R.drawable.avatar_group_default, lastSeen, (int) AppUtils.dpToPx(36), (int) AppUtils.dpToPx(36));
                    } catch (Exception e) {
                        Main.logger.error(e);
                    }
                    break;
                case CHANNEL:
                    try {
                        ImageLoader2.getInstance().loadContact(avatar, name, avatarId, R.drawable.avatar_channel_default, lastSeen, (int) AppUtils.dpToPx(36), (int) AppUtils.dpToPx(36));
                    } catch (Exception e) {
                        Main.logger.error(e);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks on placeholder conversations do nothing.
        if (chatModel.placeholder)
            return;

        switch (chatType) {
            case CHAT:
                // No profile opens when the first message was sent by the user; otherwise the
                // contact panel needs a MainActivity host.
                if (UserAccount.getInstance().myContact.userId.equals(chatModel.getFirstMessage().userId))
                    return;
                if (context instanceof MainActivity)
                    ((MainActivity) context).showPanel(ContactFragment2.newInstance(true, chatModel.getFirstMessage()), "");
                else
                    Main.logger.error("you need handle other activity");
                break;
            case GROUP:
                // Groups and channels hand the conversation id and type to the listener set
                // through setListener.
                listener.onConversationOpened(chatModel.getConversationId(), chatType);
                break;
            case CHANNEL:
                listener.onConversationOpened(chatModel.getConversationId(), chatType);
                break;
        }
    }

    public void setComboManagerModel(Conversation2 conversation) {
        // Must be set before setType for groups and channels and before any header click, since
        // both read chatModel.
        chatModel = conversation;
    }

    public void setListener(ChatFragment.ChatListener listener) {
        this.listener = listener;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
