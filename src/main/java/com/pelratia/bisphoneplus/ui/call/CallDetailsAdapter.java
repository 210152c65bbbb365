/*
 * Adapts a list of CallDetailRow entries for a RecyclerView that shows a contact's call history
 * next to action rows. Each row's viewType picks one of two holders. Call rows draw their icon,
 * label, colour, duration, date and cost from the row's lineItem. Action rows draw from the row's
 * action and, when tapped, report to the CallItemListener using the contact data of the first row
 * in the list. Both holders find their row through getAdapterPosition and read the shared items
 * list, so the position that onBindViewHolder receives is not used.
 */
package com.pelratia.bisphoneplus.ui.call;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.CallEntity.CallStatus;
import com.pelratia.bisphoneplus.contact.entity.CallEntity.CallType;
import com.pelratia.bisphoneplus.util.TimeFormatter;

import java.util.ArrayList;
import java.util.Locale;

final class CallDetailsAdapter extends RecyclerView.Adapter {
	private Context       context;
	private LayoutInflater inflater;
	/**
	 * Kept as the caller passed it, not copied, so later changes to that list show up on the next
	 * bind; getItemCount treats null as an empty list.
	 */
	private ArrayList<CallDetailRow> items;
	/**
	 * Not set by the constructor; every call site checks it for null, so while it is unset, long
	 * presses and action taps do nothing.
	 */
	CallItemListener listener;


	/**
	 * Callbacks for user gestures; each iid comes from a row's lineItem, and for the three action
	 * callbacks always from the first row in the list.
	 */
	interface CallItemListener {
		void onItemLongClicked(CallDetailRow item);
		void onFreeCallRequested(Long iid);
		void onCalloutRequested(Long iid, String pno);
		void onMessageRequested(long iid);
	}

	CallDetailsAdapter(Context context, ArrayList<CallDetailRow> items) {
		this.context = context;
		this.items = items;
		// Fetched once from the context and reused by every onCreateViewHolder call.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The value comes from CallDetailRow.viewType through getItemViewType: 1 builds a
		// call-history holder and 0 an action holder, and any other value throws, so every row
		// must carry one of these two.
		switch (viewType) {
			// call history row
			case 1:
				return new CallDetailViewHolder(inflater.inflate(R.layout.row_call_details_fragment, parent, false));
			// action row (callout, free call, message)
			case 0:
				return new ProfileSettingViewHolder(inflater.inflate(R.layout.row_profile_setting, parent, false));
			default:
				throw new RuntimeException("Invalid Type");
		}
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		((BaseViewHolder) holder).bind();
	}

	@Override
	public final int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public final int getItemViewType(int position) {
		// Reads items without a null check, so it is reached only when getItemCount is above zero.
		return items.get(position).viewType;
	}

	// Builds a duration text such as hours, minutes and seconds from milliseconds
	private static String formatCallTime(Context context, long durationMillis) {
		StringBuilder builder = new StringBuilder();
		// Integer division drops leftover milliseconds. For example, 3,725,000 ms gives 3725 s,
		// which is 1 hour, 2 minutes and 5 seconds, each formatted with its own string resource
		// and appended in that order. Zero parts are skipped, so any duration under one second
		// returns an empty string.
		long totalSeconds = durationMillis / 1000L;
		long hours = totalSeconds / 3600L;
		long minutes = totalSeconds % 3600L / 60L;
		long seconds = totalSeconds % 60L;
		if (hours > 0L) {
			builder.append(String.format(Locale.getDefault(), context.getString(R.string.time_object_hour), hours));
		}
		if (minutes > 0L) {
			builder.append(String.format(Locale.getDefault(), context.getString(R.string.time_object_min), minutes));
		}
		if (seconds > 0L) {
			builder.append(String.format(Locale.getDefault(), context.getString(R.string.time_object_sec), seconds));
		}
		return builder.toString();
	}

	/**
	 * Common supertype so onBindViewHolder can call bind on any holder; being an inner class, its
	 * subclasses read the adapter's items, context and listener directly.
	 */
	abstract class BaseViewHolder extends RecyclerView.ViewHolder {
		BaseViewHolder(View itemView) {
			super(itemView);
		}
		public abstract void bind();
	}

	private final class CallDetailViewHolder extends BaseViewHolder implements View.OnLongClickListener {

		ImageView callTypeIcon;
		TextView  callTypeText;
		TextView  cost;
		TextView  date;
		TextView  time;


		/**
		 * The holder registers itself as the row's long-click listener before looking up the views
		 * by their ids in the call-details row layout.
		 */
		CallDetailViewHolder(View itemView) {
			super(itemView);
			itemView.setOnLongClickListener(this);
			callTypeIcon = itemView.findViewById(R.id.row_call_detail_call_type_image_view);
			callTypeText = itemView.findViewById(R.id.row_call_detail_call_type_text_view);
			cost = itemView.findViewById(R.id.row_call_detail_cost);
			date = itemView.findViewById(R.id.row_call_detail_date);
			time = itemView.findViewById(R.id.row_call_detail_time);
		}

		@Override
		public final void bind() {
			int i = getAdapterPosition();
			if (i < 0 || items == null) {
				// item no longer exist in view
				return;
			}

			// The icon, label text and label colour are chosen first by call type, then by status;
			// MISSED uses red_400 and every other status blue_gray_400. A type and status pair
			// with no case here leaves these views as the recycled holder last showed them.
			switch (items.get(i).lineItem.type) {
				case NORMAL:
					switch (items.get(i).lineItem.status) {
						case INCOMING:
							callTypeIcon.setImageResource(R.drawable.ic_call_incoming);
							callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
							callTypeText.setText(context.getString(R.string.call_incoming));
							break;

						case MISSED:
							callTypeIcon.setImageResource(R.drawable.ic_call_missed);
							callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.red_400));
							callTypeText.setText(context.getString(R.string.call_missed));
							break;
							
						case ANSWERED:
							callTypeIcon.setImageResource(R.drawable.ic_call_outgoing);
							callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
							callTypeText.setText(context.getString(R.string.call_outgoing));
							break;

						case CANCELED:
							callTypeIcon.setImageResource(R.drawable.ic_call_outgoing_cancled);
							callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
							callTypeText.setText(context.getString(R.string.call_canceled));
							break;

						case NO_ANSWER:
							callTypeIcon.setImageResource(R.drawable.ic_call_outgoing_cancled);
							callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
							callTypeText.setText(context.getString(R.string.call_no_answer));
							break;

						case REJECTED:
							callTypeIcon.setImageResource(R.drawable.ic_call_outgoing_cancled);
							callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
							callTypeText.setText(context.getString(R.string.call_reject));
							break;

						case BUSY:
							callTypeIcon.setImageResource(R.drawable.ic_call_outgoing_cancled);
							callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
							callTypeText.setText(context.getString(R.string.call_busy));
							break;

						case NOT_REACHABLE:
							callTypeIcon.setImageResource(R.drawable.ic_call_outgoing_cancled);
							callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
							callTypeText.setText(context.getString(R.string.call_not_reachable));
							break;
					}
					break;

				// For this type, only INCOMING and MISSED set the views.
				case O2A:
					switch (items.get(i).lineItem.status) {
						case INCOMING:
							callTypeIcon.setImageResource(R.drawable.ic_call_incoming);
							callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
							callTypeText.setText(context.getString(R.string.call_incoming));
							break;

						case MISSED:
							callTypeIcon.setImageResource(R.drawable.ic_call_missed);
							callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.red_400));
							callTypeText.setText(context.getString(R.string.call_missed));
							break;
					}
					break;

				// Outgoing outcomes use the ic_call_out drawables, while MISSED and INCOMING share
				// the NORMAL drawables.
				case CALL_OUT:
					switch (items.get(i).lineItem.status) {
						case REJECTED:
							callTypeIcon.setImageResource(R.drawable.ic_call_out_cancled);
							callTypeText.setText(context.getString(R.string.call_reject));
							callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
							break;

						case NO_ANSWER:
							callTypeIcon.setImageResource(R.drawable.ic_call_out_cancled);
							callTypeText.setText(context.getString(R.string.call_no_answer));
							callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
							break;

						case ANSWERED:
							callTypeIcon.setImageResource(R.drawable.ic_call_out);
							callTypeText.setText(context.getString(R.string.call_outgoing));
							callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
							break;

						case CANCELED:
							callTypeIcon.setImageResource(R.drawable.ic_call_out_cancled);
							callTypeText.setText(context.getString(R.string.call_canceled));
							callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
							break;

						case BUSY:
							callTypeIcon.setImageResource(R.drawable.ic_call_out_cancled);
							callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
							callTypeText.setText(context.getString(R.string.call_busy));
							break;

						case NOT_REACHABLE:
							callTypeIcon.setImageResource(R.drawable.ic_call_out_cancled);
							callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
							callTypeText.setText(context.getString(R.string.call_not_reachable));
							break;

						case MISSED:
							callTypeIcon.setImageResource(R.drawable.ic_call_missed);
							callTypeText.setText(context.getString(R.string.call_missed));
							callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.red_400));
							break;

						case INCOMING:
							callTypeIcon.setImageResource(R.drawable.ic_call_incoming);
							callTypeText.setText(context.getString(R.string.call_incoming));
							callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
							break;
					}
					break;
			}



			// The duration shows only for ANSWERED or INCOMING with a positive duration; 65,000
			// ms, for example, becomes the minute and second parts for 1 and 5. A null or zero
			// duration hides it, and a status not listed here keeps the earlier visibility.
			switch (items.get(i).lineItem.status) {
				case MISSED:
				case NO_ANSWER:
				case REJECTED:
				case BUSY:
				case CANCELED:
				case NOT_REACHABLE:
					this.time.setVisibility(View.GONE);
					break;
				case ANSWERED:
				case INCOMING:
					this.time.setVisibility(View.VISIBLE);
					if ((items.get(i).lineItem.duration != null) && items.get(i).lineItem.duration > 0) {
						this.time.setVisibility(View.VISIBLE);
						this.time.setText(formatCallTime(context, items.get(i).lineItem.duration));
					} else {
						this.time.setVisibility(View.GONE);
					}
					break;
			}

			// The date line is set on every bind, whatever the type or status.
			date.setText(TimeFormatter.formatDateTime(context, items.get(i).lineItem.timestamp));

			// SHOW COST FOR ANSWERED CALL_OUT CALLS
			if ((items.get(i).lineItem.type == CallType.CALL_OUT) && (items.get(i).lineItem.status == CallStatus.ANSWERED)) {
				cost.setVisibility(View.VISIBLE);
				// A null price is shown as 0 in the call_x_rial string.
				cost.setText(String.format(Locale.getDefault(), context.getString(R.string.call_x_rial), items.get(i).lineItem.price != null ? items.get(i).lineItem.price : 0L));
			} else {
				cost.setVisibility(View.GONE);
			}
		}

		@Override
		public final boolean onLongClick(View v) {
			// A negative position means the row is no longer in the adapter, so the lookup is
			// skipped. Returning false leaves the long press unconsumed.
			if (listener != null && getAdapterPosition() >= 0) {
				listener.onItemLongClicked(items.get(getAdapterPosition()));
			}
			return false;
		}
	}

	private final class ProfileSettingViewHolder extends BaseViewHolder implements View.OnClickListener {
		ImageView icon;
		TextView  title;

		ProfileSettingViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			icon = itemView.findViewById(R.id.row_profile_icon);
			title = itemView.findViewById(R.id.row_profile_title);
		}

		@Override
		public final void bind() {
			int index = getAdapterPosition();
			// Action rows read only their action field, and their lineItem is not used here.
			if (index < 0) return;
			CallDetailRow item = items.get(index);

			switch (item.action.type) {
				case FREE_CALL:
					icon.setImageResource(R.drawable.ic_free_call);
					title.setText(context.getString(R.string.call_free_call));
					break;
				case SEND_MESSAGE:
					icon.setImageResource(R.drawable.ic_send_message);
					title.setText(context.getString(R.string.call_send_message));
					break;
				case CALLOUT:
					icon.setImageResource(R.drawable.ic_callout);
					title.setText(context.getString(R.string.call_callout_lowercase));
					break;
			}

		}

		@Override
		public final void onClick(View v) {
			// Every action takes its contact from items.get(0), so the list must start with a call
			// row. A null lineItem there skips the action, and so does a row no longer in view.
			int index = getAdapterPosition();
			if (index < 0) return;
			CallDetailRow item = items.get(index);

			switch (item.action.type) {
				case FREE_CALL:
					if (items.get(0).lineItem == null) break;
					if (listener != null) {
						listener.onFreeCallRequested(items.get(0).lineItem.iid);
					}
					break;
				case SEND_MESSAGE:
					// This case also requires a non-null iid because onMessageRequested takes a
					// primitive long, and unboxing a null Long would throw a NullPointerException.
					// The other two callbacks take a Long and may receive null.
					if (items.get(0).lineItem != null && items.get(0).lineItem.iid != null) {
						if (listener != null) {
							listener.onMessageRequested(items.get(0).lineItem.iid);
						}
					}
					break;
				case CALLOUT:
					if (items.get(0).lineItem == null) break;
					if (listener != null) {
						// The phone number is passed with the iid and is not checked for null.
						listener.onCalloutRequested(items.get(0).lineItem.iid, items.get(0).lineItem.pno);
					}
					break;
			}
		}
	}

}
