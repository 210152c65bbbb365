/*
 * Top-up package fields filled by Gson, ordered by the numeric value of amount rather than by
 * string comparison.
 */
package com.pelratia.bisphoneplus.model.topup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class PackageEntry implements Comparable {
  @SerializedName(value = "id")
  @Expose
  public Integer itemId;

  @SerializedName(value = "description")
  @Expose
  public String description;

  @SerializedName(value = "description_fa")
  @Expose
  public String descriptionFa;

  @SerializedName(value = "amount")
  @Expose
  public String amount;

  @Override
  public final int compareTo(final Object o) {
    final PackageEntry entry = (PackageEntry) o;

    // amount must hold a decimal integer within int range, or parseInt throws
    // NumberFormatException; e.g. "5000" sorts before "10000" here.
    if (Integer.parseInt(this.amount) == Integer.parseInt(entry.amount)) {
      return 0;
    }

    if (Integer.parseInt(this.amount) < Integer.parseInt(entry.amount)) {
      return -1;
    }

    return 1;
  }
}
