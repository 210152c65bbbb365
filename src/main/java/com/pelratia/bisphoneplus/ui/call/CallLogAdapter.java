/*
 * Shows a list of CallDetail records in a RecyclerView, optionally followed by one empty footer
 * row. getItemCount adds one row to the list size when hasFooter is set, and getItemViewType gives
 * the footer type to any position past the last list index, so the footer is always the final row.
 * onCreateViewHolder inflates a call row or a gap row for each type, and onBindViewHolder hands
 * off to the holder's own bindView. Call rows look up the shared calls list by their current
 * adapter position, both when they are bound and when they are tapped, and pass taps on to the
 * CallLogListener.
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
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.TimeFormatter;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.Locale;

/**
 * Adapter that displays the call items.
 * It uses 2 ViewHolders, one for displaying a call item, and the other one for the footer gap.
 */

public final class CallLogAdapter extends RecyclerView.Adapter {
    /**
     * Used in bindView for the time formatting and for the row strings.
     */
    private Context context;
    /**
     * The constructor stores the caller's list reference, not a copy. Holders read it at bind and
     * click time, so the list must still hold the item at a row's position when that row is bound
     * or tapped.
     */
    List<CallDetail> calls;
    /**
     * Obtained once from the system service in the constructor and used for both row layouts.
     */
    private LayoutInflater inflater;
    /**
     * May be null; taps and long presses are then ignored.
     */
    CallLogListener listener;
    /**
     * When true, getItemCount reports one extra row. For example, 5 calls give 6 rows, and
     * position 5 is the footer gap.
     */
    public boolean hasFooter;


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view types 1 and 2 must match the values returned by getItemViewType.
        switch (viewType) {
            case 1: // TYPE_ITEM
                return new CallViewHolder(inflater.inflate(R.layout.row_main_call, parent, false));
            case 2: // TYPE_FOOTER
                return new GapViewHolder(inflater.inflate(R.layout.row_chat_gap, parent, false));
        }
        // Any view type other than 1 or 2 returns null.
        return null;
    }


    /**
     * Every holder created above extends BaseViewHolder, so this cast holds. The position argument
     * is ignored, because each holder reads getAdapterPosition itself.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bindView();
    }

    /**
     * The list may be null; getItemCount then reports zero rows.
     */
    CallLogAdapter(Context context, List<CallDetail> calls) {
        this.context = context;
        this.calls = calls;
        inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }


    @Override
    public final int getItemViewType(int position) {
        // This test is the same as position >= calls.size(). With 3 calls, positions 0 to 2 are
        // call rows and position 3 is the footer.
        if (position > calls.size() - 1) {
            return 2; // TYPE_FOOTER
        } else {
            return 1; // TYPE_ITEM
        }
    }


    @Override
    public final int getItemCount() {
        // A null list gives zero rows, even when hasFooter is set.
        if (calls == null) {
            return 0;
        }
        return (hasFooter ? calls.size() + 1 : calls.size());
    }

    /**
     * The common supertype lets onBindViewHolder bind any row without checking its type.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bindView();
    }

    /**
     * One call row. It is also the click and long-click handler for its whole row view.
     */
    private final class CallViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
        RoundedImageView avatar;
        ImageView callTypeIcon;
        TextView callTypeText;
        TextView nameView;
        TextView timeStampView;

        CallViewHolder(View itemView) {
            super(itemView);

            // The listeners are set on the root view, so a tap anywhere in the row counts.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            // view initialization
            avatar = ((RoundedImageView) itemView.findViewById(R.id.row_main_call_avatar));
            callTypeIcon = ((ImageView) itemView.findViewById(R.id.row_main_call_call_type_image_view));
            nameView = ((TextView) itemView.findViewById(R.id.row_main_call_contact_name));
            callTypeText = ((TextView) itemView.findViewById(R.id.row_main_call_call_type_text_view));
            timeStampView = ((TextView) itemView.findViewById(R.id.row_main_call_time_stamp));
        }


        @Override
        public final void onClick(View v) {
            // getAdapterPosition is negative (RecyclerView.NO_POSITION) when the holder no longer
            // maps to an adapter position. A tap passes the CallDetail itself, while a long press
            // passes only the position.
            if (listener != null && getAdapterPosition() >= 0) {
                listener.onItemClick(calls.get(getAdapterPosition()));
            }
        }

        @Override
        public final boolean onLongClick(View v) {
            // A negative position, as on a row being removed, is not passed on.
            if (listener != null && getAdapterPosition() >= 0) {
                listener.onItemLongClick(getAdapterPosition());
            }
            // Returning true consumes the long press, even when no listener was called.
            return true;
        }


        @Override
        public final void bindView() {
            // The position is read once for the avatar and the text fields. A negative value or
            // a null list leaves them as previously bound.
            int p = getAdapterPosition();
            if (p < 0 || calls == null) {
                return;
            }
            // load Avatar
            ImageLoader2.getInstance().loadContact(avatar, calls.get(p).getAvatarUrl(), calls.get(p).getNumberId(), R.drawable.avatar_contact_default, calls.get(p).getContactId(), (int) AppUtils.dpToPx(48.0F), (int) AppUtils.dpToPx(48.0F));
            // This is the number of entries grouped into this row. A count above 1 picks the
            // plural format string and fills in the count; for example, 3 grouped missed calls
            // format call_object_missed with 3. A count of 1 or 0 uses the plain single-call
            // string.
            int objectsCount = calls.get(p).entries.size();

            // The time shown is derived from the record's server id by TimeFormatter.
            timeStampView.setText(TimeFormatter.formatMessageTime(context, calls.get(p)
                    .getServerId()));

            // The outer switch on call type picks the icon family and the statuses allowed. The
            // inner switch on status picks the icon, text and colour. A type or status with no
            // case here sets neither callTypeIcon nor callTypeText.
            switch (calls.get(p).getCallType()) {
                case NORMAL:
                    nameView.setText(calls.get(p).getContactName());
                    switch (calls.get(p).getCallStatus()) {
                        case INCOMING:
                            callTypeIcon.setImageResource(R.drawable.ic_call_incoming);
                            // Colours are resolved through Main.appContext rather than the
                            // adapter's context.
                            callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
                            if (objectsCount > 1) {
                                callTypeText.setText(String.format(Locale
                                        .getDefault(), context.getString(R.string
                                        .call_object_incoming), objectsCount));
                            } else {
                                callTypeText.setText(context.getString(R.string.call_incoming));
                            }
                            break;
                        // For NORMAL calls, ANSWERED is shown with the outgoing icon and the
                        // outgoing text.
                        case ANSWERED:
                            callTypeIcon.setImageResource(R.drawable.ic_call_outgoing);
                            callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
                            if (objectsCount > 1) {
                                callTypeText.setText(String.format(Locale
                                        .getDefault(), context.getString(R.string
                                        .call_object_outgoing), objectsCount));
                            } else {
                                callTypeText.setText(context.getString(R.string.call_outgoing));
                            }
                            break;
                        // MISSED is the only status coloured red_400; every other case uses
                        // blue_gray_400.
                        case MISSED:
                            callTypeIcon.setImageResource(R.drawable.ic_call_missed);
                            callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.red_400));
                            if (objectsCount > 1) {
                                callTypeText.setText(String.format(Locale
                                        .getDefault(), context.getString(R.string
                                        .call_object_missed), objectsCount));
                            } else {
                                callTypeText.setText(context.getString(R.string.call_missed));
                            }
                            break;
                        // CANCELED, NO_ANSWER, REJECTED, BUSY and NOT_REACHABLE all share the
                        // ic_call_outgoing_cancled icon and differ only in their text.
                        case CANCELED:
                            callTypeIcon.setImageResource(R.drawable.ic_call_outgoing_cancled);
                            callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
                            if (objectsCount > 1) {
                                callTypeText.setText(String.format(Locale
                                        .getDefault(), context.getString(R.string
                                        .call_object_canceled), objectsCount));
                            } else {
                                callTypeText.setText(context.getString(R.string.call_canceled));
                            }
                            break;
                        case NO_ANSWER:
                            callTypeIcon.setImageResource(R.drawable.ic_call_outgoing_cancled);
                            callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
                            if (objectsCount > 1) {
                                callTypeText.setText(String.format(Locale
                                        .getDefault(), context.getString(R.string
                                        .call_object_no_answer), objectsCount));
                            } else {
                                callTypeText.setText(context.getString(R.string.call_no_answer));
                            }
                            break;
                        case REJECTED:
                            callTypeIcon.setImageResource(R.drawable.ic_call_outgoing_cancled);
                            callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
                            if (objectsCount > 1) {
                                callTypeText.setText(String.format(Locale
                                        .getDefault(), context.getString(R.string
                                        .call_object_reject), objectsCount));
                            } else {
                                callTypeText.setText(context.getString(R.string.call_reject));
                            }
                            break;
                        case BUSY:
                            callTypeIcon.setImageResource(R.drawable.ic_call_outgoing_cancled);
                            callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
                            if (objectsCount > 1) {
                                callTypeText.setText(String.format(Locale
                                        .getDefault(), context.getString(R.string
                                        .call_object_busy), objectsCount));
                            } else {
                                callTypeText.setText(context.getString(R.string.call_busy));
                            }
                            break;
                        case NOT_REACHABLE:
                            callTypeIcon.setImageResource(R.drawable.ic_call_outgoing_cancled);
                            callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
                            if (objectsCount > 1) {
                                callTypeText.setText(String.format(Locale
                                        .getDefault(), context.getString(R.string
                                        .call_object_not_reachable), objectsCount));
                            } else {
                                callTypeText.setText(context.getString(R.string.call_not_reachable));
                            }
                            break;
                    }
                    break;
                // O2A rows handle only the INCOMING and MISSED statuses.
                case O2A:
                    nameView.setText(calls.get(p).getContactName());
                    switch (calls.get(p).getCallStatus()) {
                        case INCOMING:
                            callTypeIcon.setImageResource(R.drawable.ic_call_incoming);
                            callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
                            if (objectsCount > 1) {
                                callTypeText.setText(String.format(Locale
                                        .getDefault(), context.getString(R.string
                                        .call_object_incoming), objectsCount));
                            } else {
                                callTypeText.setText(context.getString(R.string.call_incoming));
                            }
                            break;
                        case MISSED:
                            callTypeIcon.setImageResource(R.drawable.ic_call_missed);
                            callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.red_400));
                            if (objectsCount > 1) {
                                callTypeText.setText(String.format(Locale
                                        .getDefault(), context.getString(R.string
                                        .call_object_missed), objectsCount));
                            } else {
                                callTypeText.setText(context.getString(R.string.call_missed));
                            }
                            break;
                    }
                    break;
                // CALL_OUT rows use the ic_call_out drawable family. ANSWERED gets ic_call_out,
                // and each unsuccessful status gets ic_call_out_cancled.
                case CALL_OUT:
                    nameView.setText(calls.get(p).getContactName());
                    switch (calls.get(p).getCallStatus()) {
                        case ANSWERED:
                            callTypeIcon.setImageResource(R.drawable.ic_call_out);
                            callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
                            if (objectsCount > 1) {
                                callTypeText.setText(String.format(Locale
                                        .getDefault(), context.getString(R.string
                                        .call_object_outgoing), objectsCount));
                            } else {
                                callTypeText.setText(context.getString(R.string.call_outgoing));
                            }
                            break;
                        case CANCELED:
                            callTypeIcon.setImageResource(R.drawable.ic_call_out_cancled);
                            callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
                            if (objectsCount > 1) {
                                callTypeText.setText(String.format(Locale
                                        .getDefault(), context.getString(R.string
                                        .call_object_canceled), objectsCount));
                            } else {
                                callTypeText.setText(context.getString(R.string.call_canceled));
                            }
                            break;
                        case NO_ANSWER:
                            callTypeIcon.setImageResource(R.drawable.ic_call_out_cancled);
                            callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
                            if (objectsCount > 1) {
                                callTypeText.setText(String.format(Locale
                                        .getDefault(), context.getString(R.string
                                        .call_object_no_answer), objectsCount));
                            } else {
                                callTypeText.setText(context.getString(R.string.call_no_answer));
                            }
                            break;
                        case REJECTED:
                            callTypeIcon.setImageResource(R.drawable.ic_call_out_cancled);
                            callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
                            if (objectsCount > 1) {
                                callTypeText.setText(String.format(Locale
                                        .getDefault(), context.getString(R.string
                                        .call_object_reject), objectsCount));
                            } else {
                                callTypeText.setText(context.getString(R.string.call_reject));
                            }
                            break;
                        case BUSY:
                            callTypeIcon.setImageResource(R.drawable.ic_call_out_cancled);
                            callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
                            if (objectsCount > 1) {
                                callTypeText.setText(String.format(Locale
                                        .getDefault(), context.getString(R.string
                                        .call_object_busy), objectsCount));
                            } else {
                                callTypeText.setText(context.getString(R.string.call_busy));
                            }
                            break;
                        case NOT_REACHABLE:
                            callTypeIcon.setImageResource(R.drawable.ic_call_out_cancled);
                            callTypeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
                            if (objectsCount > 1) {
                                callTypeText.setText(String.format(Locale
                                        .getDefault(), context.getString(R.string
                                        .call_object_not_reachable), objectsCount));
                            } else {
                                callTypeText.setText(context.getString(R.string.call_not_reachable));
                            }
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * The footer gap row; it has no data to bind.
     */
    public final class GapViewHolder extends BaseViewHolder {
        GapViewHolder(View itemView) {
            super(itemView);
        }


        @Override
        public final void bindView() {
            // nothing here
        }
    }

    /**
     * A long press reports only the adapter position, while a tap reports the CallDetail at that
     * position.
     */
    interface CallLogListener {

        void onItemLongClick(int paramInt);

        void onItemClick(CallDetail paramCombo);
    }
}
