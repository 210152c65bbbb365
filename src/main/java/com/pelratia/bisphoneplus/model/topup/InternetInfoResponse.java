/*
 * Gson maps the JSON key "internet_info_list" onto a list of ProviderPackages; the field stays
 * null when the key is absent.
 */
package com.pelratia.bisphoneplus.model.topup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class InternetInfoResponse {
    @SerializedName(value = "internet_info_list")
    @Expose
    public List<ProviderPackages> internetInfoList = null;
}
