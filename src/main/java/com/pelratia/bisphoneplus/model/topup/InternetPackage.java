/*
 * Internet package fields filled by Gson from snake_case JSON keys, with a natural ordering used
 * when packages are sorted. compareTo groups packages by durationType and, within one type, orders
 * them by duration.
 */
package com.pelratia.bisphoneplus.model.topup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class InternetPackage implements Comparable {
    @SerializedName(value = "id")
    @Expose
    public Integer itemId;

    @SerializedName(value = "duration")
    @Expose
    public Integer duration;

    @SerializedName(value = "description")
    @Expose
    public String description;

    @SerializedName(value = "description_fa")
    @Expose
    public String descriptionFa;

    @SerializedName(value = "amount")
    @Expose
    public String amount;

    @SerializedName(value = "duration_type")
    @Expose
    public Integer durationType;

    @Override
    public final int compareTo(final Object o) {
        // Comparing against anything but an InternetPackage throws ClassCastException.
        final InternetPackage entry = (InternetPackage) o;

        // Orders by duration type first, then by duration
        if (this.durationType == null ? entry.durationType == null : this.durationType.equals(entry.durationType)) {
            if (this.duration == null ? entry.duration == null : this.duration.equals(entry.duration)) {
                return 0;
            }
            // Reached only with equal duration types; example: durations 7 and 30 give -1, so the
            // 7 sorts first. A null duration on one side only cannot be unboxed here.
            if (this.duration < entry.duration) {
                return -1;
            }
            return 1;
        }
        // Example: durationType 1 against 2 gives -1 regardless of duration.
        if (this.durationType < entry.durationType) {
            return -1;
        }
        return 1;
    }
}
