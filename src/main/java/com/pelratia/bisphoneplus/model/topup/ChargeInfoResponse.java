/*
 * Gson maps the JSON key "charge_Info_List" onto a list of OperatorPackages; the field stays null
 * when the key is absent.
 */
package com.pelratia.bisphoneplus.model.topup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ChargeInfoResponse {
  @SerializedName(value = "charge_Info_List")
  @Expose
  public List<OperatorPackages> chargeInfoList = null;
}
