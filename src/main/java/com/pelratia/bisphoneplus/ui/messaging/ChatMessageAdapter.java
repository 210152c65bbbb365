/*
 * Feeds a RecyclerView with chat rows built from a list of SortableMessage items, choosing one
 * layout per row kind and per sender side. getItemViewType packs rank, file sub-kind and sender
 * side into one int, and onCreateViewHolder unpacks it to pick a holder and layout.
 * onBindViewHolder either fully binds a row or, when the view's tags show it already holds the
 * same message at the same position, only refreshes it. markFocused and onBindViewHolder share
 * focusedPosition and changedPosition: markFocused updates visible holders in place and forces a
 * full rebind for an off-screen focused row. The caller must assign items before rows appear, and
 * layoutManager before calling markFocused.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.logger.NonFatal;
import com.pelratia.bisphoneplus.messaging.MimeUtils;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.SortableMessage;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.ActionMessageViewHolder;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.AudioMessageHolder;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.AudioMessageViewHolder;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.BaseChatViewHolder;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.ChatRowHolder;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.FallbackViewHolder;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.FileMessageHolder;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.FileMessageHolder2;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.GroupTalkingRow;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.HistoryLoadRow;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.MapMessageHolder;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.NewMessageHolder;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.OwnTimeStampHolder;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.PaddedRowHolder;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.StickerRowHolder;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.TextRowHolder;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.TimeRowHolder;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.UpdateAppViewHolder;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.VideoRowHolder;
import com.pelratia.bisphoneplus.util.AppUtils;

import core.comn.type.MsgBody;

import java.util.List;

public final class ChatMessageAdapter extends RecyclerView.Adapter {
	/**
	 * Handed to every ChatRowHolder in onCreateViewHolder; holders keep the reference they got at
	 * creation, so assign this before rows are created.
	 */
	ChatRowHolder.Listener callback;
	/**
	 * Adapter position of the focused row, -1 when none; copied into each bound holder's rowIndex.
	 */
	int focusedPosition = -1;
	/**
	 * Set by the caller; while null the adapter reports zero rows.
	 */
	List<SortableMessage> items;
	/**
	 * Used only by markFocused to find visible positions and their views.
	 */
	LinearLayoutManager layoutManager;
	Conversation2 conversation;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Static, so one flag is shared by every adapter instance.
	 */
	public static boolean highlightOn;

	static void toggleHighlight() {
		highlightOn = !highlightOn;
	}

	/**
	 * mode is unboxed, so passing null throws NullPointerException.
	 */
	static void setHighlight(Boolean mode) {
		highlightOn = mode;
	}

	/**
	 * items stays null here, so the adapter is empty until the caller assigns the list.
	 */
	ChatMessageAdapter(Context context, Conversation2 messageItem) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conversation = messageItem;
	}

	// View type is rank * 10 (plus a file sub-type digit for rank 7), negated for messages of other users
	@Override
	public final int getItemViewType(int position) {
		SortableMessage item = items.get(position);
		// Ranks 10 to 14 get a type that does not depend on the sender; e.g. rank 11 gives 110,
		// which onCreateViewHolder maps through 110/10 = 11 to TimeRowHolder.
		if (item.rank == 10 ||
				item.rank == 11 ||
				item.rank == 12 ||
				item.rank == 13 ||
				item.rank == 14) {
			return item.rank * 10;
		}
		boolean me = item.message.senderId == UserAccount.getInstance().myContact.userId;
		int sign = 1;
		if (!me) {
			sign = -1;
		}
		if (item.rank == 7) {
			int fileKind = 0;
			try {
				// If decoding or the mime lookup throws, fileKind stays 0 and the row falls back to
				// the generic file layout.
				MsgBody body = MsgBody.ADAPTER.decode(item.message.bodyBytes);
				String mime = MimeUtils.getMimeTypeOrDefault(body.fileMsg.mimeType);
				switch (mime) {
					case "image/*":
						fileKind = 1;
						break;
					case "video/*":
						fileKind = 2;
						break;
					case "audio/*":
						fileKind = 3;
						break;
					default:
						fileKind = 0;
				}
			} catch (Exception e) {
				Main.logger.error(e);
			}
			// Example: another user's image file gives (7*10+1)*-1 = -71; onCreateViewHolder reads
			// -71/10 = -7, then -71%10 * -1 = 1, and picks FileMessageHolder2.
			return (item.rank * 10 + fileKind) * sign;
		}
		// E.g. my rank 3 gives 30 and another user's gives -30, both reaching VideoRowHolder
		// through cases 3 and -3.
		return item.rank * 10 * sign;
	}

	// Stable id: sequence * 10 plus an offset for the row kind
	@Override
	public final long getItemId(int position) {
		// Positions past the end and rows without a message all share id 0.
		if (position >= items.size()) {
			return 0;
		}
		SortableMessage item = items.get(position);
		if (item.message == null) {
			return 0;
		}
		// The cast comes before the multiply, so the product uses long arithmetic; sequence 42
		// gives 420.
		long id = (long) item.message.sequence * 10;
		if (id > Long.MAX_VALUE) {
			Main.logger.error(new NonFatal("sequence max value exceed"));
		} else {
			long pos = 0;
			// The offset separates rows of different kinds built from the same message: sequence
			// 42 with rank 11 gives 423 and with rank 14 gives 425. Every rank in the default
			// branch shares offset 0.
			switch (item.rank) {
				case 9:
					pos = 1;
					break;
				case 13:
					pos = 2;
					break;
				case 11:
					pos = 3;
					break;
				case 12:
					pos = 4;
					break;
				case 14:
					pos = 5;
					break;
				default:
					pos = 0;
					break;
			}
			id += pos;
		}
		return id;
	}

	final void markFocused(RecyclerView parent, int position) {
		if (getItemCount() == 0) {
			return;
		}
		focusedPosition = position;
		// findFirstVisibleItemPosition returns -1 when nothing is laid out; clamping to 0 keeps
		// the loop index valid.
		int fVis = Math.max(0, layoutManager.findFirstVisibleItemPosition());
		int lVis = Math.max(0, Math.min(layoutManager.findLastVisibleItemPosition(), items.size()));
		// An off-screen row has no view to update in place, so changedPosition marks it for a full
		// bind and notifyItemChanged triggers that bind.
		if (position > lVis || position < fVis) {
			changedPosition = position;
			ChatMessageAdapter.this.notifyItemChanged(position);
		}
		// Every visible holder takes the new focus position without a notify. Only the row that
		// was focused before (its old rowIndex equals i) and the newly focused row redraw their
		// selection.
		for (int i = fVis; i <= lVis; i++) {
			View v = layoutManager.findViewByPosition(i);
			if (v != null) {
				BaseChatViewHolder holder = (BaseChatViewHolder) parent.getChildViewHolder(v);
				if (holder != null) {
					int oldIndex = holder.rowIndex;
					holder.rowIndex = position;
					// refresh selection state for old and new rows
					if (holder instanceof ChatRowHolder &&
							(oldIndex == i || focusedPosition == i)) {
						boolean group = isGroupedWithPrevious(i);
						((ChatRowHolder) holder).applySelection(group);
					}
				}
			}
		}
	}

	/**
	 * Decides whether the row at position joins the group of the nearest earlier row that is not
	 * rank 14; position 0 is never grouped.
	 */
	private boolean isGroupedWithPrevious(int position) {
		if (position > 0) {
			SortableMessage currentItem = items.get(position);
			int index = position-1;
			// Deleted rows (rank 14) are skipped, so for ranks [r, 14, r] the row at 2 is compared
			// with the row at 0. If only rank-14 rows precede it, the result is false.
			while (index >= 0 && items.get(index).rank == 14) {
				index--;
			}
			if (index < 0) {
				return false;
			}
			SortableMessage previousItem = items.get(index);
			if (previousItem == null) {
				return false;
			}

			if (SortableMessage.isDisplayable(currentItem.rank)) {
				if (SortableMessage.isDisplayable(previousItem.rank)) {
					// Two rank-10 rows group regardless of sender.
					if (currentItem.rank == 10 &&
							previousItem.rank == 10) {
						return true;
					}
					// Otherwise both ranks must pass isDeletable and the senders must match; any
					// other pairing gives false.
					if (SortableMessage.isDeletable(currentItem.rank) &&
							SortableMessage.isDeletable(previousItem.rank)) {
						// Check sender of message
						boolean bothMineOrBothOthers =
								currentItem.message.senderId == previousItem.message.senderId;
						return bothMineOrBothOthers;
					}
				}
			}
		}

		return false;
	}

	@Override
	public final int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Integer division truncates toward zero, so negative types land on negative cases (-71/10
		// = -7). Types 100 to 140 reach only cases 10 to 14.
		switch (viewType / 10) {
			case 11: {
				return new TimeRowHolder(inflater.inflate(R.layout.row_chat_time, parent, false));
			}

			case 1: {
				ChatRowHolder viewHolder = new TextRowHolder(inflater.inflate(R.layout.row_chat_mine_text, parent, false));
				viewHolder.listener = callback;
				return viewHolder;
			}

			case -1: {
				ChatRowHolder viewHolder = new TextRowHolder(inflater.inflate(R.layout.row_chat_other_text, parent, false));
				viewHolder.listener = callback;
				return viewHolder;
			}

			case 12: {
				return new NewMessageHolder(inflater.inflate(R.layout.row_chat_new_message, parent, false));
			}

			case 10: {
				return new ActionMessageViewHolder(inflater.inflate(R.layout.row_chat_action_message, parent, false));
			}

			case 13: {
				return new HistoryLoadRow(inflater.inflate(R.layout.row_chat_gap, parent, false));
			}

			case 14: {
				return new FallbackViewHolder(inflater.inflate(R.layout.row_chat_deleted_message, parent, false));
			}

			case -2: {
				ChatRowHolder viewHolder = new PaddedRowHolder(inflater.inflate(R.layout.row_chat_other_photo, parent, false));
				viewHolder.listener = callback;
				return viewHolder;
			}

			case -3: {
				ChatRowHolder viewHolder = new VideoRowHolder(inflater.inflate(R.layout.row_chat_other_video, parent, false));
				viewHolder.listener = callback;
				return viewHolder;
			}

			case -4: {
				ChatRowHolder viewHolder = new AudioMessageViewHolder(inflater.inflate(R.layout.row_chat_other_audio, parent, false));
				viewHolder.listener = callback;
				return viewHolder;
			}

			case -5: {
				ChatRowHolder viewHolder = new MapMessageHolder(inflater.inflate(R.layout.row_chat_other_map, parent, false));
				viewHolder.listener = callback;
				return viewHolder;
			}
			case -6: {
				ChatRowHolder viewHolder = new StickerRowHolder(inflater.inflate(R.layout.row_chat_other_sticker, parent, false));
				viewHolder.listener = callback;
				return viewHolder;
			}
			case -7: {
				ChatRowHolder viewHolder;
				// For a negative type the remainder is negative in Java (-73 % 10 = -3), so it is
				// negated to recover the file sub-kind 3.
				switch (viewType % 10 * -1) {
					case 1:
					case 2:
						viewHolder = new FileMessageHolder2(inflater.inflate(R.layout.row_chat_other_file_photo_video, parent, false));
						break;
					case 3:
						viewHolder = new AudioMessageHolder(inflater.inflate(R.layout.row_chat_other_file_music, parent, false));
						break;
					case 0:
					default:
						viewHolder = new FileMessageHolder(inflater.inflate(R.layout.row_chat_other_file_other, parent, false));
						break;
				}
				viewHolder.listener = callback;
				return viewHolder;
			}
			case -8: {
				ChatRowHolder viewHolder = new GroupTalkingRow(inflater.inflate(R.layout.row_chat_other_group_talking, parent, false));
				viewHolder.listener = callback;
				return viewHolder;
			}
			case -15: {
				ChatRowHolder viewHolder = new OwnTimeStampHolder(inflater.inflate(R.layout.row_chat_other_secret, parent, false));
				viewHolder.listener = callback;
				return viewHolder;
			}
			case 2: {
				ChatRowHolder viewHolder = new PaddedRowHolder(inflater.inflate(R.layout.row_chat_mine_photo, parent, false));
				viewHolder.listener = callback;
				return viewHolder;
			}

			case 3: {
				ChatRowHolder viewHolder = new VideoRowHolder(inflater.inflate(R.layout.row_chat_mine_video, parent, false));
				viewHolder.listener = callback;
				return viewHolder;
			}

			case 4: {
				ChatRowHolder viewHolder = new AudioMessageViewHolder(inflater.inflate(R.layout.row_chat_mine_audio, parent, false));
				viewHolder.listener = callback;
				return viewHolder;
			}

			case 5: {
				ChatRowHolder viewHolder = new MapMessageHolder(inflater.inflate(R.layout.row_chat_mine_map, parent, false));
				viewHolder.listener = callback;
				return viewHolder;
			}
			case 6: {
				ChatRowHolder viewHolder = new StickerRowHolder(inflater.inflate(R.layout.row_chat_mine_sticker, parent, false));
				viewHolder.listener = callback;
				return viewHolder;
			}
			case 7: {
				ChatRowHolder viewHolder;
				switch (viewType % 10) {
					case 1:
					case 2:
						viewHolder = new FileMessageHolder2(inflater.inflate(R.layout.row_chat_mine_file_photo_video, parent, false));
						break;
					case 3:
						viewHolder = new AudioMessageHolder(inflater.inflate(R.layout.row_chat_mine_file_music, parent, false));
						break;
					case 0:
					default:
						viewHolder = new FileMessageHolder(inflater.inflate(R.layout.row_chat_mine_file_other, parent, false));
						break;
				}
				viewHolder.listener = callback;
				return viewHolder;
			}
			case 8: {
				ChatRowHolder viewHolder = new GroupTalkingRow(inflater.inflate(R.layout.row_chat_mine_group_talking, parent, false));
				viewHolder.listener = callback;
				return viewHolder;
			}
			case 15: {
				ChatRowHolder viewHolder = new OwnTimeStampHolder(inflater.inflate(R.layout.row_chat_mine_secret, parent, false));
				viewHolder.listener = callback;
				return viewHolder;
			}

			// Any other quotient, such as rank 9's 90 or -90, gets UpdateAppViewHolder, with the
			// layout side chosen by the sign.
			default: {
				if (viewType < 0) {
					ChatRowHolder viewHolder = new UpdateAppViewHolder(inflater.inflate(R.layout.row_chat_other_default, parent, false));
					viewHolder.listener = callback;
					return viewHolder;
				}
				ChatRowHolder viewHolder = new UpdateAppViewHolder(inflater.inflate(R.layout.row_chat_mine_default, parent, false));
				viewHolder.listener = callback;
				return viewHolder;
			}
		}
	}

	/**
	 * Position that markFocused forces through a full bind; -1 when none. onBindViewHolder
	 * consumes it once.
	 */
	private int changedPosition = -1;

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		BaseChatViewHolder holder = (BaseChatViewHolder) viewHolder;
		if (position < 0 || items == null || position >= items.size()) {
			return;
		}
		// Each bind copies the current focus into the holder, so rebinds agree with markFocused's
		// in-place updates.
		holder.rowIndex = focusedPosition;
		// When both view tags match this position and the item's sequence, the view already shows
		// this message. It is then only refreshed and its selection reapplied, skipping setRow and
		// bind.
		if (position != changedPosition) {
			if (holder.itemView.getTag(R.string.ViewHolderSeqKey) != null &&
					holder.itemView.getTag(R.string.ViewHolderPosKey) != null &&
					(Integer.parseInt(holder.itemView.getTag(R.string.ViewHolderPosKey).toString()) == position)
					&&
					(Long.parseLong(holder.itemView.getTag(R.string.ViewHolderSeqKey).toString()) == items.get(position).message.sequence)) {// check for update//
				holder.refreshContent();
				holder.refresh();
				if (holder instanceof ChatRowHolder) {
					ChatRowHolder messageHolder = (ChatRowHolder) holder;
					boolean isGrouped = isGroupedWithPrevious(position);
					messageHolder.applySelection(isGrouped);
				}
				return;
			}
		} else {
			// The marked row skips the fast path once and the mark is cleared, so later binds of
			// that position can use the fast path again.
			changedPosition = -1;
		}

		// A full bind sets the row, the view tags the fast path compares, the conversation, and
		// the grouping flag from isGroupedWithPrevious.
		holder.setRow(items.get(position));
		holder.setViewTags();
		holder.messageItem = conversation;
		holder.bind(context, isGroupedWithPrevious(position));

		// Padding is set in both branches because holders are reused. Without the else branch, a
		// holder that last showed the final row would keep its 4dp bottom padding elsewhere.
		if (position == getItemCount() - 1) {
			holder.itemView.setPadding(
					holder.itemView.getPaddingLeft(),
					(int) AppUtils.dpToPx(2),
					holder.itemView.getPaddingRight(),
					(int) AppUtils.dpToPx(4));
		} else {
			holder.itemView.setPadding(
					holder.itemView.getPaddingLeft(),
					(int) AppUtils.dpToPx(2),
					holder.itemView.getPaddingRight(),
					(int) AppUtils.dpToPx(2));
		}
	}

	@Override
	public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		BaseChatViewHolder ttHolder = (BaseChatViewHolder) holder;
		super.onViewAttachedToWindow(ttHolder);
		// Holders register when attached and unregister when detached, so registration lasts only
		// while a row is on screen.
		ttHolder.register();
	}

	@Override
	public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		BaseChatViewHolder ttHolder = (BaseChatViewHolder) holder;
		super.onViewDetachedFromWindow(ttHolder);
		ttHolder.unregister();
	}

	@Override
	public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
		BaseChatViewHolder ttHolder = (BaseChatViewHolder) viewHolder;
		super.onViewRecycled(ttHolder);

	}
}
