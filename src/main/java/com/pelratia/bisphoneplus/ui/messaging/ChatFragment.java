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
import com.pelratia.bisphoneplus.model.UnreadCounter;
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
import com.crashlytics.android.a.m;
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

public final class ChatFragment extends FlaggedFragment implements TextWatcher, View.OnClickListener,
        Animation.AnimationListener, FilePickerFragment.FilePickerInteraction,
        MediaPickerFragment.PickerResultInteraction, SharedMediaFragment2.SharedMediaListener,
        LocationPickerFragment.OnLocationPickedListener, RecordCustomView.RecordListener,
        ChatRowHolder.Listener, ExtraOptionsFragment.ExtraOptionsListener, EmojiStickerFragment.EmojiStickerListener {
     SizeNotifierFrameLayout panelContainer;
     EditText messageInput;
    ImageView editButton;
     View attachmentsView;
     private ExtraOptionsFragment chatAdapter;
     private CustomToolbar actionModeToolbar;
     ChatToolbar chatToolbar;
     RecyclerView messageList;
     WrapContentLinearLayoutManager layoutManager;
    ChatMessageAdapter messageAdapter;
     UnreadCounter chatInfo;
     private ImageView scrollDownButton;
     ProgressBar progressBar;
     ProgressBar editProgressBar;
     ImageView sendButton;
     RecordCustomView recordView;
     View emptyText;
    FloatingActionButton floatingButton;
    boolean hasPendingNewer;
    boolean isEditing;
     ChatMessage editingMessage;
    /**
     * Releases the orientation lock set in onRecordStart by requesting
     * SCREEN_ORIENTATION_UNSPECIFIED 500 ms later. Both the cancel and the saved paths end here.
     */
    private void unlockOrientation() {
        Main.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The task runs after a delay, so j() may be null by then; in that case it does
                // nothing.
                if (j() == null)
                    return;
                j().
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }, 500);
    }
    // Keeps the screen orientation fixed while a voice message is being recorded.
    @Override
    public void onRecordStart() {
        conversation.updateSendingStatus(SendingStatus.AUDIO_SENDING);
        // Display rotation is relative to the device's natural orientation, so it is read together
        // with the configuration's orientation to choose a fixed or reversed orientation.
        int rotation = ((WindowManager)j().getSystemService(Context. WINDOW_SERVICE)).getDefaultDisplay().
                getRotation();
        int screenOrientation = j().getResources().getConfiguration().orientation;
        final int requestedOrientation;

        // In landscape, rotations 180 and 270 lock to reverse landscape and 0 or 90 lock to
        // landscape. For example, a ROTATION_270 landscape screen gets
        // SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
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
            // In portrait, rotations 90 and 180 lock to reverse portrait, and 0 and 270 lock to
            // portrait.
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
        j().setRequestedOrientation(requestedOrientation);
    }
    @Override
    public void onRecordCancelled() {
        conversation.updateSendingStatus(SendingStatus.CANCELED_AUDIO);
        unlockOrientation();
    }
    @Override
    public void onRecordSaved(String path) {
        try {
            // If either FileUtils call throws FileNotFoundException, nothing is sent, the reply
            // state and sending status stay as they are, and only the orientation is unlocked.
            conversation.service.sendAudio(
                    path,
                    FileUtils.getFileLength(path),
                    FileUtils.getAudioDuration(path),
                    conversationId,
                    replyInfo,
                    SendingIdGenerator.getInstance().nextId(), System.currentTimeMillis(), null, false);
            // This sets the same status as onRecordCancelled, ending the AUDIO_SENDING status set
            // in onRecordStart once the audio is handed off.
            conversation.updateSendingStatus(SendingStatus.CANCELED_AUDIO);
            // Cleared only after sendAudio has taken replyInfo, so the reply applies to this
            // recording.
            clearReplyState();
        } catch (FileNotFoundException e) {
            Main.logger.e(e);
        }
        unlockOrientation();
    }
     private String lastTitle;
    static final class KeyboardState {
        public static final int  ADD = 1;
        public static final int  KEYBOARD = 2;
        public static final int  LOADED = 3;
        public static final int  EXTRA = 4;
        private static final int[] VALUES = {ADD, KEYBOARD, LOADED, EXTRA};
        /**
         * Returns a copy so callers cannot change the shared array.
         */
        public static int[] getValues() {
            return VALUES.clone();
        }

        protected KeyboardState() {
        }
    }

    public static final class DisplayMode {
        public static final int  ADD = 1;
        public static final int  PHASE_TWO = 2;
        public static final int  APPEND = 3;
        private static final int[] VALUES = {ADD, PHASE_TWO, APPEND};

        protected DisplayMode() {
        }
    }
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
     ChatListener listener;
    private String draftText;
    private String currentQuery;

    public interface ChatListener {
         void onConversationOpened(Long conversationId, Conversation2.ConversationType type);
         void onContactSelected(Long userId, Long conversationId);

        void onActionSelected(ForwardData forwardData);
    }
    protected InputMethodManager inputMethodManager;
    private final int maxTextLength = 40, maxSelection = 2, maxRecording = 10;
    int chatMode;
    private Long talkingRoomId;
    private GroupTalking groupTalking;

    private MenuItem deleteItem, forwardItem, copyItem;
    long conversationId;
    Conversation2.ConversationType conversationType;
     Conversation2 conversation;
    Long lastSequence;
    boolean awaitingPermission = false;
    private AnimationSet hideAnimation,
            showAnimation;
    private AlphaAnimation fadeIn,
            fadeOut;
     int layoutMode = KeyboardState.LOADED;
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
    String pendingText;
    String pendingPath;
    ImageView recordButton;
    ReplyInfo replyInfo = null;
    Long firstSequence;
    List<SortableMessage> messages;
    private boolean forwarding = false;
    boolean isFirstLoad = true;
    private boolean viewsReady = false;
    /**
     * A fair lock, so waiting threads get it in arrival order.
     */
    ReentrantLock lock = new ReentrantLock(true);
    // Hands content shared from another app to the matching send path.
     final Callback2<Void> loader = new Callback2<Void>() {

        @Override
        public void onResult(Void value) {
            // Share data is consumed at most once. It is nulled at the end under the lock, so a
            // repeated onResult finds nothing to send. The finally releases the lock on the early
            // return as well.
            lock.lock();
            try {
                if (shareIntentData == null)
                    return;
                // Switching on a String throws NullPointerException if title is null. Any title
                // other than the two actions sends nothing, but the data is still cleared.
                switch (shareIntentData.title) {
                    case Intent.ACTION_SEND_MULTIPLE:
                        // The MIME prefix picks the path: images go to sendGalleryItems, videos to
                        // addGalleryItems, and anything else is sent as files. This branch assumes
                        // subtitle is non-null.
                        if (shareIntentData.subtitle.startsWith("image/") || shareIntentData.subtitle.startsWith("video/")) {
                            ArrayList<Uri> loadList = shareIntentData.intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                            // If EXTRA_STREAM is absent, nothing is sent, but the share data is
                            // still cleared below.
                            if (loadList != null) {
                                List<Photo> photoList = new ArrayList<>();

                                for (Uri u : loadList)
                                    photoList.add(new Photo(0, StorageAccess.getPath(i(), u), System.currentTimeMillis()));
                                if (shareIntentData.subtitle.startsWith("image/"))
                                    sendGalleryItems(photoList, false);
                                else if (shareIntentData.subtitle.startsWith("video/"))
                                    addGalleryItems(photoList, false);
                            }
                        } else {
                            ArrayList<Uri> loadList2 = shareIntentData.intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                            if (loadList2 != null) {
                                ArrayList<String> loadList = new ArrayList<>();
                                String s;
                                for (Uri u : loadList2) {
                                    // Uris that resolve to no path are dropped from the list.
                                    if ((s = StorageAccess.getPath(i(), u)) != null)
                                        loadList.add(s);
                                }
                                addFiles(loadList);
                            }
                        }
                        break;
                    case Intent.ACTION_SEND:
                        if ("text/plain".equals(shareIntentData.subtitle)) {
                            String o = shareIntentData.intent.getStringExtra(Intent.EXTRA_TEXT);
                            // A missing EXTRA_TEXT becomes an empty string, so openFile always
                            // receives a non-null value.
                            if (o == null)
                                o = "";
                            openFile(o);
                        } else if (shareIntentData.subtitle.startsWith("image/")) {
                            Uri u = shareIntentData.intent.getParcelableExtra(Intent.EXTRA_STREAM);
                            if (u != null) {
                                List<Photo> photoList = new ArrayList<>();
                                photoList.add(new Photo(0, StorageAccess.getPath(i(), u), System.currentTimeMillis()));
                                sendGalleryItems(photoList, false);
                            }
                        } else if (shareIntentData.subtitle.startsWith("video/")) {
                            Uri u = shareIntentData.intent.getParcelableExtra(Intent.EXTRA_STREAM);
                            if (u != null) {
                                List<Photo> photoList = new ArrayList<>();
                                photoList.add(new Photo(0, StorageAccess.getPath(i(), u), System.currentTimeMillis()));
                                addGalleryItems(photoList, false);
                            }
                        } else {
                            Uri u = shareIntentData.intent.getParcelableExtra(Intent.EXTRA_STREAM);
                            if (u != null) {
                                ArrayList<String> loadList = new ArrayList<>();
                                String s = StorageAccess.getPath(i(), u);
                                loadList.add(s);
                                addFiles(loadList);
                            }
                        }
                        break;
                }
                shareIntentData = null;
            } finally {
                lock.unlock();
            }

        }
    };
    private ForwardData forwardEntity;
     final ReentrantLock chatLock = new ReentrantLock(true);
    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the fade animation hides the action-mode toolbar. Any other animation ending here
        // updates the navigation icon.
        if (animation instanceof AlphaAnimation)
            actionModeToolbar.setVisibility(View.GONE);
        else {
            // A close icon is shown while any message is still selected. Otherwise the chat
            // toolbar's navigation icon plays a 90 ms rotate from 45 to 90 degrees together with a
            // fade-in.
            if (ChatRowHolder.selectedMessages.b() == 0) {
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
                        // Fill-after keeps the icon at 90 degrees, so the rotation is reset to 0
                        // and the animation is cleared when it ends.
                        View i = findNavigationButton(chatToolbar);
                        i.setRotation(0);
                        i.clearAnimation();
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

                // Clears any running animation so the new set starts from its first frame.
                chatToolbar.getToolbarNavigationIcon().clearAnimation();
                chatToolbar.getToolbarNavigationIcon().startAnimation(animationSet);
            } else
                actionModeToolbar.setNavigationIcon(R.drawable.ic_nav_close);
        }
    }

    public ChatFragment() {
    }

    public static ChatFragment newChatInstance(long conversationId, ContactEntity businessEntity, ForwardData message, ShareIntentData shareIntentData, Long messageId) {
        ChatFragment fragment = new ChatFragment();

        Bundle arguments = new Bundle();
        // A forward takes precedence. When message is non-null, shareIntentData is not stored at
        // all.
        if (message != null)
            arguments.putParcelable("forwardEntity", message);
        else if (shareIntentData != null)
            arguments.putParcelable("shareHandlerModel", shareIntentData);
        // These keys must match the ones read back in a(Bundle).
        arguments.putLong("componentId", conversationId);
        arguments.putParcelable("contact", businessEntity);
        arguments.putInt("componentType", Conversation2.ConversationType.CHAT.ordinal());
        // "jumpSeq" is written only when messageId is non-null. Readers check containsKey before
        // using it.
        if (messageId != null)
            arguments.putLong("jumpSeq", messageId);
        fragment.e(arguments);

        return fragment;
    }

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
        // View mode is on exactly when a board entity is passed, and that entity is stored under
        // "boardInfoVM".
        arguments.putBoolean("viewMode", businessEntity != null);
        if (messageId != null)
            arguments.putLong("jumpSeq", messageId);
        if (businessEntity != null)
            arguments.putParcelable("boardInfoVM", businessEntity);
        // GROUP maps to GROUP; every other board type maps to CHANNEL.
        arguments.putInt("componentType",
                boardType == BoardType.GROUP ?
                        Conversation2.ConversationType.GROUP.ordinal() :
                        Conversation2.ConversationType.CHANNEL.ordinal());
        fragment.e(arguments);
        return fragment;
    }

     public boolean fromSearch;
     public boolean hasMore;
     boolean hasPendingOlder;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        android.support.v7.app.g.l();
        org.greenrobot.eventbus.c.a().a(this);

        conversation = new Conversation2();
        chatInfo=new UnreadCounter();
        mediaMode = ChatMode.ONE;

        ConversationItem conversationItem=null;
        SubscriberInfo conversationInfo=null;
        if (p_2 != null) {
            // The type is stored as an enum ordinal by both factory methods and read back by index
            // here, so the order of Conversation2.ConversationType constants must stay the same
            // between writing and reading a saved Bundle.
            conversationType = Conversation2.ConversationType.values()[p_2.getInt("componentType")];
            conversationId = p_2.getLong("componentId", 0);

            if (p_2.containsKey("forwardEntity")) {
                forwardEntity = p_2.getParcelable("forwardEntity");
                forwarding = true;
            } else if (p_2.containsKey("shareHandlerModel")) {
                shareIntentData = p_2.getParcelable("shareHandlerModel");
            }
            if (p_2.containsKey("jumpSeq"))
                conversation.cachedId = p_2.getLong("jumpSeq");

            switch (conversationType) {
                case CHAT:
                    ContactEntity c = p_2.getParcelable("contact");
                    // With no contact argument, a minimal ContactEntity is built whose userId is
                    // the conversation id.
                    if (c != null) {
                        ContactManager.getInstance().updateContact(c, true, null);
                    } else {
                        c = new ContactEntity();
                        c.userId = conversationId;
                        c.type = 1;
                    }
                    conversationItem=ChatManager.getInstance().getMessage(conversationId);
                    // The cache is keyed by the contact's userId, which differs from
                    // conversationId when a contact argument was supplied.
                    contactCache.a(c.userId, c);
                    conversation.messages=contactCache;
                    break;
                case CHANNEL:
                case GROUP:
                    conversation.placeholder = p_2.getBoolean("viewMode");
                    // hasMore takes "openFromChatFragment" and fromSearch takes
                    // "openFromDiscovery".
                    hasMore = p_2.getBoolean("openFromChatFragment", false);
                    fromSearch = p_2.getBoolean("openFromDiscovery", false);
                    conversationInfo=BoardManager.getInstance().getBoard(conversationId);
                    // In view mode, media mode switches to DOWN and the defaults come from the
                    // passed board entity.
                    if (conversation.placeholder) {
                        mediaMode = ChatMode.DOWN;
                        conversation.defaults = p_2.getParcelable("boardInfoVM");
                    }
                    break;

            }
        }
        // This runs even when p_2 is null or no item was found, in which case null values are
        // passed.
        conversation.setConversation(conversationInfo, conversationItem);
        displayMode = DisplayMode.APPEND;

        loadedMessageIds = new HashSet<>();
        // A quarter of the display height in pixels. For example, a 1920 px tall display gives
        // 480.
        pendingCount = AppUtils.getDisplayMetrics2(j()).heightPixels / 4;

        initViews();

        switch (conversation.type) {
            case CHAT:
                com.crashlytics.android.a.b.c().a(new m().a("ConversationChatFragment"));
                break;
            case GROUP:
                com.crashlytics.android.a.b.c().a(new m().a("GroupChatFragment"));
                break;
            case CHANNEL:
                com.crashlytics.android.a.b.c().a(new m().a("ChannelChatFragment"));
                break;
        }

    }
    int pendingState;
     final CountingLatch conversationObserver = new CountingLatch();
     final CountingLatch messageObserver = new CountingLatch();
    public android.support.v4.f.f<ContactEntity> contactCache = new android.support.v4.f.f<>();
     Set<Long> loadedMessageIds;
     int pendingCount;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view that already exists is reused rather than inflated again, but the app bar height
        // is recomputed on each call.
        if (rootView != null) {
            AppBarLayout appBarLayout = (AppBarLayout) rootView.findViewById(R.id.fragment_chat_appBarLayout);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) appBarLayout.getLayoutParams();
            int actionBarHeight = (int) Main.appContext.getResources().getDimension(R.dimen.toolbar_height);
            // Above KitKat the app bar extends under the status bar. Its height grows by the
            // status bar height and the same amount is added as top padding. For example, a 168 px
            // toolbar with a 72 px status bar gives a height of 240 px.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                actionBarHeight += AppUtils.getStatusBarHeight(j());
                appBarLayout.setPadding(0, AppUtils.getStatusBarHeight(Main.appContext), 0, 0);
            }
            params.height = actionBarHeight;
            appBarLayout.setLayoutParams(params);
            chatToolbar.requestLayout();
            return rootView;
        } else {
            // These toolbars may already exist from initViews in a(Bundle) before the root view is
            // inflated, so they are laid out again.
            if (chatToolbar != null)
                chatToolbar.requestLayout();
            if (actionModeToolbar != null) {
                actionModeToolbar.invalidate();
                actionModeToolbar.requestLayout();
            }
        }
        // attachToRoot is false, so the inflated view is not added to container here.
        rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        return rootView;
    }
}
