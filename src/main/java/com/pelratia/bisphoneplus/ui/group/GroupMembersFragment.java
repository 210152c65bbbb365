/*
 * Shows a group's joined members in a dialog, fetching them page by page on a background pool and
 * appending each page through Main.mainHandler. Each request passes the subscriber id of the last
 * loaded row to MembersPageLoader. Scrolling near the end of the list asks for the next page, and
 * the hasMore and loading flags stop extra requests. Long-pressing a row offers kick, promote or
 * demote, depending on the viewer's role and the member's role; the code calls
 * BoardSubscriberManager and then edits the shared list and adapter in place. Event bus handlers
 * for added, removed, modified and cleared members patch the same list, mostly ignoring ids beyond
 * the loaded rows.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.GroupWithMembers;
import com.pelratia.bisphoneplus.concurrent.IdAndItem;
import com.pelratia.bisphoneplus.concurrent.SubscriberEntry;
import com.pelratia.bisphoneplus.concurrent.ThreadWithItems;
import com.pelratia.bisphoneplus.concurrent.TimeHolder;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.BoardSubscriberManager;
import com.pelratia.bisphoneplus.messaging.MembersLoadCallback;
import com.pelratia.bisphoneplus.messaging.MembersPageLoader;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactBundle;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.database.store.BoardMemberStore;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;

import core.bord.type.BoardType;
import core.bord.type.SubscriberRole;
import core.bord.type.SubscriberState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.ThreadMode;

public final class GroupMembersFragment extends BaseDialogFragment
		implements Toolbar.OnMenuItemClickListener, SingleInviteFragment.InviteResultListener,
		MemberAdapter.MemberActionListener {
	
	Toolbar toolbar;
	private RecyclerView recyclerView;
	
	MemberAdapter adapter;
	/**
	 * Cleared once a page comes back empty. While it is true, loadMembers may request another page
	 * and the add handler drops ids past lastMemberId.
	 */
	boolean hasMore;
	/**
	 * Set before a page request and cleared only after that page is appended, so scroll events
	 * can't submit overlapping requests.
	 */
	private boolean loading;
	private Long boardId;
	private SubscriberInfo board;
	
	/**
	 * Subscriber id of the last row of the most recent page, handed to MembersPageLoader with each
	 * request. It starts at 0 as a field default.
	 */
	long lastMemberId;
	ArrayList<ContactBundle> members;
	
	WrapContentLinearLayoutManager layoutManager;
	/**
	 * Fair lock held while a page is appended and while the add and clear events change members.
	 */
	ReentrantLock lock;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Paired with the unregister in onDestroy, so the @Subscribe handlers below receive board
		// member events between those two calls.
		org.greenrobot.eventbus.EventBus.getDefault().register(this);
		
		lock = new ReentrantLock(true);
		
		Bundle arguments = getArguments();
		// Without this argument, boardId and board stay null. Every event handler then returns at
		// once, because each checks board for null first.
		if (arguments != null && arguments.containsKey("ViewAllMemberIDKey")) {
			boardId = arguments.getLong("ViewAllMemberIDKey");
			board = BoardManager.getInstance().getBoard(boardId);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_group_view_members, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		if (getView() != null) {
			recyclerView = (RecyclerView) getView().findViewById(R.id.view_members_recycler_view);
			layoutManager = new WrapContentLinearLayoutManager(getActivity());
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView,
												 int newState) {
					super.onScrollStateChanged(recyclerView, newState);
					
					// Negative (RecyclerView.NO_POSITION) when no row is laid out, as with an
					// empty list.
					final int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
					if (lastVisiblePosition < 0) {
						return;
					}
					
					// Load the next page when the end of the list comes close
					int size = members.size();
					// Example: with 40 rows loaded, a last visible position above 20 triggers
					// loadMembers. With fewer than 20 rows, every settled scroll triggers it, and
					// loadMembers drops the call while a request is in flight or no pages remain.
					if (lastVisiblePosition > size - 20) {
						loadMembers();
					}
				}
			});
			toolbar = (Toolbar) getView().findViewById(R.id.toolbar_view_members);
			toolbar.setOnMenuItemClickListener(this);
			if (null != toolbar) {
				toolbar.setTitle(R.string.group_members_camel_case);
				toolbar.inflateMenu(R.menu.menu_group_view_all_members);
				toolbar.setNavigationIcon(R.drawable.ic_nav_back);
				toolbar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}
		}
		
		BoardSubscriberManager subscriberManager = BoardSubscriberManager.getInstance();
		// Counts joined members asynchronously and puts the count in front of the title text, for
		// example 12 followed by the members string.
		BoardMemberStore.queryMemberCount(boardId, SubscriberState.JOINED,
				new MembersLoadCallback(subscriberManager, new Callback2() {
					@Override
					public void onResult(Object result) {
						Integer count = (Integer) result;
						toolbar.setTitle(count.toString() + getString(R.string.group_members_camel_case));
					}
				}));
		
		hasMore = true;
		members = new ArrayList<>();
		// The adapter holds this same list object, so every later change to members must be
		// followed by a matching notify call on the adapter.
		adapter = new MemberAdapter(getActivity(), members);
		adapter.listener = this;
		recyclerView.setAdapter(adapter);
		// Requests the first page; later pages come from the scroll listener.
		loadMembers();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.group_view_all_member_add_contact:
				// The picked contact comes back through onInviteResult, because this fragment is
				// set as the invite listener.
				SingleInviteFragment singleInviteFragment = SingleInviteFragment.newInstance(boardId, BoardType.GROUP);
				singleInviteFragment.inviteResultListener = this;
				singleInviteFragment.show(getChildFragmentManager(), "");
				break;
		}
		
		// Reports every menu item as handled, including ids not matched above.
		return true;
	}
	
	/**
	 * Submits one page request to the background pool and returns at once if a request is pending
	 * or an empty page has already been seen. The callback posts the append to Main.mainHandler
	 * rather than touching members and the adapter itself.
	 */
	final void loadMembers() {
		if(!hasMore || loading) {
			return;
		}
		loading = true;
		
		final BoardSubscriberManager subscriberManager = BoardSubscriberManager.getInstance();
		BackgroundTaskExecutor.backgroundPool.submit(new MembersPageLoader(subscriberManager, boardId, lastMemberId,
				new Callback2() {
					@Override
					public void onResult(Object result) {
						final List<ContactBundle> list = (List<ContactBundle>) result;
						// An empty page marks the end of the list. loading is not reset here, but
						// with hasMore false, loadMembers returns early anyway.
						if (list.size() == 0) {
							// No more pages to load
							hasMore = false;
							return;
						}
						
						Runnable appendPage = new Runnable() {
							@Override
							public void run() {
								lock.lock();
								try {
									// Moves lastMemberId to this page's last subscriber id before
									// the rows are added; the add and paging logic compare against
									// it.
									lastMemberId = list.get(list.size() - 1).callInfo.subscriberId;
									int startIndex = members.size();
									members.addAll(list);
									// Example: 50 rows loaded plus a 25-row page gives
									// notifyItemRangeInserted(50, 25).
									adapter.notifyItemRangeInserted(startIndex, list.size());
								} finally {
									// Cleared in finally, so a failure while appending still lets
									// the next scroll request a page.
									loading = false;
									lock.unlock();
								}
							}
						};
						
						Main.mainHandler.post(appendPage);
					}
				}));
	}
	
	@Override
	public void onMemberLongClick(final int position) {
		SubscriberRole role = members.get(position).callInfo.role;
		final Long contactId = members.get(position).contact.userId;
		final String memberName = members.get(position).contact.getDisplayName();
		switch (board.subscriber.role) {
			case LEADER:
				if (role == SubscriberRole.MEMBER) {
					CharSequence memberActionCommands[] =
							new CharSequence[]{getString(R.string.group_kick_upper_case),
									getString(R.string.group_promote_upper_case)};
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
					builder.setTitle(R.string.profile_BisPhone);
					
					builder.setItems(memberActionCommands, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0:
									BoardSubscriberManager.getInstance()
											.kickMember(boardId, contactId);
									
									// The removed-member event handler removes only ids it still
									// finds, so a later event for this member leaves the list as
									// it is.
									members.remove(position);
									adapter.notifyItemRemoved(position);
									
									dialog.dismiss();
									break;
								
								case 1:
									BoardSubscriberManager.getInstance().promoteMember(boardId, contactId);
									
									// Changes the role on the shared ContactBundle, so the adapter
									// shows the admin badge when it rebinds the row.
									members.get(position).callInfo.role = SubscriberRole.ADMIN;
									adapter.notifyItemChanged(position);
									
									dialog.dismiss();
									break;
								
								default:
									break;
							}
						}
					}).show();
				} else if (role == SubscriberRole.ADMIN) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
					// Puts the member's display name into the localized demote prompt.
					String demoteString = String.format(getString(R.string.group_demote_admin), memberName);
					dialog.setMessage(demoteString);
					
					dialog.setPositiveButton(R.string.group_demote_upper_case,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									BoardSubscriberManager.getInstance()
											.demoteMember(boardId, contactId);
									
									members.get(position).callInfo.role = SubscriberRole.MEMBER;
									adapter.notifyItemChanged(position);
									
									dialog.dismiss();
								}
							});
					dialog.setNegativeButton(R.string.group_cancel_upper_case,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					dialog.show();
				}
				
				break;
			
			case ADMIN:
				if (role == SubscriberRole.MEMBER) {
					String kickMember = String.format(getString(R.string.group_kick_member), memberName);
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
					builder.setMessage(kickMember);
					builder.setPositiveButton(R.string.group_kick_upper_case,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									BoardSubscriberManager.getInstance()
											.kickMember(boardId, contactId);
									
									members.remove(position);
									adapter.notifyItemRemoved(position);
								}
							});
					
					builder.setNegativeButton(R.string.group_cancel_upper_case,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.show();
				}
			// The ADMIN case falls through to here, which only breaks.
			default:
				break;
		}
	}
	
	@Override
	public void showAddContactDialog(DialogFragment dialog) {
		// Shows the contact profile dialog built by the adapter as a child of this fragment.
		dialog.show(getChildFragmentManager(), "");
	}
	
	@Override
	public void onInviteResult(Long peer, Integer optionMetadata) {
		// Wraps the single picked contact in a one-element list, because inviteMembers takes a
		// list.
		List<Long> newMembers = new ArrayList<>(1);
		newMembers.add(peer);
		BoardSubscriberManager.getInstance().inviteMembers(boardId, newMembers, optionMetadata);
	}
	
	@org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
	public void onBoardMemberAddedEvent(ThreadWithItems param) {
		if (board == null || param.items == null || param.threadId != board.subscriber.boardId) {
			return;
		}
		
		ArrayList<ContactBundle> newMemberList = new ArrayList<>(param.items);
		if (newMemberList.size() == 0) {
			return;
		}
		
		ContactBundle newMember = newMemberList.get(0);
		if (newMember.callInfo.state != SubscriberState.JOINED) {
			return;
		}
		
		lock.lock();
		try {
			int count = 0;
			int startIndex = members.size();
			
			// Members beyond the loaded page are skipped while more pages remain
			for (ContactBundle member : newMemberList) {
				// Example: with lastMemberId 500 and hasMore true, id 480 is appended and 620 is
				// skipped; once hasMore is false, both are appended.
				if (member.callInfo.subscriberId <= lastMemberId || !hasMore) {
					members.add(member);
					count++;
				}
			}
			
			// With count 0, this range insert notifies nothing.
			adapter.notifyItemRangeInserted(startIndex, count);
		} finally {
			lock.unlock();
		}
	}
	
	@org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
	public void onBoardMemberRemovedEvent(GroupWithMembers event) {
		if (board == null || event.memberIds == null || event.groupId != board.subscriber.boardId) {
			return;
		}
		
		ArrayList<Long> accountIds = new ArrayList<>(event.memberIds);
		int size = members.size();
		// This local variable shadows the field and takes the last row's subscriber id. It is 0
		// when the list is empty, so any positive id is skipped.
		long lastMemberId = size == 0 ? 0L : members.get(members.size() - 1).callInfo.subscriberId;
		
		for (Long id : accountIds) {
			if (id > lastMemberId) {
				continue;
			}
			// The size is read again for each id, because an earlier id may have removed a row.
			size = members.size();
			for (int i = 0; i < size; i++) {
				ContactBundle member = members.get(i);
				// Compares primitive long values, not Long objects.
				if (id.longValue() == member.callInfo.subscriberId) {
					members.remove(i);
					adapter.notifyItemRemoved(i);
					break;
				}
			}
		}
	}
	
	@org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
	public void onBoardMemberModifiedEvent(SubscriberEntry param) {
		if (board == null || param.accountId != board.subscriber.boardId) {
			return;
		}
		
		long accountId = param.subscriberId;
		SubscriberRole role = param.role;
		int size = members.size();
		long lastMemberId = size == 0 ? 0L : members.get(members.size() - 1).callInfo.subscriberId;
		if (accountId > lastMemberId) {
			return;
		}
		
		size = members.size();
		for (int i = 0; i < size; i++) {
			if (accountId == members.get(i).callInfo.subscriberId) {
				members.get(i).callInfo.role = role;
				adapter.notifyItemChanged(i);
				return;
			}
		}
	}
	
	@org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
	public void onBoardMemberModifiedLocalEvent(IdAndItem newMember) {
		// Replaces the whole callInfo of the matching loaded row, not just its role, and only for
		// JOINED members within the loaded id range.
		if (board != null && newMember.item != null && newMember.seq == board.subscriber.boardId) {
			ContactBundle member = newMember.item;
			
			// members is null until onViewCreated runs.
			if (members == null) {
				return;
			}
			
			if (member.callInfo.state != SubscriberState.JOINED) {
				return;
			}
			
			int size = members.size();
			long lastMemberId = size == 0 ? 0L : members.get(members.size() - 1).callInfo.subscriberId;
			if (member.callInfo.subscriberId > lastMemberId) {
				return;
			}
			
			boolean found = false;
			size = members.size();
			for (int i = 0; i < size; i++) {
				if (members.get(i).callInfo.subscriberId == member.callInfo.subscriberId) {
					found = true;
					members.get(i).callInfo = member.callInfo;
					adapter.notifyItemChanged(i);
					break;
				}
			}
			
		}
	}
	
	@org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
	public void onBoardMemberCompletelyRemovedEvent(TimeHolder param) {
		// A matching event empties every loaded row; notifyDataSetChanged covers the whole range
		// at once.
		if (board == null || param.time != board.subscriber.boardId) {
			return;
		}
		
		lock.lock();
		try {
			members.clear();
			adapter.notifyDataSetChanged();
		} finally {
			lock.unlock();
		}
	}
}
