/*
 * Drives the discovery screen's RecyclerView. Each DiscoveryItemsModel carries a type that picks a
 * row holder: header, horizontal channel row, single featured channel, pager of featured channels,
 * pager of campaigns, or category tile. onBindViewHolder only calls the holder's bind, which reads
 * its own row from items by adapter position, so setItems must run before rows appear. Taps go out
 * through the DiscoveryListener field, which is checked for null on each tap. Each of the two
 * pager rows runs a Timer that turns the page, stops itself when the pager leaves the window, and
 * is restarted through onViewAttachedToWindow.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.CategoryPage;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.model.discovery.ChannelCatInfoModel;
import com.pelratia.bisphoneplus.model.discovery.ChannelSubInfoModel;
import com.pelratia.bisphoneplus.model.discovery.DiscoveryItemsModel;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public final class DiscoveryAdapter extends RecyclerView.Adapter {
    /**
     * Handed unchanged to onHeaderClick on every header tap.
     */
    private String sourceName;
    private List<DiscoveryItemsModel> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Given to each pager adapter, which adds and removes the page fragments through it.
     */
    private FragmentManager fragmentManager;
    /**
     * Set by the owner after construction; while it is null, every tap in every row is ignored.
     */
    DiscoveryListener listener;


    interface DiscoveryListener {
        void onChannelSelected(ChannelCatInfoModel channel);
        void onHeaderClick(int headerKey, String sourceName);
        void onChannelClick(CategoryPage channel);
    }

    @Override
    public final int getItemViewType(int position) {
        // The stored type is used directly as the view type, so it must match a case in
        // onCreateViewHolder; any other value falls back to a header row.
        return items.get(position).type;
    }

    final void setItems(List<DiscoveryItemsModel> items) {
        this.items = items;
        // Keeps the list by reference and redraws every row; later changes to the same list show
        // only after another notify.
        notifyDataSetChanged();
    }

    DiscoveryAdapter(Context context, FragmentManager fragmentManager, String sourceName) {
        this.context = context;
        this.sourceName = sourceName;
        this.fragmentManager = fragmentManager;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 4 and 5 share one layout and differ only in which pager adapter their bind
        // installs.
        switch (viewType) {
            case 1:
                return new HeaderHolder(inflater.inflate(R.layout.row_channel_discovery_header, parent, false));
            case 2:
                return new ChannelRowHolder(inflater.inflate(R.layout.row_channel_discovery_scrolled_row, parent, false));
            case 3:
                return new FeaturedChannelHolder(inflater.inflate(R.layout.row_channel_discovery_featured, parent, false));
            case 4:
                return new FeaturedChannelsHolder(inflater.inflate(R.layout.row_channel_discovery_featured_scrolled, parent, false));
            case 5:
                return new FeaturedCampaignsHolder(inflater.inflate(R.layout.row_channel_discovery_featured_scrolled, parent, false));
            case 6:
                return new CategoryHolder(inflater.inflate(R.layout.row_channel_discovery_categories, parent, false));
            default:
                return new HeaderHolder(inflater.inflate(R.layout.row_channel_discovery_header, parent, false));
        }
    }

    /**
     * Every holder built in onCreateViewHolder extends DiscoveryViewHolder, so the cast holds; the
     * holder finds its row through getAdapterPosition, not through the position passed here.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((DiscoveryViewHolder) holder).bind();
    }

    /**
     * A pager row whose timer stopped while it was off the window is bound again, so its
     * auto-scroll starts again when it returns.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The timer is null only before the first bind or after the posted task found the pager
        // off the window and cleared it. A running timer is left alone, so attaching again does
        // not start a second one.
        if ((holder instanceof FeaturedChannelsHolder && ((FeaturedChannelsHolder) holder).autoScrollTimer == null)
                || (holder instanceof FeaturedCampaignsHolder && ((FeaturedCampaignsHolder) holder).autoScrollTimer == null)) {
            ((DiscoveryViewHolder) holder).bind();
        }
    }

    /**
     * bind takes no argument; each subclass looks up its own row in items.
     */
    abstract class DiscoveryViewHolder extends RecyclerView.ViewHolder {
        DiscoveryViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind();
    }

    /**
     * Hosts a nested horizontal list of channel tiles and passes a tile tap on to the outer
     * listener.
     */
    final class ChannelRowHolder extends DiscoveryViewHolder implements DiscoveryChannelAdapter.ChannelClickListener {
        DiscoveryChannelAdapter adapter;
        RecyclerView recyclerView;

        ChannelRowHolder(View v) {
            super(v);
            recyclerView = v.findViewById(R.id.row_discovery_recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            // A fixed size lets the nested list skip re-measuring itself when its contents change.
            recyclerView.setHasFixedSize(true);
            adapter = new DiscoveryChannelAdapter(context);
            adapter.channelClickListener = this;
            recyclerView.setAdapter(adapter);
        }

        @Override
        final void bind() {
            // Hands the row's list to the nested adapter by reference and redraws it; the same
            // nested adapter is reused when the holder is recycled.
            adapter.channels = items.get(getAdapterPosition()).channelInfoModelList.list;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onChannelClicked(CategoryPage channel) {
            if (listener != null) {
                listener.onChannelClick(channel);
            }
        }
    }

    private final class HeaderHolder extends DiscoveryViewHolder implements View.OnClickListener {
        TextView title;
        TextView hasMore;

        HeaderHolder(View view) {
            super(view);
            title = view.findViewById(R.id.header_discovery_title);
            hasMore = view.findViewById(R.id.header_discovery_has_more);
            hasMore.setOnClickListener(this);
        }

        @Override
        final void bind() {
            title.setText(items.get(getAdapterPosition()).headerName);
            // Without a header action, the more label is hidden but keeps its space, and its click
            // listener stays attached.
            if (items.get(getAdapterPosition()).headerAction != null) {
                hasMore.setVisibility(View.VISIBLE);
                hasMore.setText(items.get(getAdapterPosition()).headerAction);
            } else {
                hasMore.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The position check covers a tap that lands while the row is being removed; a
            // headerKey of -1 marks a header with nothing to open.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION && items.get(getAdapterPosition()).headerKey != -1) {
                listener.onHeaderClick(items.get(getAdapterPosition()).headerKey, sourceName);
            }
        }
    }

    private final class FeaturedChannelHolder extends DiscoveryViewHolder implements View.OnClickListener {
        CardView card;
        TextView followerCount;
        TextView header;
        TextView category;
        ImageView gradient;

        FeaturedChannelHolder(View view) {
            super(view);
            card = view.findViewById(R.id.discovery_featured_main);
            header = view.findViewById(R.id.discovery_featured_header);
            category = view.findViewById(R.id.discovery_featured_category);
            followerCount = view.findViewById(R.id.discovery_featured_follower_count);
            gradient = view.findViewById(R.id.discovery_featured_gradient);

            view.setOnClickListener(this);
        }

        @Override
        final void bind() {
            ChannelSubInfoModel data = items.get(getAdapterPosition()).channelSubInfoModel;
            int screenWidth = AppUtils.getMinScreenDimension() - (int) AppUtils.dpToPx(16) * 2;
            int containerHeight = screenWidth / 2;
            // The card's params are cast to RecyclerView.LayoutParams, so the card must be the
            // root of the row layout. Its height becomes half the trimmed width, e.g. (1080 - 96)
            // / 2 = 492 px, and the gradient becomes (492 / 5) * 3 = 294 px.
            RecyclerView.LayoutParams cardLayout = (RecyclerView.LayoutParams) card.getLayoutParams();
            cardLayout.height = containerHeight;
            card.setLayoutParams(cardLayout);

            FrameLayout.LayoutParams gradientLayout = (FrameLayout.LayoutParams) gradient.getLayoutParams();
            gradientLayout.height = (containerHeight / 5) * 3;
            gradient.setLayoutParams(gradientLayout);

            header.setText(data.name);
            category.setText(data.cat.title);
            // Same rule as the channel pager page: a channel being joined shows the following
            // label in green, and otherwise the formatted follower count in translucent white.
            SubscriberInfo subscriberInfo = BoardManager.getInstance().getBoard(data.internal);
            if (subscriberInfo != null && subscriberInfo.isJoining()) {
                followerCount.setTextColor(ContextCompat.getColor(Main.appContext, R.color.light_green_500));
                followerCount.setText(context.getString(R.string.channel_following));
            } else {
                followerCount.setText(String.format(Locale.getDefault(), context.getString(R.string.channel_count_followers), AppUtils.formatCount(data.followers)));
                followerCount.setTextColor(ContextCompat.getColor(Main.appContext, R.color.white_transparent_80));
            }
            ImageLoader2.getInstance().loadFromStorage(card, data.cover, AppUtils.getMinScreenDimension() - (int) (AppUtils.dpToPx(16) * 2), (int) AppUtils.dpToPx(164));
        }

        @Override
        public void onClick(View v) {
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                ChannelSubInfoModel model = items.get(getAdapterPosition()).channelSubInfoModel;
                // The listener receives a CategoryPage, so the model's fields are copied in, with
                // the category passed as its value.
                CategoryPage channel = new CategoryPage(model.internal,
                        model.publicId,
                        model.name,
                        model.desc,
                        model.cat.value,
                        model.followers,
                        model.icon,
                        model.cover,
                        model.tags);
                listener.onChannelClick(channel);
            }
        }
    }

    private final class CategoryHolder extends DiscoveryViewHolder implements View.OnClickListener {

        TextView title;
        CardView card;

        CategoryHolder(View view) {
            super(view);
            card = view.findViewById(R.id.row_category_card_view);
            title = view.findViewById(R.id.row_category_title);
            view.setOnClickListener(this);
        }

        @Override
        final void bind() {
            title.setText(items.get(getAdapterPosition()).channelCatInfoModel.title);
        }

        @Override
        public void onClick(View v) {
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The whole category model goes out here, unlike channel taps, which send a
                // CategoryPage.
                listener.onChannelSelected(items.get(getAdapterPosition()).channelCatInfoModel);
            }
        }
    }

    private final class FeaturedChannelsHolder extends DiscoveryViewHolder {
        ViewPager pager;
        ChannelPagerAdapter pagerAdapter;
        /**
         * Null until the first bind, and again after the posted task finds the pager off the
         * window; onViewAttachedToWindow binds again whenever it is null.
         */
        Timer autoScrollTimer;

        FeaturedChannelsHolder(View view) {
            super(view);
            pager = view.findViewById(R.id.discovery_featured_scrolled_row_view_pager);
        }

        @Override
        final void bind() {
            // bind also runs from onViewAttachedToWindow, where the position can be NO_POSITION
            // (-1) or past the end of a replaced list; such calls return without touching the
            // pager.
            if (getAdapterPosition() < 0 || items == null || getAdapterPosition() >= items.size()) {
                return;
            }
            int containerHeight = (AppUtils.getMinScreenDimension() - ((int) AppUtils.dpToPx(16)) * 2) / 2;
            LinearLayout.LayoutParams pagerLayout = (LinearLayout.LayoutParams) pager.getLayoutParams();
            pagerLayout.height = containerHeight;
            pager.setLayoutParams(pagerLayout);

            // A new pager adapter is made on every bind, replacing the pages with the current
            // row's list.
            pagerAdapter = new ChannelPagerAdapter(fragmentManager, items.get(getAdapterPosition()).channelSubInfoFeaturedModels);
            pager.setAdapter(pagerAdapter);
            // The null check keeps one timer per holder however often bind runs.
            if (autoScrollTimer == null) {
                // The first tick comes 100 ms after scheduling and then one every 5000 ms. Timer
                // tasks run on the timer's own thread, so each tick only posts the page change to
                // Main.mainHandler, where the views are touched.
                autoScrollTimer = new Timer();
                // Advances the pager on the main thread every five seconds, wrapping to the first page.
                autoScrollTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Main.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewCompat.isAttachedToWindow(pager)) {
                                    // With three pages the order runs 0, 1, 2, 0; with no pages, 0
                                    // < -1 fails and the pager is asked for page 0.
                                    int currentPage = pager.getCurrentItem();
                                    // The wrap point is taken from the pager adapter's page
                                    // count.
                                    if (currentPage < pager.getAdapter().getCount() - 1) {
                                        currentPage++;
                                    } else {
                                        currentPage = 0;
                                    }
                                    pager.setCurrentItem(currentPage, true);
                                } else if (autoScrollTimer != null) {
                                    // Cancelling stops further ticks, and clearing the field lets
                                    // a later attach start a fresh timer through bind.
                                    autoScrollTimer.cancel();
                                    autoScrollTimer = null;
                                }
                            }
                        });
                    }
                }, 100, 5000);
            }
        }
    }

    /**
     * Same pager-and-timer scheme as FeaturedChannelsHolder, but its pages are campaign cards
     * built from activeCampaignModels.
     */
    private final class FeaturedCampaignsHolder extends DiscoveryViewHolder {
        ViewPager pager;
        CampaignPagerAdapter pagerAdapter;
        Timer autoScrollTimer;

        FeaturedCampaignsHolder(View view) {
            super(view);
            pager = view.findViewById(R.id.discovery_featured_scrolled_row_view_pager);
        }

        @Override
        final void bind() {
           // Out-of-range positions, as can happen on a re-attach after the list changed, return
           // without touching the pager.
           if (getAdapterPosition() < 0 || items == null || getAdapterPosition() >= items.size()) {
                return;
            }
            int containerHeight = (AppUtils.getMinScreenDimension() - ((int) AppUtils.dpToPx(16)) * 2) / 2;
            LinearLayout.LayoutParams pagerLayout = (LinearLayout.LayoutParams) pager.getLayoutParams();
            pagerLayout.height = containerHeight;
            pager.setLayoutParams(pagerLayout);

            // Rebuilt on every bind, so the pager always shows the current row's campaign list.
            pagerAdapter = new CampaignPagerAdapter(fragmentManager, items.get(getAdapterPosition()).activeCampaignModels);
            pager.setAdapter(pagerAdapter);
            // Only one timer per holder is created, however often bind is called.
            if (autoScrollTimer == null) {
                autoScrollTimer = new Timer();
                // Advances the pager on the main thread every five seconds, wrapping to the first page.
                autoScrollTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Main.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The pager is turned only while attached; once it is off the
                                // window, the timer cancels itself and is cleared so the next
                                // attach can restart it.
                                if (ViewCompat.isAttachedToWindow(pager)) {
                                    int currentPage = pager.getCurrentItem();
                                    // Wraps on the adapter's page count: with four pages, page 3
                                    // goes back to 0.
                                    if (currentPage < pager.getAdapter().getCount() - 1) {
                                        currentPage++;
                                    } else {
                                        currentPage = 0;
                                    }
                                    pager.setCurrentItem(currentPage, true);
                                } else if (autoScrollTimer != null) {
                                    autoScrollTimer.cancel();
                                    autoScrollTimer = null;
                                }
                            }
                        });
                    }
                }, 100, 5000);
            }
        }
    }
}
