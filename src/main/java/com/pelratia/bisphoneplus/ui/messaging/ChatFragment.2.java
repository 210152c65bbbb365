package com.pelratia.bisphoneplus.ui.messaging;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.events.ChatOpenedEvent;
import com.pelratia.bisphoneplus.filepicker.FilePickerFragment;
import com.pelratia.bisphoneplus.gallery.browser.SharedMediaFragment2;
import com.pelratia.bisphoneplus.gallery.picker.MediaPickerFragment;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.location.LocationPickerFragment;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.messaging.KeyExchangeManager;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.model.CountingLatch;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.Conversation2.ConversationType;
import com.pelratia.bisphoneplus.model.SortableMessage;
import com.pelratia.bisphoneplus.notification.NotificationGenerator;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.Animations;
import com.pelratia.bisphoneplus.util.FitBitmapDrawable;
import com.pelratia.bisphoneplus.util.KeyboardPaddingHelper;
import com.pelratia.bisphoneplus.util.persiancalendar.ViewBackgroundUtils;
import com.pelratia.bisphoneplus.ui.FlaggedFragment;
import com.pelratia.bisphoneplus.ui.component.ChatToolbar;
import com.pelratia.bisphoneplus.ui.component.CustomToolbar;
import com.pelratia.bisphoneplus.ui.component.RecordCustomView;
import com.pelratia.bisphoneplus.ui.component.SizeNotifierFrameLayout;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.ui.i.SendQueueManager;
import com.pelratia.bisphoneplus.ui.i.TimedSendEntry;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.ChatRowHolder;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.EmojiStickerFragment;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardData;
import core.conv.type.ConvRelation;
import core.conv.type.DFFieldParams;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public final class ChatFragment extends FlaggedFragment
        implements
        TextWatcher,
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

    public android.support.v4.f.f<ContactEntity> contactCache;
    public boolean showBack;
    FloatingActionButton fab;
    RecordCustomView recordView;
    boolean hasPendingOlder;
    boolean hasPendingNewer;
    int pendingState;
    String pendingText;
    public boolean fromSearch;
    RecyclerView messageList;
    ProgressBar progressBar;
    ProgressBar editProgressBar;
    EditText messageInput;
    ImageView sendButton;
    ImageView editButton;
    ImageView recordButton;
    private ImageView scrollDownButton;
    View attachmentsView;
    private TextView emptyStateView;
    private TextView joinHintView;
    private TextView deleteButton;
    private TextView blockedTextView;
    private TextView lockedView;
    private TextView blockedView;
    private TextView numberOfImages;
    View emptyText;
    private RelativeLayout channelFooter;
    private RelativeLayout bottomBannerLayout;
    private View secretConfirmView;
    private View textingView;
    LinearLayout bottomBar;
    SizeNotifierFrameLayout panelContainer;
    ChatToolbar chatToolbar;
    private CustomToolbar actionModeToolbar;
    private View secretWaitingView;
    ChatMessageAdapter messageAdapter;
    int chatMode;
    View rootView;
    int displayMode;
    Conversation2 conversation;
    ConversationType conversationType;
    long conversationId;
    final CountingLatch messageObserver;
    final CountingLatch conversationObserver;
    protected InputMethodManager inputMethodManager;
    private AnimationSet showAnimation, hideAnimation;
    private AlphaAnimation fadeIn, fadeOut;
    WrapContentLinearLayoutManager layoutManager;
    List<SortableMessage> messages;
    ChatListener listener;
    final Callback2<Void> loader;
    int lastCursorPosition;
    private MenuItem menuCopy, deleteItem, forwardItem, copyItem;
    private KeyboardPaddingHelper keyboardPaddingHelper;

    ReentrantLock lock;


    /**
     * Every panel is reset first and texting is shown, so each state ends with exactly one bottom
     * panel visible. Nothing happens when m() returns false.
     */
    private void setReplyMode(int pendingState) {
        if (!m()) {
            return;
        }

        //reset
        secretConfirmView.setVisibility(View.GONE);
        secretWaitingView.setVisibility(View.GONE);
        lockedView.setVisibility(View.GONE);
        blockedView.setVisibility(View.GONE);
        textingView.setVisibility(View.VISIBLE);
        // The state is stored before the menu lookup, so it is kept even if the lock item is
        // missing.
        this.pendingState = pendingState;

        MenuItem lockItem = chatToolbar.getMenu().findItem(R.id.menu_chat_secret_chat);
        // Without the lock item the panels and the stored state still change; only the icon stays
        // as it was.
        if (lockItem == null) return;
        // A state with no case here, such as IDLE from handleConversationParams, keeps the texting
        // view and leaves the icon unchanged.
        switch (pendingState) {
            case KeyExchangeManager.ExchangeState.NONE:
                lockItem.setIcon(k().getDrawable(R.drawable.ic_secret_toolbar_lock));
                break;

            case KeyExchangeManager.ExchangeState.READY:
                lockItem.setIcon(k().getDrawable(R.drawable.ic_secret_toolbar_unlock));
                break;

            case KeyExchangeManager.ExchangeState.WAITING_OWN_CONFIRM:
                textingView.setVisibility(View.GONE);
                secretConfirmView.setVisibility(View.VISIBLE);

                lockItem.setIcon(k().getDrawable(R.drawable.ic_secret_toolbar_process));
                break;

            case KeyExchangeManager.ExchangeState.WAITING_OTHER_CONFIRM:
                textingView.setVisibility(View.GONE);
                secretWaitingView.setVisibility(View.VISIBLE);

                lockItem.setIcon(k().getDrawable(R.drawable.ic_secret_toolbar_process));
                break;

            // In this state lockedView is shown; in the own-confirm reinit state below,
            // blockedView is shown instead.
            case KeyExchangeManager.ExchangeState.REINIT_WAITING_OTHER_CONFIRM:
                textingView.setVisibility(View.GONE);
                lockedView.setVisibility(View.VISIBLE);

                lockItem.setIcon(k().getDrawable(R.drawable.ic_secret_toolbar_lock_other));
                break;

            case KeyExchangeManager.ExchangeState.REINIT_WAITING_OWN_CONFIRM:
                textingView.setVisibility(View.GONE);
                blockedView.setVisibility(View.VISIBLE);

                lockItem.setIcon(k().getDrawable(R.drawable.ic_secret_toolbar_process));
                break;
        }
    }



    /**
     * This listener is also handed to the toolbar in onViewCreated.
     */
    public interface ChatListener {
        void onContactSelected(Long id, Long cid);

        void onConversationOpened(Long id, ConversationType type);

        void onActionSelected(ForwardData data);
    }

    /**
     * Int constants used in place of an enum.
     */
    public static final class DisplayMode {
        public static final int ADD = 1;
        public static final int PHASE_TWO = 2;
        public static final int APPEND = 3;

        private static final int[] VALUES = {ADD, PHASE_TWO, APPEND};

        protected DisplayMode() {

        }
    }

    /**
     * Int constants used in place of an enum.
     */
    static final class KeyboardState {
        public static final int ADD = 1;
        public static final int KEYBOARD = 2;
        public static final int LOADED = 3;
        public static final int EXTRA = 4;

        private static final int[] VALUES = {ADD, KEYBOARD, LOADED, EXTRA};

        protected KeyboardState() {
        }

        /**
         * A copy is returned, so callers cannot change the shared array.
         */
        public static int[] getValues() {
            return VALUES.clone();
        }
    }

    /**
     * Int constants used in place of an enum.
     */
    public static final class ChatMode {
        public static final int ONE = 1;
        public static final int DOWN = 2;

        private static final int[] VALUES = {ONE, DOWN};

        protected ChatMode() {

        }

        /**
         * A copy is returned, so callers cannot change the shared array.
         */
        public static int[] getValues() {
            return VALUES.clone();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle instate) {
        super.onViewCreated(view, instate);
        // Any non-null saved-state Bundle counts as a restore.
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
        recordView.setmListener(this);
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

        // With no item animator, rows are added, changed and removed without animation.
        messageList.setItemAnimator(null);
        messageList.setLayoutManager(
                layoutManager = new WrapContentLinearLayoutManager(j()));


        //get status bar height
        if (Build.VERSION.SDK_INT > 19) {
            // This is a static field, so the value is shared by every SizeNotifierFrameLayout.
            SizeNotifierFrameLayout.statusBarHeight = AppUtils.getStatusBarHeight(j());
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyText.getLayoutParams();
        // The empty text starts at half the longest screen side, e.g. 960px on a 1080x1920 screen.
        params.topMargin = AppUtils.getMaxScreenDimension() / 2;
        emptyText.setLayoutParams(params);

        CoordinatorLayout rootView = (CoordinatorLayout) view.findViewById(R.id.rooot);

        // The background is loaded once and shared through Main; later chats reuse it.
        if (Main.background == null) {
            Main.loadBackground();
        }

        FitBitmapDrawable drawable = new FitBitmapDrawable(Main.appContext.getResources(), Main.background, "ChatFragment");

        ViewBackgroundUtils.setBackground(rootView, drawable);

        // The layout listener and the loader are started only when there is no saved state.
        if (!fromPause) {
            messageList.addOnLayoutChangeListener(new LayoutChangeListener(this));
        }

        sendButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        scrollDownButton.setOnClickListener(this);
        attachmentsView.setOnClickListener(this);
        messageInput.setOnTouchListener(new ChatTouchListener(this));
        messageInput.addTextChangedListener(this);

        inputMethodManager = (InputMethodManager) j().getSystemService(Context.INPUT_METHOD_SERVICE);
        panelContainer.setDelegate(new ChatKeyboardListener(this));
        fadeIn = Animations.createFadeInAnimation();
        fadeOut = Animations.createFadeOutAnimation(this);
        showAnimation = Animations.createSpinInAnimation(this);
        hideAnimation = Animations.createSpinOutAnimation(this);

        if (!fromPause) {
            startLoader();
        }

        rootView.invalidate();
        // The repository's userIid is set to this conversation on every view creation, restores
        // included.
        MessageRepository.getInstance().userIid = conversationId;

        if (chatToolbar != null) {
            chatToolbar.updateNavigationIcon();
        }

        chatToolbar = (ChatToolbar) view.findViewById(R.id.toolbar);
        chatToolbar.setContext(j());
        chatToolbar.setComponentId(conversationId);
        chatToolbar.setComboManagerModel(conversation);
        chatToolbar.setListener(listener);

        // conversation is dereferenced without a null check here and below, so it must be set
        // before the view is created.
        chatToolbar.setTitleAndVerified(conversation.getTitle(i()), conversation.isValid());

        // This uses the rootView field, not the local CoordinatorLayout declared above.
        AppBarLayout appbar = (AppBarLayout) this.rootView.findViewById(R.id.fragment_chat_appBarLayout);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) appbar.getLayoutParams();
        int height = (int) Main.appContext.getResources().getDimension(R.dimen.toolbar_height);
        // Above API 19, except when opened from search, the app bar grows by the status bar height
        // and is padded by it. For example, a 168px toolbar with a 72px status bar gives a 240px
        // bar with 72px top padding.
        if (Build.VERSION.SDK_INT > 19 && !fromSearch) {
            height = height + AppUtils.getStatusBarHeight(j());
            appbar.setPadding(0, AppUtils.getStatusBarHeight(Main.appContext), 0, 0);
        }

        params2.height = height;
        appbar.setLayoutParams(params2);
        chatToolbar.requestLayout();

        if(showBack || fromSearch) {
            chatToolbar.setNavigationIcon(R.drawable.ic_nav_back);
        }

        chatToolbar.setOnMenuItemClickListener(new ChatMenuItemClickListener(this));
        chatToolbar.setNavigationOnClickListener(new ChatClickListener(this));

        org.greenrobot.eventbus.c.a().c(new ChatOpenedEvent());

        ContactManager.getInstance().loadContact(conversation.getId(),
                new ChatDataListener(this));

        // The keyboard is hidden and the selection cleared on every view creation, restores
        // included.
        hideKeyboard2();
        clearSelection();

        // The list and adapter are rebuilt on a fresh start, or on a restore that has lost the
        // list; otherwise the existing messages and adapter are kept.
        if (!fromPause || messages == null) {
            switch (conversationType) {
                case CHAT:
                    ChatManager.getInstance().fetchLastOnline(i(), conversationId, new StringResultCallback(this));
                    // A chat with no chat data shows loading, marks both directions as pending and
                    // adds rows in ADD mode once the sync arrives.
                    if (conversation.chat == null) {
                        //Not synchronised, need to load conversation settings
                        Main.mainHandler.post(new ShowLoadingRunnable(this));
                        hasPendingOlder = true;
                        hasPendingNewer = true;
                        displayMode = DisplayMode.ADD;
                        ChatManager.getInstance().requestConvSync(conversationId, ConvRelation.PNO, null);
                    } else {
                        // An expired session triggers a sync, but the cached contact and send
                        // queue below are still used right away.
                        if (conversation.chat.session.expiresAt < System.currentTimeMillis()) {
                            ChatManager.getInstance().requestConvSync(conversationId, ConvRelation.PNO, null);
                        }

                        contactCache.a(conversation.chat.contact.id, conversation.chat.contact);

                        List<TimedSendEntry> entries =
                                SendQueueManager.getInstance().getEntries(conversation.chat.contact.id);
                        chatToolbar.updateStatus(entries);
                    }
                    break;
                case GROUP:
                case CHANNEL:
                    updateToolbarStatus(true);
                    break;
                default:
                    break;
            }

            messages = new ArrayList<>();

            progressBar.setVisibility(View.VISIBLE);

            messageAdapter = new ChatMessageAdapter(j(), conversation);
            // Stable ids require the adapter to give each message a unique, unchanging id.
            messageAdapter.setHasStableIds(true);
            messageAdapter.callback = this;
            // The adapter holds the same list instance, so later changes to messages are what it
            // displays.
            messageAdapter.items = messages;
            messageAdapter.layoutManager = layoutManager;

            messageList.setAdapter(messageAdapter);

            // Placeholders load local messages, a cached id fetches from that id, an empty
            // conversation fetches with ReadFlagCallback, and anything else uses the shared
            // loader.
            if (conversation.placeholder) {
                loadMessages();
            } else if (conversation.cachedId != null) {
                fetchMessagesFrom(2,
                        conversation.cachedId, new MessageSyncCallback(this));
            } else if (conversation.getMessageCount() == 0) {
                fetchMessages(1,
                        new ReadFlagCallback(this));
            } else {
                fetchMessages(2, loader);
            }
        }

        actionModeToolbar = (CustomToolbar) view.findViewById(R.id.action_mode_toolbar);
        actionModeToolbar.setNavigationIcon(R.drawable.ic_nav_close);

        actionModeToolbar.getMenu().clear();
        actionModeToolbar.inflateMenu(R.menu.action_mode_item_selected_chat);
        actionModeToolbar.getMenu().findItem(R.id.action_mode_chat_forward).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);

        deleteItem = actionModeToolbar.getMenu().findItem(R.id.action_mode_chat_delete);
        menuCopy = actionModeToolbar.getMenu().findItem(R.id.action_mode_chat_reply);
        forwardItem = actionModeToolbar.getMenu().findItem(R.id.action_mode_chat_forward);
        copyItem = actionModeToolbar.getMenu().findItem(R.id.action_mode_chat_copy);
        menuCopy.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        actionModeToolbar.setNavigationOnClickListener(new ActionClickListener(this));

        actionModeToolbar.setOnMenuItemClickListener(new ActionModeMenuListener(this));

        // On restore the avatar is cleared before the saved state is reapplied.
        if (fromPause) {
            ImageLoader2.getInstance();
            ImageLoader2.clear(chatToolbar.avatar);
            restoreState();
        }

        updateToolbar(true);

        // Must run after the toolbar and the reply panels above are assigned, because setReplyMode
        // reads the toolbar menu and toggles those panels.
        handleConversationParams();


        messageList.addOnScrollListener(new MessageScrollListener(this));

        l().a(new BackStackListener(this));

        // Both latches are released only after every view, the adapter and the listeners above are
        // in place, so these calls must stay at the end of setup.
        conversationObserver.release();
        messageObserver.release();

        this.keyboardPaddingHelper = new KeyboardPaddingHelper(j(), Q);

        KeyboardPaddingHelper keyboardPaddingHelper = this.keyboardPaddingHelper;
        // The helper is built on every version, but its layout listener is attached only from API
        // 21.
        if (Build.VERSION.SDK_INT >= 21) {
            keyboardPaddingHelper.rootView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(keyboardPaddingHelper.layoutListener);
        }
    }

    /**
     * Only one-to-one chats have key exchange state. With no field params, the reply area is reset
     * through the IDLE state.
     */
    private void handleConversationParams() {
        if (conversationType != ConversationType.CHAT)
            return;

        KeyExchangeManager.getInstance();
        DFFieldParams fp = KeyExchangeManager.getFieldParams(conversationId);
        if (fp == null) {

            setReplyMode(KeyExchangeManager.ExchangeState.IDLE);

            return;
        }

        //Dismissing ongoing notification where available
        if (conversation != null && conversation.chat != null)
            NotificationGenerator.getInstance().dismissNotification(conversation.chat.session.expiresAt);

        KeyExchangeManager.getInstance();

        setReplyMode(KeyExchangeManager.getExchangeStatus(fp));
    }

}
