/*
 * Gson fills one provider's id and its list of InternetPackage entries; the list stays null when
 * its key is absent.
 */
package com.pelratia.bisphoneplus.model.topup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ProviderPackages {
    @SerializedName(value = "provider_id")
    @Expose
    public Integer providerId;

    @SerializedName(value = "package_internet")
    @Expose
    public List<InternetPackage> internetPackages = null;
}
