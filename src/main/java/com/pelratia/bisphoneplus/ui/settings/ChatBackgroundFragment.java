/*
 * Lets the user preview and then save a chat background inside SettingMainFragment, using that
 * parent's toolbar. onViewCreated builds a fixed list of four drawables and adds a done item to
 * the toolbar. It paints the root layout with the pending or stored background and fills a
 * horizontal RecyclerView with a BackgroundAdapter that calls back onBackgroundSelected. A tap
 * only previews and records the name. Done writes the name to the SETTING preference
 * "backgroundName", calls Main.loadBackground and pops this fragment. The pending name survives
 * recreation through the instance-state bundle.
 */
package com.pelratia.bisphoneplus.ui.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.util.FitBitmapDrawable;
import com.pelratia.bisphoneplus.util.persiancalendar.ViewBackgroundUtils;

import java.util.ArrayList;
import java.util.List;

public final class ChatBackgroundFragment extends AdjustTrackedFragment implements BackgroundAdapter.OnBackgroundSelectedListener {

    /**
     * Bundle key for the pending selectedBackgroundName.
     */
    private final String drawableNameKey = "drawableName";
    private Toolbar toolbar;
    private RelativeLayout rootLayout;
    /**
     * Stays null until a tap or a restored bundle sets it. While it is null, done does nothing and
     * the stored preference is shown instead.
     */
    String selectedBackgroundName;
    private List<ChatBackground> backgrounds;

    @Override
    public void onResume() {
        super.onResume();

        // The toolbar belongs to the parent and its title is set by sibling screens too, so the
        // title is set again on every resume.
        if (getParentFragment() instanceof SettingMainFragment) {
            ((SettingMainFragment) getParentFragment()).toolbar.setTitle(R.string.setting_chat_background);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_background, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each name equals its drawable's resource entry name. The getIdentifier lookup below
        // depends on this to turn a stored name back into an id.
        backgrounds = new ArrayList<>();
        backgrounds.add(new ChatBackground(R.drawable.chat_back_1, "chat_back_1"));
        backgrounds.add(new ChatBackground(R.drawable.chat_back_2, "chat_back_2"));
        backgrounds.add(new ChatBackground(R.drawable.chat_back_3, "chat_back_3"));
        backgrounds.add(new ChatBackground(R.drawable.chat_back_4, "chat_back_4"));

        if (savedInstanceState != null) {
            this.selectedBackgroundName = savedInstanceState.getString(drawableNameKey);
        }

        // The parent is cast without a check, so this fragment must sit under SettingMainFragment.
        // The shared menu is cleared before the done menu is inflated so items from other screens
        // don't remain.
        toolbar = ((SettingMainFragment) getParentFragment()).toolbar;
        toolbar.setTitle(getString(R.string.setting_chat_background));
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.profile_info_action_bar_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.profile_info_menu_done) {
                    // Done only saves once a background has been tapped or restored. The
                    // preference write comes before Main.loadBackground, and the pop comes last.
                    if (selectedBackgroundName != null) {
                        PreferenceScope.SETTING.putString("backgroundName", selectedBackgroundName);
                        Main.loadBackground();
                        getFragmentManager().popBackStack();
                    }
                }
                // Returning false reports the click as not consumed, including after done.
                return false;
            }
        });

        rootLayout = (RelativeLayout) view.findViewById(R.id.fragment_chat_background_rootView);
        // The pending choice wins, then the stored preference, then "chat_back_2". For example,
        // with nothing tapped and no stored value, "chat_back_2" is resolved and shown.
        String backgroundName = selectedBackgroundName != null ? selectedBackgroundName : PreferenceScope.SETTING.getString("backgroundName", "chat_back_2");
        // Resolves the name to an id within the app package's drawable resources.
        int resource = Main.appContext.getResources().getIdentifier(backgroundName, "drawable", Main.appContext.getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(Main.appContext.getResources(), resource);
        // The first paint wraps the decoded bitmap in FitBitmapDrawable. Later previews in
        // onBackgroundSelected set the plain drawable from ContextCompat instead.
        ViewBackgroundUtils.setBackground(rootLayout, new FitBitmapDrawable(Main.appContext.getResources(), bitmap, "ChatBackgroundFragment"));

        BackgroundAdapter backgroundAdapter = new BackgroundAdapter(getActivity(), backgrounds, this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.fragment_chat_background_recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The RecyclerView's own size does not depend on the adapter's contents.
        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(backgroundAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // This can store null when nothing was picked, and restoring it gives null again, so the
        // preference is shown.
        outState.putString(drawableNameKey, selectedBackgroundName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes this screen's done item from the parent's shared toolbar once the view is gone.
        toolbar.getMenu().clear();
    }

    @Override
    public void onBackgroundSelected(ChatBackground background) {
        // Only the pending name and the preview change here. The preference stays untouched until
        // done is pressed.
        this.selectedBackgroundName = background.name;

        Drawable drawable= ContextCompat.getDrawable(Main.appContext, background.resId);
        ViewBackgroundUtils.setBackground(rootLayout, drawable);
    }

    /**
     * Pairs a drawable id with its resource name. The name is the value that gets persisted.
     */
    static final class ChatBackground {

        String name;
        int resId;
        ChatBackground(int resId, String name) {
            this.resId = resId;
            this.name = name;
        }
    }
}
