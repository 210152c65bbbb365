/*
 * Runnable that filters the registry's countries by a case-insensitive substring of their name and
 * posts the result to the callback on the main handler. A null or empty query posts the registry's
 * own countries list rather than a filtered copy.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public final class CountrySearchTask implements Runnable {
    final CountryRegistry registry;
    final String query;
    final Callback2<List<ContactInfo>> callback;


    public CountrySearchTask(CountryRegistry registry, String query, Callback2<List<ContactInfo>> callback) {
        this.registry = registry;
        this.query = query;
        this.callback = callback;
    }


    @Override
    public final void run() {
        if (query == null || query.length() == 0) {
            Main.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(registry.countries);
                }
            });
            return;
        }

        final List<ContactInfo> matches = new ArrayList<>();
        // The list is read without the registry's lock, and matches keep registry order. For
        // example, the query "AN" matches any name whose lowercase form contains "an".
        for (ContactInfo country : registry.countries) {
            if (country.name.toLowerCase().contains(query.toLowerCase())) {
                matches.add(country);
            }
        }

        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(matches);
            }
        });

    }


}
