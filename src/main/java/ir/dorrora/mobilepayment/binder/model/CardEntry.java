/*
 * Builds a card record from one delimited string, keeping field defaults for any part the string
 * does not supply.
 */
package ir.dorrora.mobilepayment.binder.model;

import java.util.StringTokenizer;

public final class CardEntry {
    public boolean selected = false;
    public String maskedNumber = "";
    public String id = "";
    public String expiry = "";

    private CardEntry() {
    }

    public static CardEntry fromString(String s) {
        CardEntry e = new CardEntry();

        // The delimiter string holds a backslash and a dot, and each of them separates tokens. For
        // example, "6037**1234.d.42.0403" gives number "6037**1234", selected true, id "42" and
        // expiry "0403".
        StringTokenizer st = new StringTokenizer(s, "\\.");
        // Tokens are read in a fixed order. If a token is missing, nextToken throws and the
        // exception is swallowed, so the fields not yet reached keep their defaults: empty strings
        // and false.
        try {
            e.maskedNumber = st.nextToken();
            e.selected = st.nextToken().equalsIgnoreCase("d");
            e.id = st.nextToken();
            if (st.hasMoreTokens()) {
                e.expiry = st.nextToken();
            }
        } catch (Exception exc) {
        }
        return e;
    }

}
