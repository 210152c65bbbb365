/*
 * Lists the members of a talking room and lets the room owner remove them. newInstance stores the
 * current member id and the room id as arguments, and onCreate reads them back. onViewCreated
 * builds the list, gives the id to GroupMembersAdapter and starts loading the room's members in
 * the background. The fragment's members list is the same object the adapter shows, so loaded
 * contacts and kicked members change it directly and a notify call follows. Background results are
 * posted through Main.mainHandler and dropped once the fragment is no longer added.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.CallManager;
import com.pelratia.bisphoneplus.messaging.CallManager$1;
import com.pelratia.bisphoneplus.messaging.CallManager$2;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;
import com.pelratia.bisphoneplus.ui.component.CustomRecycleView;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;

import core.voip.cals.type.TalkingRoomMembers;

import java.util.ArrayList;
import java.util.List;

public final class GroupViewMembersFragment extends BaseDialogFragment implements GroupMembersAdapter.MemberKickListener {

    private final static String GROUP_TALKING_VIEW_MEMBER_KEY = "GroupTalkingViewMemberKey";
    private final static String GROUP_TALKING_ROOM_ID_KEY = "GroupTalkingRoomIdKey";
    /**
     * Created only when a room id exists, and handed to the adapter once contacts arrive.
     */
    List<ContactEntity> members;
    CustomRecycleView membersList;
    GroupMembersAdapter membersAdapter;
    /**
     * The adapter compares this id with the signed-in user's id to decide whether kicking is
     * offered.
     */
    private long currentMemberId;
    private String roomId;

    public GroupViewMembersFragment() {
    }

    public static GroupViewMembersFragment newInstance(long currentMemberId, String roomId) {
        GroupViewMembersFragment fragment = new GroupViewMembersFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(GROUP_TALKING_VIEW_MEMBER_KEY, currentMemberId);
        bundle.putString(GROUP_TALKING_ROOM_ID_KEY, roomId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each argument is read only if present; otherwise currentMemberId stays 0 and roomId
        // stays null.
        if (getArguments() != null && getArguments().containsKey(GROUP_TALKING_VIEW_MEMBER_KEY)) {
            currentMemberId = getArguments().getLong(GROUP_TALKING_VIEW_MEMBER_KEY);
        }
        if (getArguments() != null && getArguments().containsKey(GROUP_TALKING_ROOM_ID_KEY)) {
            roomId = getArguments().getString(GROUP_TALKING_ROOM_ID_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_view_members, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        membersList = (CustomRecycleView) view.findViewById(R.id.view_members_recycler_view);
        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(getActivity());
        membersList.setLayoutManager(manager);

        membersAdapter = new GroupMembersAdapter(getContext(), currentMemberId);
        // Kick requests confirmed in the adapter's dialog come back to this fragment's kick
        // method.
        membersAdapter.kickListener = this;
        membersList.setAdapter(membersAdapter);

        membersList.setHasFixedSize(true);
        membersList.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        membersList.setEmptyView(view.findViewById(R.id.group_talking_view_members_empty_view));
        // The empty view shows until contacts arrive, and it stays up if the room has no members
        // or the load yields nothing.
        membersList.setEmptyViewVisibility(View.VISIBLE);

        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_view_members);
        toolbar.setTitle(R.string.group_talking_Members);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Without a room id nothing is loaded and the list stays empty.
        if (roomId != null) {
            if (members == null) {
                members = new ArrayList<>();
            }
            // Fetch the room's member ids in the background, then load their contacts
            BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new CallManager$1(CallManager.getInstance(), roomId, new Callback2<TalkingRoomMembers>() {
                @Override
                public void onResult(TalkingRoomMembers roomMembers) {
                    // A null result, a missing id list or an empty id list ends the load here and
                    // leaves the empty view visible.
                    if (roomMembers != null && roomMembers.IID != null && roomMembers.IID.size() > 0) {
                        ContactManager.getInstance().loadContactsByIds(roomMembers.IID, new Callback2<List<ContactEntity>>() {
                            @Override
                            public void onResult(final List<ContactEntity> contacts) {
                                Main.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Results that arrive after the fragment is no longer
                                        // added, or that hold no contacts, are ignored.
                                        if (!isAdded() || contacts == null || contacts.size() == 0) {
                                            return;
                                        }

                                        // Contacts are appended to the list, which the adapter
                                        // then takes by reference before a full refresh.
                                        members.addAll(contacts);
                                        membersAdapter.members = members;
                                        membersAdapter.notifyDataSetChanged();
                                        if (members.size() > 0) {
                                            membersList.setEmptyViewVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        }, false);
                    }
                }
            }));
        }
    }

    @Override
    public void kick(final int position, long contactId) {
        if (roomId != null) {
            final ContactEntity kicked = members.get(position);
            List<Long> ids = new ArrayList<>();
            ids.add(contactId);
            // Sends a one-element id list with the room id at priority 1. A null or false result
            // from the callback leaves the list as it is.
            BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new CallManager$2(CallManager.getInstance(), ids, roomId, new Callback2<Boolean>() {
                @Override
                public void onResult(final Boolean removed) {
                    Main.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded() || removed == null || !removed) {
                                return;
                            }

                            // The contact is found again with indexOf rather than by position,
                            // since rows may have shifted in the meantime. For example, if row 0
                            // is removed before the kick of row 2 returns, the contact is found at
                            // index 1; if it is already gone, nothing happens.
                            int index = members.indexOf(kicked);
                            if (index < 0) {
                                return;
                            }
                            members.remove(index);
                            // notifyItemRemoved is enough because the adapter holds this same
                            // list.
                            membersAdapter.notifyItemRemoved(index);

                            // The empty view follows the remaining count.
                            if (members.size() == 0) {
                                membersList.setEmptyViewVisibility(View.VISIBLE);
                            } else {
                                membersList.setEmptyViewVisibility(View.GONE);
                            }
                        }
                    });
                }
            }));
        }
    }
}
