/*
 * Adapter for the active-sessions list. It maps each SessionItem type to a header, device or
 * footer row. Each holder extends SessionRowViewHolder and binds itself from the shared sessions
 * list through its adapter position. Device rows show the OS, the device name and the last
 * activity, and a long press asks to end that session. The footer row asks to end all sessions.
 * Actions go to an OnSessionActionListener, which also owns and changes the list.
 */
package com.pelratia.bisphoneplus.ui.settings;

import android.support.v7.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.model.DeviceInfo;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.TimeFormatter;

import java.util.List;
import java.util.Locale;

final class SessionsAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The same list object the fragment fills and edits. The fragment calls the notify methods
     * after each change.
     */
    List<SessionItem> sessions;
    private LayoutInflater inflater;
    private OnSessionActionListener listener;

    SessionsAdapter(Context context, List<SessionItem> sessions, OnSessionActionListener listener) {
        this.context = context;
        this.sessions = sessions;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return sessions == null ? 0 : sessions.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Item types double as view types: 0 is a header, 1 is a device, 2 is a footer.
        return sessions.get(position).type;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 0 or 1 gets a footer row.
        if (viewType == 0)
            return new HeaderViewHolder(inflater.inflate(R.layout.active_session_row_header, parent, false));
        else if (viewType == 1)
            return new ActiveSessionViewHolder(inflater.inflate(R.layout.row_adapter_active_sessions, parent, false));
        else
            return new FooterViewHolder(inflater.inflate(R.layout.active_session_row_footer, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder built above extends SessionRowViewHolder, so this cast holds for every row.
        SessionRowViewHolder viewHolder = (SessionRowViewHolder) holder;
        viewHolder.bind();
    }

    abstract class SessionRowViewHolder extends RecyclerView.ViewHolder {
        SessionRowViewHolder(View view) {
            super(view);
        }

        abstract void bind();
    }

    private final class HeaderViewHolder extends SessionRowViewHolder {
        TextView title;
        View parent;

        HeaderViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.active_session_row_header_textView);
            parent = view.findViewById(R.id.active_session_row_header_parent);
        }

        @Override
        final void bind() {
            title.setText(sessions.get(getAdapterPosition()).header);
            // Only the header at the very top gets an 8dp top padding; later headers get 0, so the
            // section gap is not doubled.
            int topPadding = getAdapterPosition() == 0 ? (int) AppUtils.dpToPx(8.0F) : 0;
            parent.setPadding(parent.getPaddingLeft(), topPadding, parent.getPaddingRight(), parent.getPaddingBottom());
        }
    }

    private final class ActiveSessionViewHolder extends SessionRowViewHolder implements View.OnLongClickListener {
        TextView deviceName, lastActivity, osVersion;
        View divider;

        ActiveSessionViewHolder(View view) {
            super(view);
            view.setOnLongClickListener(this);

            deviceName = (TextView) view.findViewById(R.id.row_adapter_active_sessions_device_name);
            lastActivity = (TextView) view.findViewById(R.id.row_adapter_active_sessions_last_activity);
            osVersion = (TextView) view.findViewById(R.id.row_adapter_active_sessions_device_OSV);
            divider = view.findViewById(R.id.row_adapter_active_sessions_divider);
        }

        @Override
        final void bind() {
            // the OS name is the text between the parentheses of the device description
            DeviceInfo device = sessions.get(getAdapterPosition()).session;
            // For example, the model "Phone (Android)" gives "Android". A model without both
            // parentheses gives a null OS name.
            String osName = device.model != null && device.model.contains("(")
                    && device.model.contains(")")
                    ? device.model.substring(device.model.indexOf("(") + 1,
                    device.model.indexOf(")"))
                    : null;
            // The OS version is read from the device's extras map under the key "OSV".
            osVersion.setText(String.format(Locale.getDefault(),
                    context.getString(R.string.setting_active_session_os),
                    osName,
                    sessions.get(getAdapterPosition()).session.extras.get("OSV")));

            // The manufacturer and model name are joined with a space, and a null part is skipped.
            // If both are null, the name is empty.
            StringBuilder deviceManufacturerName = new StringBuilder("");
            if (sessions.get(getAdapterPosition()).session.getManufacturer() != null) {
                deviceManufacturerName.append(sessions.get(getAdapterPosition()).session.getManufacturer());
                deviceManufacturerName.append(" ");
            }
            if (sessions.get(getAdapterPosition()).session.getModelName() != null)
                deviceManufacturerName.append(sessions.get(getAdapterPosition()).session.getModelName());
            deviceName.setText(deviceManufacturerName.toString());

            DeviceInfo session = sessions.get(getAdapterPosition()).session;
            // When flag is set the row shows the Online string. Otherwise the last-seen text is
            // built from the timestamp and the start time.
            lastActivity.setText(session.flag
                    ? context.getResources().getString(R.string.Online)
                    : TimeFormatter.formatLastSeen(context, session.timestamp, session.startTime));

            // The divider is hidden for the current device at position 1 and for the first other
            // device at position 3, and shown from position 4 on.
            if (getAdapterPosition() > 2)
                divider.setVisibility(View.VISIBLE);
            else
                divider.setVisibility(View.GONE);
        }

        @Override
        public final boolean onLongClick(View view) {
            // The position is captured now and used later when the dialog button is pressed.
            final int position = this.getAdapterPosition();

            // Positions 0 and 1 are the current-session header and the current device, so they
            // cannot be ended.
            if (position < 2)
                return false;

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo);

            builder.setMessage(R.string.setting_dialog_terminate_session_message);
            builder.setPositiveButton(R.string.group_terminate, new DialogInterface.OnClickListener() {
                @Override public final void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        // The second argument is the device's type field, which terminateSession
                        // passes on to revokeApp.
                        listener.terminateSession(position, sessions.get(position).session.type);
                    }
                }
            });
            builder.setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener() {
                @Override public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();

            // Returns false even after showing the dialog, so the long press is not marked as
            // consumed.
            return false;
        }
    }

    private final class FooterViewHolder extends SessionRowViewHolder {
        FooterViewHolder(View view) {
            super(view);

            // A tap anywhere on the footer row asks to end all other sessions. The footer has no
            // data, so bind is empty.
            view.setOnClickListener(new View.OnClickListener() {
                @Override public final void onClick(View view) {
                    if (listener != null)
                        listener.onTerminateAll();
                }
            });
        }

        @Override final void bind() {}
    }

    public interface OnSessionActionListener {
        void terminateSession(int position, int sessionType);

        void onTerminateAll();
    }
}
