/*
 * Runs the app's main screen. Four list fragments (chats, groups, channels, calls) share one
 * container and are hidden or shown as bottom-bar tabs change. Conversations, boards and call
 * details open in a separate detail container, tracked by the static detailOpen flag and, on
 * phones, by drawer lock modes. Launch, share, notification and deep-link intents, callbacks from
 * the hosted fragments and EventBus events are all routed into the same open-chat and open-board
 * helpers. Network state, unread totals and wallet updates feed the toolbar title, the tab badges
 * and the drawer header, while a shake detector on the groups tab and a debounced contacts
 * observer start background work.
 */
package com.pelratia.bisphoneplus.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.audioManager.MusicPlayer;
import com.pelratia.bisphoneplus.common.ShakeDetector;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.squareup.wire.Message;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.concurrent.ChatOpenedEvent;
import com.pelratia.bisphoneplus.concurrent.AvatarDownloadedEvent;
import com.pelratia.bisphoneplus.concurrent.ProfileChangedEvent;
import com.pelratia.bisphoneplus.concurrent.ItemFlag;
import com.pelratia.bisphoneplus.concurrent.StringHolder;
import com.pelratia.bisphoneplus.concurrent.MutableFlag;
import com.pelratia.bisphoneplus.concurrent.ModelHolder;
import com.pelratia.bisphoneplus.concurrent.IntegerHolder;
import com.pelratia.bisphoneplus.event.UnreadCountChangedEvent;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.gallery.browser.SharedMediaFragment2;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.httpManager.callback.JsonCallback;
import com.pelratia.bisphoneplus.image.ImageLoader;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.location.ShareLocationFragment;
import com.pelratia.bisphoneplus.logger.NonFatal;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.CallLogManager;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.messaging.RemoteAccountService;
import com.pelratia.bisphoneplus.messaging.WalletFetcher;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.model.AlertMessage;
import com.pelratia.bisphoneplus.model.CodeLabel;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.GroupParcel;
import com.pelratia.bisphoneplus.model.MessageBoardPair;
import com.pelratia.bisphoneplus.model.ShareIntentData;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.ui.call.CallDetailsFragment;
import com.pelratia.bisphoneplus.ui.call.CallFragment;
import com.pelratia.bisphoneplus.ui.call.CallFragmentReloader;
import com.pelratia.bisphoneplus.ui.call.CallSettingsFragment;
import com.pelratia.bisphoneplus.ui.call.CallDetail;
import com.pelratia.bisphoneplus.ui.call.EnterNumberForCallFragment;
import com.pelratia.bisphoneplus.ui.call.NewCallFragment;
import com.pelratia.bisphoneplus.ui.chathistory.MainChatFragment;
import com.pelratia.bisphoneplus.ui.component.CustomToolbar;
import com.pelratia.bisphoneplus.ui.contactprofile.AddContactFragment;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactFragment2;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactProfileFragment;
import com.pelratia.bisphoneplus.ui.discovery.DiscoveryMainFragment;
import com.pelratia.bisphoneplus.ui.group.ChannelListFragment;
import com.pelratia.bisphoneplus.ui.group.ChannelProfileFragment;
import com.pelratia.bisphoneplus.ui.group.CreateChannelFragment;
import com.pelratia.bisphoneplus.ui.group.GroupCreateMainFragment;
import com.pelratia.bisphoneplus.ui.group.GroupFragment;
import com.pelratia.bisphoneplus.ui.group.GroupProfileFragment;
import com.pelratia.bisphoneplus.ui.group.JoinGroupBottomSheet;
import com.pelratia.bisphoneplus.ui.messaging.ChatFragment;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.ChatRowHolder;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardData;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardFragment;
import com.pelratia.bisphoneplus.ui.passcode.PasscodeDialogFragment;
import com.pelratia.bisphoneplus.ui.payment.PaymentMainFragment;
import com.pelratia.bisphoneplus.ui.settings.InviteFriendsFragment;
import com.pelratia.bisphoneplus.ui.settings.SettingMainFragment;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.LockScreenLifecycle;
import com.pelratia.bisphoneplus.util.PermissionUtils;
import com.pelratia.bisphoneplus.util.UrlUtils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;
import com.roughike.bottombar.OnTabSelectListener;

import core.bord.func.RetrieveBoard;
import core.bord.type.Board;
import core.bord.type.BoardType;
import core.bord.type.SubscriberRole;
import core.bord.type.SubscriberSeq;
import core.conv.type.ConvRelation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen: bottom tabs for chats, groups, channels and calls, the navigation drawer
 * and the detail container.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
    Toolbar.OnMenuItemClickListener, View.OnClickListener,
    NetworkStateListener, SharedMediaFragment2.SharedMediaListener, BaseDialogFragment.DismissCallback,
    ChannelListFragment.ChannelFragmentListener,
    GroupFragment.OnGroupFragmentInteractionListener,
    ChannelProfileFragment.ChannelProfileHost,
    ContactProfileFragment.ContactProfileFragmentInteraction, AddContactFragment.AddContactListener,
    CallDetailsFragment.CallDetailsFragmentInteraction, EnterNumberForCallFragment.EnterNumberForCallFragmentInteraction,
    CallFragment.OnCallFragmentInteractionListener,
    MainChatFragment.OnMainChatFragmentInteractionListener, EditProfileFragment.EditProfileListener,
    ForwardFragment.ForwardListener, ChatFragment.ChatListener, OnTabSelectListener {

    /**
     * Tabs in bottom bar order; the ordinal is the tab position. CONTACTS has no tab.
     */
    public enum PageType {
        /**
         * handleNotificationIntent indexes values() with its tabPosition extra, so that extra must
         * lie in 0..4. CONTACTS (4) maps to no tab id, and onTabSelected ignores it.
         */
        CHAT, GROUP, CHANNEL, CALL, CONTACTS
    }

    /**
     * Static, so it outlives a single activity instance. onCreate resets it to false and then
     * restores the saved value; showDetail, openBoardDetail and closeDetail keep it in step with
     * the detail container.
     */
    static boolean detailOpen;

    /**
     * Debounce delay in milliseconds. contactsObserver reschedules its reload this long after the
     * latest contact change.
     */
    private final int observerDelayMs = 6000;
    /**
     * Checked in onResumeFragments to dismiss the edit-profile photo chooser once; it is cleared
     * only when that fragment is actually found.
     */
    private boolean pendingProfileEdit = false;

    /**
     * Runs the delayed contact-reload work on its own thread; onDestroy cancels it along with
     * anything still pending.
     */
    private Timer timer = new Timer();
    /**
     * Starts as an empty placeholder so the first contacts change has something to cancel. Each
     * change replaces it with a new instance, because a TimerTask can be scheduled only once.
     */
    private TimerTask resetTask = new TimerTask() {
        @Override
        public void run() {
        }
    };
    /**
     * Set while a shake is handled, so further shakes are ignored.
     */
    static boolean shakeTriggered;
    /**
     * Static flag that lookupGroupLink raises when a group-link request starts.
     */
    static boolean linkRequestInProgress;
    BottomBar bottomBar;
    public CustomToolbar toolbar, detailToolbar;
    FragmentManager fragmentManager;
    /**
     * Resource id of the tab whose fragment is showing. It is saved under menuSelectedMenuItemId,
     * and onTabSelected compares it to tell a real tab change from a reselection.
     */
    int selectedTabId = R.id.bottom_bar_chat;
    /**
     * Public id of the lookup in progress; cancelling the progress dialog sets it back to null.
     */
    String pendingLookup;
    private ImageView avatarView;
    private TextView creditView;
    private TextView contactNameView;
    private DrawerLayout drawerLayout;
    private SensorManager sensorManager;

    private MainChatFragment chatFragment;
    private GroupFragment groupFragment;
    private ChannelListFragment channelFragment;
    private CallFragment callFragment;
    private ImageView emptyView;
    private LinearLayout containerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Reset before any saved state is read, so a fresh launch starts with no detail open.
        detailOpen = false;
        // Registered here and unregistered in onDestroy, so every @Subscribe method below receives
        // events for the whole activity lifetime.
        EventBus.getDefault().register(this);
        AppUtils.hideKeyboard(this);
        fragmentManager = getSupportFragmentManager();

        // The contacts observer is registered here only when permission 1 is already granted.
        // Otherwise onRequestPermissionsResult registers it once the request made below succeeds.
        if (PermissionUtils.isPermissionGranted(1)) {
            getApplicationContext().getContentResolver().registerContentObserver(
                ContactsContract.Contacts.CONTENT_URI,
                true, contactsObserver);
        }

        NetworkManager.getInstance().addStateListener(this);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);


        // On a first launch the four tab fragments are created and all added to one container;
        // detachMainFragments then hides them and onTabSelected shows one. After recreation, the
        // same instances are fetched from the bundle under the keys that onSaveInstanceState
        // wrote.
        if (savedInstanceState == null) {
            chatFragment = MainChatFragment.newInstance();
            groupFragment = new GroupFragment();
            channelFragment = new ChannelListFragment();
            callFragment = new CallFragment();
            FragmentTransaction manager = fragmentManager.beginTransaction();
            manager.add(R.id.container_main, groupFragment);
            manager.add(R.id.container_main, channelFragment);
            manager.add(R.id.container_main, callFragment);
            manager.add(R.id.container_main, chatFragment);
            manager.commit();
            // Share intents are handled only on a fresh create, so a rotation does not open the
            // forward panel a second time.
            handleShareIntent(getIntent());
        } else {
            chatFragment = (MainChatFragment) fragmentManager.getFragment(savedInstanceState, "mainChatFragment");
            groupFragment = (GroupFragment) fragmentManager.getFragment(savedInstanceState, "mainGroupFragment");
            callFragment = (CallFragment) fragmentManager.getFragment(savedInstanceState, "mainCallFragment");
            channelFragment = (ChannelListFragment) fragmentManager.getFragment(savedInstanceState, "mainChannelFragment");
            // A missing key yields -1, which matches no tab. The posted onTabSelected then returns
            // without showing any fragment.
            selectedTabId = savedInstanceState.getInt("menuSelectedMenuItemId", -1);
            detailOpen = savedInstanceState.getBoolean("hasDetail", false);
        }

        if (!PermissionUtils.isPermissionGranted(1)) {
            // Request code 10 is answered in onRequestPermissionsResult, which registers the
            // observer and then chains the next permission request.
            PermissionUtils.requestPermission(this, 1, 10);
        }

        long timestamp = PreferenceScope.SETTING.getLong("clearDataTimeStamp", 0L);
        long now = System.currentTimeMillis();
        long elapsed = now - timestamp;

        // Counts whole days since the last cleanup timestamp, with 86400000 ms per day. An elapsed
        // 90000000 ms gives 1 and triggers cleanup, while 50000000 ms gives 0. A negative
        // difference, from a clock set back, counts as 0.
        final int diffInDays = elapsed < 0L ? 0 : (int) (elapsed / 86400000L);
        if (diffInDays > 0) {
            BackgroundTaskExecutor.clearOldData();
            BackgroundTaskExecutor.updateCleanupSettings();
        }

        toolbar = (CustomToolbar) findViewById(R.id.toolbar);
        detailToolbar = (CustomToolbar) findViewById(R.id.toolbar_detail);
        containerLayout = (LinearLayout) findViewById(R.id.container_parent);
        emptyView = (ImageView) findViewById(R.id.empty_view_imageView);

        if (null != toolbar) {

            toolbar.setTitle(getString(R.string.conversation_chats));
            // The main fragments look up the search item when they are created, and onResume the
            // lock item, before the first tab selection rebuilds the menu.
            toolbar.inflateMenu(R.menu.menu_main_activity);
            // The lock item is added by hand because updateLockIcon looks it up with findItem and
            // calls methods on the result. onTabSelected adds it again after every menu rebuild.
            toolbar.getMenu().add(Menu.NONE, R.id.main_menu_lock, Menu.NONE, "lock").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && toolbar != null) {
                // Above API 19 the toolbar grows by the status-bar height and pads its top by the
                // same amount, so its content starts below the bar. For example, a 24 px bar and a
                // 56 px toolbar dimension give an 80 px toolbar with 24 px of top padding.
                toolbar.setLayoutParams(new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight(this) + (int) Main.appContext.getResources().getDimension(R.dimen.toolbar_height)));
                toolbar.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && detailToolbar != null) {
                // Same sizing for the detail toolbar, using RelativeLayout params to match its
                // parent.
                detailToolbar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight(this) + (int) Main.appContext.getResources().getDimension(R.dimen.toolbar_height)));
                detailToolbar.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
            }

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // Each slide event posts work that hides the keyboard and clears focus, so a field
            // being edited loses focus as soon as the drawer starts to move.
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                public void onDrawerSlide(View drawerView, float v) {

                    Main.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.hideKeyboard(MainActivity.this);
                            if (MainActivity.this.getCurrentFocus() != null) {
                                MainActivity.this.getCurrentFocus().clearFocus();
                            }
                        }
                    });

                }
            };

            if (null != drawerLayout) {
                drawerLayout.addDrawerListener(drawerToggle);
            }
            // Brings the toggle's icon in line with the drawer's current open or closed state.
            drawerToggle.syncState();
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

            if (null != navigationView) {
                navigationView.setNavigationItemSelectedListener(this);
                View headerView = navigationView.getHeaderView(0);
                /*Stop nestedScroll Effect.*/
                for (int i = 0; i < navigationView.getChildCount(); i++) {
                    navigationView.getChildAt(i).setOverScrollMode(View.OVER_SCROLL_NEVER);
                }
                // The bill payment entry is shown only on API 15 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    navigationView.getMenu().findItem(R.id.nav_bill_payment).setVisible(true);

                } else {
                    navigationView.getMenu().findItem(R.id.nav_bill_payment).setVisible(false);

                }
                contactNameView = (TextView) headerView.findViewById(R.id.nav_header_contact_name);

                creditView = (TextView) headerView.findViewById(R.id.nav_header_contact_credit);


                // The balance is filled in only when the header text is still empty and
                // WalletFetcher already holds a wallet. Otherwise onWalletReceivedEvent fills it
                // in when the amount arrives. The rial value is cut to an int.
                if (null != creditView.getText() && TextUtils.equals(creditView.getText(), "")) {
                    if (null != WalletFetcher.getInstance().wallet) {
                        creditView.setText(String.format("%s: %d %s", getString(R.string.call_balance), WalletFetcher.getInstance().wallet.rial.intValue(), getString(R.string.call_rial)));
                    }
                }
                TextView navHeaderContactNumber = (TextView) headerView.findViewById(R.id.nav_header_contact_number);
                // A country code of 44 and a number of 7000 render as +447000.
                navHeaderContactNumber.setText(String.format(Locale.getDefault(), "+%s%s",
                    UserAccount.getInstance().countryCode,
                    UserAccount.getInstance().phoneNumber));
                avatarView = (ImageView) headerView.findViewById(R.id.nav_header_avatar);
                avatarView.setOnClickListener(this);
                final View headerLayout = headerView.findViewById(R.id.nav_header_layout);
                contactNameView.setText(UserAccount.getInstance().myContact.name);
                // updateAvatar draws into avatarView, so it must run after avatarView is assigned
                // above.
                updateAvatar();

                final CoordinatorLayout.LayoutParams headerViewLayoutParams =
                    (CoordinatorLayout.LayoutParams) headerLayout.getLayoutParams();
                final RelativeLayout.LayoutParams avatarLayoutParams = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
                // Above API 19, the header height and the avatar's top margin both add the
                // status-bar height, which keeps the avatar below the bar.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    headerViewLayoutParams.height =
                        (int) Main.appContext.getResources()
                            .getDimension(R.dimen.navigation_drawer_header_height)
                            + AppUtils.getStatusBarHeight(this);

                    avatarLayoutParams.topMargin = (int) Main.appContext.getResources().getDimension(R.dimen.navigation_avatar_top_margin) + AppUtils.getStatusBarHeight(this);
                } else {
                    headerViewLayoutParams.height =
                        (int) Main.appContext.getResources().
                            getDimension(R.dimen.navigation_drawer_header_height);
                    avatarLayoutParams.topMargin = (int) Main.appContext.getResources().getDimension(R.dimen.navigation_avatar_top_margin);
                }
                headerLayout.setLayoutParams(headerViewLayoutParams);

                FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.navigation_fab);
                if (null != fab) {
                    fab.setOnClickListener(this);
                    FrameLayout.LayoutParams fabParams =
                        (FrameLayout.LayoutParams) fab.getLayoutParams();
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

                        // Top margin is the base dimension plus twice the status-bar height minus
                        // a quarter of it. With a 25 px bar that adds 50 - 6 = 44 px, because the
                        // quarter uses integer division.
                        final int marginTop = (int) Main.appContext.getResources().
                            getDimension(R.dimen.navigation_fab_top_margin_pre_lollipop)
                            + (2 * AppUtils.getStatusBarHeight(this)) - (AppUtils.getStatusBarHeight(this) / 4);
                        fabParams.setMargins((int) Main.appContext.getResources().
                                getDimension(R.dimen.navigation_fab_right_margin), marginTop, (int)
                                Main.appContext.getResources().
                                    getDimension(R.dimen.navigation_fab_right_margin), 0);
                    } else {
                        fabParams.setMargins(0, (int) Main.appContext.getResources().
                            getDimension(R.dimen.navigation_fab_top_margin_pre_lollipop), 0, 0);
                    }
                    fab.setLayoutParams(fabParams);
                }
            }

            // Hides every tab fragment before the first tab is shown. swapMainFragment only shows
            // one fragment, so without this all four fragments added above would stay visible at
            // once.
            detachMainFragments();


            bottomBar = (BottomBar) findViewById(R.id.bottomBar);
            bottomBar.setBackgroundColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_800));
            // Uses the restored id, so after a rotation the bar highlights the same tab as before.
            bottomBar.setDefaultTab(selectedTabId);


            bottomBar.setOnTabSelectListener(this);

            // Deferred through bottomBar.post, so onTabSelected runs after onCreate has returned.
            // It performs the full tab setup even if the bar already selected its default tab.
            bottomBar.post(new Runnable() {
                @Override
                public void run() {
                    onTabSelected(selectedTabId);
                }
            });

            // On a restore, the badges are refreshed once, one second later.
            if (savedInstanceState != null) {
                Main.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateBadges();
                    }
                }, 1000);
            }
        }
        // Notification and deep-link intents are handled only on a fresh create, so a recreated
        // activity does not act on its launch intent again. Later intents arrive through
        // onNewIntent.
        if (savedInstanceState == null) {
            handleNotificationIntent(getIntent());
            handleDeepLink(getIntent());
        }
    }

    private void handleDeepLink(Intent intent) {
        // Only ACTION_VIEW intents that carry data are treated as links; anything else returns
        // silently.
        if (null == intent || null == intent.getData() || null == intent.getDataString() || null == intent.getAction()
            || !intent.getAction().equals(Intent.ACTION_VIEW)) {
            return;
        }
        //handle app link.
        String link = intent.getDataString();
        // Matching uses a lowercased copy, while link keeps the original case for the
        // external-share body.
        String intentUri = link.toLowerCase();
        if (intentUri.endsWith("/")) {
            intentUri = intentUri.substring(0, intentUri.length() - 1);
        }

        if (intentUri.startsWith("bpn://v1/")) {
            // After the startsWith check this index is at least 0. If the prefix appears again
            // later in the string, parsing starts from its last occurrence.
            int start = intentUri.lastIndexOf("bpn://v1/");
            intentUri = intentUri.substring(start);
            ArrayList<String> path = UrlUtils.splitPath(intentUri);
            // Fewer than four path elements means there is no target, and the link is dropped
            // without a toast.
            if (path.size() < 4)
                return;
            switch (path.get(3).toLowerCase()) {
                case "public":
                    if (path.size() < 5)
                        return;
                    // The size test always holds here. openPeer is false only when element 2 is
                    // timeline, and openPrompt is always true, so the preview prompt decides what
                    // to open.
                    boolean publicTimeline = path.size() > 2 && path.get(2).equals("timeline");
                    lookupConversation(path.get(4), true, !publicTimeline);
                    break;
                case "group":
                    if (path.size() < 6)
                        return;
                    // Element 5 is passed on as the group link, marked as coming from a link.
                    lookupGroupLink(path.get(5), true);
                    break;
                // An unmatched element 3 shows the not-found toast, unless it starts with
                // external-share and contains ?body=.
                default:
                    // handle external share
                    if (!path.get(3).toLowerCase().startsWith("external-share") ||
                        !path.get(3).toLowerCase().contains("?body="))
                        Main.showToast(getString(R.string.conversation_link_not_exist), false);
                    else {
                        // The query part is found in the lowercased element, then located by
                        // position in the original link so the body keeps its case. For a link
                        // ending in external-share?body=Hi%20There, url becomes ?body=Hi%20There.
                        String url = path.get(3).substring(path.get(3).indexOf("?body="));
                        // The link was lowercased for matching; the body is taken as given.
                        int at = link.toLowerCase().lastIndexOf(url);
                        url = link.substring(at, at + url.length());
                        // A url of 6 characters or fewer is just ?body= with nothing after it, and
                        // it is ignored. Otherwise the 6-character prefix is dropped and the rest
                        // is URL-decoded, so ?body=Hi%20There becomes Hi There.
                        if (url.length() > 6) {
                            try {
                                url = URLDecoder.decode(url.substring(6), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                return;
                            }
                            // The decoded text goes into the intent as EXTRA_TEXT and is forwarded
                            // as a plain-text share in OTHER_APP mode, the same path a share from
                            // another app takes.
                            intent.putExtra(Intent.EXTRA_TEXT, url);

                            ShareIntentData data =
                                new ShareIntentData(intent, Intent.ACTION_SEND, "text/plain");
                            forwardMessage((ForwardData) null, ForwardFragment.ForwardMode.OTHER_APP, data);
                        }

                    }
                    break;
            }
        } else if (intentUri.startsWith("https://bpn.im/") || intentUri.startsWith("http://bpn.im/")) {
            int start = intentUri.lastIndexOf(":");
            ArrayList<String> path = UrlUtils.splitPath(intentUri.substring(start + 3));
            // Element 1 is the public name. When it is g1 and a further element exists, that
            // element is used instead.
            if (path.size() < 2)
                return;
            String publicName = path.get(1);
            if (path.get(1).equals("g1") && path.size() > 2)
                publicName = path.get(2);

            lookupConversation(publicName, true, true);

        } else {
            // Any other scheme or host gets the not-found toast.
            Main.showToast(getString(R.string.conversation_link_not_exist), false);
        }
    }

    private void handleShareIntent(Intent intent) {
        // Only SEND and SEND_MULTIPLE intents that have a MIME type open the forward panel; any
        // other intent is ignored.
        String action = intent.getAction();
        String type = intent.getType();
        if ((Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action))
            && type != null) {
            ShareIntentData shareIntentData = new ShareIntentData(intent, action, type);
            forwardMessage((ForwardData) null, ForwardFragment.ForwardMode.OTHER_APP, shareIntentData);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate; cancelling the timer also drops any contact
        // reload still waiting.
        EventBus.getDefault().unregister(this);
        NetworkManager.getInstance().removeStateListener(this);
        getApplicationContext().getContentResolver().unregisterContentObserver(contactsObserver);
        timer.cancel();
    }

    @Override
    protected void onPause() {
        // The accelerometer listener is dropped while paused; onResume registers it again only on
        // the groups tab.
        sensorManager.unregisterListener(shakeListener);
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Applies the current connection state to the toolbar title again, in case it changed
        // while the activity was paused.
        onStateChanged(NetworkManager.getInstance().connState);

        if (bottomBar.getCurrentTabId() == R.id.bottom_bar_groups &&
            PreferenceScope.SETTING.getBoolean("shakeIt", true)) {
            sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }

        // Badges are refreshed 500 ms after resuming.
        Main.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateBadges();
            }
        }, 500);

        // On phones, an open detail keeps the start drawer locked closed and the end drawer locked
        // open, the same modes showDetail sets; with no detail, closeDetail restores the start
        // drawer. On tablets the end drawer stays locked closed and the start drawer unlocked.
        if (!AppUtils.isTablet(this)) {
            if (detailOpen) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, GravityCompat.END);
            } else { //no detail opened
                closeDetail();
            }
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
            if (!detailOpen) {
                closeDetail();
            }
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
        }
        updateLockIcon();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (fragmentManager == null) {
            return;
        }
        // These keys are the ones onCreate reads back so that it can reuse the same fragment
        // instances.
        fragmentManager.putFragment(outState, "mainChatFragment", chatFragment);
        fragmentManager.putFragment(outState, "mainGroupFragment", groupFragment);
        fragmentManager.putFragment(outState, "mainCallFragment", callFragment);
        fragmentManager.putFragment(outState, "mainChannelFragment", channelFragment);
        outState.putInt("menuSelectedMenuItemId", selectedTabId);
        outState.putBoolean("hasDetail", detailOpen);
        bottomBar.onSaveInstanceState();
        super.onSaveInstanceState(outState);
    }

    // region Nav Header View
    private void updateAvatar() {
        // The method handles values 0, 1 and 2; any other stored value leaves the avatar view
        // untouched.
        int avatarState = PreferenceScope.PROFILE.getInt("profileAvatarState", 0);
        // a new avatar is waiting in the cache to be uploaded
        if (avatarState == 2) {
            // The cached file is shown first. Then the temp avatar file is hashed with MD5, cached
            // under that checksum and passed to downloadSecureFile. Its JSON reply yields the
            // avatar identity, which moves the state to 1 and deletes the temp file.
            try {
                // With no url yet, only the background colour is set from the user id and no
                // upload is started.
                if (UserAccount.getInstance().myContact.avatarUrl == null) {
                    avatarView.setBackgroundColor(ContextCompat.getColor(Main.appContext,
                            AppUtils.getGroupSenderColor(UserAccount.getInstance().myContact.userId)));
                    return;
                }
                ImageLoader.getInstance().loadFile(avatarView,
                        MediaStorage.getUtmpFileByKey(UserAccount.getInstance().myContact.avatarUrl + ".jpg"), false);
                String tempPath = MediaStorage.getDirectoryPath(9) + File.separator + "tempAvatar.jpg";
                final String checksum = AppUtils.md5File(new File(tempPath));
                MediaDownloader.cacheImage(MediaStorage
                                .getDirectoryPath(9) + File.separator +
                                "tempAvatar.jpg", checksum, 0,

                        false);
                MediaDownloader.downloadSecureFile(0L, checksum, "jpg", null, 0L, 0,
                        true, null, false, new JsonCallback() {
                            @Override
                            public void handleJson(JSONObject jsonObject) throws IOException,
                                    PermissionException, StorageException, JSONException {
                                // Order matters here: the url is stored before setAvatar and the
                                // reload read it. The state becomes 1 so the next updateAvatar
                                // call takes the uploaded branch.
                                UserAccount.getInstance().myContact.avatarUrl = MessageRepository
                                        .getIdentity(jsonObject);
                                PreferenceScope.PROFILE.putInt("profileAvatarState", 1);
                                ContactManager.getInstance().checkSync(null);
                                ContactManager.getInstance()
                                        .setAvatar(UserAccount.getInstance().myContact.avatarUrl);
                                ImageLoader.getInstance().loadFile(avatarView, MediaStorage
                                                .getAvatarFileByKey(
                                                        UserAccount.getInstance().myContact.avatarUrl),
                                        false);
                                MediaStorage.deleteFile("tempAvatar.jpg",
                                        null,
                                        9);
                            }

                            @Override
                            public void handleFailure() {
                            }
                        });
            } catch (Exception e) {
                // Any exception on the state-2 path is only logged, and the view keeps whatever
                // was drawn before it.
                Main.logger.error(e);
            }
        }
        // the avatar is uploaded
        else if (avatarState == 1) {
            // State 1 with no url is inconsistent. It is reported as a non-fatal error and the
            // default avatar is drawn, tinted by user id when one exists.
            if (UserAccount.getInstance().myContact == null || UserAccount.getInstance().myContact.avatarUrl == null) {
                Main.logger.error(new NonFatal("Avatar state is uploaded while the actual avatar is null. " + UserAccount.getInstance().toString()));
                avatarView.setImageResource(R.drawable.avatar_contact_default);
                if (UserAccount.getInstance().myContact != null && UserAccount.getInstance().myContact.userId != null) {
                    avatarView.setBackgroundColor(ContextCompat.getColor(Main.appContext,
                            AppUtils.getGroupSenderColor(UserAccount.getInstance().myContact.userId)));
                }
                return;
            }
            // A known url is registered with ContactManager and then loaded from the avatar file
            // store; a missing file is only logged.
            ContactManager.getInstance().setAvatar(UserAccount.getInstance().myContact.avatarUrl);
            try {
                ImageLoader.getInstance().loadFile(avatarView,
                    MediaStorage
                        .getAvatarFileByKey(UserAccount.getInstance().myContact.avatarUrl), false);
            } catch (FileNotFoundException | StorageException e) {
                Main.logger.error(e);
            }
        }
        // no local avatar state
        else if (avatarState == 0) {
            // With no local state, the default drawable is shown when there is no url; otherwise
            // the avatar is loaded by url.
            if (UserAccount.getInstance().myContact.avatarUrl == null) {
                avatarView.setImageResource(R.drawable.avatar_contact_default);
                if (null != UserAccount.getInstance().myContact) {
                    if (null != UserAccount.getInstance().myContact.userId) {
                        avatarView.setBackgroundColor(ContextCompat.getColor(this,
                                AppUtils.getGroupSenderColor(UserAccount.getInstance().myContact.userId)));
                    }
                }
            } else {
                String avatarUrl = UserAccount.getInstance().myContact.avatarUrl;
                long userId = UserAccount.getInstance().myContact.userId;
                // Loaded through ImageLoader2 at 64 dp square, with the default drawable as
                // placeholder and the user id passed along.
                ImageLoader2.getInstance().loadContact(avatarView, avatarUrl, null, R.drawable.avatar_contact_default, userId, (int) AppUtils.dpToPx(64.0F), (int) AppUtils.dpToPx(64.0F));
            }
        }
    }
    // endregion

    // region Add Fragment
    private void swapMainFragment(SearchableFragment f) {
        // Each swap points toolbar clicks back at this activity, because the menu is rebuilt for
        // each tab.
        toolbar.setOnMenuItemClickListener(this);
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.show(f);

        // commitAllowingStateLoss lets the swap run even after state has been saved, at the cost
        // of the change possibly not being restored.
        trans.commitAllowingStateLoss();
    }


    private void detachMainFragments() {
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.hide(chatFragment);
        // Each hidden fragment also collapses its search view, so a search left open on one tab
        // does not persist when that tab comes back.
        chatFragment.collapseSearchDelayed();
        trans.hide(groupFragment);
        groupFragment.collapseSearchDelayed();
        trans.hide(channelFragment);
        channelFragment.collapseSearchDelayed();
        trans.hide(callFragment);
        callFragment.collapseSearchDelayed();
        trans.commitAllowingStateLoss();
    }

    private void showDetail(Fragment f) {

        // Set before the commit, so any code that reads the flag meanwhile already sees a detail
        // as open.
        detailOpen = true;
        FragmentTransaction trans = fragmentManager.beginTransaction();
        // replace drops whatever detail was showing, whereas openBoardDetail stacks a new one on
        // top.
        trans.replace(R.id.container_detail, f);
        if (!AppUtils.isTablet(this)) {
            // On phones the drawer locks change 300 ms later: the end drawer is locked open and
            // the start drawer locked closed.
            drawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, GravityCompat.END);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
                }
            }, 300);
        }
        trans.commitAllowingStateLoss();
    }

    public final void showPanel(BaseDialogFragment f, String tag) {
        f.show(fragmentManager, tag);
    }
    // endregion


    // region SetupDetailToolbar
    public final void closeDetail() {
        FragmentTransaction fr = fragmentManager.beginTransaction();
        // A stacked detail from openBoardDetail is popped alone; the detail underneath stays, and
        // so does detailOpen.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
            Fragment f = fragmentManager.findFragmentById(R.id.container_detail);
            if (f != null) {
                // The fragment left in the container has onResume called directly, so it can
                // refresh after the stacked one is gone.
                f.onResume();
            }
            return;
        }
        Fragment f = fragmentManager.findFragmentById(R.id.container_detail);
        if (!AppUtils.isTablet(this)) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
        }
        if (f != null) {
            fr.remove(f);
            fr.commitAllowingStateLoss();
        }
        detailOpen = false;
        // Clears per-chat state in MessageRepository. A userIid of -1 makes the forward methods
        // treat no chat as open.
        MessageRepository.getInstance().stringCache.clear();
        MessageRepository.getInstance().userIid = -1L;

        // Tablets keep the list beside the detail, so the visible rows are redrawn: first 3 and
        // last 10 give a range of 8 rows starting at 3. Channels need nothing, and calls redraw
        // everything.
        if (AppUtils.isTablet(this))
            switch (selectedTabId) {
                case R.id.bottom_bar_chat:
                    if (chatFragment.adapter != null) {
                        chatFragment.adapter.notifyItemRangeChanged(chatFragment.layoutManager.findFirstVisibleItemPosition(),
                            chatFragment.layoutManager.findLastVisibleItemPosition() -
                                chatFragment.layoutManager.findFirstVisibleItemPosition() + 1);
                    }
                    break;
                case R.id.bottom_bar_groups:
                    if (groupFragment.adapter != null) {
                        groupFragment.adapter.notifyItemRangeChanged(groupFragment.layoutManager.findFirstVisibleItemPosition(),
                            groupFragment.layoutManager.findLastVisibleItemPosition() -
                                groupFragment.layoutManager.findFirstVisibleItemPosition() + 1);
                    }
                    break;
                case R.id.bottom_bar_channels:
                    break;
                case R.id.bottom_bar_calls:
                    if (callFragment.adapter != null) {
                        callFragment.adapter.notifyDataSetChanged();
                    }
                    break;
            }
    }

    @Override
    public final void onDismissed() {
        // Hiding the keyboard is posted so it runs after the dialog has finished closing.
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.hideKeyboard(MainActivity.this);
            }
        });
    }

    // DismissCallback Implementation ends

    private void forwardMessage(ForwardData forwardData, int mode, ShareIntentData shareIntentData) {
        // Both internal forwards (ForwardData) and shares from other apps (ShareIntentData) open
        // this same panel; mode tells it which one applies.
        ForwardFragment panel = ForwardFragment.newInstance(forwardData, mode, shareIntentData);
        showPanel(panel, "ForwardFragment");
    }

    private void openNewCall() {
        showPanel(NewCallFragment.newInstance(), "");
    }

    private void openSavedMessages() {
        // Saved messages is a chat with the user's own contact, using the user's own id as the
        // conversation id.
        openChat(UserAccount.getInstance().myContact,
            UserAccount.getInstance().myContact.userId, null, null, null);
    }

    final void openChannelExplore() {
        // Any open detail is closed first, so the discovery panel does not open over a chat.
        closeDetail();
        showPanel(new DiscoveryMainFragment(), "channelExplore");
    }

    private void openChat(ContactEntity contact, long convId, ForwardData forward, ShareIntentData shareIntentData, Long jumpId) {
        ChatFragment chat = ChatFragment.newChatInstance
            (convId, contact, forward, shareIntentData, jumpId);
        // selectedTabId is set before the tab changes, so an onTabSelected call for the chat tab
        // sees no change and skips detachMainFragments and closeDetail. The hide step is done here
        // directly instead.
        selectedTabId = bottomBar.getTabAtPosition(PageType.CHAT.ordinal()).getId();
        if (bottomBar.getCurrentTabPosition() != PageType.CHAT.ordinal()) {
            detachMainFragments();
            bottomBar.selectTabAtPosition(PageType.CHAT.ordinal());
        }
        // Replaces any open detail with this chat and, on phones, locks the drawers.
        showDetail(chat);
    }

    private void showCallDetail(CallDetail convId) {
        // The call tab is selected first, so the list beside the detail matches the call shown.
        if (bottomBar.getCurrentTabPosition() != PageType.CALL.ordinal()) {
            bottomBar.selectTabAtPosition(PageType.CALL.ordinal());
        }
        showDetail(CallDetailsFragment.newInstance(convId));
    }

    private void openBoard(long boardId, BoardType t, GroupParcel preview,
                           ForwardData forward, ShareIntentData shareIntentData, Long jumpId) {
        ChatFragment chatFragment = ChatFragment.newBoardChatInstance(boardId,
            t, preview, forward, shareIntentData, false, false, jumpId);

        // Groups switch to the groups tab and channels go through showChannelDetail. A fragment
        // built for any other board type is never shown.
        if (t == BoardType.GROUP) {
            if (bottomBar.getCurrentTabPosition() != PageType.GROUP.ordinal()) {
                bottomBar.selectTabAtPosition(PageType.GROUP.ordinal());
            }
            showDetail(chatFragment);
        } else if (t == BoardType.CHANNEL) {
            showChannelDetail(chatFragment);
        }
    }

    private void showChannelDetail(Fragment chatFragment) {
        if (bottomBar.getCurrentTabPosition() != PageType.CHANNEL.ordinal()) {
            bottomBar.selectTabAtPosition(PageType.CHANNEL.ordinal());
        }
        showDetail(chatFragment);
    }

    void openBoardDetail(long boardId, BoardType t, GroupParcel preview) {
        // Same fragment factory as openBoard; the two true/false flags differ from openBoard's and
        // are passed as given.
        ChatFragment chatFragment =
            ChatFragment.newBoardChatInstance(boardId, t, preview, null, null, true, false, null);
        detailOpen = true;
        FragmentTransaction trans = fragmentManager.beginTransaction();
        // add with addToBackStack keeps the current detail underneath, so closeDetail and back pop
        // only this one.
        trans.add(R.id.container_detail, chatFragment);
        trans.addToBackStack("");
        trans.commitAllowingStateLoss();
    }

    private void openNewGroup() {
        showPanel(new GroupCreateMainFragment(), "");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Main.logger.info("Main activity onNewIntent");
        // A new intent runs through share, notification and deep-link handling in turn; each
        // returns early when the intent is not of its kind.
        handleShareIntent(intent);
        handleNotificationIntent(intent);
        handleDeepLink(intent);
        // Badges are refreshed 100 ms after a new intent arrives.
        Main.mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                updateBadges();

            }
        }, 100);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Android reports an empty result array when the request was cancelled, so nothing is
        // done.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 10: {
                // On a grant, contacts start loading and the observer is registered, the same
                // observer onCreate registers when the permission was already held.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted.

                    ContactManager.getInstance().showLoading(false);
                    getApplicationContext().getContentResolver().registerContentObserver(
                        ContactsContract.Contacts.CONTENT_URI,
                        true, contactsObserver);

                }
                // Permission 5 is requested next with code 11, whatever the answer to code 10 was,
                // so the two prompts appear one after the other.
                if (!PermissionUtils.isPermissionGranted(5)) {

                    PermissionUtils.requestPermission(this, 5, 11);
                }
            }
            break;
            case 11: {
                // Once code 11 is granted, the avatar is drawn again.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateAvatar();
                }
            }
            break;
            case 19: {
                // Code 19 restarts the playlist from MusicPlayer's stored conversation fields,
                // whatever the grant result, unless the id or key is null.
                MusicPlayer player = MusicPlayer.getInstance();
                if (player.conversationId == null || player.conversationKey == null)
                    return;

                player.playPlaylist(player.conversationId, null, player.conversationKey, player.conversationType);
            }
        }
    }
    // endregion


    // region Fragment Callbacks


    @Override
    public final void onTabSelected(int tabId) {
        // Only a real tab change hides every list and closes the detail; reselecting the same tab
        // keeps the open detail.
        if (selectedTabId != tabId) {
            detachMainFragments();
            closeDetail();
        }
        // The menu is cleared and rebuilt for each tab, which is why the lock item is added again
        // at the end.
        toolbar.getMenu().clear();
        SearchableFragment current;
        switch (tabId) {
            case R.id.bottom_bar_chat:
                Answers.getInstance().logContentView(new ContentViewEvent().putContentName("ChatMainFragment"));
                // The shake listener is active only on the groups tab; every other tab removes it.
                sensorManager.unregisterListener(shakeListener);
                if (AppUtils.isTablet(this))
                    emptyView.setImageResource(R.drawable.ic_chat_empty_view);

                if (null != toolbar) {
                    toolbar.inflateMenu(R.menu.menu_main_activity);
                }
                if (null == chatFragment) {
                    chatFragment = MainChatFragment.newInstance();
                }
                swapMainFragment(chatFragment);
                current = chatFragment;
                break;
            case R.id.bottom_bar_groups:
                Answers.getInstance().logContentView(new ContentViewEvent().putContentName("GroupMainFragment"));
                if (PreferenceScope.SETTING.getBoolean("shakeIt", true)) {
                    sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
                }
                if (AppUtils.isTablet(this))
                    emptyView.setImageResource(R.drawable.ic_group_empty_view);

                if (null != toolbar) {
                    toolbar.inflateMenu(R.menu.menu_main_group);
                }

                if (null == groupFragment) {
                    groupFragment = new GroupFragment();
                }
                swapMainFragment(groupFragment);
                current = groupFragment;
                break;
            case R.id.bottom_bar_channels:
                Answers.getInstance().logContentView(new ContentViewEvent().putContentName("ChannelMainFragment"));
                sensorManager.unregisterListener(shakeListener);
                if (AppUtils.isTablet(this))
                    emptyView.setImageResource(R.drawable.ic_channel_empty_view_tablet);
                if (null != toolbar) {
                    toolbar.inflateMenu(R.menu.menu_main_channel_fragment);
                }
                if (channelFragment == null) {
                    channelFragment = new ChannelListFragment();
                }
                swapMainFragment(channelFragment);
                current = channelFragment;
                break;
            case R.id.bottom_bar_calls:
                Answers.getInstance().logContentView(new ContentViewEvent().putContentName("CallMainFragment"));
                sensorManager.unregisterListener(shakeListener);
                if (AppUtils.isTablet(this))
                    emptyView.setImageResource(R.drawable.ic_call_empty_view);
                if (null != toolbar) {
                    toolbar.inflateMenu(R.menu.menu_main_call_fragment);
                }
                if (callFragment == null) {
                    callFragment = new CallFragment();
                }

                swapMainFragment(callFragment);
                // Opening the call tab clears the missed-call count before the call logs are
                // fetched.
                CallLogManager.getInstance().missedCount = 0;
                CallLogManager.getInstance().fetchCallSequences(new CallFragmentReloader(callFragment));

                CallLogManager.getInstance().requestSequences();
                current = callFragment;
                break;
            default:
                // An unknown id returns here, leaving selectedTabId and the title unchanged.
                return;
        }
        // Recorded only once a known tab is shown; onStateChanged reads it to pick the title.
        selectedTabId = tabId;
        onStateChanged(NetworkManager.getInstance().connState);
        // A final copy of current, so the delayed runnable can use it.
        final SearchableFragment shown = current;
        // The badge refresh and search setup run 100 ms later on the main thread.
        Main.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateBadges();
                shown.setupSearchView();
            }
        }, 100);
        // The lock item is added again after the menu rebuild; updateLockIcon then sets its
        // visibility and icon.
        toolbar.getMenu().add(Menu.NONE, R.id.main_menu_lock, Menu.NONE, "lock").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        updateLockIcon();
    }

    @Override
    final public void openChat(ContactEntity contact, long cuid, Long jumpId) {
        openChat(contact, cuid, null, null, jumpId);
    }

    @Override
    final public void onGroupSelected(long id, BoardType boardType, GroupParcel preview, Long jumpId) {
        openBoard(id, boardType, preview, null, null, jumpId);
    }

    @Override
    final public void onNewGroupRequested() {
        openNewGroup();
    }

    @Override
    final public void openChannel(long id, BoardType boardType) {
        openBoard(id, boardType, null, null, null, null);
    }

    @Override
    final public void openChannelPreview(long id, GroupParcel preview) {
        openBoard(id, BoardType.CHANNEL, preview, null, null, null);
    }

    @Override
    final public void onEmptyViewActionClick() {
        openChannelExplore();
    }


    @Override
    final public void showFragment(Fragment f) {
        showChannelDetail(f);
    }


    @Override
    final public void onCallItemSelected(CallDetail user) {
        showCallDetail(user);
    }

    @Override
    final public void onNewChatRequested() {
        openNewCall();
    }

    // endregion

    // region Badges
    private void setTabBadge(int tabId, int count) {
        // The current tab never gets a badge, and an id the bar does not know is ignored.
        BottomBarTab tab = bottomBar.getTabWithId(tabId);
        if (tab == bottomBar.getCurrentTab()) {
            return;
        }
        if (null == tab) {
            return;
        }
        tab.setBadgeCount(count);
    }

    final public void updateBadges() {
        BottomBarTab chatTab = bottomBar.getTabWithId(R.id.bottom_bar_chat);
        BottomBarTab groupTab = bottomBar.getTabWithId(R.id.bottom_bar_groups);
        BottomBarTab channelTab = bottomBar.getTabWithId(R.id.bottom_bar_channels);
        BottomBarTab callTab = bottomBar.getTabWithId(R.id.bottom_bar_calls);

        // Each tab other than the selected one shows its counter, and a zero clears the badge. The
        // selected tab is read from selectedTabId, not from the bar.
        if (selectedTabId != R.id.bottom_bar_chat) {
            int unreadCount = ChatManager.getInstance().unreadTotal;
            if (unreadCount == 0) {
                chatTab.setBadgeCount(0);
            } else {
                chatTab.setBadgeCount(unreadCount);
            }
        }
        if (selectedTabId != R.id.bottom_bar_groups) {
            int unreadCount = BoardManager.getInstance().groupUnreadTotal;
            if (unreadCount == 0) {
                groupTab.setBadgeCount(0);
            } else {
                groupTab.setBadgeCount(unreadCount);
            }
        }
        if (selectedTabId != R.id.bottom_bar_calls) {
            int missedCount = CallLogManager.getInstance().missedCount;
            if (missedCount == 0) {
                callTab.setBadgeCount(0);
            } else {
                callTab.setBadgeCount(missedCount);
            }
        }
        if (selectedTabId != R.id.bottom_bar_channels) {
            int channelUnread = BoardManager.getInstance().channelUnreadTotal;
            if (channelUnread == 0) {
                channelTab.setBadgeCount(0);
            } else {
                channelTab.setBadgeCount(channelUnread);
            }
        }
    }

    // endregion

    // region Actions
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home acts as back, and the item is still passed on to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    // region Clicks
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // The drawer is closed 500 ms after any selection; some items below close it at once
        // instead.
        Main.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (drawerLayout.isDrawerOpen(GravityCompat.START))
                    drawerLayout.closeDrawers();
            }
        }, 500);
        switch (item.getItemId()) {
            // Payment, call settings, settings and invite close the drawer immediately before
            // opening their panel.
            case R.id.nav_bill_payment:
                if (drawerLayout.isDrawerOpen(GravityCompat.START))
                    drawerLayout.closeDrawers();
                showPanel(new PaymentMainFragment(), "");
                break;
            case R.id.nav_call_setting:
                if (drawerLayout.isDrawerOpen(GravityCompat.START))
                    drawerLayout.closeDrawers();
                showPanel(new CallSettingsFragment(), "");
                break;
            case R.id.nav_contact:
                showPanel(ContactFragment2.newInstance(false, null), "");
                break;
            case R.id.nav_create_channel:
                showPanel(new CreateChannelFragment(), "");
                break;
            case R.id.nav_location:
                showPanel(ShareLocationFragment.newInstance(), "");
                break;
            case R.id.nav_new_call:
                openNewCall();
                break;
            case R.id.nav_new_group:
                openNewGroup();
                break;
            case R.id.nav_saved_messages:
                openSavedMessages();
                break;
            case R.id.nav_setting:
                if (drawerLayout.isDrawerOpen(GravityCompat.START))
                    drawerLayout.closeDrawers();
                showPanel(new SettingMainFragment(), "");
                break;
            case R.id.invite_friends:
                if (drawerLayout.isDrawerOpen(GravityCompat.START))
                    drawerLayout.closeDrawers();
                showPanel(new InviteFriendsFragment(), "");
                break;
        }

        // Returning false leaves the item unmarked as the selected entry in the drawer.
        return false;
    }

    private void showAvatarGallery(boolean forcePublic) {
        Conversation2.ConversationType type = Conversation2.ConversationType.CHAT;
        long gid = 0;
        long rid = 0;
        int offset = 2;
        List<Photo> initialPhotos = new ArrayList<>();
        Photo photo;
        // The stored avatar id is shown unless an upload is pending (state 2) or forcePublic is
        // set; a missing id shows nothing.
        if (PreferenceScope.PROFILE.getInt("profileAvatarState", 0) != 2
                && !forcePublic) {
            String avatarId = UserAccount.getInstance().myContact.avatarUrl;
            if (avatarId == null)
                return;
            photo = new Photo(UserAccount.getInstance().myContact.userId, avatarId, 0L);
        } else {
            // For a pending upload or a forced view, the key is the profile_avatar_id string plus
            // .jpg, with orientation 9.
            photo = new Photo(UserAccount.getInstance().myContact.userId, getString(R.string.profile_avatar_id) + ".jpg", 0L);
            photo.orientation = 9;
        }

        initialPhotos.add(photo);
        SharedMediaFragment2 fragment = SharedMediaFragment2.newInstance(type, gid, offset, rid, 5, initialPhotos);
        fragment.show(fragmentManager, "");
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.nav_header_avatar:
                // Tapping the drawer avatar shows the user's own avatar without forcing the public
                // one.
                showAvatarGallery(false);
                break;
            case R.id.fab:
            case R.id.empty_view_chat_button:
                showPanel(AddContactFragment.newInstance(), "");
                break;
            case R.id.navigation_fab:
                if (drawerLayout.isDrawerOpen(GravityCompat.START))
                    drawerLayout.closeDrawers();

                // The panel gets the tag editProfileFragmentTag, which onResumeFragments uses to
                // find it again.
                String path = UserAccount.getInstance().myContact.avatarUrl;
                String uid = UserAccount.getInstance().myContact.phoneId;
                String name = UserAccount.getInstance().myContact.name;
                showPanel(EditProfileFragment.newInstance(path, name, uid), "editProfileFragmentTag");
                break;
            case android.R.id.home:
                finish();
                break;
            case R.id.fragment_navigation_open_from_chat_fragment:
                closeDetail();
                break;
            case R.id.fragment_navigation:
                // On a tablet this closes the detail; on a phone it acts like the back button.
                if (AppUtils.isTablet(this)) closeDetail();
                else onBackPressed();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Main.logger.debug("menu item clicked");
        switch (item.getItemId()) {
            case R.id.call_menu_clear_all_cache: {
                // The call log is cleared only after the user confirms in this dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyleInfo);
                builder.setTitle(R.string.profile_BisPhone);
                builder.setMessage(R.string.call_clear_all_dialog);
                builder.setPositiveButton(R.string.group_clear_all_upper_case, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CallLogManager.getInstance().clearCallLogs();
                    }
                });
                builder.setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
                break;
            }
            case R.id.call_menu_open_key_pad:
                showPanel(EnterNumberForCallFragment.newInstance(false), "");
                break;
            case R.id.main_menu_lock: {
                // Flips the stored force-lock flag, and the icon is redrawn to match it.
                boolean forceLock = !PreferenceScope.SETTING.getBoolean("passcodeForceLock", false);
                PreferenceScope.SETTING.putBoolean("passcodeForceLock", forceLock);
                updateLockIcon();
                break;
            }
            case R.id.main_menu_saved_messages:
                openSavedMessages();
                break;
            default:
                break;
        }
        // Returns false for every item.
        return false;
    }

    // endregion

    // endregion
    @Override
    protected final void onResumeFragments() {
        super.onResumeFragments();

        // A pending profile edit is finished only when the edit-profile fragment is present;
        // otherwise the flag stays set until it is found.
        if (pendingProfileEdit) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("editProfileFragmentTag");
            if (fragment != null && fragment instanceof EditProfileFragment) {
                ((EditProfileFragment) fragment).dismissPhotoChooser();
                pendingProfileEdit = false;
            }
        }

        // setTabBadge skips the current tab, so only the background tabs get their counts here.
        setTabBadge(R.id.bottom_bar_chat, ChatManager.getInstance().unreadTotal);
        setTabBadge(R.id.bottom_bar_groups, BoardManager.getInstance().groupUnreadTotal);
        setTabBadge(R.id.bottom_bar_channels, BoardManager.getInstance().channelUnreadTotal);
        setTabBadge(R.id.bottom_bar_calls, CallLogManager.getInstance().missedCount);
    }

    @Override
    public void onBackPressed() {

        // close navigation drawer
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return;
        }
        // Back is handled in this order: the open start drawer, any selected chat messages, the
        // detail's child back stack, and then the detail itself.
        Fragment detail = fragmentManager.findFragmentById(R.id.container_detail);
        if (detail instanceof ChatFragment) {
            ChatFragment chatFragment = (ChatFragment) detail;
            // A selection of messages in the open chat is cleared first, and the chat stays open.
            if (ChatRowHolder.selectedMessages.size() > 0) {
                chatFragment.clearSelection();
                return;
            }
        }
        if (detail != null) {
            FragmentManager childManager = detail.getChildFragmentManager();
            if (childManager.getBackStackEntryCount() > 0) {
                childManager.popBackStackImmediate();
                return;
            }

            // With stacked details, or on a phone with a detail open, back closes the detail. On a
            // tablet a single detail stays, and the task moves to the background.
            if (fragmentManager.getBackStackEntryCount() > 0 ||
                !AppUtils.isTablet(this) && detailOpen) {
                closeDetail();

            } else {
                moveTaskToBack(true);
            }
        } else {
            // With no detail showing, the task moves to the background and the activity is not
            // finished.
            moveTaskToBack(true);
        }

    }

    private final ShakeDetector shakeListener = new ShakeDetector(new ShakeDetector.ShakeListener() {
        @Override
        public void onShake() {

            // Shakes are ignored while the join sheet is showing or when the feature is turned off
            // in settings.
            if (JoinGroupBottomSheet.isShowing() ||
                !PreferenceScope.SETTING.getBoolean("shakeIt", true)) {
                return;
            }
            // shakeTriggered blocks repeats until one of the paths below clears it, and a shake
            // while a detail is open is ignored.
            if (shakeTriggered || detailOpen) {
                return;
            } else {
                shakeTriggered = true;
            }

            Set<String> shakeSets = PreferenceScope.OTHER.
                getStringSet("shakeItSets");
            // A one-element holder so the listener can read it from its anonymous class; it is
            // passed as 0.
            final Integer[] shakeAge = {0};
            // Once three or more shake sets are stored, an error dialog is shown instead of a
            // fetch.
            if (null != shakeSets && shakeSets.size() >= 3) {
                shakeTriggered = true;
                AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this, R.style.AppCompatAlertDialogStyleInfo);
                dialog.setCancelable(false);
                dialog.setTitle(getString(R.string.channel_error));
                dialog.setMessage(getString(R.string.group_error_shake_it_dialog));
                dialog.setPositiveButton(getString(R.string.group_ok_upper_case), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Closing the dialog allows shaking again and registers the listener once
                        // more.
                        shakeTriggered = false;
                        sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
                    }
                });
                dialog.create().show();

            } else {
                BoardManager.getInstance().fetchBoardLinkByShakeIt(shakeAge[0],
                    new Callback2<String>() {

                        @Override
                        public void onResult(final String boardLink) {
                            // An empty link allows shaking again and registers the listener; a
                            // found link keeps shakeTriggered set.
                            if (TextUtils.isEmpty(boardLink)) {
                                shakeTriggered = false;
                                sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
                            } else {
                                // Posted to the main thread because lookupGroupLink shows a
                                // progress dialog.
                                Main.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        lookupGroupLink(boardLink, false);
                                    }
                                });
                            }
                        }
                    });
            }
        }
    });

    void openChannelProfile(SubscriberInfo board) {
        // The channel tab is selected first so the profile panel opens over the channel list.
        if (bottomBar.getCurrentTabPosition() != PageType.CHANNEL.ordinal()) {
            bottomBar.selectTabAtPosition(PageType.CHANNEL.ordinal());
        }
        showPanel(ChannelProfileFragment.newInstance(board, ChannelProfileFragment.OpenType.OPEN_FROM_BOARD), "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shakeItStateChangedEvent(MutableFlag event) {
        // Settings changes come in through this event, which adds or removes the accelerometer
        // listener at once.
        if (event.enabled) {
            sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            sensorManager.unregisterListener(shakeListener);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenBoardEvent(ItemFlag event) {
        SubscriberInfo item = event.item;
        // flag true opens the board as the main detail, while false stacks it over the current
        // detail through openBoardDetail.
        if (event.flag) {
            openBoard(item.subscriber.boardId, item.subscriber.boardType, null, null, null, null);
        } else {
            openBoardDetail(item.subscriber.boardId, item.subscriber.boardType, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onSearchPidEvent(final StringHolder event) {
        // Runs on an EventBus background thread. The board currently open is found through
        // MessageRepository's userIid.
        SubscriberInfo currentBoard = BoardManager.getInstance().getBoard(MessageRepository.getInstance().userIid);

        // Searching for one's own id, or for the title of the channel already open, only shows a
        // toast.
        if (UserAccount.getInstance().myContact.phoneId != null
                && event.text.equals(UserAccount.getInstance().myContact.phoneId)) {
            Main.showToast(getString(R.string.conversation_pid_your), false);
        } else if (null != currentBoard && TextUtils.equals(currentBoard.subscriber.title, event.text)) {
            Main.showToast(getString(R.string.conversation_pid_current_channel), false);
        } else {
            // Any other id is looked up on the main thread, because lookupConversation shows
            // dialogs.
            Main.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    lookupConversation(event.text, false, false);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadAvatarFinishedEvent(AvatarDownloadedEvent event) {
        updateAvatar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowFailureMessageEvent(ModelHolder message) {
        AlertMessage alert = message.model;
        if (null == alert) {
            return;
        }

        // The bar attaches to the current view from Main.viewRef, or falls back to
        // containerLayout. With neither available, a plain message is shown.
        View currentView = Main.viewRef.get();
        if (containerLayout == null && currentView == null) {
            Main.showMessage(alert.getDisplayText());
            return;
        }

        try {
            Snackbar snackbar = Snackbar.make(currentView == null
                ? containerLayout : currentView, alert.getDisplayText(), Snackbar.LENGTH_LONG);
            // With a footer, the bar stays until its action is tapped; the tap itself does nothing
            // else.
            if (null != alert.footer) {
                snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(alert.footer, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // reserved.
                    }
                });
            }
            snackbar.show();
        } catch (Exception e) {
            // If building or showing the bar throws, the text falls back to a plain message and
            // the error is logged.
            Main.showMessage(alert.getDisplayText());
            Main.logger.error(e);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMyInfoChangedEvent(ProfileChangedEvent event) {
        // A profile change reuses the save path, updating the name, and then draws the avatar
        // again.
        onProfileSaved();
        updateAvatar();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatOpenedEvent(ChatOpenedEvent event) {
        if (!AppUtils.isTablet(this) && !detailOpen) {
            return;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnreadCountChangedEvent(UnreadCountChangedEvent event) {
        updateBadges();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWalletReceivedEvent(IntegerHolder event) {
        // Ignored until the header exists and a number is present; 1500 renders as the balance
        // label, then 1500, then the rial label.
        if (null != creditView && null != event.number) {
            creditView.setText(String.format("%s: %d %s", getString(R.string.call_balance), event.number, getString(R.string.call_rial)));
        }
    }

    /**
     * Created with no Handler, so changes are delivered without posting to the main thread.
     */
    public ContentObserver contactsObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Main.logger.verbose("ContactsContract.Contacts Observer: Resetting Task");

            // Each change cancels the pending reload and schedules a new one after
            // observerDelayMs. Changes at 0 s, 2 s and 5 s lead to a single reload at 11 s.
            resetTask.cancel();
            resetTask = null;
            resetTask = new TimerTask() {
                @Override
                public void run() {
                    // Users who are not registered are skipped when the delay ends.
                    if (!UserAccount.getInstance().isRegistered()) {
                        return;
                    }
                    ContactManager.getInstance().showLoading(false);
                }
            };
            timer.schedule(resetTask, observerDelayMs);
        }
    };

    @Override
    public final void onFabClick() {
        showPanel(new CreateChannelFragment(), "");
    }

    @Override
    public final void onStateChanged(final NetworkStateListener.NetworkState netState) {

        // Title changes are posted to the main thread, so this method may be called from any
        // thread.
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (toolbar != null) {
                    if (netState == NetworkStateListener.NetworkState.SYNCED) {
                        // The state name is the fallback title when selectedTabId matches no tab.
                        String toolbarText = netState.name();
                        switch (selectedTabId) {
                            case R.id.bottom_bar_calls:
                                toolbarText = getString(R.string.call_calls);
                                break;
                            case R.id.bottom_bar_chat:
                                toolbarText = getString(R.string.conversation_chats);
                                break;
                            case R.id.bottom_bar_channels:
                                toolbarText = getString(R.string.channel_channels);
                                break;
                            case R.id.bottom_bar_groups:
                                toolbarText = getString(R.string.groups);
                                break;
                        }
                        toolbar.setTitle(toolbarText);
                    } else {
                        // Every other state shows its own status string in place of the tab title.
                        switch (netState) {
                            case CONNECTING:
                                toolbar.setTitle(getString(R.string.Connecting));
                                break;
                            case UPDATING:
                                toolbar.setTitle(getString(R.string.Updating));
                                break;
                            case NETWORK_LOST:
                                toolbar.setTitle(getString(R.string.Network_lost));
                                break;
                            case SYNCED:
                                toolbar.setTitle(getString(R.string.Synced));
                                break;
                        }
                    }
                }
            }
        });
        // Once synced, each cached call rate is sent again through setCallRate.
        if (netState == NetworkStateListener.NetworkState.SYNCED) {
            if (null != CallLogManager.getInstance().contactCache)
                if (CallLogManager.getInstance().contactCache.size() > 0) {
                    final Iterator<Map.Entry<String, CodeLabel>> item
                        = CallLogManager.getInstance().contactCache.entrySet().iterator();
                    while (item.hasNext()) {
                        final Map.Entry<String, CodeLabel> entry = item.next();

                        CallLogManager.getInstance().setCallRate(entry.getKey(),
                            entry.getValue().code,
                            entry.getValue().label,
                            new Callback2<Boolean>() {
                                @Override
                                public void onResult(Boolean result) {
                                    if (!result) {
                                        return;
                                    }
                                    // Entries are removed only on success; an empty cache is set
                                    // to null, which the check above skips.
                                    CallLogManager.getInstance().contactCache.remove(entry.getKey());
                                    if (CallLogManager.getInstance().contactCache.size() == 0) {
                                        CallLogManager.getInstance().contactCache = null;
                                    }
                                }
                            });
                    }
                }
        }
    }

    private void handleNotificationIntent(Intent intent) {
        // Only intents that carry extras and whose flags are exactly FLAG_ACTIVITY_NEW_TASK are
        // treated as notification taps.
        if (intent.getExtras() != null && intent.getFlags() == Intent.FLAG_ACTIVITY_NEW_TASK) {
            // Evaluates as (lockOnResume and passcode required) or lock screen shown; in either
            // case the tap is ignored.
            if (LockScreenLifecycle.getInstance().lockOnResume &&
                LockScreenLifecycle.isPasscodeRequired() || LockScreenLifecycle.lockScreenShown) {
                return;
            }
            // A campaign notification, with a url or an id, takes a separate path and returns
            // before any tab routing.
            if (null != intent.getStringExtra("NotificationUrl") || null != intent.getStringExtra("NotificationCampainId")) {
                dismissDialogFragments();
                final String strUrl = intent.getStringExtra("NotificationUrl");
                String CampainId = intent.getStringExtra("NotificationCampainId");
                final String title = intent.getStringExtra("NotificationCampainTitle");
                try {
                    // A null or non-numeric id throws here and skips the confirmation.
                    final long udpCampainId = Long.parseLong(CampainId);
                    BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new Runnable() {
                        @Override
                        public void run() {
                            // The campaign is confirmed in the background, and the web view is
                            // then posted to the main thread.
                            MessageRepository.getInstance().confirmAps(udpCampainId);
                            if (null != strUrl && !strUrl.equals("")) {
                                Main.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showPanel(WebViewFragment.newInstance(strUrl, title), "");
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    // If the id cannot be parsed, no confirmation is sent and a non-empty url
                    // opens directly.
                    if (null != strUrl && !strUrl.equals("")) {
                        showPanel(WebViewFragment.newInstance(strUrl, title), "");
                    }
                }
                return;
            }

            // Missing extras default to tab 0 (chats) and component -1, which means no item.
            final int tabType = intent.getIntExtra("tabPosition", 0);
            final long componentId = intent.getLongExtra("componentIID", -1);
            int id = 0;
            switch (PageType.values()[tabType]) {
                case CHAT:
                    id = R.id.bottom_bar_chat;
                    break;
                case GROUP:
                    id = R.id.bottom_bar_groups;
                    break;
                case CHANNEL:
                    id = R.id.bottom_bar_channels;
                    break;
                case CALL:
                    id = R.id.bottom_bar_calls;
                    break;
                default:
                    break;
            }
            // onTabSelected sets up the tab content, and selectTabAtPosition then moves the bar's
            // highlight to match.
            onTabSelected(id);
            bottomBar.selectTabAtPosition(tabType);
            dismissDialogFragments();
            // A component id of -1 stops after the tab switch.
            if (componentId != -1) {
                switch (PageType.values()[tabType]) {
                    case CHAT:
                        // A chat found locally opens at once; otherwise it is synced first and
                        // opened on the main thread if the sync produced it.
                        ConversationItem item = ChatManager.getInstance().getMessage(componentId);
                        if (item != null) {
                            openChat(item.contact, componentId, null);
                        } else {
                            ChatManager.getInstance().requestConvSync(componentId, ConvRelation.PNO, new Callback2<Void>() {
                                @Override
                                public void onResult(final Void result) {
                                    final ConversationItem synced = ChatManager.getInstance().getMessage(componentId);
                                    if (synced != null) {
                                        Main.mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                openChat(synced.contact, componentId, null);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                        break;
                    case GROUP:
                        SubscriberInfo groupInfo = BoardManager.getInstance().getBoard(componentId);
                        if (groupInfo != null) {
                            GroupParcel incomingPreview = null;
                            // A group the user is only invited to opens with a preview parcel;
                            // other known groups open without one. Unknown groups are ignored.
                            if (groupInfo.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_INVITED) {
                                incomingPreview = new GroupParcel(groupInfo);
                            }
                            onGroupSelected(componentId, BoardType.GROUP, incomingPreview, null);
                        }
                        break;
                    case CALL:
                        CallDetail callGroup = CallLogManager.getInstance().findCallGroup(componentId);
                        if (callGroup != null) {
                            showCallDetail(callGroup);
                        }
                        break;
                    case CHANNEL:
                        // A channel opens only if it is already known locally.
                        SubscriberInfo channelInfo = BoardManager.getInstance().getBoard(componentId);
                        if (channelInfo != null) {
                            onGroupSelected(componentId, BoardType.CHANNEL, null, null);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


    final private void dismissDialogFragments() {
        // The support FragmentManager can return null here when nothing has been added.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (null == fragments) {
            return;
        }

        for (Fragment fragment : fragments) {
            if (!(fragment instanceof DialogFragment)) {
                continue;
            }

            // Every dialog except the passcode dialog is dismissed, so the lock screen stays in
            // front.
            if (!(fragment instanceof PasscodeDialogFragment)) {
                ((DialogFragment) fragment).dismiss();

            }

        }

    }

    public final void updateLockIcon() {
        // The lock item is visible only when a passcode is enabled; its icon shows whether forced
        // locking is on.
        toolbar.getMenu().findItem(R.id.main_menu_lock).setVisible(PreferenceScope.SETTING.getBoolean("passcodeEnable", false));
        if (PreferenceScope.SETTING.getBoolean("passcodeForceLock", false)) {
            toolbar.getMenu().findItem(R.id.main_menu_lock).setIcon(R.drawable.ic_lock);
        } else
            toolbar.getMenu().findItem(R.id.main_menu_lock).setIcon(R.drawable.ic_unlock);
    }

    @Override
    public final void openContacts() {
        openNewCall();
    }

    @Override
    public final void onActionSelected(ForwardData blob) {
        forwardMessage(blob, ForwardFragment.ForwardMode.DIRECT, null);
    }

    @Override
    public final void onConversationOpened(Long id, Conversation2.ConversationType type) {
        // Channels open the channel profile, and every other type opens the group profile on the
        // groups tab.
        if (type == Conversation2.ConversationType.CHANNEL) {
            if (bottomBar.getCurrentTabPosition() != PageType.CHANNEL.ordinal()) {
                bottomBar.selectTabAtPosition(PageType.CHANNEL.ordinal());
            }
            showPanel(ChannelProfileFragment.newInstance(id, ChannelProfileFragment.OpenType.OPEN_FROM_CHAT), "");
        } else {
            if (bottomBar.getCurrentTabPosition() != PageType.GROUP.ordinal()) {
                bottomBar.selectTabAtPosition(PageType.GROUP.ordinal());
            }
            showPanel(GroupProfileFragment.newInstance(id), "");
        }
    }

    // endregion

    // region ChannelProfileFragment.ChannelProfileHost
    @Override
    public final void onContactSelected(final Long boardId, final Long jumpId) {
        Callback2<SubscriberInfo> callback = new Callback2<SubscriberInfo>() {
            @Override
            public void onResult(final SubscriberInfo result) {
                if (result == null && null == BoardManager.getInstance().getBoard(boardId)) {
                    Main.showToast(getString(R.string.ConnectionFailed), false);
                    return;
                }
                // Posted to the main thread because the fetch result may arrive on another thread.
                Main.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onGroupSelected(boardId, BoardType.CHANNEL, result == null ? null : new GroupParcel(result), jumpId);
                    }
                });
            }
        };
        // A board not known locally is fetched first, and the preview comes from the fetch; a
        // failed fetch only shows a toast. A known board opens with a null preview.
        if (null == BoardManager.getInstance().getBoard(boardId)) {
            BoardManager.getInstance().fetchBoard(boardId, null, callback);
        } else {
            callback.onResult(null);
        }
    }

    @Override
    public final void forwardMessageData(ContactEntity contact, long boardId, ForwardData dataBlob) {
        Fragment detail = fragmentManager.findFragmentById(R.id.container_detail);
        // If the target is the chat already open (userIid matches and the detail is a
        // ChatFragment), the data goes to it instead of a new chat; after closeDetail, userIid is
        // -1 and nothing matches.
        if (MessageRepository.getInstance().userIid == boardId
            && detail instanceof ChatFragment) {
            ChatFragment chatFragment = (ChatFragment) detail;
            chatFragment.setForwardData(dataBlob);
        } else {
            openChat(contact, boardId, dataBlob, null, null);
        }
    }

    @Override
    public final void forwardDataToBoardWithData(long boardId, BoardType t,
                                                 GroupParcel preview, ForwardData dataBlob) {
        Fragment detail = fragmentManager.findFragmentById(R.id.container_detail);
        // Same open-chat test; otherwise the board opens with the given preview and the forward
        // data.
        if (MessageRepository.getInstance().userIid == boardId
            && detail instanceof ChatFragment) {
            ChatFragment chatFragment = (ChatFragment) detail;
            chatFragment.setForwardData(dataBlob);
        } else {
            openBoard(boardId, t, preview, dataBlob, null, null);
        }
    }

    @Override
    public final void forwardDataToBoard(long boardId, BoardType t, ForwardData dataBlob) {
        Fragment detail = fragmentManager.findFragmentById(R.id.container_detail);
        // Same open-chat test; otherwise the board opens with no preview.
        if (MessageRepository.getInstance().userIid == boardId
            && detail instanceof ChatFragment) {
            ChatFragment chatFragment = (ChatFragment) detail;
            chatFragment.setForwardData(dataBlob);
        } else {
            openBoard(boardId, t, null, dataBlob, null, null);
        }
    }

    @Override
    public final void forwardMessageDataOther(ContactEntity contact, long boardId, ForwardData dataBlob) {
        Fragment detail = fragmentManager.findFragmentById(R.id.container_detail);

        // Same test as forwardMessageData, with the same outcome.
        if (MessageRepository.getInstance().userIid == boardId
            && detail instanceof ChatFragment) {
            ChatFragment chatFragment = (ChatFragment) detail;
            chatFragment.setForwardData(dataBlob);
        } else {
            openChat(contact, boardId, dataBlob, null, null);
        }

    }

    @Override
    public final void forwardMessage(ContactEntity contact, long boardId, ShareIntentData data) {
        Fragment detail = fragmentManager.findFragmentById(R.id.container_detail);

        // Share data, rather than forward data, is handed to the open chat through setShareModel.
        if (MessageRepository.getInstance().userIid == boardId
            && detail instanceof ChatFragment) {
            ChatFragment chatFragment = (ChatFragment) detail;
            chatFragment.setShareModel(data);
        } else {
            openChat(contact, boardId, null, data, null);
        }

    }

    @Override
    public final void forwardToBoardWithData(long boardId, BoardType t,
                                             GroupParcel preview, ShareIntentData data) {
        Fragment detail = fragmentManager.findFragmentById(R.id.container_detail);

        // The open-chat test again; otherwise the board opens with the preview and the share data.
        if (MessageRepository.getInstance().userIid == boardId
            && detail instanceof ChatFragment) {
            ChatFragment chatFragment = (ChatFragment) detail;
            chatFragment.setShareModel(data);

        } else {
            openBoard(boardId, t, preview, null, data, null);
        }
    }

    @Override
    public final void forwardToBoard(long boardId, BoardType t, ShareIntentData data) {
        Fragment detail = fragmentManager.findFragmentById(R.id.container_detail);

        // The open-chat test again; otherwise the board opens with the share data only.
        if (MessageRepository.getInstance().userIid == boardId
            && detail instanceof ChatFragment) {
            ChatFragment chatFragment = (ChatFragment) detail;
            chatFragment.setShareModel(data);
        } else {
            openBoard(boardId, t, null, null, data, null);
        }
    }

    @Override
    public final void forwardMessageOther(ContactEntity contact, long boardId, ShareIntentData data) {
        Fragment detail = fragmentManager.findFragmentById(R.id.container_detail);

        // Same test as forwardMessage, with the same outcome.
        if (MessageRepository.getInstance().userIid == boardId
            && detail instanceof ChatFragment) {
            ChatFragment chatFragment = (ChatFragment) detail;
            chatFragment.setShareModel(data);
        } else {
            openChat(contact, boardId, null, data, null);
        }

    }

    @Override
    public final void onChatSelected(ContactEntity user, long convId) {
        openChat(user, convId, null, null, null);
    }

    @Override
    public final void onContactResolved(ContactEntity contact, long contactId) {
        onChatSelected(contact, contactId);
    }

    @Override
    public final void onContactChatOpened(Long convId, ContactEntity user) {
        // Position 0 is the chat tab (PageType.CHAT).
        bottomBar.selectTabAtPosition(0);
        openChat(user, convId, null, null, null);
    }

    // endregion

    @Override
    public final void onAvatarClicked(boolean forcePublic) {
        showAvatarGallery(forcePublic);
    }

    // endregion

    // region EditProfileFragment.EditProfileListener
    @Override
    public final void onProfileSaved() {
        contactNameView.setText(UserAccount.getInstance().myContact.name);
        updateAvatar();
    }
    // endregion

    @Override
    public final void onSharedMediaPicked(ArrayList<ChatMessage> items, long conversationId) {
        // The conversation is built from both the board lookup and the chat lookup for the same
        // id.
        Conversation2 conv = new Conversation2(BoardManager.getInstance().getBoard(conversationId),
            ChatManager.getInstance().findMessageByPeer(conversationId));
        LongSparseArray<ChatMessage> messageMap = new LongSparseArray<>(items.size());

        for (ChatMessage m : items) {
            // Messages are keyed by sequence, so two items with the same sequence keep only the
            // last one.
            messageMap.put(m.sequence, m);
        }
        conv.deleteMessages(messageMap, false, null);
        // After the delete, the conversation's messages are loaded again.
        MessageRepository.getInstance().loadMessagesForChat(conv.getConversationId(), conv.getId(), conv.type, false);
    }

    @SuppressWarnings("Duplicates")
    public final void lookupConversation(final String publicId, final boolean openPrompt,
                                         final boolean openPeer) {
        // pendingLookup holds the id until the dialog is cancelled.
        this.pendingLookup = publicId;
        // The progress dialog stays up until the lookup answers, and it can be cancelled.
        final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this, R.style.AppCompatProgressDialogStyleInfo);
        progressDialog.setMessage(getString(R.string.PleaseWait));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingLookup = null;
            }
        });
        progressDialog.show();


        final Callback2<LookupResult> callback = new Callback2<LookupResult>() {
            @Override
            public void onResult(LookupResult lookupResult) {
                progressDialog.dismiss();
                // With openPrompt the prompt is shown even for a null result. Without it, a null
                // result only shows a toast.
                if (openPrompt) {
                    ChannelPreviewPromptFragment promptFragment =
                        ChannelPreviewPromptFragment.newInstance(lookupResult, openPeer);
                    showPanel(promptFragment, "");
                } else {
                    if (null != lookupResult) {
                        // Groups and channels open as boards with a parcel built from the result;
                        // any other type opens a chat with its contact and conversation id.
                        switch (lookupResult.type) {

                            case GROUP: {
                                GroupParcel parcel = new GroupParcel();
                                parcel.boardId = lookupResult.boardId;
                                parcel.registeredId = lookupResult.publicId;
                                parcel.group = lookupResult.board;
                                parcel.type = BoardType.GROUP;
                                parcel.title = lookupResult.name;
                                parcel.avatarUrl = lookupResult.avatar;

                                onGroupSelected(lookupResult.boardId, BoardType.GROUP, parcel, null);
                                break;
                            }
                            case CHANNEL: {
                                GroupParcel parcel = new GroupParcel();
                                parcel.boardId = lookupResult.boardId;
                                parcel.registeredId = lookupResult.publicId;
                                parcel.group = lookupResult.board;
                                parcel.type = BoardType.CHANNEL;
                                parcel.title = lookupResult.name;
                                parcel.avatarUrl = lookupResult.avatar;

                                onGroupSelected(lookupResult.boardId, BoardType.CHANNEL, parcel, null);
                                break;
                            }

                            default:
                                onChatSelected(lookupResult.contact, lookupResult.convId);
                                break;
                        }
                    } else {
                        Main.showToast(getString(R.string.conversation_link_not_exist), false);
                    }

                }
            }
        };

        // The lookup answers off the main thread with a MessageBoardPair, or null when nothing
        // was found.
        RemoteAccountService.getInstance().lookupPublicId(publicId, new Callback2<MessageBoardPair>() {
            @Override
            public void onResult(final MessageBoardPair pair) {
                // The answer is posted to the main thread, where it dismisses the dialog and opens
                // the result.
                Main.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null pair stays null; otherwise it is wrapped together with the id
                        // that was looked up.
                        callback.onResult(pair == null ? null : new LookupResult(publicId, pair));
                    }
                });
            }
        });
    }

    /**
     * Looks up the group that a group link (opened as a link, or found by shaking) names;
     * MainActivity$20 offers to join it, or says it does not exist.
     */
    final void lookupGroupLink(final String groupLink, boolean isLink) {
        // Raised before the request is sent.
        linkRequestInProgress = true;
        final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this, R.style.AppCompatProgressDialogStyleInfo);
        progressDialog.setMessage(getString(R.string.PleaseWait));
        progressDialog.show();
        // The callback gets the progress dialog, the isLink flag, the link itself and a false
        // flag.
        final MainActivity$20 callback = new MainActivity$20(this, progressDialog, isLink, groupLink, false);
        // A RetrieveBoard request carrying only the group link is queued on the network request
        // queue.
        NetworkManager.getInstance().requestQueue.enqueue(new OutboundMessage(new RetrieveBoard(null, null, groupLink),
            MessageTypeRegistry.getTypeCode(RetrieveBoard.class), new MessageSender() {
                @Override
                public void send(Message message, Runnable runnable) {
                    // The supplied runnable runs first, before the reply is inspected.
                    runnable.run();
                    // Any reply that is not a Board counts as not found.
                    if (!(message instanceof Board)) {
                        callback.onResult(null);
                        return;
                    }
                    Board board = (Board) message;
                    SubscriberInfo group = BoardManager.getInstance().getBoard(board.BID);
                    // A board not known locally is built here with the MEMBER role and zero
                    // sequences; it is not added to BoardManager here.
                    if (group == null) {
                        BoardInfo2 boardInfo = BoardManager.getInstance().toBoardEntry(board);
                        boardInfo.role = SubscriberRole.MEMBER;
                        group = new SubscriberInfo(boardInfo, BoardManager.toBoardRecord(board, new SubscriberSeq(0L, 0L, 0L)),
                            BoardManager.newBoardSeq(board.BID), null);
                    }
                    callback.onResult(new MessageBoardPair(null, group));
                }

                @Override
                public void onFlush() {
                    callback.onResult(null);
                }
            }));
    }
}
