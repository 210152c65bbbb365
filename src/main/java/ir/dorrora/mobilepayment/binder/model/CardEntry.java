package ir.dorrora.mobilepayment.binder.model;

import java.util.StringTokenizer;

public final class CardEntry {
    public boolean debug = false;
    public String prefix = "";
    public String suffix = "";
    public String extra = "";

    private CardEntry() {
    }

    public static CardEntry parse(String s) {
        CardEntry e = new CardEntry();

        StringTokenizer st = new StringTokenizer(s, "\\.");
        try {
            e.prefix = st.nextToken();
            e.debug = st.nextToken().equalsIgnoreCase("d");
            e.suffix = st.nextToken();
            if (st.hasMoreTokens()) {
                e.extra = st.nextToken();
            }
        } catch (Exception exc) {
        }
        return e;
    }

}
