/*
 * Swaps a WebView's page layout for its fullscreen video and back. onShowCustomView and
 * onHideCustomView share isVideoFullscreen, videoView and videoViewCallback: the first fills them
 * and adds the view to videoLayout, the second removes the view, returns it to the WebView through
 * the saved callback and clears them. Shows and hides must alternate; a repeated hide is ignored,
 * and a repeated show is handed straight back to the WebView.
 */
package com.pelratia.bisphoneplus.ui.component;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's fullscreen video: the video view the WebView hands over is put into
 * videoLayout while the normal layout is hidden, and fullscreenListener is told on both changes.
 * loadingView is shown while the video buffers.
 */
public class VideoChromeClient extends WebChromeClient {
    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    private final VideoEnabledWebView webView;
    /**
     * The view and callback of the current fullscreen video, null before the first show and after
     * each hide.
     */
    private View videoView;
    private CustomViewCallback videoViewCallback;
    public boolean isVideoFullscreen;
    public FullscreenListener fullscreenListener;

    public VideoChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (isVideoFullscreen) {
            // A second show while a video is already fullscreen is refused by telling the WebView
            // at once that its new view is hidden, so the first video keeps videoLayout.
            callback.onCustomViewHidden();
            return;
        }
        videoView = view;
        videoViewCallback = callback;
        isVideoFullscreen = true;
        nonVideoLayout.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (fullscreenListener != null) {
            fullscreenListener.onToggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (!isVideoFullscreen) {
            return;
        }
        isVideoFullscreen = false;
        videoLayout.setVisibility(View.INVISIBLE);
        // The view is taken out of videoLayout before the callback runs, so videoLayout no longer
        // holds it when the WebView is told.
        videoLayout.removeView(videoView);
        nonVideoLayout.setVisibility(View.VISIBLE);
        if (videoViewCallback != null) {
            videoViewCallback.onCustomViewHidden();
        }
        videoView = null;
        videoViewCallback = null;
        if (fullscreenListener != null) {
            fullscreenListener.onToggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Without a loading view of its own, the platform's default progress view is used.
        if (loadingView == null) {
            return super.getVideoLoadingProgressView();
        }
        loadingView.setVisibility(View.VISIBLE);
        return loadingView;
    }

    public interface FullscreenListener {
        void onToggledFullscreen(boolean fullscreen);
    }
}
