/*
 * Dialog screen for call settings: it shows the user's call credit, lets the user toggle a Wi-Fi
 * calling switch, and opens the tariffs and buy-credit web pages in an external viewer. The
 * fragment is subscribed to the default EventBus from onCreate to onDestroy. onViewCreated routes
 * the row clicks to the shared onClick and asks WalletFetcher for the balance. The balance returns
 * as an IntegerHolder event on a background thread, and onWalletReceivedEvent posts to the main
 * handler before writing it into creditText.
 */
package com.pelratia.bisphoneplus.ui.call;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.IntegerHolder;
import com.pelratia.bisphoneplus.messaging.WalletFetcher;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class CallSettingsFragment extends BaseDialogFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering in onCreate rather than onViewCreated means events can be delivered for the
        // whole fragment lifetime, including before the views exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_call_setting, container, false);
    }

    private TextView creditText;
    private SwitchCompat wifiCallingSwitch;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // creditText and wifiCallingSwitch are assigned only inside this block and stay null when
        // there is no view.
        if (getView() != null) {

            Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            toolbar.setTitle("");
            toolbar.setNavigationIcon(R.drawable.ic_nav_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallSettingsFragment.this.dismiss();
                }
            });

            // All three clickable rows share this fragment's onClick, which branches on the view
            // id.
            view.findViewById(R.id.row_group_profile_view_all_member_main).setOnClickListener(this);

            view.findViewById(R.id.call_setting_wifi_calling_main).setOnClickListener(this);

            wifiCallingSwitch = (SwitchCompat) view.findViewById(R.id.call_setting_wifi_calling_switch);

            creditText = (TextView) view.findViewById(R.id.call_setting_credit);

            view.findViewById(R.id.call_setting_buy_credit).setOnClickListener(this);
        }

        // Runs whether or not there is a view. The balance arrives later as an IntegerHolder event.
        WalletFetcher.getInstance().fetchWallet();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();

        if (viewId == R.id.row_group_profile_view_all_member_main) {

            Uri uri = Uri.parse("https://vendor.example/fa/page/tariffs");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // resolveActivity returns null when no installed app can handle the VIEW intent;
            // skipping startActivity then avoids an ActivityNotFoundException, and the tap does
            // nothing.
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                startActivity(intent);
            }

        } else if (viewId == R.id.call_setting_wifi_calling_main) {

            // A tap anywhere on the row flips the switch, so the whole row works as its touch
            // target.
            if(wifiCallingSwitch.isChecked()) {

                wifiCallingSwitch.setChecked(false);
            }
            else {

                wifiCallingSwitch.setChecked(true);
            }

        } else if (viewId == R.id.call_setting_buy_credit) {

            Uri uri = Uri.parse("https://vendor.example/fa/buycredit");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                startActivity(intent);
            }

        }

    }

    /**
     * ASYNC mode delivers on a background thread, so any UI work here must be posted to the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onWalletReceivedEvent(final IntegerHolder event) {

        // A null number leaves the credit text as it was.
        if(event.number == null) return;

        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {

                // Guards against the fragment being detached between posting and running, for
                // example when the dialog is dismissed while the fetch is still in flight.
                if(!isAdded()) return;

                // "%s" formats the number through its toString, so a balance of 1500 shows as
                // "1500".
                creditText.setText(String.format("%s", event.number));
            }
        });

    }

}
