/*
 * Gson fills one operator's id with its normal and wow lists of PackageEntry; each list stays null
 * when its key is absent.
 */
package com.pelratia.bisphoneplus.model.topup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class OperatorPackages {
  @SerializedName(value = "operator_id")
  @Expose
  public Integer operatorId;
  @SerializedName(value = "package_normal")
  @Expose
  public List<PackageEntry> normalPackages = null;
  @SerializedName(value = "package_wow")
  @Expose
  public List<PackageEntry> wowPackages = null;
}
