/*
 * Main-thread step that opens a WebViewFragment through the activity's showFragment, preferring
 * the url and title of the returned campaign model.
 */
package com.pelratia.bisphoneplus.ui;

import com.pelratia.bisphoneplus.model.discovery.ActiveCampaignModel;

final class MainActivity$5$1$1 implements Runnable {

    final MainActivity$5$1 parent;
    final ActiveCampaignModel model;

    MainActivity$5$1$1(MainActivity$5$1 mainactivitynamespace2, ActiveCampaignModel activecampaignmodel) {
        parent = mainactivitynamespace2;
        model = activecampaignmodel;
    }

    @Override
    public final void run() {
        if (model != null) {
            WebViewFragment webviewfragment = WebViewFragment.newInstance(model.getUrl(), model.getTitle());
            parent.parent.activity.showFragment(webviewfragment, "");
        } else if (parent.parent.url != null && !parent.parent.url.equals("")) {
            WebViewFragment webviewfragment1 = WebViewFragment.newInstance(parent.parent.url, parent.parent.title);
            parent.parent.activity.showFragment(webviewfragment1, "");
        }
    }
}
