/*
 * Shows one call's details: a header with avatar, name and number taken from a CallDetail, and a
 * list of that call's line items followed by action rows chosen by contact type. The detail comes
 * from the newInstance arguments or from saved state, under the same key. The adapter reports taps
 * back through CallItemListener. Free-call and call-out requests check the connection state and a
 * permission, and park the request until the permission result arrives. A message request resolves
 * the contact, hands it to the host and navigates away, and a long click opens a rating dialog.
 * EventBus handlers, live from onCreate to onDestroy, put matching line items at the top of the
 * list and refresh the header name when the same contact changes.
 */
package com.pelratia.bisphoneplus.ui.call;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.ResultHolder;
import com.pelratia.bisphoneplus.concurrent.ScreenShownEvent;
import com.pelratia.bisphoneplus.concurrent.TimedEvent;
import com.pelratia.bisphoneplus.concurrent.TimedRecord;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.messaging.CallLogManager;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ComboCallEntity;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.model.AlertMessage;
import com.pelratia.bisphoneplus.model.CodeLabel;
import com.pelratia.bisphoneplus.ui.FlaggedFragment;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.PermissionUtils;
import com.pelratia.bisphoneplus.voip.CallManager2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class CallDetailsFragment extends FlaggedFragment implements CallDetailsAdapter.CallItemListener {
    /**
     * The same request code is used by both call paths and is the only one
     * onRequestPermissionsResult acts on.
     */
    private static final int PERMISSION_ID_RESPOND_TO_INCOMING_CALL = 14;
    /**
     * Set in onAttach and cleared in onDetach. onMessageRequested checks it only when the contact
     * lookup returns.
     */
    CallDetailsFragmentInteraction interaction;

    public interface CallDetailsFragmentInteraction {
        void onContactResolved(ContactEntity contactEntity, long callSeq);
    }

    /**
     * With a null detail no arguments are set, so onCreate leaves callDetail null and the view
     * gets an empty header and no rows.
     */
    public static CallDetailsFragment newInstance(CallDetail callDetail) {
        CallDetailsFragment fragment = new CallDetailsFragment();
        if (callDetail != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callDetailFragmentKey", callDetail);
            fragment.setArguments(bundle);
        }
        return fragment;
    }
    private RoundedImageView avatarView;
    private TextView contactNameView;
    private TextView contactNumberView;
    private RecyclerView recyclerView;
    private CallDetailsAdapter adapter;
    private CallDetail callDetail;
    private ArrayList<CallDetailRow> rows;
    /**
     * Cached from the first entry's seq in onCreate; -1 if the detail has no entries.
     */
    private long callId;
    /**
     * These hold a call request while the permission is asked for. pendingWithNumber decides
     * whether the permission result starts an app call or an outgoing call to pendingNumber.
     */
    private String pendingNumber = null;
    private boolean pendingWithNumber = false;
    private Long pendingCallId = null;
    /**
     * Fair lock that serialises the ASYNC bus handlers, which run off the main thread.
     * Fairness lets waiting handlers acquire it in arrival order.
     */
    private final ReentrantLock rowsLock = new ReentrantLock(true);

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registers the @Subscribe handlers below. The unregister happens in onDestroy, which also clears
        // callDetail.
        EventBus.getDefault().register(this);
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("CallDetailsFragment"));
        // The menu has a single option, so index 0 in the long-click dialog is always "rate call".
        ratingOptions = new CharSequence[]{getString(R.string.call_rate_call)};
        // With no saved bundle, the detail comes from the arguments. Otherwise it comes from the saved
        // state, under the same key.
        if (bundle == null) {
            if (getArguments() != null) {
                callDetail = getArguments().getParcelable("callDetailFragmentKey");
            }
        } else {
            callDetail = bundle.getParcelable("callDetailFragmentKey");
        }
        if (callDetail != null) {
            callId = callDetail.getCallId();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The saved detail includes any contact swapped in by onContactInfoChangedEvent, so a
        // recreated fragment keeps the refreshed name.
        bundle.putParcelable("callDetailFragmentKey", callDetail);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_call_details, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (getView() != null) {
            avatarView = (RoundedImageView) getView().findViewById(R.id.call_details_avatar);
            contactNameView = (TextView) getView().findViewById(R.id.call_details_contact_name);
            this.contactNumberView = (TextView) getView().findViewById(R.id.call_details_contact_number);
            recyclerView = (RecyclerView) getView().findViewById(R.id.call_details_recycler_view);
            Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
            toolbar.setTitle(R.string.call_details_title);
            // Above KitKat the toolbar grows by the status-bar height and is padded down by the
            // same amount. For example, a 56 px toolbar under a 24 px status bar becomes 80 px
            // tall with 24 px top padding.
            int toolbarHeight = (int) Main.appContext.getResources().getDimension(R.dimen.toolbar_height);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
                toolbarHeight += AppUtils.getStatusBarHeight(getActivity());
                toolbar.setPadding(0, AppUtils.getStatusBarHeight(Main.appContext), 0, 0);
            }
            final AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            layoutParams.height = toolbarHeight;
            toolbar.setLayoutParams(layoutParams);
            if (AppUtils.isTablet()) {
                toolbar.setNavigationIcon(R.drawable.ic_nav_close);
            } else {
                toolbar.setNavigationIcon(R.drawable.ic_nav_back);
            }
            // Inside MainActivity a throwaway view carrying the fragment_navigation id is passed
            // to the activity's click handler. Any other host activity is simply finished.
            // onMessageRequested repeats this sequence.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (getActivity() != null) {
                        View item = new View(getActivity());
                        if (getActivity() instanceof MainActivity) {
                            item.setId(R.id.fragment_navigation);
                            ((MainActivity) getActivity()).onClick(item);
                        } else {
                            getActivity().finish();
                        }
                    }
                }
            });
        }
        if (this.callDetail != null) {
            // The avatar is requested at 48 dp square with the contact's URL (types 1–3 only), the
            // phone photo id (types 2 and 4 only), the contact id, and a default drawable.
            ImageLoader2.getInstance().loadContact(avatarView, callDetail.getAvatarUrl(), callDetail.getNumberId(), R.drawable.avatar_contact_default, callDetail.getContactId(), (int) AppUtils.dpToPx(48.0f), (int) AppUtils.dpToPx(48.0f));
            contactNameView.setText(callDetail.getContactName());
            TextView numberView = this.contactNumberView;
            final CallDetail detail = this.callDetail;
            String number = null;
            // A number is shown only for contact types 2–4 (taken from the phone entity, else the
            // call entity) and for type 5 with O2A or CALL_OUT (taken from the call entity). In
            // every other case the view gets null text.
            if (detail.entries != null && detail.entries.size() != 0) {
                switch (detail.getContactType()) {
                    case 2:
                    case 3:
                    case 4:
                        number = detail.entries.get(0).phoneEntity == null ? detail.entries.get(0).callEntity.pno : detail.entries.get(0).phoneEntity.phone;
                        break;
                    case 5:
                        switch (detail.getCallType()) {
                            case O2A:
                            case CALL_OUT:
                                number = detail.entries.get(0).callEntity.pno;
                                break;
                        }
                }
            }
            numberView.setText(number);
        }
        // One viewType 1 row per entry, in entry order, comes first; action rows are appended
        // after them. For example, three entries with contact type 2 give three line rows plus
        // call-out, free call and message, six rows in all.
        rows = new ArrayList<>();
        if (callDetail != null && callDetail.entries != null && callDetail.entries.size() > 0) {
            for (int i = 0, j = callDetail.entries.size(); i < j; i++) {
                final CallDetailRow lineItemRow = new CallDetailRow();
                lineItemRow.viewType = 1;
                lineItemRow.lineItem = callDetail.entries.get(i).callEntity;
                rows.add(lineItemRow);
            }
        }

        // Action rows per contact type: 0, 4 and 5 get call-out only; 2 gets call-out, free call
        // and message; 1 and 3 get free call and message. Any other value gets no action rows.
        if (callDetail != null)
        switch (callDetail.getContactType()) {
            case 0:
            case 5:
            case 4:
                final CallDetailRow rateItemRow = new CallDetailRow();
                rateItemRow.action = new CallDetailAction(CallDetailAction.Type.CALLOUT);
                rateItemRow.viewType = 0;
                rows.add(rateItemRow);
                break;
            case 2:
                final CallDetailRow callOutRow = new CallDetailRow();
                callOutRow.action = new CallDetailAction(CallDetailAction.Type.CALLOUT);
                callOutRow.viewType = 0;
                rows.add(callOutRow);
                // falls through: this type also gets the free call and message rows
            case 3:
            case 1:
                final CallDetailRow callItemRow = new CallDetailRow();
                callItemRow.action = new CallDetailAction(CallDetailAction.Type.FREE_CALL);
                callItemRow.viewType = 0;
                rows.add(callItemRow);

                final CallDetailRow messageItemRow = new CallDetailRow();
                messageItemRow.action = new CallDetailAction(CallDetailAction.Type.SEND_MESSAGE);
                messageItemRow.viewType = 0;
                rows.add(messageItemRow);
        }

        // The adapter receives the same rows list that addRowIfMatches later inserts into before
        // calling notifyDataSetChanged.
        adapter = new CallDetailsAdapter(getActivity(), rows);
        adapter.listener = this;
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        EventBus.getDefault().post(new ScreenShownEvent());
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement the interaction makes attaching fail with an exception.
        if (context instanceof CallDetailsFragmentInteraction) {
            interaction = (CallDetailsFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString() + "Must implement CallDetailsFragmentInteraction");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        interaction = null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clearing the detail makes late ASYNC handlers return early. Unregistering here pairs
        // with the register call in onCreate.
        callDetail = null;
        EventBus.getDefault().unregister(this);
    }

    private CharSequence[] ratingOptions;

    @Override
    public final void onItemLongClicked(CallDetailRow row) {
        // The chosen row's lineItem supplies the call id that the rating is sent or stored under.
        final AlertDialog.Builder menu = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
        menu.setItems(ratingOptions, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface di, final int item) {
                if (item == 0) {
                    final View menuItemView = LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog_rating_bar, null);
                    final EditText ratingInput = (EditText) menuItemView.findViewById(R.id.alert_dialog_edit_text);
                    final AppCompatRatingBar ratingBar = (AppCompatRatingBar) menuItemView.findViewById(R.id.alert_dialog_rating_bar);
                    final AlertDialog.Builder rateBuilder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyleInfo);
                    rateBuilder.setTitle(getString(R.string.call_rate_call));
                    rateBuilder.setView(menuItemView);
                    rateBuilder.setPositiveButton(R.string.call_send_upper_case, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface di, int item) {
                            // SYNCED or UPDATING sends the rating now, cut to an int (3.5 stars
                            // sends 3), with empty text when the input is null. CONNECTING or
                            // NETWORK_LOST puts a CodeLabel into contactCache keyed by call id,
                            // creating the table first. A state not listed sends nothing, and the
                            // dialog is dismissed in every case.
                            switch (NetworkManager.getInstance().connState) {
                                case SYNCED:
                                case UPDATING:
                                    CallLogManager.getInstance().setCallRate(row.lineItem.callId, (int) ratingBar.getRating(), ratingInput.getText() != null ? ratingInput.getText().toString() : "", new Callback2() {
                                        @Override
                                        public final void onResult(Object o) {
                                        }
                                    });
                                    break;
                                case CONNECTING:
                                case NETWORK_LOST:
                                    // keep the rating until the connection is back
                                    if (CallLogManager.getInstance().contactCache == null) {
                                        CallLogManager.getInstance().contactCache = new Hashtable<>();
                                    }

                                    CallLogManager.getInstance().contactCache.put(row.lineItem.callId, new CodeLabel((int) ratingBar.getRating(), ratingInput.getText() != null ? ratingInput.getText().toString() : ""));
                                    break;
                            }
                            di.dismiss();
                        }
                    });
                    rateBuilder.setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface di, int item) {
                            di.dismiss();
                        }
                    });

                    // The buttons exist only once the dialog is shown, so the send button is
                    // disabled after show(). The rating listener enables it only while the rating
                    // is above zero, so a zero rating can't be sent.
                    final AlertDialog rateDialog = rateBuilder.show();
                    rateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public final void onRatingChanged(RatingBar ratingBar, float rating, boolean usr) {
                            if (rating > 0) {
                                rateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                            } else {
                                rateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            }
                        }
                    });
                }
            }
        });
        menu.show();
    }

    @Override
    public final void onMessageRequested(long clientId) {
        // The lookup result may arrive on another thread. Both follow-up steps are posted to the
        // main handler, so the host gets the contact before the delayed navigation runs 500 ms
        // later. The requested id is passed on as the call seq.
        ContactManager.getInstance().loadContactById(clientId, new Callback2() {
            @Override
            public final void onResult(Object result) {
                final ContactPhonePair pair = (ContactPhonePair) result;
                // The interaction and isAdded() are checked when the result arrives, not when the
                // request was made.
                if (pair != null && pair.contactEntity != null && interaction != null && isAdded()) {
                    Main.mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            interaction.onContactResolved(pair.contactEntity, clientId);
                        }
                    });
                    Main.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            if (getActivity() != null) {
                                View item = new View(getActivity());
                                if (getActivity() instanceof MainActivity) {
                                    item.setId(R.id.fragment_navigation);
                                    ((MainActivity) getActivity()).onClick(item);
                                } else {
                                    getActivity().finish();
                                }
                            }
                        }
                    }, 500);
                }
            }
        });
    }

    @Override
    public final void onFreeCallRequested(final Long seq) {
        // Calls start only when SYNCED; every other state posts a call failure. Without the
        // permission the seq is parked and the request is sent, and onRequestPermissionsResult
        // resumes the call.
        if (NetworkManager.getInstance().connState == NetworkStateListener.NetworkState.SYNCED) {
            pendingWithNumber = false;
            if (!PermissionUtils.isPermissionGranted(2)) {
                pendingCallId = seq;
                PermissionUtils.requestPermission(this, 2, PERMISSION_ID_RESPOND_TO_INCOMING_CALL);
                return;
            }
            CallManager2.getInstance().startAppCall(seq);
        } else {
            AlertMessage.postCallFailure("can not connect to server");
        }
    }

    @Override
    public final void onCalloutRequested(Long seq, String number) {
        // Same flow as the free call, but it also parks the number and marks the request as
        // number-based, so the permission result routes it to startOutgoingCall.
        if (NetworkManager.getInstance().connState == NetworkStateListener.NetworkState.SYNCED) {
            pendingWithNumber = true;
            if (!PermissionUtils.isPermissionGranted(2)) {
                pendingNumber = number;
                pendingCallId = seq;
                PermissionUtils.requestPermission(this, 2, PERMISSION_ID_RESPOND_TO_INCOMING_CALL);
                return;
            }
            CallManager2.getInstance().startOutgoingCall(seq, number);
        } else {
            AlertMessage.postCallFailure("can not connect to server");
        }
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, as when the request is interrupted, leaves the parked request
        // untouched.
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == PERMISSION_ID_RESPOND_TO_INCOMING_CALL) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the first grant result is checked. After a free-call request
                // pendingWithNumber is false, so the app call starts with the parked seq. After a
                // call-out it is true, so the second branch starts the outgoing call with the
                // parked seq and number.
                if (pendingCallId != null && !pendingWithNumber) {
                    CallManager2.getInstance().startAppCall(pendingCallId);
                } else if (pendingNumber != null) {
                    CallManager2.getInstance().startOutgoingCall(pendingCallId, pendingNumber);
                }
            }
        }
    }

    /**
     * Runs on a background thread. The change to rows and the adapter refresh are both
     * posted to the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onCallLineItemAddEvent(TimedRecord event) {
        // isAdded and the detail are checked before taking the lock. A viewType 1 row is built
        // from the event entry's call entity and matched against event.time. Any exception is
        // logged, and the finally block releases the lock on every path.
        if (!isAdded()) {
            return;
        }
        if (callDetail == null) return;
        rowsLock.lock();
        try {
            long seq = event.time;
            final CallDetailRow row = new CallDetailRow();
            row.lineItem = event.entry.callEntity;
            row.viewType = 1;
            addRowIfMatches(row, seq);
        } catch (Exception e) {
            Main.logger.error(e);
        } finally {
            rowsLock.unlock();
        }
    }

    /**
     * Builds the row from the event's call entity and inserts it the same way an add event does;
     * no existing row is replaced.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onCallLineItemModifiedEvent(TimedEvent timedEvent) {
        if (!isAdded()) {
            return;
        }
        if (callDetail == null) return;
        rowsLock.lock();
        try {
            long seq = timedEvent.time;
            final CallDetailRow row = new CallDetailRow();
            row.lineItem = timedEvent.event;
            row.viewType = 1;
            addRowIfMatches(row, seq);
        } catch (Exception e) {
            Main.logger.error(e);
        } finally {
            rowsLock.unlock();
        }
    }

    /**
     * A contact fetched after the screen was built takes the place of the detail's one, so the
     * header shows its name instead of "Unknown".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onContactInfoChangedEvent(ResultHolder resultHolder) {
        // Only a contact whose userId equals the one already on the first entry replaces it. The
        // header is then rebuilt through getContactName, so the contact-type rules still apply.
        if (callDetail == null || contactNameView == null || resultHolder.result == null) return;
        final ComboCallEntity entry = callDetail.entries.get(0);
        if (entry.contactEntity == null || !resultHolder.result.userId.equals(entry.contactEntity.userId)) return;
        entry.contactEntity = resultHolder.result;
        contactNameView.setText(callDetail.getContactName());
    }

    /**
     * Nothing is inserted before the list has any rows. A row matches only when the timestamp
     * equals the first entry's seq: with call id 42, an event time of 42 inserts the row and 43
     * drops it. The insert and the refresh are posted to the main thread together, at index 0,
     * above all existing line items and action rows.
     */
    private void addRowIfMatches(final CallDetailRow entity, long timestamp) {
        if (callDetail == null || rows == null || rows.size() == 0) {
            return;
        }
        if (timestamp == callDetail.getCallId()) {
            Main.mainHandler.post(new Runnable() {
                public final void run() {
                    rows.add(0, entity);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
