/*
 * Returns a new list of the binRanges entries whose code equals the card number, in their original
 * order.
 */
package ir.dorrora.mobilepayment.binder.card;

import ir.dorrora.mobilepayment.binder.model.BinRange;

import java.util.ArrayList;

public final class TransactionFilter {

    public static ArrayList<BinRange> filterTransactions(String cardNumber,
                                               ArrayList<BinRange> binRanges) {

        ArrayList<BinRange> binRanges1 = new ArrayList<>();

        for(BinRange binRange : binRanges) {
            // The match is exact, case-sensitive string equality on the whole number, not a prefix
            // test; code must be non-null.
            if (binRange.code.equals(cardNumber)) {
                binRanges1.add(binRange);
            }
        }

        return binRanges1;
    }
}
