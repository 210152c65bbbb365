/*
 * Shows a web page inside a dialog fragment, with a toolbar for going back and support for playing
 * embedded video fullscreen. The URL and title travel through the arguments set in newInstance,
 * are read back in onCreate, and are applied in onViewCreated, where the web view, its chrome
 * client and its link client are wired together. The chrome client switches between the normal
 * layout and a video layout and reports each switch through a listener that changes the host
 * activity's window flags. Web view history survives recreation by being saved into the instance
 * state bundle and restored instead of reloading the URL.
 */
package com.pelratia.bisphoneplus.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.component.VideoChromeClient;
import com.pelratia.bisphoneplus.ui.component.VideoEnabledWebView;

public final class WebViewFragment extends BaseDialogFragment {
    private String url;
    private String title;

    /**
     * Set in onViewCreated; the toolbar listener and onSaveInstanceState read them, so they are
     * only usable once the view exists.
     */
    VideoEnabledWebView webView;
    VideoChromeClient chromeClient;
    View nonVideoLayout;
    ViewGroup videoLayout;
    View loadingView;

    public static WebViewFragment newInstance(final String url, final String title) {
        final WebViewFragment webViewFragment = new WebViewFragment();

        // With a null URL no arguments are attached at all, so the title is dropped too and both
        // fields stay null after onCreate.
        if (url != null) {
            final Bundle args = new Bundle();
            args.putString("webViewFragmentKeyURL", url);

            args.putString("webViewFragmentKeyTitle", title);

            webViewFragment.setArguments(args);
        }

        return webViewFragment;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("webViewFragmentKeyURL")) {
                url = arguments.getString("webViewFragmentKeyURL");
            }
            if (arguments.containsKey("webViewFragmentKeyTitle")) {
                title = arguments.getString("webViewFragmentKeyTitle");
            }
        }
    }


    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }


    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = (VideoEnabledWebView) view.findViewById(R.id.webView);

        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setTitle(title);
        // The listener reads chromeClient, which is assigned further down this method; this works
        // because clicks can only arrive after onViewCreated has returned.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Leaving fullscreen video takes precedence over navigating back
                if (chromeClient.isVideoFullscreen) {
                    chromeClient.onHideCustomView();
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        dismiss();
                    }
                }
            }
        });

        nonVideoLayout = view.findViewById(R.id.nonVideoLayout);
        videoLayout = (ViewGroup) view.findViewById(R.id.videoLayout);

        loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        // The empty onProgressChanged override replaces the superclass handling, so page load
        // progress has no visible effect here.
        chromeClient = new VideoChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        };
        chromeClient.fullscreenListener = new VideoChromeClient.FullscreenListener() {
            @Override
            public final void onToggledFullscreen(final boolean fullscreen) {
                // Setting uses OR so the window's other flags are kept, and clearing uses AND with
                // the complement so only these two bits are removed.
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    // System UI visibility flags exist only from API 14, so older devices get only
                    // the window flag changes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }


                }
            }
        };

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new LinkClient());

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Lets embedded video start without a tap; the setting exists only from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        // After recreation the saved history and current page are restored, since loading the
        // start URL again would reset back navigation.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(url);
        }
    }


    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the back-forward list so the restoreState branch in onViewCreated can rebuild it.
        webView.saveState(outState);
    }


    // Loads http(s) links in place and hands every other scheme to the system
    private final class LinkClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the web view load http and https URLs itself.
            if (URLUtil.isNetworkUrl(url)) {
                return false;
            } else {
                // Other schemes such as mailto or tel go to whichever app handles the view intent;
                // true is returned even when none exists, so the web view never tries to load
                // them.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this scheme
                }
                return true;
            }
        }
    }
}
