/*
 * Runs one conversation screen, either a one-to-one chat or a group or channel board, chosen by
 * the "componentType" argument that the two factory methods write and onCreate reads back.
 * onViewCreated binds the views, builds ChatMessageAdapter over the shared messages list and
 * starts a load through fetchMessages or loadMessages. Loaded pages reach onMessagesLoaded, which
 * turns them into rows with buildMessageRows and inserts them on the main thread with
 * prependMessages. EventBus handlers, several on background threads, patch that same list under
 * chatLock and the conversationObserver latch and post view work to Main.mainHandler. Reply,
 * forward and edit previews all sit at child index 2 of the bottom bar.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.filepicker.FilePickerFragment;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.gallery.browser.SharedMediaFragment2;
import com.pelratia.bisphoneplus.gallery.picker.MediaPickerFragment;
import com.pelratia.bisphoneplus.location.LocationPickerFragment;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.CountingLatch;
import com.pelratia.bisphoneplus.model.GroupParcel;
import com.pelratia.bisphoneplus.model.SendingIdGenerator;
import com.pelratia.bisphoneplus.model.ShareIntentData;
import com.pelratia.bisphoneplus.model.SortableMessage;
import com.pelratia.bisphoneplus.storage.StorageAccess;
import com.pelratia.bisphoneplus.ui.FlaggedFragment;
import com.pelratia.bisphoneplus.ui.component.ChatToolbar;
import com.pelratia.bisphoneplus.ui.component.CustomToolbar;
import com.pelratia.bisphoneplus.ui.component.RecordCustomView;
import com.pelratia.bisphoneplus.ui.component.SizeNotifierFrameLayout;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.ChatRowHolder;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.EmojiStickerFragment;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardData;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.FileUtils;
import com.pelratia.bisphoneplus.util.KeyboardPaddingHelper;
import com.crashlytics.android.answers.ContentViewEvent;
import core.bord.type.BoardType;
import core.comn.type.GroupTalking;
import core.comn.type.ReplyInfo;
import core.comn.type.SendingStatus;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import android.support.design.widget.CoordinatorLayout;
import com.pelratia.bisphoneplus.concurrent.ChatOpenedEvent;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.core.ConvUtils;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.MentionParser;
import com.pelratia.bisphoneplus.messaging.KeyExchangeManager;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.model.Conversation2.ConversationType;
import com.pelratia.bisphoneplus.notification.NotificationGenerator;
import com.pelratia.bisphoneplus.util.Animations;
import com.pelratia.bisphoneplus.util.FitBitmapDrawable;
import com.pelratia.bisphoneplus.util.persiancalendar.ViewBackgroundUtils;
import com.pelratia.bisphoneplus.ui.i.SendQueueManager;
import com.pelratia.bisphoneplus.ui.i.TimedSendEntry;
import core.conv.type.ConvRelation;
import core.conv.type.DFFieldParams;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import com.pelratia.bisphoneplus.audioManager.MusicPlayer;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.BoardSubscriberManager;
import com.pelratia.bisphoneplus.messaging.CallManager;
import com.pelratia.bisphoneplus.messaging.DraftSendTask;
import com.pelratia.bisphoneplus.messaging.GroupDraftTask;
import com.pelratia.bisphoneplus.messaging.MessageSender;
import com.pelratia.bisphoneplus.database.store.BoardDao;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.util.TimeFormatter;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.discovery.DiscoveryMainFragment;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.StickerMarketFragment;
import com.pelratia.bisphoneplus.voip.CallManager2;
import core.bord.type.SubscriberRole;
import core.comn.type.MsgType;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.messaging.ChannelMsgsHandler;
import com.pelratia.bisphoneplus.messaging.GroupMsgsHandler;
import com.pelratia.bisphoneplus.messaging.ConversationMessagesTask;
import com.pelratia.bisphoneplus.contact.entity.ConversationData;
import com.pelratia.bisphoneplus.model.ItemIndex;
import com.pelratia.bisphoneplus.model.ScrollPosition;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.BaseChatViewHolder;
import core.bord.func.FlashbackMsgTL;
import core.bord.func.RetrieveLastMsgTL;
import core.bord.func.RetrieveMsgTL;
import core.bord.type.TLQuery;
import core.comn.type.Channel;
import core.comn.type.FirstChannel;
import core.comn.type.ForwardInfo;
import core.stat.type.MessageRef;
import java.util.HashMap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.messaging.GalleryLoader;
import com.pelratia.bisphoneplus.model.AlertMessage;
import com.pelratia.bisphoneplus.ui.group.GroupViewMembersFragment;
import com.pelratia.bisphoneplus.util.PermissionUtils;
import core.comn.type.MsgBody;
import java.io.IOException;
import android.media.MediaMetadataRetriever;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.format.DateUtils;
import android.util.Pair;
import com.pelratia.bisphoneplus.common.ImageSize;
import com.pelratia.bisphoneplus.messaging.MimeUtils;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage.Status;
import com.pelratia.bisphoneplus.model.SelectionStats;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactFragment2;
import com.pelratia.bisphoneplus.util.ClipboardUtil;
import java.io.File;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import com.pelratia.bisphoneplus.concurrent.IndexedTimestamp;
import com.pelratia.bisphoneplus.concurrent.KeyHolder;
import com.pelratia.bisphoneplus.concurrent.NullableFlag;
import com.pelratia.bisphoneplus.concurrent.OptionalFlags;
import com.pelratia.bisphoneplus.concurrent.ResultHolder;
import com.pelratia.bisphoneplus.concurrent.TimestampedText;
import com.pelratia.bisphoneplus.logger.NonFatal;
import com.crashlytics.android.Crashlytics;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.view.KeyEvent;
import com.pelratia.bisphoneplus.concurrent.IndexedCounter;
import com.pelratia.bisphoneplus.concurrent.IndexedValue;
import com.pelratia.bisphoneplus.concurrent.ItemListWithId;
import com.pelratia.bisphoneplus.concurrent.ItemWithId;
import com.pelratia.bisphoneplus.concurrent.MessageEnvelope;
import com.pelratia.bisphoneplus.concurrent.NamedLong;
import com.pelratia.bisphoneplus.concurrent.SeqStats;
import com.pelratia.bisphoneplus.messaging.ChatMessagesLookupTask;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.google.android.gms.maps.model.LatLng;
import core.conv.type.SecurityInfo;
import core.stat.type.MessageStatBySeq;
import java.util.Map;
import com.pelratia.bisphoneplus.messaging.GetMessageChangePermissionTask;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardTarget;

/**
 * Besides being the screen, the fragment is the listener for its pickers, panels, recorder and
 * chat rows, so those child components report picks, sends and row taps straight into the methods
 * below. Because of that, every callback can arrive while a preview, an edit or a selection is
 * active, and each send path clears the reply preview itself.
 */
public final class ChatFragment extends FlaggedFragment implements TextWatcher, View.OnClickListener,
        Animation.AnimationListener, FilePickerFragment.FilePickerInteraction,
        MediaPickerFragment.PickerResultInteraction, SharedMediaFragment2.SharedMediaListener,
        LocationPickerFragment.OnLocationPickedListener, RecordCustomView.RecordListener,
        ChatRowHolder.Listener, ExtraOptionsFragment.ExtraOptionsListener, EmojiStickerFragment.EmojiStickerListener {
     SizeNotifierFrameLayout panelContainer;
     EditText messageInput;
    /**
     * Shown instead of the send button only while an edit is in progress; onClick reads a tap on
     * it as confirming the edit, and clearEditState hides it again.
     */
    ImageView editButton;
     View attachmentsView;
     private ExtraOptionsFragment extraOptionsFragment;
     private CustomToolbar actionModeToolbar;
     ChatToolbar chatToolbar;
     RecyclerView messageList;
     WrapContentLinearLayoutManager layoutManager;
    /**
     * Null until onViewCreated builds it, which is why several event handlers return early when it
     * is missing. Its items field points at the same list object as messages, not a copy.
     */
    ChatMessageAdapter messageAdapter;
     private ImageView scrollDownButton;
     ProgressBar progressBar;
     ProgressBar editProgressBar;
     ImageView sendButton;
     RecordCustomView recordView;
     View emptyText;
    FloatingActionButton floatingButton;
    /**
     * Only ever set to true, in onViewCreated when the chat has no synced item. While true,
     * fetchMessages drops any direction 1 load whose start sequence is not the conversation's
     * thread id and runs its completion at once.
     */
    boolean hasPendingNewer;
    /**
     * isEditing and editingMessage describe the message being edited; clearEditState resets both,
     * clears the input and removes the edit preview at bottom bar index 2.
     */
    boolean isEditing;
     ChatMessage editingMessage;
    /**
     * Releases the orientation lock that onRecordStart sets, after a 500 ms delay; both the cancel
     * and the saved path of a recording call it, so a lock never outlives the recording.
     */
    private void unlockOrientation() {
        Main.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The task runs after a delay, so getActivity() may be null by then; in that case it does
                // nothing.
                if (getActivity() == null)
                    return;
                getActivity().
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }, 500);
    }
    // Keeps the screen orientation fixed while a voice message is being recorded.
    @Override
    public void onRecordStart() {
        // Publishes AUDIO_SENDING through the conversation before the lock; onRecordCancelled and
        // onRecordSaved both end that state with CANCELED_AUDIO.
        conversation.updateSendingStatus(SendingStatus.AUDIO_SENDING);
        // The lock uses the display rotation within the current orientation, so the locked
        // orientation matches what is on screen. For example, landscape with ROTATION_270 locks to
        // reverse landscape, while portrait with ROTATION_90 locks to reverse portrait.
        int rotation = ((WindowManager)getActivity().getSystemService(Context. WINDOW_SERVICE)).getDefaultDisplay().
                getRotation();
        int screenOrientation = getActivity().getResources().getConfiguration().orientation;
        final int requestedOrientation;

        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            switch(rotation) {
                case Surface.ROTATION_180:
                case Surface.ROTATION_270:
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        } else {
            // In portrait, ROTATION_0 and ROTATION_270 map to portrait and ROTATION_90 and
            // ROTATION_180 to reverse portrait; getRotation returns one of these four constants.
            switch(rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_270:
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                case Surface.ROTATION_180:
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }
        getActivity().setRequestedOrientation(requestedOrientation);
    }
    /**
     * Ends the recording state and releases the orientation lock; nothing is sent and the reply
     * preview stays.
     */
    @Override
    public void onRecordCancelled() {
        conversation.updateSendingStatus(SendingStatus.CANCELED_AUDIO);
        unlockOrientation();
    }
    /**
     * Sends the saved recording with its byte length and duration read through FileUtils, a fresh
     * id from SendingIdGenerator, the current time and the current reply, if any.
     */
    @Override
    public void onRecordSaved(String path) {
        try {
            conversation.service.sendAudio(
                    path,
                    FileUtils.getFileLength(path),
                    FileUtils.getAudioDuration(path),
                    conversationId,
                    replyInfo,
                    SendingIdGenerator.getInstance().nextId(), System.currentTimeMillis(), null, false);
            // CANCELED_AUDIO is published after a successful send too, which ends the recording
            // state; the reply preview is cleared only when the send call did not throw.
            conversation.updateSendingStatus(SendingStatus.CANCELED_AUDIO);
            clearReplyState();
        } catch (FileNotFoundException e) {
            Main.logger.error(e);
        }
        // Runs on both the success and the FileNotFoundException path, so the orientation is
        // released after every save.
        unlockOrientation();
    }
     /**
      * Last value of conversation.getUsernameOrId() that updateToolbar loaded an avatar for; a
      * different value triggers a new avatar load.
      */
     private String lastTitle;
    /**
     * Despite the name, these constants are mostly operation codes for notifyAdapter: ADD means
     * changed, KEYBOARD removed, LOADED inserted and EXTRA a full refresh. LOADED, value 3, also
     * serves as the initial layoutMode and as the value closeInputPanel sets.
     */
    static final class KeyboardState {
        public static final int  ADD = 1;
        public static final int  KEYBOARD = 2;
        public static final int  LOADED = 3;
        public static final int  EXTRA = 4;
        private static final int[] VALUES = {ADD, KEYBOARD, LOADED, EXTRA};
        /**
         * Returns a copy so callers cannot change the shared constant array.
         */
        public static int[] getValues() {
            return VALUES.clone();
        }

        protected KeyboardState() {
        }
    }

    /**
     * Values for displayMode: fetchMessages always sets APPEND, onViewCreated sets ADD for an
     * unsynced chat, onResume reloads when the mode is not APPEND, and onMessageReceivedEvent
     * ignores events while it is PHASE_TWO.
     */
    public static final class DisplayMode {
        public static final int  ADD = 1;
        public static final int  PHASE_TWO = 2;
        public static final int  APPEND = 3;
        private static final int[] VALUES = {ADD, PHASE_TWO, APPEND};

        protected DisplayMode() {
        }
    }
    /**
     * Values for mediaMode, not for the chatMode field: ONE is the default and DOWN marks a board
     * opened in placeholder mode, which changes what onMediaClicked hands to the shared media
     * viewer.
     */
    public static final class ChatMode {
        public static final int  ONE = 1;
        public static final int  DOWN = 2;
        private static final int[] VALUES = {ONE, DOWN};
        public static int[] getValues() {
            return VALUES.clone();
        }

        protected ChatMode() {
        }
    }

     private KeyboardPaddingHelper keyboardHelper;
    private MenuItem menuCopy;
     View rootView;
     int displayMode;

     LinearLayout bottomBar;
     private ShareIntentData shareIntentData;
     /**
      * Host activity callbacks, set in onAttach and cleared in onDetach; also handed to the chat
      * toolbar, so code running after detach finds null here.
      */
     ChatListener listener;
    private String draftText;
    private String currentQuery;

    /**
     * The hosting context must implement this interface; onAttach throws a RuntimeException
     * otherwise.
     */
    public interface ChatListener {
         void onConversationOpened(Long conversationId, Conversation2.ConversationType type);
         void onContactSelected(Long userId, Long conversationId);

        void onActionSelected(ForwardData forwardData);
    }
    protected InputMethodManager inputMethodManager;
    private final int maxTextLength = 40, maxSelection = 2, maxRecording = 10;
    /**
     * Not a ChatMode value: holds the list index of the date row named by dateHeader, which
     * prependMessages and removeMessages shift or recompute as rows move.
     */
    int chatMode;
    private Long talkingRoomId;
    private GroupTalking groupTalking;

    private MenuItem deleteItem, forwardItem, copyItem;
    /**
     * Read from the "componentId" argument; for a chat onCreate also uses it as the userId of a
     * contact built when none was passed.
     */
    long conversationId;
    Conversation2.ConversationType conversationType;
     Conversation2 conversation;
    /**
     * Sequence the floating button jumps to; the jump code in onClick clears it, together with
     * firstSequence, once the scroll is issued.
     */
    Long lastSequence;
    /**
     * Set just before permission request code 14 is issued; onRequestPermissionsResult acts on a
     * grant only while this is set, then clears it.
     */
    boolean awaitingPermission = false;
    private AnimationSet hideAnimation,
            showAnimation;
    private AlphaAnimation fadeIn,
            fadeOut;
     /**
      * Which input panel occupies the bottom: 1 is the emoji and sticker panel, 2 the extra
      * options panel, 0 is set by hideStickerPanel and 3 by closeInputPanel. onClick and
      * positionFab branch on these values.
      */
     int layoutMode = KeyboardState.LOADED;
    /**
     * Holds a ChatMode value; onCreate switches it to DOWN for a board in placeholder mode.
     */
    private int mediaMode;

    private TextView titleView;
    private TextView emptyStateView,
            joinHintView,
            deleteButton,
            blockedTextView;
    private TextView lockedView;
    private TextView blockedView;
    private RelativeLayout bottomBannerLayout;
    private RelativeLayout extraLayout;
    private View textingView, secretConfirmView, secretWaitingView;
    boolean isEditChat = false;
    boolean isFragmentPopped = false;
    int lastTextLength = 0, lastCursorPosition = 0;
    /**
     * pendingText is the date text of the topmost date row, while dateHeader names a newer one at
     * index chatMode; hideFab and a list rebuild in onMessagesLoaded clear both.
     */
    String pendingText;
    String pendingPath;
    ImageView recordButton;
    /**
     * Non-null while a reply preview is shown; each send path passes it along and then calls
     * clearReplyState, which removes the preview at index 2.
     */
    ReplyInfo replyInfo = null;
    Long firstSequence;
    /**
     * The adapter's items point at this same list, so rows are added and removed here directly and
     * indexes into it are adapter positions; each change needs a matching adapter notification.
     */
    List<SortableMessage> messages;
    private boolean forwarding = false;
    boolean isFirstLoad = true;
    private boolean viewsReady = false;
    /**
     * Fair lock held while shared content is dispatched; since shareIntentData is cleared before
     * release, a second run of loader finds nothing to send.
     */
    ReentrantLock lock = new ReentrantLock(true);
    // Hands content shared from another app to the matching send path.
     final Callback2<Void> loader = new Callback2<Void>() {

        // Runs both as the completion callback of the first page load in onViewCreated and
        // directly from setShareModel; with no pending share it returns at once.
        @Override
        public void onResult(Void value) {
            lock.lock();
            try {
                if (shareIntentData == null)
                    return;
                // The share action selects the branch and the MIME type stored in subtitle selects
                // the send path: text, images, videos or plain files.
                switch (shareIntentData.title) {
                    case Intent.ACTION_SEND_MULTIPLE:
                        // A multi-item share follows the MIME prefix of the whole share; images go
                        // out as photos at once, videos through addGalleryItems, and anything else
                        // as files.
                        if (shareIntentData.subtitle.startsWith("image/") || shareIntentData.subtitle.startsWith("video/")) {
                            ArrayList<Uri> loadList = shareIntentData.intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                            if (loadList != null) {
                                List<Photo> photoList = new ArrayList<>();
                                String path;
                                for (Uri uri : loadList)
                                    if ((path = sharedPath(uri)) != null)
                                        photoList.add(new Photo(0, path, System.currentTimeMillis()));
                                if (shareIntentData.subtitle.startsWith("image/"))
                                    sendGalleryItems(photoList, false);
                                else if (shareIntentData.subtitle.startsWith("video/"))
                                    addGalleryItems(photoList, false);
                            }
                        } else {
                            ArrayList<Uri> sharedUris = shareIntentData.intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                            if (sharedUris != null) {
                                ArrayList<String> loadList = new ArrayList<>();
                                String path;
                                for (Uri uri : sharedUris) {
                                    // Uris that resolve to no path, or to a path inside the app's
                                    // own data directory, are dropped from the list.
                                    if ((path = sharedPath(uri)) != null)
                                        loadList.add(path);
                                }
                                addFiles(loadList);
                            }
                        }
                        break;
                    case Intent.ACTION_SEND:
                        if ("text/plain".equals(shareIntentData.subtitle)) {
                            String sharedText = shareIntentData.intent.getStringExtra(Intent.EXTRA_TEXT);
                            // A missing EXTRA_TEXT becomes an empty string, so sendTextMessage always
                            // receives a non-null value.
                            if (sharedText == null)
                                sharedText = "";
                            sendTextMessage(sharedText);
                        } else if (shareIntentData.subtitle.startsWith("image/")) {
                            // A single image keeps a null path when sharedPath rejects it;
                            // sendGalleryItems skips photos without a path, so nothing is sent
                            // then.
                            Uri uri = shareIntentData.intent.getParcelableExtra(Intent.EXTRA_STREAM);
                            if (uri != null) {
                                List<Photo> photoList = new ArrayList<>();
                                photoList.add(new Photo(0, sharedPath(uri), System.currentTimeMillis()));
                                sendGalleryItems(photoList, false);
                            }
                        } else if (shareIntentData.subtitle.startsWith("video/")) {
                            Uri uri = shareIntentData.intent.getParcelableExtra(Intent.EXTRA_STREAM);
                            String path;
                            if (uri != null && (path = sharedPath(uri)) != null) {
                                List<Photo> photoList = new ArrayList<>();
                                photoList.add(new Photo(0, path, System.currentTimeMillis()));
                                addGalleryItems(photoList, false);
                            }
                        } else {
                            Uri uri = shareIntentData.intent.getParcelableExtra(Intent.EXTRA_STREAM);
                            if (uri != null) {
                                ArrayList<String> loadList = new ArrayList<>();
                                String path = sharedPath(uri);
                                loadList.add(path);
                                addFiles(loadList);
                            }
                        }
                        break;
                }
                // Cleared inside the lock, so a later call finds nothing to send.
                shareIntentData = null;
            } finally {
                lock.unlock();
            }

        }
    };
    /**
     * Forward payload from the "forwardEntity" argument; onViewCreated shows it once through
     * setForwardData and then sets this to null.
     */
    private ForwardData forwardEntity;
     /**
      * Fair lock taken by background event handlers, removeMessages and the jump code around reads
      * and writes of messages.
      */
     final ReentrantLock chatLock = new ReentrantLock(true);
    /**
     * Shared listener for the fade and spin animations built with this fragment in onViewCreated.
     * An ending alpha animation hides the action-mode toolbar; an ending spin either, with nothing
     * selected, spins the chat toolbar's icon from 45 to 90 degrees while fading it in over 90 ms,
     * or, with rows still selected, puts the close icon back.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation instanceof AlphaAnimation)
            actionModeToolbar.setVisibility(View.GONE);
        else {
            if (ChatRowHolder.selectedMessages.size() == 0) {
                RotateAnimation rotateAnimation = new RotateAnimation(
                        45, 90, RotateAnimation.RELATIVE_TO_SELF
                        , 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(90);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setStartOffset(0);

                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clears the rotation afterwards so the navigation button is left upright
                        // rather than at the animation's end angle.
                        View navigationButton = findNavigationButton(chatToolbar);
                        navigationButton.setRotation(0);
                        navigationButton.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setStartOffset(0);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setDuration(90);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(rotateAnimation);
                animationSet.addAnimation(alphaAnimation);

                chatToolbar.getToolbarNavigationIcon().clearAnimation();
                chatToolbar.getToolbarNavigationIcon().startAnimation(animationSet);
            } else
                actionModeToolbar.setNavigationIcon(R.drawable.ic_nav_close);
        }
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; all setup
     * arrives through the argument bundle.
     */
    public ChatFragment() {
    }

    /**
     * Builds arguments for a one-to-one chat. Only one of forward and share data is stored, the
     * forward taking precedence; "jumpSeq" is added only when a message id is given.
     */
    public static ChatFragment newChatInstance(long conversationId, ContactEntity businessEntity, ForwardData message, ShareIntentData shareIntentData, Long messageId) {
        ChatFragment fragment = new ChatFragment();

        Bundle arguments = new Bundle();
        if (message != null)
            arguments.putParcelable("forwardEntity", message);
        else if (shareIntentData != null)
            arguments.putParcelable("shareHandlerModel", shareIntentData);
        // These keys must match the ones read back in onCreate.
        arguments.putLong("componentId", conversationId);
        arguments.putParcelable("contact", businessEntity);
        arguments.putInt("componentType", Conversation2.ConversationType.CHAT.ordinal());
        if (messageId != null)
            arguments.putLong("jumpSeq", messageId);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Builds arguments for a group or channel. "viewMode" is true exactly when a GroupParcel is
     * passed, and onCreate turns it into conversation.placeholder with the parcel kept as
     * conversation.defaults; any board type other than GROUP is stored as CHANNEL.
     */
    public static ChatFragment newBoardChatInstance(long conversationId, BoardType boardType, GroupParcel businessEntity, ForwardData message, ShareIntentData shareIntentData, boolean openFromChatFragment, boolean openFromDiscovery, Long messageId) {
        ChatFragment fragment = new ChatFragment();
        Bundle arguments = new Bundle();
        if (message != null)
            arguments.putParcelable("forwardEntity", message);
        else if (shareIntentData != null)
            arguments.putParcelable("shareHandlerModel", shareIntentData);

        arguments.putLong("componentId", conversationId);
        arguments.putBoolean("openFromChatFragment", openFromChatFragment);
        arguments.putBoolean("openFromDiscovery", openFromDiscovery);
        arguments.putBoolean("viewMode", businessEntity != null);
        if (messageId != null)
            arguments.putLong("jumpSeq", messageId);
        if (businessEntity != null)
            arguments.putParcelable("boardInfoVM", businessEntity);
        arguments.putInt("componentType",
                boardType == BoardType.GROUP ?
                        Conversation2.ConversationType.GROUP.ordinal() :
                        Conversation2.ConversationType.CHANNEL.ordinal());
        fragment.setArguments(arguments);
        return fragment;
    }

     /**
      * Set from "openFromDiscovery"; onViewCreated then gives the app bar no status bar padding
      * and shows a back arrow.
      */
     public boolean fromSearch;
     public boolean openedFromChat;
     /**
      * While true, fetchMessages skips direction 0 loads and the jump button only scrolls to the
      * bottom; onMessagesLoaded sets and clears it depending on where the loaded rows end.
      */
     boolean hasPendingOlder;

    /**
     * Rebuilds the conversation model from the arguments: chats look up their ConversationItem,
     * boards their SubscriberInfo. The EventBus registration made here is undone in onStop and
     * renewed in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        conversation = new Conversation2();
        stats=new SelectionStats();
        mediaMode = ChatMode.ONE;

        ConversationItem conversationItem=null;
        SubscriberInfo conversationInfo=null;
        if (getArguments() != null) {
            // The type travels as an enum ordinal; a missing key reads as 0 and picks the first
            // constant.
            conversationType = Conversation2.ConversationType.values()[getArguments().getInt("componentType")];
            conversationId = getArguments().getLong("componentId", 0);

            if (getArguments().containsKey("forwardEntity")) {
                forwardEntity = getArguments().getParcelable("forwardEntity");
                forwarding = true;
            } else if (getArguments().containsKey("shareHandlerModel")) {
                shareIntentData = getArguments().getParcelable("shareHandlerModel");
            }
            // A jump target stored as cachedId makes onViewCreated and loadMessages start loading
            // around that message instead of at the end.
            if (getArguments().containsKey("jumpSeq"))
                conversation.cachedId = getArguments().getLong("jumpSeq");

            switch (conversationType) {
                case CHAT:
                    ContactEntity contact = getArguments().getParcelable("contact");
                    // Without a contact argument a minimal ContactEntity with the conversation id
                    // as userId and type 1 is built, so the cache always holds an entry for the
                    // peer.
                    if (contact != null) {
                        ContactManager.getInstance().updateContact(contact, true, null);
                    } else {
                        contact = new ContactEntity();
                        contact.userId = conversationId;
                        contact.type = 1;
                    }
                    conversationItem=ChatManager.getInstance().getMessage(conversationId);
                    // conversation.messages refers to the same sparse array, so names cached here
                    // are what forwardSelectedMessages reads by sender id.
                    contactCache.put(contact.userId, contact);
                    conversation.messages=contactCache;
                    break;
                case CHANNEL:
                case GROUP:
                    conversation.placeholder = getArguments().getBoolean("viewMode");
                    // openedFromChat takes "openFromChatFragment" and fromSearch takes
                    // "openFromDiscovery".
                    openedFromChat = getArguments().getBoolean("openFromChatFragment", false);
                    fromSearch = getArguments().getBoolean("openFromDiscovery", false);
                    conversationInfo=BoardManager.getInstance().getBoard(conversationId);
                    // In placeholder mode the parcel is kept as conversation.defaults and
                    // mediaMode switches to DOWN.
                    if (conversation.placeholder) {
                        mediaMode = ChatMode.DOWN;
                        conversation.defaults = getArguments().getParcelable("boardInfoVM");
                    }
                    break;

            }
        }
        // This runs even when getArguments() is null or no item was found, in which case null values are
        // passed.
        conversation.setConversation(conversationInfo, conversationItem);
        displayMode = DisplayMode.APPEND;

        // Sequences of message rows already in the list; buildMessageRows skips any incoming
        // message found here, and acknowledgements swap sending ids for server sequences in it.
        loadedMessageIds = new HashSet<>();
        // A quarter of the screen height in pixels, for example 480 on a 1920-pixel display;
        // hideFab and a list rebuild set it to 0.
        pendingCount = AppUtils.getDisplayMetrics(getActivity()).heightPixels / 4;

        // Logs one content-view event per conversation type; other types log nothing.
        switch (conversation.type) {
            case CHAT:
                com.crashlytics.android.answers.Answers.getInstance().logContentView(new ContentViewEvent().putContentName("ConversationChatFragment"));
                break;
            case GROUP:
                com.crashlytics.android.answers.Answers.getInstance().logContentView(new ContentViewEvent().putContentName("GroupChatFragment"));
                break;
            case CHANNEL:
                com.crashlytics.android.answers.Answers.getInstance().logContentView(new ContentViewEvent().putContentName("ChannelChatFragment"));
                break;
        }

    }
    /**
     * Last key-exchange status applied by setReplyMode; the option menu and the send path read it
     * to withhold forward and reply or to mark a forward anonymous.
     */
    int pendingState = KeyExchangeManager.ExchangeStatus.IDLE;
     /**
      * Counting latches shared with the event handlers: a handler acquires conversationObserver
      * before touching the list and releases it when its main-thread work ends, drains it on
      * interruption, and onViewCreated releases both latches once the view is wired.
      */
     final CountingLatch conversationObserver = new CountingLatch();
     final CountingLatch messageObserver = new CountingLatch();
    /**
     * Contacts keyed by user id, used for sender names in rows, replies and forwards;
     * onContactInfoChangedEvent only updates ids already present.
     */
    public LongSparseArray<ContactEntity> contactCache = new LongSparseArray<>();
     Set<Long> loadedMessageIds;
     int pendingCount;

    /**
     * Keeps one view for the fragment's lifetime: when rootView exists, the same view is returned
     * with the app bar height recomputed, and otherwise a fresh layout is inflated. onViewCreated
     * runs again on a returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The app bar is the toolbar height plus, above KitKat, the status bar height, which is
        // also its top padding; a 168-pixel toolbar and a 72-pixel status bar give 240 pixels.
        if (rootView != null) {
            AppBarLayout appBarLayout = (AppBarLayout) rootView.findViewById(R.id.fragment_chat_appBarLayout);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) appBarLayout.getLayoutParams();
            int actionBarHeight = (int) Main.appContext.getResources().getDimension(R.dimen.toolbar_height);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                actionBarHeight += AppUtils.getStatusBarHeight(getActivity());
                appBarLayout.setPadding(0, AppUtils.getStatusBarHeight(Main.appContext), 0, 0);
            }
            params.height = actionBarHeight;
            appBarLayout.setLayoutParams(params);
            chatToolbar.requestLayout();
            return rootView;
        } else {
            // These toolbars may already exist from an earlier view of this fragment, so they are
            // laid out again.
            if (chatToolbar != null)
                chatToolbar.requestLayout();
            if (actionModeToolbar != null) {
                actionModeToolbar.invalidate();
                actionModeToolbar.requestLayout();
            }
        }
        rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        return rootView;
    }
    public boolean showBack;
    FloatingActionButton fab;
    private TextView numberOfImages;
    private RelativeLayout channelFooter;
    private KeyboardPaddingHelper keyboardPaddingHelper;
    private MessageScrollListener scrollListener;
    private BackStackListener backStackListener;
    private LayoutChangeListener layoutChangeListener;


    /**
     * Every panel is reset first and texting is shown, so each state ends with exactly one bottom
     * panel visible. Nothing happens when isAdded() returns false.
     */
    private void setReplyMode(int pendingState) {
        if (!isAdded()) {
            return;
        }

        //reset
        secretConfirmView.setVisibility(View.GONE);
        secretWaitingView.setVisibility(View.GONE);
        lockedView.setVisibility(View.GONE);
        blockedView.setVisibility(View.GONE);
        textingView.setVisibility(View.VISIBLE);
        this.pendingState = pendingState;

        // The toolbar menu may not hold the lock item yet; the bottom views are still reset before
        // this return.
        MenuItem lockItem = chatToolbar.getMenu().findItem(R.id.menu_chat_secret_chat);
        if (lockItem == null) return;
        // IDLE, also set by handleConversationParams when there are no field params, keeps the
        // texting view and shows the unlocked icon.
        switch (pendingState) {
            case KeyExchangeManager.ExchangeStatus.EXCHANGED:
                lockItem.setIcon(getResources().getDrawable(R.drawable.ic_secret_toolbar_lock));
                break;

            case KeyExchangeManager.ExchangeStatus.IDLE:
                lockItem.setIcon(getResources().getDrawable(R.drawable.ic_secret_toolbar_unlock));
                break;

            // The four pending or remote states replace the text input: AWAITING_FOLLOWER shows
            // the accept and decline view, AWAITING_FOLLOWER_SELF the waiting view with cancel,
            // EXCHANGED_REMOTE the locked notice and AWAITING_STARTER the blocked notice; onClick
            // handles their buttons.
            case KeyExchangeManager.ExchangeStatus.AWAITING_FOLLOWER:
                textingView.setVisibility(View.GONE);
                secretConfirmView.setVisibility(View.VISIBLE);

                lockItem.setIcon(getResources().getDrawable(R.drawable.ic_secret_toolbar_process));
                break;

            case KeyExchangeManager.ExchangeStatus.AWAITING_FOLLOWER_SELF:
                textingView.setVisibility(View.GONE);
                secretWaitingView.setVisibility(View.VISIBLE);

                lockItem.setIcon(getResources().getDrawable(R.drawable.ic_secret_toolbar_process));
                break;

            case KeyExchangeManager.ExchangeStatus.EXCHANGED_REMOTE:
                textingView.setVisibility(View.GONE);
                lockedView.setVisibility(View.VISIBLE);

                lockItem.setIcon(getResources().getDrawable(R.drawable.ic_secret_toolbar_lock_other));
                break;

            case KeyExchangeManager.ExchangeStatus.AWAITING_STARTER:
                textingView.setVisibility(View.GONE);
                blockedView.setVisibility(View.VISIBLE);

                lockItem.setIcon(getResources().getDrawable(R.drawable.ic_secret_toolbar_process));
                break;
        }
    }

    /**
     * Wires the new or reused view and, on a fresh start or when messages is null, starts the
     * first load. fromPause is true whenever a saved state bundle exists, which skips re-adding
     * the layout listener and skips the first load if rows are still held.
     */
    @Override
    public final void onViewCreated(View view, Bundle instate) {
        super.onViewCreated(view, instate);
        final boolean fromPause = instate != null;

        bottomBar = (LinearLayout) view.findViewById(R.id.fragment_chat_linear);
        panelContainer =
                (SizeNotifierFrameLayout) view.findViewById(R.id.fragment_chat_sizeNotifierFrameLayout);
        messageInput = (EditText) view.findViewById(R.id.fragment_chat_editText);
        sendButton = (ImageView) view.findViewById(R.id.fragment_chat_send);
        editButton = (ImageView) view.findViewById(R.id.fragment_chat_edit);
        editButton.setOnClickListener(this);
        recordButton = (ImageView) view.findViewById(R.id.fragment_chat_record);
        recordView = (RecordCustomView) view.findViewById(R.id.record_custom_view);
        recordView.setListener(this);
        recordView.setFragment(this);
        scrollDownButton = (ImageView) view.findViewById(R.id.fragment_chat_sticker);
        attachmentsView = view.findViewById(R.id.fragment_chat_extra);
        emptyStateView = (TextView) view.findViewById(R.id.fragment_chat_unblock);
        emptyStateView.setOnClickListener(this);
        joinHintView = (TextView) view.findViewById(R.id.fragment_chat_reopen);
        joinHintView.setOnClickListener(this);
        deleteButton = (TextView) view.findViewById(R.id.fragment_chat_delete);
        deleteButton.setOnClickListener(this);
        blockedTextView = (TextView) view.findViewById(R.id.fragment_chat_subscribed);
        blockedTextView.setOnClickListener(this);
        lockedView = (TextView) view.findViewById(R.id.fragment_chat_locked);
        lockedView.setOnClickListener(this);
        blockedView = (TextView) view.findViewById(R.id.fragment_chat_black);
        blockedView.setOnClickListener(this);

        channelFooter =
                (RelativeLayout) view.findViewById(R.id.channel_reply_to_invite);
        channelFooter.setOnClickListener(this);
        channelFooter.findViewById(R.id.reply_to_invitation_follow).setOnClickListener(this);

        bottomBannerLayout =
                (RelativeLayout) view.findViewById(R.id.group_reply_to_invite);
        bottomBannerLayout.setOnClickListener(this);
        bottomBannerLayout.findViewById(R.id.reply_to_invitation_accept).setOnClickListener(this);
        bottomBannerLayout.findViewById(R.id.reply_to_invitation_decline).setOnClickListener(this);

        secretConfirmView = view.findViewById(R.id.secret_confirm);
        secretConfirmView.setOnClickListener(this);
        secretConfirmView.findViewById(R.id.accept).setOnClickListener(this);
        secretConfirmView.findViewById(R.id.decline).setOnClickListener(this);

        textingView = view.findViewById(R.id.texting_view);

        secretWaitingView = view.findViewById(R.id.secret_waiting_for_other_confirm);
        secretWaitingView.setOnClickListener(this);
        secretWaitingView.findViewById(R.id.cancel).setOnClickListener(this);

        numberOfImages = (TextView) view.findViewById(R.id.fragment_chat_number_of_images);

        fab = (FloatingActionButton) view.findViewById(R.id.fragment_chat_fab);
        fab.setOnClickListener(this);
        fab.setVisibility(View.INVISIBLE);

        emptyText = view.findViewById(R.id.chat_fragment_empty_text);

        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        editProgressBar = (ProgressBar) view.findViewById(R.id.edit_progress);
        messageList = (RecyclerView) view.findViewById(R.id.fragment_chat_listView);

        // No item animator, so inserts and removals from the loaders take effect without
        // animation.
        messageList.setItemAnimator(null);
        messageList.setLayoutManager(
                layoutManager = new WrapContentLinearLayoutManager(getActivity()));


        //get status bar height
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // Stored in a static field of SizeNotifierFrameLayout, shared by every instance of it.
            SizeNotifierFrameLayout.statusBarHeight = AppUtils.getStatusBarHeight(getActivity());
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyText.getLayoutParams();
        // Places the empty-state text half the longest screen side from the top, for example 960
        // pixels on a 1920-pixel screen.
        params.topMargin = AppUtils.getMaxScreenDimension() / 2;
        emptyText.setLayoutParams(params);

        CoordinatorLayout rootView = (CoordinatorLayout) view.findViewById(R.id.rooot);

        // The chat background is a process-wide bitmap on Main, loaded on first use and wrapped in
        // a FitBitmapDrawable for this root.
        if (Main.background == null) {
            Main.loadBackground();
        }

        FitBitmapDrawable drawable = new FitBitmapDrawable(Main.appContext.getResources(), Main.background, "ChatFragment");

        ViewBackgroundUtils.setBackground(rootView, drawable);

        // A previous listener is removed before adding a new one so layout callbacks never run
        // twice for the same list.
        if (!fromPause) {
            if (layoutChangeListener != null)
                messageList.removeOnLayoutChangeListener(layoutChangeListener);
            messageList.addOnLayoutChangeListener(layoutChangeListener = new LayoutChangeListener(this));
        }

        sendButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        scrollDownButton.setOnClickListener(this);
        attachmentsView.setOnClickListener(this);
        messageInput.setOnTouchListener(new ChatTouchListener(this));
        messageInput.addTextChangedListener(this);

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        panelContainer.setDelegate(new ChatKeyboardListener(this));
        fadeIn = Animations.createFadeInAnimation();
        fadeOut = Animations.createFadeOutAnimation(this);
        showAnimation = Animations.createSpinInAnimation(this);
        hideAnimation = Animations.createSpinOutAnimation(this);

        rootView.invalidate();
        // Marks this conversation as the one on screen; onPause resets the value to -1, and
        // onResume, onMessageEditedEvent and setShareModel read it.
        MessageRepository.getInstance().userIid = conversationId;

        // A toolbar from an earlier view is refreshed before the field is rebound to the new
        // view's toolbar.
        if (chatToolbar != null) {
            chatToolbar.updateNavigationIcon();
        }

        chatToolbar = (ChatToolbar) view.findViewById(R.id.toolbar);
        chatToolbar.setContext(getActivity());
        chatToolbar.setComponentId(conversationId);
        chatToolbar.setComboManagerModel(conversation);
        chatToolbar.setListener(listener);

        chatToolbar.setTitle(conversation.getTitle(getContext()), conversation.isValid());

        AppBarLayout appbar = (AppBarLayout) this.rootView.findViewById(R.id.fragment_chat_appBarLayout);

        LinearLayout.LayoutParams appBarParams = (LinearLayout.LayoutParams) appbar.getLayoutParams();
        int height = (int) Main.appContext.getResources().getDimension(R.dimen.toolbar_height);
        // Opened from discovery, the app bar gets no status bar allowance and no top padding.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !fromSearch) {
            height = height + AppUtils.getStatusBarHeight(getActivity());
            appbar.setPadding(0, AppUtils.getStatusBarHeight(Main.appContext), 0, 0);
        }

        appBarParams.height = height;
        appbar.setLayoutParams(appBarParams);
        chatToolbar.requestLayout();

        if(showBack || fromSearch) {
            chatToolbar.setNavigationIcon(R.drawable.ic_nav_back);
        }

        chatToolbar.setOnMenuItemClickListener(new ChatMenuItemClickListener(this));
        chatToolbar.setNavigationOnClickListener(new ChatClickListener(this));

        org.greenrobot.eventbus.EventBus.getDefault().post(new ChatOpenedEvent());

        ContactManager.getInstance().checkContact(conversation.getId(),
                new ChatDataListener(this));

        // Starts with no input panel open and no rows selected, whatever state an earlier view
        // left.
        closeInputPanel();
        clearSelection();

        // A restored fragment that still holds its rows skips the whole first-load block and keeps
        // its existing adapter.
        if (!fromPause || messages == null) {
            switch (conversationType) {
                case CHAT:
                    ChatManager.getInstance().fetchLastOnline(getContext(), conversationId, new StringResultCallback(this));
                    if (conversation.chat == null) {
                        //Not synchronised, need to load conversation settings
                        Main.mainHandler.post(new ShowLoadingRunnable(this));
                        // Without a synced chat item both skip flags are raised and displayMode
                        // set to ADD, so fetchMessages ignores direction 0 loads and most
                        // direction 1 loads until sync, and onResume reloads later.
                        hasPendingOlder = true;
                        hasPendingNewer = true;
                        displayMode = DisplayMode.ADD;
                        ChatManager.getInstance().requestConvSync(conversationId, ConvRelation.PNO, null);
                    } else {
                        // Stale subscriber data triggers a new sync, but the cached item is used
                        // in the meantime.
                        if (conversation.chat.subscriber.expiresAt < System.currentTimeMillis()) {
                            ChatManager.getInstance().requestConvSync(conversationId, ConvRelation.PNO, null);
                        }

                        contactCache.put(conversation.chat.contact.userId, conversation.chat.contact);

                        // Pending timed sends for this peer are shown in the toolbar status.
                        List<TimedSendEntry> entries =
                                SendQueueManager.getInstance().getEntries(conversation.chat.contact.userId);
                        chatToolbar.updateStatus(entries);
                    }
                    break;
                case GROUP:
                case CHANNEL:
                    updateToolbar(true);
                    setMultiSelect(false);
                    break;
                default:
                    break;
            }

            // A new list, shared by reference with the adapter; stable ids let RecyclerView match
            // rows across notifications.
            messages = new ArrayList<>();

            progressBar.setVisibility(View.VISIBLE);

            messageAdapter = new ChatMessageAdapter(getActivity(), conversation);
            messageAdapter.setHasStableIds(true);
            messageAdapter.callback = this;
            messageAdapter.items = messages;
            messageAdapter.layoutManager = layoutManager;

            messageList.setAdapter(messageAdapter);

            // Chooses the first load: placeholder mode asks the server; a jump target loads around
            // cachedId in direction 2; a zero message count uses direction 1 with
            // ReadFlagCallback; otherwise direction 2 with loader, so any shared content is sent
            // once the first page is in.
            if (conversation.placeholder) {
                loadMessages();
            } else if (conversation.cachedId != null) {
                fetchMessages(2,
                        conversation.cachedId, new MessageSyncCallback(this));
            } else if (conversation.getMessageCount() == 0) {
                fetchMessages(1,
                        new ReadFlagCallback(this));
            } else {
                fetchMessages(2, loader);
            }
        }

        // The action-mode toolbar replaces the chat toolbar while rows are selected; its menu is
        // cleared and inflated again every time the view is created.
        actionModeToolbar = (CustomToolbar) view.findViewById(R.id.action_mode_toolbar);
        actionModeToolbar.setNavigationIcon(R.drawable.ic_nav_close);

        actionModeToolbar.getMenu().clear();
        actionModeToolbar.inflateMenu(R.menu.action_mode_item_selected_chat);
        actionModeToolbar.getMenu().findItem(R.id.action_mode_chat_forward).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);

        // menuCopy holds the reply item and copyItem the copy item; updateActionModeToolbar and
        // onMessageMenu toggle these four items.
        deleteItem = actionModeToolbar.getMenu().findItem(R.id.action_mode_chat_delete);
        menuCopy = actionModeToolbar.getMenu().findItem(R.id.action_mode_chat_reply);
        forwardItem = actionModeToolbar.getMenu().findItem(R.id.action_mode_chat_forward);
        copyItem = actionModeToolbar.getMenu().findItem(R.id.action_mode_chat_copy);
        menuCopy.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        actionModeToolbar.setNavigationOnClickListener(new ActionClickListener(this));

        actionModeToolbar.setOnMenuItemClickListener(new ActionModeMenuListener(this));

        // A restored view first clears the stale avatar image before updateToolbar loads it again.
        if (fromPause) {
            ImageLoader2.getInstance();
            ImageLoader2.clear(chatToolbar.avatar);
        }

        updateToolbar(true);

        // For chats this sets the bottom panel from the key-exchange state before any forward
        // preview is added.
        handleConversationParams();
        if (forwardEntity != null) {
            setForwardData(forwardEntity);
            forwardEntity = null;
        }

        // Replaced rather than added, so repeated view creation leaves exactly one scroll
        // listener; the back stack listener below follows the same rule.
        if (scrollListener != null)
            messageList.removeOnScrollListener(scrollListener);
        messageList.addOnScrollListener(scrollListener = new MessageScrollListener(this));

        if (backStackListener != null)
            getChildFragmentManager().removeOnBackStackChangedListener(backStackListener);
        getChildFragmentManager().addOnBackStackChangedListener(backStackListener = new BackStackListener(this));

        // Both latches are released only after everything above is wired.
        conversationObserver.release();
        messageObserver.release();

        // The global layout listener added here on Lollipop and later is removed in onDestroyView
        // under the same version check.
        this.keyboardPaddingHelper = new KeyboardPaddingHelper(getActivity(), getView());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            keyboardPaddingHelper.decorView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(keyboardPaddingHelper.layoutListener);
        }
    }

    /**
     * For chats only, maps the stored key-exchange field parameters to a reply mode; no parameters
     * means IDLE, which keeps the text input.
     */
    private void handleConversationParams() {
        if (conversationType != ConversationType.CHAT)
            return;

        KeyExchangeManager.getInstance();
        DFFieldParams fp = KeyExchangeManager.getFieldParams(conversationId);
        if (fp == null) {

            setReplyMode(KeyExchangeManager.ExchangeStatus.IDLE);

            return;
        }

        //Dismissing ongoing notification where available
        if (conversation != null && conversation.chat != null)
            NotificationGenerator.getInstance().dismissNotification(conversation.chat.subscriber.expiresAt);

        KeyExchangeManager.getInstance();

        setReplyMode(KeyExchangeManager.getExchangeStatus(fp));
    }


    private boolean isVideo;
    String dateHeader;
    private KeyboardPaddingHelper layoutWatcher;
    boolean isTalkingRoom;
    boolean callPending;

    /**
     * Unregisters from EventBus, so events are missed until onResume registers again, and empties
     * the matching manager's queued flashback requests; board requests are cleared under the
     * manager's flashbackLock.
     */
    @Override
    public final void onStop() {
        super.onStop();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

        switch (conversation.type) {
            case CHAT:
                ChatManager.getInstance().flashbackRequests.clear();
                break;
            case CHANNEL:
            case GROUP: {
                BoardManager boardManager = BoardManager.getInstance();
                boardManager.flashbackLock.lock();
                try {
                    boardManager.pendingFlashbacks.clear();
                } finally {
                    boardManager.flashbackLock.unlock();
                }
                break;
            }
            default:
                break;
        }

        // Downloads held back by a cancel are released whenever the screen stops.
        MessageRepository.getInstance().pendingIds.clear();
        hideKeyboard();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ChatListener) {
            listener = (ChatListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ChatFragmentInteractionListener");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Undoes what onViewCreated added to objects that outlive the view: the decor view's layout
     * listener and this fragment as text watcher.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            keyboardPaddingHelper.decorView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardPaddingHelper.layoutListener);
        }
        messageInput.removeTextChangedListener(this);
    }

    /**
     * Re-registers with EventBus, clears this conversation's notifications, restores the draft and
     * removes unread marker rows. The rest runs only when returning from a pause: it refreshes the
     * chat or board data, drops trailing unsent rows and, unless displayMode is APPEND, loads the
     * rows after the last one.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }

        if (conversation == null) {
            return;
        }

        NotificationGenerator.getInstance().clearByComponent(conversationId, conversationType);

        if (null != conversation.getDraft()) {
            messageInput.setText(conversation.getDraft());
        }

        // Rank 12 is the unread marker row that buildMessageRows adds; walking backwards keeps the
        // remaining indexes valid while removing.
        int reminder = messages.size();
        for (int i = reminder - 1; i >= 0; i--)
            if (messages.get(i).rank == 12) {
                messages.remove(i);
                notifyAdapter(KeyboardState.KEYBOARD, i, null);
            }


        // onViewCreated sets userIid to this conversation and onPause resets it to -1, so the
        // first resume after view creation returns here.
        if (MessageRepository.getInstance().userIid != -1) {
            return;
        }
        // An id of -1 leaves the screen through the activity's back handling.
        if (conversation.getId() == -1) {
            getActivity().onBackPressed();
            return;
        }

        switch (conversation.type) {
            case CHAT:
                conversation.chat = ChatManager.getInstance().getMessage(conversation.getId());
                break;

            case GROUP:
            case CHANNEL:
                conversation.board = BoardManager.getInstance().getBoard(conversation.getId());
                break;

            default:
                break;
        }

        hasPendingOlder = false;

        // drop trailing rows of messages that have no sequence yet
        for (int i = messages.size() - 1; i >= 0; i--) {
            // The walk stops at the first row that is not an unsent displayable row, so unsent
            // rows higher up are kept; removed rows also leave loadedMessageIds.
            if (SortableMessage.isDisplayable(messages.get(i).rank) && messages.get(i).message.sequence < 0) {
                loadedMessageIds.remove(messages.get(i).message.sequence);
                messages.remove(i);
                notifyAdapter(KeyboardState.KEYBOARD, i, null);
            } else {
                break;
            }
        }

        // The latch is acquired before the reload, which continues in direction 0 from the last
        // row's sequence, or 0 for an empty list; an interrupted acquire skips the reload.
        if (displayMode != DisplayMode.APPEND) {
            displayMode = DisplayMode.APPEND;
            try {
                conversationObserver.acquire();
                fetchMessages(
                        0,
                        messages.size() > 0 ? messages.get(messages.size() - 1).message.sequence : 0L,
                        new ChatLoadCallback(this)
                );
            } catch (InterruptedException ignore) {
            }
        }

        MessageRepository.getInstance().userIid = conversation.getId();
    }

    /**
     * Clears the on-screen marker only if it still names this conversation, then saves any typed
     * text as a draft.
     */
    @Override
    public final void onPause() {
        super.onPause();

        if (null != conversation && MessageRepository.getInstance().userIid == conversation.getId()) {
            MessageRepository.getInstance().userIid = -1L;
        }

        // Drafts are trimmed, so input of only whitespace counts as empty and takes the else
        // branch.
        if (messageInput.getText().toString().trim().length() > 0 && null != conversation) {

            Conversation2 conv = conversation;
            String text = messageInput.getText().toString().trim();
            switch (conv.type) {
                case CHAT:
                    if (conv.chat != null) {
                        ChatManager chatManager = ChatManager.getInstance();
                        long chatId = conv.chat.contact.userId;
                        // A chat draft is saved by GroupDraftTask on the background pool; the
                        // return skips the rest of the method.
                        BackgroundTaskExecutor.backgroundPool.submit(new GroupDraftTask(chatManager, chatId, text));
                        return;
                    }
                    break;
                case GROUP:
                case CHANNEL:
                    // For a board outside placeholder mode the draft is written into the board's
                    // status fields with DRAFT kind and the current time, then the board is
                    // updated and saved with a DraftSendTask.
                    if (!conv.placeholder) {
                        MessageSender sender = MessageSender.getInstance();
                        long boardId = conv.board.subscriberStatus.boardId;
                        SubscriberInfo board = BoardManager.getInstance().getBoard(boardId);
                        if (board != null) {
                            // store the typed text as the board's draft summary
                            board.subscriberStatus.content = text;
                            board.subscriberStatus.type = MsgType.TEXT;
                            board.subscriberStatus.kind = ChatMessage.Status.DRAFT;
                            board.subscriberStatus.createdAt = System.currentTimeMillis();
                            board.subscriberStatus.readAt = UserAccount.getInstance().myContact.userId;
                            board.subscriberStatus.setSourceId(null);
                            board.subscriberStatus.setObjectId(null);
                            BoardManager.getInstance().updateBoard(board, true);
                            BoardDao.saveBoards(new DraftSendTask(sender, board), null);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // With empty input but a stored draft, the conversation's messages are loaded again
            // with the last flag set to true.
            if (conversation != null && conversation.getDraft() != null)
                MessageRepository.getInstance().loadMessagesForChat(conversation.getConversationId(),conversation.getId(),conversation.type, true);
        }
    }

    /**
     * Ignores empty results, which arrive when the request was interrupted. Code 14 continues what
     * startCall or onMessageAction began before asking; code 9 opens the sticker market for the
     * pack kept in draftText.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            return;
        }

        switch (requestCode) {
            case 14: {
                // Without awaitingPermission a grant does nothing; the flag is cleared only after
                // a grant.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && awaitingPermission) {
                    MusicPlayer.getInstance().setSpeakerphone(false);
                    MusicPlayer.getInstance().pauseForBluetooth();
                    // callPending comes from startCall and isTalkingRoom from onMessageAction;
                    // with neither set the grant leads to the dialog that creates a group talking.
                    if (callPending) {
                        CallManager2.getInstance().startAppCall(conversation.getId());
                    } else if (isTalkingRoom) {
                        if (null != groupTalking && null != talkingRoomId) {
                            CallManager.getInstance().startCall(groupTalking.registrarAddress, groupTalking.registrarPort,
                                    groupTalking.proxyAddress, groupTalking.RID,
                                    groupTalking.roomNumber, isVideo,
                                    talkingRoomId, conversation.getConversationId());
                        }
                    } else {
                        showGroupDescriptionDialog();
                    }
                    awaitingPermission = false;
                }
            }
            break;
            case 9:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    StickerMarketFragment.newInstance(true, draftText).show(getFragmentManager(), "");
                }
                break;

        }

    }

    /**
     * Only for groups: asks for an optional description and sends a group talking with it, using
     * an empty string when the field is blank.
     */
    final void showGroupDescriptionDialog() {
        if (conversation.type == Conversation2.ConversationType.GROUP) {
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog_text_edit_text, null);
            final EditText input = (EditText) dialogView.findViewById(R.id.alert_dialog_edit_text);
            input.setHint("Description");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyleInfo);
            alertDialog.setTitle(R.string.create_group_talking);
            alertDialog.setView(dialogView);
            alertDialog.setPositiveButton(R.string.group_ok_upper_case, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String groupDesc = "";
                    if (null != input.getText() && !input.getText().toString().equals("")) {
                        groupDesc = input.getText().toString();
                    }
                    conversation.service.sendGroupTalking(conversationId, SendingIdGenerator.getInstance().nextId(), System.currentTimeMillis(), groupDesc);
                    dialog.dismiss();
                }
            });

            alertDialog.setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }

    /**
     * newTarget forces an avatar load; otherwise the avatar loads only when the username-or-id
     * differs from lastTitle.
     */
    private void updateToolbar(boolean newTarget) {
        chatToolbar.setType(conversationType);

        if (newTarget || !TextUtils.equals(lastTitle, conversation.getUsernameOrId())) {
            lastTitle = conversation.getUsernameOrId();
            chatToolbar.loadAvatar(
                    conversation.getUsername(),
                    conversation.getUserId(),
                    conversation.getUsernameOrIdPlaceholder()
            );
        }

        chatToolbar.postInvalidate();
    }

    private void markAsRead() {
        ChatManager.getInstance().setFocused(conversation.getId(), false);
    }

    /**
     * Leaves this chat screen: inside DiscoveryMainFragment by popping the back stack, inside
     * MainActivity through its click handler, elsewhere by finishing the activity. Without an
     * activity it does nothing.
     */
    final void exitSelectionMode() {
        if (getActivity() == null) {
            return;
        }
        View view = new View(getActivity());
        if (getParentFragment() instanceof DiscoveryMainFragment) {
            getFragmentManager().popBackStack();
            return;
        }
        // MainActivity is driven through its click handler with a throwaway view whose id selects
        // the destination. openedFromChat picks the variant opened from a chat.
        if (getActivity() instanceof MainActivity) {
            if (openedFromChat) {
                view.setId(R.id.fragment_navigation_open_from_chat_fragment);
            } else {
                view.setId(R.id.fragment_navigation);
            }
            ((MainActivity) getActivity()).onClick(view);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Removes the rows whose sequences are in removedIds on the main thread, collapses date rows
     * left without messages, shows the inactive state for an emptied list and clears the
     * selection. findIndex also toggles the adapter highlight afterwards.
     */
    void removeMessages(final boolean findIndex, ArrayList<Long> removedIds) {
        final ArrayList<Long> ids = removedIds;
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean rebuildGap = false;

                // non-negative sequences first, each group ordered towards zero
                Collections.sort(ids, new Comparator<Long>() {
                    // Trace: {7, -1, 2, -5} sorts to {-5, -1, 7, 2}. Negative ids come first in
                    // ascending order, then non-negative ids from largest down; equal ids return 1
                    // or -1 rather than 0.
                    @Override
                    public int compare(Long o1, Long o2) {
                        if (o1 >= 0 && o2 < 0) {
                            return 1;
                        } else if (o1 < 0 && o2 >= 0) {
                            return -1;
                        } else if (o1 > o2) {
                            return o1 < 0 ? 1 : -1;
                        } else {
                            return o1 >= 0 ? 1 : -1;
                        }
                    }
                });

                chatLock.lock();
                // refetch is true when the newest row's sequence is the first id after sorting, so
                // the conversation's stored messages are loaded again after the removal.
                boolean refetch = messages.get(messages.size() - 1).message.sequence == ids.get(0);

                try {
                    ArrayList<String> mediaIds = new ArrayList<>();
                    // Walking from the end, each matched id is removed from ids so it matches only
                    // one row; the walk stops early once every id has matched.
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (ids.size() == 0) {
                            break;
                        }

                        for (int j = 0, d_size = ids.size(); j < d_size; j++) {
                            if (ids.get(j) == messages.get(i).message.sequence) {

                                // Removing a rank 8 row in a group whose sequence equals
                                // CallManager's peer id clears the talking room.
                                if (conversationType == Conversation2.ConversationType.GROUP && messages.get(i).rank == 8) {
                                    Long peerId = CallManager.getInstance().getPeerId();
                                    if (peerId != null && peerId.longValue() == ids.get(j).longValue()) {
                                        CallManager.getInstance().setTalkingRoom(null, null, null);
                                    }
                                }
                                // Attachment ids of removed rows are collected so MusicPlayer can
                                // drop their tracks in one call.
                                if (messages.get(i).message.getAttachmentId() != null) {
                                    mediaIds.add(messages.get(i).message.getAttachmentId());
                                }
                                messages.remove(i);
                                notifyAdapter(KeyboardState.KEYBOARD, i, null);
                                ids.remove(j);
                                break;
                            }
                        }
                    }

                    MusicPlayer.getInstance().removeTracks(mediaIds, conversation.getConversationId());

                    // collapse neighbouring gap rows
                    for (int i = messages.size() - 1; i > 0; i--) {
                        // Rank 11 rows are the date rows built by buildMessageRows; two in a row
                        // mean the earlier date lost all its messages, so that row is dropped.
                        // These removals are not notified one by one, as the finally block
                        // refreshes everything.
                        if (messages.get(i).rank == 11 && messages.get(i - 1).rank == 11) {
                            messages.remove(i - 1);
                            rebuildGap = true;
                        }
                    }

                    // A lone date row, or a date row followed only by the unread marker, means no
                    // messages remain, so the list is emptied and the inactive state shown.
                    if (messages.size() == 1 && messages.get(0).rank == 11) {
                        messages.remove(0);
                        showEmptyState();
                    } else if (messages.size() == 2 && messages.get(0).rank == 11 && messages.get(1).rank == 12) {
                        messages.clear();
                        showEmptyState();
                    }

                    if (messages.size() > 0) {
                        // Date or marker rows left at the very end are dropped, which also
                        // guarantees that each remaining date row has a row after it, as the loop
                        // below reads index i + 1.
                        while (messages.size() > 0 &&
                                !SortableMessage.isDisplayable(messages.get(messages.size() - 1).rank)) {
                            messages.remove(messages.size() - 1);
                            notifyAdapter(KeyboardState.KEYBOARD, messages.size() - 1, null);
                            rebuildGap = true;
                        }

                        if (refetch) {
                            MessageRepository.getInstance().loadMessagesForChat(
                                    conversation.getConversationId(),
                                    conversation.getId(),
                                    conversation.type,
                                    false
                            );
                        }

                        if (rebuildGap) {
                            String newDate;

                            // The loop runs from the end to the start and overwrites dateHeader
                            // and chatMode at every date row, so the values left come from the
                            // lowest-index date row; with date rows at 0 and 5, chatMode ends as
                            // 0.
                            for (int i = messages.size() - 1; i >= 0; i--) {
                                if (messages.get(i).rank == 11) {
                                    if (messages.get(i + 1).message.sequence < 0) {
                                        newDate = getString(R.string.conversation_today);
                                    } else {
                                        newDate = TimeFormatter.formatMessageTime(getContext(), messages.get(i + 1).message.timestamp);
                                    }

                                    if (newDate != null) {
                                        dateHeader = newDate;
                                        chatMode = i;
                                    }
                                }
                            }
                        }
                    } else {
                        MessageRepository.getInstance().loadMessagesForChat(
                                conversation.getConversationId(),
                                conversation.getId(),
                                conversation.type,
                                false
                        );

                        showEmptyState();
                    }
                } finally {
                    // Always runs: the lock is released, the adapter is refreshed as a whole, and
                    // the action toolbar, the static selection and the selection counters are
                    // reset.
                    chatLock.unlock();
                    messageAdapter.items = messages;
                    notifyAdapter(KeyboardState.EXTRA, null, null);
                    actionModeToolbar.clearAnimation();
                    actionModeToolbar.setVisibility(View.GONE);
                    ChatRowHolder.selectedMessages.clear();
                    stats.reset();

                    if (findIndex) {
                        messageAdapter.toggleHighlight();
                    }
                }
            }
        });
    }

    /**
     * Despite its name, sets up the board footer: the member count status and which banner, if
     * any, replaces the input, chosen by the subscriber lifecycle. A conversation with neither
     * board data nor placeholder mode leaves the screen. notify also hides the keyboard and, while
     * joining, fetches members, moderators and invitations.
     */
    private void setMultiSelect(boolean notify) {
         if(conversation.board != null || conversation.placeholder) {
             if (conversation.board != null)
                 chatToolbar.setStatus(String.format(Locale.getDefault(), getString(R.string.group_board_member_numbers), conversation.board.subscriber.pendingCount), null);
             // Admins and leaders both count as admins here; without board data the lifecycle is
             // taken as STATE_INVITED.
             boolean isAdmin = conversation.board !=null && (conversation.board.subscriber.role == SubscriberRole.ADMIN || conversation.board.subscriber.role == SubscriberRole.LEADER);
             BoardInfo2.BoardLifecycle lifecycle = conversation.board == null ? BoardInfo2.BoardLifecycle.STATE_INVITED : conversation.board.subscriber.lifecycle;
             hideStatusViews(notify);
             switch (lifecycle) {
                 case STATE_JOINING:
                     if (!isAdmin && conversation.type == Conversation2.ConversationType.CHANNEL) {
                         hideStatusViews(true);
                         blockedTextView.setVisibility(View.VISIBLE);
                     }
                     break;
                 case STATE_SUBSCRIBE:
                     break;
                 // Channels show the follow footer and groups the accept and decline banner; any
                 // other type falls through to the inactive state below.
                 case STATE_INVITED:
                     if (conversation.type == Conversation2.ConversationType.CHANNEL) {
                         hideStatusViews(true);
                         channelFooter.setVisibility(View.VISIBLE);
                         break;
                     } else if (conversation.type == Conversation2.ConversationType.GROUP) {
                         hideStatusViews(true);
                         bottomBannerLayout.setVisibility(View.VISIBLE);
                         break;
                     }
                 case STATE_DESTROYED:
                 case STATE_DELETING:
                 case STATE_CLOSED:
                 case STATE_OPENING:
                 case STATE_LEFT:
                 case STATE_KICKED:
                     showEmptyState();
                     break;
                 // Pending and rejecting states show the join hint only to admins and leaders.
                 // Other members see the inactive state.
                 case STATE_PENDING:
                 case STATE_REJECTING:
                     if (isAdmin) {
                         hideStatusViews(true);
                         joinHintView.setVisibility(View.VISIBLE);
                         break;
                     }
                     showEmptyState();
                     break;
                 default:
                     break;
             }

             // A priority of 0 fetches from the start, subscribers for a group and moderators for
             // a channel; otherwise moderators are fetched from the subscriber's expiresAt value.
             // Groups also fetch pending invitations.
             if (conversation.board != null && conversation.board.isJoining() && notify) {
                 if (conversation.board.subscriber.priority == 0) {
                     if (conversationType == Conversation2.ConversationType.GROUP) {
                         BoardSubscriberManager.getInstance().fetchSubscribers(conversation.getConversationId(), null, 1);
                     }else if(conversationType == Conversation2.ConversationType.CHANNEL){
                         BoardSubscriberManager.getInstance().fetchModerators(conversation.getConversationId(), null);
                     }
                 } else {
                     BoardSubscriberManager.getInstance().fetchModerators(conversation.getConversationId(), conversation.board.subscriber.expiresAt);
                 }
                 if (conversationType == Conversation2.ConversationType.GROUP) {
                     BoardSubscriberManager.getInstance().fetchInvitations(conversation.getConversationId(), null, false);
                 }
             }
         }else{
             exitSelectionMode();
         }
    }

    /**
     * Hides every board footer and the delete button; the text input itself is not touched.
     */
    private void hideStatusViews(boolean forceHideKeyboard) {
        bottomBannerLayout.setVisibility(View.GONE);
        channelFooter.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        joinHintView.setVisibility(View.GONE);
        blockedTextView.setVisibility(View.GONE);
        if (forceHideKeyboard) hideKeyboard();
    }

    /**
     * The inactive state leaves only the delete button, whose click deletes the board and leaves
     * the screen.
     */
    private void showEmptyState() {
        hideStatusViews(true);
        deleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Collects message references for rows firstVisible to lastVisible, inclusive, and hands them
     * to conversation.reportViewers. Only messages forwarded through a channel, and in a channel
     * every message, are collected, all into one list under one viewer type.
     */
    private void reportVisibleMessages(int firstVisible, int lastVisible) {
        Conversation2.ViewerType viewerType = Conversation2.ViewerType.SUBSCRIBER;
        long channelId;

        // For chats the channel id is the peer's user id; a group without locally known board data
        // is reported as GUEST.
        switch (conversationType) {
            case CHAT:
                channelId = conversation.chat.contact.userId;
                viewerType = Conversation2.ViewerType.SUBSCRIBER;
                break;
            case GROUP:
                channelId = conversation.getId();
                viewerType = BoardManager.getInstance().getBoard(channelId) != null
                        ? Conversation2.ViewerType.SUBSCRIBER
                        : Conversation2.ViewerType.GUEST;
                break;
            case CHANNEL:
                channelId = conversation.getId();
                viewerType = Conversation2.ViewerType.SUBSCRIBER;
                break;
            default:
                channelId = 0L;
                break;
        }

        HashMap<Conversation2.ViewerType, List<MessageRef>> viewerRefs = new HashMap<>();
        List<MessageRef> refList = new ArrayList<>();
        List<SortableMessage> visibleMessages = new ArrayList<>();

        // Clamps the inclusive subList below to valid indexes; the padded range starts at the
        // first row at most and ends at the last row at most.
        if (lastVisible >= messages.size()) lastVisible = messages.size() - 1;
        if (firstVisible < 0) firstVisible = 0;

        if (firstVisible <= lastVisible)
            visibleMessages.addAll(messages.subList(firstVisible, lastVisible + 1));

        // Deleted rows, unsent rows with a negative sequence and rows without a message type are
        // skipped.
        for (int i = 0; i < visibleMessages.size(); i++) {
            ChatMessage chatMessage = visibleMessages.get(i).message;
            if (!chatMessage.deleted && chatMessage.sequence >= 0 && chatMessage.msgType != null) {
                ForwardInfo forwardInfo = chatMessage.getForwardInfo();
                if (forwardInfo != null && forwardInfo.hasPassedChannel) {
                    refList.add(new MessageRef(chatMessage.sequence, forwardInfo.firstChannel));
                    viewerRefs.put(viewerType, refList);
                } else if (conversationType == Conversation2.ConversationType.CHANNEL) {
                    FirstChannel firstChannel = new FirstChannel(
                            new Channel(channelId), chatMessage.sequence);
                    refList.add(new MessageRef(chatMessage.sequence, firstChannel));
                    viewerRefs.put(viewerType, refList);
                }
            }
        }

        // Called even when nothing qualified, with an empty map.
        conversation.reportViewers(channelId, viewerRefs);
    }

    /**
     * Loads board messages in placeholder mode straight from the server by putting a request on
     * the network queue; results come back through RemoteMessagesCallback or
     * RemoteHistoryCallback. An interrupted put is only logged.
     */
    public final void loadMessages() {
        final long sequence = (conversation.cachedId != null)
                ? conversation.cachedId
                : (messages.size() > 0 ? messages.get(0).message.sequence : 1L);

        if (conversation.cachedId != null) {
            BoardManager boardManager = BoardManager.getInstance();
            long boardId = conversation.getConversationId();
            RemoteMessagesCallback callback = new RemoteMessagesCallback(this);
            GroupMsgsHandler groupHandler = new GroupMsgsHandler(boardManager, callback, boardId);
            // With a jump target the flashback request passes the target and the target plus 20,
            // for example 500 and 520, along with fixed counts.
            FlashbackMsgTL flashbackRequest = new FlashbackMsgTL(boardId, sequence,
                    0L, sequence + 20L, 15, 30);
            try {
                NetworkManager.getInstance().requestQueue.put(
                        new OutboundMessage(flashbackRequest,
                                MessageTypeRegistry.getTypeCode(FlashbackMsgTL.class).shortValue(),
                                groupHandler));
            } catch (InterruptedException e) {
                Main.logger.error(e);
            }
            return;
        }

        // Without a jump target an empty list asks for the latest 30 messages, otherwise for 30
        // messages backward from the first row's sequence.
        BoardManager boardManager = BoardManager.getInstance();
        long boardId = conversation.getConversationId();
        boolean loadLatest = messages.size() == 0;
        RemoteHistoryCallback callback = new RemoteHistoryCallback(this);
        ChannelMsgsHandler handler = new ChannelMsgsHandler(boardManager, callback, boardId);
        try {
            if (loadLatest) {
                RetrieveLastMsgTL lastRequest = new RetrieveLastMsgTL(boardId, 30);
                NetworkManager.getInstance().requestQueue.put(
                        new OutboundMessage(lastRequest,
                                MessageTypeRegistry.getTypeCode(RetrieveLastMsgTL.class).shortValue(),
                                handler));
            } else {
                RetrieveMsgTL historyRequest = new RetrieveMsgTL(boardId,
                        TLQuery.BACKWARD, sequence, 0L, 30);
                NetworkManager.getInstance().requestQueue.put(
                        new OutboundMessage(historyRequest,
                                MessageTypeRegistry.getTypeCode(RetrieveMsgTL.class).shortValue(),
                                handler));
            }
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    /**
     * A start of -1 selects the background ConversationMessagesTask path in the overload below.
     */
    public final void fetchMessages(int direction, Callback2<Void> done) {
        fetchMessages(direction, -1L, done);
    }

    /**
     * Loads a page of 25 rows, 40 on tablets, around startSequence in the given direction and runs
     * done afterwards. Direction 0 loads are dropped while hasPendingOlder is set, and direction 1
     * loads while hasPendingNewer is set unless they start at the thread id; a dropped load still
     * runs done.
     */
    public final void fetchMessages(int direction, long startSequence, final Callback2<Void> done) {
        // Hides the progress bar and reports the visible rows on the main thread, but calls done
        // on whatever thread finished the load.
        final Runnable wrappedDone = new Runnable() {
            @Override
            public void run() {
                Main.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                        if (layoutManager.findFirstVisibleItemPosition() >= 0
                                && layoutManager.findLastVisibleItemPosition() < messages.size()) {
                            reportVisibleMessages(
                                    layoutManager.findFirstVisibleItemPosition(),
                                    layoutManager.findLastVisibleItemPosition());
                        }
                    }
                });
                if (done != null) {
                    done.onResult(null);
                }
            }
        };

        if (direction == 1 && hasPendingNewer) {
            if (conversation != null && startSequence != conversation.getThreadId().longValue()) {
                wrappedDone.run();
                return;
            }
        } else if (direction == 0 && hasPendingOlder) {
            wrappedDone.run();
            return;
        }

        // Boards route results through FilteredUsersCallback wrapped around the same range loader;
        // chats use the range loader directly.
        MessageRangeLoader rangeLoader = new MessageRangeLoader(this, wrappedDone, direction);
        FilteredUsersCallback filteredCallback = new FilteredUsersCallback(this, rangeLoader);

        // A non-negative start loads a page at that sequence through MessageRepository; otherwise
        // a priority 3 task on the background pool loads the conversation's default page.
        if (startSequence >= 0) {
            displayMode = DisplayMode.APPEND;
            MessageRepository.getInstance().loadConversationPage(
                    conversation.getConversationId(),
                    !AppUtils.isTablet() ? 25 : 40,
                    startSequence,
                    direction,
                    conversation.type == Conversation2.ConversationType.CHAT
                            ? rangeLoader : filteredCallback);
        } else {
            displayMode = DisplayMode.APPEND;
            BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new ConversationMessagesTask(
                    MessageRepository.getInstance(),
                    conversation.type,
                    conversation.getConversationId(),
                    AppUtils.isTablet() ? 40 : 25,
                    conversation.type == Conversation2.ConversationType.CHAT
                            ? rangeLoader : filteredCallback));
        }
    }

    /**
     * Removes every row's sequence from loadedMessageIds so those messages can be built into rows
     * again.
     */
    final void forgetLoadedMessages() {
        for (SortableMessage sortable : messages) {
            loadedMessageIds.remove(sortable.message.sequence);
        }
    }

    /**
     * Inserts olderMessages at insertPosition on the main thread, 0 for the top and
     * messages.size() for the end, and keeps pendingText, dateHeader and chatMode in line with the
     * new rows. onComplete runs after the insert; any exception is logged and stops the rest.
     */
    void prependMessages(final List<SortableMessage> olderMessages,
                                 final ItemIndex insertIndex,
                                 final int insertPosition,
                                 final Runnable onComplete) {
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int position = insertPosition;
                try {
                    // atEnd is judged before inserting, so it is true when the batch goes after
                    // the last row.
                    boolean atEnd = position == messages.size();

                    // When the insert point lies above the first visible row, the rows above it
                    // are moved into the batch and everything is inserted at the top instead. If
                    // the date row at or above the insert point shows the batch's first date, the
                    // batch's leading date row is dropped so the date is not repeated.
                    if (position > 1
                            && layoutManager.findFirstVisibleItemPosition() > position) {

                        String latestDate = null;
                        if (messages.size() > position) {
                            for (int i = position; i >= 0; i--) {
                                // date header row
                                if (messages.get(i).rank == 11) {
                                    latestDate = messages.get(i).message.text;
                                    break;
                                }
                            }
                        }

                        if (TextUtils.equals(latestDate, insertIndex.firstDate)) {
                            olderMessages.remove(0);
                        }

                        position = 0;
                        olderMessages.addAll(0, messages.subList(0, insertPosition));
                        for (int i = 0; i < insertPosition; i++) {
                            messages.remove(0);
                        }

                        notifyAdapter(KeyboardState.KEYBOARD, 0, insertPosition);
                    }

                    insertMessages(ChatFragment.this, position, olderMessages);
                    // Reported as insertions: 5 rows inserted at 0 report 5 rows from index 0.
                    messageAdapter.notifyItemRangeInserted(position, olderMessages.size());

                    // The row whose stable id is position - 1 gets 2 dp of top and bottom padding.
                    if (atEnd) {
                        BaseChatViewHolder holder = (BaseChatViewHolder)
                                messageList.findViewHolderForItemId(position - 1);
                        if (holder instanceof ChatRowHolder) {
                            ChatRowHolder row = (ChatRowHolder) holder;
                            row.itemView.setPadding(
                                    row.itemView.getPaddingLeft(),
                                    (int) AppUtils.dpToPx(2.0F),
                                    row.itemView.getPaddingRight(),
                                    (int) AppUtils.dpToPx(2.0F));
                        }
                    }

                    if (insertIndex != null) {
                        int pos = position;
                        int size = olderMessages.size();
                        String headerDate = insertIndex.firstDate;
                        String lastDate = insertIndex.lastDate;
                        int count = insertIndex.lastDatePosition;

                        Callback2<Void> indexDone = new Callback2<Void>() {
                            @Override
                            public void onResult(Void value) {
                                if (onComplete != null) {
                                    onComplete.run();
                                }
                            }
                        };

                        // Top insert: pendingText names the old top date. If the batch ends on
                        // that date, the old top date row, now at index size, is removed and
                        // chatMode moves by size - 1, so a 10-row batch adds 9. If the batch's
                        // first date equals dateHeader, chatMode becomes 0.
                        if (pos == 0) {
                            if (TextUtils.equals(lastDate, pendingText)) {
                                messages.remove(size);
                                notifyAdapter(KeyboardState.KEYBOARD, size, null);
                                pendingText = headerDate;
                                if (TextUtils.equals(pendingText, dateHeader)) {
                                    chatMode = 0;
                                } else {
                                    chatMode += size - 1;
                                }
                            } else {
                                // Otherwise existing rows shift down by size; on the first load,
                                // with pendingText still null, the batch sets both dates and
                                // chatMode takes the batch's lastDatePosition.
                                if (pendingText != null) {
                                    pendingText = headerDate;
                                    chatMode += size;
                                } else {
                                    pendingText = headerDate;
                                    dateHeader = lastDate;
                                    chatMode = count;
                                }
                            }
                        } else {
                            // Middle insert: the batch's first date row is dropped when the
                            // nearest date row above shows the same date. The scan below keeps the
                            // last date row after the batch, and when its date equals dateHeader
                            // the row at chatMode is removed without an adapter notification.
                            if (pos + size != messages.size()) {
                                String prevDate = pendingText;
                                for (int k = pos - 1; k >= 0; k--) {
                                    if (messages.get(k).rank == 11) {
                                        prevDate = messages.get(k).message.text;
                                        break;
                                    }
                                }
                                if (TextUtils.equals(headerDate, prevDate)) {
                                    messages.remove(pos);
                                    notifyAdapter(KeyboardState.KEYBOARD, pos, null);
                                    chatMode--;
                                    count--;
                                }

                                String nextDate = dateHeader;
                                for (int k = pos + size; k < messages.size(); k++) {
                                    if (messages.get(k).rank == 11) {
                                        nextDate = messages.get(k).message.sequence < 0
                                                ? getString(R.string.conversation_today)
                                                : TimeFormatter.formatMessageTime(getActivity(),
                                                        messages.get(k).message.timestamp);
                                    }
                                }
                                if (TextUtils.equals(nextDate, dateHeader) && chatMode > 0) {
                                    messages.remove(chatMode);
                                    chatMode = count;
                                }
                            } else {
                                // End insert: a batch starting on dateHeader's date loses its
                                // first date row, and dateHeader then follows the batch's last
                                // date. For example a 10-row batch with lastDatePosition 3 in a
                                // list now 50 long sets chatMode to 43.
                                if (TextUtils.equals(headerDate, dateHeader)) {
                                    messages.remove(pos);
                                    notifyAdapter(KeyboardState.KEYBOARD, pos, null);
                                    if (!headerDate.equals(lastDate)) {
                                        dateHeader = lastDate;
                                        chatMode = messages.size() - size + count;
                                    }
                                } else {
                                    dateHeader = lastDate;
                                    chatMode = messages.size() - size + count;
                                }
                            }
                        }

                        indexDone.onResult(null);

                        // After the date fix-up a pending scroll target wins; otherwise the list
                        // follows the bottom only if it is already there.
                        if (pendingScrollPosition != null) {
                            scrollToMessage(pendingScrollPosition, false, false);
                        } else if (isAtBottom(ChatFragment.this)) {
                            scrollToMessage(null, false, false);
                        }
                    } else {
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    }
                } catch (Exception e) {
                    Main.logger.error(e);
                }
            }
        });
    }

    final void refreshItems(final int key, final Integer position) {
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyAdapter(key, position, null);
            }
        });
    }

    // Result types: 0 found at position, 1 outside the list, 2 inside a range row, 3 not shown.
    ScrollPosition locateMessage(List<SortableMessage> list, long targetSequence) {
        // An empty or null list cannot hold the target, so it is reported as outside.
        ScrollPosition result = new ScrollPosition();

        if (list == null || list.size() == 0) {
            result.positionType = 1;
            return result;
        }

        // The search window ends at the last row with a positive sequence, so unsent rows at the
        // end are ignored; with none, it ends at the last row.
        int start = 0;
        int end = 0;
        if (list != null && list.size() != 0) {
            end = list.size() - 1;
            for (int size = end; size >= 0; size--) {
                if (list.get(size).message.sequence > 0) {
                    end = size;
                    break;
                }
                if (size == 0) {
                    end = list.size() - 1;
                    break;
                }
            }
        }

        // A target outside the window is type 1; for rows 10 to 40, target 5 or 55 gives 1.
        if (targetSequence > list.get(end).message.sequence
                || targetSequence < list.get(0).message.sequence) {
            result.positionType = 1;
            return result;
        }

        int size = list.size();
        // A loaded sequence must also sit on a displayable row to count as found; a date row
        // sharing the sequence is passed over, and no such row gives type 3.
        if (loadedMessageIds.contains(targetSequence)) {
            for (int i = 0; i < size; i++) {
                if (list.get(i).message.sequence == targetSequence
                        && SortableMessage.isDisplayable(list.get(i).rank)) {
                    result.positionType = 0;
                    result.position = i;
                    return result;
                }
            }
            result.positionType = 3;
            return result;
        }

        // An unloaded target inside the window is searched among rank 13 range rows, whose
        // received and sent times are the exclusive bounds the target must fall between.
        for (; list.get(start).message.sequence < targetSequence; start++) {
            if (list.get(start).rank == 13
                    && targetSequence > list.get(start).getReceivedTime()
                    && targetSequence < list.get(start).getSentTime()) {
                result.positionType = 2;
                result.timeRange = list.get(start).conversation;
                return result;
            }
        }

        // The row where the walk stopped is checked the same way before giving up with type 3.
        if (list.get(start).rank == 13
                && targetSequence > list.get(start).getReceivedTime()
                && targetSequence < list.get(start).getSentTime()) {
            result.positionType = 2;
            result.timeRange = list.get(start).conversation;
            return result;
        }

        result.positionType = 3;
        return result;
    }

    /**
     * Appends display rows for incoming to output: gap rows from gaps, a rank 11 date row wherever
     * the date text changes, one rank 12 unread marker before the first message past the
     * conversation's last sequence when updateSequence is set, and each message not yet in
     * loadedMessageIds. Returns the first date, the last date and the incoming index where the
     * last date began.
     */
    ItemIndex buildMessageRows(List<ChatMessage> incoming,
                                       List<SortableMessage> output,
                                       List<ConversationData> gaps,
                                       boolean updateSequence) {
        String firstDate = null;
        String latestDate = null;
        int dateRow = 0;
        int size = incoming.size();

        if (gaps != null && gaps.size() > 0) {
            // Sorts gaps by ascending timestamp so the loop below can read them from the start.
            Collections.sort(gaps, new Comparator<ConversationData>() {
                @Override
                public int compare(ConversationData a, ConversationData b) {
                    // The order compares endSeq, smallest first.
                    if (a.endSeq < b.endSeq) return -1;
                    if (a.endSeq == b.endSeq) return 0;
                    return 1;
                }
            });
        }

        // For messages on dates A, A, B with the last sequence between the second and third, the
        // output is A-date, m1, m2, B-date, marker, m3, and the result is (A, B, 2).
        for (int i = 0; i < size; i++) {
            if (loadedMessageIds.contains(incoming.get(i).sequence)) {
                continue;
            }

            if (gaps != null) {
                // Walks from the oldest gap up and stops at the first one that is not older than
                // the message. Emitted gaps are removed so they appear only once.
                while (gaps.size() > 0 && gaps.get(0).endSeq < incoming.get(i).sequence) {
                    output.add(new SortableMessage(gaps.get(0)));
                    gaps.remove(0);
                }
            }

            // Recorded before the rows are built, so a repeat of the same sequence later in
            // incoming is skipped.
            loadedMessageIds.add(incoming.get(i).sequence);

            // Unsent messages, with negative sequences, are always dated today.
            String dateText;
            if (incoming.get(i).sequence < 0) {
                dateText = getString(R.string.conversation_today);
            } else {
                dateText = TimeFormatter.formatMessageTime(getContext(), incoming.get(i).timestamp);
            }

            // Date rows carry the sequence of the message they introduce and a timestamp of 0.
            if (firstDate == null) {
                ChatMessage.MessageBuilder dateMessage = new ChatMessage.MessageBuilder();
                dateMessage.text = dateText;
                dateMessage.timestamp = 0L;
                dateMessage.sequence = incoming.get(i).sequence;
                output.add(new SortableMessage(dateMessage.build(), 11));
                dateRow = i;
                firstDate = dateText;
                latestDate = firstDate;
            } else if (!TextUtils.equals(dateText, latestDate)) {
                ChatMessage.MessageBuilder dateMessage = new ChatMessage.MessageBuilder();
                dateMessage.text = dateText;
                dateMessage.timestamp = 0L;
                dateMessage.sequence = incoming.get(i).sequence;
                output.add(new SortableMessage(dateMessage.build(), 11));
                latestDate = dateText;
                dateRow = i;
            }

            // The marker carries the conversation's last sequence, and clearing updateSequence
            // keeps it to one per call.
            if (updateSequence && conversation.getLastSequence() < incoming.get(i).sequence) {
                ChatMessage.MessageBuilder dateMessage = new ChatMessage.MessageBuilder();
                dateMessage.text = dateText;
                dateMessage.sequence = conversation.getLastSequence();
                dateMessage.timestamp = 0L;
                output.add(new SortableMessage(dateMessage.build(), 12));
                updateSequence = false;
            }

            output.add(new SortableMessage(incoming.get(i)));
        }

        // Gaps newer than every message stay in gaps and are not emitted. dateRow is an index into
        // incoming, not into output.
        return new ItemIndex(firstDate, latestDate, dateRow);
    }
    public boolean isActive;
    private ForwardData draftMessage;
    private ShareIntentData shareModel;

    /**
     * Maps an operation code to the matching adapter call: ADD changed, LOADED inserted, KEYBOARD
     * removed, EXTRA full refresh. A null or negative start becomes 0 and end is capped to the
     * last index, for example 30 becomes 19 in a 20-row list; without end a single position is
     * notified.
     */
    void notifyAdapter(int operation, Integer start, Integer end) {

        if (start == null || start < 0) start = 0;
        if (end != null) {
            end = Math.min(end, messages.size() - 1);
        }
        switch (operation) {
            case KeyboardState.ADD: {
                if (end == null) {
                    messageAdapter.notifyItemChanged(start);
                } else {
                    messageAdapter.notifyItemRangeChanged(start, end);
                }
                break;
            }
            case KeyboardState.LOADED: {
                if (end == null) {
                    messageAdapter.notifyItemInserted(start);
                } else {
                    messageAdapter.notifyItemRangeInserted(start, end);
                }
                break;
            }
            case KeyboardState.KEYBOARD: {
                if (end == null) {
                    messageAdapter.notifyItemRemoved(start);
                } else {
                    messageAdapter.notifyItemRangeRemoved(start, end);
                }
                break;
            }
            case KeyboardState.EXTRA: {
                messageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Last row with a positive sequence, or null when the list is empty or holds only unsent rows;
     * onMessagesLoaded uses it as the join point for new pages.
     */
    final SortableMessage findLastSentMessage() {
        if (messages == null || messages.size() == 0) {
            return null;
        }
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).message.sequence > 0)
                return messages.get(i);
        }
        return null;
    }

    /**
     * Clears the gallery selection and restores the default input buttons: record and attach come
     * back only when both were hidden, and send hides only for empty input with no forward
     * pending.
     */
    private void resetInputPanels() {
        GalleryLoader.galleryData.selectedPhotos.clear();
        if (recordButton.getVisibility() == View.INVISIBLE && attachmentsView.getVisibility() == View.INVISIBLE) {
            recordButton.setVisibility(View.VISIBLE);
            recordView.setVisibility(View.VISIBLE);
            attachmentsView.setVisibility(View.VISIBLE);
        }
        if (sendButton.getVisibility() == View.VISIBLE && TextUtils.equals(messageInput.getText().toString(), "") && draftMessage == null) {
            sendButton.setVisibility(View.INVISIBLE);
        }
        if (numberOfImages.getVisibility() == View.VISIBLE) {
            numberOfImages.setVisibility(View.GONE);
        }
        if(extraOptionsFragment!=null &&extraOptionsFragment.adapter!=null) {
            extraOptionsFragment.adapter.notifyDataSetChanged();
        }
    }

    // The reply, forward and edit previews sit at index 2 of the bottom bar.
    final void clearReplyState() {
        // Bottom bar index 2 is removed only when a reply preview exists, since the forward and
        // edit previews live at that same index.
        if(replyInfo==null)return;
        replyInfo = null;
        bottomBar.removeViewAt(2);
    }

    final void clearForwardState() {
        if(!forwarding) return;
        draftMessage = null;
        forwarding = false;
        bottomBar.removeViewAt(2);
        sendButton.setVisibility(View.INVISIBLE);
        recordButton.setVisibility(View.VISIBLE);
        recordView.setVisibility(View.VISIBLE);
        attachmentsView.setVisibility(View.VISIBLE);
    }

    private void clearEditState() {
        // Besides removing the preview, clears the input text and brings back the record and
        // attach buttons.
        if(!isEditing) return;
        isEditing = false;
        editingMessage = null;
        bottomBar.removeViewAt(2);
        sendButton.setVisibility(View.INVISIBLE);
        messageInput.setText("");
        editButton.setVisibility(View.INVISIBLE);
        recordButton.setVisibility(View.VISIBLE);
        recordView.setVisibility(View.VISIBLE);
        attachmentsView.setVisibility(View.VISIBLE);
    }

    // Finds the toolbar's navigation button by temporarily tagging it with a content description.
    private static View findNavigationButton(Toolbar view) {
        // If the navigation button has no content description, a temporary one is set for the
        // search and removed again; null comes back when nothing matches.
        boolean temp = TextUtils.isEmpty(view.getNavigationContentDescription());
        String description = temp ? "navigationIcon" : (String) view.getNavigationContentDescription();
        view.setNavigationContentDescription(description);
        ArrayList<View> views = new ArrayList<>();
        view.findViewsWithText(views, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View add = views.size() > 0 ? views.get(0) : null;
        if (temp) {
            view.setNavigationContentDescription(null);
        }
        return add;
    }

    public static View findNavigationIcon(ChatToolbar view) {
        return view.getToolbarNavigationIcon();
    }

    /**
     * Syncs the action-mode toolbar with ChatRowHolder.selectedMessages: animates it in when it
     * appears, animates it out and clears the selection when nothing is selected, and otherwise
     * shows the count and hides actions the selection does not allow.
     */
    private void updateActionModeToolbar() {
        View icon = findNavigationIcon(chatToolbar);

        actionModeToolbar.clearAnimation();
        icon.clearAnimation();

        // Shown with a fade-in and a spin of its navigation button only on the change from GONE;
        // the chat toolbar icon's rotation is reset.
        if (actionModeToolbar != null && actionModeToolbar.getVisibility() == View.GONE) {
            actionModeToolbar.setVisibility(View.VISIBLE);


                actionModeToolbar.setNavigationIcon(R.drawable.ic_nav_back);
                findNavigationButton(actionModeToolbar).startAnimation(showAnimation);

            icon.setRotation(0);

            actionModeToolbar.startAnimation(fadeIn);
        }

        // With nothing selected every action is made visible again for the next selection before
        // the fade-out; refreshVisibleRows then hides the toolbar and clears the selection state.
        if (ChatRowHolder.selectedMessages.size() == 0) {
            deleteItem.setVisible(true);
            menuCopy.setVisible(true);
            forwardItem.setVisible(true);
            copyItem.setVisible(true);


            actionModeToolbar.startAnimation(fadeOut);
            findNavigationButton(actionModeToolbar).startAnimation(hideAnimation);


            refreshVisibleRows();

        } else {
            actionModeToolbar.setTitle(String.valueOf(ChatRowHolder.selectedMessages.size()));
            if(menuCopy==null)return;
            // Reply needs exactly one sent message: several messages, or one with a negative
            // sequence, hide it, and an unsent one also hides forward.
            if (ChatRowHolder.selectedMessages.size() > 1) {
                menuCopy.setVisible(false);
            } else if (ChatRowHolder.selectedMessages.size() == 1 && ChatRowHolder.selectedMessages.get(ChatRowHolder.selectedMessages.keyAt(0)).sequence < 0) {
                menuCopy.setVisible(false);
                forwardItem.setVisible(false);

            } else {
                menuCopy.setVisible(true);
            }

            // In a channel without a subscription reply is hidden, and a leader also loses forward
            // and copy.
            if (conversationType == Conversation2.ConversationType.CHANNEL && !conversation.board.isSubscribed()) {
                menuCopy.setVisible(false);
                if (conversation.board.isLeader()) {
                    forwardItem.setVisible(false);
                    copyItem.setVisible(false);
                }
            }
            // Only the first entry by key order, the smallest sequence, is checked for a group
            // talking.
            if (conversation.type == Conversation2.ConversationType.GROUP) {
                if (ChatRowHolder.selectedMessages.get(ChatRowHolder.selectedMessages.keyAt(0)).msgType == MsgType.GROUPTALKING)
                    forwardItem.setVisible(false);
            }
            // Board leaders never get copy; returning here skips the text scan below.
            if (conversation.type != Conversation2.ConversationType.CHAT && conversation.board.isLeader()) {
                copyItem.setVisible(false);
                return;
            }

            // Each message without text hides copy until one with text shows it and stops the
            // scan, so copy ends visible exactly when some selected message has text.
            for (int i = 0; i < ChatRowHolder.selectedMessages.size(); i++) {
                if (!TextUtils.isEmpty(ChatRowHolder.selectedMessages.get(ChatRowHolder.selectedMessages.keyAt(i)).text)) {
                    copyItem.setVisible(true);

                    break;
                }
                copyItem.setVisible(false);
            }
        }

    }

    // Shows a preview of the forwarded message(s) above the input bar.
    private void showForwardBar() {
        if (!forwarding) return;
        // A forward preview needs at least one item; the send button replaces record and attach
        // while it shows.
        if (draftMessage == null || draftMessage.items.size() == 0) return;
        sendButton.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.INVISIBLE);
        recordView.setVisibility(View.INVISIBLE);
        attachmentsView.setVisibility(View.GONE);

        View forwardedView = getActivity().getLayoutInflater().inflate(R.layout.chat_forward_view, null);
        final TextView senderTextView = (TextView) forwardedView
                .findViewById(R.id.chat_forward_view_sender);
        ImageView imageView = (ImageView) forwardedView
                .findViewById(R.id.chat_forward_View_image);
        TextView textView = (TextView) forwardedView.findViewById(R.id.chat_forward_view_text);
        // A single item shows its sender: from entriesById in a channel, the own name when
        // modifiedTime, used as the sender id across this class, is the own user id, and otherwise
        // a contact loaded asynchronously that fills the label when it arrives.
        if (draftMessage.items.size() == 1) {
            if (draftMessage.type == Conversation2.ConversationType.CHANNEL) {
                if (draftMessage.entriesById.containsKey(draftMessage.items.get(0).sequence))
                    senderTextView.setText(draftMessage.entriesById.get(draftMessage.items.get(0).sequence).name);
            } else {
                if (draftMessage.items.get(0).modifiedTime == UserAccount.getInstance().myContact.userId) {
                    senderTextView.setText(UserAccount.getInstance().myContact.getName());
                } else {
                    Callback2<ContactEntity> senderUpdater = new Callback2<ContactEntity>() {
                        @Override
                        public void onResult(ContactEntity contact) {
                            if (contact == null) {
                                contact = new ContactEntity();
                                contact.userId = draftMessage.items.get(0).modifiedTime;
                                contact.type = 1;
                            }
                            senderTextView.setText(contact.getName());
                        }
                    };

                    ContactManager.getInstance().loadContact(draftMessage.items.get(0).modifiedTime, senderUpdater);
                }
            }
            // Text forwards show the text itself; other known types show a fixed label, and any
            // other type leaves the line empty.
            String forwardedType = "";
            switch (draftMessage.items.get(0).msgType) {

                case TEXT:
                    forwardedType = draftMessage.items.get(0).text;
                    break;
                case PHOTO:
                    forwardedType = getString(R.string.conversation_forwarded_photo);
                    break;

                case VIDEO:
                    forwardedType = getString(R.string.conversation_forwarded_video);
                    break;
                case MAP:
                    forwardedType = getString(R.string.conversation_forwarded_map);
                    break;
                case FILE:
                    forwardedType = getString(R.string.conversation_forwarded_file);
                    break;
                case AUDIO:
                    forwardedType = getString(R.string.conversation_forwarded_audio);
                    break;
                case STICKER:
                    forwardedType = getString(R.string.conversation_forwarded_sticker);
                    break;

            }
            textView.setText(forwardedType);
            // Photo and video forwards get a 24 dp thumbnail from the attachment id; a loader
            // failure is only logged.
            try {
                if (draftMessage.items.get(0).msgType == MsgType.PHOTO) {
                    imageView.setVisibility(View.VISIBLE);

                    ImageLoader2.getInstance().loadToken(imageView, "jpg", 2, draftMessage.items.get(0).getAttachmentId(), (int) AppUtils.dpToPx(24), (int) AppUtils.dpToPx(24), true);


                } else if (draftMessage.items.get(0).msgType == MsgType.VIDEO) {
                    imageView.setVisibility(View.VISIBLE);

                    ImageLoader2.getInstance().loadToken(imageView, "mp4", 3, draftMessage.items.get(0).getAttachmentId(), (int) AppUtils.dpToPx(24), (int) AppUtils.dpToPx(24), true);


                }

            } catch (Exception e) {
                Main.logger.error(e);

            }
        } else if (draftMessage.items.size() > 1) {
            // Several items show their count in the forwarded-messages string, for example 3.
            textView.setText(String.format(Locale.getDefault(), getString(R.string.conversation_object_forwarded_messages), draftMessage.items.size()));
            senderTextView.setText(R.string.conversation_forward_multiple_message);

        }

        forwardedView.findViewById(R.id.chat_forward_view_cancel).setOnClickListener(this);
        // Inserted at child index 2, 48 dp high, where clearForwardState later removes it.
        bottomBar.addView(forwardedView, 2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(48)));
    }


    /**
     * Ends selection: hides the action-mode toolbar, then resets rows up to four beyond the
     * visible range, notifying off-screen selected rows and restyling on-screen chat rows, and
     * finally clears the static selection, the counters and the highlight flag.
     */
    public void refreshVisibleRows() {

        actionModeToolbar.clearAnimation();
        actionModeToolbar.setVisibility(View.GONE);
        if (messageAdapter == null) return;

            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            // The range is padded by four rows and clamped: visible rows 10 to 20 of 100 become 6
            // to 24, while a last visible row of 97 extends to 99.
            firstVisible = firstVisible > 4 ? firstVisible - 4 : 0;
            lastVisible = lastVisible < messageAdapter.getItemCount() - 5 ? lastVisible + 4 : messageAdapter.getItemCount() - 1;

            for (int i = firstVisible; i <= lastVisible; i++) {
                View rowView = layoutManager.findViewByPosition(i);

                if (rowView == null) {
                    if (messages.get(i).message == null)
                        continue;
                    if (ChatRowHolder.selectedMessages.get(messages.get(i).message.sequence) != null) {
                        messageAdapter.notifyItemChanged(i);
                    }

                } else {
                    BaseChatViewHolder viewholder = (BaseChatViewHolder) messageList.getChildViewHolder(rowView);

                    if ((viewholder instanceof ChatRowHolder)) {
                        // A row is grouped with the one above when both are rank 10, or both are
                        // deletable rows with the same modifiedTime, that is the same sender.
                        boolean groupedWithPrevious = false;

                        if (i > 0) {
                            SortableMessage current = this.messages.get(i);
                            SortableMessage prev = this.messages.get(i - 1);

                            if (SortableMessage.isDisplayable(current.rank)
                                    && SortableMessage.isDisplayable(prev.rank)) {

                                if ((current.rank == 10 && prev.rank == 10)
                                        || (SortableMessage.isDeletable(current.rank) && SortableMessage.isDeletable(prev.rank)
                                                && current.message.modifiedTime == prev.message.modifiedTime)) {

                                    groupedWithPrevious = true;
                                }
                            }
                        }

                        ChatRowHolder handler = (ChatRowHolder) viewholder;
                        handler.applyBubbleStyle(
                                groupedWithPrevious,
                                this.messages.get(i).message.modifiedTime == UserAccount.getInstance().myContact.userId,
                                false);

                        // The own text row's root, when present, gets a transparent background.
                        View wrapperView = rowView.findViewById(R.id.row_chat_mine_text_root);
                        if (wrapperView != null) {
                            wrapperView.setBackgroundColor(ContextCompat.getColor(Main.appContext, R.color.transparent));

                        }
                    }

                }

            }

            ChatRowHolder.selectedMessages.clear();

            stats.reset();

            ChatMessageAdapter.setHighlight(false);

    }

    /**
     * Posts a DeferredUpdateRunnable for position to the main thread instead of scrolling
     * directly.
     */
    private void scheduleUpdate(Integer position) {
        Main.mainHandler.post(new DeferredUpdateRunnable(this, position));
    }

    /**
     * Scrolls to a row index, or to the last row when atMessage is null; control aligns the row to
     * the top, smooth animates the scroll.
     */
    private void scrollToMessage(Integer atMessage, boolean smooth, boolean control) {
        if (messages.size() == 0) return;

        int position;
        if (atMessage == null) {
            position = messages.size() - 1;
        } else {
            position = atMessage;
        }

        // Reaching the last row hides the jump button and reports rows from three above it to ten
        // below, clamped; with 50 rows that is 46 to 49.
        if (position == messages.size() - 1) {
            fab.setVisibility(View.INVISIBLE);

            int rangeStart = position - 3;

            if (rangeStart < 0) rangeStart = 0;
            int rangeEnd = position + 10;
            if (rangeEnd >= messages.size()) rangeEnd = messages.size() - 1;

            reportVisibleMessages(rangeStart, rangeEnd);
        }

        if (control) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        } else {
            if (smooth) {
                messageList.smoothScrollToPosition(position);
            } else {
                messageList.scrollToPosition(position);
            }
        }
    }


    public void setForwardData(ForwardData message) {
        forwarding = true;

        draftMessage = message;
        showForwardBar();
    }

    public void setShareModel(ShareIntentData message) {
        shareIntentData = message;

        // Sent immediately only while a conversation is marked on screen; otherwise the share
        // waits for loader's next run.
        if (MessageRepository.getInstance().userIid != -1) {
            loader.onResult(null);
        }
    }

    /**
     * Keeps CallManager's mute flag and CallManager2's static setting in step.
     */
    @Override
    public final void onMicMuteChanged(boolean muted) {
        CallManager callManager = CallManager.getInstance();
        callManager.micMuted = muted;
        CallManager2.getInstance();
        CallManager2.setMicMuted(callManager.micMuted);
    }

    @Override
    public final void onSpeakerChanged(boolean speakerOn) {
        CallManager.getInstance().speakerOn = speakerOn;
        MusicPlayer.getInstance().setSpeakerphone(speakerOn);
    }

    @Override
    public final void onTalkingInfoClicked(final long memberId, final String roomId) {
        GroupViewMembersFragment.newInstance(memberId, roomId).show(getChildFragmentManager(), "");
    }

    /**
     * Handles a row action. For a group talking row it clears the talking room when already in
     * that room, switches rooms when in another, and otherwise starts a call once the network is
     * synced and the permission granted. callback is called on the paths that start nothing;
     * placeholder mode does nothing else.
     */
    @Override
    public final void onMessageAction(SortableMessage row, boolean video, Callback2 callback) {
        if (conversation.placeholder) {
            callback.onResult(null);
            return;
        }
        try {
            MsgBody body = MsgBody.ADAPTER.decode(row.message.bodyBytes);
            if (body.groupTalking != null) {
                GroupTalking groupTalking = body.groupTalking;
                CallManager callManager = CallManager.getInstance();
                String activeRid;
                if (!callManager.active) {
                    activeRid = null;
                } else {
                    activeRid = callManager.roomId;
                }
                if (activeRid != null) {

                    if (!TextUtils.equals(activeRid, groupTalking.RID)) {

                        CallManager.getInstance().setTalkingRoom(groupTalking, row.message.sequence, conversation.getConversationId());

                        return;
                    }
                    CallManager.getInstance().setTalkingRoom(null, null, null);
                    return;
                }
                if (NetworkManager.getInstance().connState == NetworkStateListener.NetworkState.SYNCED) {
                    callPending = false;


                    // Without the permission the room details are stored so
                    // onRequestPermissionsResult can start the same call under request code 14.
                    if (!PermissionUtils.isPermissionGranted(2)) {
                        awaitingPermission = true;
                        this.groupTalking = groupTalking;
                        isTalkingRoom = true;
                        isVideo = video;
                        talkingRoomId = row.message.sequence;
                        PermissionUtils.requestPermission(this, 2, 14);
                        return;
                    }

                    // The speakerphone is turned off and playback paused before the call starts.
                    // video is passed on as the call's video flag.
                    MusicPlayer.getInstance().setSpeakerphone(false);
                    MusicPlayer.getInstance().pauseForBluetooth();

                    CallManager.getInstance().startCall(groupTalking.registrarAddress, groupTalking.registrarPort, groupTalking.proxyAddress, groupTalking.RID, groupTalking.roomNumber, video, row.message.sequence, conversation.getConversationId());
                    return;
                }
                // Not synced: the row is released and a connection failure is shown through an
                // AlertMessage.
                callback.onResult(null);
                final String text = Main.appContext.getString(R.string.gtalking_failure_connection_sync);
                AlertMessage alert = new AlertMessage();
                alert.title = Main.appContext.getString(R.string.gtalking_failure_title);
                alert.text = text;

                alert.footer = Main.appContext.getString(R.string.registration_done);
                AlertMessage.post(alert);
                return;
            }
            callback.onResult(null);
        } catch (IOException e) {
            callback.onResult(null);
            Main.logger.error(e);
        }
    }
    /**
     * Running counts for the current selection, per message type and for undeletable and unsent
     * messages; reset whenever the selection is cleared.
     */
    SelectionStats stats;
    int skipCount;
    View overlay;
    public boolean paused;
    int exchangeStatus;

    /**
     * Called when a row is selected or deselected. The type count and the undeletable and unsent
     * counters move by one, hiding delete and forward at the first such row and restoring them at
     * the last; then forward and copy visibility is decided again from the whole selection.
     */
    @Override
    public final void onMessageMenu(boolean selected, boolean undeletable, long sequence, MsgType type) {
        int count;
        if (stats.typeCounts.containsKey(type)) {
            count = stats.typeCounts.get(type).intValue();
        } else {
            count = 0;
        }
        if (selected) {
            stats.typeCounts.put(type, count + 1);
        } else if (count > 0) {
            stats.typeCounts.put(type, count - 1);
        }
        updateActionModeToolbar();
        if (deleteItem == null) {
            return;
        }
        if (undeletable) {
            if (selected) {
                stats.undeletableCount++;
                if (stats.undeletableCount == 1) {
                    deleteItem.setVisible(false);
                    forwardItem.setVisible(false);
                }
            } else {
                stats.undeletableCount--;
                if (stats.undeletableCount == 0 && ChatRowHolder.selectedMessages.size() > 0) {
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
                if (stats.unsentCount == 0 && ChatRowHolder.selectedMessages.size() > 0) {
                    forwardItem.setVisible(true);
                }
            }
        }
        // This scan overrides forward's visibility set above: any group talking hides it, and any
        // secret or secured message hides both forward and copy.
        boolean hasGroupTalking = false;
        boolean hasSecure = false;
        for (int i = 0; i < ChatRowHolder.selectedMessages.size(); i++) {
            ChatMessage message = ChatRowHolder.selectedMessages.get(ChatRowHolder.selectedMessages.keyAt(i));
            if (message.msgType == MsgType.GROUPTALKING) {
                hasGroupTalking = true;
            }
            if (message.msgType == MsgType.SECRET || message.securityBytes != null) {
                hasSecure = true;
            }
        }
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

    /**
     * Opens the shared media viewer at id. In mediaMode DOWN the viewer also gets a list of the
     * loaded photo and video rows; in mode ONE it gets null.
     */
    @Override
    public final void onMediaClicked(long id) {

        List<Photo> userGalleryItemList = null;
        if (mediaMode == ChatMode.DOWN) {
            userGalleryItemList = new ArrayList<>();
            for (SortableMessage item : messages) {
                if (SortableMessage.isDeletable(item.rank) && item.message != null && item.message.bodyBytes != null) {
                    try {
                        // Rows whose body cannot be decoded are left out of the list.
                        MsgBody body = MsgBody.ADAPTER.decode(item.message.bodyBytes);
                        Photo galleryItemModel = null;
                        if (item.message.msgType == MsgType.PHOTO) {
                            galleryItemModel = new Photo();
                            galleryItemModel.path = body.photoMsg.OID;
                            galleryItemModel.caption = body.photoMsg.caption;
                            galleryItemModel.id = item.message.sequence;
                            galleryItemModel.dateAdded = item.message.timestamp;
                            galleryItemModel.orientation = 2;
                        } else if (item.message.msgType == MsgType.VIDEO) {
                            galleryItemModel = new Photo();
                            galleryItemModel.path = body.videoMsg.OID;
                            galleryItemModel.caption = body.videoMsg.caption;
                            galleryItemModel.id = item.message.sequence;
                            galleryItemModel.dateAdded = item.message.timestamp;
                            galleryItemModel.orientation = 3;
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
        long conversationKey = this.conversation.getConversationId();
        int viewMode;
        // view mode handed to the shared media screen
        switch (this.mediaMode) {
            // Mode ONE and placeholder mode use view mode 3, an open board 2, anything else 1.
            case ChatMode.ONE:
                viewMode = 3;
                break;
            case ChatMode.DOWN:
                if (conversation.placeholder) {
                    viewMode = 3;
                } else if (conversation.type != Conversation2.ConversationType.CHAT && conversation.board.subscriber.open) {
                    viewMode = 2;
                } else {
                    viewMode = 1;
                }
                break;
            default:
                viewMode = 1;
                break;
        }
        SharedMediaFragment2.newInstance(conversationType, conversationKey, 1, id, viewMode, userGalleryItemList).show(getFragmentManager(), "SharedMediaMainFragment");
    }

    /**
     * The pack key is kept in draftText so the permission result for request 9 can open the same
     * pack.
     */
    @Override
    public final void onStickerPackClicked(String key) {
        draftText = key;
        if (PermissionUtils.isPermissionGranted(5)) {
            showFragment(StickerMarketFragment.newInstance(true, key));
            return;
        }
        PermissionUtils.requestPermission(getActivity(), 5, 9);
    }

    /**
     * Deleting a single message goes through the same dialog as a multi-row delete, keyed by its
     * sequence.
     */
    @Override
    public final void onStatusClicked(ChatMessage selectedMessage) {
        LongSparseArray<ChatMessage> selectedData = new LongSparseArray<>();
        selectedData.put(selectedMessage.sequence, selectedMessage);
        showDeleteDialog(selectedData, false);
    }

    @Override
    public final void onLocationClicked(String caption, double lat, double lng) {
        LocationPickerFragment.newInstance(caption, lat, lng).show(getChildFragmentManager(), "");
    }

    @Override
    public final void onPeerClicked(ContactEntity peer) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showPanel(ContactFragment2.newInstance(true, peer), "");
        } else {
            Main.logger.info("you need handle other activity");
        }
    }

    /**
     * Builds a playlist only in placeholder mode: type 2 collects audio messages and type 1 file
     * messages with an audio MIME type, in list order; playback starts at the first collected
     * message with selectedKey.
     */
    @Override
    public final void onPlaylistRequested(String selectedKey, int type) {
        if (messages == null || messages.size() == 0) return;
        if (conversation != null && conversation.placeholder) {
            ArrayList<ChatMessage> orderedList = new ArrayList<>();
            for (int i = 0; i < messages.size(); i++) {
                switch (type) {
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
            if (orderedList.size() != 0)
                musicPlayer.playPlaylist(orderedList.get(0).messageId, orderedList, selectedKey, type);
        }
    }

    /**
     * A channel author opens the originating channel at the original message; a user author other
     * than oneself has the contact loaded and handed to ForwardCallback. Own forwards do nothing.
     */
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
     * The path of a shared Uri, or null, as for an unresolved Uri, when it lies inside the app's
     * own data directory.
     */
    private String sharedPath(Uri uri) {
        String path = StorageAccess.getPath(getContext(), uri);
        try {
            // Both sides are canonical and end with a separator, so /data/data/pkg/ matches
            // /data/data/pkg/files/a/ but not /data/data/pkg2/a/; canonical paths also resolve
            // symbolic links, so a link into the data directory counts as inside.
            String dataDir = new File(getContext().getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
            return path == null || (new File(path).getCanonicalPath() + File.separator).startsWith(dataDir) ? null : path;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Sends each path as a file with its length, extension, name and the current reply; any
     * exception stops the remaining files and keeps the reply preview.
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
     * Sends each item as a video; hd and any transcode setting are passed through.
     */
    final void addGalleryItems(List<Photo> items, boolean hd) {
        for (Photo galleryItemModel : items) {
            ImageSize size;
            // Dimensions come from the thumbnail when there is one, otherwise from the video file.
            if (galleryItemModel.thumbnail != null) {
                size = new ImageSize(galleryItemModel.thumbnail.getWidth(), galleryItemModel.thumbnail.getHeight());
            } else {
                size = ImageSize.readVideoSize(galleryItemModel.path);
            }

            long fileSize;

            // Without transcoding the size is the file's length, 0 for a missing file; with it the
            // estimate is multiplied by 1000, so 2500 becomes 2,500,000.
            if (galleryItemModel.transcode == null) {
                File file = new File(galleryItemModel.path);
                if (file.exists()) {
                    fileSize = file.length();
                } else {
                    fileSize = 0;
                }
            } else {
                fileSize = galleryItemModel.transcode.getEstimatedSize() * 1000L;
            }

            conversation.service.sendVideo(galleryItemModel.path, size.width,
                    size.height, galleryItemModel.caption,
                    fileSize, getVideoDuration(galleryItemModel),
                    conversationId, replyInfo, SendingIdGenerator.getInstance().nextId(),
                    System.currentTimeMillis(), null, hd, false, galleryItemModel.transcode);
        }
        clearReplyState();
    }

    /**
     * Duration in seconds from the file's metadata, 0 when it cannot be read; the retriever is
     * released either way.
     */
    private static long getVideoDuration(Photo model) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(model.path);
            // The metadata value is in milliseconds, so 125400 becomes 125. A missing value makes
            // parseLong throw NumberFormatException, a subclass of IllegalArgumentException, so it
            // also ends in the catch.
            return Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        } catch (IllegalArgumentException e){
            String path = "";
            if (model !=null)
                path = model.path;
            Main.logger.error(new IllegalArgumentException(e.getMessage()+" AND galleryItemModel "+model +" and path:" +path));
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ignored) {
            }
        }


        return 0;

    }

    /**
     * Asks before deleting selectedData. The checkbox appears only when every message passes
     * canEdit, which never holds in a chat; when hidden it is unchecked.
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
                // The checkbox state chooses the last argument of deleteSelected: checked passes
                // false and unchecked passes true.
                if (checkBox.isChecked()) {
                    deleteSelected(ChatFragment.this, selectedData, switchState, false);
                } else {
                    deleteSelected(ChatFragment.this, selectedData, switchState, true);
                }
            }
        });
        builder.setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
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

    /**
     * Builds the per-message menu from rules on type, status, key-exchange state and board rights;
     * each option keeps its id with its title, so a tap is mapped back by id rather than by
     * position. Uploads and own messages still sending get no menu, and placeholder mode none at
     * all.
     */
    @Override
    public final void onMessageOptionsRequested(SortableMessage sortableMessage, Status status) {
        if (conversation.placeholder) return;

        if (status == Status.UPLOADING || (sortableMessage.message.modifiedTime == UserAccount.getInstance().myContact.userId.longValue() && status == Status.SENDING))
            return;
        ArrayList<Pair<Integer, String>> options = new ArrayList<>();
        options.add(new Pair<>(0, getString(R.string.gallery_delete)));

        // Copy needs text and no security bytes; in a private channel only writers may copy.
        if ((conversation.type != Conversation2.ConversationType.CHANNEL || !conversation.board.isPrivate() || conversation.board.canWrite()) && sortableMessage.message.text != null && sortableMessage.message.securityBytes == null)
            options.add(new Pair<>(1, getString(R.string.conversation_copy)));
        // Forward is also withheld while pendingState is EXCHANGED_REMOTE.
        if (sortableMessage.message.msgType != MsgType.GROUPTALKING
                && sortableMessage.message.msgType != MsgType.SECRET
                && sortableMessage.message.msgType != MsgType.UNKNOWN
                && (conversation.type != Conversation2.ConversationType.CHANNEL || !conversation.board.isPrivate() || conversation.board.canWrite()) &&
                status != Status.FAILED && status != Status.UPLOAD_FAILED && status != Status.UPLOADING && sortableMessage.message.securityBytes == null && (pendingState != KeyExchangeManager.ExchangeStatus.EXCHANGED_REMOTE))
            options.add(new Pair<>(2, getString(R.string.gallery_forward)));
        // Reply is open outside channels and to channel writers, only for messages that did not
        // fail and are not uploading, and not while the key is held remotely.
        if ((conversation.type != Conversation2.ConversationType.CHANNEL || conversation.board.canWrite()) && status != Status.FAILED && status != Status.UPLOAD_FAILED && status != Status.UPLOADING && (pendingState != KeyExchangeManager.ExchangeStatus.EXCHANGED_REMOTE))
            options.add(new Pair<>(3, getString(R.string.conversation_reply)));
        // Resend is for failed sends while no key exchange is active, and for secured messages
        // only when they are text.
        if ((status == Status.FAILED || status == Status.UPLOAD_FAILED) && (pendingState == KeyExchangeManager.ExchangeStatus.IDLE) && (sortableMessage.message.securityBytes == null || (sortableMessage.message.msgType == MsgType.TEXT)))
            options.add(new Pair<>(4, getString(R.string.gallery_resend)));
        // Edit requires canEdit, no forward data, rank 1, 2, 3 or 8, authorship or channel
        // privilege, and a status that is neither failed nor uploading.
        if ((canEdit(sortableMessage.message) && sortableMessage.message.forwardBytes == null && (sortableMessage.rank == 1 || sortableMessage.rank == 2 || sortableMessage.rank == 3 || sortableMessage.rank == 8)) && (sortableMessage.message.modifiedTime == UserAccount.getInstance().myContact.userId.longValue() || (conversation.type == Conversation2.ConversationType.CHANNEL && conversation.board.isPrivileged())) && status != Status.FAILED && status != Status.UPLOAD_FAILED && status != Status.UPLOADING)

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
                    ChatRowHolder.selectedMessages.put(sortableMessage.message.sequence, sortableMessage.message);
                    forwardSelectedMessages(this);
                    break;
                // A reply clears the other previews first, since all of them occupy child index 2.
                case 3:
                    clearReplyState();
                    clearEditState();
                    replyInfo = new ReplyInfo(sortableMessage.message.sequence, sortableMessage.message.modifiedTime, sortableMessage.message.msgType, sortableMessage.message.getPreviewText());
                    clearForwardState();
                    showReplyView(this, replyInfo);
                    break;
                case 4:
                    MessageRepository.getInstance();
                    MessageRepository.dispatchStoredMessage(sortableMessage.message, conversation.getId(), conversation.service);
                    break;
                // Edit clears every preview, then asks for permission through submitEdit before
                // the edit view opens.
                case 5:
                    clearReplyState();
                    clearForwardState();
                    clearEditState();
                    submitEdit(this, conversation.getId(), sortableMessage.message);
                    break;
                default:
                    break;
            }
        });
        builder.show();
    }

    /**
     * Edits are allowed only in groups and channels, within three hours of the timestamp, by the
     * author or a privileged member, and after a sent, delivered, seen or received status. A
     * message from 2 h 59 min ago passes the time check; one from 3 h 1 min does not.
     */
    private boolean canEdit(ChatMessage message) {
        if (conversation.type == Conversation2.ConversationType.GROUP || conversation.type == Conversation2.ConversationType.CHANNEL) {
            boolean isTimeValid = ((System.currentTimeMillis() - message.timestamp <= DateUtils.HOUR_IN_MILLIS * 3) ? true : false);
            boolean isAuthorValid = ((message.modifiedTime == UserAccount.getInstance().myContact.userId.longValue() || conversation.board.isPrivileged()) ? true : false);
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

    /**
     * Dispatches every click the fragment registered for, by view id.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public final void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.chat_edit_view_cancel:
                clearEditState();
                break;
            case R.id.chat_reply_view_cancel:
                clearReplyState();
                break;
            case R.id.chat_forward_view_cancel:
                clearForwardState();
                break;
            // Deletes the board and leaves the screen.
            case R.id.fragment_chat_delete:
                BoardManager.getInstance().deleteBoard(this.conversation.getConversationId(), false);
                exitSelectionMode();
                break;
            // The trimmed input becomes the message's new text and is queued for sending; the edit
            // state is cleared even when the input is empty, which drops the edit.
            case R.id.fragment_chat_edit:
                if (isEditing)
                {
                    if (!TextUtils.isEmpty(messageInput.getText()))
                    {
                        this.editingMessage.text = messageInput.getText().toString().trim();
                        ChatMessage msg = this.editingMessage;
                        if (msg != null)
                        {
                            this.conversation.service.sendQueued(msg);
                        }
                    }
                    clearEditState();
                }
                break;
            // Opens the extra options panel; a second tap while it is open does nothing.
            case R.id.fragment_chat_extra:
                if (layoutMode == 2)
                {
                    break;
                }
                int oldLayoutMode = layoutMode;
                layoutMode = 2;
                clearSelection();

                // ADJUST_NOTHING keeps the window from resizing while the panel takes the
                // keyboard's place.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                if (oldLayoutMode == 0)
                {
                    popBackStackSafely();
                    hideKeyboard();
                }
                String displayName = conversation.getTitle(getContext());
                int parentWidth = getView().getWidth();
                ExtraOptionsFragment fragment = new ExtraOptionsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("displayName", displayName);
                bundle.putInt("parentWidth", parentWidth);
                fragment.setArguments(bundle);
                extraOptionsFragment = fragment;
                this.extraOptionsFragment.listener = this;
                showFragment(extraOptionsFragment);
                panelContainer.adjustHeight(getActivity(), getActivity().getResources().getDisplayMetrics().heightPixels);
                break;
            // A tap while the sticker panel is open returns to the keyboard; otherwise the emoji
            // and sticker panel opens in place of the keyboard.
            case R.id.fragment_chat_sticker:
                if (layoutMode == 1)
                {
                    messageInput.requestFocus();
                    if (getActivity().getCurrentFocus() != null)
                    {
                        inputMethodManager.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                    hideStickerPanel();
                    break;
                }
                resetInputPanels();
                oldLayoutMode = layoutMode;
                layoutMode = 1;
                clearSelection();

                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                if (oldLayoutMode == 0)
                {
                    popBackStackSafely();
                    hideKeyboard();
                }

                showFragment(EmojiStickerFragment.newInstance(getView().getWidth(), true));
                panelContainer.adjustHeight(getActivity(), AppUtils.getDisplayMetrics(getActivity()).heightPixels);
                panelContainer.adjustHeight(getActivity(), getActivity().getResources().getDisplayMetrics().heightPixels);
                break;
            // Selected gallery photos are sent only when the input is empty; otherwise the text is
            // sent and the input cleared.
            case R.id.fragment_chat_send:
                if (messageInput.getText().toString().trim().length() == 0 && GalleryLoader.galleryData.selectedPhotos.size() > 0)
                {
                    sendGalleryItems(new ArrayList<>(GalleryLoader.galleryData.selectedPhotos.values()), false);
                    resetInputPanels();
                }
                else if (messageInput.getText().toString().trim().length() > 0)
                {
                    sendTextMessage(messageInput.getText().toString().trim());
                    messageInput.setText("");
                }

                // The reply is cleared whatever was sent, and a pending forward goes out after
                // that.
                clearReplyState();
                if (forwarding)
                {
                    if (this.draftMessage == null || this.draftMessage.items.size() <= 0)
                    {
                        break;
                    }
                    if (this.draftMessage.items.size() > 0)
                    {
                        this.draftMessage.chatId = conversation.getId();
                        switch(conversationType)
                        {
                            case CHAT:
                                if (conversation.chat != null)
                                {
                                    // For chats the forward's createdAt takes the parentId from
                                    // the chat item or, failing that, from ChatManager's sending
                                    // info; boards use the board id. An EXCHANGED key state marks
                                    // the forward anonymous.
                                    this.draftMessage.createdAt = conversation.chat.subscriber.parentId;
                                }
                                else if (ChatManager.getInstance().sendingInfos != null && ChatManager.getInstance().sendingInfos.get(this.draftMessage.chatId) != null)
                                {
                                    this.draftMessage.createdAt = ChatManager.getInstance().sendingInfos.get(this.draftMessage.chatId).parentId;
                                }
                                if (pendingState == KeyExchangeManager.ExchangeStatus.EXCHANGED)
                                {
                                    this.draftMessage.anonymous = true;
                                }
                                break;
                            case GROUP:
                                this.draftMessage.createdAt = conversation.board.subscriber.boardId;
                                break;
                            case CHANNEL:
                                this.draftMessage.createdAt = conversation.board.subscriber.boardId;
                                break;
                            default:
                                break;
                        }
                        // A failed forward is only logged and its preview stays.
                        try
                        {
                            this.conversation.sendMessages(this.draftMessage);
                            clearForwardState();
                        }
                        catch (IOException e)
                        {
                            Main.logger.error(e);
                        }
                        break;
                    }
                }
                break;
            // The jump button: without a stored target it goes to the bottom, loading from the
            // thread id first unless hasPendingOlder is set; with a loaded target it scrolls
            // there, and otherwise it loads around the target and scrolls when the rows arrive.
            case R.id.fragment_chat_fab:
                if (lastSequence == null)
                {
                    if (hasPendingOlder)
                    {
                        messageAdapter.markFocused(messageList, -1);
                        scrollToMessage(null, false, false);
                        break;
                    }
                    messageAdapter.markFocused(messageList, -1);
                    // Load last messages
                    fetchMessages(1, conversation.getThreadId(), new Callback2()
                    {
                        @Override
                        public final void onResult(Object result)
                        {
                            // The load may finish off the main thread, so the scroll goes through
                            // scheduleUpdate.
                            if (ChatFragment.this.isAdded())
                            {
                                Main.logger.debug("Babak RecyclerView before scrollRecyclerToPositionOnBackThread");
                                ChatFragment.this.scheduleUpdate(null);
                                Main.logger.debug("Babak RecyclerView after scrollRecyclerToPositionOnBackThread");
                            }
                        }
                    });
                }
                else if (loadedMessageIds.contains(lastSequence))
                {
                    final ScrollPosition position = locateMessage(messages, lastSequence);
                    scrollToMessage(position.position, false, false);
                    messageAdapter.markFocused(messageList, position.position);
                    lastSequence  = null;
                    firstSequence = null;
                }
                else
                {
                    fetchMessages(2, lastSequence, new Callback2()
                    {
                        @Override
                        public final void onResult(Object result)
                        {
                            ScrollPosition position;
                            if (ChatFragment.this.isAdded())
                            {
                                // The list is read under chatLock because background handlers may
                                // be changing it.
                                ChatFragment.this.chatLock.lock();
                                try
                                {
                                    position = locateMessage(ChatFragment.this.messages, ChatFragment.this.lastSequence);
                                }
                                finally
                                {
                                    ChatFragment.this.chatLock.unlock();
                                }
                                if (position != null)
                                {
                                    scheduleUpdate(position.position);
                                    messageAdapter.markFocused(messageList, position.position);
                                    lastSequence  = null;
                                    firstSequence = null;
                                }
                            }
                        }
                    });
                }
                break;
            case R.id.fragment_chat_reopen:
                BoardManager.getInstance().reopenBoard(this.conversation.getConversationId(), false);
                break;
            // The unblock view calls markAsRead, which passes false to ChatManager.setFocused for
            // this conversation.
            case R.id.fragment_chat_unblock:
                markAsRead();
                break;
            // Accepting starts the key exchange; cancel and decline both clean it up through
            // cancelInvitation.
            case R.id.accept:
                KeyExchangeManager.getInstance().startKeyExchange(this.conversationId);
                break;
            case R.id.cancel:
            case R.id.decline:
                cancelInvitation();
                break;
            // Accepting a group invite or following a channel joins the board; declining ignores
            // the invite and leaves the screen.
            case R.id.reply_to_invitation_accept:
                BoardManager.getInstance().joinBoard(
                        this.conversation.getConversationId(), BoardType.GROUP, false);
                break;
            case R.id.reply_to_invitation_decline:
                BoardManager.getInstance().ignoreInvite(this.conversation.getConversationId(), false);
                exitSelectionMode();
                break;
            case R.id.reply_to_invitation_follow:
                BoardManager.getInstance().joinBoard(
                        this.conversation.getConversationId(), BoardType.CHANNEL, false);
                break;
        }
    }

    final void cancelInvitation()
    {
        KeyExchangeManager.getInstance().clean(this.conversationId, (Callback2) null);
    }

    /**
     * Sends text up to 4096 characters as one message and longer text as several; every part
     * carries the same reply info.
     */
    private void sendTextMessage(String text)
    {
        if (text.length() <= 4096)
        {
            // send as a single message
            this.conversation.service.sendText(text, this.conversationId, replyInfo, SendingIdGenerator.getInstance().nextId(), System.currentTimeMillis(), null);
        }
        else
        {
            // long text: split into chunks at a space (or a line break past 4096 characters)
            while (true)
            {
                // The loop runs while at least 4096 characters remain.
                if (text.length() / 4096 <= 0)
                {
                    break;
                }
                String small_text;
                // A cut starts at index 3072 and moves right: below 4096 it stops at a space, from
                // 4096 on at a space or newline, and at the last character regardless. For 5000
                // characters with the first space at 3100, the first part is 3100 characters and
                // the rest, with its leading space trimmed, is sent last.
                int min = 3072;
                if (min < text.length() - 1)
                {
                    while (true)
                    {
                        if ((min >= 4096 || text.charAt(min) == ' ') && (min < 4096 || text.charAt(min) == '\n' || text.charAt(min) == ' '))
                        {
                            break;
                        }
                        if (min >= text.length() - 1)
                        {
                            break;
                        }
                        min++;
                    }
                }
                // send one chunk
                small_text = text.substring(0, min);
                this.conversation.service.sendText(small_text, this.conversationId, replyInfo, SendingIdGenerator.getInstance().nextId(), System.currentTimeMillis(), null);
                text = text.substring(min).trim();
            }
            // send the rest
            this.conversation.service.sendText(text, this.conversationId, replyInfo, SendingIdGenerator.getInstance().nextId(), System.currentTimeMillis(), null);
        }
    }

    /**
     * Sends each photo with a path; dimensions come from the thumbnail or are read from the file,
     * and asFile is passed through.
     */
    private void sendGalleryItems(List<Photo> photos, boolean asFile)
    {
        for (Photo photo : photos)
        {
            if (photo.path != null)
            {
                ImageSize imageSize;
                if (photo.thumbnail != null)
                {
                    imageSize = new ImageSize(photo.thumbnail.getWidth(), photo.thumbnail.getHeight());
                }
                else
                {
                    imageSize = ImageSize.readImageSize(photo.path);
                }
                this.conversation.service.sendPhoto(photo.path, imageSize.width, imageSize.height, photo.caption, this.conversationId, this.replyInfo, SendingIdGenerator.getInstance().nextId(), System.currentTimeMillis(), null, asFile, false);
            }
        }
        clearReplyState();
    }

    void updateSendingStatus(SendingStatus sendingStatus)
    {
        if (this.conversation == null)
        {
            return;
        }
        this.conversation.updateSendingStatus(sendingStatus);
    }

    /**
     * Records the length before the change and the cursor position after the first changed
     * character.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        this.lastTextLength = this.messageInput.getText().length();
        this.lastCursorPosition =  start + 1;
    }

    /**
     * Any change, including deletions, swaps record and attach for send; in edit mode the edit
     * button stays and send remains hidden.
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
        recordButton.setVisibility(View.INVISIBLE);
        recordView.setVisibility(View.INVISIBLE);
        attachmentsView.setVisibility(View.GONE);
        if (!isEditing)
        {
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty input with no forward and no edit brings the record and attach buttons back; a
     * text-sending status is published after each change.
     */
    @Override
    public final void afterTextChanged(Editable s)
    {
        SendingStatus sendingStatus = SendingStatus.CANCELED_TEXTING;
        if (s.toString().trim().length() == 0 && (draftMessage == null || draftMessage.items.size() == 0) && !isEditing)
        {
            sendButton.setVisibility(View.INVISIBLE);
            recordButton.setVisibility(View.VISIBLE);
            recordView.setVisibility(View.VISIBLE);
            attachmentsView.setVisibility(View.VISIBLE);
        }
        else
        {
            sendingStatus = SendingStatus.TEXT_SENDING;
        }
        updateSendingStatus(sendingStatus);
    }

    @Override
    public final void onStickerTabSelected()
    {
        onShowDialog(StickerMarketFragment.newInstance(false, ""));
    }

    /**
     * Clears any row selection and sets the panel toggle icon: a keyboard icon while the sticker
     * panel is open, a sticker icon otherwise.
     */
    public final void clearSelection()
    {
        if (ChatRowHolder.selectedMessages.size() > 0)
        {
            refreshVisibleRows();
        }
        if (layoutMode == 1)
        {
            scrollDownButton.setImageResource(R.drawable.ic_keyboard_small_keyboard);
            return;
        }
        scrollDownButton.setImageResource(R.drawable.ic_keyboard_sticker);
    }

    /**
     * Needs a focused view for the window token; errors from the input manager are ignored.
     */
    private void hideKeyboard()
    {
        View focus = getActivity().getCurrentFocus();
        if (focus == null)
        {
            return;
        }
        try
        {
            this.inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Replaces the panel in R.id.container, popping the previous one first so at most one panel
     * sits on the child back stack; state loss is allowed so a late call after the state is saved
     * does not throw.
     */
    public final void showFragment(Fragment fragment)
    {
        popBackStackSafely();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * An IllegalStateException from popping is reported as a non-fatal event with the fragment's
     * state instead of crashing. isFragmentPopped is set only while the pop runs.
     */
    private void popBackStackSafely()
    {
        try
        {
            isFragmentPopped = true;
            getChildFragmentManager().popBackStackImmediate();
        }
        catch (IllegalStateException ex)
        {
            String crashMessage = "Activity isFinishing: " + getActivity().isFinishing() + " - ChatFragment isAdded: " + isAdded()
                    + " - ChatFragment isDetached: " + isDetached() + " - ChatFragment isResumed: " + isResumed();
            Crashlytics.logException(new NonFatal(crashMessage));
        }
        isFragmentPopped = false;
    }

    /**
     * Closes the emoji or options panel and returns to the resizing keyboard mode; returns false
     * in every case.
     */
    final boolean hideStickerPanel()
    {
        resetInputPanels();
        if (layoutMode == 0)
        {
            return false;
        }
        layoutMode = 0;
        clearSelection();
        // After 500 ms the panel height is reset, or in multi-window mode set to the display
        // height plus the status bar, on Android N and later only.
        messageInput.postDelayed(new Runnable()
        {
            @Override
            public final void run()
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    if (isAdded() && getActivity().isInMultiWindowMode())
                    {
                        panelContainer.setCustomHeight(getActivity().getResources().getDisplayMetrics().heightPixels + AppUtils.getStatusBarHeight(getActivity()));
                        return;
                    }
                    panelContainer.resetHeight();
                }
            }
        }, 500);
        popBackStackSafely();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return false;
    }

    /**
     * Closes any panel and sets layoutMode to 3; in multi-window mode on N and later the container
     * keeps a custom height of display height plus status bar instead of a reset.
     */
    private void closeInputPanel()
    {
        popBackStackSafely();
        layoutMode = KeyboardState.LOADED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            if (getActivity().isInMultiWindowMode())
            {
                panelContainer.setCustomHeight(getActivity().getResources().getDisplayMetrics().heightPixels + AppUtils.getStatusBarHeight(getActivity()));
                return;
            }
        }
        panelContainer.resetHeight();
    }

    /**
     * On the main thread, updates the row whose sequence equals the event's limit with its talking
     * state; an off-screen row is only notified.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onTalkingRoomStateChange(OptionalFlags optionalFlags)
    {
        long sequence;
        for (int i = messages.size() - 1; i >= 0; i--)
        {
            if (messages.get(i).message.msgType != null)
            {
                sequence = messages.get(i).message.sequence;
                if (optionalFlags.limit.longValue() == sequence)
                {
                    final boolean speaking = optionalFlags.active;
                    if (i >= 0 && i <= messageAdapter.getItemCount())
                    {
                        final View v = layoutManager.findViewByPosition(i);
                        if (v == null) {
                            Main.logger.debug("Babak onTalkingRoomStateChange v is null");
                            messageAdapter.notifyItemChanged(i);
                        } else {
                            final BaseChatViewHolder holder = (BaseChatViewHolder) messageList.getChildViewHolder(v);
                            holder.setViewTags();
                            holder.setRow(new SortableMessage(messages.get(i).message));
                            holder.setTalkingState(speaking);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies a last-activity status when the event's time field carries this conversation's id.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onLastActivityEvent(TimestampedText timestampedText)
    {
        Long roomId = timestampedText.time;
        String status = timestampedText.text;
        if (conversation.getId() != roomId)
        {
            return;
        }
        if (!isAdded())
        {
            return;
        }
        if (chatToolbar == null)
        {
            return;
        }
        chatToolbar.setStatus(status, SendQueueManager.getInstance().getEntries(this.conversation.getId()));
    }

    /**
     * Replaces a cached contact with its new details and posts onResumeRow for each visible row
     * sent by that contact; contacts not in the cache are ignored.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onContactInfoChangedEvent(ResultHolder resultHolder)
    {
        if (!isAdded())
            return;
        if (resultHolder.result == null)
        {
            return;
        }
        ContactEntity info = resultHolder.result;

        ContactEntity current = this.contactCache.get(info.userId);

        //probably no user/ sender of a message is involved in this ChatFragment
        if (current == null)
            return;

        if (layoutManager == null || messages == null)
            return;

        //rewrite in new cache storage.
        this.contactCache.put(info.userId, info);

        // Limited to visible rows, clamped to valid indexes.
        int start = Math.max(0, layoutManager.findFirstVisibleItemPosition());
        int end = Math.min(messages.size() - 1, layoutManager.findLastVisibleItemPosition());

        for (int i = start; i <= end; i++) {
            if (!SortableMessage.isDisplayable(messages.get(i).rank)
                    //only rows sent by this contact
                    || messages.get(i).message.modifiedTime != info.userId ) {
                continue;
            }

            final View v = layoutManager.findViewByPosition(i);

            if (v == null)
                continue;

            Main.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((BaseChatViewHolder) messageList.getChildViewHolder(v)).onResumeRow();
                }
            });
        }
    }

    /**
     * Shows or hides the unblock view when the block state of this conversation changes.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onConversationBlockChangedEvent(NullableFlag eventArgs)
    {
        if (!isAdded())
        {
            return;
        }
        Long roomId = eventArgs.id;
        boolean isBlock = eventArgs.flag;
        if (conversation.getId() != roomId)
        {
            return;
        }
        setEmptyVisible(isBlock);
    }

    /**
     * For chats, reloads the conversation item when it changes, then on the main thread refreshes
     * the toolbar, three extra rows beyond each edge of the visible range, the reply mode and,
     * when its URL changed, the avatar.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onConversationChangedEvent(IndexedTimestamp indexedTimestamp)
    {
        if (this.messageAdapter == null)
        {
            return;
        }
        if (this.conversation.type != Conversation2.ConversationType.CHAT)
        {
            return;
        }
        Long userId = indexedTimestamp.timestamp;
        if (this.conversation.getId() != userId)
        {
            return;
        }
        ConversationItem conversation = ChatManager.getInstance().getMessage(this.conversation.getId());
        if (conversation == null)
        {
            return;
        }

        // Compared before setConversation replaces the model, so the old avatar URL is still
        // available.
        boolean imageChanged  = !TextUtils.equals(conversation.contact.avatarUrl, this.conversation.getFirstMessage().avatarUrl);
        this.conversation.setConversation(null, conversation);
        this.messageAdapter.conversation = this.conversation;

        //put the user in new cache storage, so it won't be empty.
        contactCache.put(conversation.contact.userId, conversation.contact);

        if (!isAdded())
        {
            return;
        }
        Main.mainHandler.post(new Runnable()
        {
            @Override
            public final void run()
            {
                ChatFragment.this.chatToolbar.setTitle(ChatFragment.this.conversation.getTitle(ChatFragment.this.getContext()), ChatFragment.this.conversation.isValid());
                ChatFragment.this.chatToolbar.setComboManagerModel(ChatFragment.this.conversation);
                // Reports three rows beyond each edge of the visible range, and refreshes them
                // with the conversation's new receipts.
                reportVisibleMessages(
                        ChatFragment.this.layoutManager.findFirstVisibleItemPosition() - 3,
                        ChatFragment.this.layoutManager.findLastVisibleItemPosition() + 3);
                refreshRange(ChatFragment.this,
                        ChatFragment.this.layoutManager.findFirstVisibleItemPosition() - 3,
                        ChatFragment.this.layoutManager.findLastVisibleItemPosition() + 3);

                handleConversationParams();
                if (imageChanged)
                {
                    ChatFragment.this.chatToolbar.loadAvatar(ChatFragment.this.conversation.getUsername(), ChatFragment.this.conversation.getUserId(), ChatFragment.this.conversation.getUsernameOrIdPlaceholder());
                }
            }
        });
    }

    /**
     * Shows the online status together with any pending timed sends for this chat.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onTypingStatusChangedEvent(KeyHolder keyHolder)
    {
        if (!isAdded())
        {
            return;
        }
        long typingChatId = keyHolder.key;
        if (typingChatId != this.conversation.getId())
        {
            return;
        }
        if (chatToolbar == null)
            return;
        List<TimedSendEntry> sendEntryList = SendQueueManager.getInstance().getEntries(typingChatId);
        chatToolbar.setStatus(getString(R
                .string.Online), sendEntryList);
    }
    /**
     * Set by onReplyClicked: the replied message and the row that replied, kept while the jump is
     * in progress.
     */
    Long replyTargetSequence;
    /**
     * Row index that the next prependMessages scrolls to when set.
     */
    Integer pendingScrollPosition;
    Long replyOriginSequence;

    /**
     * Applies an edit or deletion of a message in this conversation. It acts only when the
     * repository's on-screen id and this conversation match; a board event without a message, or
     * an empty list, releases the latch and returns.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onMessageEditedEvent(ItemWithId item) {

        if (!isAdded()) return;

        final MessageRepository messageRepository = MessageRepository.getInstance();

        if (messageRepository.userIid != item.id) return;

        final Long conversationId = item.id;

        final ChatMessage editedMessage = item.item;

        if (conversationId.longValue() != this.conversation.getId()) return;

        // chatLock is released in finally right after posting, so the posted loop runs without it;
        // the latch stays held until that loop ends, or is drained if the acquire is interrupted.
        try {

            chatLock.lock();

            conversationObserver.acquire();

            if(conversationType != Conversation2.ConversationType.CHAT && editedMessage == null) {

                conversationObserver.release();

                return;

            }

            if(messages.size() == 0){

                conversationObserver.release();

                return;

            }

            Main.mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (!isAdded()) {
                        conversationObserver.release();

                        return;
                    }

                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (messages.get(i).message.sequence == editedMessage.sequence) {

                            // An edit copies the new text and change data into the row and redraws
                            // it; a deletion goes through removeMessages like a user delete.
                            if (editedMessage.getChangeInfo() != null && editedMessage.getChangeInfo().editeInfo != null) {
                                messages.get(i).message.changeBytes = editedMessage.changeBytes;
                                messages.get(i).message.text = editedMessage.text;
                                refreshItem(ChatFragment.this, i, editedMessage);
                            } else if(editedMessage.getChangeInfo() != null && editedMessage.getChangeInfo().deleteInfo != null) {
                                ArrayList<Long> seqList = new ArrayList<>();
                                seqList.add(editedMessage.sequence);
                                removeMessages(false, seqList);
                            }

                        }
                    }

                    conversationObserver.release();

                }
            });

        } catch (InterruptedException exc) {

            conversationObserver.drain();

        } finally {

            chatLock.unlock();

        }

    }

    /**
     * Passes newly received messages for this conversation to the list loader. Events during
     * PHASE_TWO, for another conversation, or with no messages are ignored; in groups unknown
     * senders are loaded first so every row has a cached contact.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onMessageReceivedEvent(ItemListWithId webMessages) {

        if (!isAdded()) return;

        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                emptyText.setVisibility(View.GONE);
            }
        });


        final Runnable doneRunnable = new Runnable() {
            @Override
            public void run() {

                conversationObserver.release();

            }
        };

        // This is the top-level MessageLoadCallback of the package, not the nested class of the
        // same name; doneRunnable releases the latch.
        final Callback2 callback = new com.pelratia.bisphoneplus.ui.messaging.MessageLoadCallback(this, doneRunnable);

        if (displayMode == DisplayMode.PHASE_TWO) return;

        final List<ChatMessage> messageList = webMessages.items;
        if (messageList == null) return;

        if(conversation == null || webMessages.id != conversation.getId()) return;

        // Works on a copy of the event's list.
        final List<ChatMessage> logs = new ArrayList<>(messageList);

        if (logs.size() == 0) {
            Main.logger.debug("size is 0");
            return;
        }

        // Own messages and senders already cached are skipped; the rest are loaded in one batch,
        // cached and passed to ContactManager before the messages are handed on.
        if (conversationType == Conversation2.ConversationType.GROUP) {
            final List<Long> loadIds = new ArrayList<>();

            for(final ChatMessage message : logs) {

                if(message.modifiedTime == UserAccount.getInstance().myContact.userId.longValue()) continue;

                ContactEntity contact = contactCache.get(message.modifiedTime);

                if (contact != null) continue;

                contact = contactCache.get(message.modifiedTime);

                if(contact != null) continue;

                loadIds.add(message.modifiedTime);

            }

            ContactManager.getInstance().loadContactsByIds(loadIds, new Callback2() {
                @Override
                public final void onResult(Object result) {


                    for(ContactEntity remoteContact : (List<ContactEntity>) result) {

                        if(contactCache.get(remoteContact.userId.longValue()) != null) continue;

                        contactCache.put(remoteContact.userId.longValue(), remoteContact);

                        ContactManager.getInstance().updateContact(remoteContact, true, null);

                    }

                    // Now all authors are cached, so just pass list to the main callback.
                    callback.onResult(logs);

                }
            }, true);
        } else {
            callback.onResult(logs);
        }

    }

    /**
     * After an upload, stores the server object id in the matching row's body, chosen by rank: 2
     * photo, 3 video, 7 file, 4 audio. The row then counts as SENDING.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onFileMessageUploadCompleteEvent(NamedLong uploadCompleted) {

        final String oid = uploadCompleted.name;

        final Long seq = uploadCompleted.value;

        if (oid == null || seq == null) return;

        chatLock.lock();

        try {

            conversationObserver.acquire();

            for (int i = messages.size() - 1; i >= 0; i--) {

                if (messages.get(i).message.sequence == seq) {
                    try {

                        final MsgBody.Builder builder = MsgBody.ADAPTER.decode(messages.get(i).message.bodyBytes).newBuilder();

                        switch (messages.get(i).rank) {

                            case 2:
                                builder.photoMsg = builder.photoMsg.newBuilder().OID(oid).build();
                                break;

                            case 3:
                                builder.videoMsg = builder.videoMsg.newBuilder().OID(oid).build();
                                break;

                            case 7:
                                builder.fileMsg = builder.fileMsg.newBuilder().OID(oid).build();
                                break;

                            case 4:
                                builder.audioMsg = builder.audioMsg.newBuilder().OID(oid).build();

                        }

                        messages.get(i).message.bodyBytes = builder.build().encode();

                        messages.get(i).message.status = ChatMessage.Status.SENDING;

                        break;

                    } catch (Exception e) {

                        Main.logger.error(e);

                        break;

                    }
                }
            }
        } catch (InterruptedException ignore) {

        } finally {
            // The latch is released in finally even when the acquire was interrupted.
            conversationObserver.release();

            chatLock.unlock();
        }


    }

    /**
     * When this group or channel changes, reloads its info and, on the main thread, refreshes
     * reporting, the toolbar, placeholder mode and the footer. Boards being deleted or left are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onGroupChangedEvent(IndexedCounter groupRefreshEvent) {

        if (conversation.type != Conversation2.ConversationType.GROUP &&
                conversation.type != Conversation2.ConversationType.CHANNEL) {

            return;
        }

        final long boardId = groupRefreshEvent.stamp;

        if (conversation.getConversationId() != boardId) return;

        if(messageAdapter == null) return;

        final SubscriberInfo info = BoardManager.getInstance().getBoard(conversationId);

        if (info == null ||
                info.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_DELETING ||
                info.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_LEFT_DELETE) {

            return;

        }

        conversation.setConversation(info, null);
        messageAdapter.conversation = conversation;

        // Refresh the rows around the visible range and the toolbar.
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {

                if (!isAdded()) return;

                reportVisibleMessages(
                        layoutManager.findFirstVisibleItemPosition() - 3,
                        layoutManager.findLastVisibleItemPosition() + 3);
                

                updateToolbar(false);

                // Placeholder mode stays on only while invited and opened with preview data.
                if(info.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_INVITED && conversation.defaults != null) {

                    conversation.placeholder = true;

                } else {

                    conversation.placeholder = false;

                }

                setMultiSelect(true);
            }
        });

    }

    /**
     * Same refresh as onGroupChangedEvent, except that an invited state alone turns placeholder
     * mode on.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onChannelChangedEvent(IndexedValue channelChanged) {

        if (conversation.type != Conversation2.ConversationType.GROUP &&
                conversation.type != Conversation2.ConversationType.CHANNEL) {

            return;
        }

        final long boardId = channelChanged.value;

        if (conversation.getConversationId() != boardId) return;

        if(messageAdapter == null) return;

        final SubscriberInfo info = BoardManager.getInstance().getBoard(conversationId);

        if (info == null ||
                info.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_DELETING ||
                info.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_LEFT_DELETE) {

            return;

        }

        conversation.setConversation(info, null);
        messageAdapter.conversation = conversation;

        // Refresh the rows around the visible range and the toolbar.
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {

                if (!isAdded()) return;

                reportVisibleMessages(
                        layoutManager.findFirstVisibleItemPosition() - 3,
                        layoutManager.findLastVisibleItemPosition() + 3);
                
           

                updateToolbar(false);

                if(info.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_INVITED) {
                    conversation.placeholder = true;
                } else {
                    conversation.placeholder = false;
                }

                setMultiSelect(true);
            }
        });

    }

    /**
     * Applies a server acknowledgement to the pending row. The envelope's timestamp field carries
     * the conversation id and its sequence the local sending id, which is how the row is found.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onMessageAckReceivedEvent(MessageEnvelope messageEnvelope) {

        if(messageEnvelope.timestamp != conversation.getId()) return;

        try {

            chatLock.lock();

            conversationObserver.acquire();

            final long sequence;

            final long chatTime;

            final byte[] securitiesBytes;

            // Chat acks take sequence, time and encoded security info from the conversation
            // message; board acks carry no security info.
            if (conversationType == Conversation2.ConversationType.CHAT) {

                if (messageEnvelope.convMessage == null) {
                    conversationObserver.release();
                    return;
                }

                sequence = messageEnvelope.convMessage.seq;
                chatTime = messageEnvelope.convMessage.timestamp;

                securitiesBytes = (messageEnvelope.convMessage.securityInfo != null) ?
                        SecurityInfo.ADAPTER.encode(messageEnvelope.convMessage.securityInfo) : null;

            } else {

                if (messageEnvelope.bordMessage == null) {
                    conversationObserver.release();
                    return;
                }

                sequence = messageEnvelope.bordMessage.seq;
                chatTime = messageEnvelope.bordMessage.timestamp;

                securitiesBytes = null;

            }

            final Long sendingId = messageEnvelope.sequence;

            final byte[] payload = messageEnvelope.payload;

            if(messages.size() == 0) {

                conversationObserver.release();

                return;

            }

            Main.mainHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (!isAdded()) {

                        conversationObserver.release();

                        return;

                    }

                    for (int i = messages.size() - 1; i >= 0; i--) {

                        // The row keyed by the sending id gets the server time, sequence, SENT
                        // status and the acknowledged payload as its body.
                        if (messages.get(i).message.sequence != sendingId.longValue()) continue;

                        messages.get(i).message.timestamp = chatTime;

                        messages.get(i).message.sequence = sequence;
                        messages.get(i).message.status = ChatMessage.Status.SENT;
                        messages.get(i).message.bodyBytes = payload;

                        if (securitiesBytes != null) {

                            messages.get(i).message.securityBytes = securitiesBytes;

                        }

                        // A selected row is re-keyed from the sending id to the new sequence, for
                        // example -7 to 1520, and onMessageMenu is run for it as deselected and
                        // undeletable.
                        if (ChatRowHolder.selectedMessages.get(sendingId.longValue()) != null) {
                            ChatRowHolder.selectedMessages.delete(sendingId.longValue());

                            ChatRowHolder.selectedMessages.put(sequence, messages.get(i).message);

                            onMessageMenu(false, true, sendingId.longValue(), messages.get(i).message.msgType);
                        }

                        // loadedMessageIds swaps the same way, so the acknowledged message is not
                        // built into a second row by a later page.
                        loadedMessageIds.remove(sendingId);
                        loadedMessageIds.add(sequence);

                        if (conversation != null) {
                            // The message is no longer pending in its chat or board.
                            Conversation2 current = conversation;
                            switch (current.type) {
                                case CHAT:
                                    if (current.chat != null) {
                                        current.chat.memberIds.remove(sendingId);
                                    }
                                    break;
                                case GROUP:
                                case CHANNEL:
                                    if (!current.placeholder) {
                                        current.board.memberIds.remove(sendingId);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        // Only the rewritten row is reported again, and shown with its new
                        // status.
                        reportVisibleMessages(i, i + 1);
                        refreshRange(ChatFragment.this, i, i + 1);

                        break;

                    }

                    conversationObserver.release();

                }

            });

        } catch (InterruptedException exc) {
            conversationObserver.drain();
        } finally {
            chatLock.unlock();
        }

    }

    /**
     * Copies view and forward counts onto the rows named in the stats, then reports every row
     * again. The event's seq field carries the conversation id.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onMessageStatEventReceived(SeqStats seqStats) {

        final long statsConversationId = seqStats.seq;
        final List<MessageStatBySeq> stats = seqStats.stats;
        final int statsSize = stats.size();

        if (statsConversationId != conversation.getConversationId() || statsSize <= 0) return;

        int startIdx = layoutManager.findFirstVisibleItemPosition();
        int endIdx = layoutManager.findLastVisibleItemPosition();
        if (startIdx < 0) startIdx = 0;
        if (endIdx < 0) {
            endIdx = 0;
        } else if (endIdx >= messages.size()) {
            endIdx = messages.size() - 1;
        }

        // Whenever rows exist the range becomes the whole list, 0 to size, which
        // reportVisibleMessages clamps to the last index.
        if (messages.size() > 0) {
            startIdx = 0;
            endIdx = messages.size();
        }

        int startIndex = startIdx;
        int endIndex = endIdx;

        boolean found = false;

        int i = 0;

        chatLock.lock();

        try {

            Map<Long, Integer> map = new HashMap<>();

            // Date rows copy their message's sequence and come right before it, so the later put
            // leaves the message row's own index in the map.
            for (int j = 0; j < messages.size(); j++) {

                ChatMessage message = messages.get(j).message;

                if (message != null) {
                    map.put(message.sequence, j);
                }
            }

            // found only means the list held rows; the report runs even when no stat matched.
            found = map.size() > 0;

            while (i < statsSize) {
                try {
                    Long key = stats.get(i).sequence;

                    if (map.containsKey(key)) {
                        Integer index = map.get(key);

                        messages.get(index).message.attachCount = stats.get(i).stat.view;
                        messages.get(index).message.forwardCount = stats.get(i).stat.forward;
                        messages.get(index).message.statsLoaded = true;

                    }

                    i++;

                } catch (Exception e) {
                    Main.logger.error(e);
                    break;
                }
            }

        } catch (Exception e1) {
            Main.logger.error(e1);
        } finally {
            chatLock.unlock();
        }

        if (found) {
            final Runnable refreshSignalsRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    reportVisibleMessages(startIndex, endIndex);
                }
            };

            Main.mainHandler.post(refreshSignalsRunnable);

        }

    }

    /**
     * Shows the unblock view for a blocked conversation and hides it otherwise, on the main
     * thread.
     */
    void setEmptyVisible(final boolean visible) {
        Main.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                emptyStateView.setVisibility(View.GONE);
                if (visible) {
                    emptyStateView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public final void onEmojiSelected(String emoji) {
        messageInput.getText().insert(messageInput.getSelectionStart(), emoji);
    }

    /**
     * Dispatches a delete key press to the input, removing the character before the cursor.
     */
    @Override
    public final void showEmojiTab() {
        messageInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    /**
     * Sends only when the sticker file exists locally; an exception from that check is ignored and
     * the sticker is sent.
     */
    @Override
    public final void onStickerSelected(String packId, int stickerId, int width, int height, String stringyId) {
        try {
            if (!MediaStorage.stickerFileExists(packId, stickerId, true)) {
                return;
            }
        } catch (Exception e1) {}
        conversation.service.sendSticker(conversationId, replyInfo, SendingIdGenerator.getInstance().nextId(),
                System.currentTimeMillis(), null, packId, stickerId, stringyId, width, height);
        clearReplyState();
    }

    public final void onShowDialog(android.support.v4.app.DialogFragment dialog) {
        hideKeyboard();
        clearSelection();
        dialog.show(getChildFragmentManager(), "");
    }

    /**
     * sendDirectly sends the items as photos with keepOriginal as the asFile flag; otherwise they
     * go through addGalleryItems as videos with keepOriginal as hd. Other modes are ignored.
     */
    @Override
    public final void onPickerResult(int mode, List<Photo> items, String caption, boolean keepOriginal, boolean sendDirectly) {
        ArrayList<String> paths = new ArrayList<>();
        for (Photo photo : items) {
            paths.add(photo.path);
        }
        // Mode 0 sends the picked items as files, mode 1 as gallery media.
        if (mode == 0) {
            addFiles(paths);
            return;
        }
        if (mode == 1) {
            if (sendDirectly) {
                sendGalleryItems(items, keepOriginal);
                return;
            }
            addGalleryItems(items, keepOriginal);
        }
    }

    @Override
    public final void onFilesPicked(ArrayList<String> paths) {
        addFiles(paths);
    }

    @Override
    public final void onLocationPicked(String title, LatLng location) {
        double latitude = location.latitude;
        double longitude = location.longitude;
        conversation.service.sendLocation(conversationId, title, latitude, longitude, replyInfo,
                SendingIdGenerator.getInstance().nextId(), System.currentTimeMillis(), null);
        clearReplyState();
    }

    /**
     * Deletions picked in the shared media viewer use the normal delete dialog, keyed by sequence.
     */
    @Override
    public final void onSharedMediaPicked(ArrayList<ChatMessage> selected, long chatId) {
        LongSparseArray<ChatMessage> selection = new LongSparseArray<>();
        for (ChatMessage message : selected) {
            selection.put(message.sequence, message);
        }
        showDeleteDialog(selection, false);
    }

    /**
     * Jumps to the message a reply points to. Placeholder mode only jumps to rows already present;
     * otherwise a target outside the list is looked up and the click retried, and one inside a
     * hole queues a flashback load.
     */
    @Override
    public final void onReplyClicked(final SortableMessage item) {
        if (item != null && messages.size() != 0 && item.message.getReplyInfo() != null) {
            ScrollPosition position = locateMessage(messages, item.message.getReplyInfo().sequence.longValue());
            if (!conversation.placeholder || position.positionType == 0) {
                switch (position.positionType) {
                    // The replied message is already in the list.
                    case 0:
                        replyTargetSequence = item.message.getReplyInfo().sequence;
                        replyOriginSequence = item.message.sequence;
                        messageAdapter.markFocused(messageList, position.position);
                        // A target above the visible rows shows the jump button and redraws the
                        // target row before scrolling.
                        if (layoutManager.findFirstVisibleItemPosition() > position.position) {
                            if (fab.getVisibility() != View.VISIBLE) {
                                fab.setVisibility(View.VISIBLE);
                            }
                            messageAdapter.notifyItemChanged(position.position);
                        }
                        scrollToMessage(position.position, false, false);
                        return;
                    // The replied message has to be loaded in the background first.
                    case 1:
                        {
                            MessageRepository repository = MessageRepository.getInstance();
                            Long boardId = conversation.getConversationId();
                            long sequence = item.message.getReplyInfo().sequence;
                            // After the lookup the click is repeated on the main thread if the
                            // fragment is still added; a target still outside the list repeats the
                            // lookup.
                            Callback2 onLoaded = new Callback2() {
                                @Override
                                public final void onResult(Object result) {
                                    Main.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isAdded()) {
                                                onReplyClicked(item);
                                            }
                                        }
                                    });
                                }
                            };
                            BackgroundTaskExecutor.backgroundPool.submit(new ChatMessagesLookupTask(repository, boardId, sequence, onLoaded));
                            return;
                        }
                    // Loads the messages of the hole around the target. The target and origin are kept
                    // so the jump can finish when those rows arrive.
                    case 2:
                        conversation.enqueueMessage(item.message.getReplyInfo().sequence.longValue(), position.timeRange,
                                core.conv.type.TLQuery.FLASHBACK);
                        replyTargetSequence = item.message.getReplyInfo().sequence;
                        replyOriginSequence = item.message.sequence;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Nested callback that acquires the latch, then on the main thread refreshes the whole adapter
     * when still added and runs mDoneRunnable; an interrupted acquire drains the latch and skips
     * both.
     */
    final class MessageLoadCallback implements Callback2 {

        final ChatFragment fragment;
        private final Runnable mDoneRunnable;

        MessageLoadCallback(ChatFragment chatFragment, Runnable runnable) {
            fragment = chatFragment;
            mDoneRunnable = runnable;
        }

        @Override
        public final void onResult(Object result) {

            try {
                fragment.conversationObserver.acquire();
            } catch (InterruptedException e) {
                fragment.conversationObserver.drain();
                return;
            }

            Main.mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (fragment.isAdded()) {
                        fragment.messageAdapter.notifyDataSetChanged();
                    }

                    mDoneRunnable.run();

                }
            });

        }
    }
    View fabPlaceholder;
    /**
     * Flags telling which ends of the conversation have been fully loaded
     */
    boolean noNewerMessages;

    @Override
    public final void onSelectionCleared() {
        if (GalleryLoader.galleryData.selectedPhotos.size() == 0) {
            numberOfImages.setVisibility(View.GONE);
            attachmentsView.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.VISIBLE);
            recordView.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.INVISIBLE);
        } else {
            if (recordButton.getVisibility() == View.VISIBLE&&
                    attachmentsView.getVisibility()==View.VISIBLE) {
                recordButton.setVisibility(View.INVISIBLE);
                recordView.setVisibility(View.INVISIBLE);
                attachmentsView.setVisibility(View.INVISIBLE);
            }
            if(sendButton.getVisibility()==View.INVISIBLE)
            sendButton.setVisibility(View.VISIBLE);
            numberOfImages.setVisibility(View.VISIBLE);
            numberOfImages.setText("(" + GalleryLoader.galleryData.selectedPhotos.size() + ")");
        }
    }

    /**
     * Forwards the static selection: each message gets a ForwardTarget keyed by messageId, the
     * original author for an already forwarded message, the channel itself in a channel, and
     * otherwise the cached sender contact. The host then receives the ForwardData and the screen
     * is left.
     */
    static void forwardSelectedMessages(ChatFragment fragment) {
        ArrayList list = new ArrayList<>();
        HashMap<Long, ForwardTarget> senders = new HashMap<>();
        int count = ChatRowHolder.selectedMessages.size();
        for (int i = 0; i < count; i++) {
            long key = ChatRowHolder.selectedMessages.keyAt(i);
            list.add(ChatRowHolder.selectedMessages.get(key));
            ForwardTarget sender = new ForwardTarget();
            if (ChatRowHolder.selectedMessages.get(key).forwardBytes != null
                    && ChatRowHolder.selectedMessages.get(key).forwardBytes.length != 0) {
                try {
                    ForwardInfo info = ForwardInfo.ADAPTER.decode(ChatRowHolder.selectedMessages.get(key).forwardBytes);
                    if (info.author.channel != null) {
                        sender.id = info.author.channel.BID;
                    } else {
                        sender.id = info.author.user.IID;
                    }
                    sender.name = info.author.name;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fragment.conversationType == Conversation2.ConversationType.CHANNEL) {
                sender.name = fragment.conversation.board.getTitle();
                sender.id = fragment.conversationId;
            } else {
                ContactEntity contact = fragment.conversation.messages.get(ChatRowHolder.selectedMessages.get(key).senderId);
                if (contact == null) {
                    contact = new ContactEntity();
                    contact.userId = ChatRowHolder.selectedMessages.get(key).senderId;
                    contact.type = 1;
                }
                sender.name = contact.getName();
                sender.id = ChatRowHolder.selectedMessages.get(key).senderId;
            }
            senders.put(ChatRowHolder.selectedMessages.get(key).messageId, sender);
        }
        ForwardData forwardData = new ForwardData(fragment.conversationType, list, senders, false);
        fragment.listener.onActionSelected(forwardData);
        fragment.exitSelectionMode();
    }

    /**
     * Adds the reply preview at child index 2: the sender as "you" or the cached contact name, a
     * thumbnail for photos and videos, and the description with mentions applied.
     */
    static void showReplyView(ChatFragment fragment, ReplyInfo info) {
        View view = fragment.getActivity().getLayoutInflater().inflate(R.layout.chat_reply_view, null);
        TextView senderView = (TextView) view.findViewById(R.id.chat_reply_view_sender);
        ImageView imageView = (ImageView) view.findViewById(R.id.chat_reply_View_image);
        String senderName;
        if (info.IID.longValue() == UserAccount.getInstance().myContact.userId.longValue()) {
            senderName = fragment.getString(R.string.conversation_you);
        } else {
            ContactEntity contact = fragment.contactCache.get(info.IID.longValue());
            // An uncached sender gets a bare contact of type 1 for its name.
            if (contact == null) {
                contact = new ContactEntity();
                contact.type = 1;
            }
            senderName = contact.getName();
        }
        senderView.setText(senderName);
        try {
            if (info.type == MsgType.PHOTO) {
                imageView.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance()
                        .loadToken(imageView, "jpg", 2, info.bodyValue, (int) AppUtils.dpToPx(24.0F),
                        (int) AppUtils.dpToPx(24.0F), true);
            } else if (info.type == MsgType.VIDEO) {
                imageView.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance()
                        .loadToken(imageView, "mp4", 3, info.bodyValue, (int) AppUtils.dpToPx(24.0F),
                        (int) AppUtils.dpToPx(24.0F), true);
            }
        } catch (Exception e) {
            Main.logger.error(e);
        }
        TextView textView = (TextView) view.findViewById(R.id.chat_reply_view_text);
        MentionParser mentionParser = MentionParser.getInstance();
        String text = ConvUtils.getDescription(info);
        textView.getTextSize();
        mentionParser.applyMentions(text, textView, false);
        view.findViewById(R.id.chat_reply_view_cancel).setOnClickListener(fragment);
        fragment.bottomBar.addView(view, 2,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(48.0F)));
    }

    /**
     * Hides the jump button, shows fabPlaceholder and resets the date tracking fields and
     * pendingCount.
     */
    static void hideFab(ChatFragment fragment) {
        fragment.fab.setVisibility(View.INVISIBLE);
        fragment.fabPlaceholder.setVisibility(View.VISIBLE);
        fragment.dateHeader = null;
        fragment.pendingText = null;
        fragment.pendingCount = 0;
    }

    /**
     * Starts an app call once the network is synced; callPending tells the permission result to do
     * the same when the permission must be requested first. When not synced only a log line is
     * written.
     */
    static void startCall(ChatFragment fragment) {
        if (NetworkManager.getInstance().connState == NetworkStateListener.NetworkState.SYNCED) {
            fragment.callPending = true;
            if (!PermissionUtils.isPermissionGranted(2)) {
                fragment.awaitingPermission = true;
                PermissionUtils.requestPermission(fragment, 2, 14);
                return;
            }
            CallManager2.getInstance().startAppCall(fragment.conversation.getId());
            return;
        }
        Main.logger.info("can not connect to server");
    }

    /**
     * Drafts are stored per conversation.
     */
    static void saveDraft(ChatFragment fragment, String text) {
        BackgroundTaskExecutor.backgroundPool.submit(new GroupDraftTask(ChatManager.getInstance(), fragment.conversationId, text));
    }

    /**
     * Places the jump button above the input. Before the list is measured the height is estimated
     * from the display: 1920 minus a 72 status bar, a 168 action bar, 144 for 48 dp and 30 for 10
     * dp at density 3 gives 1506; panel modes 0 to 2 then subtract the saved keyboard height less
     * 20 dp.
     */
    static void positionFab(ChatFragment fragment) {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) fragment.fab.getLayoutParams();
        int topMargin;
        if (fragment.messageList.getHeight() == 0) {
            float available = AppUtils.getDisplayMetrics(fragment.getActivity()).heightPixels
                    - AppUtils.getStatusBarHeight(Main.appContext) - AppUtils.getActionBarSize(Main.appContext);
            float withoutInput = available - AppUtils.dpToPx(48.0F);
            topMargin = (int) (withoutInput - AppUtils.dpToPx(10.0F));
            switch (fragment.layoutMode) {
                case 0:
                case 1:
                case 2:
                    {
                        float top = topMargin;
                        float keyboardHeight = fragment.panelContainer.getSavedKeyboardHeight();
                        topMargin = (int) (top - (keyboardHeight - AppUtils.dpToPx(20.0F)));
                        break;
                    }
                default:
                    break;
            }
        } else {
            // Once measured, the margin follows the list height: 28 dp less below Lollipop, 16 dp
            // more with side margins from Lollipop on.
            int height = fragment.messageList.getHeight();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                topMargin = (int) (height - AppUtils.dpToPx(28.0F));
            } else {
                layoutParams.leftMargin = (int) Main.appContext.getResources().getDimension(R.dimen.fab_margin);
                layoutParams.rightMargin = (int) Main.appContext.getResources().getDimension(R.dimen.fab_margin);
                topMargin = (int) (height + AppUtils.dpToPx(16.0F));
            }
        }
        layoutParams.topMargin = topMargin;
        fragment.fab.setLayoutParams(layoutParams);
    }

    static void requestScroll(ChatFragment fragment, Integer position, boolean smooth) {
        fragment.scrollToMessage(position, smooth, false);
    }

    /**
     * Merges a loaded page into the list. It first decides whether the page joins the rows shown
     * or, if it would leave a gap, replaces them; then it trims overlap, builds rows, updates the
     * end flags and inserts the rows at the top or the end.
     */
    static void onMessagesLoaded(ChatFragment fragment, List loaded, List extra, int direction, Runnable onDone) {
        if (loaded != null && loaded.size() != 0) {
            // A negative id is a message not yet acknowledged, so when one ends the page it is
            // dispatched again from storage before anything is shown.
            if (((ChatMessage) loaded.get(loaded.size() - 1)).sequence < 0L) {
                MessageRepository.dispatchStoredMessage((ChatMessage) loaded.get(loaded.size() - 1), fragment.conversation.getId(), fragment.conversation.service);
            }
            // finish wraps onDone in ResetStateRunnable; the insert paths below run it when their
            // insert completes.
            Runnable finish = new ResetStateRunnable(fragment, onDone);
            List<SortableMessage> items = new ArrayList<>();
            int defaultPosition = 0;
            int resetList;
            // Direction 1 keeps the list when it is empty, when the page starts at or above the
            // first row, when nothing is sent yet, or when the page starts right after the last
            // sent row; with last sent 120, a page from 121 is appended.
            if (direction == 1) {
                if (fragment.messages.size() <= 0
                        || ((ChatMessage) loaded.get(0)).sequence <= fragment.messages.get(0).message.sequence
                        || fragment.findLastSentMessage() == null
                        || ((ChatMessage) loaded.get(0)).sequence == fragment.findLastSentMessage().message.sequence + 1L) {
                    resetList = 0;
                } else if (((ChatMessage) loaded.get(0)).sequence <= fragment.findLastSentMessage().message.sequence) {
                    // An overlapping page drops its rows below the last sent one: from 118, rows
                    // 118 and 119 go, while 120 is already in loadedMessageIds and skipped later.
                    if (((ChatMessage) loaded.get(0)).sequence < fragment.findLastSentMessage().message.sequence) {
                        while (loaded.size() > 0
                                && ((ChatMessage) loaded.get(0)).sequence < fragment.findLastSentMessage().message.sequence) {
                            loaded.remove(0);
                        }
                    }
                    resetList = 0;
                } else {
                    // A page starting further on, from 200 say, would leave a gap, so loaded ids
                    // and flags are cleared and the list rebuilt from this page.
                    fragment.loadedMessageIds.clear();
                    fragment.noNewerMessages = false;
                    fragment.hasPendingOlder = false;
                    resetList = 1;
                }
            } else if (direction != 2) {
                resetList = 0;
            } else if (fragment.messages.size() > 0
                    && fragment.messages.get(0).message.sequence > ((ChatMessage) loaded.get(0)).sequence) {
                // Direction 2 with a page older than the first row: it joins when the first row
                // follows the page's last one, overlap is trimmed from the page's end, and a gap
                // rebuilds the list.
                if (fragment.messages.get(0).message.sequence == ((ChatMessage) loaded.get(loaded.size() - 1)).sequence + 1L) {
                    resetList = 0;
                } else if (fragment.messages.get(0).message.sequence <= ((ChatMessage) loaded.get(loaded.size() - 1)).sequence) {
                    if (fragment.messages.get(0).message.sequence < ((ChatMessage) loaded.get(loaded.size() - 1)).sequence) {
                        while (loaded.size() > 0
                                && fragment.messages.get(0).message.sequence < ((ChatMessage) loaded.get(loaded.size() - 1)).sequence) {
                            loaded.remove(loaded.size() - 1);
                        }
                    }
                    resetList = 0;
                } else {
                    fragment.loadedMessageIds.clear();
                    fragment.noNewerMessages = false;
                    fragment.hasPendingOlder = false;
                    resetList = 1;
                }
            } else if (fragment.messages.size() > 0
                    && fragment.messages.get(0).message.sequence < ((ChatMessage) loaded.get(0)).sequence
                    && (fragment.findLastSentMessage() == null
                    || ((ChatMessage) loaded.get(0)).sequence != fragment.findLastSentMessage().message.sequence + 1L)) {
                // A page newer than the first row rebuilds the list when it starts past the last
                // sent row and otherwise has its rows before the last sent one trimmed.
                if (((ChatMessage) loaded.get(0)).sequence > fragment.findLastSentMessage().message.sequence) {
                    fragment.loadedMessageIds.clear();
                    fragment.noNewerMessages = false;
                    fragment.hasPendingOlder = false;
                    resetList = 1;
                } else {
                    if (((ChatMessage) loaded.get(0)).sequence < fragment.findLastSentMessage().message.sequence) {
                        while (loaded.size() > 0
                                && ((ChatMessage) loaded.get(0)).sequence < fragment.findLastSentMessage().message.sequence) {
                            loaded.remove(0);
                        }
                    }
                    resetList = 0;
                }
            } else {
                resetList = 0;
            }
            // The unread marker is only built when getMessageCount() is not 0.
            ItemIndex batch = fragment.buildMessageRows(loaded, items, extra, fragment.conversation.getMessageCount() != 0);
            if (direction == 0) {
                fragment.hasPendingOlder = false;
            } else if (direction == 2) {
                fragment.hasPendingOlder = false;
                fragment.noNewerMessages = false;
            } else if (direction == 1) {
                fragment.noNewerMessages = false;
            }
            // A page that adds no new rows marks its end as exhausted, which makes fetchMessages
            // skip further direction 0 or direction 1 loads as flagged.
            if (items.size() == 0) {
                if (direction == 2) {
                    fragment.hasPendingOlder = true;
                    fragment.noNewerMessages = true;
                } else if (direction == 0) {
                    fragment.hasPendingOlder = true;
                } else if (direction == 1) {
                    fragment.noNewerMessages = true;
                }
                finish.run();
                return;
            }
            // hasPendingOlder is raised when the page's last row is unsent or sits at the thread
            // id, or when the kept list already ends at the thread id.
            if (items.get(items.size() - 1).message.sequence >= 0L
                    && items.get(items.size() - 1).message.sequence != fragment.conversation.getThreadId().longValue()) {
                if (resetList == 0 && fragment.messages.size() > 0
                        && fragment.messages.get(fragment.messages.size() - 1).message.sequence
                        == fragment.conversation.getThreadId().longValue()) {
                    fragment.hasPendingOlder = true;
                } else if (items.get(items.size() - 1).message.sequence == fragment.conversation.getThreadId().longValue()) {
                    fragment.hasPendingOlder = true;
                }
            } else {
                fragment.hasPendingOlder = true;
            }
            // A rebuild refreshes the adapter, empties the list and the date tracking, and inserts
            // the page at the top; ChainedRunnable then runs onDone and finish.
            if (resetList != 0) {
                fragment.refreshItems(ChatFragment.KeyboardState.EXTRA, null);
                fragment.messages.clear();
                fragment.dateHeader = null;
                fragment.pendingText = null;
                fragment.pendingCount = 0;
                fragment.prependMessages(items, batch, 0, new ChainedRunnable(fragment, onDone, finish));
            } else if (fragment.messages.size() == 0) {
                // The first page into an empty list gets LoadCheckRunnable with the last sequence.
                long lastSeenId = fragment.conversation.getLastSequence();
                fragment.prependMessages(items, batch, 0, new LoadCheckRunnable(fragment, lastSeenId, finish));
            } else if (direction == 1) {
                // Direction 1 goes to the end when the page starts at or after the last sent row,
                // otherwise to the top.
                fragment.prependMessages(items, batch,
                        fragment.messages.size() > 0 && fragment.findLastSentMessage() != null
                                && items.get(0).message.sequence >= fragment.findLastSentMessage().message.sequence
                                ? fragment.messages.size() : defaultPosition,
                        finish);
            } else if (direction == 0) {
                // Direction 0 always goes to the end of the list.
                fragment.prependMessages(items, batch, fragment.messages.size(), finish);
            } else if (direction == 2) {
                // Direction 2 goes to the end when the page starts after the first row, otherwise
                // to the top.
                Integer first = 0;
                fragment.prependMessages(items, batch,
                        (items.get(0).message.sequence > fragment.messages.get(0).message.sequence
                                ? Integer.valueOf(fragment.messages.size()) : first).intValue(),
                        finish);
            }
            // prependMessages only posts its insert, so this check still sees the rows from before
            // this page.
            if (fragment.messages.size() > 0 && fragment.messages.get(fragment.messages.size() - 1).message.sequence < 0L) {
                fragment.hasPendingOlder = true;
            }
            if (fragment.conversation.getMessageCount() > 0) {
                fragment.conversation.markAsRead();
            }
            return;
        }
        // An empty page just runs onDone.
        onDone.run();
    }

    /**
     * Index of the last item with a positive sequence, the last index when there is none, 0 for
     * null or empty; for sequences -1, 5, 7, -2 it returns 2.
     */
    static int findLastSentIndex(List list) {
        if (list != null && list.size() != 0) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (((ChatMessage) list.get(i)).sequence > 0L) {
                    return i;
                }
            }
            return list.size() - 1;
        }
        return 0;
    }

    /**
     * Index of the first unread marker row, or null when there is none.
     */
    static Integer findMarkerPosition(ChatFragment fragment) {
        int size = fragment.messages.size();
        for (int i = 0; i < size; i++) {
            if (fragment.messages.get(i).rank == 12) {
                return i;
            }
        }
        return null;
    }

    /**
     * Inserts at position when it lies within the list, size included; null or a larger index
     * appends.
     */
    static void insertMessages(ChatFragment fragment, Integer position, List list) {
        if (position != null && position.intValue() <= fragment.messages.size()) {
            fragment.messages.addAll(position.intValue(), list);
            return;
        }
        fragment.messages.addAll(list);
    }

    /**
     * An empty list counts as being at the bottom.
     */
    static boolean isAtBottom(ChatFragment fragment) {
        if (fragment.messages.size() == 0) {
            return true;
        }
        return fragment.layoutManager.findLastVisibleItemPosition() == fragment.messages.size() - 1;
    }

    /**
     * Puts the input into edit mode with text preloaded and adds the edit preview at child index
     * 2; editingMessage is not set here.
     */
    static void startEditing(ChatFragment fragment, String text) {
        fragment.messageInput.setText(text);
        fragment.sendButton.setVisibility(View.INVISIBLE);
        fragment.editButton.setVisibility(View.VISIBLE);
        fragment.recordButton.setVisibility(View.INVISIBLE);
        fragment.recordView.setVisibility(View.INVISIBLE);
        fragment.attachmentsView.setVisibility(View.GONE);
        fragment.isEditing = true;
        View view = fragment.getActivity().getLayoutInflater().inflate(R.layout.chat_edit_view, null);
        view.findViewById(R.id.chat_edit_view_cancel).setOnClickListener(fragment);
        ((TextView) view.findViewById(R.id.chat_edit_view_text)).setText(text);
        fragment.bottomBar.addView(view, 2,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(48.0F)));
    }

    static void submitEdit(ChatFragment fragment, Long conversationId, ChatMessage message) {
        // The progress bar is shown before the update is queued. The update runs on the background
        // executor and reports back through EditPermissionCallback.
        fragment.editProgressBar.setVisibility(View.VISIBLE);
        BoardManager manager = BoardManager.getInstance();
        Long messageId = message.sequence;
        EditPermissionCallback callback = new EditPermissionCallback(fragment, message);
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new GetMessageChangePermissionTask(manager, conversationId, messageId, callback));
    }

    /**
     * Deletes the selected messages and returns whether there were any. Chats delete all at once
     * and remove the rows here; boards issue one delete per selected message, with a
     * MessageSnapshotList and a BooleanResultCallback for its index, and this method removes no
     * board rows.
     */
    static boolean deleteSelected(ChatFragment fragment, LongSparseArray selection, boolean refreshList,
                                  boolean forEveryone) {
        int size = selection.size();
        int i = 0;
        if (size == 0) {
            return false;
        }
        ArrayList<Long> ids = new ArrayList<>();
        int count = selection.size();
        for (int j = 0; j < count; j++) {
            ids.add(selection.keyAt(j));
        }
        switch (fragment.conversationType) {
            case CHAT:
                fragment.conversation.deleteMessages(selection, false, null);
                fragment.removeMessages(refreshList, ids);
                break;
            case GROUP:
            case CHANNEL:
                for (; i < count; i++) {
                    fragment.conversation.deleteMessages(new MessageSnapshotList(fragment, selection, i), forEveryone,
                            new BooleanResultCallback(fragment, refreshList, selection, i));
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Refreshes rows from, inclusive, to to, exclusive. Off-screen rows are notified; on-screen
     * holders run refreshContent, onDestroyRow and onPauseRow in that order. Negative indexes are
     * skipped.
     */
    static void refreshRange(ChatFragment fragment, int from, int to) {
        for (; from < to; from++) {
            if (from >= 0 && from <= fragment.messageAdapter.getItemCount()) {
                View view = fragment.layoutManager.findViewByPosition(from);
                if (view == null) {
                    fragment.messageAdapter.notifyItemChanged(from);
                } else {
                    BaseChatViewHolder childViewHolder = (BaseChatViewHolder) fragment.messageList.getChildViewHolder(view);
                    childViewHolder.refreshContent();
                    childViewHolder.onDestroyRow();
                    childViewHolder.onPauseRow();
                }
            }
        }
    }

    /**
     * Redraws one row with message through its holder, notifying the adapter instead when the row
     * is off screen.
     */
    static void refreshItem(ChatFragment fragment, int position, ChatMessage message) {
        if (position >= 0 && position <= fragment.messageAdapter.getItemCount()) {
            View view = fragment.layoutManager.findViewByPosition(position);
            if (view == null) {
                fragment.messageAdapter.notifyItemChanged(position);
                return;
            }
            BaseChatViewHolder childViewHolder = (BaseChatViewHolder) fragment.messageList.getChildViewHolder(view);
            childViewHolder.refreshContent();
            childViewHolder.setRow(new SortableMessage(message));
            childViewHolder.refresh();
            return;
        }
    }

    /**
     * Scrolls to the bottom and clears the focused row marker.
     */
    static void clearScroll(ChatFragment fragment) {
        fragment.scrollToMessage(null, false, false);
        fragment.messageAdapter.markFocused(fragment.messageList, -1);
    }

    /**
     * Required by Animation.AnimationListener; repeat and start need no handling.
     */
    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
