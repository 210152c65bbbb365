package com.pelratia.bisphoneplus.ui.messaging;

import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.support.v4.util.LongSparseArray;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.audioManager.MusicPlayer;
import com.pelratia.bisphoneplus.common.ImageSize;
import com.pelratia.bisphoneplus.filepicker.FilePickerFragment;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.gallery.picker.MediaPickerFragment;
import com.pelratia.bisphoneplus.gallery.browser.SharedMediaFragment2;
import com.pelratia.bisphoneplus.location.LocationPickerFragment;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.messaging.KeyExchangeManager;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.messaging.MimeUtils;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage.Status;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.model.Conversation;
import com.pelratia.bisphoneplus.model.SelectionStats;
import com.pelratia.bisphoneplus.model.SendingIdGenerator;
import com.pelratia.bisphoneplus.model.SortableMessage;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.ui.FlaggedFragment;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.component.RecordCustomView;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactFragment2;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.ChatRowHolder;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.EmojiStickerFragment;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.StickerMarketFragment;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardData;
import com.pelratia.bisphoneplus.util.ClipboardUtil;
import com.pelratia.bisphoneplus.util.FileUtils;
import com.pelratia.bisphoneplus.util.PermissionUtils;
import core.comn.type.ForwardInfo;
import core.comn.type.MsgBody;
import core.comn.type.MsgType;
import core.comn.type.ReplyInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public final class ChatFragment extends FlaggedFragment implements TextWatcher,
        View.OnClickListener,
        Animation.AnimationListener,
        FilePickerFragment.FilePickerInteraction,
        MediaPickerFragment.PickerResultInteraction,
        SharedMediaFragment2.SharedMediaListener,
        LocationPickerFragment.OnLocationPickedListener,
        RecordCustomView.RecordListener,
        ChatRowHolder.Listener,
        ExtraOptionsFragment.ExtraOptionsListener,
        EmojiStickerFragment.EmojiStickerListener {

    public boolean fromSearch;
    SelectionStats stats;
    int skipCount;
    View overlay;
    public boolean paused;
    private int mediaMode;
    int exchangeStatus;
    long conversationId;
    Conversation.ConversationType conversationType;
    Conversation conversation;
    private MenuItem deleteItem;
    private MenuItem forwardItem;
    private MenuItem copyItem;
    private String draftText;
    protected InputMethodManager inputMethodManager;
    ChatListener listener;
    String pendingText;
    List<SortableMessage> messages;
    ReplyInfo replyInfo;
    ReentrantLock lock;

    @Override
    public final void onSelectionChanged(boolean selected, boolean undeletable, long sequence, MsgType type) {
        SelectionStats selectionStats = stats;
        int count;
        if (selectionStats.typeCounts.containsKey(type)) {
            count = selectionStats.typeCounts.get(type).intValue();
        } else {
            count = 0;
        }
        if (selected) {
            selectionStats.typeCounts.put(type, count + 1);
        } else if (count > 0) {
            selectionStats.typeCounts.put(type, count - 1);
        }
        updateSelectionState();
        // Until the action menu exists, only the type counts and selection state are updated; the
        // undeletable and unsent counters are left unchanged.
        if (deleteItem == null) {
            return;
        }
        if (undeletable) {
            if (selected) {
                stats.undeletableCount++;
                // Items are hidden only on the step from zero to one, and delete reappears only
                // when the counter returns to zero while something is still selected.
                if (stats.undeletableCount == 1) {
                    deleteItem.setVisible(false);
                    forwardItem.setVisible(false);
                }
            } else {
                stats.undeletableCount--;
                if (stats.undeletableCount == 0 && ChatRowHolder.SelectionState.size() > 0) {
                    deleteItem.setVisible(true);
                }
            }
        } else if (sequence < 0L) {
            // messages with a negative sequence are not sent yet
            if (selected) {
                stats.unsentCount++;
                if (stats.unsentCount == 1) {
                    forwardItem.setVisible(false);
                }
            } else {
                stats.unsentCount--;
                if (stats.unsentCount == 0 && ChatRowHolder.SelectionState.size() > 0) {
                    forwardItem.setVisible(true);
                }
            }
        }
        // The forward and copy visibility below is decided from the whole current selection, not
        // only from the row that just changed.
        boolean hasGroupTalking = false;
        boolean hasSecure = false;
        for (int i = 0; i < ChatRowHolder.SelectionState.size(); i++) {
            ChatMessage message = ChatRowHolder.SelectionState.get(ChatRowHolder.SelectionState.keyAt(i));
            if (message.msgType == MsgType.GROUPTALKING) {
                hasGroupTalking = true;
            }
            // A message counts as secure if it is of type SECRET or carries securityBytes.
            if (message.msgType == MsgType.SECRET || message.securityBytes != null) {
                hasSecure = true;
            }
        }
        // After this block, forward is shown only when no group-talking and no secure message is
        // selected, and copy is hidden whenever any secure message is selected.
        if (hasGroupTalking) {
            forwardItem.setVisible(false);
        } else {
            forwardItem.setVisible(true);
        }
        if (hasSecure) {
            forwardItem.setVisible(false);
            copyItem.setVisible(false);
            return;
        }
        forwardItem.setVisible(!hasGroupTalking);
        copyItem.setVisible(true);
    }

    @Override
    public final void onImageSaved(long id) {

        List<Photo> userGalleryItemList = null;
        if (mediaMode == ChatMode.DOWN) {
            userGalleryItemList = new ArrayList<>();
            for (SortableMessage item : messages) {
                // Only deletable ranks with a body are used; a body that fails to decode is logged
                // and skipped, and other message types add nothing.
                if (SortableMessage.isDeletable(item.rank) && item.message != null && item.message.bodyBytes != null) {
                    try {
                        MsgBody body = MsgBody.ADAPTER.decode(item.message.bodyBytes);
                        Photo galleryItemModel = null;
                        if (item.message.msgType == MsgType.PHOTO) {
                            galleryItemModel = new Photo();
                            galleryItemModel.path = body.photoMsg.OID;
                            galleryItemModel.caption = body.photoMsg.caption;
                            galleryItemModel.id = item.message.sequence;
                            galleryItemModel.dateAdded = item.message.timestamp;
                            galleryItemModel.mediaType = 2;
                        } else if (item.message.msgType == MsgType.VIDEO) {
                            galleryItemModel = new Photo();
                            galleryItemModel.path = body.videoMsg.OID;
                            galleryItemModel.caption = body.videoMsg.caption;
                            galleryItemModel.id = item.message.sequence;
                            galleryItemModel.dateAdded = item.message.timestamp;
                            galleryItemModel.mediaType = 3;
                        }

                        if (galleryItemModel != null) {
                            userGalleryItemList.add(galleryItemModel);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Conversation.ConversationType type = conversationType;
        long conversationKey = this.conversation.getId();
        Conversation conversation = this.conversation;
        int viewMode;
        // view mode handed to the shared media screen
        switch (this.mediaMode) {
            case ChatMode.ONE:
                viewMode = 3;
                break;
            case ChatMode.DOWN:
                // Placeholder conversations get the same view mode as ONE mode. The board is read
                // only for conversations that are not CHAT.
                if (conversation.placeholder) {
                    viewMode = 3;
                } else if (conversation.type != Conversation.ConversationType.CHAT && conversation.board.options.mediaRestricted) {
                    viewMode = 2;
                } else {
                    viewMode = 1;
                }
                break;
            default:
                viewMode = 1;
                break;
        }
        SharedMediaFragment2.newInstance(type, conversationKey, 1, id, viewMode, userGalleryItemList).show(getFragmentManager(), "SharedMediaMainFragment");
    }

    @Override
    public final void onCopy(String key) {
        draftText = key;
        if (PermissionUtils.isPermissionGranted(5)) {
            showFragment(StickerMarketFragment.newInstance(true, key));
            return;
        }
        PermissionUtils.requestPermission(getActivity(), 5, 9);
    }

    @Override
    public final void onStatusClicked(ChatMessage selectedMessage) {
        LongSparseArray<ChatMessage> selectedData = new LongSparseArray<>();
        selectedData.put(selectedMessage.sequence, selectedMessage);
        showDeleteDialog(selectedData, false);
    }

    @Override
    public final void onLocationPicked(String caption, double lat, double lng) {
        showFragment(LocationPickerFragment.newInstance(caption, lat, lng));
    }

    @Override
    public final void onPeerClicked(ContactEntity peer) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).openFragment(ContactFragment2.newInstance(true, peer), "");
        } else {
            Main.logger.showMessage("you need handle other activity");
        }
    }

    @Override
    public final void onTextAction(String selectedGroup, int selectedPos) {
        if (messages == null || messages.size() == 0) return;
        if (conversation != null && conversation.placeholder) {
            ArrayList<ChatMessage> orderedList = new ArrayList<>();
            for (int i = 0; i < messages.size(); i++) {
                switch (selectedPos) {
                    case 2:
                        switch (messages.get(i).message.msgType) {
                            case AUDIO:
                                orderedList.add(messages.get(i).message);
                                break;
                        }

                        break;
                    case 1:
                        switch (messages.get(i).message.msgType) {
                            case FILE:
                                try {
                                    if (MimeUtils.isAudio(MsgBody.ADAPTER.decode(messages.get(i).message.bodyBytes).fileMsg.mimeType)) {
                                        orderedList.add(messages.get(i).message);
                                    }
                                } catch (IOException e) {
                                    // a file message that cannot be decoded is left out of the playlist
                                }
                                break;
                        }
                        break;
                }


            }
            MusicPlayer musicPlayer = MusicPlayer.getInstance();
            // Playback starts at the first matching message, in list order.
            if (orderedList.size() != 0)
                musicPlayer.playPlaylist(orderedList.get(0).messageId, orderedList, selectedGroup, selectedPos);
        }
    }

    @Override
    public final void onForwardClicked(ForwardInfo forward) {
        if (forward.author.channel != null) {
            Long forwardedFromDialogId = forward.origin.timeline.channel.BID;
            Long messageId = forward.origin.seq;
            if (listener != null) {
                listener.onContactSelected(forwardedFromDialogId, messageId);
            }
        } else if (!forward.author.user.IID.equals(UserAccount.getInstance().myContact.userId)) {
            ContactManager.getInstance().loadContact(forward.author.user.IID, new ForwardCallback(this, forward));
        }
    }

    /**
     * Every file is sent with its own sending id and the current time, and all of them carry the
     * same replyInfo. If any send throws, the remaining paths are skipped and the reply state is
     * kept.
     */
    private void addFiles(ArrayList<String> paths) {
        try {
            for (String path : paths) {
                File fileDescriptor = new File(path);
                conversation.service.sendFile(path, FileUtils.getFileLength(path), FileUtils.getFileExtension(path), fileDescriptor.getName(), conversationId, replyInfo, SendingIdGenerator.getInstance().nextId(), System.currentTimeMillis(), null, false);
            }
            clearReplyState();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * All items share the current replyInfo, which is cleared only once the whole list has been
     * sent.
     */
    final void addGalleryItems(List<Photo> items, boolean hd) {
        for (Photo galleryItemModel : items) {
            ImageSize size;
            // Without a thumbnail, the size is read from the file as a video.
            if (galleryItemModel.thumbnail != null) {
                size = new ImageSize(galleryItemModel.thumbnail.getWidth(), galleryItemModel.thumbnail.getHeight());
            } else {
                size = ImageSize.readVideoSize(galleryItemModel.path);
            }

            long fileSize;

            if (galleryItemModel.transcode == null) {
                File file = new File(galleryItemModel.path);
                if (file.exists()) {
                    fileSize = file.length();
                } else {
                    fileSize = 0;
                }
            } else {
                // With a transcode, the size is the estimate times 1000, so an estimate of 250
                // gives 250000. Without a transcode, a missing file gives 0.
                fileSize = galleryItemModel.transcode.estimatedSize() * 1000L;
            }

            conversation.service.sendImage(galleryItemModel.path, size.width,
                    size.height, galleryItemModel.caption,
                    fileSize, getVideoDuration(galleryItemModel),
                    conversationId, replyInfo, SendingIdGenerator.getInstance().nextId(),
                    System.currentTimeMillis(), null, hd, false, galleryItemModel.transcode);
        }
        clearReplyState();
    }

    /**
     * Returns the duration in whole seconds. The metadata value is in milliseconds, so "125400"
     * gives 125. A null value makes parseLong throw NumberFormatException, which is an
     * IllegalArgumentException, so files without a duration give 0.
     */
    private static long getVideoDuration(Photo model) {
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(model.path);
            return Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        } catch (IllegalArgumentException e){
            String path = "";
            if (model !=null)
                path = model.path;
            Main.logger.reportException(new IllegalArgumentException(e.getMessage()+" AND galleryItemModel "+model +" and path:" +path));
        }


        return 0;

    }

    /**
     * The "delete for everyone" box starts checked. When it is checked, deleteMessages gets false
     * as its third argument; when it is unchecked, it gets true.
     */
    public final void showDeleteDialog(LongSparseArray<ChatMessage> selectedData, boolean switchState) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_check_box, null);
        final TextView checkBoxTextView = (TextView) dialogView.findViewById(R.id.alert_dialog_check_box_text_view);
        final AppCompatCheckBox checkBox = (AppCompatCheckBox) dialogView.findViewById(R.id.alert_dialog_check_box_check);
        checkBox.setChecked(true);
        checkBoxTextView.setText(getString(R.string.conversation_delete_for_everyone));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
        builder.setTitle(getString(R.string.conversation_message));
        builder.setMessage(getString(R.string.conversation_delete_message_dialog));
        builder.setPositiveButton(R.string.group_delete_upper_case, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked()) {
                    deleteMessages(selectedData, switchState, false);
                } else {
                    deleteMessages(selectedData, switchState, true);
                }
            }
        });
        builder.setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // If any selected message fails canEdit, the box is unchecked and hidden, so the third
        // argument is always true. An empty selection leaves the box shown.
        boolean isEdit = true;
        for (int i = 0; i < selectedData.size(); i++) {
            if (!canEdit(selectedData.valueAt(i))) {
                isEdit = false;
            }
        }
        if (!isEdit) {
            checkBox.setChecked(false);
            checkBox.setVisibility(View.GONE);
            checkBoxTextView.setVisibility(View.GONE);
        }
        builder.setView(dialogView);
        builder.show();
    }

    @Override
    public final void onMessageStatusChanged(SortableMessage sortableMessage, Status status) {
        // Placeholder conversations, uploading messages and the user's own messages still in
        // SENDING get no menu.
        if (conversation.placeholder) return;

        if (status == Status.UPLOADING || (sortableMessage.message.senderId == UserAccount.getInstance().myContact.userId.longValue() && status == Status.SENDING))
            return;
        ArrayList<Pair<Integer, String>> options = new ArrayList<>();
        options.add(new Pair<>(0, getString(R.string.gallery_delete)));

        // Copy needs a text, no securityBytes, and a conversation that is not a private channel
        // the user cannot write to.
        if ((conversation.type != Conversation.ConversationType.CHANNEL || !conversation.board.isPrivate() || conversation.board.canWrite()) && sortableMessage.message.text != null && sortableMessage.message.securityBytes == null)
            options.add(new Pair<>(1, getString(R.string.conversation_copy)));
        // Forward is also withheld while exchangeStatus is EXCHANGED_REMOTE.
        if (sortableMessage.message.msgType != MsgType.GROUPTALKING
                && sortableMessage.message.msgType != MsgType.SECRET
                && sortableMessage.message.msgType != MsgType.UNKNOWN
                && (conversation.type != Conversation.ConversationType.CHANNEL || !conversation.board.isPrivate() || conversation.board.canWrite()) &&
                status != Status.FAILED && status != Status.UPLOAD_FAILED && status != Status.UPLOADING && sortableMessage.message.securityBytes == null && (exchangeStatus != KeyExchangeManager.ExchangeStatus.EXCHANGED_REMOTE))
            options.add(new Pair<>(2, getString(R.string.gallery_forward)));
        if ((conversation.type != Conversation.ConversationType.CHANNEL || conversation.board.canWrite()) && status != Status.FAILED && status != Status.UPLOAD_FAILED && status != Status.UPLOADING && (exchangeStatus != KeyExchangeManager.ExchangeStatus.EXCHANGED_REMOTE))
            options.add(new Pair<>(3, getString(R.string.conversation_reply)));
        // Resend is offered only for failed messages while the key exchange is IDLE, and for
        // secure messages only when they are TEXT.
        if ((status == Status.FAILED || status == Status.UPLOAD_FAILED) && (exchangeStatus == KeyExchangeManager.ExchangeStatus.IDLE) && (sortableMessage.message.securityBytes == null || (sortableMessage.message.msgType == MsgType.TEXT)))
            options.add(new Pair<>(4, getString(R.string.gallery_resend)));
        // Edit also requires that the message is not forwarded, has rank 1, 2, 3 or 8, and was
        // sent by the user or sits in a channel where the user is admin.
        if ((canEdit(sortableMessage.message) && sortableMessage.message.forwardBytes == null && (sortableMessage.rank == 1 || sortableMessage.rank == 2 || sortableMessage.rank == 3 || sortableMessage.rank == 8)) && (sortableMessage.message.senderId == UserAccount.getInstance().myContact.userId.longValue() || (conversation.type == Conversation.ConversationType.CHANNEL && conversation.board.isAdmin())) && status != Status.FAILED && status != Status.UPLOAD_FAILED && status != Status.UPLOADING)

            options.add(new Pair<>(5, getString(R.string.profile_edit)));

        String[] groupTitles = new String[options.size()];

        for (int i = 0; i < options.size(); i++)
            groupTitles[i] = options.get(i).second;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.AppCompatAlertDialogStyleInfo);
        builder.setTitle(R.string.conversation_message);
        builder.setItems(groupTitles, (dialog, which1) -> {
            switch (options.get(which1).first) {
                case 0:
                    onStatusClicked(sortableMessage.message);
                    break;
                case 1:
                    ClipboardUtil.copyToClipboard(getActivity(), sortableMessage.message.text);
                    break;
                case 2:
                    ChatRowHolder.SelectionState.put(sortableMessage.message.sequence, sortableMessage.message);
                    startForward();
                    break;
                case 3:
                    // Old reply and edit state are cleared before replyInfo is assigned, so the
                    // new reply is not wiped.
                    clearReplyState();
                    clearEditState();
                    replyInfo = new ReplyInfo(sortableMessage.message.sequence, sortableMessage.message.senderId, sortableMessage.message.msgType, sortableMessage.message.getPreviewText());
                    clearForwardState();
                    startReply(replyInfo);
                    break;
                case 4:
                    MessageRepository.getInstance();
                    MessageRepository.dispatchStoredMessage(sortableMessage.message, conversation.getTarget(), conversation.service);
                    break;
                case 5:
                    clearReplyState();
                    clearForwardState();
                    clearEditState();
                    startEdit(conversation.getId(), sortableMessage.message);
                    break;
                default:
                    break;
            }
        });
        builder.show();
    }

    /**
     * Only group and channel messages can be edited, so CHAT conversations always get false.
     */
    private boolean canEdit(ChatMessage message) {
        if (conversation.type == Conversation.ConversationType.GROUP || conversation.type == Conversation.ConversationType.CHANNEL) {
            // The limit is 3 × 3,600,000 = 10,800,000 ms, and a message exactly three hours old
            // still passes.
            boolean isTimeValid = ((System.currentTimeMillis() - message.timestamp.longValue() <= DateUtils.HOUR_IN_MILLIS * 3) ? true : false);
            boolean isAuthorValid = ((message.senderId == UserAccount.getInstance().myContact.userId.longValue() || conversation.board.isAdmin()) ? true : false);
            boolean isValidStatus = ((message.status == Status.SENT || message.status == Status.SEEN || message.status == Status.DELIVERED || message.status == Status.RECEIVED) ? true : false);

            if (isTimeValid && isAuthorValid && isValidStatus) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    static final class KeyboardState {
        public static final int ADD = 1;
        public static final int KEYBOARD = 2;
        public static final int LOADED = 3;
        public static final int EXTRA = 4;
        private static final int[] VALUES = new int[]{ADD, KEYBOARD, LOADED, EXTRA};

        /**
         * Returns a copy, so callers cannot change the shared array.
         */
        public static int[] getValues() {
            return VALUES.clone();
        }

    }

    public static final class ChatMode {

        public static final int ONE = 1;
        public static final int DOWN = 2;
        private static final int[] VALUES =
                new int[]{
                        ONE,
                        DOWN
                };

        public static int[] getValues() {
            return VALUES.clone();
        }
    }

    public static final class DisplayMode {

        public static final int ADD = 1;
        public static final int PHASE_TWO = 2;
        public static final int APPEND = 3;
        private static final int[] VALUES =
                new int[]{
                        ADD,
                        PHASE_TWO,
                        APPEND
                };


    }

    /**
     * Callbacks to the host for opening a forwarded source, opening a conversation and handling
     * forward actions.
     */
    public interface ChatListener {
        void onContactSelected(Long forwardedFromDialogId, Long messageId);

        void onConversationOpened(Long conversationId, Conversation.ConversationType type);

        void onActionSelected(ForwardData data);
    }
}
