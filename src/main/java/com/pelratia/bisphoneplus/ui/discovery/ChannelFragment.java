/*
 * Shows one featured channel as a card page in a horizontal pager. newInstance stores the channel
 * in the arguments, onCreate restores it, and onViewCreated fills the card with name, category,
 * follower line and cover. The follower line depends on BoardManager: a channel the user is
 * joining reads as following in green, and any other shows a formatted follower count. Taps
 * rebuild the channel as a CategoryPage and hand it to the parent fragment, which onAttach picks
 * up when it implements ChannelClickListener.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.CategoryPage;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.model.discovery.ChannelSubInfoModel;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.pelratia.bisphoneplus.util.AppUtils;

import java.util.Locale;

public final class ChannelFragment extends AdjustTrackedFragment implements View.OnClickListener {

    private CardView card;
    private TextView title;
    private TextView category;
    private TextView followerCount;

    /**
     * Null when built without data; the card then keeps the layout defaults and ignores taps.
     */
    private ChannelSubInfoModel channel;
    private ImageView gradient;
    private ChannelClickListener listener;

    public interface ChannelClickListener {
        void onChannelClick(CategoryPage channel);
    }

    public static ChannelFragment newInstance(ChannelSubInfoModel viewData) {
        ChannelFragment fragment = new ChannelFragment();
        if (viewData != null) {
            Bundle args = new Bundle();
            // Read back under the same key in onCreate; the arguments, unlike fields, are kept
            // when the system re-creates the fragment.
            args.putParcelable("disco_featured_view_data_key", viewData);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("disco_featured_view_data_key")) {
            channel = getArguments().getParcelable("disco_featured_view_data_key");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.row_channel_discovery_featured, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        card = view.findViewById(R.id.discovery_featured_main);
        card.setOnClickListener(this);

        title = view.findViewById(R.id.discovery_featured_header);
        category = view.findViewById(R.id.discovery_featured_category);
        followerCount = view.findViewById(R.id.discovery_featured_follower_count);
        gradient = view.findViewById(R.id.discovery_featured_gradient);
        if (channel != null) {

            // Half of the smaller screen side after two 16dp margins. For example, 720 px with
            // 16dp = 32 px gives (720 - 64) / 2 = 328, and the gradient gets (328 / 5) * 3 = 65 *
            // 3 = 195 px.
            int cardHeight = (AppUtils.getMinScreenDimension() - (int) AppUtils.dpToPx(16) * 2) / 2;
            FrameLayout.LayoutParams gradientLayout = (FrameLayout.LayoutParams) gradient.getLayoutParams();
            gradientLayout.height = (cardHeight / 5) * 3;
            gradient.setLayoutParams(gradientLayout);

            title.setText(channel.name);
            category.setText(channel.cat.title);
            // Looks the channel up by its internal id; a missing board and a board that is not
            // joining both fall through to the follower count.
            SubscriberInfo subscriberInfo = BoardManager.getInstance().getBoard(channel.internal);
            if (subscriberInfo != null && subscriberInfo.isJoining()) {
                followerCount.setTextColor(ContextCompat.getColor(Main.appContext, R.color.light_green_500));
                followerCount.setText(getString(R.string.channel_following));
            } else {
                // The raw follower number goes through AppUtils.formatCount before filling the
                // placeholder of the localized follower string.
                followerCount.setText(String.format(Locale.getDefault(), getString(R.string.channel_count_followers), AppUtils.formatCount(channel.followers)));
                followerCount.setTextColor(ContextCompat.getColor(Main.appContext, R.color.white_transparent_80));
            }
            // Same request size as the campaign card: trimmed screen width by 164dp.
            ImageLoader2.getInstance().loadFromStorage(card, channel.cover, AppUtils.getMinScreenDimension() - (int) (AppUtils.dpToPx(16) * 2), (int) AppUtils.dpToPx(164));

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the parent fragment implements ChannelClickListener; otherwise taps are
        // ignored.
        if (getParentFragment() instanceof ChannelClickListener) {
            listener = (ChannelClickListener) getParentFragment();
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null && channel != null) {
            // The listener takes a CategoryPage, so the model's fields are copied into one, with
            // the category passed as its value rather than its title.
            CategoryPage channelCat = new CategoryPage(channel.internal, channel.publicId, channel.name, channel.desc, channel.cat.value, channel.followers, channel.icon, channel.cover, channel.tags);
            listener.onChannelClick(channelCat);
        }
    }
}
