/*
 * Turns a "|"-separated list of "code;type;min;max" records into BinRange objects, skipping
 * malformed records.
 */
package ir.dorrora.mobilepayment.binder.network;

import android.text.TextUtils;

import java.util.ArrayList;

import ir.dorrora.mobilepayment.binder.model.BinRange;

public final class BinRangeParser {

    public static ArrayList<BinRange> parse(String values) {
        // Null or empty input gives an empty list, never null.
        if (TextUtils.isEmpty(values))
            return new ArrayList<BinRange>();
        ArrayList<BinRange> binRanges = new ArrayList<BinRange>();
        try {
            String[] ranges = values.split("\\|");
            // split drops trailing empty strings, so input made only of "|" characters, such as
            // "||", gives a zero-length array.
            if (ranges.length == 0)
                return new ArrayList<BinRange>();

            for (String range : ranges) {
                String[] items = range.split(";");
                // Records with fewer than four fields are skipped, and fields after the fourth are
                // ignored.
                if (items.length < 4)
                    continue;

                BinRange binRange = new BinRange();
                binRange.code = items[0];
                // A record with a non-numeric type or amount is dropped without adding anything.
                // For example, "A;1;100;900|B;x;1;2|C" yields only the A entry.
                try {
                    binRange.type = Integer.parseInt(items[1]);
                    binRange.minAmount = Long.parseLong(items[2]);
                    binRange.maxAmount = Long.parseLong(items[3]);
                } catch (NumberFormatException e) {
                    continue;
                }
                binRanges.add(binRange);
            }

            return binRanges;
        } catch (Exception ex) {
            ex.getLocalizedMessage();
            return new ArrayList<BinRange>();
        }
    }
}
