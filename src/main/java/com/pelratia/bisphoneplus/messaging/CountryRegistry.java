/*
 * Builds an in-memory list of countries from parallel string-array resources and looks entries up
 * by code prefix or ISO name. Each lookup scans the list in resource order while holding a fair
 * lock and returns the first match, or null. The singleton builds the list once in its
 * constructor.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.model.ContactInfo;
import com.pelratia.bisphoneplus.model.LooperThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class CountryRegistry{
    /**
     * Fair lock taken by both lookups; the constructor fills the list without it.
     */
    ReentrantLock lock = new ReentrantLock(true);
    public LooperThread countryManager = new LooperThread("countryManager");
    /**
     * Public list in resource order, also scanned by CountrySearchTask without this lock.
     */
    public ArrayList<ContactInfo> countries;
    private static volatile CountryRegistry instance = null;
    /**
     * Holds every code from countryCodeArray; duplicate codes collapse to one entry.
     */
    private Set<String> countryCodes;
    List<String> contentLanguages = Arrays.asList(Main.appContext.getResources().getStringArray(R.array.contentLanguageSorted));


    public static CountryRegistry getInstance(){
        if (instance == null) {
            synchronized (CountryRegistry.class) {
                if (instance == null) {
                    instance = new CountryRegistry();
                }
            }
        }
        return instance;
    }

    public CountryRegistry(){
        countries = new ArrayList<ContactInfo>();
        countryCodes =  new HashSet<String>();
        String[] countryCodeArray = Main.appContext.getResources().getStringArray(R.array.countryCodeArray);
        String[] countryISOLanguageArray = Main.appContext.getResources().getStringArray(R.array.countryISOLanguage);
        String[] countryNameISOArray = Main.appContext.getResources().getStringArray(R.array.countryNameISO);
        String[] countryLanguage = Main.appContext.getResources().getStringArray(R.array.countryLanguage);
        String[] countryName = Main.appContext.getResources().getStringArray(R.array.countryName);



        // The loop length comes from countryCodeArray, so each other array needs at least as many
        // items or this throws ArrayIndexOutOfBoundsException. Item i of every array describes the
        // same country.
        for (int i = 0, countrySize = countryCodeArray.length; i < countrySize; i++) {
            countries.add(new ContactInfo(countryName[i], countryCodeArray[i],
                    countryNameISOArray[i], countryISOLanguageArray[i],countryLanguage[i]));
            countryCodes.add(countryCodeArray[i]);
        }
    }



    /**
     * search countries by prefix of code.
     *
     * @param prefix country code.
     * @return country info.
     */
    public final ContactInfo findByCodePrefix(String prefix) {
        // Null gives null without taking the lock. An empty prefix matches every title, so it
        // returns the first country in the list.
        if (prefix == null) {
            return null;

        }
        lock.lock();
        try {
            for (ContactInfo country : countries) {
                // Case-sensitive prefix match on title; the finally block also releases the lock
                // on this early return.
                if (country.title.startsWith(prefix)) {
                    return country;
                }
            }
        } finally
        {
            lock.unlock();

        }
        return null;
    }


    /**
     * search countries by their ISO country name, ignoring case.
     *
     * @param isoName ISO country name.
     * @return country info.
     */
    public final ContactInfo findByIsoName(String isoName) {
        if (isoName == null) {
            return null;

        }
        lock.lock();
        try {
            for (ContactInfo country : countries) {
                // Both sides are lowercased with the default locale before equals, so "us" and
                // "US" match.
                if (country.subtitle.toLowerCase().equals(isoName.toLowerCase())) {
                    return country;
                }
            }
        } finally
        {
            lock.unlock();

        }
        return null;
    }



}
