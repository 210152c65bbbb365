/*
 * Wires an autocomplete card-number field so a saved card can be picked, shown masked and cleared
 * again with a touch, filling the expiry fields and a bank icon on the way. The chosen card lives
 * in one static string that the UI listeners read and write through getCardNumber and
 * setCardNumber, so every configured field shares it. Prefix tables turn the first six digits of a
 * card into a bank icon drawable or a card-name string. The class also keeps static preferences
 * for an SDK app id, builds nonces and looks up server and merchant strings. init must run before
 * the preference accessors, since they use the SharedPreferences and editor it stores.
 */
package ir.dorrora.mobilepayment.binder.card;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.pelratia.bisphoneplus.httpManager.httpConfiguration.ServiceGenerator;

import ir.dorrora.mobilepayment.R;
import ir.dorrora.mobilepayment.binder.model.CardEntry;
import ir.dorrora.mobilepayment.binder.pan.PanListAdapter;
import ir.dorrora.mobilepayment.binder.views.SepAutoCompleteTextView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public final class CardHelper {
    /**
     * Both are set only by init; until then they are null, so setSdkAppId and getSdkAppId throw
     * NullPointerException if called first.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    /**
     * Null until init assigns it.
     */
    private static String keyFileName;
    /**
     * Zero until init sets it to 30.
     */
    public static int sessionTimeout;
    /**
     * Stays at 200 until setLimit replaces it.
     */
    private static int limit = 200;
    /**
     * Expects cards to be non-null; each card's maskedNumber becomes a suggestion, in list order.
     * A non-empty cardNum must be at least six characters long, or the masking substring throws.
     * The listeners capture the views, so they keep working with whichever card the user picks
     * later.
     */
    public static void setupCardInput(Context context, final ArrayList<CardEntry> cards, String cardNum,
                                      final SepAutoCompleteTextView cardInput,
                                      final EditText month, final EditText year,
                                      final AppCompatImageView bankIcon, final View focusTo) {
        // Resets the shared selection so a card chosen on an earlier screen does not carry over
        // into this one.
        cardNumber = "";
        String[] cardNumbers = new String[cards.size()];
        for (int i = 0; i < cards.size(); i++) cardNumbers[i] = cards.get(i).maskedNumber;

        PanListAdapter panAdapter = new PanListAdapter(context, cardNumbers);
        if (!TextUtils.isEmpty(cardNum)) {
            cardNumber = cardNum;
            // Touching the field while a full card is selected clears it.
            cardInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The masked form built on selection is 6 + 6 + 4 = 16 characters, so this
                    // check passes both for a preset full number and for a picked card, while a
                    // partly typed number is left alone.
                    if (CardHelper.getCardNumber().length() >= 16) {
                        cardInput.setText("");
                        CardHelper.setCardNumber("");
                        bankIcon.setVisibility(View.INVISIBLE);
                        cardInput.showSuggestions();
                    }
                    // Returning false lets the field still handle the touch in its usual way.
                    return false;
                }
            });
            // Shows the preset card masked, so "1234567890123456" becomes "123456******3456",
            // while the shared state keeps the full number set above.
            cardInput.setText(cardNum.substring(0, 6) + "******" + cardNum.substring(cardNum.length() - 4, cardNum.length()));
            bankIcon.setImageResource(getBankIconResId(cardNum));
            bankIcon.setVisibility(View.VISIBLE);
        } else {
            // cardNum is null or empty here, so the field starts blank.
            cardInput.setText(cardNum);
        }
        cardInput.setAdapter(panAdapter);
        cardInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter's items are the maskedNumber strings, so the cast holds.
                String selectedCardNumber = (String) adapterView.getItemAtPosition(position);
                final String showCard = selectedCardNumber.substring(0, 6)
                        + "******" +
                        selectedCardNumber.substring(
                                selectedCardNumber.length() - 4, selectedCardNumber.length());
                // The shared state now holds the masked form, not the full number;
                // findMatchingCard can map it back to a CardEntry by its first six and last four
                // characters.
                setCardNumber(showCard);
                cardInput.setText(showCard);

                // Touching the field while a full card is selected clears the card and its expiry.
                cardInput.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (CardHelper.getCardNumber().length() >= 16) {
                            cardInput.setText("");
                            month.setText("");
                            year.setText("");
                            CardHelper.setCardNumber("");
                            bankIcon.setVisibility(View.GONE);
                            cardInput.showSuggestions();
                        }
                        return false;
                    }
                });

                String monthText = "";
                String yearText = "";
                // The expiry is read from cards at the clicked position, so it belongs to the
                // picked card only while that position equals the list index. A four-character
                // expiry such as "0312" splits into month "03" and year "12"; any other length
                // leaves both fields empty.
                if (cards.get(position).expiry.length() == 4) {
                    monthText = cards.get(position).expiry.substring(0, 2);
                    yearText = cards.get(position).expiry.substring(2, 4);
                    month.setText(monthText);
                } else {
                    month.setText("");
                }
                year.setText(yearText);

                // Only the first six characters matter for the lookup, and masking keeps them, so
                // the masked string works here.
                bankIcon.setImageResource(getBankIconResId(getCardNumber()));
                bankIcon.setVisibility(View.VISIBLE);
                // Focus moves to the next view first, then the card field drops its own focus.
                if (focusTo != null) focusTo.requestFocus();
                cardInput.clearFocus();
            }
        });
    }
    /**
     * Returns the first card whose maskedNumber starts with the same six characters and ends with
     * the same four as the given number, or null when none does. The input may be a full or a
     * masked number; one shorter than six characters throws from substring.
     */
    public static CardEntry findMatchingCard(ArrayList<CardEntry> cards, String selectedCardNumber) {
        String first6Digits = selectedCardNumber.substring(0, 6);
        String last4Digits = selectedCardNumber.substring(selectedCardNumber.length() - 4, selectedCardNumber.length());
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).maskedNumber.startsWith(first6Digits) &&
                    cards.get(i).maskedNumber.endsWith(last4Digits)) {
                return cards.get(i);
            }
        }
        return null;
    }
    /**
     * Checks six-digit prefixes in order and returns the drawable of the first match, or 0 when no
     * prefix matches. Only the first six characters are compared, so masked numbers work too.
     */
    public static int getBankIconResId(String cardNumber) {
        if (cardNumber.startsWith("603799")) {
            return R.drawable.zz_bank_ic_melli;
        } else if (cardNumber.startsWith("589210")) {
            return R.drawable.zz_bank_ic_sepah;
        } else if (cardNumber.startsWith("207177")) {
            return R.drawable.zz_bank_ic_tose_saderat;
        } else if (cardNumber.startsWith("627381")) {
            return R.drawable.zz_bank_ic_ansar;
        } else if (cardNumber.startsWith("639217")) {
            return R.drawable.zz_bank_ic_keshavarzi;
        } else if (cardNumber.startsWith("627648")) {
            return R.drawable.zz_bank_ic_tose_saderat;
        } else if (cardNumber.startsWith("603770")) {
            return R.drawable.zz_bank_ic_keshavarzi;
        } else if (cardNumber.startsWith("628023")) {
            return R.drawable.zz_bank_ic_maskan;
        } else if (cardNumber.startsWith("502908")) {
            return R.drawable.zz_bank_ic_tosee;
        } else if (cardNumber.startsWith("627412")) {
            return R.drawable.zz_bank_ic_eghtesad_novin;
        } else if (cardNumber.startsWith("622106")) {
            return R.drawable.zz_bank_ic_parsian;
        } else if (cardNumber.startsWith("502229")) {
            return R.drawable.zz_bank_ic_pasargad;
        } else if (cardNumber.startsWith("627488")) {
            return R.drawable.zz_bank_ic_kar_afarin;
        } else if (cardNumber.startsWith("621986")) {
            return R.drawable.zz_bank_ic_saman;
        } else if (cardNumber.startsWith("639346")) {
            return R.drawable.zz_bank_ic_sina;
        } else if (cardNumber.startsWith("639607")) {
            return R.drawable.zz_bank_ic_sarmaye;
        } else if (cardNumber.startsWith("636214")) {
            return R.drawable.zz_bank_ic_ayande;
        } else if (cardNumber.startsWith("603769")) {
            return R.drawable.zz_bank_ic_saderat;
        } else if (cardNumber.startsWith("610433")) {
            return R.drawable.zz_bank_ic_mellat;
        } else if (cardNumber.startsWith("589463")) {
            return R.drawable.zz_bank_ic_refah;
        } else if (cardNumber.startsWith("636214")) {
            return R.drawable.zz_bank_ic_ayande;
        } else if (cardNumber.startsWith("627353")) {
            return R.drawable.zz_bank_ic_tejarat;
        } else if (cardNumber.startsWith("585983")) {
            return R.drawable.zz_bank_ic_tejarat;
        } else if (cardNumber.startsWith("502806")) {
            return R.drawable.zz_bank_ic_shahr;
        } else if (cardNumber.startsWith("502938")) {
            return R.drawable.zz_bank_ic_dey;
        } else if (cardNumber.startsWith("504172")) {
            return R.drawable.zz_bank_ic_resalat;
        } else if (cardNumber.startsWith("504706")) {
            return R.drawable.zz_bank_ic_shahr;
        } else if (cardNumber.startsWith("505416")) {
            return R.drawable.zz_bank_ic_gardeshgari;
        } else if (cardNumber.startsWith("505785")) {
            return R.drawable.zz_bank_ic_iranzamin;
        } else if (cardNumber.startsWith("505801")) {
            return R.drawable.zz_bank_ic_kosar;
        } else if (cardNumber.startsWith("505809")) {
            return R.drawable.zz_bank_ic_khavarmiyane;
        } else if (cardNumber.startsWith("585947")) {
            return R.drawable.zz_bank_ic_khavarmiyane;
        } else if (cardNumber.startsWith("627648")) {
            return R.drawable.zz_bank_ic_tose_saderat;
        } else if (cardNumber.startsWith("627760")) {
            return R.drawable.zz_bank_ic_post_bank;
        } else if (cardNumber.startsWith("627961")) {
            return R.drawable.zz_bank_ic_sanat_madan;
        } else if (cardNumber.startsWith("636949")) {
            return R.drawable.zz_bank_ic_hekmat_iraniyan;
        } else if (cardNumber.startsWith("639194")) {
            return R.drawable.zz_bank_ic_parsian;
        } else if (cardNumber.startsWith("639347")) {
            return R.drawable.zz_bank_ic_pasargad;
        } else if (cardNumber.startsWith("639370")) {
            return R.drawable.zz_bank_ic_kar_afarin;
        } else if (cardNumber.startsWith("639599")) {
            return R.drawable.zz_bank_ic_ghavamin;
        } else if (cardNumber.startsWith("628157")) {
            return R.drawable.zz_bank_ic_tosee;
        } else if (cardNumber.startsWith("606256")) {
            return R.drawable.zz_bank_ic_asgariye;
        }
        return 0;
    }
    /**
     * Process-wide selection shared by setupCardInput's listeners and any other caller. It holds a
     * full preset number, a masked number after a pick, or "" once cleared.
     */
    private static String cardNumber = "";
    public static void setCardNumber(String number) {
        cardNumber = number;
    }
    public static String getCardNumber() {
        return cardNumber;
    }
    public static String getKeyFileName() {
        return keyFileName;
    }

    // 16 random bytes whose leading bytes are overwritten with time-based digits.
    public static byte[] generateNonce() {
        // Starts from 16 random bytes from SecureRandom; the time digits then overwrite only the
        // front of the array.
        SecureRandom random = new SecureRandom();
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        Calendar c = Calendar.getInstance();
        // The millisecond is padded to at least two characters and the second to three, so s is 2
        // or 3 characters long and s1 is always 3, since seconds stay below 60.
        String s = String.format(Locale.US, "%2d", c.get(Calendar.MILLISECOND));
        String s1 = String.format(Locale.US, "%3d", c.get(Calendar.SECOND));
        String s2 = s + s1;
        // s3 is s1, then s, then s1 again: for millisecond 5 and second 7 that is "  7" + " 5" + "
        // 7", eight characters; a three-digit millisecond makes nine.
        String s3 = s1 + s2;
        // getBytes uses the platform default charset, and in an ASCII-compatible one such as UTF-8
        // each digit and space is one byte, so 8 or 9 bytes are copied and the last 8 or 7 stay
        // random.
        byte[] temp = s3.getBytes();
        System.arraycopy(temp, 0, nonce, 0, temp.length);
        return nonce;
    }
    public static void init(Context context) {
        // Opens the private preferences file where the SDK app id is stored.
        prefs = context.getSharedPreferences("ir.mpg.android", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Applying a fresh editor with no changes writes nothing; the editor is kept for later
        // puts.
        prefsEditor.apply();
        keyFileName = "key.pfx";
        sessionTimeout = 30;
    }
    /**
     * Fills the merchant-name string resource with str as its format argument.
     */
    public static String getMerchantName(Context context, String str) {
        return context.getString(R.string.zz_sep_merchant_name, str);
    }
    /**
     * The payment server's base URL, which ends with "/", as the app's settings give it.
     */
    public static String getServerAddress(Context context) {
        // The context is not used; the address comes straight from the ServiceGenerator constant.
        return ServiceGenerator.SEP_URL;
    }
    public static String getSeppayAddress(Context context) {
        return context.getString(R.string.zz_sep_seppay_addr_alt);
    }
    /**
     * Same masking as in setupCardInput: the first six and last four characters around six
     * asterisks. Input shorter than six characters throws.
     */
    public static String maskCardNumber(String fullNumber) {
        return fullNumber.substring(0, 6) +
                "******" +
                fullNumber.substring(
                        fullNumber.length() - 4, fullNumber.length());
    }
    public static void setSdkAppId(long appId) {
        // apply updates the in-memory values at once and writes to disk in the background, so
        // getSdkAppId sees the new id immediately.
        prefsEditor.putLong("sdk_app_id", appId);
        prefsEditor.apply();
    }
    public static long getSdkAppId() {
        // Returns 0 when no id has been stored.
        return prefs.getLong("sdk_app_id", 0);
    }
    public static void setLimit(int p) {
        limit = p;
    }
    /**
     * Walks prefixes in order like getBankIconResId but returns a card-name string. Some prefixes
     * here are not in the icon list, and an unknown prefix falls back to the default string
     * instead of 0.
     */
    public static int getCardNameResId(String p) {
        if (p.startsWith("603799")) {
            return R.string.zz_sep_card_603799;        } else if (p.startsWith("589210")) {
            return R.string.zz_sep_card_589210;        } else if (p.startsWith("627648")) {
            return R.string.zz_sep_card_627648;        } else if (p.startsWith("207177")) {
            return R.string.zz_sep_card_207177;        } else if (p.startsWith("627381")) {
            return R.string.zz_sep_card_627381;        } else if (p.startsWith("639217")) {
            return R.string.zz_sep_card_639217;        } else if (p.startsWith("603770")) {
            return R.string.zz_sep_card_603770;        } else if (p.startsWith("628023")) {
            return R.string.zz_sep_card_628023;        } else if (p.startsWith("502908")) {
            return R.string.zz_sep_card_502908;        } else if (p.startsWith("627412")) {
            return R.string.zz_sep_card_627412;        } else if (p.startsWith("622106")) {
            return R.string.zz_sep_card_622106;        } else if (p.startsWith("639347")) {
            return R.string.zz_sep_card_639347;        } else if (p.startsWith("627488")) {
            return R.string.zz_sep_card_627488;        } else if (p.startsWith("621986")) {
            return R.string.zz_sep_card_621986;        } else if (p.startsWith("639346")) {
            return R.string.zz_sep_card_639346;        } else if (p.startsWith("639607")) {
            return R.string.zz_sep_card_639607;        } else if (p.startsWith("636214")) {
            return R.string.zz_sep_card_636214;        } else if (p.startsWith("603769")) {
            return R.string.zz_sep_card_603769;        } else if (p.startsWith("610433")) {
            return R.string.zz_sep_card_610433;        } else if (p.startsWith("589463")) {
            return R.string.zz_sep_card_589463;        } else if (p.startsWith("636214")) {
            return R.string.zz_sep_card_636214;        } else if (p.startsWith("627353")) {
            return R.string.zz_sep_card_627353;        } else if (p.startsWith("585983")) {
            // Shares its name string with 627353, just as both prefixes give the same drawable in
            // the icon table.
            return R.string.zz_sep_card_627353;        } else if (p.startsWith("983254")) {
            return R.string.zz_sep_card_983254;        } else if (p.startsWith("502806")) {
            return R.string.zz_sep_card_502806;        } else if (p.startsWith("502938")) {
            return R.string.zz_sep_card_502938;        } else if (p.startsWith("504172")) {
            return R.string.zz_sep_card_504172;        } else if (p.startsWith("504706")) {
            return R.string.zz_sep_card_504706;        } else if (p.startsWith("505416")) {
            return R.string.zz_sep_card_505416;        } else if (p.startsWith("505785")) {
            return R.string.zz_sep_card_505785;        } else if (p.startsWith("505801")) {
            return R.string.zz_sep_card_505801;        } else if (p.startsWith("505809")) {
            return R.string.zz_sep_card_505809;        } else if (p.startsWith("585947")) {
            return R.string.zz_sep_card_585947;        } else if (p.startsWith("606373")) {
            return R.string.zz_sep_card_606373;        } else if (p.startsWith("627648")) {
            return R.string.zz_sep_card_627648;        } else if (p.startsWith("627760")) {
            return R.string.zz_sep_card_627760;        } else if (p.startsWith("627961")) {
            return R.string.zz_sep_card_627961;        } else if (p.startsWith("636949")) {
            return R.string.zz_sep_card_636949;        } else if (p.startsWith("639194")) {
            return R.string.zz_sep_card_639194;        } else if (p.startsWith("639347")) {
            return R.string.zz_sep_card_639347;        } else if (p.startsWith("639370")) {
            return R.string.zz_sep_card_639370;        } else if (p.startsWith("639599")) {
            return R.string.zz_sep_card_639599;        } else if (p.startsWith("502229")) {
            return R.string.zz_sep_card_502229;        } else if (p.startsWith("628157")) {
            return R.string.zz_sep_card_628157;        } else if (p.startsWith("606256")) {
            return R.string.zz_sep_card_606256;        }
        return R.string.zz_sep_card_DEFAULT;    }

}
