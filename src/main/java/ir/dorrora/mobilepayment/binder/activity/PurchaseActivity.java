/*
 * Runs one payment session inside an activity. onCreate reads the launch bundle and sends a token
 * request. handleTokenResponse turns the server reply into shared fields: saved cards, bin ranges,
 * transaction id, amount, the two payment types and the reference number. It then opens either a
 * wallet choice dialog or the card form, which setupPaymentPage builds with a ten-minute
 * countdown. onPayClicked checks the entered card against the bin ranges, validates the fields and
 * sends one of two payment request formats, and handleCardResponse shows a result dialog. The
 * finishing paths hand a result Bundle to the static resultListener, which createIntent must set
 * before the activity starts.
 */
package ir.dorrora.mobilepayment.binder.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.dorrora.mobilepayment.R;
import ir.dorrora.mobilepayment.binder.SepPaymentService;
import ir.dorrora.mobilepayment.binder.card.AmountFormatter;
import ir.dorrora.mobilepayment.binder.card.CardHelper;
import ir.dorrora.mobilepayment.binder.card.NetworkUtils;
import ir.dorrora.mobilepayment.binder.card.TransactionFilter;
import ir.dorrora.mobilepayment.binder.model.BinRange;
import ir.dorrora.mobilepayment.binder.model.CardEntry;
import ir.dorrora.mobilepayment.binder.dialog.MessageDialog;
import ir.dorrora.mobilepayment.binder.dialog.ProgressDialog2;
import ir.dorrora.mobilepayment.binder.dialog.ResultDialog;
import ir.dorrora.mobilepayment.binder.dialog.WalletDialog;
import ir.dorrora.mobilepayment.binder.network.ApiClient;
import ir.dorrora.mobilepayment.binder.network.BinRangeParser;
import ir.dorrora.mobilepayment.binder.network.RequestBuilder;
import ir.dorrora.mobilepayment.binder.views.PasswordTransformation;
import ir.dorrora.mobilepayment.binder.views.SepAutoCompleteTextView;
import ir.dorrora.mobilepayment.binder.views.SepButton;
import ir.dorrora.mobilepayment.binder.views.SepEditText;
import ir.dorrora.mobilepayment.binder.views.SepTextView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Registers itself as the focus listener for the input fields so that a focused field that already
 * holds text gets its cursor moved to the end.
 */
public class PurchaseActivity extends BaseActivity implements View.OnFocusChangeListener {

    /* UI */
    private LinearLayout paymentPageLayout;
    /**
     * Rewritten once a second by the countdown timer with the minutes and seconds left.
     */
    SepTextView remainingTimeView;
    private LinearLayout merchantNameLayout;
    private SepTextView merchantNameView, paymentDescView;

    /**
     * Shown when the first six digits of the card number map to a nonzero icon resource, and
     * hidden otherwise.
     */
    AppCompatImageView cardBankIcon;
    SepEditText passwordField, cvv2Field, expirationMonthField, expirationYearField;
    SepAutoCompleteTextView cardNumberField;
    SepButton sendButton;
    private SepButton cancelButton;
    private SepTextView amountView;
    ProgressDialog2 progressDialog;
    MessageDialog messageDialog;
    /**
     * These two containers are shown or hidden together. Their visibility also decides which
     * validator onPayClicked runs when the card field is empty.
     */
    LinearLayout cvv2Container, expirationContainer;

    /* Class variables */
    ArrayList<CardEntry> savedCards = new ArrayList<>();
    /**
     * Filled from the "bl" token field. An empty or null list makes both isAmountAllowed and
     * isAmountInRange return true for any card.
     */
    ArrayList<BinRange> binRanges = new ArrayList<>();
    /**
     * Started at the end of setupPaymentPage and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;

    /* Handler values */
    Bundle extras;
    /**
     * merchantId must parse as an int, because requestNumber is derived from it.
     */
    String merchantId, userMsisdn;
    private String additionalData, paymentParams;
    /**
     * Parsed from the "amn" token field, shown on the form, and compared against the bin range
     * limits and the 2000000 threshold.
     */
    long amount = 0;
    String verifyUrl, transactionId, merchantName, walletId;
    /**
     * Stays "NA" until the token response sets it from "rn". A card response later overwrites it
     * from "mrn". Result bundles send it as merchant_ref_num.
     */
    String referenceNumber = "NA";
    /**
     * Set in onCreate to merchantId plus one and reused by every later request. For example,
     * merchantId "1200" gives 1201.
     */
    int requestNumber = -1;
    /**
     * A payment type value of "NA" turns that flow off. cardNumber is filled by the validators and
     * read by the request builders.
     */
    String paymentTypeA, paymentTypeB, paymentTitle, cardNumber;
    /**
     * Read from the "ldc" token field. When it is true, fillSavedCard disables the card field for
     * a preselected saved card.
     */
    boolean cardNumberLocked = false;

    /**
     * Static, so it is shared across instances and is set by createIntent. Every call site uses it
     * without a null check, so it has to be set before any result is reported.
     */
    static ResultListener resultListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Finds the views, pulls the nested launch bundle, shows a progress dialog and sends the
        // token request. The callback either hands the reply to handleTokenResponse or reports
        // code 23009 and finishes.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zz_sep_act_purch);

        this.paymentPageLayout = findViewById(R.id.linearPaymentPage);
        this.remainingTimeView = findViewById(R.id.tv_remained_time);
        this.merchantNameLayout = findViewById(R.id.linearMerchantName);
        this.merchantNameView = findViewById(R.id.tvMerchantName);
        this.paymentDescView = findViewById(R.id.tvPaymentDesc);
        findViewById(R.id.imgVerifiedMerchant);

        this.amountView = findViewById(R.id.tvAmount);
        this.cardBankIcon = findViewById(R.id.card_bank_icon);
        this.cardNumberField = findViewById(R.id.card_number_field);
        this.passwordField = findViewById(R.id.password_field);

        this.cvv2Container = findViewById(R.id.cvv2_container);
        this.cvv2Field = findViewById(R.id.cvv2_field);

        this.expirationContainer = findViewById(R.id.expiration_date_container);
        this.expirationMonthField = findViewById(R.id.expiration_date_month_field);
        this.expirationYearField = findViewById(R.id.expiration_date_year_field);

        this.cancelButton =  findViewById(R.id.cancel_payment_button);
        this.sendButton =  findViewById(R.id.send_card_data_button);

        //Fetch start intent data
        Intent intent = getIntent();

        // createIntent stores the caller's bundle under the "bundle" key, which is where it is
        // looked for here.
        if (intent != null && intent.getExtras().containsKey("bundle")) {
            extras = intent.getBundleExtra("bundle");
        } else
            this.finish();

        //Show progress dialog
        showProgressDialog();

        //Fill the class global params
        merchantId = extras.getString("merchant_id");
        userMsisdn = extras.getString("user_msisdn");
        additionalData = extras.getString("additional_data");
        paymentParams = extras.getString("payment_params");

        // Integer.parseInt throws NumberFormatException when merchant_id is missing or not
        // numeric, and nothing here catches it.
        requestNumber = Integer.parseInt(merchantId) + 1;
        // Builds the token request from the merchant, the user, the derived request number and the
        // two free-form strings passed in at launch.
        final JSONObject jTokenRequest = RequestBuilder.createTokenRequest(merchantId, userMsisdn, requestNumber, additionalData, paymentParams);

        ApiClient.getInstance().send(jTokenRequest, new ApiClient.ApiCallback() {
            @Override
            public void onError(final String errorMessage) {
                // On a transport failure the progress dialog is closed and the caller gets the
                // fixed 23009 bundle with "NA" references.
                dismissDialog(progressDialog);

                //Bundle sent to the interface user
                Bundle mBundle = buildTokenErrorBundle();

                //Send message to main application
                resultListener.onResult(mBundle);

                finish();
            }

            @Override
            public void onResponse(final JSONObject jResponse) {
                // The progress dialog is closed before parsing so that the message or wallet
                // dialogs that follow are not stacked under it.
                dismissDialog(progressDialog);
                handleTokenResponse(jResponse);
            }
        });


    }

    /**
     * Walks the token reply as a decision tree. If "sm" is not accepted, the user is asked to
     * update. An "rc" of "243" shows a halt message and reports 23002. "244" reports 23010 at
     * once. "0" loads the session fields and continues. Any other "rc" reports 23009. A missing
     * key or an unparsable number drops into the catch, which reports 23009 with the exception
     * message.
     */
    private void handleTokenResponse(final JSONObject jTokenResponse) {
        try {
            boolean messageToBeShownFromResponse = true;
            //Filter response to messages from Service
            final String filter = jTokenResponse.getString("sm");

            // The starting value of true is always replaced by RequestBuilder's verdict on the
            // "sm" string.
            messageToBeShownFromResponse = RequestBuilder.isMessageAccepted(filter);

            if (messageToBeShownFromResponse) {

                // Security halt requested by the server
                if (jTokenResponse.getString("rc").equals("243")) {

                    //Show security halt message and exit
                    showMessageDialog(getString(R.string.zz_sep_security_halt), false, new MessageDialog.MessageActionListener() {

                        @Override
                        public void onAction() {
                            //Report error down to implementing developer
                            final Bundle mBundle = buildResultBundle("23002", "environment is vulnerable", "NA", "NA");
                            resultListener.onResult(mBundle);
                            finish();
                        }
                    });
                } else {

                    // Verification is requested but not supported, exit interface
                    if (jTokenResponse.getString("rc").equals("244")) {
                        // Unlike the "243" case, this reports and finishes right away without
                        // showing a dialog.
                        final Bundle mBundle = buildResultBundle("23010", "verification needed but not implemented", "NA", "NA");
                        resultListener.onResult(mBundle);
                        finish();
                    } else {

                        //Handle normal completion
                        String appId;
                        if (jTokenResponse.getString("rc").equals("0")) {
                            // The app id under "ard"."r" is stored in CardHelper only when it is
                            // not "0". A value of "0" reports 23009 and returns before "rd" is
                            // read.
                            appId = jTokenResponse.getJSONObject("ard").getString("r");
                            if (!appId.equals("0")) {
                                //Set the verified SDK value
                                CardHelper.setSdkAppId(Long.parseLong(appId));
                            } else {

                                //Bundle sent to the interface user
                                Bundle mBundle = buildResultBundle("23009", "token response inconsistent appId state", "NA",referenceNumber);

                                //Send message to main application
                                resultListener.onResult(mBundle);
                                finish();
                                return;
                            }

                            //Handle response data details
                            JSONObject rd = jTokenResponse.getJSONObject("rd");
                            // "pl" holds saved cards separated by semicolons. Empty segments are
                            // skipped, so "a;;b;" yields two CardEntry objects.
                            final String paymentList = rd.getString("pl");
                            final ArrayList<CardEntry> cardsList;

                            if (!TextUtils.isEmpty(paymentList)) {
                                cardsList = new ArrayList<>();
                                String[] cards = paymentList.split(";");
                                if (paymentList.length() > 0 && cards.length > 0) {
                                    for (String c : cards) {
                                        if (c.length() > 0) {
                                            final CardEntry newCard = CardEntry.fromString(c);
                                            cardsList.add(newCard);
                                        }
                                    }
                                }
                            } else {
                                cardsList = new ArrayList<>();
                            }
                            // Replaced even when the new list is empty, so earlier entries are
                            // dropped.
                            savedCards = cardsList;

                            // Read BinRanges values
                            binRanges = BinRangeParser.parse(rd.getString("bl"));
                            transactionId = rd.getString("t");
                            verifyUrl = rd.getString("vu");
                            merchantName = rd.getString("mn");

                            paymentTypeA = rd.getString("ta");
                            paymentTypeB = rd.getString("tb");
                            // "amn" arrives as a string. A non-numeric value throws here and is
                            // reported as 23009 by the catch below.
                            amount = Long.parseLong(rd.getString("amn"));
                            paymentTitle = rd.getString("ttl");

                            referenceNumber = rd.getString("rn");
                            walletId = rd.getString("wb");
                            cardNumberLocked = rd.getBoolean("ldc");

                            // Wallet payment is offered only when "wb" is non-empty and all
                            // digits. For example, "12345" turns it on and "NA" leaves it off.
                            boolean enableWalletPayment = false;
                            if (!TextUtils.isEmpty(walletId)) {
                                if (TextUtils.isDigitsOnly(walletId)) {
                                    enableWalletPayment = true;
                                }
                            }

                            if (enableWalletPayment) {
                                // Both dialogs are closed before the wallet dialog is added so
                                // that it is the only one on screen.
                                dismissDialog(progressDialog);
                                dismissDialog(messageDialog);
                                final WalletDialog walletDialog = WalletDialog.newInstance(String.valueOf(amount), walletId, new WalletDialog.WalletChoiceListener() {

                                    @Override
                                    public void onWalletPay() {
                                        // Paying by wallet sends a request with type "99" and no
                                        // card data. Its reply is handled with isTokenRequest set
                                        // to true.
                                        sendTokenRequest();
                                    }

                                    @Override
                                    public void onCardPay() {
                                        // Choosing card payment builds the same form that is shown
                                        // when no wallet is offered.
                                        showPaymentPageDelayed();
                                    }
                                });

                                // commitAllowingStateLoss lets the dialog be added from the
                                // network callback even if the activity has already saved its
                                // state.
                                getSupportFragmentManager().beginTransaction()
                                        .add(walletDialog, walletDialog.getClass().getCanonicalName())
                                        .commitAllowingStateLoss();
                            } else {
                                showPaymentPageDelayed();
                            }
                        } else {

                            // At this point the token response result code is not "0"
                            final Bundle mBundle = buildResultBundle("23009", "token response parse failed", "NA", referenceNumber ); //Message to indicate failure to Get Server "rc" "0" Message
                            // Any result code other than "0", "243" or "244" ends the session with
                            // 23009.
                            resultListener.onResult(mBundle);
                            finish();
                        }
                    }
                }
            } else {

                //Consider a new app update in Market
                showMessageDialog(getString(R.string.zz_sep_warn_upd), true, new MessageDialog.MessageActionListener() {

                    @Override
                    public void onAction() {
                        //Bundle sent to the interface user
                        Bundle mBundle = buildResultBundle("23004", "app needs to be updater with the new version of sdk" , "NA", referenceNumber );
                        resultListener.onResult(mBundle);
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            e.getLocalizedMessage();

            // The exception message becomes the result_message. It can be null for exceptions that
            // carry none.
            Bundle mBundle = buildResultBundle("23009", e.getLocalizedMessage(), "NA", referenceNumber );
            resultListener.onResult(mBundle);
            finish();
        }
    }

    /**
     * Produces the same keys as buildResultBundle with code 23009, a fixed message and "NA" for
     * both references. It reads additional_data from the launch extras.
     */
    private Bundle buildTokenErrorBundle() {
        Bundle mBundle = new Bundle();
        mBundle.putString("result_code", "23009");
        mBundle.putString("result_message", "token response parse failed");
        mBundle.putString("user_ref_num", "NA");
        mBundle.putString("merchant_ref_num", "NA");
        mBundle.putString("additional_data", extras.getString("additional_data"));
        return mBundle;
    }

    /**
     * Sends the wallet payment: a payment request wrapping buildTokenRequest. The reply goes to
     * handleCardResponse with isTokenRequest set to true so that the wallet receipt text is used.
     */
    private void sendTokenRequest() {
        try {
            showProgressDialog();
            final JSONObject jTokenRequest = RequestBuilder.createPaymentRequest(merchantId, userMsisdn, requestNumber, buildTokenRequest());
            ApiClient.getInstance().send(jTokenRequest, new ApiClient.ApiCallback() {
                @Override
                public void onError(final String errorMessage) {
                    // A transport failure shows a message first. When the user acts, the 23011
                    // parse-error bundle is reported with the current reference number.
                    showMessageDialog(getString(R.string.zz_sep_msg_1001), true, new MessageDialog.MessageActionListener() {

                        @Override
                        public void onAction() {
                            Bundle mBundle = buildParseErrorBundle(referenceNumber);
                            //Send message to main application
                            resultListener.onResult(mBundle);
                            finish();
                        }
                    });
                }

                @Override
                public void onResponse(final JSONObject jResponse) {
                    handleCardResponse(jResponse, true);
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();

            // An exception while building or sending the request skips the message and reports
            // 23011 at once.
            Bundle mBundle = buildParseErrorBundle(referenceNumber);
            //Send message to main application
            resultListener.onResult(mBundle);
            finish();
        }
    }

    /**
     * Reads "rc", "ds" and "sm". When "sm" is accepted, it takes the tracking code "urn" and the
     * reference "mrn" from "rd". An "rc" of "0" shows a success receipt, which is a wallet or card
     * receipt depending on isTokenRequest. Any other code shows a failure dialog with "ds". A
     * missing key lands in the catch and reports 23008.
     */
    private void handleCardResponse(final JSONObject jCardResponse, boolean isTokenRequest) {

        try {
            final String responseCode = jCardResponse.getString("rc");
            final String description = jCardResponse.getString("ds");
            final String responseMessage = jCardResponse.getString("sm");

            boolean messageToBeShownFromResponse = RequestBuilder.isMessageAccepted( responseMessage );

            if (messageToBeShownFromResponse) {
                // Both values are read before "rc" is checked, so failure results also carry them.
                // The referenceNumber field is overwritten for all later bundles, including cancel
                // and timeout.
                String fishCode = jCardResponse.getJSONObject("rd").getString("urn");
                referenceNumber = jCardResponse.getJSONObject("rd").getString("mrn");

                if (responseCode.equals("0")) {

                    dismissDialog(progressDialog);

                    if (isTokenRequest) {
                        try {
                            // The receipt body lists the merchant id, the user's msisdn, the
                            // reference number, the tracking code and the current time, one per
                            // line.
                            final ResultDialog walletResultDialog = ResultDialog.newInstance(CardHelper.getMerchantName(PurchaseActivity.this, merchantName),
                                    "کد پذیرنده : " + merchantId + "\r\n" +
                                            "پرداخت شده از کیف پول : " + userMsisdn + "\r\n" +
                                            "شماره مرجع : " + referenceNumber + "\r\n" +
                                            "شماره پیگیری : " + fishCode + "\r\n" +
                                            "زمان تراکنش :" + AmountFormatter.formatDate(new Date()) + "\r\n",
                                    getString(R.string.zz_sep_amount_title) + " : " + AmountFormatter.formatAmount("" + amount) + " " + getString(R.string.zz_sep_rial),
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // The reported code and message are the server's own
                                            // "rc" and "ds" rather than a local 23xxx code.
                                            Bundle mBundle = buildResultBundle(responseCode, description, fishCode, referenceNumber);
                                            PurchaseActivity.resultListener.onResult(mBundle);
                                            // Exit interface
                                            PurchaseActivity.this.finish();
                                        }
                                    }, true);

                            getSupportFragmentManager().beginTransaction()
                                    .add(walletResultDialog, walletResultDialog.getClass().getCanonicalName())
                                    .commitAllowingStateLoss();
                        } catch (Exception e) {
                            e.getLocalizedMessage();
                        }
                    } else {
                        try {
                            String cardNo;
                            int resultResId;
                            // An empty CardHelper card number means the user typed the card, so
                            // the typed number is masked. Otherwise the saved card's stored number
                            // is used for both the mask and the card name.
                            if (CardHelper.getCardNumber().length() == 0) {
                                cardNo = CardHelper.maskCardNumber(cardNumber);
                                resultResId = CardHelper.getCardNameResId(cardNumber);
                            } else {
                                cardNo = CardHelper.maskCardNumber(CardHelper.getCardNumber());
                                resultResId = CardHelper.getCardNameResId(CardHelper.getCardNumber());
                            }

                            final String totalResultText = getString(resultResId);
                            // zz_sep_trx_ok is filled with the merchant id, masked card, card
                            // name, reference, tracking code and formatted time, in that order.
                            final ResultDialog resultDialog = ResultDialog.newInstance(CardHelper.getMerchantName(PurchaseActivity.this, merchantName),
                                    getString(R.string.zz_sep_trx_ok,"" + merchantId, cardNo, totalResultText, referenceNumber, fishCode, AmountFormatter.formatDate(new Date())),
                                    getString(R.string.zz_sep_amount_title) + " : " + AmountFormatter.formatAmount("" + amount) + " " + getString(R.string.zz_sep_rial),
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            Bundle mBundle = buildResultBundle(responseCode, description, fishCode, referenceNumber);
                                            PurchaseActivity.resultListener.onResult(mBundle);
                                            // Exit interface
                                            PurchaseActivity.this.finish();
                                        }
                                    }, true);
                            getSupportFragmentManager().beginTransaction()
                                    .add(resultDialog, resultDialog.getClass().getCanonicalName())
                                    .commitAllowingStateLoss();


                        } catch (Exception e) {
                            e.getLocalizedMessage();
                        }
                    }
                } else {
                    String fishNumber;
                    // An empty tracking code is reported as "NA", matching the other result
                    // bundles.
                    if (TextUtils.isEmpty(fishCode)) {
                        fishNumber = "NA";
                    } else {
                        fishNumber = fishCode;
                    }

                    dismissDialog(progressDialog);

                    // Final copies so that the anonymous click listener below can capture them.
                    final String fFishNumber = fishNumber;
                    final String fResultDescription = description;
                    // Same dialog type as the success case, but its last argument is false and the
                    // server's "ds" text is the body.
                    final ResultDialog resultDialog = ResultDialog.newInstance(CardHelper.getMerchantName(PurchaseActivity.this, merchantName),
                            description,
                            getString(R.string.zz_sep_amount_title) + " : " + AmountFormatter.formatAmount("" + amount) + " " + getString(R.string.zz_sep_rial),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Bundle mBundle = buildResultBundle( responseCode, fResultDescription, fFishNumber, referenceNumber );
                                    PurchaseActivity.resultListener.onResult(mBundle);
                                    // Exit Interface

                                    PurchaseActivity.this.finish();
                                }
                            }, false);
                    getSupportFragmentManager().beginTransaction()
                            .add(resultDialog, resultDialog.getClass().getCanonicalName())
                            .commitAllowingStateLoss();

                }
            } else {
                // Reached when "sm" is not accepted. A dialog is shown only when "sm" is
                // non-empty, all digits, and a substring of "23", which means it is "2", "3" or
                // "23".
                if (!TextUtils.isEmpty(responseMessage)) {
                    if (TextUtils.isDigitsOnly(responseMessage)) {
                        if ("23".contains(responseMessage)) {
                            //Consider a new app update in Market
                            showMessageDialog(getString(R.string.zz_sep_warn_upd), true, new MessageDialog.MessageActionListener() {

                                @Override
                                public void onAction() {
                                    Bundle mBundle = buildResultBundle("23004", "app needs to be updater with the new version of sdk", "NA", referenceNumber );
                                    //Send message to main application
                                    resultListener.onResult(mBundle);
                                    finish();
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
            // Code 23008 marks a failure while reading the card or wallet response, as opposed to
            // 23009 for the token response.
            Bundle mBundle = buildResultBundle("23008", e.getLocalizedMessage(), "NA", referenceNumber );
            //Send message to main application
            resultListener.onResult(mBundle);
            finish();
        }
    }

    /**
     * Runs after the progress dialog is closed. It reveals and animates the form, attaches focus
     * and text listeners, sets the initial cvv2 and expiry visibility, and fills in the merchant,
     * title and amount. It then wires the merchant, pay and cancel buttons, loads saved cards,
     * preselects one, and starts the ten-minute countdown.
     */
    private void setupPaymentPage() {

        if (paymentPageLayout.getVisibility() != View.VISIBLE)
            paymentPageLayout.setVisibility(View.VISIBLE);
        // Alpha is reset to 1 in case the layout was left faded.
        paymentPageLayout.setAlpha(1);

        // Load Animator objects
        LayoutAnimationController anim = AnimationUtils.loadLayoutAnimation(PurchaseActivity.this, R.anim.layout_anim_fall_down);
        paymentPageLayout.setLayoutAnimation(anim);

        cardNumberField.setOnFocusChangeListener(this);
        passwordField.setOnFocusChangeListener(this);

        cvv2Field.setOnFocusChangeListener(this);
        expirationMonthField.setOnFocusChangeListener(this);
        expirationYearField.setOnFocusChangeListener(this);

        // This sets the starting visibility before any digits are typed. With type B off, the
        // fields are hidden. With type A off, or an amount over 2000000, they are shown. Otherwise
        // they are hidden. For example, amount 2500000 with both types set shows them.
        // updateFieldsForCardNumber revises this once six digits are entered.
        if (paymentTypeB.equals("NA")) {
            cvv2Container.setVisibility(View.GONE);
            expirationContainer.setVisibility(View.GONE);
        } else if (paymentTypeA.equals("NA") || amount > 2000000) {
            cvv2Container.setVisibility(View.VISIBLE);
            expirationContainer.setVisibility(View.VISIBLE);
        } else {
            cvv2Container.setVisibility(View.GONE);
            expirationContainer.setVisibility(View.GONE);
        }

        //Show merchant name and description
        this.merchantNameView.setText(merchantName);
        this.paymentDescView.setText(paymentTitle);

        String pattern = AmountFormatter.formatAmount(String.valueOf(amount)) + " " + getString(R.string.zz_sep_rial);
        this.amountView.setText(pattern);

        // Groups the card number into blocks of four separated by dashes. Once six digits are
        // present it also updates the bank icon and the field layout.
        cardNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Matches text that is already grouped: up to four bare digits, four-digit blocks
                // ending in a dash, or blocks followed by a partial one. For example,
                // "1234-5678-9" matches, while "12345" does not and gets reformatted.
                Pattern ps = Pattern.compile("([0-9]{0,4})|([0-9]{4}-)+|([0-9]{4}-[0-9]{0,4})+");
                // Dashes are stripped so that bin lookups and regrouping work on the digits alone.
                String editableStr = editable.toString().toString().replaceAll("-", "");
                if (editableStr.length() >= 6) {
                    int resId = CardHelper.getBankIconResId(editableStr);
                    if (resId != 0) {
                        cardBankIcon.setVisibility(View.VISIBLE);
                        cardBankIcon.setImageResource(resId);
                    } else {
                        cardBankIcon.setVisibility(View.INVISIBLE);
                    }

                    // Only the first six digits are passed, because bin checks and prefix lookups
                    // work on that prefix.
                    updateFieldsForCardNumber(editableStr.substring(0, 6));
                } else {
                    cardBankIcon.setVisibility(View.INVISIBLE);
                }

                // Reformatting happens only when the text does not already match. Otherwise
                // setting the text would keep triggering further rewrites.
                if (editableStr.length() > 0 && !ps.matcher(editable).matches()) {

                    String cardNumber = "";
                    int j = 0;

                    // Copies every digit except the last and adds a dash after each fourth one.
                    // The last digit is appended separately so that no trailing dash appears. For
                    // example, "12345678" becomes "1234-567", then "1234-5678".
                    for (int i = 0; i < editableStr.length() - 1; i++) {

                        char c = editableStr.charAt(i);
                        cardNumber += c;
                        j++;

                        if (j == 4) {
                            cardNumber += "-";
                            j = 0;
                        }
                    }

                    cardNumber += editableStr.charAt(editableStr.length() - 1);

                    // The watcher is detached while the text is replaced so that setText does not
                    // re-enter afterTextChanged. It is reattached afterwards.
                    cardNumberField.removeTextChangedListener(this);

                    cardNumberField.setText(cardNumber);
                    // The cursor goes to the end because setText would otherwise leave it at the
                    // start.
                    cardNumberField.setSelection(cardNumber.length());

                    cardNumberField.addTextChangedListener(this);
                }
            }
        });

        // Both secret fields get the custom masking transformation.
        passwordField.setTransformationMethod(new PasswordTransformation());
        cvv2Field.setTransformationMethod(new PasswordTransformation());

        // Opens verifyUrl in a browser only when it parses as an https URI whose host equals one
        // fixed host or ends with that host as a subdomain. An empty URL, the text "null", a parse
        // error or a missing browser all lead to onMerchantNotVerified.
        this.merchantNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean verifyWebsite = false;
                // The literal text "null" is treated like an empty URL.
                if (!TextUtils.isEmpty(verifyUrl) && !verifyUrl.equals("null")) {
                    try {
                        URI uri = new URI(verifyUrl);
                        verifyWebsite = !TextUtils.isEmpty(uri.getScheme())
                                && !TextUtils.isEmpty(uri.getHost())
                                && uri.getScheme().equals("https")
                                && (uri.getHost().equals("gateway.example") || uri.getHost().endsWith(".gateway.example"));
                    } catch (URISyntaxException e1) {
                        verifyWebsite = false;
                    }
                }

                if (verifyWebsite) {
                    try {
                        //Open the merchant verification page
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(verifyUrl));
                        // FLAG_ACTIVITY_NEW_TASK starts the browser in its own task.
                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                        // With no app able to open the link, the merchant is treated as unverified
                        // and the session ends with 23001.
                        onMerchantNotVerified();
                    }
                } else  {
                    onMerchantNotVerified();
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPayClicked();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });

        // The autocomplete card input is set up only when the token reply listed at least one
        // saved card.
        if (savedCards != null && savedCards.size() != 0)
            CardHelper.setupCardInput(this, savedCards, "", cardNumberField, expirationYearField, expirationMonthField, cardBankIcon, passwordField);

        // Runs after the listeners are attached, so setting the saved card text also goes through
        // the formatting watcher.
        fillSavedCard();

        // Counts 600000 ms, which is ten minutes, ticking every 1000 ms. For example, 125000 ms
        // left shows as 2 minutes and 5 seconds.
        countDownTimer = new CountDownTimer(600000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                final long minute = millisUntilFinished / 60000;
                final long second = (millisUntilFinished % 60000) / 1000;

                remainingTimeView.setText(getString(R.string.zz_sep_time_remain, String.valueOf(minute), String.valueOf(second)));

                // The send button is re-enabled on each tick.
                PurchaseActivity.this.sendButton.setEnabled(true);
            }

            // When time runs out, the user sees no dialog. The caller gets 23005 and the activity
            // finishes.
            @Override
            public void onFinish() {
                //Bundle sent to the interface user
                Bundle mBundle = buildResultBundle("23005", "payment countdown timer finished", "NA", referenceNumber );
                //Send message to main application
                PurchaseActivity.resultListener.onResult(mBundle);
                // Exit interface
                PurchaseActivity.this.finish();
            }
        }.start();
    }

    /**
     * Runs on a pay click or on the final IME action. With no network it shows a message.
     * Otherwise it checks the card's six-digit prefix against the bin ranges. Type A (card and
     * password, request type 5) is tried first, then type B (all fields, request type 59). If
     * neither range accepts the amount, it names the card in an error message. With an empty card
     * field, it only runs a validator to flag the empty fields.
     */
    private void onPayClicked() {

        if (!NetworkUtils.isNetworkAvailable(PurchaseActivity.this)) {

            //No Network, user should check connection
            showMessageDialog(getString(R.string.zz_sep_no_conn), false, null);

        } else if (!TextUtils.isEmpty(getCardNumber())) {

            //Determine if user can pass through entered card number
            final boolean isAmountAllowed = isAmountAllowed(getCardNumber());
            // Both checks are computed on the first six digits returned by getCardNumber, not on
            // the full number.
            final boolean isAmountInRange = isAmountInRange(getCardNumber());

            //Does card support card type A?
            if (isAmountAllowed && !paymentTypeA.equals("NA")) {
                //Validate entered fields for this payment type is OK
                if (validateCardAndPassword()) {
                    AmountFormatter.hideKeyboard(PurchaseActivity.this, PurchaseActivity.this.passwordField);

                    //Send Card Details to server
                    try {
                        showProgressDialog();
                        final JSONObject jCardPaymentRequest = RequestBuilder.createPaymentRequest(merchantId, userMsisdn, requestNumber, buildCardPaymentRequest());
                        ApiClient.getInstance().send(jCardPaymentRequest, new ApiClient.ApiCallback() {
                            @Override
                            public void onError(final String errorMessage) {

                                showMessageDialog(getString(R.string.zz_sep_msg_1001), true, new MessageDialog.MessageActionListener() {
                                    @Override
                                    public void onAction() {
                                        // The transport error text is reported as the message
                                        // under code 23006.
                                        Bundle mBundle = buildResultBundle("23006", errorMessage, "NA", referenceNumber );
                                        resultListener.onResult(mBundle);
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(final JSONObject jResponse) {
                                handleCardResponse(jResponse, false);
                            }
                        });
                    } catch (Exception e) {
                        // An exception while building or sending the request still shows the
                        // connection message and reports 23006 when the user acts.
                        showMessageDialog(getString(R.string.zz_sep_msg_1001), true, new MessageDialog.MessageActionListener() {
                            @Override
                            public void onAction() {
                                Bundle mBundle = buildResultBundle("23006", "Exception in Payment MPG", "NA", referenceNumber );
                                PurchaseActivity.resultListener.onResult(mBundle);
                                PurchaseActivity.this.finish();
                            }
                        });
                    }

                }

            } else if (isAmountInRange && !paymentTypeB.equals("NA")) {

                //Validate entered fields for this payment type is OK
                if (validateAllFields()) {
                    AmountFormatter.hideKeyboard(PurchaseActivity.this, PurchaseActivity.this.expirationYearField);
                    try {
                        showProgressDialog();
                        final JSONObject jCardDataRequest = RequestBuilder.createPaymentRequest(merchantId, userMsisdn, requestNumber, buildCardDataRequest());
                        ApiClient.getInstance().send(jCardDataRequest, new ApiClient.ApiCallback() {
                            @Override
                            public void onError(final String errorMessage) {

                                showMessageDialog(getString(R.string.zz_sep_msg_1001), true, new MessageDialog.MessageActionListener() {
                                    @Override
                                    public void onAction() {
                                        Bundle mBundle = buildResultBundle("23006", errorMessage, "NA", referenceNumber );
                                        resultListener.onResult(mBundle);
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(final JSONObject jResponse) {
                                handleCardResponse(jResponse, false);
                            }
                        });

                    } catch (Exception e) {
                        e.getLocalizedMessage();

                        // Unlike the type A path, an exception here reports 23007 and finishes
                        // without showing a dialog.
                        Bundle mBundle = buildResultBundle("23007", "unknown error", "NA", referenceNumber );
                        //Send message to main application
                        resultListener.onResult(mBundle);

                        finish();
                    }
                }
            } else if (!isAmountAllowed && !isAmountInRange) {

                AmountFormatter.hideKeyboard(PurchaseActivity.this, PurchaseActivity.this.cardNumberField);

                // The prefix chain is checked top to bottom and the first matching prefix picks
                // the card name resource. If no prefix matches, the default name is kept.
                int resourceId = R.string.zz_sep_card_DEFAULT;
                String cardString = getCardNumber();
                if (cardString.startsWith("603799")) {
                    resourceId = R.string.zz_sep_card_603799;
                } else if (cardString.startsWith("589210")) {
                    resourceId = R.string.zz_sep_card_589210;
                } else if (cardString.startsWith("627648")) {
                    resourceId = R.string.zz_sep_card_627648;
                } else if (cardString.startsWith("207177")) {
                    resourceId = R.string.zz_sep_card_207177;
                } else if (cardString.startsWith("627381")) {
                    resourceId = R.string.zz_sep_card_627381;
                } else if (cardString.startsWith("639217")) {
                    resourceId = R.string.zz_sep_card_639217;
                } else if (cardString.startsWith("603770")) {
                    resourceId = R.string.zz_sep_card_603770;
                } else if (cardString.startsWith("628023")) {
                    resourceId = R.string.zz_sep_card_628023;
                } else if (cardString.startsWith("502908")) {
                    resourceId = R.string.zz_sep_card_502908;
                } else if (cardString.startsWith("627412")) {
                    resourceId = R.string.zz_sep_card_627412;
                } else if (cardString.startsWith("622106")) {
                    resourceId = R.string.zz_sep_card_622106;
                } else if (cardString.startsWith("639347")) {
                    resourceId = R.string.zz_sep_card_639347;
                } else if (cardString.startsWith("627488")) {
                    resourceId = R.string.zz_sep_card_627488;
                } else if (cardString.startsWith("621986")) {
                    resourceId = R.string.zz_sep_card_621986;
                } else if (cardString.startsWith("639346")) {
                    resourceId = R.string.zz_sep_card_639346;
                } else if (cardString.startsWith("639607")) {
                    resourceId = R.string.zz_sep_card_639607;
                } else if (cardString.startsWith("636214")) {
                    resourceId = R.string.zz_sep_card_636214;
                } else if (cardString.startsWith("603769")) {
                    resourceId = R.string.zz_sep_card_603769;
                } else if (cardString.startsWith("610433")) {
                    resourceId = R.string.zz_sep_card_610433;
                } else if (cardString.startsWith("589463")) {
                    resourceId = R.string.zz_sep_card_589463;
                } else if (cardString.startsWith("636214")) {
                    resourceId = R.string.zz_sep_card_636214;
                } else if (cardString.startsWith("627353")) {
                    resourceId = R.string.zz_sep_card_627353;
                } else if (cardString.startsWith("585983")) {
                    resourceId = R.string.zz_sep_card_627353;
                } else if (cardString.startsWith("983254")) {
                    resourceId = R.string.zz_sep_card_983254;
                } else if (cardString.startsWith("502806")) {
                    resourceId = R.string.zz_sep_card_502806;
                } else if (cardString.startsWith("502938")) {
                    resourceId = R.string.zz_sep_card_502938;
                } else if (cardString.startsWith("504172")) {
                    resourceId = R.string.zz_sep_card_504172;
                } else if (cardString.startsWith("504706")) {
                    resourceId = R.string.zz_sep_card_504706;
                } else if (cardString.startsWith("505416")) {
                    resourceId = R.string.zz_sep_card_505416;
                } else if (cardString.startsWith("505785")) {
                    resourceId = R.string.zz_sep_card_505785;
                } else if (cardString.startsWith("505801")) {
                    resourceId = R.string.zz_sep_card_505801;
                } else if (cardString.startsWith("505809")) {
                    resourceId = R.string.zz_sep_card_505809;
                } else if (cardString.startsWith("585947")) {
                    resourceId = R.string.zz_sep_card_585947;
                } else if (cardString.startsWith("606373")) {
                    resourceId = R.string.zz_sep_card_606373;
                } else if (cardString.startsWith("627648")) {
                    resourceId = R.string.zz_sep_card_627648;
                } else if (cardString.startsWith("627760")) {
                    resourceId = R.string.zz_sep_card_627760;
                } else if (cardString.startsWith("627961")) {
                    resourceId = R.string.zz_sep_card_627961;
                } else if (cardString.startsWith("636949")) {
                    resourceId = R.string.zz_sep_card_636949;
                } else if (cardString.startsWith("639194")) {
                    resourceId = R.string.zz_sep_card_639194;
                } else if (cardString.startsWith("639347")) {
                    resourceId = R.string.zz_sep_card_639347;
                } else if (cardString.startsWith("639370")) {
                    resourceId = R.string.zz_sep_card_639370;
                } else if (cardString.startsWith("639599")) {
                    resourceId = R.string.zz_sep_card_639599;
                } else if (cardString.startsWith("502229")) {
                    resourceId = R.string.zz_sep_card_502229;
                } else if (cardString.startsWith("628157")) {
                    resourceId = R.string.zz_sep_card_628157;
                } else if (cardString.startsWith("606256")) {
                    resourceId = R.string.zz_sep_card_606256;
                }

                // The chosen card name is wrapped in the fixed sentence from getCardErrorMessage.
                String errorMessage = getCardErrorMessage(getString(resourceId));
                showMessageDialog(errorMessage, false, null);
            }

        } else {

            // With an empty card field, the validator that fits the visible fields runs only to
            // mark errors, and its result is ignored. If the two containers differ in visibility,
            // neither runs.
            if (cvv2Container.getVisibility() == View.VISIBLE && expirationContainer.getVisibility()== View.VISIBLE) {
                validateAllFields();
            } else if (cvv2Container.getVisibility() == View.GONE && expirationContainer.getVisibility()== View.GONE) {
                validateCardAndPassword();
            }
        }
    }

    /**
     * Called by the card watcher with the first six digits. If one payment type is "NA", the other
     * type's layout is forced and the method returns. Otherwise the bin checks choose the layout.
     * If both checks fail, an error message is shown and its action clears the card and expiry
     * inputs.
     */
    private void updateFieldsForCardNumber(String s6Digits) {

        if (paymentTypeB.equals("NA")) {
            cvv2Container.setVisibility(View.GONE);
            expirationContainer.setVisibility(View.GONE);

            // Type B is off, so the password field's Done action submits the payment.
            setupPasswordImeActions();

            return;
        } else if (paymentTypeA.equals("NA")) {
            cvv2Container.setVisibility(View.VISIBLE);
            expirationContainer.setVisibility(View.VISIBLE);

            // Type A is off, so the IME chain runs from password through cvv2 and expiry.
            setupCvvImeActions();

            return;
        }

        //Determine if user can pass through entered card number
        final boolean isAmountAllowed = isAmountAllowed(s6Digits);
        final boolean isAmountInRange = isAmountInRange(s6Digits);

        if (!isAmountAllowed && !isAmountInRange) {

            // The message is shown when no message dialog exists yet, or when the existing one's
            // visible flag is set.
            if (messageDialog == null || (messageDialog != null && messageDialog.visible)) {

                int resourceId = CardHelper.getCardNameResId(s6Digits);
                String errorMessage = getCardErrorMessage(getString(resourceId));
                showMessageDialog(errorMessage, false, new MessageDialog.MessageActionListener() {
                    @Override
                    public void onAction() {
                        // Clearing both the field and CardHelper's stored number makes the
                        // validators read typed input again instead of a saved card.
                        PurchaseActivity.this.cardNumberField.setText("");
                        PurchaseActivity.this.cardNumberField.requestFocus();

                        CardHelper.setCardNumber("");

                        PurchaseActivity.this.expirationMonthField.setText("");
                        PurchaseActivity.this.expirationYearField.setText("");
                    }
                });
            }

        }

        // If both checks failed, neither branch runs and the previous layout stays.
        if (isAmountAllowed) {
            cvv2Container.setVisibility(View.GONE);
            expirationContainer.setVisibility(View.GONE);

            setupPasswordImeActions();
        } else if (isAmountInRange) {
            cvv2Container.setVisibility(View.VISIBLE);
            expirationContainer.setVisibility(View.VISIBLE);

            setupCvvImeActions();
        }
    }

    /**
     * Clears the password and cvv2 before showing the not-verified message. When the user acts,
     * 23001 is reported and the activity finishes.
     */
    private void onMerchantNotVerified() {
        passwordField.setText("");
        cvv2Field.setText("");

        showMessageDialog(getString(R.string.zz_merchant_not_verified), true, new MessageDialog.MessageActionListener() {
            @Override
            public void onAction() {
                Bundle mBundle = buildResultBundle("23001", "merchant cannot be verified", "NA", referenceNumber );
                //Send message to main application
                PurchaseActivity.resultListener.onResult(mBundle);
                PurchaseActivity.this.finish();
            }
        });
    }

    /**
     * Reports 23003 with the current reference number. The back button also ends up here through
     * performClick.
     */
    private void onCancelClicked() {
        Bundle mBundle = buildResultBundle( "23003", "user canceled the payment", "NA", referenceNumber );
        resultListener.onResult(mBundle);
        finish();
    }

    /**
     * Stores the listener in the static field as a side effect, so the listener of the most recent
     * createIntent call receives the results of whichever instance reports.
     */
    public static Intent createIntent(SepPaymentService context, Bundle bundle, ResultListener resultListener) {
        Intent intent = new Intent(context, PurchaseActivity.class);
        intent.putExtra("bundle", bundle);
        PurchaseActivity.resultListener = resultListener;
        return intent;
    }

    public interface ResultListener {
        void onResult(Bundle bundle);
    }

    /**
     * Every result bundle shares five keys. fishCode goes to user_ref_num and merchantCode to
     * merchant_ref_num, and additional_data is echoed from the launch extras.
     */
    private Bundle buildResultBundle(final String errorCode, final String errorMessage, final String fishCode, String merchantCode)  {
        //Bundle sent to the interface user
        Bundle mBundle = new Bundle();
        mBundle.putString("result_code", errorCode);
        mBundle.putString("result_message", errorMessage);
        mBundle.putString("user_ref_num", fishCode);
        mBundle.putString("merchant_ref_num", merchantCode);
        mBundle.putString("additional_data", extras.getString("additional_data"));

        return mBundle;
    }

    /**
     * Prefills the form from the saved card whose selected flag is set. The loop does not stop at
     * the first match, so the last selected entry wins. For example, if entries 0 and 2 are
     * selected, entry 2 is used.
     */
    private void fillSavedCard() {
        int clickedIndex = -1;

        for (int i = 0; i < savedCards.size(); i++) {
            if (savedCards.get(i).selected) {
                clickedIndex = i;
            }
        }

        if (clickedIndex != -1) {

            if (cardNumberLocked)
                cardNumberField.setEnabled(false);

            String maskedCard = savedCards.get(clickedIndex).maskedNumber;

            // A non-empty stored card number makes both validators submit the saved card's id
            // instead of the typed digits.
            CardHelper.setCardNumber(maskedCard);

            cardNumberField.setText(maskedCard);

            // A four-character expiry is split with the year first. For example, "2708" gives year
            // "27" and month "08". Any other length clears both fields.
            if (savedCards.get(clickedIndex).expiry.length() == 4) {
                String expirationYear = savedCards.get(clickedIndex).expiry.substring(0, 2);
                String expirationMonth = savedCards.get(clickedIndex).expiry.substring(2, 4);
                expirationYearField.setText(expirationYear);
                expirationMonthField.setText(expirationMonth);
            } else {
                expirationYearField.setText("");
                expirationMonthField.setText("");
            }

            cardBankIcon.setImageResource(CardHelper.getBankIconResId(CardHelper.getCardNumber()));
            cardBankIcon.setVisibility(View.VISIBLE);
            // Focus is cleared so that the focus listener does not move the cursor in the disabled
            // or prefilled field.
            cardNumberField.clearFocus();
        }
    }

    /**
     * The amount is not allowed when it is over 2000000. With no ranges, or no range matching the
     * number, it is allowed. Among one or two matching ranges, the first of type 5 sets inclusive
     * minAmount and maxAmount bounds. For example, amount 500000 against max 300000 returns false.
     * With three or more matches, no range is chosen and the result is true.
     */
    private boolean isAmountAllowed(String number) {

        if (amount > 2000000)
            return false;
        if (binRanges == null || binRanges.size() == 0)
            return true;

        ArrayList<BinRange> binRangeTransaction = TransactionFilter.filterTransactions(number, binRanges);
        if (binRangeTransaction.size() == 0) {
            return true;
        } else {

            BinRange correctRange = null;
            if (binRangeTransaction.size() == 1) {
                if (binRangeTransaction.get(0).type == 5)
                    correctRange = binRangeTransaction.get(0);
            } else if (binRangeTransaction.size() == 2) {
                if (binRangeTransaction.get(0).type == 5)
                    correctRange = binRangeTransaction.get(0);
                else if (binRangeTransaction.get(1).type == 5)
                    correctRange = binRangeTransaction.get(1);
            }

            if (correctRange != null) {
                if (amount > correctRange.maxAmount || amount < correctRange.minAmount)
                    return false;
            }
        }

        return true;
    }

    /**
     * Same lookup as isAmountAllowed but for ranges of type 59, and without the 2000000 cap. The
     * bounds are inclusive, and more than two matches again gives true.
     */
    private boolean isAmountInRange(String number) {
        if (binRanges == null || binRanges.size() == 0)
            return true;

        ArrayList<BinRange> binRangeTransaction = TransactionFilter.filterTransactions(number, binRanges);
        if (binRangeTransaction.size() == 0) {
            return true;
        } else {

            BinRange correctRange = null;
            if (binRangeTransaction.size() == 1) {
                if (binRangeTransaction.get(0).type == 59)
                    correctRange = binRangeTransaction.get(0);
            } else if (binRangeTransaction.size() == 2) {
                if (binRangeTransaction.get(0).type == 59)
                    correctRange = binRangeTransaction.get(0);
                else if (binRangeTransaction.get(1).type == 59)
                    correctRange = binRangeTransaction.get(1);
            }

            if (correctRange != null) {
                if (amount > correctRange.maxAmount || amount < correctRange.minAmount)
                    return false;
            }
        }

        return true;
    }

    /**
     * Clears old errors, then resolves cardNumber from the saved card id or the cleaned typed
     * text. It checks the card, password, cvv2, month and year in that order. The first failure
     * gets an error and focus, and the method returns true only when all checks pass.
     */
    boolean validateAllFields() {
        cardNumberField.setError(null);
        passwordField.setError(null);
        cvv2Field.setError(null);
        expirationMonthField.setError(null);
        expirationYearField.setError(null);

        // cardNumber is a field, and the request builders read the value set here.
        cardNumber = "";
        if (CardHelper.getCardNumber().length() > 0) {
            // Concatenating with the empty string turns the saved card's id into text.
            cardNumber += CardHelper.findMatchingCard(savedCards, CardHelper.getCardNumber()).id;
        } else {
            cardNumber = AmountFormatter.cleanCardNumber(cardNumberField.getText().toString());
        }

        String password = passwordField.getText().toString();
        String cvv2 = cvv2Field.getText().toString();
        String eYear = expirationYearField.getText().toString();
        String eMonth = expirationMonthField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(cardNumber)) {
            cardNumberField.setError(getString(R.string.zz_sep_err_field_empty));
            focusView = cardNumberField;
            cancel = true;
        } else if (cardNumber.length() < 16 && CardHelper.getCardNumber().length() == 0) {
            cardNumberField.setError(getString(R.string.zz_sep_err_card_digits));
            focusView = cardNumberField;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.zz_sep_err_field_empty));
            focusView = passwordField;
            cancel = true;
        } else if (password.length() < 5) {
            passwordField.setError(getString(R.string.zz_sep_err_psw));
            focusView = passwordField;
            cancel = true;
        } else if (TextUtils.isEmpty(cvv2)) {
            cvv2Field.setError(getString(R.string.zz_sep_err_field_empty));
            focusView = cvv2Field;
            cancel = true;
        } else if (TextUtils.isEmpty(eMonth)) {
            expirationMonthField.setError(getString(R.string.zz_sep_err_field_empty));
            focusView = expirationMonthField;
            cancel = true;
        } else if (TextUtils.isEmpty(eYear)) {
            expirationYearField.setError(getString(R.string.zz_sep_err_field_empty));
            focusView = expirationYearField;
            cancel = true;
        }

        // If there was an error; don't send the request and focus the first form field with an error.
        if (cancel) {
            // There was an error;
            focusView.requestFocus();
        }

        return !cancel;
    }

    /**
     * Same order and rules as validateAllFields, limited to the card number and password. It also
     * sets the cardNumber field as a side effect.
     */
    boolean validateCardAndPassword() {
        cardNumberField.setError(null);
        passwordField.setError(null);

        cardNumber = "";
        if (CardHelper.getCardNumber().length() > 0) {
            cardNumber += CardHelper.findMatchingCard(savedCards, CardHelper.getCardNumber()).id;
        } else {
            cardNumber = AmountFormatter.cleanCardNumber(cardNumberField.getText().toString());
        }

        String password = passwordField.getText().toString();
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(cardNumber)) {
            cardNumberField.setError(getString(R.string.zz_sep_err_field_empty));
            focusView = cardNumberField;
            cancel = true;
        } else if (cardNumber.length() < 16 && CardHelper.getCardNumber().length() == 0) {
            cardNumberField.setError(getString(R.string.zz_sep_err_card_digits));
            focusView = cardNumberField;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.zz_sep_err_field_empty));
            focusView = passwordField;
            cancel = true;
        } else if (password.length() < 5) {
            passwordField.setError(getString(R.string.zz_sep_err_psw));
            focusView = passwordField;
            cancel = true;
        }

        // If there was an error; don't send the request and focus the first form field with an error.
        if (cancel) {
            // There was an error;
            focusView.requestFocus();
        }

        return !cancel;
    }

    /**
     * Wraps a card name in a fixed message telling the user the amount cannot be paid with that
     * card and to try another.
     */
    static String getCardErrorMessage(String desc) {
        return "مبلغ مورد نظر شما با استفاده از کارت های  "
                + desc + " قابل پرداخت نمی باشد.\r\n"
                + " لطفا از کارت دیگری استفاده نمایید.";
    }

    /**
     * Used for wallet request failures. It reports 23011 with "NA" as user_ref_num and the given
     * reference as merchant_ref_num.
     */
    final Bundle buildParseErrorBundle( String referenceCode ) {
        Bundle mBundle = new Bundle();
        mBundle.putString("result_code", "23011");
        mBundle.putString("result_message", "payment response parse failed");
        mBundle.putString("user_ref_num", "NA");
        mBundle.putString("merchant_ref_num", referenceCode);
        mBundle.putString("additional_data", extras.getString("additional_data"));

        return mBundle;
    }

    /**
     * Waits 500 ms on the main looper, then closes the progress dialog and builds the form on the
     * main thread that view changes need.
     */
    void showPaymentPageDelayed() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                PurchaseActivity.this.dismissDialog(progressDialog);

                setupPaymentPage();
            }
        }, 500);
    }

    /**
     * Layout for type A. Next on the card field moves on, and Done on the password hides the
     * keyboard and calls onPayClicked.
     */
    void setupPasswordImeActions() {
        cardNumberField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        cardNumberField.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);

        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordField.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AmountFormatter.hideKeyboard(PurchaseActivity.this, PurchaseActivity.this.passwordField);
                    onPayClicked();
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Layout for type B. Next moves focus through card, password, cvv2, month and year, and Done
     * on the year calls onPayClicked.
     */
    void setupCvvImeActions() {
        cardNumberField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        cardNumberField.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);

        passwordField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordField.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    PurchaseActivity.this.cvv2Field.requestFocus();
                    return true;
                }

                return false;
            }
        });

        cvv2Field.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        cvv2Field.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
        cvv2Field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    PurchaseActivity.this.expirationMonthField.requestFocus();
                    return true;
                }

                return false;
            }
        });

        expirationMonthField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        expirationMonthField.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
        expirationMonthField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    PurchaseActivity.this.expirationYearField.requestFocus();
                    return true;
                }

                return false;
            }
        });

        expirationYearField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        expirationYearField.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
        expirationYearField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onPayClicked();
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Returns at most the first six digits of the card field, for bin checks and prefix lookups.
     * For text under six characters it takes one character fewer than the text length. For
     * example, "1234" gives "123", while "1234-56" gives "123456". Empty text gives "".
     */
    String getCardNumber() {
        String result = "";

        String number = cardNumberField.getText().toString();
        if (TextUtils.isEmpty(number))
            return result;

        String digits = number.replace("-", "");
        if (number.length() < 6) {
            // The min with digits.length() keeps substring in bounds. For example, "12-3" has
            // length 4 and digits "123", so it gives "123".
            result += digits.substring(0, Math.min(number.length() - 1, digits.length()));
        } else {
            result += digits.substring(0, Math.min(6, digits.length()));
        }

        return result;
    }

    /**
     * Joins nine pipe-separated fields: the first segment of payment_params, the transaction id,
     * the card number, the password, "5", "NA", "NA", the reference and payment type A. If
     * splitting throws, for example on null payment_params, it returns "NA".
     */
    String buildCardPaymentRequest() {
        try {
            String[] parts = this.paymentParams.split("\\|");
            return parts[0]
            + "|" + transactionId
            + "|" + this.cardNumber
            + "|" + passwordField.getText().toString()
            + "|5" + "|" + "NA"
            + "|" + "NA" + "|" + referenceNumber
            + "|" + paymentTypeA;
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        return "NA";
    }

    /**
     * Same nine-field layout for the wallet request, with the card and password set to "NA", "99"
     * as the type, and payment type A last.
     */
    String buildTokenRequest() {
        try {
            String[] parts = this.paymentParams.split("\\|");
            return parts[0]
                + "|" + this.transactionId
                + "|" + "NA"
                + "|" + "NA"
                + "|" + "99"
                + "|" + "NA"
                + "|" + "NA"
                + "|" + this.referenceNumber
                + "|" + paymentTypeA;
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        return "NA";
    }

    /**
     * Layout for type B: the type is "59", and cvv2 and the expiry (year then month, so "27" and
     * "08" become "2708") fill the two slots that type A leaves as "NA". Payment type B is last.
     */
    String buildCardDataRequest() {
        try {
            String[] parts = paymentParams.split("\\|");
            return parts[0]
            + "|" + this.transactionId
            + "|" + this.cardNumber
            + "|" + this.passwordField.getText().toString()
            + "|59"
            + "|" + this.cvv2Field.getText().toString()
            + "|" + this.expirationYearField.getText().toString() + this.expirationMonthField.getText().toString()
            + "|" + this.referenceNumber
            + "|" + this.paymentTypeB;
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        return "NA";
    }

    /**
     * Closes the progress dialog and any previous message, then adds a new one. Its action
     * dismisses it before calling the optional listener, and a null listener only closes the
     * dialog.
     */
    private void showMessageDialog(final String message, final boolean shouldClose, final MessageDialog.MessageActionListener listener) {
        dismissDialog(progressDialog);

        dismissDialog(messageDialog);
        messageDialog = MessageDialog.newInstance(message, shouldClose, new MessageDialog.MessageActionListener() {
            @Override
            public void onAction() {
                PurchaseActivity.this.dismissDialog(messageDialog);
                if (listener != null) {
                    listener.onAction();
                }
            }
        });

        getSupportFragmentManager().beginTransaction()
                .add(messageDialog, messageDialog.getClass().getCanonicalName())
                .commitAllowingStateLoss();
    }

    /**
     * Null-tolerant: it dismisses only a dialog that is currently showing, then pops fragment back
     * stack entries immediately.
     */
    private void dismissDialog(DialogFragment df) {
        if (df != null)
            if (df.getDialog() != null) {
                if (df.getDialog().isShowing())
                    df.dismiss();
        }

        // Pop every entry of the fragment back stack
        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++){
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Creates a fresh dialog on each call and replaces the field, so dismissDialog(progressDialog)
     * closes only the latest one.
     */
    void showProgressDialog() {
        progressDialog = ProgressDialog2.newInstance(getString(R.string.zz_prg_processing));
        progressDialog.show(getSupportFragmentManager(), "sep");
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the cancel button, so it reports 23003 and finishes.
        cancelButton.performClick();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from reporting 23005 after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // When a field gains focus while holding text, its cursor moves to the end. The
        // autocomplete branch always sets the selection on cardNumberField.
        if (view instanceof SepAutoCompleteTextView && hasFocus) {
            if (!TextUtils.isEmpty(((SepAutoCompleteTextView)view).getText().toString())) {
                cardNumberField.setSelection(cardNumberField.getText().length());
                return;
            }
        } else if (view instanceof SepEditText && hasFocus) {
            if (!TextUtils.isEmpty(((SepEditText)view).getText().toString())) {
                ((SepEditText)view).setSelection(((SepEditText)view).getText().length());
                return;
            }
        }
    }
}
