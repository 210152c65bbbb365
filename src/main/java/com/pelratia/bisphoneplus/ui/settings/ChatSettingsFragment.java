/*
 * Runs the chat settings screen: message text size, clearing the cache and opening the background
 * picker. Text size is edited in place through a ValuePicker dialog and stored as the SETTING int
 * "textSize". The cache and background rows are forwarded to the parent fragment through
 * ChatSettingsListener, which onAttach requires the parent to implement. The listener is set in
 * onAttach and onViewCreated and cleared in onDestroyView, so click handling checks it for null.
 */
package com.pelratia.bisphoneplus.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.pelratia.bisphoneplus.ui.component.ValuePicker;

public final class ChatSettingsFragment extends AdjustTrackedFragment implements View.OnClickListener {

    private ChatSettingsListener listener;

    /**
     * Shows the stored size and is updated after the picker's OK.
     */
    TextView sizeText;

    @Override
    public void onResume() {
        super.onResume();

        if (getParentFragment() instanceof SettingMainFragment) {
            ((SettingMainFragment) getParentFragment()).toolbar.setTitle(R.string.setting_chat_settings);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 14 is the default when "textSize" was never stored, the same default onClick uses.
        int textSize = PreferenceScope.SETTING.getInt("textSize", 14);

        view.findViewById(R.id.fragment_chat_settings_cache_relative).setOnClickListener(this);
        view.findViewById(R.id.fragment_chat_settings_text_size_relative).setOnClickListener(this);
        view.findViewById(R.id.fragment_chat_settings_background_relative).setOnClickListener(this);

        sizeText = (TextView) view.findViewById(R.id.fragment_chat_settings_text_size_textView);
        sizeText.setText(String.valueOf(textSize));

        // Set again here because onDestroyView nulls it, and a recreated view does not pass
        // through onAttach again.
        listener = (ChatSettingsListener) getParentFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching fails unless E implements ChatSettingsListener, so listener is set from here,
        // and again in onViewCreated, until onDestroyView.
        if (!(getParentFragment() instanceof ChatSettingsListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        listener = (ChatSettingsListener) getParentFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, cache and background clicks are ignored until onViewCreated sets the
        // listener again.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        switch (id) {
            case R.id.fragment_chat_settings_text_size_relative:
                // The picker allows 12 to 30 and starts at the stored size, or 14 if none is
                // stored.
                final ValuePicker.Builder builder = new ValuePicker.Builder(getActivity());
                builder.minValue = 12;
                builder.maxValue = 30;
                builder.currentValue = PreferenceScope.SETTING.getInt("textSize", 14);
                // opaque white (0xFFFFFFFF)
                builder.backgroundColor = Color.WHITE;
                builder.buttonColor = ContextCompat.getColor(Main.appContext, R.color.blue_gray_300);
                builder.textColor = ContextCompat.getColor(Main.appContext, R.color.blue_gray_900);
                builder.itemSize = 20.0F;
                builder.showLabel = false;
                builder.enabled = true;
                final ValuePicker picker = new ValuePicker(builder);

                // The size is stored only on OK. Dismissing the dialog leaves both the preference
                // and the label unchanged.
                new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo)
                        .setTitle(getString(R.string.setting_message_text_size))
                        .setView(picker)
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // For example, with the picker at 18, OK stores 18 and the label
                                // shows "18". Both lines read the same picker value.
                                PreferenceScope.SETTING.putInt("textSize", picker.getValue());
                                sizeText.setText(String.valueOf(picker.getValue()));
                            }
                        }).show();
                break;
            case R.id.fragment_chat_settings_cache_relative:
                if (listener != null) listener.onClearCacheRequested();

                break;

            case R.id.fragment_chat_settings_background_relative:
                if (listener != null) listener.onBackgroundRequested();

                break;
        }
    }

    /**
     * The parent fragment implements this and receives the background and cache row taps.
     */
    public interface ChatSettingsListener {
        void onBackgroundRequested();
        void onClearCacheRequested();
    }
}
